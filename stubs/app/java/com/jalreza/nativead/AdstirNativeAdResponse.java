// Stand-in for the AdStir native ad SDK's ad response (the SDK is not available here). The
// stand-in ad never delivers one, so these values are empty.
package com.jalreza.nativead;

/** The texts and tracking of one received native ad. */
public class AdstirNativeAdResponse {

    public String getTitle() {
        return null;
    }

    public String getDescription() {
        return null;
    }

    public String getIcon() {
        return null;
    }

    public void impression() {
    }

    public void click() {
    }
}
