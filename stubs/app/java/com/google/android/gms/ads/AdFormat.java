// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, v18-19 API). It loads no ad.
package com.google.android.gms.ads;

/**
 * The formats a mediation adapter is configured for.
 */
public enum AdFormat {
    REWARDED
}
