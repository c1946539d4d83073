// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, v18-19 API). It loads no ad.
package com.google.android.gms.ads.mediation;

/**
 * Told how an adapter's initialization ended.
 */
public interface InitializationCompleteCallback {
    void onInitializationSucceeded();

    void onInitializationFailed(String error);
}
