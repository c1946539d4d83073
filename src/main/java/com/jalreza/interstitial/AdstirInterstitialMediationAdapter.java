package com.jalreza.interstitial;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalreza.common.Log;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import java.security.InvalidParameterException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is for AdMob Mediation Custom Event.
 */
public class AdstirInterstitialMediationAdapter implements CustomEventInterstitial, AdstirInterstitialListener, AdstirInterstitialClickListener {

	/*
	 * Activity
	 */
	public Activity activity = null;

	/*
	 * Interstitial for AdMob Mediation Custom Event
	 */
	public AdstirInterstitial interstitial = null;

	/*
	 * AdMob Listener to notify interstitial events
	 */
	public CustomEventInterstitialListener gadListener = null;

	/**
	 * Request Ads process.<br>
	 * <br>
	 * The AdMob API calls this method with custom event class name and parameter. This parameter arrows {"mediaId": "MEDIA-XXXXXXXX", "spotNo": ADSTIR_SPOT_NUMBER, "spotNos": [ADSTIR_SPOT_NUMBER, ADSTIR_SPOT_NUMBER, ADSTIR_SPOT_NUMBER]}<br>
	 * or {"mediaId": "MEDIA-XXXXXXXX", "spotNo": ADSTIR_SPOT_NUMBER}.<br>
	 * "mediaId" is the media hash ID to identify your media.<br>
	 * "spotNo" is the spot number after preparing and loading the ad.<br>
	 * This spotNo should be integer number.<br>
	 * spotNos is optional. If you set only one spotNo, this param can be omitted.<br>
	 * If the parameter is not JSON, it is read as "mediaId,spotNo".<br>
	 *
	 * @param context Context
	 * @param gadListener AdMob Listener to notify interstitial events
	 * @param serverParameter This parameter arrows {"mediaId": "MEDIA-XXXXXXXX","spotNo": ADSTIR_SPOT_NUMBER,"spotNos": [ADSTIR_SPOT_NUMBER, ADSTIR_SPOT_NUMBER, ADSTIR_SPOT_NUMBER]}<br>
	 * @param request the mediation ad request from AdMob
	 * @param extras ignored here
	 */
	@Override
	public void requestInterstitialAd(Context context, CustomEventInterstitialListener gadListener, String serverParameter, MediationAdRequest request, Bundle extras) {
		this.gadListener = gadListener;

		try {
			// A context that is not an Activity fails the load with code 0 before any parameter is
			// read. This is the only path that reports 0.
			activity = (Activity)context;
		} catch (ClassCastException e) {
			// Fail to fetch interstitial ad
			Log.e("ClassCastException android.content.Context to android.app.Activity");
			this.gadListener.onAdFailedToLoad(0);
			return;
		}

		try {
			Log.d(serverParameter);

			// A null parameter is reported to AdMob as code 1 by the NullPointerException handler
			// below.
			if(serverParameter == null){
				throw new NullPointerException("Invalid Mediation Parameter. Parameter is null.");
			}

			String mediaId = null;
			int spotNo = -1;
			int[] spotNos = null;
			try {
				// A JSON parse error or a missing or non-integer mediaId or spotNo drops to the
				// comma-separated fallback below.
				JSONObject json = new JSONObject(serverParameter);
				mediaId = json.getString("mediaId");
				if (TextUtils.isEmpty(mediaId)) {
					throw new InvalidParameterException("Invalid AdMob Mediation Parameter. mediaId does not arrow empty.");
				}
				spotNo = json.getInt("spotNo");
				JSONArray spotNosJ = json.optJSONArray("spotNos");

				// When spotNos is omitted, only spotNo is used.
				if(spotNosJ == null){
					spotNos = new int[]{spotNo};
				} else {
					spotNos = new int[spotNosJ.length()];
					// spotNos must contain spotNo, and duplicates are accepted. For example,
					// spotNo 3 with spotNos [1,2] is rejected, while [3,3] passes.
					boolean isIncludeSpotNo = false;
					for(int i=0; i < spotNosJ.length(); i++){
						spotNos[i] = spotNosJ.getInt(i);
						if(!isIncludeSpotNo) {
							isIncludeSpotNo = spotNos[i] == spotNo;
						}
					}
					if(!isIncludeSpotNo){
						throw new InvalidParameterException("Invalid AdMob Mediation Parameter. spotNos does not contain spotNo.");
					}
				}

				// width and height must be set together or not at all
				int width = json.optInt("width");
				int height = json.optInt("height");
				// A value of 0 counts as absent. For example, width 320 with no height is
				// rejected.
				if((width != 0 && height == 0) || (width == 0 && height != 0)){
					throw new InvalidParameterException("Invalid AdMob Mediation Parameter. Parameter is wrong.");
				}
			} catch (InvalidParameterException e) {
				// This is rethrown so that well-formed JSON with bad values is not retried as
				// "mediaId,spotNo".
				throw e;
			} catch (Exception e) {
				// The fallback format is "mediaId,spotNo". For example, "MEDIA-1,3" gives mediaId
				// "MEDIA-1", spotNo 3 and spotNos [3]. Fields are not trimmed, so "MEDIA-1, 3"
				// fails parseInt. A trailing comma leaves one field, and that is rejected.
				String[] param = serverParameter.split(",");
				if (param.length == 2) {
					try {
						spotNo = Integer.parseInt(param[1]);
					} catch (NumberFormatException numberFormatException) {
						throw new NumberFormatException(param[1] + " is not Number.");
					} catch (Exception exception) {
						throw exception;
					}

					spotNos = new int[]{spotNo};
					mediaId = param[0];
					if (TextUtils.isEmpty(mediaId)) {
						throw new InvalidParameterException("Invalid AdMob Mediation Parameter. mediaId does not arrow empty.");
					}
				} else {
					throw new InvalidParameterException("Invalid AdMob Mediation Parameter. Parameter is wrong.");
				}
			}

			// This sets the static user agent and initial media ID on AdstirInterstitial before
			// the instance for spotNo is created.
			AdstirVideoAds.init(activity, mediaId, spotNos);
			interstitial = new AdstirInterstitial(activity, mediaId, spotNo);
			interstitial.setAdstirInterstitialListener(this);
			interstitial.setAdstirInterstitialClickListener(this);
			// The location is optional and is forwarded only when present.
			Location location = request.getLocation();
			if(location != null){
				interstitial.setLocation(location);
			}
			interstitial.load();
		} catch (InvalidParameterException e) {
			Log.e(e);
			this.gadListener.onAdFailedToLoad(1);
		} catch (NullPointerException e) {
			Log.e(e);
			this.gadListener.onAdFailedToLoad(1);
		} catch (Exception e) {
			Log.e(e);
			this.gadListener.onAdFailedToLoad(1);
		}
	}

	/**
	 * Show interstitial Ad.<br>
	 * <br>
	 * The ad is shown only when it is ready.<br>
	 */
	@Override
	public void showInterstitial() {
		// Nothing happens, and AdMob gets no callback, when no load ran or the ad is not ready.
		if (interstitial != null) {
			if (interstitial.canShow()) {
				interstitial.show();
			}
		}
	}

	/**
	 * Forwards events to the Google Mobile Ads SDK.
	 *
	 * @param spot spot number
	 */
	@Override
	public void onClick(int spot) {
		if (gadListener != null) {
			// A single click is reported as both a click and leaving the application.
			gadListener.onAdClicked();
			gadListener.onAdLeftApplication();
		}
	}

	/**
	 * Forwards events to the Google Mobile Ads SDK.
	 *
	 * @param spot spot number
	 */
	@Override
	public void onLoad(int spot) {
		if (gadListener != null) {
			gadListener.onAdLoaded();
		}
	}

	/**
	 * Forwards events to the Google Mobile Ads SDK.
	 *
	 * @param spot spot number
	 */
	@Override
	public void onStart(int spot) {
		if (gadListener != null) {
			gadListener.onAdOpened();
		}
	}

	/**
	 * Forwards events to the Google Mobile Ads SDK.
	 *
	 * @param spot spot number
	 */
	@Override
	public void onStartFailed(int spot) {
		if (gadListener != null) {
			// A failed start is reported to AdMob as a close, not as an error.
			gadListener.onAdClosed();
		}
	}

	/**
	 * Forwards events to the Google Mobile Ads SDK.
	 *
	 * @param spot spot number
	 */
	@Override
	public void onFinished(int spot) {
	}

	/**
	 * Forwards events to the Google Mobile Ads SDK.
	 *
	 * @param spot spot number
	 */
	@Override
	public void onFailed(int spot) {
		if (gadListener != null) {
			// A playback failure is reported to AdMob as a load failure with code 3.
			gadListener.onAdFailedToLoad(3);
		}
	}

	/**
	 * Forwards events to the Google Mobile Ads SDK.
	 *
	 * @param spot spot number
	 */
	@Override
	public void onClose(int spot) {
		if (gadListener != null) {
			gadListener.onAdClosed();
		}
	}

	@Override
	public void onResume() {
		if (interstitial != null) {
			interstitial.resume();
		}
	}

	@Override
	public void onPause() {
		if (interstitial != null) {
			interstitial.pause();
		}
	}

	@Override
	public void onDestroy() {
		if (interstitial != null) {
			interstitial.destroy();
		}
	}
}
