/*
 * Only groups an empty interface for the ad screen's callback receiver under two classes whose
 * private constructors block creation.
 */
package com.talbeza.android.sh_onepiece.promotion;

/**
 * 自社広告（ネット広告）の表示制御の定義
 */
public final class PublisEnhancedCreateJsonAd {

    private PublisEnhancedCreateJsonAd() {
    }

    /**
     * ネット広告の画面の表示を制御する
     */
    public static final class NetAdActionViewController {

        private NetAdActionViewController() {
        }

        /**
         * 広告の画面から依頼を受け取る側が実装するインターフェース
         */
        public interface NetAdActionViewControllerInterface {
        }
    }
}
