// Stand-in for the AdStir interstitial SDK's network parameters of a spot (the SDK's own class is
// missing here).
package com.jalreza.interstitial;

import java.util.HashMap;

public class AdstirInterstitialParam {
    public HashMap<String, String> parameters = new HashMap<String, String>();

    public String getParameter(String key) {
        return parameters.get(key);
    }
}
