/*
 * A ScrollView that forwards each vertical scroll change to one listener, first as the new
 * position and then as the old and new pair.
 */
package com.talbeza.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * スクロール位置の変化をリスナーに知らせるScrollView
 */
public class ControllableScrollView extends ScrollView {

    /**
     * スクロールを受け取るリスナー
     */
    public interface ScrollListener {
        /** @param y 新しい縦のスクロール位置 */
        void onScroll(int y);

        /** 縦のスクロール位置が oldY から y に変わった */
        void onScrollChanged(int oldY, int y);
    }

    /**
     * Only one listener is held at a time; setting another replaces it, and null stops the calls.
     */
    private ScrollListener scrollListener = null;

    public ControllableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScroll(t);
            // The horizontal offsets l and oldl are not passed on.
            scrollListener.onScrollChanged(oldt, t);
        }
    }
}
