// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, v18-19 API). It loads no ad.
package com.google.android.gms.ads.formats;

/**
 * The app's options for the native ads it requests.
 */
public final class NativeAdOptions {
}
