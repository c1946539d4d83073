// Stand-in for the AdStir native ad SDK's listener (the SDK is not available here).
package com.jalreza.nativead;

/** Result of a native ad request. */
public interface AdstirNativeAdListener {
    void onReceive(AdstirNativeAdResponse response);

    void onFailed();
}
