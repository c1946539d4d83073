package com.talbeza.android.sh_onepiece.store.topscreen.chapter.tabview;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays a carousel's items in a row: the item nearest the centre is snapped to it and reported as
 * selected, and an ItemTransformer reshapes each item by its distance from the centre.
 */
public class CircleLayoutManager extends LinearLayoutManager {

    /** Reshapes an item; diff is its distance from the centre in item widths (0 at the centre). */
    public interface ItemTransformer {
        void transformItem(CircleLayoutManager layoutManager, View item, float itemPositionToCenterDiff);
    }

    /** Told of the item snapped to the centre when scrolling stops. */
    public interface OnItemSelectedListener {
        void onItemSelected(RecyclerView recyclerView, View item, int position);
    }

    /** Told of each horizontal scroll step (px). */
    public interface OnScrollHorizontalListener {
        void onScrollHorizontal(int scroll);
    }

    public RecyclerView recyclerView = null;
    public ItemTransformer itemTransformer = null;
    public OnItemSelectedListener onItemSelectedListener = null;
    public OnScrollHorizontalListener onScrollHorizontalListener = null;
    public final LinearSnapHelper snapHelper = new LinearSnapHelper();
    public int selectedPosition = RecyclerView.NO_POSITION;

    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                notifySelected();
            }
        }
    };

    /** @param orientation 0 horizontal, 1 vertical */
    public CircleLayoutManager(int orientation) {
        super(null, orientation, false);
    }

    /** Lays the recycler view out with this manager, the given position at the centre. */
    public void attachToRecyclerView(RecyclerView recyclerView, int initialPosition) {
        this.recyclerView = recyclerView;
        recyclerView.setLayoutManager(this);
        recyclerView.setOnFlingListener(null);
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
        scrollToPosition(initialPosition);
        selectedPosition = initialPosition;
    }

    public void setItemTransformer(ItemTransformer transformer) {
        itemTransformer = transformer;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public void setOnScrollHorizontalListener(OnScrollHorizontalListener listener) {
        onScrollHorizontalListener = listener;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        transformItems();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        transformItems();
        if (onScrollHorizontalListener != null) {
            onScrollHorizontalListener.onScrollHorizontal(scrolled);
        }
        return scrolled;
    }

    /** Applies the transformer to each laid-out item. */
    public final void transformItems() {
        if (itemTransformer == null) {
            return;
        }
        float center = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getWidth();
            if (width == 0) {
                continue;
            }
            float childCenter = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f;
            itemTransformer.transformItem(this, child, (childCenter - center) / width);
        }
    }

    /** Reports the item at the centre, when it is another than the last reported. */
    public final void notifySelected() {
        View centerView = snapHelper.findSnapView(this);
        if (centerView == null || recyclerView == null) {
            return;
        }
        int position = getPosition(centerView);
        if (position == selectedPosition) {
            return;
        }
        selectedPosition = position;
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(recyclerView, centerView, position);
        }
    }
}
