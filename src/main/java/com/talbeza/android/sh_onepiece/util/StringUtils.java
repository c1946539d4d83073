package com.talbeza.android.sh_onepiece.util;

import java.util.Locale;

/**
 * Text helpers for prices, coin counts and request parameters.
 */
public class StringUtils {

	/** A count with thousands separators, such as 1,200. */
	public static String formatNumber(int number) {
		return String.format(Locale.US, "%,d", number);
	}
}
