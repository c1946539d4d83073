// Stand-in for the nend ad SDK (net.nend.android, video API; not served here). It has no ad:
// every load fails with 204, "no ads found".
package net.nend.android;

import android.content.Context;

/** An interstitial video ad. */
public class NendAdInterstitialVideo extends NendAdVideo {
    public NendAdInterstitialVideo(Context context, int spotId, String apiKey) {
        super(context, spotId, apiKey);
    }

    public void setActionListener(NendAdVideoActionListener listener) {
        this.listener = listener;
    }
}
