// Stand-in for the Facebook Audience Network SDK (com.facebook.ads, 5.x API). It loads no ad.
package com.facebook.ads;

/**
 * An ad that can be requested.
 */
public interface Ad {
    void loadAd();
}
