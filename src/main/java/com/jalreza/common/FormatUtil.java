/*
 * Static helpers that make a random eight-digit cache-busting string and convert milliseconds to
 * and from "HH:MM:SS.mmm" text.
 */
package com.jalreza.common;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormatUtil {
	public static String getCachebustingString() {
		// Cache-busting の文字列作成
		long timestampLong = Math.round(Math.random() * 100000000);
		// %08d pads with leading zeros, so 4711 becomes "00004711".
		return String.format(Locale.US, "%08d", timestampLong);
	}
	
	// "xx:xx:xx.xxx" 形式の文字列をミリ秒に変換する。
	public static Pattern pattern
		= Pattern.compile("(\\d{2}):(\\d{2}):(\\d{2}).(\\d{3})");
	
	public static String millis2periods(long millis) {
		// Hours wrap at 24, so 90000000 ms (25 h) formats as "01:00:00.000", and periods2Millis
		// turns that back into 3600000.
		long h = millis / (3600 * 1000) % 24;
		long m = millis / (  60 * 1000) % 60;
		long s = millis / (       1000) % 60;
		long ms = millis % 1000;
		
		return String.format(Locale.US, "%02d:%02d:%02d.%03d", h, m, s, ms);
	}
	
	public static long periods2Millis(String periods) {
		Matcher matcher = pattern.matcher(periods);
		
		// matches() requires the whole string to fit the pattern. For example, "01:02:03.004"
		// gives 3600000 + 120000 + 3000 + 4 = 3723004 ms.
		if (matcher.matches() == false) {
			throw new IllegalArgumentException("Invalid format " + periods);
		}
		
		long millis = Long.parseLong(matcher.group(1)) * 3600 * 1000;
		millis += Long.parseLong(matcher.group(2)) * 60 * 1000;
		millis += Long.parseLong(matcher.group(3)) * 1000;
		millis += Long.parseLong(matcher.group(4));
		
		return millis;
	}
}
