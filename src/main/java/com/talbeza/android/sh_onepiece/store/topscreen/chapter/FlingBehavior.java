/*
 * Implements an app bar behaviour that records the direction of the latest nested pre-scroll and
 * flips a fling's velocity when its sign disagrees with that direction. Neither override calls the
 * base behaviour, so the app bar itself consumes no pre-scroll or fling here, and onNestedFling
 * always reports the fling as not consumed.
 */
package com.talbeza.android.sh_onepiece.store.topscreen.chapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

public class FlingBehavior extends AppBarLayout.Behavior {
    public boolean scrollingDown;

    public FlingBehavior() {}

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {
        // スクロールの方向と逆の場合は速度を反転する
        if((velocityY > 0 && !scrollingDown) || (velocityY < 0 && scrollingDown)) {
            // For example, with scrollingDown true, a velocity of -1200 becomes 1200.
            velocityY = velocityY * -1;
        }

        if(target instanceof RecyclerView && velocityY < 0) {
            RecyclerView recyclerView = (RecyclerView)target;
            recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
        }

        return false;
    }

    // ユーザー操作によるスクロールの方向を保存
    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed) {
        // A positive dy, scrolling toward the content's end, sets the flag, and zero or negative
        // clears it; consumed is left untouched.
        scrollingDown = (dy > 0);
    }
}
