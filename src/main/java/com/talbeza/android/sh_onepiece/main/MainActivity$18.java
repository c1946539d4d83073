/*
 * Animation listener that sets the bookshelf button to GONE when its animation ends, so it stops
 * taking layout space. It is the counterpart of MainActivity$17.
 */
package com.talbeza.android.sh_onepiece.main;

import android.view.View;
import android.view.animation.Animation;

public class MainActivity$18 implements Animation.AnimationListener
{
    public final MainActivity activity;

    public MainActivity$18(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // No-op when the activity has no bookshelf button.
        if (MainActivity.getBookshelfButton(this.activity) != null) {
            MainActivity.getBookshelfButton(this.activity).setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
