/*
 * A LoopViewPager that, after each layout pass of the superclass, calls one optional listener, so
 * code that needs page sizes can act once the child views have their positions.
 */
package com.talbeza.android.sh_onepiece.main;

import android.content.Context;
import android.util.AttributeSet;

import com.uphyca.android.loopviewpager.LoopViewPager;

/**
 * メイン画面のページャー。レイアウトが済んだことをリスナーに知らせる。
 */
public class MainActivityLoopViewPager extends LoopViewPager {

    /**
     * レイアウトが済んだことを受け取るリスナー
     */
    public interface OnLayoutListener {
        void onLayout();
    }

    private OnLayoutListener onLayoutListener = null;

    public MainActivityLoopViewPager(Context context) {
        super(context);
    }

    public MainActivityLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * リスナーを設定する（null で解除）
     */
    public void setOnLayoutListener(OnLayoutListener listener) {
        onLayoutListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The superclass positions the pages first, so the listener sees the finished layout; it
        // is called on every pass, even when changed is false.
        super.onLayout(changed, l, t, r, b);
        if (onLayoutListener != null) {
            onLayoutListener.onLayout();
        }
    }
}
