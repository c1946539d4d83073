package com.talbeza.android.util;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Outlined helper shared by the app: log lines made of a message, a value and a tag, string
 * building, and the layout params the views add their children with.
 */
public final class DebugLogger {

	private DebugLogger() {
	}

	/** Debug log of a message and a value under the tag. */
	public static void log(Object message, Object value, String tag) {
		Log.d(tag, String.valueOf(message) + value);
	}

	public static void d(Object message, Object value, String tag) {
		log(message, value, tag);
	}

	public static void logValue(Object message, Object value, String tag) {
		log(message, value, tag);
	}

	public static void logWithValue(Object message, Object value, String tag) {
		log(message, value, tag);
	}

	public static void logWithCode(Object message, int code, String tag) {
		Log.e(tag, String.valueOf(message) + code);
	}

	public static void logError(Object message, Object value, String tag) {
		Log.e(tag, String.valueOf(message) + value);
	}

	public static void logWarning(Object message, Object value, String tag) {
		Log.w(tag, String.valueOf(message) + value);
	}

	/** Appends the value to the builder and logs the whole line. */
	public static void appendAndLog(StringBuilder builder, Object value, String tag) {
		Log.d(tag, builder.append(value).toString());
	}

	/** Appends each part to the builder and returns its text. */
	public static String appendAndToString(StringBuilder builder, Object... parts) {
		return append(builder, parts).toString();
	}

	public static StringBuilder append(StringBuilder builder, Object... parts) {
		for (Object part : parts) {
			builder.append(part);
		}
		return builder;
	}

	public static String append(String text, String suffix) {
		return text + suffix;
	}

	public static StringBuilder newBuilder(String text) {
		return new StringBuilder(text);
	}

	public static StringBuilder begin(String text) {
		return new StringBuilder(text);
	}

	public static StringBuilder builderOf(String text) {
		return new StringBuilder(text);
	}

	public static StringBuilder startMessage(String text) {
		return new StringBuilder(text);
	}

	public static StringBuilder concatBuilder(String first, String second) {
		return new StringBuilder(first).append(second);
	}

	public static String concat(String first, String second) {
		return first + second;
	}

	public static String withSuffix(String text, String suffix) {
		return text + suffix;
	}

	/** Joins the parts with no separator. */
	public static String join(String... parts) {
		return append(new StringBuilder(), (Object[]) parts).toString();
	}

	/** The text from the last {@code separator} on, moved by {@code offset}; the whole text when there is none. */
	public static String afterLast(String text, char separator, int offset) {
		int index = text.lastIndexOf(separator);
		return index < 0 ? text : text.substring(index + offset);
	}

	public static RelativeLayout.LayoutParams createLayoutParams(int width, int height, int rule) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(rule);
		return params;
	}

	/** Adds the child to the parent with the given width and height. */
	public static void addView(int width, int height, ViewGroup parent, View child) {
		parent.addView(child, new ViewGroup.LayoutParams(width, height));
	}

	public static void addChildView(int width, int height, ViewGroup parent, View child) {
		addView(width, height, parent, child);
	}
}
