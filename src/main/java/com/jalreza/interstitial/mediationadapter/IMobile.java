/*
 * Serves interstitial ads, type instl only, through ImobileSdkAd full-screen spots. init copies
 * publisherId, mediaId and spotId per spot number into static maps and sets the status to EXEC.
 * fetch reads the three ids from this instance's parameters, then registers and starts the spot.
 * It then polls the shared spotLoading map once a second for up to 15 seconds and reports onLoad,
 * NoFill or Timeout on the UI thread. The SDK listener records ready or failed per spot id in
 * spotLoading, and show plays a spot only when it is marked ready.
 */
package com.jalreza.interstitial.mediationadapter;

import android.app.Activity;

import com.jalreza.common.AdstirErrorNumber;
import com.jalreza.common.Log;
import com.jalreza.interstitial.AdstirInterstitialConfig;
import com.jalreza.interstitial.AdstirInterstitialParam;
import com.jalreza.interstitial.AdstirInterstitialSpot;
import com.jalreza.videoreward.AdstirVideoRewardResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.imobile.sdkads.android.FailNotificationReason;
import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;

public class IMobile extends AdapterBase {
	public final static String NAME = "IMobile";
	public final static String publisherParamStr = "publisherId";
	public final static String mediaParamStr = "mediaId";
	public final static String spotParamStr = "spotId";
	/**
	 * Filled by init, keyed by spot number.
	 */
	public static HashMap<Integer,String> spotListP = new HashMap<Integer,String>();
	public static HashMap<Integer,String> spotListM = new HashMap<Integer,String>();
	public static HashMap<Integer,String> spotListS = new HashMap<Integer,String>();
	public static String[] allowedTypes = {"instl"};
	public static boolean isAllowed = true;
	/**
	 * Per spot id: true once the SDK reports ready, false after a failure, and absent when unknown
	 * or after the ad was shown. Always accessed under its own monitor.
	 */
	public static HashMap<String, Boolean> spotLoading = new HashMap<String, Boolean>();
	
	public static int initStatus = ADSTIR_INTERSTITIAL_SDK_INIT_STATUS_UNINITIALIZED;

	/**
	 * Static, so it is shared by every instance; while set, fetch fails at once with Internal.
	 */
	public static boolean isInstanceUsing = false;
	
	/**
	 * Each listener is bound to one spot id. Its isOnAdShowCompleted flag makes onStart fire once
	 * per listener, whether show-completed or close-completed arrives first.
	 */
	private ImobileSdkAdListener getListener(final String spotId){
		final String spotIdFinal = spotId;
		return new ImobileSdkAdListener() {
			public boolean isOnAdShowCompleted = false;

			@Override
			public void onAdCloseCompleted() {
				if(!isOnAdShowCompleted) {
					isOnAdShowCompleted = true;
					IMobile.this.onStart();
				}
				// Every close is reported as a SHOWN result, then onClose, and frees the adapter
				// for the next fetch.
				AdstirVideoRewardResult result = new AdstirVideoRewardResult();
				result.setStatus(AdstirVideoRewardResult.Status.SHOWN);
				IMobile.this.onFinished(result);
				IMobile.this.onClose();
				IMobile.isInstanceUsing = false;
			}

			@Override
			public void onAdReadyCompleted() {
				synchronized (spotLoading) {
					spotLoading.put(spotIdFinal, true);
				}
			}

			@Override
			public void onAdShowCompleted() {
				synchronized (spotLoading) {
					// Removing the entry makes the next fetch wait for a fresh ready signal
					// instead of reusing a shown ad.
					spotLoading.remove(spotIdFinal);
				}
				if(!isOnAdShowCompleted) {
					isOnAdShowCompleted = true;
					IMobile.this.onStart();
				}
			}

			@Override
			public void onFailed(FailNotificationReason reason) {
				Log.d(reason.toString());
				synchronized (spotLoading) {
					spotLoading.put(spotIdFinal, false);
				}
			}

			@Override
			public void onAdCliclkCompleted() {
				IMobile.this.onClicked();
			}};
	}

	/**
	 * Spot ids are stored even when init is already running or done; only the status change is
	 * skipped then. An exception while copying is logged, and the status is still set to EXEC.
	 */
	public static void init(Activity activity, ArrayList<AdstirInterstitialConfig> configs) {
		ArrayList<AdstirInterstitialConfig> configList =  AdapterBase.getAvailableConfigs(configs, NAME, allowedTypes);
		if( configList.size() == 0 ){
			Log.d("Skipping initialization of "+NAME);
			return;
		}
		try {
			Iterator<AdstirInterstitialConfig> it = configs.iterator();
			while( it.hasNext() ){
				AdstirInterstitialConfig config = it.next();
				if( config.getClassName().equals(NAME) ){
					ArrayList<AdstirInterstitialSpot> spots = config.getSpots();
					Iterator<AdstirInterstitialSpot> itSpot = spots.iterator();
					while(itSpot.hasNext()){
						AdstirInterstitialSpot spot = itSpot.next();
						// 各パラメータからpublisherId/mediaId/spotIdを取り出して保持する
						AdstirInterstitialParam param = spot.getParam();
						synchronized (spotListP) {
							String wkP = param.getParameter(publisherParamStr);
							spotListP.put(spot.getSpot(), wkP);
						}
						synchronized (spotListM) {
							String wkM = param.getParameter(mediaParamStr);
							spotListM.put(spot.getSpot(), wkM);
						}
						synchronized (spotListS) {
							String wkS = param.getParameter(spotParamStr);
							spotListS.put(spot.getSpot(), wkS);
						}
					}
				}
			}
			if( initStatus == ADSTIR_INTERSTITIAL_SDK_INIT_STATUS_EXEC
					      || initStatus == ADSTIR_INTERSTITIAL_SDK_INIT_STATUS_ALREADY ){
				Log.d("Skipping initialization of "+NAME);
				Log.d("initialization status is " + initStatus);
				return;
			}
		} catch (Exception e) {
			Log.e(e);
		}
		Log.d("Initialization of "+NAME+" is successful");
		initStatus = ADSTIR_INTERSTITIAL_SDK_INIT_STATUS_EXEC;
	}

	@Override
	public String getSdkKey() {
		return null;
	}
	
	@Override
	public String getRewardedVideoCallbackUrl() {
		return null;
	}
	
	@Override
	public String[] getAllowedTypes() {
		return allowedTypes;
	}

	@Override
	public void fetch(int spotNo) {
		if( isInstanceUsing ){
			onFailed(spotNo,getErrorCode(AdstirErrorNumber.Internal));
			return;
		}
		final int spotNoFinal = spotNo; // Threadのために束縛する 
		String publisherId = null;
		synchronized (spotListP) {
			// 必要な情報が足りない場合
			// 登録されていない場合など
			// エラーで返す
			publisherId = getPublisherId();
			if( publisherId == null || publisherId.length() == 0){
				onFailed(spotNo,getErrorCode(AdstirErrorNumber.InvalidSpot));
				return;
			}
		}
		String mediaId = null;
		synchronized (spotListM) {
			// 必要な情報が足りない場合
			// 登録されていない場合など
			// エラーで返す
			mediaId = getMediaId();
			if( mediaId == null || mediaId.length() == 0){
				onFailed(spotNo,getErrorCode(AdstirErrorNumber.InvalidSpot));
				return;
			}
		}
		String spotId = null;
		synchronized (spotListS) {
			// 必要な情報が足りない場合
			// 登録されていない場合など
			// エラーで返す
			spotId  = getSpotId();
			if( spotId == null || spotId.length() == 0){
				onFailed(spotNo,getErrorCode(AdstirErrorNumber.InvalidSpot));
				return;
			}
		}
		final String spotIdFinal = spotId;
		// Registration runs on every fetch, before the cached-state check.
		ImobileSdkAd.registerSpotFullScreen(activity, publisherId, mediaId, spotId);
		// 既に状態が分かっているスポットの確認
		synchronized(IMobile.spotLoading) {
			// A spot already ready is reported at once without starting. A cached failure is
			// cleared so the load below is retried.
			if( IMobile.spotLoading.containsKey(spotIdFinal)){
				if(IMobile.spotLoading.get(spotIdFinal)){
					onLoad(spotNoFinal);
					return;
				}
				IMobile.spotLoading.remove(spotIdFinal);
			}
		}
		// Listenerを登録してロードを開始し、スポットロードのタイムアウトを監視する
		isInstanceUsing = true;
		ImobileSdkAd.setImobileSdkAdListener(spotId,getListener(spotId));
		ImobileSdkAd.start(spotId);
		new Thread(new Runnable(){
			@Override
			public void run() {
				// 15秒の猶予を持つ
				for(int i=0;i<15;i++){
					synchronized (IMobile.spotLoading) {
						if( IMobile.spotLoading.containsKey(spotIdFinal)){
							// スポットの状態が確定した場合
							final boolean spotStatus = IMobile.spotLoading.get(spotIdFinal);
							// The map entry is kept, so a ready spot stays ready for show.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(spotStatus){
										onLoad(spotNoFinal);
									} else {
										onFailed(spotNoFinal, getErrorCode(AdstirErrorNumber.NoFill));
									}
									IMobile.isInstanceUsing = false;
								}
							});
							return;
						}
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// タイムアウト
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Timeout leaves spotLoading untouched, so a late ready callback still
						// marks the spot for a later fetch.
						IMobile.isInstanceUsing = false;
						onFailed(spotNoFinal, getErrorCode(AdstirErrorNumber.Timeout));
					}

				});
			}}).start();
		
	}

	@Override
	public boolean show(int spotNo) {
		String spotId = null; 
		synchronized (spotListS) {
			spotId  = getSpotId();
			if(spotId == null && isInstanceUsing){
				onStartFailed(spotNo,getErrorCode(AdstirErrorNumber.FailedToPlayback));
				return false;
			}
			spotId  = getSpotId();
			isInstanceUsing = true;
		}
		final String spotIdFinal = spotId;
		synchronized (IMobile.spotLoading) {
			if( IMobile.spotLoading.containsKey(spotIdFinal)){
				if(IMobile.spotLoading.get(spotIdFinal)){
					ImobileSdkAd.setImobileSdkAdListener(spotIdFinal,getListener(spotIdFinal));
					ImobileSdkAd.showAd(activity, spotId);
					return true;
				} else {
					onStartFailed(spotNo,getErrorCode(AdstirErrorNumber.FailedToPlayback));
					isInstanceUsing = false;
					return false;			
				}
			} else {
				onStartFailed(spotNo,getErrorCode(AdstirErrorNumber.FailedToPlayback));
				isInstanceUsing = false;
				return false;
			}
		}
	}

	@Override
	public void resume(Activity activity) {
	}

	@Override
	public void pause() {
	}

	@Override
	public void destroy() {
	}
	
	/**
	 * Returns an empty string when the key is absent, so the callers' empty check covers both
	 * cases. The parameters map must be non-null.
	 */
	private String getPublisherId(){
		Map<String, String> params = getParameters();
		if(!params.containsKey(IMobile.publisherParamStr)) return "";  
		return params.get(IMobile.publisherParamStr);
	}

	private String getMediaId(){
		Map<String, String> params = getParameters();
		if(!params.containsKey(IMobile.mediaParamStr)) return "";  
		return params.get(IMobile.mediaParamStr);
	}
	
	private String getSpotId(){
		Map<String, String> params = getParameters();
		if(!params.containsKey(IMobile.spotParamStr)) return "";  
		return params.get(IMobile.spotParamStr);
	}
	public static boolean isAllowedAdapter() {
		return isAllowed;
	}

	public static int getInitStatus(){
		return initStatus;
	}
	public static void setInitExec(){
		initStatus = IMobile.ADSTIR_INTERSTITIAL_SDK_INIT_STATUS_EXEC;
	}
	public static void setInitAlready(){
		initStatus = IMobile.ADSTIR_INTERSTITIAL_SDK_INIT_STATUS_ALREADY;
	}
}
