// Stand-in for the AdStir interstitial SDK's request parameters (the SDK's own class is missing
// here); the stand-in SDK sends no request, so it holds nothing.
package com.jalreza.interstitial;

public class AdstirInterstitialStaticParams {
}
