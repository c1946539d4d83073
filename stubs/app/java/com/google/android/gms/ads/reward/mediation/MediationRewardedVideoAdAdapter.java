// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, v18-19 API). It loads no ad.
package com.google.android.gms.ads.reward.mediation;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdRequest;

/**
 * A rewarded video adapter of the older API.
 */
public interface MediationRewardedVideoAdAdapter {
    void initialize(Context context, MediationAdRequest request, String userId, MediationRewardedVideoAdListener listener, Bundle serverParameters, Bundle extras);

    void loadAd(MediationAdRequest request, Bundle serverParameters, Bundle extras);

    void showVideo();

    boolean isInitialized();

    void onDestroy();

    void onPause();

    void onResume();
}
