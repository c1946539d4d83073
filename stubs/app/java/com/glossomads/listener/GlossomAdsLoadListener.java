// Stand-in for the Glossom ad SDK (com.glossomads; not served here). It has no ad: every load
// fails with NO_AD and nothing is ever ready.
package com.glossomads.listener;

import com.glossomads.sdk.GlossomAds;

public interface GlossomAdsLoadListener {
    void onGlossomAdsLoadSuccess(String zoneId);

    void onGlossomAdsLoadFail(String zoneId, GlossomAds.GlossomAdsError error);
}
