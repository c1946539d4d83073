/*
 * Reads the screen width, the current orientation, and whether the device offers both portrait and
 * landscape, using the context's resources and package manager.
 */
package com.talbeza.android.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * 画面の大きさ・向きに関する共通関数
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * 画面の幅をピクセルで返す
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // This is the width under the current configuration, so it changes when the screen turns.
        return metrics.widthPixels;
    }

    /**
     * 画面が横向きなら true
     */
    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 端末が縦横両方の向きに対応していて、画面を回転できるなら true
     */
    public static boolean canRotate(Context context) {
        PackageManager pm = context.getPackageManager();
        // Both features are required, and a device that reports only one orientation counts as
        // unable to rotate.
        return pm.hasSystemFeature(PackageManager.FEATURE_SCREEN_PORTRAIT)
                && pm.hasSystemFeature(PackageManager.FEATURE_SCREEN_LANDSCAPE);
    }
}
