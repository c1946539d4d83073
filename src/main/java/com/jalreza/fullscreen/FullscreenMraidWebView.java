/*
 * Shows a full-screen MRAID web view that either hands the ad slot to a mediation adapter or
 * renders fallback HTML. awakeNative reads a JSON array, with the ad config at index 1 and a
 * fallback string at index 0. It builds an adapter by reflection and adds the adapter's view to
 * the container. The adapter hides this view once an ad is received and restores it on failure.
 * loadHtml, loadUrl and the failure callback all run clearAdapter first, so an adapter's view is
 * removed and destroyed before other content is shown.
 */
package com.jalreza.fullscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.jalreza.common.Dip;
import com.jalreza.common.Log;
import com.jalreza.fullscreen.mediationadapter.AdapterBase;
import com.jalreza.fullscreen.mediationadapter.AdapterFactory;
import com.jalreza.webview.MraidWebView;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullscreenMraidWebView extends MraidWebView {
	public AdapterBase adapter;

	/**
	 * -1 means not yet measured; the layout listener replaces both with dip values, and
	 * awakeNative only uses them when both are set.
	 */
	public int height = -1;
	public int width = -1;
	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public FullscreenMraidWebView(Activity activity, FrameLayout adstir, MraidWebView.Type viewType, int defaultW, int defaultH, boolean isTransparent) {
		super(activity, adstir, viewType, defaultW, defaultH, isTransparent);		
		
		this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		
        // The listener removes itself after its first measurement succeeds; if pxToDip or
        // getHeight throws first, it stays registered and tries again on the next layout pass.
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            	try {
					FullscreenMraidWebView.this.height = Dip.pxToDip(FullscreenMraidWebView.this.activity, FullscreenMraidWebView.this.getHeight());
					FullscreenMraidWebView.this.width = Dip.pxToDip(FullscreenMraidWebView.this.activity, FullscreenMraidWebView.this.getWidth());
					
					FullscreenMraidWebView.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} catch (Exception e) {
					Log.d(e);
				}
            }
        });
	}
	
	@Override
	public void awakeNative(JSONArray json) throws JSONException {
		// The single %s slot is filled with the config's "fallback" markup when no adapter can be
		// built.
		String kTemplate = "<!DOCTYPE HTML><html lang=\"ja\"><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"user-scalable=no, width=device-width, initial-scale=1.0\"><style type='text/css'>html, body{ margin:0;padding:0;}body{text-align: center;}</style></head><script type=\"text/javascript\" src=\"" + MraidWebView.gerMraidJS() + "\"></script>" + "%s</body></html>";
		
		HashMap<String, String> params = new HashMap<String, String>();
		JSONObject dsp = null;
		// This and the params lookup sit outside the try, so a missing index 1 or "params" object
		// throws JSONException to the caller.
		dsp = json.getJSONObject(1);
		
			
		JSONObject jobj = dsp.getJSONObject("params");
		Iterator<String> it = jobj.keys();		
		
		while(it.hasNext()) {
			String key = it.next();
			String value = jobj.getString(key);
			params.put(key, value);
		}
		
		// If layout has not run yet, or only one side was measured, the constructor's
		// defaultW/defaultH are passed as adsizeW/adsizeH instead.
		if (this.height != -1 && this.width != -1) {
			params.put("adsizeH", Integer.toString(this.height));
			params.put("adsizeW", Integer.toString(this.width));
		} else {
			params.put("adsizeH", Integer.toString(defaultH));
			params.put("adsizeW", Integer.toString(defaultW));
		}

		// The "class" value is relative to the adapter package, so "IMobile" resolves to
		// com.jalreza.fullscreen.mediationadapter.IMobile; any lookup failure gives null.
		String className = "com.jalreza.fullscreen.mediationadapter." + dsp.getString("class");
		adapter = AdapterFactory.getAdapter(className, params);
		final String fallback = json.optString(0);
		try {
			if (adapter == null) {
				try {
					// If the config has no "fallback" key, getString throws and the view reloads
					// with the index-0 string instead.
					loadHtml(null, String.format(kTemplate, dsp.getString("fallback")));
				} catch (Exception e) {
					if (fallback != null) {
						reload(fallback);
					}
					return;
				}
			} else {
				// fetch may call these callbacks before it returns; onFailed tears down the
				// adapter and makes this view visible again before reloading.
				adapter.fetch(activity, new AdapterBase.AdapterListener() {
					@Override
					public void onClicked() {
						if(listener!=null){
							listener.openOther();
						}
					}

					@Override
					public void onFailed() {
						clearAdapter();
						setVisibility(VISIBLE);
						if(fallback != null){
							reload(fallback);
						}
					}

					@Override
					public void onReceived() {
						setVisibility(GONE);
					}
				});
				// Re-checked because a synchronous failure inside fetch has already run
				// clearAdapter and set adapter to null, for example IMobile with an empty spotId.
				if(adapter!=null) adstir.addView(adapter.getAdView());
			}
		} catch(Exception e) {
			if(fallback != null){
				reload(fallback);
			}
			Log.e(e);
		}
	}

	@Override
	public void clearAdapter() {
		// The null check makes repeated calls no-ops; the view is detached from the container
		// before the adapter is destroyed.
		if(adapter!=null){
			adstir.removeView(adapter.getAdView());
			adapter.destoryImple();
			adapter = null;
		}
	}

	@Override
	public void loadHtml(String baseUrl, String data) {
		clearAdapter();
		super.loadHtml(baseUrl, data);
	}

	@Override
	public void loadUrl(String url) {
		clearAdapter();
		super.loadUrl(url);
	}
	
	@Override
	public void size(int width, int height) {
		// The requested width and height are ignored; the view always fills its parent.
		this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}
}
