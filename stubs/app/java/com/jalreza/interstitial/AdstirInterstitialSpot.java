// Stand-in for the AdStir interstitial SDK's spot of a mediation config (the SDK's own class is
// missing here): its number, its type ("instl", "vrm") and the network's parameters.
package com.jalreza.interstitial;

public class AdstirInterstitialSpot {
    public int spot;
    public String type;
    public AdstirInterstitialParam param;

    public int getSpot() {
        return spot;
    }

    public String getType() {
        return type;
    }

    public AdstirInterstitialParam getParam() {
        return param;
    }
}
