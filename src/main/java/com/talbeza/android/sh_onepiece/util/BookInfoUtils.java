/*
 * Works out how a book is stored, what kind of book it is and which way it pages, all from a
 * contents item. getFileMode prefers the format name recorded for downloaded contents and falls
 * back to a numeric code. isEpub, and the three checks built on it, come down to whether that mode
 * is one of the reflowable EPUB modes. getCategory maps the item's contents type onto three
 * categories.
 */
package com.talbeza.android.sh_onepiece.util;

import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;

/**
 * 書籍ファイルの形式・分類・ページ送り方向に関する共通関数
 */
public final class BookInfoUtils {

    /**
     * Static helpers only; the class is never instantiated.
     */
    private BookInfoUtils() {
    }

    /**
     * 書籍ファイルの形式。コンテンツ情報の形式コードは定義順の番号（0から）。
     * 番号でビューアが決まる（ViewerStarter.resolveViewerType）: 12 は画像ビューア、14 は壁紙ビューア、
     * 1・2・11 はビューアなし、ほかはEPUBビューア（ReaderActivity では 4・6・7・9・10 が固定レイアウト、8 は分類で決まる）。
     */
    public enum FileMode {
        /**
         * A mode's position is its format code, so inserting or reordering constants changes which
         * mode every stored code maps to.
         */
        FILEMODE_EPUB,
        FILEMODE_EPUB_PDF,
        FILEMODE_VIDEO,
        FILEMODE_EPUB_EACH_ENC,
        FILEMODE_EPUB_FIXEDLAYOUT,
        FILEMODE_IBUNKO,
        FILEMODE_EPUB_OMF,
        FILEMODE_EPUB_TEXT_FIXEDLAYOUT,
        FILEMODE_EPUB3,
        FILEMODE_EPUB_JPEG_OMF,
        FILEMODE_EPUB_JPEG_FIXEDLAYOUT,
        FILEMODE_SOUND,
        FILEMODE_JPG,
        FILEMODE_AOZORA,
        FILEMODE_WALLPAPER;

        /** 形式コードから形式を返す。範囲外のコードは FILEMODE_EPUB。 */
        public static FileMode fromCode(int code) {
            FileMode[] modes = values();
            // Codes out of range fall back: 15 and -1 both give FILEMODE_EPUB, while code 8 gives
            // FILEMODE_EPUB3.
            if (code < 0 || code >= modes.length) {
                return FILEMODE_EPUB;
            }
            return modes[code];
        }
    }

    /**
     * 書籍の分類
     */
    public enum Category {
        COMIC,
        NOVEL,
        MAGAZINE
    }

    /**
     * ページを送る向き
     */
    public enum PageDirection {
        TO_LEFT,
        TO_RIGHT
    }

    /**
     * コンテンツと形式コードから書籍ファイルの形式を返す
     */
    public static FileMode getFileMode(MGOnlineContentsListItem item, int format) {
        // ダウンロード済みならコンテンツ情報の形式名（SLIM.ContentFormat）で決める
        String name = item != null ? MGContentsManager.toContentFormatString(MGContentsManager.getContentFormat(item.getContentsId())) : null;
        // With a null item the name is null, no constant matches, and the format code decides.
        for (FileMode mode : FileMode.values()) {
            // The name is matched, ignoring case, against the constant name with its "FILEMODE_"
            // prefix, so "epub3" and "EPUB3" both select FILEMODE_EPUB3.
            if (name != null && mode.name().equalsIgnoreCase("FILEMODE_" + name)) {
                return mode;
            }
        }
        // When there is no recorded name, or the name matches no constant, the numeric code
        // decides.
        return FileMode.fromCode(format);
    }

    /**
     * コンテンツの分類を返す。小説・文庫は NOVEL、雑誌は MAGAZINE、それ以外は COMIC。
     */
    public static Category getCategory(MGOnlineContentsListItem item) {
        if (item == null) {
            return Category.COMIC;
        }
        // Any contents type other than the three named ones counts as a comic.
        switch (item.getContentsType()) {
            case novel:
            case bunko:
                return Category.NOVEL;
            case magazine:
                return Category.MAGAZINE;
            default:
                return Category.COMIC;
        }
    }

    /**
     * コンテンツ属性タグに指定されたフォント情報を返す。指定がなければ null。
     */
    public static String getFontInfo(MGOnlineContentsListItem item) {
        return item.getFirstTagValue(SLIM_CONFIG.TagGroupType.CONTENT_ATTRIBUTE);
    }

    /**
     * リフローするEPUB（固定レイアウト・画像でないもの）なら true
     */
    public static boolean isEpub(MGOnlineContentsListItem item) {
        // The item's readPages value is passed as the format code, so it decides only when no
        // format name matches.
        FileMode mode = getFileMode(item, item.readPages);
        return mode == FileMode.FILEMODE_EPUB || mode == FileMode.FILEMODE_EPUB_EACH_ENC || mode == FileMode.FILEMODE_EPUB3;
    }

    /**
     * 本文をEPUBとして組む（位置を本文の参照で示せる）コンテンツなら true
     */
    public static boolean isTextContent(MGOnlineContentsListItem item) {
        return isEpub(item);
    }

    /**
     * しおりを本文の位置で記録できる（リフローするEPUBの）コンテンツなら true
     */
    public static boolean supportsAcsBookmark(MGOnlineContentsListItem item) {
        return isEpub(item);
    }

    /**
     * 位置を本文の参照（URI）で示す（リフローするEPUBの）コンテンツなら true
     */
    public static boolean usesPageReference(MGOnlineContentsListItem item) {
        return isEpub(item);
    }
}
