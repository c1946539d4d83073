/*
 * A FrameLayout holding an indeterminate progress spinner; show and hide toggle the whole layout.
 */
package com.talbeza.android.sh_onepiece.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 処理中であることを示す、中央にくるくるを置いたレイアウト
 */
public class CustomProgressBarLayout extends FrameLayout {

    public CustomProgressBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        // WRAP_CONTENT with CENTER keeps the spinner at its natural size in the middle, however
        // large the layout is.
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * プログレスを表示する
     */
    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * プログレスを消す
     */
    public void hide() {
        // GONE rather than INVISIBLE, so the hidden layout takes no space in its parent.
        setVisibility(GONE);
    }
}
