/*
 * Static helpers that build store and CDN URLs from the host settings in SLIM_CONFIG, translate
 * key codes, and list the content format names that SLIM_CONFIG turns into strings.
 */
package com.talbeza.android.sh_onepiece.common;

import android.os.Environment;

public final class SLIM {
    /**
     * Static method definitions.
     */
    public static String buildCdnUrl(String str) {
        return "https://" + SLIM_CONFIG.cdnHost + "/" + str;
    }

    public static String buildStoreUrl(String str) {
        return SLIM_CONFIG.storeScheme + "://" + SLIM_CONFIG.storeHost + "/" + str;
    }

    /** Maps Android key codes to internal key values. */
    public static int convertKeyCode(int keyCode) {
        // Codes 23 and 66 share one result, and any code not listed, including negatives, yields
        // 65536.
        switch (keyCode) {
            case 19:
                return 65574;
            case 20:
                return 65576;
            case 21:
                return 65573;
            case 22:
                return 65575;
            case 23:
            case 66:
                return 65546;
            default:
                return 65536;
        }
    }

    /**
     * Enum definitions.
     */
    public enum ContentFormat {
        /**
         * SLIM_CONFIG turns these constant names into format strings, so renaming a constant
         * changes the string it produces.
         */
        epub_fixedlayout,
        epub_secured,
        epub_pdf,
        epub_jpeg_omf,
        epub_jpeg_fixedlayout,
        epub_omf,
        epub,
        epub_text_fixedlayout,
        epub3,
        jpg,
        ibunko,
        aozora,
        wallpaper,
        video,
        sound,
    }

    public static String dataDir = Environment.getDataDirectory().getAbsolutePath() + "/data/com.talbeza.android.sh_onepiece/";

    /**
     * Built once when SLIM loads, which first loads SLIM_CONFIG, so a later change to storeHost or
     * storeScheme does not change this URL.
     */
    public static final String feedUrl = buildStoreUrl("articles/feed.rss");

    static {
        int[] maxDate = {2999, 12, 31, 23, 59, 59};
    }
}
