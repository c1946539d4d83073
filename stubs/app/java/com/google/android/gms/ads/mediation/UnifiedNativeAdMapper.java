// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, v18-19 API). It loads no ad.
package com.google.android.gms.ads.mediation;

import android.view.View;

import com.google.android.gms.ads.formats.NativeAd;

import java.util.List;

/**
 * Maps a mediated network's native ad onto the SDK's assets.
 */
public class UnifiedNativeAdMapper {
    /**
     * Stores each asset and flag its setters are given but offers no getters, so nothing can read
     * them back, unlike the SDK's mapper, whose getters let the SDK render the mapped ad.
     */
    private String headline;
    private String body;
    private String callToAction;
    private Double starRating;
    private NativeAd.Image icon;
    private List<NativeAd.Image> images;
    private View mediaView;
    private boolean hasVideoContent;
    private boolean overrideClickHandling;
    private boolean overrideImpressionRecording;

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public void setStarRating(Double starRating) {
        this.starRating = starRating;
    }

    public void setIcon(NativeAd.Image icon) {
        this.icon = icon;
    }

    public void setImages(List<NativeAd.Image> images) {
        this.images = images;
    }

    public void setMediaView(View mediaView) {
        this.mediaView = mediaView;
    }

    public void setHasVideoContent(boolean hasVideoContent) {
        this.hasVideoContent = hasVideoContent;
    }

    public void setOverrideClickHandling(boolean overrideClickHandling) {
        this.overrideClickHandling = overrideClickHandling;
    }

    public void setOverrideImpressionRecording(boolean overrideImpressionRecording) {
        this.overrideImpressionRecording = overrideImpressionRecording;
    }

    public void handleClick(View view) {
    }

    public void recordImpression() {
    }
}
