package com.talbeza.android.util;

import java.text.Normalizer;

/**
 * Unicode text helpers.
 */
public final class StringUtils {

	private StringUtils() {
	}

	/** The text trimmed and in Unicode NFC form; null stays null. */
	public static String normalize(String text) {
		if (text == null) {
			return null;
		}
		return Normalizer.normalize(text.trim(), Normalizer.Form.NFC);
	}

	/**
	 * The reading form used by title_pronunciation: NFKC (half-width kana become full-width), then
	 * katakana to hiragana. For example "ｶ" and "カ" both give "か".
	 */
	public static String toPronunciation(String text) {
		if (text == null) {
			return null;
		}
		String normalized = Normalizer.normalize(text, Normalizer.Form.NFKC);
		StringBuilder sb = new StringBuilder(normalized.length());
		for (int i = 0; i < normalized.length(); i++) {
			char c = normalized.charAt(i);
			// Katakana ァ (U+30A1) to ヶ (U+30F6) sit 0x60 above their hiragana.
			if (c >= '\u30A1' && c <= '\u30F6') {
				c = (char) (c - 0x60);
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
