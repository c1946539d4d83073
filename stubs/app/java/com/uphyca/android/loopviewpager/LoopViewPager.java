// Stand-in for uphyca's android-loopviewpager, which no registry reached here serves: a ViewPager
// over androidx's, without the wrap-around of pages.
package com.uphyca.android.loopviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * A view pager for pages shown in a loop.
 */
public class LoopViewPager extends ViewPager {

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
