// Stand-in for the nend ad SDK (net.nend.android, video API; not served here). It has no ad:
// every load fails with 204, "no ads found".
package net.nend.android;

/** Events of a rewarded video ad, with its reward. */
public interface NendAdRewardedActionListener extends NendAdVideoActionListener {
    void onRewarded(NendAdVideo video, NendAdRewardItem rewardItem);
}
