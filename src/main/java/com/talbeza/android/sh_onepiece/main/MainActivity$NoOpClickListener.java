/*
 * Click listener with an empty onClick, so a click on the view it is set on does nothing.
 */
package com.talbeza.android.sh_onepiece.main;

import android.view.View;

public class MainActivity$NoOpClickListener implements View.OnClickListener
{
    public void onClick(final View view) {
    }
}
