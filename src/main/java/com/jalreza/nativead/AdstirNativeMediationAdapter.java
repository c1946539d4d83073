/*
 * Works as a Google Mobile Ads custom native event that serves ads from AdstirNativeAd.
 * requestNativeAd checks the request and its two-part parameter, then asks AdstirNativeAd for an
 * ad. On a response it builds an AdstirUnifiedNativeAdMapper and downloads the icon and main image
 * into it. The isLoadingIcon and isLoadingImage flags are shared by both download callbacks and
 * onLoad, which reports success only once both are false. Every listener call made after the ad
 * request starts goes through onLoad or onFailed, which post it to the activity's UI thread.
 */
package com.jalreza.nativead;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;

import com.jalreza.common.Log;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.mediation.NativeMediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventNative;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;

import java.util.ArrayList;
import java.util.List;

public class AdstirNativeMediationAdapter implements CustomEventNative {

  public static final double ADSTIR_SDK_IMAGE_SCALE = 1.0;
  public NativeAdOptions nativeAdOptions;
  public AdstirNativeAd adstirNativeAd;
  public AdstirUnifiedNativeAdMapper mapper;
  public Activity activity;
  public CustomEventNativeListener customEventNativeListener;
  public Boolean isLoadingIcon;
  public Boolean isLoadingImage;

  @Override
  public void requestNativeAd(
      final Context context,
      CustomEventNativeListener customEventNativeListener,
      String parameter,
      NativeMediationAdRequest nativeMediationAdRequest,
      Bundle bundle) {

    nativeAdOptions = nativeMediationAdRequest.getNativeAdOptions();

    // Only unified native requests are served; any other format fails at once with an
    // invalid-request code.
    if (!nativeMediationAdRequest.isUnifiedNativeAdRequested()) {
      customEventNativeListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
      return;
    }

    try {
      // An Activity is needed because later steps call runOnUiThread and getResources on it; any
      // other Context throws here and the request fails with an internal-error code.
      activity = (Activity) context;
    } catch (ClassCastException e) {
      Log.e("ClassCastException android.content.Context to android.app.Activity");
      customEventNativeListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
      return;
    }

    // The parameter must split into exactly two parts: "abc,12" gives public id "abc" and media id
    // 12, while "abc", "abc,12,3" or "abc," (split drops the trailing empty part) fail.
    String[] splitString = parameter.split(",");
    if (splitString.length != 2) {
      Log.e("Invalid AdMob Mediation Parameter.");
      customEventNativeListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
      return;
    }
    String public_id = splitString[0];
    String mediaid = splitString[1];
    int intMediaId;
    try {
      // A non-numeric media id such as "abc,x" fails the request with an invalid-request code.
      intMediaId = Integer.parseInt(mediaid);
    } catch (Exception e) {
      Log.e("invalid AdMob Mediation Parameter.");
      customEventNativeListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
      return;
    }

    nativeAdOptions = nativeMediationAdRequest.getNativeAdOptions();
    // The listener is kept because onLoad and onFailed call it later, from the download callbacks.
    this.customEventNativeListener = customEventNativeListener;
    this.isLoadingIcon = false;
    this.isLoadingImage = false;

    adstirNativeAd = new AdstirNativeAd(activity, public_id, intMediaId);
    adstirNativeAd.setListener(
        new AdstirNativeAdListener() {
          @Override
          public void onReceive(final AdstirNativeAdResponse response) {
            // The mapper is created before the downloads start, so both download callbacks can set
            // the icon and images on the same instance.
            mapper = new AdstirUnifiedNativeAdMapper(response, context);
            // Both flags are set before either fetch starts, so an early callback waits for the
            // other asset. An ad with neither asset is reported at once.
            isLoadingIcon = response.getIcon() != null && !response.getIcon().equals("");
            isLoadingImage = response.getImage() != null && !response.getImage().equals("");
            if (!isLoadingIcon && !isLoadingImage) {
              AdstirNativeMediationAdapter.this.onLoad();
            }

            if (response.getIcon() != null && !response.getIcon().equals("")) {

              response.setOnLoadIconListener(
                  new AdstirNativeAdResponse.AdstirLoadIconListener() {
                    @Override
                    public void onLoad(byte[] bytes) {
                      Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                      BitmapDrawable drawable =
                          new BitmapDrawable(activity.getResources(), bitmap);
                      // The icon is wrapped with the response's icon string as its Uri and a scale
                      // of 1.0.
                      mapper.setIcon(
                          new AdstirNativeMappedImage(
                              drawable, Uri.parse(response.getIcon()), ADSTIR_SDK_IMAGE_SCALE));

                      // Clearing this flag before onLoad lets this call report the ad when the
                      // image is already done or was never needed.
                      isLoadingIcon = false;
                      AdstirNativeMediationAdapter.this.onLoad();
                    }

                    @Override
                    public void onFailed() {
                      // On failure the icon flag stays true, so a later image success cannot
                      // report the ad as well.
                      AdstirNativeMediationAdapter.this.onFailed(
                          AdRequest.ERROR_CODE_INTERNAL_ERROR);
                    }
                  });
              isLoadingIcon = true;
              // The download starts only after its listener is set, so the result reaches that
              // listener.
              response.getIconAsBytes();
            }

            if (response.getImage() != null && !response.getImage().equals("")) {

              response.setOnLoadImageListener(
                  new AdstirNativeAdResponse.AdstirLoadImageListener() {
                    @Override
                    public void onLoad(byte[] bytes) {
                      Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                      BitmapDrawable drawable =
                          new BitmapDrawable(activity.getResources(), bitmap);

                      // The mapper gets a one-element list holding the main image.
                      List<NativeAd.Image> imageList = new ArrayList<>();
                      imageList.add(
                          new AdstirNativeMappedImage(
                              drawable, Uri.parse(response.getImage()), ADSTIR_SDK_IMAGE_SCALE));
                      mapper.setImages(imageList);

                      // Same pattern as the icon: clear the flag, then let onLoad decide whether
                      // both assets are done.
                      isLoadingImage = false;
                      AdstirNativeMediationAdapter.this.onLoad();
                    }

                    @Override
                    public void onFailed() {
                      AdstirNativeMediationAdapter.this.onFailed(
                          AdRequest.ERROR_CODE_INTERNAL_ERROR);
                    }
                  });
              isLoadingImage = true;
              response.getImageAsBytes();
            }
          }

          @Override
          public void onFailed() {
            // Adstir not returning an ad is reported to mediation as no fill.
            AdstirNativeMediationAdapter.this.onFailed(AdRequest.ERROR_CODE_NO_FILL);
          }
        });
    // Starts the request; everything after this happens in the listener set above.
    adstirNativeAd.getAd();
  }

  @Override
  public void onResume() {}

  @Override
  public void onPause() {}

  @Override
  public void onDestroy() {
    // adstirNativeAd is set only after every parameter check passes, so it can still be null here.
    if (adstirNativeAd != null) {
      adstirNativeAd.destroy();
    }
  }

  /**
   * Called after each finished download and when the ad has no assets; it reports success only
   * once neither flag is still true.
   */
  public void onLoad() {

    // Report the ad once neither the icon nor the image is still loading
    if (!isLoadingIcon && !isLoadingImage) {
      // The listener is called on the UI thread because the download callbacks may arrive on
      // another thread.
      activity.runOnUiThread(
          new Runnable() {
            @Override
            public void run() {
              customEventNativeListener.onAdLoaded(mapper);
            }
          });
    }
  }

  /**
   * Reports a failure code to mediation on the UI thread.
   */
  public void onFailed(final int error) {
    activity.runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            customEventNativeListener.onAdFailedToLoad(error);
          }
        });
  }
}
