/*
 * Connects the adstir video reward SDK to Google Mobile Ads mediation through both the legacy
 * rewarded-video adapter API and the newer Adapter/MediationRewardedAd API. Each entry point reads
 * the server "parameter" string, which is either JSON with mediaId, spotNo and optional spotNos,
 * width and height, or a plain "mediaId,spotNo" pair. Initialization passes the media id and spot
 * list to AdstirVideoAds.init. Loading builds an AdstirVideoReward for one spot and attaches a
 * listener that turns its events into mediation callbacks. The reward object, the cached listener
 * and the show callback live in fields, so show, pause, resume and destroy act on whatever the
 * last load created.
 */
package com.jalreza.videoreward;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalreza.common.AdstirMediationParams;
import com.jalreza.common.Log;
import com.jalreza.interstitial.AdstirVideoAds;
import com.jalreza.webview.MraidWebView;
import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

import java.security.InvalidParameterException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdstirVideoRewardMediationAdapter extends Adapter implements MediationRewardedVideoAdAdapter, MediationRewardedAd {
	
	/**
	 * Information used to load ads.
	 */
	public Context context;
	public int spotNos[] = new int[]{};
	//VideoRewardの初期化ステータス
	public boolean adstirInited = false;
	
	/**
	 * Set only by the legacy initialize; loadAd uses it both for its own parse failures and to
	 * build the legacy event listener.
	 */
	public MediationRewardedVideoAdListener mediationRewardedVideoAdListener;
	
	/**
	 * Static, so it is shared by every adapter instance, and the paths that check it call
	 * AdstirVideoAds.init at most once; the legacy initialize sets only the instance flag
	 * adstirInited.
	 */
	public static boolean isAdstirInited;
	
	/**
	 * Null until a load creates it; the newer load path reuses it on later loads, while the legacy
	 * loadAd replaces it each time.
	 */
	public AdstirVideoReward adstirVideoReward;

	// The listener used to forward important callbacks to the Mediation SDK.
	public AdstirVideoRewardListener adstirVideoRewardListener;
	
	/**
	 * Filled in only when a load on the newer path succeeds, so it stays null before then, which
	 * is why showAd checks it.
	 */
	public MediationRewardedAdCallback rewardedAdCallback;

	// Called by the Google Mobile Ads SDK to show the loaded ad.
	@Override
	public void showAd(Context context) {
		// showAd can arrive before any load has created the reward object. When nothing is ready,
		// the failed-to-show callback is fired if a load has provided one.
		if(adstirVideoReward != null && adstirVideoReward.canShow()) {
			adstirVideoReward.showRewardVideo();
		} else if (rewardedAdCallback != null) {
			rewardedAdCallback.onAdFailedToShow("Ad is unavailable to show.");
		}
	}

	@Override
	public void showVideo() {
		if (adstirVideoReward.canShow()) {
			adstirVideoReward.showRewardVideo();
		} else {
			Log.i("No ads to show.");
		}
	}

	@Override
	public boolean isInitialized() {
		// Reports only the flag set by the legacy initialize; the newer initialize sets
		// isAdstirInited instead.
		return adstirInited;
	}

	// Called to clean up resources allocated by the adapter.
	@Override
	public void onDestroy() {
		// Each lifecycle hook checks for null because the host can call it before any load has
		// created the reward object.
		if (adstirVideoReward != null) {
			adstirVideoReward.destroy();
		}
	}

	@Override
	public void onPause() {
		if (adstirVideoReward != null) {
			adstirVideoReward.pause();
		}
	}

	@Override
	public void onResume() {
		if (adstirVideoReward != null) {
			adstirVideoReward.resume();
		}
	}

	@Override
	public void initialize(Context context, MediationAdRequest mediationAdRequest, String string, MediationRewardedVideoAdListener mediationRewardedVideoAdListener, Bundle serverParameters, Bundle mediationExtra) {
		// The SDK init below casts the context to Activity, so any other context is reported as an
		// initialization failure with an invalid-request code.
		if (!(context instanceof Activity)) {
			com.jalreza.common.Log.e("adstir SDK requires an Activity context to initialize");
			mediationRewardedVideoAdListener.onInitializationFailed(this,AdRequest.ERROR_CODE_INVALID_REQUEST);
			return;
		}
		
		// Kept for loadAd, which builds the reward object with this context and listener, so a
		// successful initialize has to come before loadAd.
		this.context = context;
		this.mediationRewardedVideoAdListener = mediationRewardedVideoAdListener;
		
		String parameter = serverParameters.getString("parameter");
		String mediaId;
		int spotNo;
		int[] spotNoList;
		try {
			com.jalreza.common.Log.d(parameter);
			// A missing key gives null; throwing here sends it to the outer catch, which reports
			// the failure.
			if (parameter == null) {
				throw new NullPointerException("Invalid Mediation Parameter. Parameter is null.");
			}
			try {
				// Worked case: {"mediaId":"m","spotNo":3,"spotNos":[1,3]} gives mediaId m, spotNo
				// 3 and spotNoList [1,3]; without spotNos the list is just [3].
				JSONObject json = new JSONObject(parameter);
				mediaId = json.getString("mediaId");
				if (TextUtils.isEmpty(mediaId)) {
					throw new InvalidParameterException("Invalid AdMob Mediation Parameter. mediaId does not arrow empty.");
				}
				spotNo = json.getInt("spotNo");
				JSONArray spotNoArray = json.optJSONArray("spotNos");
				if (spotNoArray == null) {
					spotNoList = new int[]{spotNo};
				} else {
					spotNoList = new int[spotNoArray.length()];
					boolean containsSpotNo = false;
					// Copies every entry and also checks that spotNo appears among them; spotNos
					// [1,2] with spotNo 3 fails the check and the parameter is rejected.
					for (int index = 0; index < spotNoArray.length(); index++) {
						spotNoList[index] = spotNoArray.getInt(index);
						if (!containsSpotNo) {
							containsSpotNo = spotNoList[index] == spotNo;
						}
					}
					if (!containsSpotNo) {
						throw new InvalidParameterException("Invalid AdMob Mediation Parameter. spotNos does not contain spotNo.");
					}
				}
				int width = json.optInt("width");
				int height = json.optInt("height");
				// width and height default to 0 when absent and must be both zero or both set;
				// width 320 with height 0 is rejected.
				if (width == 0 && height != 0 || width != 0 && height == 0) {
					throw new InvalidParameterException("Invalid AdMob Mediation Parameter. Parameter is wrong.");
				}
			} catch (InvalidParameterException e) {
				// Rethrown so that the validation error skips the comma fallback below and reaches
				// the outer catch unchanged.
				throw e;
			} catch (Exception e) {
				// Not JSON: fall back to the "mediaId,spotNo" format
				String[] values = parameter.split(",");
				// Any other exception lands here, such as a JSONException from malformed text or a
				// missing mediaId or spotNo. "m,3" then gives mediaId m and spot list [3], while
				// "m" alone fails this two-part check.
				if (values.length != 2) {
					throw new InvalidParameterException("Invalid AdMob Mediation Parameter. Parameter is wrong.");
				}
				try {
					spotNo = Integer.parseInt(values[1]);
					spotNoList = new int[]{spotNo};
					mediaId = values[0];
					if (TextUtils.isEmpty(mediaId)) {
						throw new InvalidParameterException("Invalid AdMob Mediation Parameter. mediaId does not arrow empty.");
					}
				} catch (NumberFormatException nfe) {
					// Replaces the parse error with one that names the bad token; "m,x" reports "x
					// is not Number.".
					throw new NumberFormatException(values[1] + " is not Number.");
				}
			}
		}catch (Exception e){
			com.jalreza.common.Log.e(e);
			// A parse failure goes out through onAdFailedToLoad, and the early return leaves
			// adstirInited false and skips the SDK init.
			mediationRewardedVideoAdListener.onAdFailedToLoad(this,AdRequest.ERROR_CODE_INVALID_REQUEST);
			return;
		}

		// Passes the whole spot list so that every listed spot is set up, then marks this instance
		// initialized and notifies the listener.
		AdstirVideoAds.init((Activity) context,mediaId,spotNoList);
		adstirInited = true;
		
		mediationRewardedVideoAdListener.onInitializationSucceeded(this);
	}

	@Override
	public void loadAd(MediationAdRequest mediationAdRequest, Bundle serverParameters, Bundle mediationExtra) {
		// Parses the parameter the same way as initialize, but only mediaId and spotNo are used
		// here; spotNoList is checked and then dropped.
		String parameter = serverParameters.getString("parameter");
		String mediaId;
		int spotNo;
		int[] spotNoList;
		try {
			com.jalreza.common.Log.d(parameter);
			if (parameter == null) {
				throw new NullPointerException("Invalid Mediation Parameter. Parameter is null.");
			}
			try {
				JSONObject json = new JSONObject(parameter);
				mediaId = json.getString("mediaId");
				if (TextUtils.isEmpty(mediaId)) {
					throw new InvalidParameterException("Invalid AdMob Mediation Parameter. mediaId does not arrow empty.");
				}
				spotNo = json.getInt("spotNo");
				JSONArray spotNoArray = json.optJSONArray("spotNos");
				if (spotNoArray == null) {
					spotNoList = new int[]{spotNo};
				} else {
					spotNoList = new int[spotNoArray.length()];
					boolean containsSpotNo = false;
					for (int index = 0; index < spotNoArray.length(); index++) {
						spotNoList[index] = spotNoArray.getInt(index);
						if (!containsSpotNo) {
							containsSpotNo = spotNoList[index] == spotNo;
						}
					}
					if (!containsSpotNo) {
						throw new InvalidParameterException("Invalid AdMob Mediation Parameter. spotNos does not contain spotNo.");
					}
				}
				int width = json.optInt("width");
				int height = json.optInt("height");
				if (width == 0 && height != 0 || width != 0 && height == 0) {
					throw new InvalidParameterException("Invalid AdMob Mediation Parameter. Parameter is wrong.");
				}
			} catch (InvalidParameterException e) {
				throw e;
			} catch (Exception e) {
				// Not JSON: fall back to the "mediaId,spotNo" format
				String[] values = parameter.split(",");
				if (values.length != 2) {
					throw new InvalidParameterException("Invalid AdMob Mediation Parameter. Parameter is wrong.");
				}
				try {
					spotNo = Integer.parseInt(values[1]);
					spotNoList = new int[]{spotNo};
					mediaId = values[0];
					if (TextUtils.isEmpty(mediaId)) {
						throw new InvalidParameterException("Invalid AdMob Mediation Parameter. mediaId does not arrow empty.");
					}
				} catch (NumberFormatException nfe) {
					throw new NumberFormatException(values[1] + " is not Number.");
				}
			}
		}catch (Exception e){
			com.jalreza.common.Log.e(e);
			mediationRewardedVideoAdListener.onAdFailedToLoad(this,AdRequest.ERROR_CODE_INVALID_REQUEST);
			return;
		}

		// Replaces any earlier reward object, using the context saved by initialize, and loads
		// with a new legacy listener; the load result arrives later through that listener.
		adstirVideoReward = new AdstirVideoReward((Activity) context,mediaId,spotNo);
		adstirVideoReward.setAdstirVideoRewardListener(getAdstirVideoRewardListener(mediationRewardedVideoAdListener));
		adstirVideoReward.load();
	}

	/*
	 * Forwards adstir video reward events to the legacy rewarded video listener.
	 */
	private AdstirVideoRewardListener getAdstirVideoRewardListener(final MediationRewardedVideoAdListener mediationRewardedVideoAdListener) {
			// Maps adstir events onto the legacy listener: load to onAdLoaded, failure to NO_FILL,
			// and start, reward and close to their counterparts; start-failed, finished and
			// reward-canceled send nothing.
			return new AdstirVideoRewardListener() {
				@Override
				public void onLoad(int spotNo) {
					mediationRewardedVideoAdListener.onAdLoaded(AdstirVideoRewardMediationAdapter.this);
				}

				@Override
				public void onFailed(int spotNo) {
					mediationRewardedVideoAdListener.onAdFailedToLoad(AdstirVideoRewardMediationAdapter.this, AdRequest.ERROR_CODE_NO_FILL);
				}

				@Override
				public void onStart(int spotNo) {
					mediationRewardedVideoAdListener.onVideoStarted(AdstirVideoRewardMediationAdapter.this);

				}

				@Override
				public void onStartFailed(int spotNo) {

				}

				@Override
				public void onFinished(int spotNo) {

				}

				@Override
				public void onReward(int spotNo) {
					mediationRewardedVideoAdListener.onRewarded(AdstirVideoRewardMediationAdapter.this, new com.google.android.gms.ads.reward.RewardItem() {
						@Override
						public int getAmount() {
							// Parses the SDK's amount text on every call and falls back to 1 on
							// any failure, so "10" gives 10 and "abc" gives 1.
							int rewardedAmount = 1;
							try {
								rewardedAmount = Integer.parseInt(adstirVideoReward.getRewardAmount());
							} catch (Throwable e) {
								com.jalreza.common.Log.i("adstir amount is not Int. return default amount 1");
							}
							return rewardedAmount;
						}

						@Override
						public String getType() {
							// Returns an empty string instead of null when the SDK has no
							// currency.
							String string = "";
							if ( adstirVideoReward.getRewardCurrency() != null) {
								string = adstirVideoReward.getRewardCurrency();
							}
							return string;
						}
					});
				}

				@Override
				public void onRewardCanceled(int spotNo) {

				}

				@Override
				public void onClose(int spotNo) {
					mediationRewardedVideoAdListener.onAdClosed(AdstirVideoRewardMediationAdapter.this);
				}
			};
	}

	/**
	 * Adapter version; the micro part is multiplied by 100.
	 * @return
	 */
	public VersionInfo getVersionInfo() {
		VersionInfo versionInfo;
		int major = 0;
		int minor = 0;
		int micro = 0;
		// The third part is scaled by 100, so "2.15.18" becomes major 2, minor 15, micro 1800.
		String versionString = "2.15.18";
		try {
			String[] splitdVersion = versionString.split("\\.");
			major = Integer.parseInt(splitdVersion[0]);
			minor = Integer.parseInt(splitdVersion[1]);
			micro = Integer.parseInt(splitdVersion[2])*100;

		}catch (ArrayIndexOutOfBoundsException e) {
			com.jalreza.common.Log.d(e);
		}
		versionInfo = new VersionInfo(major,minor,micro);
		return versionInfo;
	}
	/**
	 * Splits the SDK version from MraidWebView on dots with no scaling, so "1.2.3" gives 1, 2, 3,
	 * and "1.2" gives 1, 2, 0 because the out-of-bounds catch keeps the parts already read.
	 */
	public VersionInfo getSDKVersionInfo() {
		VersionInfo versionInfo;
		int major = 0;
		int minor = 0;
		int micro = 0;
		String versionString = MraidWebView.getSDKVersion();
		try {
			String[] splitdVersion = versionString.split("\\.");
			major = Integer.parseInt(splitdVersion[0]);
			minor = Integer.parseInt(splitdVersion[1]);
			micro = Integer.parseInt(splitdVersion[2]);

		}catch (ArrayIndexOutOfBoundsException e) {
			com.jalreza.common.Log.d(e);
		}
		versionInfo = new VersionInfo(major,minor,micro);
		return versionInfo;
	}

	@Override
	public void initialize(Context context, InitializationCompleteCallback initializationCompleteCallback, List<MediationConfiguration> mediationConfigurations) {
		String error = null;
		// A non-Activity context fails at once because AdstirVideoAds.init needs an Activity.
		if (!(context instanceof Activity)) {
			error = "adstir SDK requires an Activity context to initialize";
			initializationCompleteCallback.onInitializationFailed(error);
		}else {
			for (MediationConfiguration mediationConfiguration :
					mediationConfigurations) {
				AdFormat format = mediationConfiguration.getFormat();
				// Only rewarded configurations are parsed and others are skipped; an empty list
				// reports success without initializing the SDK.
				if (format == AdFormat.REWARDED) {
					String parameter = mediationConfiguration.getServerParameters().getString("parameter");
					String mediaId;
					int spotNo;
					int[] spotNoList;
					try {
						com.jalreza.common.Log.d(parameter);
						if (parameter == null) {
							throw new NullPointerException("Invalid Mediation Parameter. Parameter is null.");
						}
						try {
							JSONObject json = new JSONObject(parameter);
							mediaId = json.getString("mediaId");
							if (TextUtils.isEmpty(mediaId)) {
								throw new InvalidParameterException("Invalid AdMob Mediation Parameter. mediaId does not arrow empty.");
							}
							spotNo = json.getInt("spotNo");
							JSONArray spotNoArray = json.optJSONArray("spotNos");
							if (spotNoArray == null) {
								spotNoList = new int[]{spotNo};
							} else {
								spotNoList = new int[spotNoArray.length()];
								boolean containsSpotNo = false;
								for (int index = 0; index < spotNoArray.length(); index++) {
									spotNoList[index] = spotNoArray.getInt(index);
									if (!containsSpotNo) {
										containsSpotNo = spotNoList[index] == spotNo;
									}
								}
								if (!containsSpotNo) {
									throw new InvalidParameterException("Invalid AdMob Mediation Parameter. spotNos does not contain spotNo.");
								}
							}
							int width = json.optInt("width");
							int height = json.optInt("height");
							if (width == 0 && height != 0 || width != 0 && height == 0) {
								throw new InvalidParameterException("Invalid AdMob Mediation Parameter. Parameter is wrong.");
							}
						} catch (InvalidParameterException e) {
							throw e;
						} catch (Exception e) {
							// Not JSON: fall back to the "mediaId,spotNo" format
							String[] values = parameter.split(",");
							if (values.length != 2) {
								throw new InvalidParameterException("Invalid AdMob Mediation Parameter. Parameter is wrong.");
							}
							try {
								spotNo = Integer.parseInt(values[1]);
								spotNoList = new int[]{spotNo};
								mediaId = values[0];
								if (TextUtils.isEmpty(mediaId)) {
									throw new InvalidParameterException("Invalid AdMob Mediation Parameter. mediaId does not arrow empty.");
								}
							} catch (NumberFormatException nfe) {
								throw new NumberFormatException(values[1] + " is not Number.");
							}
						}
					} catch (Exception e) {
						com.jalreza.common.Log.e(e);
						error = "invalid parameter for adstir SDK : " + e.toString();
						initializationCompleteCallback.onInitializationFailed(error);
						// The first invalid rewarded configuration reports failure and ends the
						// loop; error is then non-null, so success is not reported afterwards.
						break;
					}

					// Through the static flag, only the first valid rewarded configuration calls
					// AdstirVideoAds.init; later ones are parsed but not used.
					if (!isAdstirInited) {
						AdstirVideoAds.init((Activity) context, mediaId, spotNoList);
						isAdstirInited = true;
					}
				}
			}
			// Success is reported only when no failure was reported above.
			if (error == null) {
				initializationCompleteCallback.onInitializationSucceeded();
			}
		}
	}

	@Override
	public void loadRewardedAd(MediationRewardedAdConfiguration mediationRewardedAdConfiguration, MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
		// Unlike the legacy path, the context comes from each request's configuration.
		Context context = mediationRewardedAdConfiguration.getContext();
		String parameter = mediationRewardedAdConfiguration.getServerParameters().getString("parameter");
		String mediaId;
		int spotNo;
		int[] spotNoList;

		try {
			com.jalreza.common.Log.d(parameter);
			if (parameter == null) {
				throw new NullPointerException("Invalid Mediation Parameter. Parameter is null.");
			}
			try {
				JSONObject json = new JSONObject(parameter);
				mediaId = json.getString("mediaId");
				if (TextUtils.isEmpty(mediaId)) {
					throw new InvalidParameterException("Invalid AdMob Mediation Parameter. mediaId does not arrow empty.");
				}
				spotNo = json.getInt("spotNo");
				JSONArray spotNoArray = json.optJSONArray("spotNos");
				if (spotNoArray == null) {
					spotNoList = new int[]{spotNo};
				} else {
					spotNoList = new int[spotNoArray.length()];
					boolean containsSpotNo = false;
					for (int index = 0; index < spotNoArray.length(); index++) {
						spotNoList[index] = spotNoArray.getInt(index);
						if (!containsSpotNo) {
							containsSpotNo = spotNoList[index] == spotNo;
						}
					}
					if (!containsSpotNo) {
						throw new InvalidParameterException("Invalid AdMob Mediation Parameter. spotNos does not contain spotNo.");
					}
				}
				int width = json.optInt("width");
				int height = json.optInt("height");
				if (width == 0 && height != 0 || width != 0 && height == 0) {
					throw new InvalidParameterException("Invalid AdMob Mediation Parameter. Parameter is wrong.");
				}
			} catch (InvalidParameterException e) {
				throw e;
			} catch (Exception e) {
				// Not JSON: fall back to the "mediaId,spotNo" format
				String[] values = parameter.split(",");
				if (values.length != 2) {
					throw new InvalidParameterException("Invalid AdMob Mediation Parameter. Parameter is wrong.");
				}
				try {
					spotNo = Integer.parseInt(values[1]);
					spotNoList = new int[]{spotNo};
					mediaId = values[0];
					if (TextUtils.isEmpty(mediaId)) {
						throw new InvalidParameterException("Invalid AdMob Mediation Parameter. mediaId does not arrow empty.");
					}
				} catch (NumberFormatException nfe) {
					throw new NumberFormatException(values[1] + " is not Number.");
				}
			}
		}catch (Exception e) {
			com.jalreza.common.Log.e(e);
			mediationAdLoadCallback.onFailure("invalid parameter");
			return;
		}
		// A non-Activity context is allowed only when the SDK is already initialized and a reward
		// object exists, since nothing below then casts it; a second load with an application
		// context reuses the earlier reward object.
		if (!(context instanceof Activity) && (!isAdstirInited || adstirVideoReward == null)) {
			com.jalreza.common.Log.e("adstir SDK requires an Activity context to load");
			mediationAdLoadCallback.onFailure("adstir SDK requires an Activity context to load");
			return;
		}
		// Initializes the SDK here if initialize did not, using this request's media id and spot
		// list.
		if (!isAdstirInited) {
			AdstirVideoAds.init((Activity) context, mediaId, spotNoList);
			isAdstirInited = true;
		}

		// The reward object and its listener are built once; later loads reuse them and call load
		// again, so the first request's mediaId and spotNo stay in effect.
		if(adstirVideoReward == null) {
			adstirVideoReward = new AdstirVideoReward((Activity) context,mediaId,spotNo);
			adstirVideoReward.setAdstirVideoRewardListener(getAdstirVideoRewardListener(mediationAdLoadCallback));
		}
		adstirVideoReward.load();
	}

	private AdstirVideoRewardListener getAdstirVideoRewardListener(final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
		// Kept in a field, so the listener holds on to the callback from the call that first
		// created it.
		if (adstirVideoRewardListener == null) {
			adstirVideoRewardListener = new AdstirVideoRewardListener() {
				@Override
				public void onLoad(int spotNo) {
					// Stores the show callback returned by onSuccess; the show events below and
					// showAd's failure path depend on it, so they expect a successful load first.
					rewardedAdCallback = mediationAdLoadCallback.onSuccess(AdstirVideoRewardMediationAdapter.this);
				}

				@Override
				public void onFailed(int spotNo) {
					mediationAdLoadCallback.onFailure("No fill.");
				}

				@Override
				public void onStart(int spotNo) {
					// Opened, video start and impression are reported together, in this order,
					// when playback begins.
					rewardedAdCallback.onAdOpened();
					rewardedAdCallback.onVideoStart();
					rewardedAdCallback.reportAdImpression();

				}

				@Override
				public void onStartFailed(int spotNo) {
					rewardedAdCallback.onAdFailedToShow("Ad is unavailable to show.");
				}

				@Override
				public void onFinished(int spotNo) {
					rewardedAdCallback.onVideoComplete();
				}

				@Override
				public void onReward(int spotNo) {
					// The reward item parses the amount text once and uses 1 when it is not an
					// integer.
					rewardedAdCallback.onUserEarnedReward(new com.jalreza.videoreward.AdstirVideoRewardMediationRewardItem(
							adstirVideoReward.getRewardAmount(),
							adstirVideoReward.getRewardCurrency()
					));
				}

				@Override
				public void onRewardCanceled(int spotNo) {

				}

				@Override
				public void onClose(int spotNo) {
					rewardedAdCallback.onAdClosed();
				}
			};
		}
		return adstirVideoRewardListener;
	}

	private void initAdstirSDK(final Context context, AdstirMediationParams adstirMediationParams) {
		if (!isAdstirInited) {
			AdstirVideoAds.init((Activity) context, adstirMediationParams.getMediaId(), adstirMediationParams.getSpotNos());
			isAdstirInited = true;
		}
	}

}
