/*
 * Animation listener for showing the current view. At the start it makes the view visible and
 * blocks keys. At the end it makes the view visible again, unblocks keys and sets firstTimeFlag.
 */
package com.talbeza.android.sh_onepiece.main;

import android.view.View;
import android.view.animation.Animation;

public class MainActivity$StoreViewFadeListener implements Animation.AnimationListener
{
   public final MainActivity activity;
    
    public MainActivity$StoreViewFadeListener(final MainActivity activity) {
        this.activity = activity;
    }
    
    public void onAnimationEnd(final Animation animation) {
        if (MainActivity.getCurrentView(this.activity) != null) {
            MainActivity.getCurrentView(this.activity).setVisibility(View.VISIBLE);
        }
        MainActivity.setKeyBlocked(this.activity, false);
        // firstTimeFlag is static, so it is shared by all MainActivity instances, not just this
        // one.
        MainActivity.firstTimeFlag = true;
    }
    
    public void onAnimationRepeat(final Animation animation) {
    }
    
    public void onAnimationStart(final Animation animation) {
        if (MainActivity.getCurrentView(this.activity) != null) {
            MainActivity.getCurrentView(this.activity).setVisibility(View.VISIBLE);
        }
        // Keys stay blocked until onAnimationEnd runs.
        MainActivity.setKeyBlocked(this.activity, true);
    }
}
