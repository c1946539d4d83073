package com.ads.player;

import android.view.View;

public class AdContainerView$2 implements ProgressTimer.ProgressListener {
	public final AdContainerView container;

	public AdContainerView$2(AdContainerView adcontainerview) {
		container = adcontainerview;
	}

	@Override
	public void onProgress(int remaining, int playbackTime) {
		// With no listener attached every step is skipped, including the countdown and close
		// button handling.
		if (AdContainerView.getListener(container) != null) {
			AdContainerView.getListener(container).resize(remaining, playbackTime);
			int delay = AdContainerView.getAdUnit(container).getDelay();
			if (AdContainerView.getCountdownText(container) != null)
				if (delay > 0 && playbackTime < delay) {
					AdContainerView.updateCountdownText(container, delay, playbackTime);
				} else {
					AdContainerView.getCountdownText(container).setVisibility(View.INVISIBLE);
					AdContainerView.showCloseButton(container);
				}
			if (AdContainerView.getAdUnit(container).getCorner() <= playbackTime)
				AdContainerView.getListener(container).scheduleTimer();
			// Non-looping ads get the close button on every tick, whatever the countdown state.
			if (!AdContainerView.getAdUnit(container).isLooping())
				AdContainerView.showCloseButton(container);
		}
	}
}
