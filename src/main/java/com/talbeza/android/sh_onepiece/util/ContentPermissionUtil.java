/*
 * Reads preview limits from a license whose key is Base64 text in query form. Each public method
 * decodes the key afresh through parse, which wraps it in a Uri so the platform's query parser can
 * pick out named values. getPermissionType reports which limit applies, and the getters return
 * that limit's value. No state is kept between calls.
 */
package com.talbeza.android.sh_onepiece.util;

import android.net.Uri;
import android.util.Base64;

import com.talbeza.android.sh_onepiece.common.MGContentsManager;

import java.nio.charset.Charset;

/**
 * 立ち読みライセンスに書かれた閲覧範囲を読み取る。
 * ライセンスキーはBase64で、中身は "epub_index=ID"・"index=ID"・"epub_last_page=5-14" のような
 * クエリ形式の文字列。
 */
public final class ContentPermissionUtil {

    private ContentPermissionUtil() {
    }

    /**
     * 閲覧範囲の種別（定義順で処理を分けるので順序を変えないこと）
     */
    public enum PermissionType {
        /** epub_index で指定された目次項目まで */
        EPUB_INDEX,
        /** index で指定された項目まで */
        INDEX,
        /** epub_last_page で指定されたページ範囲 */
        EPUB_LAST_PAGE,
        /** ライセンスキーがない */
        NO_KEY,
        /** ライセンスキーを読めない */
        INVALID_KEY,
        /** 範囲の指定がない（全体） */
        ALL
    }

    /**
     * ライセンスの閲覧範囲の種別を返す
     */
    public static PermissionType getPermissionType(MGContentsManager.MGLicense lic) {
        // A null license or an empty key is told apart from a key that fails to decode.
        if (lic == null || lic.key == null || lic.key.length() == 0) {
            return PermissionType.NO_KEY;
        }
        Uri params = parse(lic);
        if (params == null) {
            return PermissionType.INVALID_KEY;
        }
        // The checks run in this order, so a key holding both epub_index and index reports
        // EPUB_INDEX.
        if (params.getQueryParameter("epub_index") != null) {
            return PermissionType.EPUB_INDEX;
        }
        if (params.getQueryParameter("index") != null) {
            return PermissionType.INDEX;
        }
        if (params.getQueryParameter("epub_last_page") != null) {
            return PermissionType.EPUB_LAST_PAGE;
        }
        return PermissionType.ALL;
    }

    /**
     * epub_index の値を返す。なければ null。
     */
    public static String getEpubIndex(MGContentsManager.MGLicense lic) {
        return getParameter(lic, "epub_index");
    }

    /**
     * index の値を返す。なければ null。
     */
    public static String getPreviewIndex(MGContentsManager.MGLicense lic) {
        return getParameter(lic, "index");
    }

    /**
     * epub_last_page のページ範囲を {先頭, 末尾} で返す（"5-14" なら {5, 14}）。なければ、または読めなければ null。
     */
    public static int[] getEpubLastPageRange(MGContentsManager.MGLicense lic) {
        String value = getParameter(lic, "epub_last_page");
        if (value == null) {
            return null;
        }
        // "5-14" splits into two parts; "5" or "5-14-20" gives a part count other than two, and so
        // null.
        String[] range = value.split("-");
        if (range.length != 2) {
            return null;
        }
        try {
            // Parts are trimmed, so "5 - 14" also gives {5, 14}; a non-number such as "a-14" gives
            // null.
            return new int[] {Integer.parseInt(range[0].trim()), Integer.parseInt(range[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String getParameter(MGContentsManager.MGLicense lic, String name) {
        if (lic == null || lic.key == null) {
            return null;
        }
        Uri params = parse(lic);
        return params == null ? null : params.getQueryParameter(name);
    }

    private static Uri parse(MGContentsManager.MGLicense lic) {
        try {
            String text = new String(Base64.decode(lic.key, Base64.DEFAULT), Charset.forName("UTF-8"));
            // The fixed scheme and host only serve to make the decoded text the query part, so
            // getQueryParameter can read its name=value pairs and URL-decode them.
            return Uri.parse("license://permission?" + text);
        } catch (IllegalArgumentException e) {
            // Base64.decode throws on malformed input; this null makes getPermissionType answer
            // INVALID_KEY and makes the getters return null.
            return null;
        }
    }
}
