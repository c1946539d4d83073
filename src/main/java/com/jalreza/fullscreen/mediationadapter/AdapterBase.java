/*
 * Provides the base for mediation adapters: it keeps the parameter map from the constructor and
 * forwards adapter events to one AdapterListener. onReceived and onFailed share the throughed
 * flag, so at most one of them reaches the listener per instance, while every click is passed on.
 * destoryImple clears the listener before calling destroy, so later events are dropped.
 */
package com.jalreza.fullscreen.mediationadapter;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.Map;

public abstract class AdapterBase {
	public Map<String, String> param = null;
	public AdapterBase(Map<String, String> param) {
		setParameters(param);
	}
	
	public static interface AdapterListener {
		public void onReceived();
		public void onClicked();
		public void onFailed();
	};
	
	public boolean throughed = false;
	
	public AdapterListener listener = null;
	
	public Map<String, String> getParameters() {
		return param;
	}
	
	public void onReceived() {
		if(listener!=null&&!throughed){
			listener.onReceived();
			throughed = true;
		}
	}
	
	public void onClicked() {
		if(listener!=null){
			listener.onClicked();
		}
	}
	
	public void onFailed() {
		if(listener!=null&&!throughed){
			listener.onFailed();
			throughed = true;
		}
	}
	
	private void setParameters(Map<String, String> param) {
		this.param = param;
	}
	
	abstract public ViewGroup getAdView();

	abstract public void fetch(final Activity activity);

	/**
	 * The listener is stored before the subclass fetch runs, so callbacks fired synchronously
	 * inside fetch still reach it.
	 */
	public void fetch(final Activity activity,AdapterListener listener){
		this.listener = listener;
		fetch(activity);
	}
	
	public void destoryImple(){
		this.listener = null;
		destroy();
	}

	abstract public void destroy();
}
