// Stand-in for the nend ad SDK (net.nend.android, video API; not served here). It has no ad:
// every load fails with 204, "no ads found".
package net.nend.android;

import android.content.Context;

/** A rewarded video ad. */
public class NendAdRewardedVideo extends NendAdVideo {
    public NendAdRewardedVideo(Context context, int spotId, String apiKey) {
        super(context, spotId, apiKey);
    }

    public void setActionListener(NendAdRewardedActionListener listener) {
        this.listener = listener;
    }
}
