/*
 * Drawer listener that acts only when the drawer opens, refreshing the coin info view from the
 * activity's coin manager. The close, slide and state callbacks are empty.
 */
package com.talbeza.android.sh_onepiece.main;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

public class MainActivity$1 implements DrawerLayout.DrawerListener
{
    public MainActivity activity;

    public void onDrawerClosed(final View view) {
    }
    
    public void onDrawerOpened(final View view) {
        // Does nothing while the activity has no coin info view.
        if (MainActivity.getCoinInfoView(this.activity) != null) {
            MainActivity.getCoinInfoView(this.activity).updateCoinInfo2(MainActivity.getCoinManagerOf(this.activity));
        }
    }
    
    public void onDrawerSlide(final View view, final float n) {
    }
    
    public void onDrawerStateChanged(final int n) {
    }
}
