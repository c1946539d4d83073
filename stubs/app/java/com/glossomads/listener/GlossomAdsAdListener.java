// Stand-in for the Glossom ad SDK (com.glossomads; not served here). It has no ad: every load
// fails with NO_AD and nothing is ever ready.
package com.glossomads.listener;

import com.glossomads.sdk.GlossomAds;

/** Events of a shown video. */
public interface GlossomAdsAdListener {
    void onGlossomAdsVideoStart(String zoneId);

    void onGlossomAdsVideoPause(String zoneId);

    void onGlossomAdsVideoResume(String zoneId);

    void onGlossomAdsVideoClick(String zoneId);

    void onGlossomAdsVideoFinish(String zoneId, boolean natural);

    void onGlossomAdsVideoSkip(String zoneId);

    void onGlossomAdsVideoClose(String zoneId);

    void onGlossomAdsVideoPlayError(String zoneId, GlossomAds.GlossomAdsError error);
}
