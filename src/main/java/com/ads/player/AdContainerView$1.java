package com.ads.player;

import android.view.View;

public class AdContainerView$1 implements EndCardWebView.EventListener2 {
	public final AdContainerView container;

	public AdContainerView$1(AdContainerView adcontainerview) {
		container = adcontainerview;
	}

	@Override
	public void onError(String url) {
	}

	@Override
	public void onPageLoaded(String pageUrl) {
		// The ready flag lets only the first page load reveal the view, start the countdown and
		// notify. Later loads do nothing.
		if (!AdContainerView.isReady(container)) {
			AdContainerView.getPlayableView(container).setVisibility(View.VISIBLE);
			AdContainerView.startCountdown(container);
			AdContainerView.updateLayoutParams(container);
			if (AdContainerView.getListener(container) != null)
				AdContainerView.getListener(container).isNativeAd();
			AdContainerView.setReady(container, true);
		}
	}

	/**
	 * Redirects leave the ready state untouched.
	 */
	@Override
	public void onUrlRedirect(String url) {
		if (AdContainerView.getListener(container) != null)
			AdContainerView.getListener(container).isMostlyVisible();
	}
}
