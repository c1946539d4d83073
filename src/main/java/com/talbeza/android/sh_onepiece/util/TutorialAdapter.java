/*
 * A ViewPager adapter that builds one ImageView per page from the list of drawable IDs, adds it to
 * the container and returns it as the page's key. destroyItem and isViewFromObject rely on that
 * key being the view itself.
 */
package com.talbeza.android.sh_onepiece.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * チュートリアルの画像を1ページに1枚ずつ表示するアダプタ
 */
public class TutorialAdapter extends PagerAdapter {

    private final List<Integer> imageIds;
    private final Context context;

    /**
     * @param imageIds 各ページの画像のリソースID
     */
    public TutorialAdapter(List<Integer> imageIds, Context context) {
        this.imageIds = imageIds;
        this.context = context;
    }

    @Override
    public int getCount() {
        return imageIds.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The position runs from 0 to getCount() - 1, so it always indexes a valid entry in
        // imageIds.
        imageView.setImageResource(imageIds.get(position));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView returned by instantiateItem, so the cast holds.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The view and its key are the same object, so identity is enough.
        return view == object;
    }
}
