// Stand-in for the pull-to-refresh view the app used from its build of the Android-PullToRefresh
// library (the library is not served here). Its children are laid out as in a vertical
// LinearLayout; the owner tells it through OnScrollInfoListener where the content is scrolled.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A pull-to-refresh container for content whose scroll position only its owner knows.
 */
public class PullToRefreshCustomView extends PullToRefreshBase<LinearLayout> {

    /** Reports the scroll state of the content inside this view. */
    public interface OnScrollInfoListener {
        /** The content's scroll position; 0 when it is at its start. */
        int getScrollPosition();

        /** How far the content reaches beyond the given wrapper's inner height (never negative). */
        int getScrollRange(View refreshableViewWrapper);
    }

    private OnScrollInfoListener scrollInfoListener;

    public PullToRefreshCustomView(Context context) {
        super(context);
    }

    public PullToRefreshCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollInfoListener(OnScrollInfoListener listener) {
        scrollInfoListener = listener;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return scrollInfoListener == null || scrollInfoListener.getScrollPosition() == 0;
    }
}
