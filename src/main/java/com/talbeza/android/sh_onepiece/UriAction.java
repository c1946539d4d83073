/*
 * Routes URI strings to in-app actions through an ordered list of listener objects. Each listener
 * claims URIs by scheme, or a few web addresses by host, and handleUri hands a URI to the first
 * listener that claims it. Most listeners turn query parameters or path pieces into arguments and
 * call invokeExtendByAction. That method finds a UriActionExtendInterface method by name through
 * reflection and tries it on each extension in the shared static list until one returns true. The
 * webview, browser, mail, tel and YouTube listeners launch an Android Intent when no extension
 * accepts. URIs whose scheme is one of SLIM_CONFIG.bundleIds carry another URI in their uri query
 * parameter, which the query methods and the embedded listener unwrap first.
 */
package com.talbeza.android.sh_onepiece;

import com.talbeza.android.util.DebugLogger;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.preference.AccountAuthUriChecker;
import com.talbeza.android.sh_onepiece.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 指定URIに対して所定のイベント処理を実行する
 */
public class UriAction {

    /**
     * Shared by every UriAction instance because it is static. registerExtendInterface inserts at
     * the front, so the most recently registered extension is asked first. While the list is
     * empty, invokeExtendByAction returns false at once. Listeners that rely only on extensions
     * then report failure, and the Intent-based ones go straight to their fallback.
     */
    public static final ArrayList<UriActionExtendInterface> extendInterfaces = new ArrayList<UriActionExtendInterface>();

    /**
     * そのURIを処理できるリスナーがあるかどうかを調べる
     * @param uri チェック対象URI
     * @return このURIを処理可能なUriActionListenerがあれば true、
     *         それ以外の場合は false が返る
     */
    public boolean canHandleUri(String uri) {
        // A wrapper URI is judged by the URI in its uri query parameter, not by its own scheme.
        // The wrapper is first passed through the normalize method of the com.talbeza.android.util
        // StringUtils, not the imported one, and then the parameter is read.
        if (embeddedUriListener.canHandle(uri)) {
            uri = extractEmbeddedUri(com.talbeza.android.util.StringUtils.normalize(uri));
        }
        // A wrapper without a uri parameter unwraps to null and is reported as not handleable.
        if (uri == null){
            return false;
        }
        // Asks listeners in constructor order and stops at the first match. Unlike handleUri, no
        // handler is run.
        for (UriActionListener listener : listeners) {
            if (listener.canHandle(uri)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param uri URI
     * @return URIが無い場合、またはリワード・コインイベント・ブラウザ・youtubeのURIなら true
     */
    public boolean isHandledUri (String uri) {
        // Unwraps exactly like canHandleUri, but a wrapper with no uri parameter counts as handled
        // here, the opposite of canHandleUri's answer.
        if (embeddedUriListener.canHandle(uri)) {
            uri = extractEmbeddedUri(com.talbeza.android.util.StringUtils.normalize(uri));
        }
        if (uri == null){
            return true;
        }

        if (   rewardListener.canHandle(uri)
            || coinEventListener.canHandle(uri)
            || browserListener.canHandle(uri)
            || youtubeListener.canHandle(uri)){
            return true;
        }

        return false;
    }

    /**
     * @param uri URI
     * @return ブラウザまたはyoutubeのURIなら true
     */
    public boolean isBrowserUri (String uri) {
        if (embeddedUriListener.canHandle(uri)) {
            uri = extractEmbeddedUri(com.talbeza.android.util.StringUtils.normalize(uri));
        }
        // A wrapper without a uri parameter gives false.
        if (uri == null) {
            return false;
        }

        return browserListener.canHandle(uri) || youtubeListener.canHandle(uri);
    }

    /**
     * @param uri URI
     * @return true なら ビューアーURI
     */
    public boolean isViewerUri (String uri) {
        if (embeddedUriListener.canHandle(uri)) {
            uri = extractEmbeddedUri(com.talbeza.android.util.StringUtils.normalize(uri));
        }
        if (uri == null) {
            return false;
        }

        // Only the com-access-view scheme, after any unwrapping, counts as a viewer URI.
        return viewerListener.canHandle(uri);
    }

    /**
     * 処理対象URIの種類(このクラスが対応するURIのscheme毎に区別している)に応じた
     * 処理クラスへの参照を保持する。
     * UriActionListenerのインターフェースを満たす実クラスとして、
     * {@link UriAction#netAdListener}, {@link UriAction#storeListener}などを用意している。
     */
    public final ArrayList<UriActionListener> listeners;
    /**
     * Used by the Intent fallbacks of the webview, browser, mail, tel and YouTube listeners to
     * start an activity.
     */
    public final Context context;

    /**
     * com-access-nedadから始まるURIの処理クラス
     */
    public final UriActionListener netAdListener = new UriActionListener() {

        @Override
        public boolean canHandle(String uri) {
            return hasScheme(uri, "com-access-nedad");
        }

        @Override
        public boolean handle(String uri) {
            // The spot query parameter reaches the extension as null when absent. The result is
            // whatever the extensions answer, with no fallback.
            Uri parsedUri = Uri.parse(uri);
            String spotId = parsedUri.getQueryParameter("spot");
            if (invokeExtendByAction("openNetAd", uri, spotId)) {
                return true;
            }

            return false;
        }

    };

    /**
     * com-access-storeから始まるURIの処理クラス
     */
    public final UriActionListener storeListener = new UriActionListener() {

        @Override
        public boolean canHandle(String uri) {
            return hasScheme(uri, "com-access-store");
        }

        @Override
        public boolean handle(String uri) {
            // Every parameter is read up front; each missing one is null and is passed on as null.
            Uri uriObj = Uri.parse(uri);
            String seriesID = uriObj.getQueryParameter("id");
            String tagGroup = uriObj.getQueryParameter("taggroup");
            String tag = uriObj.getQueryParameter("tag");
            String searchWords = uriObj.getQueryParameter("search");
            String sequelSeriesId = uriObj.getQueryParameter("sequel_id");
            String wording = uriObj.getQueryParameter("wording");
            String authorId = uriObj.getQueryParameter("author");

            String host = uriObj.getSchemeSpecificPart();
            if (host != null) {
                if (host.startsWith("//serials") && invokeExtendByAction("openSerialScreen", uri)){
                    return true;
                } else if (host.startsWith("//authors") && invokeExtendByAction("openAuthorScreen", uri)) {
                    return true;
                } else if (host.startsWith("//works") && invokeExtendByAction("openWorksScreen", uri)) {
                    return true;
                } else if (host.startsWith("//ppv") && invokeExtendByAction("openWorksSearchScreen", uri)) {
                    return true;
                } else if (host.startsWith("//datasearch") && invokeExtendByAction("openDataSearch", uri)) {
                    return true;
                }
            }

            if (seriesID != null && invokeExtendByAction("openStoreContent", uri, seriesID)) {
                return true;
            }
            if (tagGroup != null && tag != null && invokeExtendByAction("openStoreTag", uri, tagGroup, tag, wording)) {
                return true;
            }
            if (sequelSeriesId != null && invokeExtendByAction("openStoreSequelContent", uri, sequelSeriesId, wording)) {
                return true;
            }
            if (authorId != null && invokeExtendByAction("openStoreSearchSeriesScreen", uri)) {
                return true;
            }
            // Last resort, tried for every store URI that got this far, even without a search
            // parameter, in which case the term argument is null.
            if (invokeExtendByAction("openStoreSearch", uri, searchWords, wording)) {
                return true;
            }
            return false;
        }

    };
    /**
     * special collectionのページに遷移
     */
    public final UriActionListener featureListener = new UriActionListener() {

        @Override
        public boolean canHandle(String uri) {
            return hasScheme(uri, "com-access-feature");
        }

        @Override
        public boolean handle(String uri) {
            Uri uriObj = Uri.parse(uri);
            // All feature parameters are optional; absent ones are null.
            String id = uriObj.getQueryParameter("id");
            String categoryName = uriObj.getQueryParameter("category_name");
            String categoryIdToken = uriObj.getQueryParameter("feature_category_id_token");
            String isMinimum = uriObj.getQueryParameter("is_minimum");
            String firstCharacter = uriObj.getQueryParameter("first_character");
            String featureIdToken = uriObj.getQueryParameter("feature_id_token");

            // An empty or missing category_name skips straight to openCollectionSpecial. A
            // relate_character category returns true whatever openCollectionRelated answers. Any
            // other category tries openSpecialCollectionList and, if declined, falls through.
            if (categoryName != null && !categoryName.isEmpty()) {
                if(categoryName.equals("relate_character")) {
                    invokeExtendByAction("openCollectionRelated", uri, featureIdToken);
                    return true;
                }else if (invokeExtendByAction("openSpecialCollectionList", uri, categoryName, categoryIdToken, isMinimum, firstCharacter)) {
                    return true;
                }
            }
            // Only the id value is passed, not the URI itself; it is null when the id parameter is
            // missing.
            if (invokeExtendByAction("openCollectionSpecial", id)) {
                return true;
            }

            return false;
        }

    };

    /**
     * com-access-viewから始まるURIの処理クラス
     */
    public final UriActionListener viewerListener = new UriActionListener() {

        @Override
        public boolean canHandle(String uri) {
            return hasScheme(uri, "com-access-view");
        }

        @Override
        public boolean handle(String uri) {
            Uri uriObj = Uri.parse(uri);
            String seriesIdToken;
            if (uriObj.getPath() != null) {
                int idx = uriObj.getPath().lastIndexOf("/") + 1;
                seriesIdToken = uriObj.getPath().substring(idx);
            } else {
                seriesIdToken = null;
            }
            String orderTargetId = uriObj.getQueryParameter("page");
            if (invokeExtendByAction("openViewer", uri, seriesIdToken, orderTargetId)) {
                return true;
            }
            return false;
        }

    };

    /**
     * com-access-wallpapersから始まるURIの処理クラス
     */
    public final UriActionListener wallpaperListener = new UriActionListener() {

        @Override
        public boolean canHandle(String uri) {
            return hasScheme(uri, "com-access-wallpapers");
        }

        @Override
        public boolean handle(String uri) {
            if (invokeExtendByAction("openWallpaper", uri)) {
                return true;
            }
            return false;
        }

    };

    /**
     * com-access-pvから始まるURIの処理クラス
     */
    public final UriActionListener pvListener = new UriActionListener() {

        @Override
        public boolean canHandle(String uri) {
            return hasScheme(uri, "com-access-pv");
        }

        @Override
        public boolean handle(String uri) {
            if (invokeExtendByAction("openPvList", uri)) {
                return true;
            }
            return false;
        }

    };

    /**
     * com-access-videoから始まるURIの処理クラス
     */
    public final UriActionListener videoListener = new UriActionListener() {

        @Override
        public boolean canHandle(String uri) {
            Uri parsedUri = Uri.parse(uri);
            if (parsedUri.getScheme() != null && parsedUri.getScheme().equals("com-access-video")) {
                return true;
            }
            return false;
        }

        @Override
        public boolean handle(String uri) {
            if (invokeExtendByAction("openVideo", uri)) {
                return true;
            }
            return false;
        }

    };

    /**
     * com-access-webviewから始まるURIの処理クラス
     */
    public final UriActionListener webViewListener = new UriActionListener() {

        @Override
        public boolean canHandle(String uri) {
            return hasScheme(uri, "com-access-webview");
        }

        @Override
        public boolean handle(String uri) {
            Uri parsedUri = Uri.parse(uri);
            String pageUrl = parsedUri.getQueryParameter("url");

            // Without a url parameter the URI is refused before any extension is asked.
            if (pageUrl == null) {
                return false;
            }

            // Extensions receive only the target url, not the wrapping com-access-webview URI.
            if (invokeExtendByAction("openWebView", pageUrl)) {
                return true;
            }

            // The fallback opens the target url with ACTION_VIEW. If no activity can take it, the
            // exception is printed and the method still returns true.
            Intent dialIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl));
            try {
                context.startActivity(dialIntent);
            } catch (android.content.ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        }

    };

    /**
     * com-access-browserから始まるURIの処理クラス
     */
    public final UriActionListener browserListener = new UriActionListener() {

        @Override
        public boolean canHandle(String uri) {
            return hasScheme(uri, "com-access-browser");
        }

        @Override
        public boolean handle(String uri) {
            Uri parsedUri = Uri.parse(uri);
            String pageUrl = parsedUri.getQueryParameter("url");

            // URIs without a url parameter are refused before any extension is asked.
            if (pageUrl == null) {
                return false;
            }

            // Unlike the webview listener, extensions receive the whole com-access-browser URI and
            // must read url themselves.
            if (invokeExtendByAction("openBrowser", uri)) {
                return true;
            }

            // Same fallback as the webview listener: ACTION_VIEW on the target url, reported as
            // handled even when no activity exists.
            Intent dialIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl));
            try {
                context.startActivity(dialIntent);
            } catch (android.content.ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        }

    };

    /**
     * mailto:から始まるURIの処理クラス
     */
    public final UriActionListener mailListener = new UriActionListener() {

        @Override
        public boolean canHandle(String uri) {
            return hasScheme(uri, "mailto");
        }

        @Override
        public boolean handle(String uri) {
            Uri parsedUri = Uri.parse(uri);
            if (invokeExtendByAction("openMailer", uri)) {
                return true;
            }
            // ACTION_SENDTO with the mailto URI as data addresses e-mail apps. A missing mail app
            // is printed and the URI is still reported as handled.
            Intent mailIntent = new Intent(Intent.ACTION_SENDTO, parsedUri);
            try {
                context.startActivity(mailIntent);
            } catch (android.content.ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        }

    };

    /**
     * tel:から始まるURIの処理クラス
     */
    public final UriActionListener telListener = new UriActionListener() {

        @Override
        public boolean canHandle(String uri) {
            return hasScheme(uri, "tel");
        }

        @Override
        public boolean handle(String uri) {
            Uri parsedUri = Uri.parse(uri);
            if (invokeExtendByAction("openDial", uri)) {
                return true;
            }

            // ACTION_DIAL only opens the dialer with the number filled in and does not place the
            // call. A missing dialer still returns true.
            Intent dialIntent = new Intent(Intent.ACTION_DIAL, parsedUri);
            try {
                context.startActivity(dialIntent);
            } catch (android.content.ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        }

    };

    /**
     * SLIM_CONFIG.bundleIds のスキームを持つURIから、埋め込まれたURIを取り出して処理するリスナー
     */
    public final UriActionListener embeddedUriListener = new UriActionListener() {

        @Override
        public boolean canHandle(String uri) {
            // A URI is a wrapper when its scheme equals any configured bundle id, ignoring case.
            for( String bundleId: SLIM_CONFIG.bundleIds){
                if(hasScheme(uri, bundleId)){
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean handle(String uri) {
            // The URI is used as received here because handleUri has already normalized it before
            // calling handle.
            String ruleJsonUri = extractEmbeddedUri(uri);
            if (ruleJsonUri == null) {
                return false;
            }
            // A coin event wrapped in a bundle-id URI is refused, so bonus-coin notifications are
            // only processed when they arrive directly as com-access-coin URIs.
            if(coinEventListener.canHandle(ruleJsonUri)){
                return false;
            }

            // Recursive: the inner URI goes through the full listener list again, and a nested
            // wrapper is unwrapped in turn. handleUri answers true as soon as a listener claims
            // the inner URI, whatever that listener's handle returns.
            return handleUri(ruleJsonUri);
        }

    };

    /**
     * アカウント認証URIの処理クラス
     */
    public final UriActionListener accountAuthListener = new UriActionListener() {
        // One checker per UriAction instance, consulted with the scheme alone.
        public final AccountAuthUriChecker accountAuthUriChecker = new AccountAuthUriChecker();
        @Override
        public boolean canHandle(String uri) {
            String scheme = Uri.parse(uri).getScheme();
            // URIs without a scheme are refused before the checker is consulted.
            if (null == scheme){return false;}
            return accountAuthUriChecker.isAccountAuthScheme(scheme);
        }

        @Override
        public boolean handle(String uri) {
            return invokeExtendByAction("openAccountAuthScreen",uri);
        }

    };

    /**
     * com-access-news:から始まるURIの処理クラス
     */
    public final UriActionListener newsListener = new UriActionListener() {

        @Override
        public boolean canHandle(String uri) {
            return hasScheme(uri, "com-access-news");
        }

        @Override
        public boolean handle(String uri) {
            if (invokeExtendByAction("openNews", uri)) {
                return true;
            }

            return false;
        }

    };

    /**
     * com-access-bookshelfから始まるURIの処理クラス
     */
    public final UriActionListener bookshelfListener = new UriActionListener() {
        @Override
        public boolean canHandle(String uri) {
            return hasScheme(uri, "com-access-bookshelf");
        }

        @Override
        public boolean handle(String uri) {
            return invokeExtendByAction("openBookShelf", uri);
        }
    };

    /**
     *
     * com-access-lastbook:から始まるURIの処理クラス
     */
    public final UriActionListener lastBookListener = new UriActionListener() {
        @Override
        public boolean canHandle(String uri) {
            return hasScheme(uri, "com-access-lastbook");
        }

        @Override
        public boolean handle(String uri) {
            return invokeExtendByAction("openLastBook", uri);
        }
    };


    /**
     * com-access-coin://notifyeventで始まるURLを解析するリスナー
	 */
	public final UriActionListener coinEventListener = new UriActionListener() {

		@Override
		public boolean canHandle(String uri) {
			if (uri.startsWith("com-access-coin://notifyevent")) {
				return true;
			}
			return false;
		}

		@Override
		public boolean handle(String uri) {
			Uri parsed = Uri.parse(uri);
			// A missing event_id_token or result_code reaches the extension as null.
			String eventId = parsed.getQueryParameter("event_id_token");
			String resultCode = parsed.getQueryParameter("result_code");
			return invokeExtendByAction("notifyCustomEventCompleteForBonusCoin", uri, eventId, resultCode);
		}

	};

    /**
     * マーケットURIの処理クラス
     */
    public final UriActionListener marketListener = new UriActionListener() {

        @Override
        public boolean canHandle(String uri) {
            return hasScheme(uri, "market");
        }

        @Override
        public boolean handle(String uri) {
            if (invokeExtendByAction("openMarket", uri)) {
                return true;
            }
            return false;
        }

    };

    /**
     * リワードのURIの処理クラス
     */
    public final UriActionListener rewardListener = new UriActionListener() {
        @Override
        public boolean canHandle(String uri) {
            return hasScheme(uri, "com-access-reward");
        }

        @Override
        public boolean handle(String uri) {
            Uri parsedUri = Uri.parse(uri);
            // The host is read through the scheme-specific part, as in storeListener. Each of
            // //wall, //detail and //any-wall has its own screen, and any other host returns
            // false. Because //any-wall does not start with //wall, the order of the tests does
            // not change which branch runs.
            String host = parsedUri.getSchemeSpecificPart();

            if (host != null) {
                if (host.startsWith("//wall")) {
                    if (invokeExtendByAction("openWallScreen", uri)) {
                        return true;
                    }
                } else if (host.startsWith("//detail")) {
                    if (invokeExtendByAction("openRewardDetailScreen", uri)) {
                        return true;
                    }
                } else if (host.startsWith("//any-wall")) {
                    if (invokeExtendByAction("openAnyWallScreen", uri)) {
                        return true;
                    }
                }
            }
            return false;
        }
    };


    /**
     * Like several listeners below, hands the whole URI to one extension method and returns its
     * answer, with no fallback.
     */
    public final UriActionListener registerListener = new UriActionListener() {
        @Override
        public boolean canHandle(String uri) {
            return hasScheme(uri, "com-access-register");
        }

        @Override
        public boolean handle(String uri) {
            return invokeExtendByAction("openRegisterScreen", uri);
        }

    };

    public final UriActionListener coinPurchaseListener = new UriActionListener() {
        @Override
        public boolean canHandle(String uri) {
            return hasScheme(uri, "com-access-purchase-coin");
        }

        @Override
        public boolean handle(String uri) {
            return invokeExtendByAction("openCoinPurchaseScreen", uri);
        }

    };

    public final UriActionListener opinionListener = new UriActionListener() {
        @Override
        public boolean canHandle(String uri) {
            return hasScheme(uri, "com-access-opinion");
        }

        @Override
        public boolean handle(String uri) {
            return invokeExtendByAction("openOpinionBox", uri);
        }

    };

    public final UriActionListener inquiryListener = new UriActionListener() {
        @Override
        public boolean canHandle(String uri) {
            return hasScheme(uri, "com-access-inquiry");
        }

        @Override
        public boolean handle(String uri) {
            return invokeExtendByAction("openInquiryForm", uri);
        }

    };

    public final UriActionListener enqueteListener = new UriActionListener() {
        @Override
        public boolean canHandle(String uri) {
            return hasScheme(uri, "com-access-enquete");
        }

        @Override
        public boolean handle(String uri) {
            return invokeExtendByAction("openEnqueteScreen", uri);
        }

    };

	public final UriActionListener subscriptionListener = new UriActionListener() {
        @Override
        public boolean canHandle(String uri) {
            return hasScheme(uri, "com-access-purchase-subscription");
        }

        @Override
        public boolean handle(String uri) {
            String[] splittedUri = uri.split(":///");
            String subscriptionId;
            if (splittedUri.length < 2) {
                return false;
            }
            subscriptionId = splittedUri[1];
            if (subscriptionId == null) {
                return false;
            }
            return invokeExtendByAction("openDetailScreenBySubscriptionId", subscriptionId);
        }

    };

    public final UriActionListener launchAppListener = new UriActionListener() {
        @Override
        public boolean canHandle(String uri) {
            return hasScheme(uri, "com-access-launch-app");
        }

        @Override
        public boolean handle(String uri) {
            // The whole URI, scheme included, is encoded by the imported StringUtils.encodeUrl
            // before dispatch. If the encoding is unsupported, the raw URI is passed instead.
            String encodedUri = uri;
            try {
                encodedUri = StringUtils.encodeUrl(uri);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return invokeExtendByAction("openExternalApp", encodedUri);
        }

    };

    public final UriActionListener searchTopListener = new UriActionListener(){
        @Override
        public boolean canHandle(String uri) {
            return hasScheme(uri, "com-access-search-top");
        }

        @Override
        public boolean handle(String uri)
        {
            return invokeExtendByAction("openSearchTop", uri);
        }
    };

    public final UriActionListener rewardVideoListener = new UriActionListener() {
        @Override
        public boolean canHandle(String uri) {
            return hasScheme(uri, "com-access-shxm05-reward-video");
        }

        @Override
        public boolean handle(String uri) {
            Uri parsedUri = Uri.parse(uri);
            String host = parsedUri.getSchemeSpecificPart();

            // A URI without a scheme-specific part is refused.
            if(host == null)
            {
                return false;
            }

            else if(host.startsWith("//adstir"))
            {
                String adId = parsedUri.getQueryParameter("ad_id");
                String adNo = parsedUri.getQueryParameter("ad_no");
                String mediaId = parsedUri.getQueryParameter("media_id");
                String extendUnitId = parsedUri.getQueryParameter("ad_unit_id");
                // TextUtils.isEmpty treats null and empty alike. Without an ad_unit_id, the ad_id,
                // ad_no and media_id values go to openRewardVideo. Otherwise only the unit id goes
                // to openAdStirAdExchangeVideo, and the other parameters are ignored.
                if(TextUtils.isEmpty(extendUnitId))
                {
                    return invokeExtendByAction("openRewardVideo", uri, adId, adNo, mediaId);
                }
                else
                {
                    return invokeExtendByAction("openAdStirAdExchangeVideo", extendUnitId);
                }
            }

            return false;
        }
    };

    public final UriActionListener wallListener = new UriActionListener() {
        @Override
        public boolean canHandle(String uri) {
            return hasScheme(uri, "com-access-shxm05-reward");
        }

        @Override
        public boolean handle(String uri) {
            Uri parsedUri = Uri.parse(uri);
            String host = parsedUri.getSchemeSpecificPart();

            if(host == null)
            {
                return false;
            }

            else if(host.startsWith("//"))
            {
                // The URI is replaced by what DebugLogger.append returns for it and the fixed text
                // wall?s=ca. That value, not the original URI, is what openWallScreen receives.
                uri = DebugLogger.append(uri, "wall?s=ca");
                return invokeExtendByAction("openWallScreen", uri);
            }

            return false;
        }
    };

    public final UriActionListener vuforiaListener = new UriActionListener() {
        @Override
        public boolean canHandle(String uri) {
            return hasScheme(uri, "com-access-shxm05-vuforia");
        }

        @Override
        public boolean handle(String uri) {
            // Passes the URI unchanged; this listener has no fallback.
            return invokeExtendByAction("openVuforiaScreen", uri);
        }
    };

    public final UriActionListener minigameListener = new UriActionListener() {
        @Override
        public boolean canHandle(String uri) {
            return hasScheme(uri, "com-access-shxm05-minigame");
        }

        @Override
        public boolean handle(String uri) {
            Uri parsedUri = Uri.parse(uri);
            // Only the url parameter is passed, so the extension receives null when it is absent.
            String url = parsedUri.getQueryParameter("url");
            return invokeExtendByAction("openMinigame", url);
        }
    };

    /**
     * 外部URLを開くリスナー youtube関連
     */
    public final UriActionListener youtubeListener = new UriActionListener() {

        @Override
        public boolean canHandle(String uri) {
            Uri parsedUri = Uri.parse(uri);
            return parsedUri.getAuthority() != null && parsedUri.getAuthority().equals("www.youtube.com");
        }

        @Override
        public boolean handle(String uri) {
            if (invokeExtendByAction("openYoutube", uri)) {
                return true;
            }

            // The fallback opens the original URI itself with ACTION_VIEW, and a missing handler
            // still counts as handled.
            Intent pageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            try {
                context.startActivity(pageIntent);
            } catch (android.content.ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        }

    };

    /**
     * itunes.apple.com のURIを何もせず処理済みとして扱うリスナー
     */
    public final UriActionListener itunesListener = new UriActionListener() {
        @Override
        public boolean canHandle(String uri) {
            // Host match only, so any scheme with host itunes.apple.com is claimed.
            Uri parsedUri = Uri.parse(uri);
            return parsedUri.getHost() != null &&
                    parsedUri.getHost().equals("itunes.apple.com");

        }

        @Override
        public boolean handle(String uri) {
            // Returns true without asking any extension, so such links are consumed without any
            // visible action.
            return true;
        }

    };

    /**
     * コンテンツリスト
     */
    public final UriActionListener contentsListener = new UriActionListener() {

        @Override
        public boolean canHandle(String uri) {
            return hasScheme(uri, "com-access-contents");
        }

        @Override
        public boolean handle(String uri) {
            // Passes the URI as is; there is no fallback when extensions decline.
            if (invokeExtendByAction("openContentsList", uri)) {
                return true;
            }

            return false;
        }

    };

    /**
     * ゲームリスト
     */
    public final UriActionListener gameListener = new UriActionListener() {

        @Override
        public boolean canHandle(String uri) {
            return hasScheme(uri, "com-access-game");
        }

        @Override
        public boolean handle(String uri) {
            Uri parsedUri = Uri.parse(uri);
            String host = parsedUri.getAuthority();

            if (invokeExtendByAction("openGame", uri, host)) {
                return true;
            }

            return false;
        }

    };

    /**
     * URIを処理可能な最初のリスナーに処理させる
     * @param url URL
     * @return true 処理するリスナーがあった false 未処理
     */
    public boolean handleUri(String url) {
        // canHandle sees the URI as given, but handle receives the normalized form. The first
        // claiming listener wins, so constructor order matters. The method returns true once a
        // listener claims the URI, even when that listener's handle reported failure; false only
        // means no listener claimed it.
        for (UriActionListener listener : listeners) {
            if (listener.canHandle(url)) {
                listener.handle(com.talbeza.android.util.StringUtils.normalize(url));
                
                return true;
            }
        }

        return false;
    }

    
    public UriAction(Context context) {
        this.context = context;

        listeners = new ArrayList<UriActionListener>();
        listeners.add(netAdListener);
        listeners.add(storeListener);
        listeners.add(viewerListener);
        listeners.add(webViewListener);
        listeners.add(itunesListener);
        listeners.add(youtubeListener);
        listeners.add(contentsListener);
        listeners.add(gameListener);
        listeners.add(wallpaperListener);
        listeners.add(pvListener);
        listeners.add(videoListener);
        listeners.add(browserListener);
        listeners.add(mailListener);
        listeners.add(telListener);
        listeners.add(embeddedUriListener);
        listeners.add(newsListener);
        listeners.add(accountAuthListener);
        listeners.add(bookshelfListener);
        listeners.add(lastBookListener);
		listeners.add(coinEventListener);
        listeners.add(marketListener);
        listeners.add(rewardListener);
        listeners.add(registerListener);
        listeners.add(coinPurchaseListener);
        listeners.add(opinionListener);
        listeners.add(inquiryListener);
        listeners.add(enqueteListener);
		listeners.add(subscriptionListener);
        listeners.add(launchAppListener);

        listeners.add(rewardVideoListener);
        listeners.add(wallListener);
        listeners.add(vuforiaListener);
        listeners.add(minigameListener);
        listeners.add(searchTopListener);
        listeners.add(featureListener);
    }

    /**
     * UriActionListener のインタフェース
     *
     */
    interface UriActionListener {

        /**
         * そのURIに対して処理を行うことができるのか？
         * @param uri 外部から指定されたURI
         * @return このURIが処理可能なら true、それ以外は false が返る
         */
        abstract boolean canHandle(String uri);

        /**
         * URI処理をトリガーする
         * @param uri 外部から指定されて、{@link UriActionListener#canHandle} を通過した後のURI
         * @return true：問題なく処理できたことを示すステータス
         *         false：何らかの原因でURIの処理ができなかったことを示すステータス
         */
        abstract boolean handle(String uri);
    }

    /** 拡張をつかうばあい */
    public static interface UriActionExtendInterface {

        /**
         * spot設定用URIが呼び出された場合<br>
         * spot id が渡される<br>
         * @return true なら処理済み
         */
        boolean openNetAd(String uri, String spot);
        /**
         * ストア検索を開く<br>
         * @return true なら処理済み
         */
        boolean openStoreSearch(String uri, String term, String wording);

        /** シリーズ検索画面を開く */
        boolean openStoreSearchSeriesScreen(String uri);
        /**
         * Called by storeListener with the id query parameter when it is present.
         */
        boolean openStoreContent(String uri,String id);
        /** 詳細検索::作品一覧 */
        boolean openStoreTag(String uri, String tagGroup, String tag, String wording);
        /**
         * Called by storeListener with the sequel_id and wording parameters.
         */
        boolean openStoreSequelContent(String uri, String id, String wording);
        /** 著者一覧 */
        boolean openAuthorScreen(String uri);
        /** シリーズ一覧 */
        boolean openSerialScreen(String uri);
        /** 作品一覧 */
        boolean openWorksScreen(String uri);
        /** 作品一覧：詳細検索一覧 */
        boolean openWorksSearchScreen(String uri);
        /** ネットビューワー */
        boolean openViewer(String uri, String id, String orderTargetId);
        /** youtubeのURIを開く */
        boolean openYoutube(String uri);
        /** WebViewでURLを開く */
        boolean openWebView(String uri);
        /** コンテンツリスト */
        boolean openContentsList(String uri);
        
        /** ゲームリスト */
        boolean openGame(String uri, String tab);
        /** 壁紙の設定 */
        boolean openWallpaper(String uri);
        /** 映像の再生 */
        boolean openPvList(String uri);
        /** ビデオを開く */
        boolean openVideo(String uri);
        /** ブラウザ起動 */
        boolean openBrowser(String uri);
        /** メーラー起動 */
        boolean openMailer(String uri);
        /** 電話起動 */
        boolean openDial(String uri);
        /** <p>ストアなど外部画面に飛ばすためのインターフェイス</p> */
        boolean openItunes(String uri);
        /** <p>お知らせ画面に飛ばすためのインターフェイス</p> */
        boolean openNews(String uri);

        /** <p>アカウント認証画面を開く</p> */
        boolean openAccountAuthScreen(String uri);

        /**
         * 本棚を開くインターフェース
         */
        boolean openBookShelf(String packageUri);
        /**
         * 最新巻を購入画面に遷移するインターフェース
         */
        boolean openLastBook(String packageUri);

        /** リワードを開く */
        boolean openReward(String uri);

        /** マーケット起動 */
        boolean openMarket(String uri);

        /** カスタムアクションイベント処理(ボーナスコイン付与の為の結果送信) */
        boolean notifyCustomEventCompleteForBonusCoin(String uri, String eventId, String resultCode);

        /** 会員登録画面 */
        boolean openRegisterScreen(String uri);

        /** 特殊コレクション画面へ遷移 */
        boolean openCollectionSpecial(String uri);

        /** 特殊コレクションのタグ一覧画面へ遷移 */
        boolean openSpecialCollectionList(String uri, String categoryName, String categoryIdToken, String isMinimum, String firstCharacter);
        
        /** 関連キャラクター画面へ遷移 */
        boolean openCollectionRelated(String uri, String featureIdToken);

        /** コイン課金画面 */
        boolean openCoinPurchaseScreen(String uri);

        /** 意見箱を開く */
        boolean openOpinionBox(String uri);

        /** 問い合わせを開く */
        boolean openInquiryForm(String uri);

        /** アンケートを開く */
        boolean openEnqueteScreen(String uri);

				/** 定期購読情報画面へ遷移 */
				boolean openDetailScreenBySubscriptionId(String id);

        /** 外部アプリを起動する */
        boolean openExternalApp(String uri);

        /** ビデオを開く */
        boolean openRewardVideo(String uri, String adId, String adNo, String mediaId);
        /** ビデオを開く */
        boolean openAdStirAdExchangeVideo(String extendUnitId);
        /** ウォールを開く */
        boolean openWallScreen(String uri);

        boolean openRewardDetailScreen(String uri);

        boolean openAnyWallScreen(String uri);

        /** Vuforia画面を開く */
        boolean openVuforiaScreen(String uri);

        /** ミニゲームを開く */
        boolean openMinigame(String uri);

        /** 検索トップを開く */
        boolean openSearchTop(String uri);
        
        /** データ検索を開く */
        boolean openDataSearch(String uri);

    }

    /**
     * Inserting at index 0 gives the newest extension precedence. With A registered and then B,
     * every action is offered to B first and reaches A only if B returns false. Adding the same
     * extension twice makes it be asked twice.
     */
    public static void registerExtendInterface(UriActionExtendInterface uaei) {
        extendInterfaces.add(0, uaei);
    }

    /**
     * @param uri 特定のURI
     * @param scheme 指定のスキーム
     * @return boolean trueなら、指定のスキームが付いたURIにマッチしている
     */
    public final boolean hasScheme (String uri, String scheme) {
        Uri uriObj = Uri.parse(uri);
        return uriObj.getScheme() != null && uriObj.getScheme().equalsIgnoreCase(scheme);
    }

    /**
     * 登録された拡張インターフェースの中から、指定名のメソッドを順に呼び出す
     * @return いずれかの拡張が true を返せば true
     */
    public final boolean invokeExtendByAction (String methodName, String... args) {
        // With no registered extension there is no reflection lookup at all.
        if (extendInterfaces.isEmpty()) {
            return false;
        }

        Method method = null;
        // The action string must equal an interface method name exactly; a misspelt or renamed
        // name finds nothing, and the call returns false without any error. Only the name is
        // compared, so the first method with that name in getMethods order is used.
        Method[] methods = UriActionExtendInterface.class.getMethods();
        for (Method m : methods) {
            if (m.getName().equals(methodName)) {
                method = m;
                break;
            }
        }
        if (method == null) {
            return false;
        }

        // Each extension is tried in list order until one returns true.
        for (UriActionExtendInterface inter : extendInterfaces) {
            try {
                // The cast spreads the varargs array into separate arguments instead of passing it
                // as one argument. Null elements stand for missing URI parameters.
                if ((Boolean) method.invoke(inter, (Object[]) args)) {
                    return true;
                }
            } catch (IllegalArgumentException e) {
                // An argument count or type that does not fit the method ends the loop, and the
                // method falls through to false.
                e.printStackTrace();
                break;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return false;
            } catch (InvocationTargetException e) {
                // An exception thrown inside an extension arrives wrapped here and ends dispatch
                // with false, without asking the remaining extensions.
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * URIの uri クエリパラメータに埋め込まれたURIを取り出す。
     *
     * @param embeddedUri URI.
     * @return Extracted URI.
     */
    public final String extractEmbeddedUri(String embeddedUri) {
        // Returns null when the uri parameter is missing. The decoded value is returned, so a
        // percent-encoded inner URI comes back in plain form.
        Uri parsedUri = Uri.parse(embeddedUri);
        return parsedUri.getQueryParameter("uri");
    }
}
