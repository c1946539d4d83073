/*
 * Animation listener that makes the bookshelf button visible when its animation ends.
 * MainActivity$18 is the counterpart that hides the button.
 */
package com.talbeza.android.sh_onepiece.main;

import android.view.View;
import android.view.animation.Animation;

public class MainActivity$17 implements Animation.AnimationListener
{
    public final MainActivity activity;

    public MainActivity$17(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // No-op when the activity has no bookshelf button.
        if (MainActivity.getBookshelfButton(this.activity) != null) {
            MainActivity.getBookshelfButton(this.activity).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
