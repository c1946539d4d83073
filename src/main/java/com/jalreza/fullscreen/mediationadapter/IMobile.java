/*
 * Adapts an ImobileSdkAd inline spot to AdapterBase. fetch reads publisherId, mediaId and spotId
 * from the parameters, registers and starts the spot, and creates a full-size LinearLayout that
 * getAdView returns as the ad container. SDK show completion maps to received, a click to clicked,
 * and an SDK failure or any thrown exception to failed.
 */
package com.jalreza.fullscreen.mediationadapter;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalreza.common.Log;

import java.util.Map;

import jp.co.imobile.sdkads.android.FailNotificationReason;
import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;

public class IMobile extends AdapterBase {
	public IMobile(Map<String, String> param) {
		super(param);
	}
	
	public String publisherId;
	public String mediaId;
	public String spotId;
	
	public LinearLayout layout;
	
	@Override
	public void fetch(final Activity activity) {
		Log.d("Start Mediation Adapter For IMobile WebView.");
		
		publisherId = this.getParameters().get("publisherId");		
		mediaId = this.getParameters().get("mediaId");		
		spotId = this.getParameters().get("spotId");
		
		// A missing ID calls onFailed and ends the fetch.
		if(publisherId == null || publisherId.equals("")) {
			this.onFailed();
			return;
		}

		if(mediaId == null || mediaId.equals("")) {
			this.onFailed();
			return;
		}

		if(spotId == null || spotId.equals("")) {
			this.onFailed();
			return;
		}
		
		try {
			// The spot is registered before it is started, and the same spotId later keys the
			// listener and showAd calls.
			ImobileSdkAd.registerSpotInline(activity, publisherId, mediaId, spotId);
	        ImobileSdkAd.start(spotId);
	        
	        this.layout = new LinearLayout(activity);
	        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	        
	        final ImobileSdkAdListener listener = new ImobileSdkAdListener() {
	        	private boolean readyHandled;

	        	@Override
				public void onAdReadyCompleted() {
					// Only the first ready event shows the ad; the listener stays set so show,
					// click and failure events still arrive.
					if (readyHandled) {
						return;
					}
					readyHandled = true;
					ImobileSdkAd.showAd(activity, spotId, layout);
				}
	        	
	        	@Override
				public void onAdShowCompleted() {
					// Each show completion calls onReceived, but AdapterBase's throughed flag lets
					// only the first (or a prior failure) reach the caller.
					IMobile.this.onReceived();
				}

				@Override
				public void onAdCliclkCompleted() {
					IMobile.this.onClicked();
				}

				@Override
				public void onAdCloseCompleted() {
				}

				@Override
				public void onFailed(FailNotificationReason reason) {
					IMobile.this.onFailed();
				}
			};
			
	        // Set after the layout exists, because the ready callback passes layout to showAd.
	        ImobileSdkAd.setImobileSdkAdListener(spotId, listener);
	        
	        if (layout != null) {
	            ImobileSdkAd.showAd(activity, spotId, layout);
	        }
	        
		} catch(Exception e) {
			this.onFailed();
		}
	}

	@Override
	public ViewGroup getAdView() {
		return this.layout;
	}

	@Override
	public void destroy() {
		// Only the layout reference is dropped here; the container removes the view from its
		// parent before calling destoryImple.
		ImobileSdkAd.activityDestory();
		if(layout!=null) layout = null;
	}

}
