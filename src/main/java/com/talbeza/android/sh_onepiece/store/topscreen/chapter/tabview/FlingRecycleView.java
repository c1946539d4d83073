/*
 * RecyclerView that slows horizontal flings to 40 percent of their velocity, keeps vertical
 * velocity as it is, and can turn flinging off through setFlingAble.
 */
package com.talbeza.android.sh_onepiece.store.topscreen.chapter.tabview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class FlingRecycleView extends RecyclerView {
    public boolean flingEnabled = true;

    public FlingRecycleView(Context context) {
        super(context);
    }

    public FlingRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FlingRecycleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean fling(int velX, int velY) {
        // A disabled fling returns false and does nothing; a velX of 2000 becomes 800, truncated
        // toward zero.
        return flingEnabled ? super.fling((int) (velX * 0.4f), velY) : false;
    }

    public void setFlingAble(boolean flingAble) {
        flingEnabled = flingAble;
    }
}
