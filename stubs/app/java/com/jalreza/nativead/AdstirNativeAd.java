// Stand-in for the AdStir native ad SDK (not available here): it never has an ad, so every
// request ends in the listener's onFailed.
package com.jalreza.nativead;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** A native ad spot of a media. */
public class AdstirNativeAd {
    private AdstirNativeAdListener listener;
    private boolean destroyed = false;

    public AdstirNativeAd(Activity activity, String mediaId, int spotNo) {
    }

    public void setListener(AdstirNativeAdListener listener) {
        this.listener = listener;
    }

    /** Reports onFailed on the main thread: there is no ad. */
    public void getAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !destroyed) {
                    listener.onFailed();
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
