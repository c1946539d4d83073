// Stand-in for the AdStir interstitial SDK's click listener (the SDK's own class is missing here).
package com.jalreza.interstitial;

public interface AdstirInterstitialClickListener {
    void onClick(int spot);
}
