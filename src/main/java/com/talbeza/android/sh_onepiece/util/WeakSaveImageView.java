/*
 * Holds ImageViews by integer index and can blank and forget them all at once; clearImageViews
 * removes each view's drawable before emptying both collections.
 */
package com.talbeza.android.sh_onepiece.util;

import android.widget.ImageView;

import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

public class WeakSaveImageView {

    /**
     * Keys are held weakly; keys holds each one until clearImageViews.
     */
    public final WeakHashMap<Integer, ImageView> imageViews = new WeakHashMap<>();

    private final Set<Integer> keys = new HashSet<>();

    public void putImageView(int keyViewIndex, ImageView imageView) {
        Integer key = keyViewIndex;
        keys.add(key);
        imageViews.put(key, imageView);
    }
    public void clearImageViews() {
        // Keys unbox to int here and box again for the lookup; a view that is null is skipped.
        for (int key : imageViews.keySet()) {
            ImageView view = imageViews.get(key);
            if (view != null) {
                view.setImageDrawable(null);
            }
        }
        imageViews.clear();
        // The key set is cleared last, after every remaining view has been blanked.
        keys.clear();
    }
}
