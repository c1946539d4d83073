// Stand-in for the Glossom ad SDK (com.glossomads; not served here). It has no ad: every load
// fails with NO_AD and nothing is ever ready.
package com.glossomads.listener;

import com.glossomads.sdk.GlossomAdsAdReward;

public interface GlossomAdsAdRewardListener {
    void onGlossomAdsAdReward(GlossomAdsAdReward reward);
}
