// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, v18-19 API). It loads no ad.
package com.google.android.gms.ads.rewarded;

/**
 * The reward earned by watching a rewarded ad: an amount of a type.
 */
public interface RewardItem {
    int getAmount();

    String getType();
}
