// Stand-in for the AdStir interstitial SDK's mediation config (the SDK's own class is missing
// here): the spots that one adapter class serves.
package com.jalreza.interstitial;

import java.util.ArrayList;

public class AdstirInterstitialConfig {
    public String className;
    public ArrayList<AdstirInterstitialSpot> spots = new ArrayList<AdstirInterstitialSpot>();

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public ArrayList<AdstirInterstitialSpot> getSpots() {
        return spots;
    }

    public void addSpot(AdstirInterstitialSpot spot) {
        spots.add(spot);
    }
}
