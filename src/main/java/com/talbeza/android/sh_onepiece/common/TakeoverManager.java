/*
 * Keeps only a weak reference to the Activity passed in last, so the app-wide singleton does not
 * stop it from being collected.
 */
package com.talbeza.android.sh_onepiece.common;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * データ引き継ぎの処理で、画面を出すActivity（前面にあるメイン画面）を保持する
 */
public final class TakeoverManager {

    /** アプリで一つのインスタンス */
    public static final TakeoverManager instance = new TakeoverManager();

    /**
     * Starts out empty, so get() returns null until setActivity is called.
     */
    private WeakReference<Activity> activityRef = new WeakReference<Activity>(null);

    private TakeoverManager() {
    }

    /**
     * 引き継ぎの画面を出すActivityを設定する
     */
    public void setActivity(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
    }
}
