// Stand-in for the i-mobile ad SDK (jp.co.imobile.sdkads.android; not served here). It has no ad:
// every started spot reports onFailed.
package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.HashMap;

/** The SDK's spots: registered, started, shown. */
public class ImobileSdkAd {
    private static final HashMap<String, ImobileSdkAdListener> listeners = new HashMap<String, ImobileSdkAdListener>();

    public static void registerSpotFullScreen(Activity activity, String publisherId, String mediaId, String spotId) {
    }

    public static void registerSpotInline(Activity activity, String publisherId, String mediaId, String spotId) {
    }

    public static void setImobileSdkAdListener(String spotId, ImobileSdkAdListener listener) {
        listeners.put(spotId, listener);
    }

    /** Reports onFailed to the spot's listener on the main thread: there is no ad. */
    public static void start(final String spotId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ImobileSdkAdListener listener = listeners.get(spotId);
                if (listener != null) {
                    listener.onFailed(FailNotificationReason.NO_AD);
                }
            }
        });
    }

    /** Nothing is ready, so nothing shows. */
    public static void showAd(Activity activity, String spotId) {
    }

    public static void showAd(Activity activity, String spotId, ViewGroup view) {
    }

    public static void activityDestory() {
        listeners.clear();
    }
}
