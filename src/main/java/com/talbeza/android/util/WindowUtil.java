/*
 * Switches a window between full screen and forced non-full screen by setting window flags.
 */
package com.talbeza.android.util;

import android.view.Window;
import android.view.WindowManager;

/**
 * Windowの表示設定に関する共通関数
 */
public final class WindowUtil {

    private WindowUtil() {
    }

    /**
     * 全画面表示（ステータスバー非表示）を設定・解除する
     */
    public static void setFullScreen(Window window, boolean fullScreen) {
        if (window == null) {
            return;
        }
        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The opposite flag is cleared so that only one of the two stays set, and a null
            // window is ignored.
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
