/*
 * A HorizontalScrollView that tracks whether the user is touching it and reports when it is
 * scrolled to the right end. getLoopResetX gives the position to jump back to. The view performs
 * no reset itself.
 */
package com.talbeza.android.sh_onepiece.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * 右端まで進んだら先頭に戻して、横方向にくり返しスクロールさせるためのScrollView
 */
public class HorizontalLoopScrollView extends HorizontalScrollView {

    private boolean touching = false;

    public HorizontalLoopScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
    }

    /**
     * スクロールさせる中身を差し替える
     */
    public void setChildViewGroup(ViewGroup group) {
        // A HorizontalScrollView takes at most one direct child, so the old one is removed first.
        removeAllViews();
        addView(group);
    }

    /**
     * ユーザーが触っている間は true
     */
    public boolean isTouching() {
        return touching;
    }

    /**
     * 中身の右端まで表示しているなら true
     */
    public boolean isAtRightEnd() {
        if (getChildCount() == 0) {
            return true;
        }
        // When the child is narrower than the view this is negative. For example, a child of 300
        // in a view of 400 gives -100, so any scroll position counts as the right end.
        int maxScrollX = getChildAt(0).getWidth() - getWidth();
        return getScrollX() >= maxScrollX;
    }

    /**
     * 右端に達したときに戻す位置
     */
    public int getLoopResetX() {
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
        }
        return super.onTouchEvent(ev);
    }
}
