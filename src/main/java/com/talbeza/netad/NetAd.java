package com.talbeza.netad;

/**
 * NetAd's switches.
 */
public class NetAd {
	/** Debug output of the client. */
	public static boolean debug = false;
}
