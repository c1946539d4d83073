package com.talbeza.android.util;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A SimpleDateFormat that one shared instance can serve from several threads: formatting and
 * parsing take turns on it.
 */
public class SimpleDateFormatSafe extends SimpleDateFormat {

	public SimpleDateFormatSafe(String pattern) {
		super(pattern);
	}

	@Override
	public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
		return super.format(date, toAppendTo, pos);
	}

	@Override
	public synchronized Date parse(String text, ParsePosition pos) {
		return super.parse(text, pos);
	}
}
