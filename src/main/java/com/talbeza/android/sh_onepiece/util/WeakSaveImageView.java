package com.talbeza.android.sh_onepiece.util;

import android.widget.ImageView;

import java.util.WeakHashMap;

public class WeakSaveImageView {

    /**
     * Keys are held weakly, so entries can disappear once nothing else references the key.
     */
    public final WeakHashMap<Integer, ImageView> imageViews = new WeakHashMap<>();

    public void putImageView(int keyViewIndex, ImageView imageView) {
        imageViews.put(keyViewIndex, imageView);
    }
    public void clearImageViews() {
        // Clears each drawable before emptying the map so the views stop holding their images.
        for (int key : imageViews.keySet()) {
            ImageView view = imageViews.get(key);
            if (view != null) {
                view.setImageDrawable(null);
            }
        }
        imageViews.clear();
    }
}
