// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, v18-19 API). It loads no ad.
package com.google.android.gms.ads.mediation.customevent;

/**
 * A custom event adapter, told of its activity's life cycle.
 */
public interface CustomEvent {
    void onDestroy();

    void onPause();

    void onResume();
}
