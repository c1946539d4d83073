package com.talbeza.android.sh_onepiece.series;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Custom ScrollView.
 * This supports scroll listener additionally.
 */
public class CustomScrollView extends ScrollView {
    /**
     * Implemented by the owner to react when the scroll position enters the bottom zone defined by
     * scrollBottomMargin.
     */
    public interface ScrollToBottomListener {
        void onScrollToBottom(CustomScrollView scrollView);
    }

    /**
     * Receives the same horizontal and vertical scroll offsets that ScrollView passes to
     * onScrollChanged.
     */
    public interface ScrollListener {
        void onScrolled(int l, int t, int oldl, int oldt);
    }

    /** Listener which is called if current scroll reaches to scroll bottom */
    public ScrollToBottomListener scrollToBottomListener;
    public ScrollListener scrollListener;

    /** If current scrollY + scrollBottomMargin reach to scroll bottom, scroll bottom listener is called. */
    public int scrollBottomMargin = 0;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // if current scrollY + scrollBottomMargin reach to scroll bottom, scroll bottom listener is called
    public void setScrollBottomMargin(int margin) {
        this.scrollBottomMargin = margin;
    }

    public void setScrollListener(ScrollListener l) {
        this.scrollListener = l;
    }

    public void setScrollToBottomListener(ScrollToBottomListener l) {
        this.scrollToBottomListener = l;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        View view = getChildAt(0);

        if (view == null) {
            return;
        }

        if (scrollListener != null) {
            scrollListener.onScrolled(l, t, oldl, oldt);
        }

        // The bottom zone check. With t = 1200, view height 800, child height 2100 and margin 100,
        // 2000 >= 2000 fires. It fires on every scroll change inside the zone, not once.
        if (scrollToBottomListener != null && t + getHeight() >= view.getHeight() - scrollBottomMargin) {
            scrollToBottomListener.onScrollToBottom(this);
        }
    }
}
