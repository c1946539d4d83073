/*
 * Holds only the listener type that pager pages use to report when scrolling starts and ends.
 */
package com.talbeza.android.sh_onepiece.pagerview;

/**
 * ページャーの中の画面に関する定義
 */
public final class PagerView {

    private PagerView() {
    }

    /**
     * ページャーの中の画面のスクロール開始・終了を受け取るリスナー
     */
    public interface PagerScrollListener {
        void onScrollStart();

        void onScrollEnd();
    }
}
