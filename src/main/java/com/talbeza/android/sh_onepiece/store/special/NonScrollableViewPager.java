/*
 * Wraps ViewPager so it never reacts to touch: onInterceptTouchEvent and onTouchEvent both return
 * false. Swipes therefore neither take gestures from child views nor turn pages, so page changes
 * can only come from code.
 */
package com.talbeza.android.sh_onepiece.store.special;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NonScrollableViewPager extends ViewPager {

    public NonScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollableViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
