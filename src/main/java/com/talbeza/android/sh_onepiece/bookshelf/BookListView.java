package com.talbeza.android.sh_onepiece.bookshelf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The bookshelf shown as a list. It tells whether it is scrolling, keeps a scroll position to
 * apply later, and starts, stops and releases the cover loading of its {@link BookListAdapter}.
 */
public class BookListView extends ListView {

    private BookListAdapter bookAdapter;
    private boolean scrolling = false;
    private int pendingPosition = 0;
    private int pendingOffset = 0;

    public BookListView(Context context) {
        super(context);
        init();
    }

    public BookListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BookListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                scrolling = scrollState != SCROLL_STATE_IDLE;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        bookAdapter = adapter instanceof BookListAdapter ? (BookListAdapter) adapter : null;
    }

    /** True while the user scrolls or the list flings. */
    public boolean isScrolling() {
        return scrolling;
    }

    /** Loads covers again for the rows shown. */
    public void startCoverLoading() {
        if (bookAdapter != null) {
            bookAdapter.setCoverLoading(true);
        }
    }

    public void stopCoverLoading() {
        if (bookAdapter != null) {
            bookAdapter.setCoverLoading(false);
        }
    }

    /** Drops the covers loaded and clears them from the rows. */
    public void releaseCovers() {
        if (bookAdapter != null) {
            bookAdapter.releaseCovers();
        }
        clearImages(this);
    }

    private static void clearImages(View view) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                clearImages(group.getChildAt(i));
            }
        }
    }

    /**
     * Keeps a position for {@link #applyScrollPosition}.
     *
     * @param verticalItemPosition first row to show
     * @param horizentalItemPosition offset of that row's top, in pixels
     */
    public void setScrollPosition(int verticalItemPosition, int horizentalItemPosition) {
        this.pendingPosition = verticalItemPosition;
        this.pendingOffset = horizentalItemPosition;
    }

    /** Scrolls to the position kept. */
    public void applyScrollPosition() {
        setSelectionFromTop(pendingPosition, pendingOffset);
    }

    /** The position the list is scrolled to. */
    public ShelfScrollPosition getScrollPosition(boolean gridViewShown) {
        View first = getChildAt(0);
        return new ShelfScrollPosition(getFirstVisiblePosition(), first != null ? first.getTop() : 0);
    }
}
