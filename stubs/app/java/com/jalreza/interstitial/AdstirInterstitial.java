// Stand-in for the AdStir interstitial SDK (the SDK's own class is missing here): it never has an
// ad, so every load ends in the listener's onFailed.
package com.jalreza.interstitial;

import android.app.Activity;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

/** An interstitial spot. */
public class AdstirInterstitial {
    public static String userAgent;
    public static String initialMediaId;

    private final int spotNo;
    private AdstirInterstitialListener listener;

    /** Would register the media's spots with the ad server, which isn't here. */
    public static void initRequest(Activity activity, String mediaId, int[] spotNos, AdstirInterstitialStaticParams params, String userId, String url) {
    }

    public AdstirInterstitial(Activity activity, String mediaId, int spotNo) {
        this.spotNo = spotNo;
    }

    public void setAdstirInterstitialListener(AdstirInterstitialListener listener) {
        this.listener = listener;
    }

    public void setAdstirInterstitialClickListener(AdstirInterstitialClickListener listener) {
    }

    public void setLocation(Location location) {
    }

    /** Reports onFailed on the main thread: there is no ad. */
    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailed(spotNo);
                }
            }
        });
    }

    public boolean canShow() {
        return false;
    }

    public void show() {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        listener = null;
    }
}
