// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, v18-19 API). It loads no ad.
package com.google.android.gms.ads.mediation;

import android.content.Context;

/**
 * A loaded rewarded ad of an adapter.
 */
public interface MediationRewardedAd {
    void showAd(Context context);
}
