// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, v18-19 API). It loads no ad.
package com.google.android.gms.ads.mediation;

import android.location.Location;

/**
 * What the app's ad request gives a mediation adapter.
 */
public interface MediationAdRequest {
    Location getLocation();
}
