// Stand-in for the Glossom ad SDK (com.glossomads; not served here). It has no ad: every load
// fails with NO_AD and nothing is ever ready.
package com.glossomads.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.glossomads.listener.GlossomAdsAdAvailabilityListener;
import com.glossomads.listener.GlossomAdsAdListener;
import com.glossomads.listener.GlossomAdsAdRewardListener;
import com.glossomads.listener.GlossomAdsLoadListener;

/** The SDK's zones: loaded, then shown. */
public class GlossomAds {

    public enum GlossomAdsError {
        NO_AD, NO_READY
    }

    public static void initialize(Activity activity, String clientOptions, String appId, String[] zoneIds) {
    }

    public static void addAdAvailabilityListener(GlossomAdsAdAvailabilityListener listener) {
    }

    public static void setAdRewardListener(GlossomAdsAdRewardListener listener) {
    }

    /** Reports the load failed on the main thread: there is no ad. */
    public static void load(final String zoneId, final GlossomAdsLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGlossomAdsLoadFail(zoneId, GlossomAdsError.NO_AD);
            }
        });
    }

    public static boolean isReady(String zoneId) {
        return false;
    }

    /** Nothing is ready: reports a play error. */
    public static void showRewardVideo(String zoneId, GlossomAdsAdListener listener) {
        listener.onGlossomAdsVideoPlayError(zoneId, GlossomAdsError.NO_READY);
    }

    public static void showVideo(String zoneId, GlossomAdsAdListener listener) {
        listener.onGlossomAdsVideoPlayError(zoneId, GlossomAdsError.NO_READY);
    }

    public static void onResume() {
    }

    public static void onPause() {
    }
}
