// Stand-in for the Facebook Audience Network SDK (com.facebook.ads, 5.x API). It loads no ad.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A native ad for one placement, whose parts the app lays out itself. The stand-in has no ad:
 * loading reports {@link AdError#NO_FILL}, and the parts are empty.
 */
public abstract class NativeAdBase implements Ad {
    private final Context context;
    private final String placementId;
    private NativeAdListener listener;

    public NativeAdBase(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /** Requests the ad; the listener is told the outcome later, on the main thread. */
    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(NativeAdBase.this, AdError.NO_FILL);
                }
            }
        });
    }

    /** Detaches the views given at registration. */
    public void unregisterView() {
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getSponsoredTranslation() {
        return null;
    }
}
