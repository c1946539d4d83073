/*
 * Click listener that opens the store URL in the default browser type. Bundle flags request no
 * header and the extended interface.
 */
package com.talbeza.android.sh_onepiece.main;

import android.os.Bundle;
import android.view.View;

import com.talbeza.android.sh_onepiece.BrowserStarter;
import com.talbeza.android.sh_onepiece.R;

public class MainActivity$StoreUrlClickListener implements View.OnClickListener
{
    public final MainActivity activity;
    
    public MainActivity$StoreUrlClickListener(final MainActivity activity) {
        this.activity = activity;
    }
    
    public void onClick(final View view) {
        // The URL is read from the store_url string resource on each click.
        final String s = this.activity.getResources().getString(R.string.store_url);
        final Bundle bundle = new Bundle();
        bundle.putBoolean("withoutHeader", true);
        bundle.putBoolean("useExtInterface", true);
        BrowserStarter.open(this.activity, s, BrowserStarter.BrowserType.DEFAULT, bundle);
    }
}
