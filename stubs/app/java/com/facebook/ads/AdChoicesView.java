// Stand-in for the Facebook Audience Network SDK (com.facebook.ads, 5.x API). It loads no ad.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The "AdChoices" mark of a native ad.
 */
public class AdChoicesView extends RelativeLayout {
    public AdChoicesView(Context context, NativeAdBase nativeAd, boolean expandable) {
        super(context);
    }
}
