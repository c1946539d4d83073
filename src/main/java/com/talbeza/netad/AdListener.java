package com.talbeza.netad;

/**
 * Receives what NetAdRestClient fetched and says how often to fetch again.
 */
public interface AdListener {
	/** Seconds between two fetches. */
	int getRefreshInterval();

	void onAdLoaded(Ad ad);

	void onAdFailed(Ad ad);

	/** Asked when the refresh time has come; true when it fetched again. */
	boolean onRefresh();
}
