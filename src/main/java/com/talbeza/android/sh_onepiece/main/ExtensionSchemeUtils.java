/*
 * Static helpers that route app-specific URIs through UriAction, building a fresh UriAction for
 * the given context on each call. The two-argument handleExtensionScheme passes a non-null URL
 * straight to UriAction. The viewer-link overload skips http and https, lets UriAction handle what
 * it can, and otherwise reports network connectivity to a listener. doUriAction sorts a URI into
 * browser or in-app and reports the result, createIntent builds a view intent aimed at
 * ToMainActivityAndOtherTranslatorActivity, and willHandleViewerUri asks UriAction whether a URI
 * is a viewer one. No state is kept between calls.
 */
package com.talbeza.android.sh_onepiece.main;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.talbeza.android.sh_onepiece.UriAction;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;

/**
 * アプリ独自スキームのURI（com-access-store:// など）を {@link UriAction} で処理するための共通関数
 */
public final class ExtensionSchemeUtils {

    private ExtensionSchemeUtils() {
    }

    /**
     * ビューアからのリンクで、アプリが処理しないスキームだったときに、通信の可否を受け取るリスナー
     */
    public interface ExtensionSchemeListener {
        /** @param isCheckConnectSuccess 通信できる状態なら true */
        void onCheckConnect(boolean isCheckConnectSuccess);
    }

    /**
     * URIの処理の仕方の判定結果を受け取るリスナー
     */
    public interface DoUriActionListener {
        /**
         * @param existPackage         アプリの画面で開くURIなら true
         * @param needReview           ブラウザや動画など、アプリの外で開くURIなら true
         * @param cancelProgressDialog 表示中の確認ダイアログを閉じてよければ true
         */
        void onResult(boolean existPackage, boolean needReview, boolean cancelProgressDialog);
    }

    /**
     * URIを処理する
     *
     * @return 処理するリスナーがあれば true
     */
    public static boolean handleExtensionScheme(Context context, String url) {
        // Null is refused here, so only non-null strings reach UriAction.handleUri, whose result
        // is returned unchanged.
        if (url == null) {
            return false;
        }
        return new UriAction(context).handleUri(url);
    }

    /**
     * ビューア内のリンクを処理する。http/https は呼び出し元が開くので何もしない。
     * アプリが処理できるURIは処理する（ただしPPVのコンテンツでは、許可がなければアプリの画面へ移らない）。
     * アプリが処理できないスキームなら、通信の可否を listener に渡す。
     *
     * @param item 表示中のコンテンツ
     */
    public static void handleExtensionScheme(Context context, String url, MGOnlineContentsListItem item,
                                             boolean isPpvContent, boolean allowNativeScheme, ExtensionSchemeListener listener) {
        String scheme = Uri.parse(url).getScheme();
        // A URI without a scheme, such as a relative path, gives null and is ignored like http and
        // https. The comparison ignores case, so "HTTPS" also returns here.
        if (scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return;
        }
        UriAction uriAction = new UriAction(context);
        // URIs that UriAction can handle never reach the listener, even when the PPV check below
        // stops them.
        if (uriAction.canHandleUri(url)) {
            // For example, isPpvContent true with allowNativeScheme false drops the URI without a
            // word, while non-PPV content is always handled.
            if (!isPpvContent || allowNativeScheme) {
                uriAction.handleUri(url);
            }
            return;
        }
        // Only schemes UriAction cannot handle get here, and a null listener makes the call do
        // nothing. Connectivity is checked at once, on the caller's thread.
        if (listener != null) {
            listener.onCheckConnect(isConnected(context));
        }
    }

    /**
     * URIをどう処理するかを判定して listener に渡す
     */
    public static void doUriAction(Context context, String url, DoUriActionListener listener) {
        UriAction uriAction = new UriAction(context);
        boolean browser = uriAction.isBrowserUri(url);
        // Browser URIs are never also treated as in-app, so at most one of the first two flags is
        // true, and the third always equals the browser flag; a browser URI gives (false, true,
        // true).
        boolean inApp = !browser && uriAction.canHandleUri(url);
        listener.onResult(inApp, browser, browser);
    }

    /**
     * URIを渡してメイン画面を開くIntentを作る
     *
     * @param otherService 併せて起動するサービスのクラス名（null可）
     */
    public static Intent createIntent(Context context, String url, String otherService) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setComponent(new ComponentName(context, ToMainActivityAndOtherTranslatorActivity.class));
        // Without otherService the extra is left out entirely rather than stored as null.
        if (otherService != null) {
            intent.putExtra("OTHER_SERVICE", otherService);
        }
        return intent;
    }

    /**
     * ビューアを開くURI（com-access-view:// など）なら true
     */
    public static boolean willHandleViewerUri(Context context, String url) {
        return new UriAction(context).isViewerUri(url);
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as offline, which
        // listeners receive as false.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
