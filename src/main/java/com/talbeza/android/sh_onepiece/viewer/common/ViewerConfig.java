/*
 * Holds fixed viewer settings as enums and constants: the kinds of viewer, when ad and
 * end-function dialogs appear, and the scroll direction. A parser turns text into a scroll
 * direction and falls back to horizontal.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

/**
 * 広告情報など、ビューア機能に対して、外部設定するための変数群。
 *
 */
public class ViewerConfig {

    public enum ViewerType {
        EPUB_VIEWER,    // EPUBビューワ
        JPEG_VIEWER,    // JPEG/PNG/GIFビューワ
        WALLPAPER,      // 壁紙用JPEGビューワ
        NONE,           // EPUB/JPEG/PNG/GIF形式ではないビューワ
    }

    /// AdViewer/mAdViewer(AMoAd用view)を表示するタイミング
    public enum ShowAMoAdDialogType {
        /// 最後の一つ前のページ表示時に広告表示するパターン
        SHOW_PRE_LAST_PAGE,

        /// 先頭ページ表示時に広告表示するパターン
        SHOW_TOP_PAGE
    }

    /// AMoAd用view表示するタイミングの設定
    static {
        ShowAMoAdDialogType showAMoAdType = ShowAMoAdDialogType.SHOW_PRE_LAST_PAGE;
    }

    /** ページ送り操作禁止期間後もエンドフェイズへの誘導を可にするタイプ */
    public static final ShowEndFunctionDialogType END_FUNCTION_DIALOG_TYPE = ShowEndFunctionDialogType.FLICK_ON_LAST_PAGE;
    /// ページ遷移操作禁止期間後もエンドフェイズへの誘導も可にするタイプを選ぶ
    public enum ShowEndFunctionDialogType {
        /// Lastシーンの位置にインジケータ表示。フリック有効
        SHOW_LAST_PAGE,

        /// シークバー左端にインジケータ表示。RandomScrollによる誘導可
        FLICK_ON_LAST_PAGE
    }

    /*
     * ScrollDirectionTypeの定義
     */
    public enum ScrollDirectionType {
        /// 垂直スクロール
        VERTICAL,
        /// 水平スクロール
        HORIZONTAL;

        /**
         * Case-insensitive: "vertical" gives VERTICAL, while null or any unknown name gives
         * SCROLL_DIRECTION (HORIZONTAL) instead of throwing.
         */
        public static ScrollDirectionType parse(String scrollDirection){
            if(scrollDirection == null) {
                return SCROLL_DIRECTION;
            }else{
                try {
                    // Locale.ROOT keeps upper-casing independent of the device language, so names
                    // match the enum constants on any device.
                    return ScrollDirectionType.valueOf(scrollDirection.toUpperCase(java.util.Locale.ROOT));
                } catch(IllegalArgumentException e) {
                    return SCROLL_DIRECTION;
                }
            }
        }
    }
    /*
     * スクロール方向の初期値
     */

    public static final ScrollDirectionType SCROLL_DIRECTION = ScrollDirectionType.HORIZONTAL;

}
