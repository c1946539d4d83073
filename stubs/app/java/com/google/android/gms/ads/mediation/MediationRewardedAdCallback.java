// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, v18-19 API). It loads no ad.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.rewarded.RewardItem;

/**
 * Told of a shown rewarded ad's events.
 */
public interface MediationRewardedAdCallback {
    void onAdOpened();

    void onAdFailedToShow(String error);

    void onVideoStart();

    void reportAdImpression();

    void onVideoComplete();

    void onUserEarnedReward(RewardItem rewardItem);

    void onAdClosed();
}
