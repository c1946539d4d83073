/*
 * A DrawerLayout that, while its right drawer is closed, claims only touches that start near its
 * right edge.
 */
package com.talbeza.android.sh_onepiece.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * ビューアのメニューを引き出すDrawerLayout
 */
public class CustomDrawerLayout extends DrawerLayout {

    /** 閉じたメニューを引き出せる右端の幅（ViewDragHelper の端の幅） */
    private static final int EDGE_SIZE_DP = 20;

    public CustomDrawerLayout(Context context) {
        super(context);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * ページの上に重なるので、メニューが閉じている間は右端から引き出すタッチだけを受け、ほかはページに渡す
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // super always handles the event first. A down is claimed only when the drawer shows or x
        // lies within EDGE_SIZE_DP of the right edge. For example, width 1080 px at density 3
        // gives a limit of 1020, so a down at x 1000 returns false.
        return super.onTouchEvent(ev) && (ev.getActionMasked() != MotionEvent.ACTION_DOWN || isDrawerVisible(Gravity.RIGHT)
                || ev.getX() >= getWidth() - EDGE_SIZE_DP * getResources().getDisplayMetrics().density);
    }
}
