// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, v18-19 API). It loads no ad.
package com.google.android.gms.ads.reward;

/**
 * The reward earned by watching a rewarded video: an amount of a type.
 */
public interface RewardItem {
    int getAmount();

    String getType();
}
