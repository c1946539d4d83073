// Stand-in for the AdStir video reward SDK's listener (the SDK is not available here).
package com.jalreza.videoreward;

/** Events of a rewarded video spot; each gets the spot number. */
public interface AdstirVideoRewardListener {
    void onLoad(int spotNo);

    void onFailed(int spotNo);

    void onStart(int spotNo);

    void onStartFailed(int spotNo);

    void onFinished(int spotNo);

    void onReward(int spotNo);

    void onRewardCanceled(int spotNo);

    void onClose(int spotNo);
}
