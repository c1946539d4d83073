/*
 * Shows a panel of navigation buttons for the special collection: most buttons ask the listener to
 * open a store screen, the log album button opens a browser page, and the help button launches an
 * extension scheme. After each handled tap, one analytics event is sent with a per-button label.
 * The constructor also builds an ExtendUriAction from the base view's managers and adds it to
 * UriAction's shared registry. releaseResources takes it out of that registry, so each constructed
 * view needs a matching release call or its action stays registered.
 */
package com.talbeza.android.sh_onepiece.store.special;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.talbeza.android.sh_onepiece.BrowserStarter;
import com.talbeza.android.sh_onepiece.ExtendUriAction;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.UriAction;
import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.main.ExtensionSchemeUtils;
import com.talbeza.android.sh_onepiece.store.BaseSearchProgressView;
import com.talbeza.android.sh_onepiece.store.ImplExtendActionInterfaceForActivity;
import com.talbeza.android.sh_onepiece.store.StoreConfig;

/**
 *  　本viewでは、特集のカテゴリボタン一覧などの、
 *  　ナビゲーション的なコンテンツリストを表示する
 *
 */
public class SpecialCollectionTopCategoryListView extends BaseSearchProgressView
    implements View.OnClickListener {

    /**
     * Root of the inflated button layout; the constructor adds it to this view and looks up every
     * button inside it.
     */
    public LinearLayout contentView;

    /**
     * Implemented by the hosting screen. For the first three buttons, title and categoryId arrive
     * as null; the container buttons pass a localized title and a fixed category id.
     */
    interface OnCategoryListListener {
        void openScreen(StoreConfig.StoreScreenType storeScreenType, String title, String categoryId, boolean showSubCategorySpinners);
    }

    /**
     * Must be set through setCategoryListListener before a category button is tapped, because
     * onClick calls it without checking for null.
     */
    public OnCategoryListListener categoryListListener = null;

    //UriAction
    public ExtendUriAction uriAction;

    public SpecialCollectionTopCategoryListView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so it joins the hierarchy only through the addView call below.
        contentView = (LinearLayout)inflater.inflate(R.layout.special_top_category_view, null);

        // All buttons share this view as their click listener, and onClick tells them apart by
        // view id.
        contentView.findViewById(R.id.btn_50_on).setOnClickListener(this);
        contentView.findViewById(R.id.btn_month_birthday).setOnClickListener(this);
        contentView.findViewById(R.id.btn_wanted).setOnClickListener(this);
        contentView.findViewById(R.id.btn_devil_fruit).setOnClickListener(this);
        contentView.findViewById(R.id.btn_force).setOnClickListener(this);
        contentView.findViewById(R.id.btn_cover_series).setOnClickListener(this);
        contentView.findViewById(R.id.btn_other).setOnClickListener(this);
        contentView.findViewById(R.id.btn_log_album).setOnClickListener(this);
        contentView.findViewById(R.id.btn_help).setOnClickListener(this);

        addView(contentView);
        uriAction = new ExtendUriAction(this.context);
        // Takes the manager fields inherited from BaseSearchProgressView as they stand at
        // construction time.
        uriAction.setManagers(purchaseContentsManager, databaseManager, downloadManager, downloadServiceManager,
                fileManager, accountManager, syncManager, coinManager);
        uriAction.setExtendActionInterface(new ImplExtendActionInterfaceForActivity(this.context, purchaseContentsManager, coinManager));
        // Registers into UriAction's static registry, where the action outlives this view until
        // releaseResources removes the same instance.
        UriAction.registerExtendInterface(uriAction);
    }

    @Override
    public void releaseResources() {
        if (uriAction != null) {
            // Only the URI action registered in the constructor is released here.
            UriAction.extendInterfaces.remove(uriAction);
        }
    }

    @Override
    public void onClick(View v) {

        // Stays null for an unknown id, which skips the analytics event below.
        String gaLabel = null;
        switch (v.getId()) {
            case R.id.btn_50_on:
                categoryListListener.openScreen(StoreConfig.StoreScreenType.SPECIAL_COLLECTION_FIFTY_ON_VIEW, null, null, true);
                gaLabel = "features_50on";
                break;

            case R.id.btn_month_birthday:
                categoryListListener.openScreen(StoreConfig.StoreScreenType.SPECIAL_COLLECTION_MONTH_BIRTHDAY_VIEW, null, null, true);
                gaLabel = "features_birth";
                break;

            case R.id.btn_wanted:
                categoryListListener.openScreen(StoreConfig.StoreScreenType.SPECIAL_COLLECTION_WANTED_VIEW, null, null, true);
                gaLabel = "features_wanted";
                break;

            case R.id.btn_devil_fruit:
                // Devil fruit, force and other all open the category container with the spinner
                // flag off. Cover series below is the only container button that passes true.
                categoryListListener.openScreen(StoreConfig.StoreScreenType.SPECIAL_COLLECTION_CATEGORY_CONTAINER_VIEW,
                        context.getString(R.string.special_top_devil_fruit_title),
                        "ONEPIECE_DEVIL_FRUITS", false);
                gaLabel = "features_devil_fruit";
                break;

            case R.id.btn_force:
                categoryListListener.openScreen(StoreConfig.StoreScreenType.SPECIAL_COLLECTION_CATEGORY_CONTAINER_VIEW,
                        context.getString(R.string.special_top_force_title),
                        "ONEPIECE_ORGANIZATION", false);
                gaLabel = "features_power";
                break;

            case R.id.btn_cover_series:
                categoryListListener.openScreen(StoreConfig.StoreScreenType.SPECIAL_COLLECTION_CATEGORY_CONTAINER_VIEW,
                        context.getString(R.string.special_top_cover_series_title),
                        "ONEPIECE_SPECIAL_SERIES", true);
                gaLabel = "features_another_story";
                break;

            case R.id.btn_other:
                categoryListListener.openScreen(StoreConfig.StoreScreenType.SPECIAL_COLLECTION_CATEGORY_CONTAINER_VIEW,
                        context.getString(R.string.special_top_other_title),
                        "ONEPIECE_OTHER_CATEGORY", false);
                gaLabel = "features_other";
                break;

            case R.id.btn_log_album:
                // Bypasses the listener: the page opens in a browser with a header-less layout and
                // the extension interface enabled.
                String logUrl = SLIM_CONFIG.logUrl;
                Bundle args = new Bundle();
                args.putBoolean("withoutHeader", true);
                args.putBoolean("useExtInterface", true);
                BrowserStarter.open(getContext(), logUrl, BrowserStarter.BrowserType.DEFAULT, args);
                gaLabel = "log_album_tap";
                break;

            case R.id.btn_help:
                // com-access-news://を起動し、ヘルプ画面を開く
                ExtensionSchemeUtils.handleExtensionScheme(context, "com-access-news://");
                gaLabel = "features_help_tap";
                break;

            default:
                break;
        }
        // Reached only from the default branch.
        if (gaLabel == null) {
            return;
        }
        // Category, action and screen names are fixed, so taps differ only by gaLabel.
        AnalyticsConfig.action.sendEvent("feature_top", "features_top_view", "features_top_tap", gaLabel, null, null, null);
    }

    public void setCategoryListListener(OnCategoryListListener listener){
        categoryListListener = listener;
    }

}
