/*
 * One-shot layout listener for the loop view pager. On its first layout it posts onPagerLaidOut to
 * the activity's main handler, unless the activity is finishing.
 */
package com.talbeza.android.sh_onepiece.main;

import com.talbeza.android.widget.OnLayoutCatchableLoopViewPager;

public class MainActivity$8 implements OnLayoutCatchableLoopViewPager.OnLayoutListener {

    public final MainActivity activity;

    public MainActivity$8(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public void onLayout(OnLayoutCatchableLoopViewPager pager, boolean changed, int left, int top, int right, int bottom) {
        // Unregisters itself first so later layout passes do not post again.
        pager.setOnLayoutListener(null);
        if (!activity.isFinishing()) {
            // The call runs later from the handler's queue rather than inside the layout callback.
            MainActivity.getMainHandler(activity).post(new Runnable() {
                public void run() {
                    MainActivity.onPagerLaidOut(activity);
                }
            });
        }
    }
}
