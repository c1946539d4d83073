// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, v18-19 API). It loads no ad.
package com.google.android.gms.ads.mediation;

import android.os.Bundle;

import com.google.android.gms.ads.AdFormat;

/**
 * One format an adapter is configured for, with its server parameters.
 */
public interface MediationConfiguration {
    AdFormat getFormat();

    Bundle getServerParameters();
}
