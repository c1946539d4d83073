/*
 * Serves an AdMob custom-event banner request with an AdstirMraidView. It reads the server
 * parameter as JSON, or as "mediaId,spotNo" text when JSON handling fails, and checks it. It then
 * picks one of three ad sizes, either from a standard requested AdSize or from the JSON width and
 * height. It builds the view and reports it through the stored listener, wrapping non-standard
 * sizes in a centered frame. Any failure is reported as a load failure and ends the request early.
 */
package com.jalreza.webview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.jalreza.common.Dip;
import com.jalreza.common.Log;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import java.security.InvalidParameterException;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdstirWebViewMediationAdapter implements CustomEventBanner {

    /**
     * Set first in every request; the shared MRAID listener reads this field when it fires, so it
     * always forwards to the latest request's listener.
     */
    public CustomEventBannerListener customEventBannerListener;
    public AdstirMraidView.Listener adstirMraidViewListener;

    @Override
    public void requestBannerAd(Context context, CustomEventBannerListener customEventBannerListener,
                                String serverParameter, AdSize adSize, MediationAdRequest mediationAdRequest, Bundle bundle) {

        this.customEventBannerListener = customEventBannerListener;

        Activity activity;
        // A Context that is not an Activity is reported as an internal error, not an invalid
        // request.
        try {
            activity = (Activity)context;
        } catch (ClassCastException e) {
            Log.e("ClassCastException android.content.Context to android.app.Activity");
            customEventBannerListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
            return;
        }

        // Sizes other than the standard AdMob banners are centered inside a frame of the requested size
        boolean isWrap = true;
        // width and height stay 0 on the text fallback path, so only the three exact standard
        // sizes can match there.
        AdstirMraidView.AdSize size = null;
        String mediaId;
        int spotNo;
        int[] spotNos;
        int width = 0;
        int height = 0;

        try {
            Log.d(serverParameter);
            if (serverParameter != null) {

                try {

                    // A malformed JSON string, such as plain "abc,5", throws JSONException; this
                    // lands in the generic catch below and takes the comma-split fallback.
                    JSONObject serverParameterJson = new JSONObject(serverParameter);

                    mediaId = serverParameterJson.getString("mediaId");
                    if (TextUtils.isEmpty(mediaId)) {
                        throw new InvalidParameterException("Invalid AdMob Mediation Parameter. mediaId does not arrow empty.");
                    }

                    // Any missing or non-int key also throws a JSONException here and goes to the
                    // fallback path.
                    spotNo = serverParameterJson.getInt("spotNo");
                    JSONArray spotNoArray = serverParameterJson.optJSONArray("spotNos");
                    if (spotNoArray == null) {
                        spotNos = new int[]{ spotNo };
                    } else {

                        // Every entry must be an int, and one must equal spotNo: spotNo 3 with
                        // spotNos [1,2] is rejected.
                        spotNos = new int[spotNoArray.length()];
                        boolean containsSpotNo = false;
                        for (int i = 0; i < spotNoArray.length(); i++) {
                            spotNos[i] = spotNoArray.getInt(i);
                            if (!containsSpotNo) {
                                if (spotNos[i] == spotNo) {
                                    containsSpotNo = true;
                                }
                            }
                        }

                        if (!containsSpotNo) {
                            throw new InvalidParameterException("Invalid AdMob Mediation Parameter. spotNos does not contain spotNo.");
                        }
                    }

                    // optInt gives 0 when the key is absent; both values must be zero or both
                    // non-zero, so width 320 with no height is rejected.
                    width  = serverParameterJson.optInt("width");
                    height = serverParameterJson.optInt("height");
                    if (width == 0 && height != 0 || width != 0 && height == 0) {
                        throw new InvalidParameterException("Invalid AdMob Mediation Parameter. Parameter is wrong.");
                    }
                } catch (InvalidParameterException e) {
                    // Rethrown so that validation errors skip the text fallback and reach the
                    // outer catch.
                    throw e;
                } catch (Exception e) {

                    // Fallback format: "mediaId,spotNo"
                    String[] serverParameters = serverParameter.split(",");
                    // "abc,5" yields mediaId "abc" and spotNo 5; "abc" alone or "abc," gives one
                    // element after split and is rejected.
                    if (serverParameters.length != 2) {
                        throw new InvalidParameterException("Invalid AdMob Mediation Parameter. Parameter is wrong.");
                    }
                    try {
                        spotNo = Integer.parseInt(serverParameters[1]);
                    } catch (NumberFormatException numberFormatException) {
                        // Re-raised with a clearer message; the outer catch turns it into an
                        // invalid-request failure.
                        throw new NumberFormatException(serverParameters[1] + " is not Number.");
                    }
                    spotNos = new int[] { spotNo };
                    mediaId = serverParameters[0];
                    if (TextUtils.isEmpty(mediaId)) {
                        throw new InvalidParameterException("Invalid AdMob Mediation Parameter. mediaId does not arrow empty.");
                    }
                }
            } else {
                throw new NullPointerException("Invalid Mediation Parameter. Parameter is null.");
            }
        } catch (Exception e) {
            // Every parse or validation error, including a null parameter, is reported as
            // ERROR_CODE_INVALID_REQUEST.
            Log.e(e);
            customEventBannerListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }

        // The three standard banners are used as they are, with no frame. 320x50 is matched by its
        // dimensions and the others by AdSize equality. Otherwise the JSON width and height must
        // name one of the three sizes exactly and fit inside the slot: a 468x60 slot with width
        // 320 and height 50 gives a wrapped Size320x50.
        if (adSize.getWidth() == 320 && adSize.getHeight() == 50) {
            isWrap = false;
            size = AdstirMraidView.AdSize.Size320x50;
        } else if (adSize.equals(AdSize.LARGE_BANNER)) {
            isWrap = false;
            size = AdstirMraidView.AdSize.Size320x100;
        } else if (adSize.equals(AdSize.MEDIUM_RECTANGLE)) {
            isWrap = false;
            size = AdstirMraidView.AdSize.Size300x250;
        } else if (width == 320 && adSize.getWidth() >= 320 && height == 50 && adSize.getHeight() >= 50) {
            size = AdstirMraidView.AdSize.Size320x50;
        } else if (width == 320 && adSize.getWidth() >= 320 && height == 100 && adSize.getHeight() >= 100) {
            size = AdstirMraidView.AdSize.Size320x100;
        } else if (width == 300 && adSize.getWidth() >= 300 && height == 250 && adSize.getHeight() >= 250) {
            size = AdstirMraidView.AdSize.Size300x250;
        } else {
            // An unsupported slot, or one smaller than the configured size, fails the request.
            customEventBannerListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }

        Log.i("AdstirWebViewMediationAdapter Start.");
        AdstirMraidView adstirMraidView = new AdstirMraidView(activity, mediaId, spotNo, size, 0L);
        adstirMraidView.setListener(getAdstirMraidViewListener());

        if (isWrap) {
            // The frame fills the whole requested slot, converted from dp to pixels, with a black
            // background; the ad is centered inside it at its own size.
            FrameLayout frameLayout = new FrameLayout(activity);
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    Dip.dipToPx(activity, adSize.getWidth()), Dip.dipToPx(activity, adSize.getHeight())));
            frameLayout.setBackgroundColor(0xff000000);
            FrameLayout.LayoutParams initLayoutParams = new FrameLayout.LayoutParams(
                    Dip.dipToPx(activity, size.getWidth(activity)), Dip.dipToPx(activity, size.getHeight(activity)));
            initLayoutParams.gravity = Gravity.CENTER;
            frameLayout.addView(adstirMraidView, initLayoutParams);
            customEventBannerListener.onAdLoaded(frameLayout);
        } else {
            customEventBannerListener.onAdLoaded(adstirMraidView);
        }
    }


    /**
     * Creates the listener once per adapter and reuses it for later requests; it checks the stored
     * banner listener for null each time it fires.
     */
    private AdstirMraidView.Listener getAdstirMraidViewListener() {
        if (adstirMraidViewListener == null) {
            adstirMraidViewListener = new AdstirMraidView.Listener() {
                @Override
                public void onLeaveApplication(AdstirMraidView mraidView) {
                    if (customEventBannerListener != null) {
                        customEventBannerListener.onAdLeftApplication();
                    }
                }
            };
        }

        return adstirMraidViewListener;
    }

    /**
     * The pause, resume and destroy callbacks pass nothing on to the ad view.
     */
    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }
}
