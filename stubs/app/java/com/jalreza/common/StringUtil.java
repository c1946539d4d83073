// Stand-in for the AdStir SDK's string helper (the SDK's own class is missing here).
package com.jalreza.common;

public class StringUtil {
    /** Null or no characters. */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
