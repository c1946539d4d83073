package com.ads.player;

public class AdLoader$1 implements EndCardWebView.EventListener2 {
	public final AdLoader loader;

	public AdLoader$1(AdLoader adloader) {
		loader = adloader;
	}

	/**
	 * Both outcomes clear the loading flag before notifying. The flag passed on is read back from
	 * the loader, so it matches the state just set.
	 */
	@Override
	public void onError(String url) {
		AdLoader.setLoading(loader, false);
		AdLoader.setLoaded(loader, false);
		if (AdLoader.getListener(loader) != null)
			AdLoader.getListener(loader).onLoadFinished(url, AdLoader.isLoaded(loader));
	}

	@Override
	public void onPageLoaded(String pageUrl) {
		AdLoader.setLoading(loader, false);
		AdLoader.setLoaded(loader, true);
		if (AdLoader.getListener(loader) != null)
			AdLoader.getListener(loader).onLoadFinished(pageUrl, AdLoader.isLoaded(loader));
	}

	/**
	 * Redirects are forwarded without touching the loading flags.
	 */
	@Override
	public void onUrlRedirect(String url) {
		if (AdLoader.getListener(loader) != null)
			AdLoader.getListener(loader).onRedirect(url);
	}
}
