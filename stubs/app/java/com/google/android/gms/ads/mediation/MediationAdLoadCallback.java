// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, v18-19 API). It loads no ad.
package com.google.android.gms.ads.mediation;

/**
 * Told how an adapter's ad load ended; a loaded ad gets the callback for its events.
 */
public interface MediationAdLoadCallback<A, C> {
    C onSuccess(A ad);

    void onFailure(String error);
}
