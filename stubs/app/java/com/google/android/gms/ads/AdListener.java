// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, v18-19 API). It loads no ad.
package com.google.android.gms.ads;

/**
 * Receives a banner ad's events on the main thread; override the ones needed.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    /** @param errorCode one of the ERROR_CODE_ constants of the request class */
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
