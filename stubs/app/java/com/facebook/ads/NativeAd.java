// Stand-in for the Facebook Audience Network SDK (com.facebook.ads, 5.x API). It loads no ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * A native ad with a media view (image or video).
 */
public class NativeAd extends NativeAdBase {

    /** The kind of creative. */
    public enum AdCreativeType {
        IMAGE,
        VIDEO,
        UNKNOWN
    }

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public AdCreativeType getAdCreativeType() {
        return AdCreativeType.UNKNOWN;
    }

    /** Makes the ad's views clickable and shows the media and icon in the given views. */
    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView, List<View> clickableViews) {
    }
}
