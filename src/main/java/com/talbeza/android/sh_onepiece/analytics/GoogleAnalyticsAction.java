/*
 * Sends screen views, events, ecommerce hits and custom dimensions through one static Google
 * Analytics Tracker shared by all instances. setupTracker must run first, because every send
 * method logs an error and returns while the tracker is null. Setup chooses the production or test
 * config from AnalyticsConfig.mode, then sets the app id, name and version. Most send methods set
 * per-hit fields on the shared tracker, send one hit, and then set those fields back to null. This
 * is needed because values set on a Tracker carry over into its later hits.
 */
package com.talbeza.android.sh_onepiece.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.talbeza.android.sh_onepiece.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

/**
 * Google Analyticsにアクセスするためのクラス。Google Analyticsにアクセスする場合はこちら経由のみにしてください。
 */
public final class GoogleAnalyticsAction implements AnalyticsConfig.AnalyticsActionInterface {

    /**
     * Static, so it is created once per process and shared by every instance; setupTracker will
     * not replace it once it is set.
     */
    public static Tracker tracker;

    /**
     * Google Analyticsの初期化処理を行います。
     */
    @Override
    public void setupTracker(final Context context) {
        //初期化済みです。再設定はできません。
        if (tracker != null) {
            // A repeated call leaves the existing tracker unchanged, including the mode it was
            // built with.
            Log.e("PUBLIS", "GoogleAnalyticsAction:setupAnalyticsTool() tracker has already been initialized.");
            return;
        }

        //初期化処理
        GoogleAnalytics aAnalytics = GoogleAnalytics.getInstance(context);
        aAnalytics.getLogger().setLogLevel(3);
        if (AnalyticsConfig.mode ==AnalyticsConfig.AnalyticsMode.PRODUCT) {
            tracker = aAnalytics.newTracker(R.xml.analytics);
        } else {
            tracker = aAnalytics.newTracker(R.xml.analytics_test);
        }
        tracker.setAppId(AnalyticsConfig.appId);
        tracker.setAppName("PUBLUS");
        tracker.enableAdvertisingIdCollection(true);
        try {
            // If the package lookup fails, the stack trace is printed, no app version is set, and
            // setup still finishes.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            tracker.setAppVersion(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }
    /**
     * 画面名のみを指定してスクリーンビューを送信します。
     */
    @Override
    public void trackScreen(final String aScreenName) {
        // Title and page are passed as null, so this hit carries only the screen name.
        sendScreenView(aScreenName, null, null);
    }

    /**
     * スクリーンビューでトラッキングをします。
     *
     * @param aScreenName 画面名
     * @param aTitle      html title tag
     * @param aPage       画面URL
     */
    @Override
    public void sendScreenView(final String aScreenName, final String aTitle, final String aPage) {
        if (tracker == null) {
            Log.e("PUBLIS", "GoogleAnalyticsAction:sendScreenView() tracker has not been initialized yet.");
            return;
        }
        // Fields are set, the hit is sent, and the fields are then cleared. Without the clearing,
        // this screen name, title and page would be attached to later events.
        tracker.setTitle(aTitle);
        tracker.setPage(aPage);
        tracker.setScreenName(aScreenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        tracker.setScreenName(null);
        tracker.setTitle(null);
        tracker.setPage(null);

    }

    /**
     * イベントのトラッキング。
     */
    @Override
    public void sendEvent(final String aActionType, final String aAction, final String aParams, final String aTitle, final String aPage, final Long aPoint) {
        // Passes a null screen name, so any screen name left on the tracker is cleared for this
        // event.
        sendEvent(null, aActionType, aAction, aParams, aTitle, aPage, aPoint);
    }

    /**
     * イベントの画面名も同時に送れます。
     */
    @Override
    public void sendEvent(final String aCurrentScreen, final String aActionType, final String aAction, final String aParams, final String aTitle, final String aPage,
                                    final Long aPoint) {
        if (tracker == null) {
            Log.e("PUBLIS", "GoogleAnalyticsAction:sendEvent() tracker has not been initialized yet.");
            return;
        }
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        // Null arguments are skipped, so the builder leaves out those fields. For example, a null
        // aPoint sends an event with no value.
        if (aActionType != null) {
            eventBuilder.setCategory(aActionType);
        }
        if (aAction != null) {
            eventBuilder.setAction(aAction);
        }
        if (aParams != null) {
            eventBuilder.setLabel(aParams);
        }
        if (aPoint != null) {
            eventBuilder.setValue(aPoint);
        }
        // Set even when null, so each event carries exactly the screen name given here.
        tracker.setScreenName(aCurrentScreen);

        tracker.setTitle(aTitle);
        tracker.setPage(aPage);
        tracker.send(eventBuilder.build());
        tracker.setTitle(null);
        tracker.setPage(null);
        tracker.setScreenName(null);
    }

    /**
     * 購入情報送信
     */
    @Override
    public void sendPurchase(final String skuId, final String title, final String slimItemId, final double fee,
                             final int quantity, final String itemCategoryName, final String transactionId, final double totalFee, final String currencyCode) {
        if (tracker == null) {
            Log.e("PUBLIS", "GoogleAnalyticsAction:sendEcommerce() tracker has not been initialized yet.");
            return;
        }
        // A null transaction id is sent as "DUMMY".
        String logTransactionId = transactionId != null ? transactionId : "DUMMY";

        final Product product = new Product();
        product.setId(skuId);
        product.setName(title);
        // The code puts slimItemId in the product's category and itemCategoryName in its variant.
        product.setCategory(slimItemId);
        product.setPrice(fee);
        product.setQuantity(quantity);
        product.setVariant(itemCategoryName);

        final ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE);
        productAction.setTransactionId(logTransactionId);
        productAction.setTransactionAffiliation("Google Play");
        productAction.setCheckoutStep(1);
        // Revenue is totalFee as passed in and is not computed from fee and quantity. For example,
        // a fee of 120 with a quantity of 2 needs the caller to pass 240. Tax and shipping are
        // always 0.
        productAction.setTransactionRevenue(totalFee);
        productAction.setTransactionTax(0);
        productAction.setTransactionShipping(0);

        final HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setAction(ProductAction.ACTION_PURCHASE);
        builder.setProductAction(productAction);
        builder.addProduct(product);

        // 取引の通貨コードを設定
        tracker.set("&cu", currencyCode);
        tracker.send(builder.build());
        tracker.set("&cu", null);
    }

    /**
     * 商品の表示時に送ります。
     */
    @Override
    public void sendProductView(final String screenName, final String title) {

        if (tracker == null) {
            Log.e("PUBLIS", "GoogleAnalyticsAction:sendEcommerceForDisplayOfProducts() tracker has not been initialized yet.");
            return;
        }

        final Product product = new Product();
        // Only the product name is set. The detail action is sent as a screen-view hit under the
        // given screen name.
        product.setName(title);

        final ProductAction productAction = new ProductAction(ProductAction.ACTION_DETAIL);

        final HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
        builder.setProductAction(productAction);
        builder.addProduct(product);

        tracker.setScreenName(screenName);
        tracker.send(builder.build());
        tracker.setScreenName(null);
    }

    /**
     * カートへ商品を追加する際に呼ばれます。
     */
    @Override
    public void sendAddToCart(final String skuId, final String title, final String slimItemId, final double fee,final int quantity, final String itemCategoryName) {
        if (tracker == null) {
            Log.e("PUBLIS", "GoogleAnalyticsAction:sendEcommerceForAddingToCart() tracker has not been initialized yet.");
            return;
        }

        final Product product = new Product();
        product.setId(skuId);
        product.setName(title);
        product.setCategory(slimItemId);
        product.setPrice(fee);
        product.setQuantity(quantity);
        product.setVariant(itemCategoryName);

        // Unlike the other send methods, this one sets no screen name, title or page and resets
        // nothing.
        final ProductAction productAction = new ProductAction(ProductAction.ACTION_ADD);

        final HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setAction(ProductAction.ACTION_ADD);
        builder.setProductAction(productAction);
        builder.addProduct(product);
        tracker.send(builder.build());
    }

    @Override
    public void setCustomDimension(final int index, final String value) {
        if (tracker == null) {
            Log.e("PUBLIS", "GoogleAnalyticsAction:sendCustomDimension() tracker has not been initialized yet.");
            return;
        }

        // Sends a separate event hit carrying only this dimension; nothing is stored on the
        // tracker. For example, CustomDimensionIndex.BONUS_FLOWER.getIndex() gives index 2.
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        eventBuilder.setCustomDimension(index, value);
        tracker.send(eventBuilder.build());
    }
}
