package com.talbeza.android.util;

import android.util.Log;

/**
 * Outlined log helper: a message, a value and a tag make one error log line.
 */
public final class LogOutline {

	private LogOutline() {
	}

	public static StringBuilder newBuilder(String text) {
		return new StringBuilder(text);
	}

	public static void logWithIndex(String message, int index, String tag) {
		Log.e(tag, message + index);
	}

	public static void logWithValue(String message, Object value, String tag) {
		Log.e(tag, message + value);
	}

	public static void logWithBuilder(StringBuilder builder, Object value, String tag) {
		Log.e(tag, builder.append(value).toString());
	}
}
