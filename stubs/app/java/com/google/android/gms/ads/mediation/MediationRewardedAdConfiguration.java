// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, v18-19 API). It loads no ad.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

/**
 * What a rewarded ad load gives an adapter: the context and the server parameters.
 */
public interface MediationRewardedAdConfiguration {
    Context getContext();

    Bundle getServerParameters();
}
