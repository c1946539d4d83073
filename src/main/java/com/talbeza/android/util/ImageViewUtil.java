/*
 * Walks a view tree depth first and removes the image and background of each ImageView leaf
 * through ViewUtil.releaseView.
 */
package com.talbeza.android.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * ImageViewの画像解放に関する共通関数
 */
public final class ImageViewUtil {

    private ImageViewUtil() {
    }

    /**
     * 指定のViewGroup配下にあるすべてのImageViewから画像を外す
     */
    public static void releaseImages(ViewGroup group) {
        if (group == null) {
            return;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                // Nested groups are searched recursively, but only ImageViews are released, so the
                // backgrounds of groups and other views stay.
                releaseImages((ViewGroup) child);
            } else if (child instanceof ImageView) {
                ViewUtil.releaseView(child);
            }
        }
    }
}
