/*
 * Holds app-wide settings as static fields: the device id type chosen by Android version, store
 * and CDN hosts chosen by serverConnectionType, tag group lists, and supported content formats.
 * Field initializers and the two static blocks run in text order when the class is first used, so
 * the blocks overwrite initial values such as logUrl and read storeScheme after it is set. The
 * store host and scheme may then be replaced through system properties, which therefore must be
 * set before the class loads.
 */
package com.talbeza.android.sh_onepiece.common;

import android.os.Build;
import android.util.Pair;

import com.talbeza.android.sh_onepiece.util.DidUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class SLIM_CONFIG {
    /**
     * Enum definitions.
     */
    public enum TagGroupType {
        NONE,
        STORE_FRONT,
        CONTENT_TYPE,
        SERIAL,
        REQUIRED_CONTENTS,
        SEARCH_LIST_ITEMS {
            public String getTagName() {
                return "search_list_items";
            }
        },

        @Deprecated
        SERIES_SHELF,
        HIDDEN_CONTENT,
        AUTO_RENEWABLE,
        BANNER_URL_IN_DETAILVIEW,
        KEEP_METADATA,
        PAGE_ALIGNMENT_DIRECTION,
        URL_LINK,
        AD_URL_FRONT_VIEWER,
        AD_URL_FIRST_PAGE_IN_VIEWER,
        AD_URL_IN_VIEWER,
        CONTENT_KOUKOKU,
        CONTENT_ATTRIBUTE,
        FIRST {
            public String getTagName() {
                return "First";
            }
        },
        MAGAZINE {
            public String getTagName() {
                return "Magazine";
            }
        },
        HAS_ONE_PIECE_LAUNCH,
        FLICK_FRONT,

        FREE_STATUS,
        PLUS_RELEASE_DATE,
        PLUS_VOL,
        PLUS_ATTRIBUTE,
        PLUS_COMMENT,

        ADVERTISEMENT,
        AD_GDFP_PREROLL_OP_ANDROID,
        AD_GDFP_TOP_OP_ANDROID;

        public static TagGroupType fromName(String groupName) {
            // Matching ignores case, so "store_front" and "First" give STORE_FRONT and FIRST; null
            // gives NONE, and an unknown name makes valueOf throw IllegalArgumentException.
            return (groupName != null) ? valueOf(groupName.toUpperCase(Locale.US)) : NONE;
        }

        public String getTagName() {
            // Default tag name is the constant name in lower case, such as "store_front"; the
            // constants with bodies override it, so FIRST and MAGAZINE keep their capital letter,
            // and Locale.US keeps the mapping independent of the device locale.
            return super.toString().toLowerCase(Locale.US);
        }
    }

    public enum TagType {
        HAS_ONE_PIECE_PREROLL("has_one_piece_preroll");

        public String value;

        TagType(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            // Returns the JSON-style string, such as "has_one_piece_preroll", rather than the
            // constant name.
            return value;
        }
    }

    /**
     * Config values.
     */
    public static DidUtils.DidType didType;
    public static DidUtils.DidType fallbackDidType;
    public static final TagGroupType defaultTagGroup = SLIM_CONFIG.TagGroupType.STORE_FRONT;
    /**
     * The array reference is final but its contents are not; the static block sorts it in place,
     * ignoring case, so entries may be listed in any order.
     */
    public static final String[] sortedTags = new String[] {
	};
    public static String storeHost;
    /** Scheme of the store API URLs ("https"; a stand-in server on this machine may use "http"). */
    public static String storeScheme = "https";
    public static String cdnHost;
    /**
     * This initial value applies only when the static block below does not overwrite it; with
     * serverConnectionType 1 it is replaced.
     */
    public static String logUrl = "https://log.example/v2stg/log_top/index.php";
    public static final TagGroupType[] tagGroups;
    public static final TagGroupType metadataTagGroup = SLIM_CONFIG.TagGroupType.KEEP_METADATA;
    public static final String[] clientKeys = new String[] {
            "client",
	};
    public static final String[] emptyValues = new String[] {
            null,
	};
    public static final Pair<TagGroupType, String> defaultTag = null;
    public static String appId = "YOUR_APP_ID";
    public static final String[] bundleIds = new String[] {
            "your-bundle-id",
            "your-bundle-id-a",
	};
    public static final String placeholder = null;
    public static final List<String> keywords = new ArrayList<String>();
    public static final List<String> blockedKeywords = new ArrayList<String>();
    /**
     * Each entry is a ContentFormat constant name, for example "epub_jpeg_omf".
     */
    public static final String[] supportedFormats = new String[] {
            SLIM.ContentFormat.epub_jpeg_omf.toString(),
            SLIM.ContentFormat.epub_jpeg_fixedlayout.toString(),
            SLIM.ContentFormat.epub_secured.toString(),
            SLIM.ContentFormat.epub.toString(),
            SLIM.ContentFormat.epub_fixedlayout.toString(),
            SLIM.ContentFormat.epub_omf.toString(),
            SLIM.ContentFormat.epub_text_fixedlayout.toString(),
            SLIM.ContentFormat.epub3.toString(),
            SLIM.ContentFormat.jpg.toString(),
            SLIM.ContentFormat.wallpaper.toString(),
	};
    /**
     * Every streaming format listed here also appears in supportedFormats.
     */
    public static final String[] streamingFormats = new String[] {
            SLIM.ContentFormat.epub_jpeg_omf.toString(),
            SLIM.ContentFormat.epub_omf.toString(),
            SLIM.ContentFormat.jpg.toString(),
	};
    public static final int serverConnectionType = 1;
    /**
     * Stored in upper case with a leading dot, so a file name such as "a.mp4" only matches after
     * case folding.
     */
    public static final String[] mediaExtensions = new String[] {
            ".MPEG",
            ".AVI",
            ".BMP",
            ".JPEG",
            ".JPG",
            ".GIF",
            ".PNG",
            ".MOV",
            ".FLV",
            ".MP4",
            ".3GP",
            ".WEBM",
            ".ASF",
            ".WMV",
	};

    static {
        // Below Android 8.0 (API 26) the device id uses DID_BASE_UDID_PASS_FILTER; from 8.0 on it
        // uses DID_BASE_SSAID.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            didType = DidUtils.DidType.DID_BASE_UDID_PASS_FILTER;
        } else {
            didType = DidUtils.DidType.DID_BASE_SSAID;
        }
        // A fallback type exists only from API 26 through 28, where it is
        // DID_BASE_UDID_PASS_FILTER; below 26 and above 28 it is null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            fallbackDidType = null;
        } else if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            fallbackDidType = DidUtils.DidType.DID_BASE_UDID_PASS_FILTER;
        } else {
            fallbackDidType = null;
        }

    }

    static {

        // serverConnectionType is a constant 1, so only the first branch runs; any value other
        // than 1 to 6 throws during class loading, which fails the first use of SLIM_CONFIG.
        if (SLIM_CONFIG.serverConnectionType == 1) {

            storeHost = "store.example";
            cdnHost = "cdn.store.example";
            logUrl = "https://log.example/v2play/log_top/index.php";

        } else if (SLIM_CONFIG.serverConnectionType == 2) {
            storeHost = "clone-store.example";
            cdnHost = "cdn-clone.example";
        } else if (SLIM_CONFIG.serverConnectionType == 3) {
            storeHost = "staging-store.example";
            cdnHost = "cdn-staging.example";
        } else if (SLIM_CONFIG.serverConnectionType == 6) {
            storeHost = "funccheck-store.example";
            cdnHost = "cdn-funccheck.example";
        } else if (SLIM_CONFIG.serverConnectionType == 4) {
            storeHost = "dev-store.example";
            cdnHost = "cdn-dev.example";
        } else if (SLIM_CONFIG.serverConnectionType == 5) {
            storeHost = "store.example";
            cdnHost = "cdn.store.example";
        } else {
            throw new RuntimeException("SLIM_CONFIG::CONFIG_SERVER_CONNECTION unknown SERVER_CONNECTION_TYPE");
        }

        // Runs and tests point the store at a stand-in server on this machine through the system
        // properties slim.storeHost (host[:port]) and slim.storeScheme.
        storeHost = System.getProperty("slim.storeHost", storeHost);
        // Only the store host and scheme can be overridden; cdnHost and logUrl keep the values
        // chosen above, and CDN URLs stay https.
        storeScheme = System.getProperty("slim.storeScheme", storeScheme);

        List<TagGroupType> _tagGroups = new ArrayList<TagGroupType>();
        _tagGroups.add(TagGroupType.STORE_FRONT);
        _tagGroups.add(TagGroupType.CONTENT_TYPE);
        _tagGroups.add(TagGroupType.SERIAL);
        _tagGroups.add(TagGroupType.REQUIRED_CONTENTS);
        _tagGroups.add(TagGroupType.SEARCH_LIST_ITEMS);
        _tagGroups.add(TagGroupType.SERIES_SHELF); // deprecated
        _tagGroups.add(TagGroupType.HIDDEN_CONTENT);
        _tagGroups.add(TagGroupType.AUTO_RENEWABLE);
        _tagGroups.add(TagGroupType.BANNER_URL_IN_DETAILVIEW);
        _tagGroups.add(TagGroupType.PAGE_ALIGNMENT_DIRECTION);
        _tagGroups.add(TagGroupType.URL_LINK);
        _tagGroups.add(TagGroupType.AD_URL_FRONT_VIEWER);
        _tagGroups.add(TagGroupType.AD_URL_FIRST_PAGE_IN_VIEWER);
        _tagGroups.add(TagGroupType.AD_URL_IN_VIEWER);
        _tagGroups.add(TagGroupType.CONTENT_KOUKOKU);
        _tagGroups.add(TagGroupType.ADVERTISEMENT);
        _tagGroups.add(TagGroupType.AD_GDFP_PREROLL_OP_ANDROID);
        _tagGroups.add(TagGroupType.AD_GDFP_TOP_OP_ANDROID);
        // The array keeps this order and has 18 entries; NONE, KEEP_METADATA and the FIRST,
        // MAGAZINE and PLUS groups, among others, are not part of it.
        tagGroups = _tagGroups.toArray(new TagGroupType[] {
                });

        Arrays.sort(sortedTags, String.CASE_INSENSITIVE_ORDER);
    }

}
