package com.talbeza.netad;

/**
 * Holds the key (the request URL) that NetAd clients fetch their ad under.
 */
public class AdManager {
	public static String adKey;
}
