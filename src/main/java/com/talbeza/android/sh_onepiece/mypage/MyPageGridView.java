/*
 * Measures the grid with a large AT_MOST height bound so that every row is laid out, then fixes
 * its layout height to the measured value, which lets it sit at full length inside a scroll view
 * instead of scrolling on its own.
 */
package com.talbeza.android.sh_onepiece.mypage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyPageGridView extends GridView {
    public MyPageGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyPageGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyPageGridView(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 全項目が収まる高さで測定し、その高さをレイアウトに反映する
        final int HEIGHT_MEASURE_SPEC = MeasureSpec.makeMeasureSpec(0x00FFFFFF, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, HEIGHT_MEASURE_SPEC);
        getLayoutParams().height = getMeasuredHeight();
    }
}
