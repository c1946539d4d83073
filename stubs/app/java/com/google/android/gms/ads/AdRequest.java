// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, v18-19 API). It loads no ad.
package com.google.android.gms.ads;

/**
 * An ad request; its error codes are what a failed load reports.
 */
public final class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }
}
