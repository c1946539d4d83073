/*
 * Chooses the analytics implementation and account mode when the class loads. action is always a
 * GoogleAnalyticsAction, and mode is PRODUCT only when SLIM_CONFIG.serverConnectionType is 1.
 * Declares the AnalyticsActionInterface that trackers implement, a no-op implementation, the
 * custom dimension indices, and two helpers for log labels and for the "ga" query parameter.
 * GoogleAnalyticsAction reads mode and appId from here when it builds its tracker.
 */
package com.talbeza.android.sh_onepiece.analytics;

import android.content.Context;
import android.net.Uri;

import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;

public final class AnalyticsConfig {

    /* アナリティック設定
     * サーバ接続情報に応じて利用するアカウント設定を自動で振り分けする。
     */

    public static final String appId = SLIM_CONFIG.appId;
    public static final AnalyticsActionInterface action = new GoogleAnalyticsAction();
    /**
     * For example, a connection type of 1 gives PRODUCT and the production tracker config; 0, 2 or
     * any other value gives TEST.
     */
    public static final AnalyticsMode mode = SLIM_CONFIG.serverConnectionType == 1 ? AnalyticsMode.PRODUCT : AnalyticsMode.TEST;

    enum AnalyticsMode {
        PRODUCT, TEST;
    }

    /**
     * カスタムディメンション定義。
     */
    public enum CustomDimensionIndex {
        /**
         * Each constant carries a fixed dimension number from 1 to 3, meant to be passed to
         * setCustomDimension as its index.
         */
        DAILY_SERIES_ID(1), BONUS_FLOWER(2), PURCHASE_FLOWER(3), ;

        public int index;

        CustomDimensionIndex(final int index) {
            this.index = index;
        }

        /**
         * Returns the number fixed by the constant, for example 2 for BONUS_FLOWER.
         */
        public int getIndex() {
            return this.index;
        }
    }

    /**
     * Every method body is empty, so calls made through this class send nothing and need no
     * setupTracker call.
     */
    static class DummyAnalyticsAction implements AnalyticsActionInterface {
        public DummyAnalyticsAction() {
        }

        @Override
        public void setupTracker(Context context) {
        }

        @Override
        public void trackScreen(String screenName) {
        }

        @Override
        public void sendScreenView(String screenName, String title, String page) {
        }

        @Override
        public void sendAddToCart(String productId, String productName, String category, double unitPrice, int quantity, String variant) {
        }

        @Override
        public void sendPurchase(String productId, String productName, String category, double price,
                int quantity, String variant, String transactionId, double totalPrice, String currencyCode) {
        }

        @Override
        public void sendProductView(String screenName, String productName) {
        }

        @Override
        public void sendEvent(String category, String action, String label, String title, String page, Long eventValue) {
        }

        @Override
        public void sendEvent(String currentScreen, String category, String action,
                String label, String title, String page, Long eventValue) {
        }

        @Override
        public void setCustomDimension(final int index, final String customDimension) {
        }


    }

    /**
     * The two sendEvent overloads differ only by a leading screen name, and
     * GoogleAnalyticsAction's shorter overload passes null for it.
     */
    public interface AnalyticsActionInterface {

        void setupTracker(Context context);

        void trackScreen(String screenName);

        void sendScreenView(String screenName, String title, String page);

        void sendAddToCart(String productId, String productName, String category, double unitPrice, int quantity, String variant);

        void sendPurchase(String productId, String productName, String category, double price, int quantity, String variant, String transactionId,
                double totalPrice, String currencyCode);

        void sendProductView(String screenName, String productName);

        void sendEvent(final String category, final String action, final String label, final String title, final String page, final Long eventValue);

        void sendEvent(final String screenName, final String category, final String action, final String label, final String title, final String page, final Long eventValue);

        void setCustomDimension(final int index, final String customDimension);

    }

    /**
     * ログ表示用のフォーマット <br>
     * example : 1ログ  2ログ  3ログ
     */
    public static String getLogLabel(int point) {
        // The number is followed by the suffix, so 12 gives "12ログ"; a negative point keeps its
        // minus sign.
        final StringBuilder builder = new StringBuilder();
        builder.append(point).append("ログ").toString();
        return builder.toString();
    }

    /**
     * google analyticsのgaクエリを取り出すユーティリティメソッド。
     *
     * @return WebパラメータにgaQueryがない場合はnullを返します。
     */
    public static String getGaQueryParam(final String aUrl) {
        // A null URL returns null without parsing.
        if (aUrl == null) {
            return null;
        }
        final Uri uri = Uri.parse(aUrl);
        if (uri == null) {
            return null;
        }
        // Returns null when there is no "ga" parameter; a URL ending in "?ga=abc&x=1" yields
        // "abc". Android's Uri throws UnsupportedOperationException for non-hierarchical URIs such
        // as "mailto:" ones.
        return uri.getQueryParameter("ga");
    }

}
