/*
 * Converts timestamps with a numeric zone offset to epoch milliseconds and supplies the current
 * time, parsing through one shared formatter.
 */
package com.talbeza.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 時間処理や時間データの変換を行う汎用的な処理など.
 */
public class DateUtils {
	public static final SimpleDateFormat dateFormat = new SimpleDateFormatSafe("yyyy-MM-dd'T'HH:mm:ssZ");

	/**
	 * "yyyy-MM-dd'T'HH:mm:ssZ" のフォーマットの文字列をミリ秒に変換する
	 */
	public static long parseToMillis(String date) {
		if (date == null) {
			// Null and unparsable input both return 0, which callers can't tell apart from the
			// epoch itself.
			return 0;
		}
		Date result = null;
		try {
			result = dateFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (result == null) {
			return 0;
		}
		return result.getTime();
	}

	/**
	 * 現在の日時をDateにして返す
	 */
	public static Date nowInTokyo() {
		Calendar calendar = Calendar.getInstance();
		// The zone affects Calendar fields only; getTime returns the current instant.
		calendar.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
		return calendar.getTime();
	}
}
