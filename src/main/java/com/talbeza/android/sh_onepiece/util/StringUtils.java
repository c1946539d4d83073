package com.talbeza.android.sh_onepiece.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Text helpers for prices, coin counts and request parameters.
 */
public class StringUtils {

	/** A count with thousands separators, such as 1,200. */
	public static String formatNumber(int number) {
		return String.format(Locale.US, "%,d", number);
	}

	/** A price with two decimals and thousands separators, such as 1,234.50. */
	public static String formatPrice(float price) {
		return String.format(Locale.US, "%,.2f", price);
	}

	/**
	 * UTF-8 percent-encoding for a URL path segment or query value: a space becomes %20, and only
	 * letters, digits and - _ . ~ stay as they are. For example "a b/c" gives "a%20b%2Fc".
	 */
	public static String encodeUrl(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	/** True for an http:// or https:// URL. */
	public static boolean isWebUrl(String url) {
		return url.startsWith("http://") || url.startsWith("https://");
	}

	/** True for a file:// URL. */
	public static boolean isLocalUrl(String url) {
		return url.startsWith("file://");
	}
}
