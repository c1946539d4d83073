/*
 * Turns each navigation request into an Activity launch from the stored context, with arguments
 * passed as Intent extras. Methods that take a URL first read its query with Uri, and wall and
 * reward requests go to the CoinManager only when the context is an Activity. A subscription
 * lookup goes through StoreUtils, and its callback reuses openContentsDetailScreen so both paths
 * build the same Intent. Boolean results tell the caller whether this implementation took the
 * request; series and sequel requests are declined here.
 */
package com.talbeza.android.sh_onepiece.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talbeza.android.sh_onepiece.EnqueteActivity;
import com.talbeza.android.sh_onepiece.ExtendUriAction;
import com.talbeza.android.sh_onepiece.bookshelf.ShelfActivity;
import com.talbeza.android.sh_onepiece.common.CoinManager;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.external_app.ExternalAppUtils;
import com.talbeza.android.sh_onepiece.news.NewsListActivity;
import com.talbeza.android.sh_onepiece.store.special.SpecialCollectionTopActivity;

/**
 * ストア画面をActivityで使用しているケース用のExtendActionInterfaceの実装です
 */
public class ImplExtendActionInterfaceForActivity implements ExtendUriAction.ExtendActionInterface{

    /**
     * Every Intent is created from and started on this context; wall and reward methods also check
     * at call time whether it is an Activity, and decline the request when it is not.
     */
    public final Context context;
    /**
     * Receives only the wall, any-wall and reward-detail requests, and only when the context is an
     * Activity.
     */
    public final CoinManager coinManager;
    /**
     * Used only by openDetailScreenBySubscriptionId, which hands it to StoreUtils to look up the
     * latest content for a subscription.
     */
    public final MGPurchaseContentsManager purchaseContentsManager;

    /**
     * コンストラクタ
     * @param context
     * @param pcm 課金管理オブジェクト
     * @param coinManager 外部ウォール連携用のオブジェクト
     */
    public ImplExtendActionInterfaceForActivity(final Context context, final MGPurchaseContentsManager pcm, final CoinManager coinManager){
        this.context = context;
        this.coinManager = coinManager;
        this.purchaseContentsManager = pcm;
    }

    @Override
    public void openContentsDetailScreen(String contentId) {
        // Extra keys throughout this class are string literals, so renaming one here also needs
        // the same change wherever the target screen reads it.
        Intent intent = new Intent(context, ContentsDetailViewActivity.class);
        intent.putExtra("content_id", contentId);
        context.startActivity(intent);
    }

    @Override
    public void openTagGroupScreen(String tagGroup, String tag, String wording) {
        Intent intent = new Intent(context, TagListViewActivity.class);
        intent.putExtra("tag_group", tagGroup);
        intent.putExtra("tag", tag);
        intent.putExtra("wording", wording);
        context.startActivity(intent);
    }

    @Override
    public boolean openNewsListScreen() {
        // Returns true as soon as startActivity has been called; the outcome of the launch is not
        // checked.
        Intent intent = new Intent(context, NewsListActivity.class);
        context.startActivity(intent);
        return true;
    }

    public boolean canOpenNativeScreen() {
        // Activity実装なのでnativeScreenは常にfalse
        return false;
    }

    @Override
    public boolean openSearchTopScreen() {
        Intent intent = new Intent(context, SearchTopViewActivity.class);
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean openShelfScreen() {
        Intent intent = new Intent(context, ShelfActivity.class);
        context.startActivity(intent);
        return true;
    }

    @Override
    public void openSpecialCollectionScreen() {
        Intent intent = new Intent(context, SpecialCollectionTopActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean openAnyWallScreen(String url) {
        // A null URL is declined before Uri.parse is reached.
        if (url == null) {
            return false;
        }
        String query = Uri.parse(url).getQuery();
        // indexOf matches target_php anywhere in the query text, including inside a value; with a
        // non-Activity context the method returns false.
        if(query != null && query.indexOf("target_php") != -1 && this.context instanceof Activity){
            this.coinManager.openAnyWall((Activity)this.context, query);
            return true;
        }
        return false;
    }

    @Override
    public boolean openAuthorScreen(String url) {
        // The URL is forwarded unchecked as the uri extra, so a null URL still starts the screen
        // and the method returns true.
        Intent intent = new Intent(context, AuthorsListViewActivity.class);
        intent.putExtra("uri", url);
        context.startActivity(intent);
        return true;
    }

    @Override
    public void openDetailScreenBySubscriptionId(String subId) {
        // When the lookup reports a content id, the request is routed through
        // openContentsDetailScreen; a null id opens nothing.
        StoreUtils.requestCheckLatestSubContents(subId, purchaseContentsManager,
                new StoreUtils.RequestCheckLatestSubContentsListener() {
                    @Override
                    public void onLatestSubContents(String contentId) {
                        if (contentId == null) {
                            // 紐づく最新話がみつからない場合、何もしない
                            return;
                        }
                        openContentsDetailScreen(contentId);
                    }
                });
    }

    @Override
    public boolean openEnqueteScreen(String url) {
        if (url == null) {
            return false;
        }
        // A URL without an id parameter still starts EnqueteActivity, with a null enqueteId extra.
        String enqueteId = Uri.parse(url).getQueryParameter("id");
        Intent intent = new Intent(context, EnqueteActivity.class);
        intent.putExtra("isDelayLoadUri", true);
        intent.putExtra("enqueteId", enqueteId);
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean openExternalApp(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String androidPackage = uri.getQueryParameter("android_package");
        if (androidPackage == null) {
            return false;
        }
        String androidScheme = uri.getQueryParameter("android_scheme");
        // True here means only that a package name was found; the result of the launch is not
        // checked.
        ExternalAppUtils.launchApp(this.context, androidPackage, androidScheme);
        return true;
    }

    @Override
    public boolean openRewardDetailScreen(String url) {
        if (url == null) {
            return false;
        }
        // ad and lp_id are read independently, and either may be null when missing from the query.
        String ad = Uri.parse(url).getQueryParameter("ad");
        String lp_id = Uri.parse(url).getQueryParameter("lp_id");
        if(this.context instanceof Activity){
            this.coinManager.openRewardDetail((Activity)this.context, ad, lp_id);
            return true;
        }
        return false;
    }

    @Override
    public boolean openSeriesScreen(String category, String work_id, String target) {
        // ストア画面では、seriesScreen を起動せず、false を返却するのみ。
        return false;
    }

    @Override
    public boolean openSerialScreen(String url) {
        // Like openAuthorScreen, a null URL is passed through and the method returns true.
        Intent intent = new Intent(context, SeriesListViewActivity.class);
        intent.putExtra("uri", url);
        context.startActivity(intent);
        return true;
    }

    @Override
    public void openStoreSearchSeriesScreen(final String seriesUri) {
        Intent intent = new Intent(this.context, SearchSeriesListActivity.class);
        intent.putExtra("uri_tag", seriesUri);
        this.context.startActivity(intent);
    }

    @Override
    public boolean openWallScreen(String url) {
        if (url == null) {
            return false;
        }
        String store = Uri.parse(url).getQueryParameter("s");
        // "ca".equals copes with a missing s parameter; the match is case-sensitive, so s=ca opens
        // the wall but s=CA returns false.
        if ("ca".equals(store) && this.context instanceof Activity) {
            this.coinManager.openWall((Activity)this.context);
            return true;
        }
        return false;
    }

    @Override
    public void openSequelContentsScreen(String itemId, String wording) {
        // Activity実装では何もしない
    }

    @Override
    public void openSearchResultScreen(String search, String wording) {
        // Both values go out as extras unchecked, so either may be null.
        Intent searchResultViewIntent = new Intent(context, SearchResultViewActivity.class);
        searchResultViewIntent.putExtra("search", search);
        searchResultViewIntent.putExtra("wording", wording);
        context.startActivity(searchResultViewIntent);
    }

}
