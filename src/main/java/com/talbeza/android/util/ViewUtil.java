/*
 * Removes the drawables a view holds: the image of an ImageView and the background of any view.
 */
package com.talbeza.android.util;

import android.view.View;
import android.widget.ImageView;

/**
 * Viewの解放に関する共通関数
 */
public final class ViewUtil {

    private ViewUtil() {
    }

    /**
     * Viewが持つ画像（ImageViewの画像と背景）を外す
     */
    public static void releaseView(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        // This runs for every view, whether it is an ImageView or not.
        view.setBackground(null);
    }
}
