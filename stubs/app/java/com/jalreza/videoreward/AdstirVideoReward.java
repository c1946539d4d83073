// Stand-in for the AdStir video reward SDK (not available here): it never has a video, so every
// load ends in the listener's onFailed.
package com.jalreza.videoreward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** A rewarded video spot. */
public class AdstirVideoReward {
    private final int spotNo;
    private AdstirVideoRewardListener listener;

    public static void init(Activity activity, String mediaId, int[] spotNos) {
    }

    public AdstirVideoReward(Activity activity, String mediaId, int spotNo) {
        this.spotNo = spotNo;
    }

    public void setAdstirVideoRewardListener(AdstirVideoRewardListener listener) {
        this.listener = listener;
    }

    /** Reports onFailed on the main thread: there is no video. */
    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailed(spotNo);
                }
            }
        });
    }

    public boolean canShow() {
        return false;
    }

    public void showRewardVideo() {
    }

    public void pause() {
    }

    public void resume() {
    }

    /** The reward of the last video; there is none. */
    public String getRewardAmount() {
        return null;
    }

    public String getRewardCurrency() {
        return null;
    }

    public void destroy() {
        listener = null;
    }
}
