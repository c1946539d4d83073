/*
 * Hosts the debug overlay. onCreate attaches this service as the context, each start request calls
 * show, and START_NOT_STICKY keeps the system from restarting the service after killing it.
 */
package com.talbeza.android.sh_onepiece.debug_window;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * デバッグウィンドウを表示するためのサービス（Android 8.0以降はサービスから重ねて表示する）
 */
public class DebugWindowServise extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        DebugWindow.instance.attach(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugWindow.instance.show();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }
}
