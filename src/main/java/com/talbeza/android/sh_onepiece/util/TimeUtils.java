/*
 * Date string helpers: getToday formats the current date, and toDateNumber turns a date string
 * into an int so that two dates compare as plain numbers.
 */
package com.talbeza.android.sh_onepiece.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日付の文字列に関する共通関数
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    /**
     * 今日の日付を "yyyy/MM/dd" で返す
     */
    public static String getToday() {
        // A new formatter is built on each call, because a SimpleDateFormat is not safe to share
        // between threads.
        return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());
    }

    /**
     * 日付の文字列の数字だけをつないだ数（"2024/03/05" なら 20240305）を返す。
     * 数字がなければ 0。
     */
    public static int toDateNumber(String date) {
        if (date == null) {
            return 0;
        }
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < date.length(); i++) {
            char c = date.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        // No digits (for example "--") means parseInt would throw on an empty string, so 0 is
        // returned instead.
        if (digits.length() == 0) {
            return 0;
        }
        // "12:30" gives 1230. More than ten digits, or a value above Integer.MAX_VALUE, makes
        // parseInt throw NumberFormatException.
        return Integer.parseInt(digits.toString());
    }
}
