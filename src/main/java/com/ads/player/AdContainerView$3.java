package com.ads.player;

import android.view.View;

public class AdContainerView$3 extends DoubleClickListener {
	public final AdContainerView container;

	public AdContainerView$3(AdContainerView adcontainerview) {
		super();
		container = adcontainerview;
	}

	/**
	 * Only single clicks are handled here; they cancel the listener's timer.
	 */
	@Override
	public void onSingleClick(View view) {
		if (AdContainerView.getListener(container) != null)
			AdContainerView.getListener(container).cancelTimer();
	}
}
