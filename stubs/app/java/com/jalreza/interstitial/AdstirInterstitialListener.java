// Stand-in for the AdStir interstitial SDK's listener (the SDK's own class is missing here).
package com.jalreza.interstitial;

/** Events of an interstitial spot; each gets the spot number. */
public interface AdstirInterstitialListener {
    void onLoad(int spot);

    void onFailed(int spot);

    void onStart(int spot);

    void onStartFailed(int spot);

    void onFinished(int spot);

    void onClose(int spot);
}
