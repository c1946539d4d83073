// Stand-in for the AdStir interstitial SDK's delivery response (the SDK's own class is missing
// here): the spot, network and reward that a shown ad grants.
package com.jalreza.interstitial;

public class AdstirInterstitialDistResponse {
    public int spId;
    public int nid;
    public String currency;
    public String amount;

    public int getSpId() {
        return spId;
    }

    public int getNid() {
        return nid;
    }

    public String getCurrency() {
        return currency;
    }

    public String getAmount() {
        return amount;
    }
}
