/*
 * Fetches a native ad from the MoPub SDK for the adapter mediation. fetch checks that a MoPub
 * class is on the classpath and that an adUnitId parameter is given. It initializes the SDK when
 * it is not yet initialized and then calls loadMoPubAd to request a static native ad. On load, the
 * ad's fields are copied into the result map through the AdapterBase setters and onReceived is
 * called; load errors call onFailed. The loaded StaticNativeAd is kept for click, imp and destroy.
 */
package com.jalreza.nativead.mediationadapter;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jalreza.common.Log;
import com.mopub.common.DefaultAdapterClasses;
import com.mopub.common.MediationSettings;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.privacy.ConsentDialogListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.StaticNativeAd;
import com.mopub.nativeads.ViewBinder;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MoPub extends AdapterBase {

  public MoPubNative moPubNative;
  public static PersonalInfoManager mPersonalInfoManager;
  public String adUnitId;

  public MoPub(Map<String, String> param) {
    super(param);
  }

  public StaticNativeAd staticNativeAd;

  public void fetch(Activity activity){

    Log.d("Start Mediation Adapter For MoPub Native");

    try {
      // When this MoPub class is missing, fetch returns without calling onFailed, so the listener
      // hears nothing.
      Class.forName("com.mopub.volley.NetworkResponse");
    } catch (ClassNotFoundException e) {
      Log.e("Please check the document for MoPub");
      return;
    }

    int rc = Build.VERSION.SDK_INT;
    this.adUnitId = getParameters().get("adUnitId");

    // A missing or empty adUnitId fails at once, before any SDK work.
    if (adUnitId == null || adUnitId.equals("")) {
        onFailed();
        return;
    }

    // The SDK's static flag means initialization runs only while the SDK is still uninitialized;
    // otherwise the ad is requested directly.
    if (!com.mopub.common.MoPub.sSdkInitialized) {

        String moPubAdUnitId = adUnitId;
        MoPubLog.LogLevel logLevel = MoPubLog.LogLevel.NONE;
        // Log an initialization failure for an empty ad unit
        if (TextUtils.isEmpty(moPubAdUnitId)) {
            IllegalArgumentException exception =
                new IllegalArgumentException("Ad unit cannot be empty at initialization");
            MoPubLog.setLogLevel(MoPubLog.sInstance.sLogLevel);
            MoPubLog.log(
                MoPubLog.SdkLogEvent.INIT_FAILED, "Pass in an ad unit used by this app", exception);
        }
        Set<String> additionalNetworks = DefaultAdapterClasses.getClassNamesSet();
        MediationSettings[] mediationSettings = new MediationSettings[]{};
        final HashMap<String, Map<String, String>> adapterConfiguration = new HashMap<>();
        final HashMap<String, Map<String, String>> ssuNetworkConfiguration = new HashMap<>();
        boolean shouldCallSuperSdkInitializationListener = false;

        SdkConfiguration sdkConfiguration =
            new SdkConfiguration(
                moPubAdUnitId,
                additionalNetworks,
                mediationSettings,
                logLevel,
                adapterConfiguration,
                ssuNetworkConfiguration,
                shouldCallSuperSdkInitializationListener);

        // Initialization is asynchronous; the ad request is made from its finished callback.
        com.mopub.common.MoPub.initializeSdk(
            activity,
            sdkConfiguration,
            new SdkInitializationListener() {
              @Override
              public void onInitializationFinished() {
                Log.i("MoPub SDK initialized.");
                mPersonalInfoManager = com.mopub.common.MoPub.sPersonalInfoManager;

                try {
                  // When GDPR applies, the consent dialog is loaded and shown once loaded, but the
                  // ad load at the end of this callback does not wait for it.
                  if (mPersonalInfoManager != null && mPersonalInfoManager.gdprApplies()) {

                    mPersonalInfoManager.shouldShowConsentDialog();

                    mPersonalInfoManager.loadConsentDialog(
                        new ConsentDialogListener() {
                          @Override
                          public void onConsentDialogLoaded() {
                            if (mPersonalInfoManager != null) {
                              mPersonalInfoManager.showConsentDialog();
                            }
                          }

                          @Override
                          public void onConsentDialogLoadFailed(
                              @NonNull MoPubErrorCode errorCode) {
                            MoPubLog.logDeprecated("Consent dialog failed to load.", null);
                            // A consent-dialog failure reports a failure; throughed in AdapterBase
                            // drops it if a result was already reported.
                            onFailed();
                          }
                        });
                  }
                } catch (Throwable e) {
                  // Any error while handling consent reports a failure and skips the ad request.
                  Log.e(e);
                  onFailed();
                  return;
                }
                loadMoPubAd(activity);
              }
            });
    } else {
            loadMoPubAd(activity);
    }
  }

  private void loadMoPubAd(Activity activity) {
    try {

      // If the SDK is still not initialized, no request is made and nothing is reported.
      if (com.mopub.common.MoPub.sSdkInitialized) {
        moPubNative = new MoPubNative(activity, adUnitId, moPubNativeNetworkListener);
        ViewBinder viewBinder = new ViewBinder.Builder(0).build();
        MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
        // A renderer is registered before makeRequest; the binder uses layout id 0.
        moPubNative.registerAdRenderer(adRenderer);
        moPubNative.makeRequest();
      }
      // The success path returns here, so onFailed below runs only after a caught error.
      return;

    } catch (NoClassDefFoundError e) {
      Log.e("NoClassDefFoundError for MoPub");
    } catch (Exception e) {
    }
    onFailed();
  }

  /**
   * click, destroy and imp need onNativeLoad to have run first, since staticNativeAd is set only
   * there.
   */
  public void click(){
    this.staticNativeAd.handleClick(null);
  }

  public void destroy(){
    this.staticNativeAd.destroy();
  }

  public void imp(){
    this.staticNativeAd.recordImpression(null);
  }

  public MoPubNative.MoPubNativeNetworkListener moPubNativeNetworkListener = new MoPubNative.MoPubNativeNetworkListener() {

        public void onNativeLoad(NativeAd nativeAd) {
            // The loaded ad is cast to StaticNativeAd, which matches the static renderer
            // registered in loadMoPubAd.
            MoPub.this.staticNativeAd = (StaticNativeAd)nativeAd.getBaseNativeAd();
            MoPub.this.setTitle(MoPub.this.staticNativeAd.getTitle());
            MoPub.this.setIcon(MoPub.this.staticNativeAd.getIconImageUrl());
            MoPub.this.setImage(MoPub.this.staticNativeAd.getMainImageUrl());
            MoPub.this.setCta(MoPub.this.staticNativeAd.getCallToAction());
            MoPub.this.setDescription(MoPub.this.staticNativeAd.getText());

            // The rating is copied only when MoPub provides one; otherwise rate keeps its 0.0
            // default.
            if(MoPub.this.staticNativeAd.getStarRating() != null){
                MoPub.this.setRate(MoPub.this.staticNativeAd.getStarRating());
            }

            MoPub.this.onReceived();
        }

        // Every MoPub error code is reported as a plain failure.
        public void onNativeFail(NativeErrorCode errorCode) {
            MoPub.this.onFailed();
        }
    };
}
