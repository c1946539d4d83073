/*
 * Serves navigation requests from screens hosted inside a StoreScreenBaseView. Most requests copy
 * the shared managers into a fresh BuildViewInfo, or the StoreProductListView subtype for tag
 * lists, set fields for that request, and pass it with a StoreScreenType to the listener, which
 * does the actual opening. The other requests start Activities from the view's context or, when
 * that context is an Activity, go to the CoinManager. The listener must be set through setListener
 * first; while it is null, requests that depend on it open nothing. Return values differ from
 * method to method, as noted on each.
 */
package com.talbeza.android.sh_onepiece.store;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talbeza.android.sh_onepiece.EnqueteActivity;
import com.talbeza.android.sh_onepiece.ExtendUriAction;
import com.talbeza.android.sh_onepiece.common.CoinManager;
import com.talbeza.android.sh_onepiece.common.MGAccountManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadServiceManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.MGTaskManager;
import com.talbeza.android.sh_onepiece.common.NetworkConnection;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.external_app.ExternalAppUtils;
import com.talbeza.android.sh_onepiece.news.NewsPvListView;
import com.talbeza.android.sh_onepiece.series.SeriesScreenActivity;
import com.talbeza.android.sh_onepiece.store.screen.ContentListLoadingParams;
import com.talbeza.android.sh_onepiece.store.screen.ServerContentListLoader;
import com.talbeza.android.sh_onepiece.store.screen.StoreProductListView;
import com.talbeza.android.sh_onepiece.store.special.SpecialCollectionTopActivity;
import com.talbeza.android.sh_onepiece.sync.SyncManager;

/**
 * StoreScreenBaseView派生Viewの画面を開くための interface
 * StoreScreenBaseView派生Viewの画面でこのインターフェイスが必要な場合は、
 * このインターフェイスオブジェクトを作成してセットします。
 */
public class ImplExtendActionInterfaceStoreScreenBaseView implements ExtendUriAction.ExtendActionInterface {

    /**
     * Receives the screen type and its prepared build info; only openNewsListScreen passes the
     * boolean it returns back to the caller.
     */
    public interface ExtendActionStoreScreenBaseViewListener {
        boolean openScreen(StoreConfig.StoreScreenType screenType, StoreViewBuilder.BuildViewInfo buildViewInfo);
    }

    /**
     * Supplies the Context for every build info and Activity launch, and is stored as the parent
     * view for the author and serial lists.
     */
    public final StoreScreenBaseView screenView;
    /**
     * These manager fields are copied into every BuildViewInfo in the same constructor order;
     * coinManager is also called directly for wall and reward requests.
     */
    public final MGFileManager fileManager;
    public final MGPurchaseContentsManager purchaseContentsManager;
    public final MGDatabaseManager databaseManager;
    public final MGDownloadManager downloadManager;
    public final MGDownloadServiceManager downloadServiceManager;
    public final MGTaskManager taskManager;
    public final NetworkConnection networkConnection;
    public final MGAccountManager accountManager;
    public final SyncManager syncManager;
    public final CoinManager coinManager;

    /**
     * Null until setListener is called and can be replaced at any time; each listener-based method
     * checks it on every call and drops the request when it is null.
     */
    public ExtendActionStoreScreenBaseViewListener listener = null;

    public ImplExtendActionInterfaceStoreScreenBaseView(StoreScreenBaseView screenView,
                                                 MGFileManager fileManager,
                                                 MGPurchaseContentsManager purchaseContentsManager,
                                                 MGDatabaseManager databaseManager,
                                                 MGDownloadManager downloadManager,
                                                 MGDownloadServiceManager downloadServiceManager,
                                                 MGTaskManager taskManager,
                                                 NetworkConnection networkConnection,
                                                 MGAccountManager accountManager,
                                                 SyncManager syncManager,
                                                 CoinManager coinManager) {
        this.screenView = screenView;
        this.fileManager = fileManager;
        this.purchaseContentsManager = purchaseContentsManager;
        this.databaseManager = databaseManager;
        this.downloadManager = downloadManager;
        this.downloadServiceManager = downloadServiceManager;
        this.taskManager = taskManager;
        this.networkConnection = networkConnection;
        this.accountManager = accountManager;
        this.syncManager = syncManager;
        this.coinManager = coinManager;
    }

    @Override
    public void openContentsDetailScreen(String contentId) {
        // Same construction as createBuildViewInfo, written inline; the argument order must match
        // the BuildViewInfo constructor.
        StoreViewBuilder.BuildViewInfo buildViewInfo =
                new StoreViewBuilder.BuildViewInfo(
                        screenView.getContext(), downloadManager, fileManager, databaseManager,
                        purchaseContentsManager, downloadServiceManager, taskManager,
                        networkConnection, accountManager, syncManager, coinManager);
        buildViewInfo.setContentsId(contentId);
        if (listener != null) {
            // The listener's return value is ignored, so the caller gets no result from this
            // method.
            listener.openScreen(StoreConfig.StoreScreenType.CONTENTS_DETAIL_VIEW,
                    buildViewInfo);
        }
    }

    @Override
    public void openTagGroupScreen(String tag_group_name, String tag_name, String wording) {
        SLIM_CONFIG.TagGroupType tagGroupType = null;

        // If fromName throws, the stack trace is printed and nothing opens.
        try {
            tagGroupType = SLIM_CONFIG.TagGroupType.fromName(tag_group_name);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // The default order applies unless the group is STORE_FRONT and the tag equals "New"
        // ignoring case, so "new" and "NEW" also select the new-arrival order.
        ServerContentListLoader.SortOrder[] sortOrder = StoreConfig.DEFAULT_SORT_ORDERS;
        // トップ画面の新着
        if (tagGroupType.equals(SLIM_CONFIG.TagGroupType.STORE_FRONT) && tag_name.equalsIgnoreCase("New")) {
            sortOrder = StoreConfig.NEW_ARRIVAL_SORT_ORDERS;
        }

        // The loading parameters carry the tag group, tag name and the sort order chosen above, so
        // the list screen can fetch its contents from the server.
        StoreViewBuilder.BuildViewInfo buildViewInfo =
                new StoreProductListView.StoreProductListViewBuildInfo(
                        screenView.getContext(), downloadManager, fileManager, databaseManager,
                        purchaseContentsManager, downloadServiceManager, taskManager, networkConnection,
                        accountManager, syncManager, coinManager,
                        new ContentListLoadingParams(tagGroupType, tag_name, null, null, sortOrder, 50));
        // The tag group type is also stored on the build info itself, separately from the loading
        // parameters.
        buildViewInfo.setListCreateType(StoreContentsArrayListCreater.ListCreateType.TAGGROUP);
        buildViewInfo.setTagGroupType(tagGroupType);
        buildViewInfo.setTitle(wording);
        if (listener != null) {
            listener.openScreen(StoreConfig.StoreScreenType.PROGRESSIVE_PRODUCT_LIST_VIEW,
                    buildViewInfo);
        }
    }

    @Override
    public boolean openNewsListScreen() {
        // NewsPvListViewに遷移する
        StoreViewBuilder.BuildViewInfo buildViewInfo = createBuildViewInfo();
        buildViewInfo.setNewsPvListType(NewsPvListView.NewsPvListType.NEWS_LIST);
        if (listener != null) {
            // The only method here that returns the listener's own answer; with no listener it
            // returns false.
            return listener.openScreen(StoreConfig.StoreScreenType.NEWS_PV_LIST_VIEW, buildViewInfo);
        }
        return false;
    }

    @Override
    public boolean openSearchTopScreen() {
        StoreViewBuilder.BuildViewInfo buildViewInfo = createBuildViewInfo();
        if (listener != null) {
            // Returns true once the listener has been called, whatever the listener returns.
            listener.openScreen(StoreConfig.StoreScreenType.STORE_SERVER_SEARCH_VIEW, buildViewInfo);
            return true;
        }
        return false;
    }

    public boolean canOpenNativeScreen() {
        // このインターフェイス実装オブジェクトは、必ずStoreの内部で使用されるため、
        // nativeScreenへは常にfalseを返す。
        return false;
    }

    @Override
    public boolean openShelfScreen() {
        // このインターフェイス実装オブジェクトは、必ずStoreの内部で使用されるため、
        // ShelfScreenへは遷移させない
        return false;
    }

    @Override
    public void openSpecialCollectionScreen() {
        // Starts the Activity directly instead of going through the listener, so it still opens
        // when no listener is set.
        Context context = screenView.getContext();
        Intent intent = new Intent(context, SpecialCollectionTopActivity.class);
        context.startActivity(intent);
    }

    /**
     * Returns a new instance on every call, so setters used for one request never carry over into
     * another.
     */
    public final StoreViewBuilder.BuildViewInfo createBuildViewInfo(){
        return new StoreViewBuilder.BuildViewInfo(
                screenView.getContext(), downloadManager, fileManager, databaseManager, 
                purchaseContentsManager, downloadServiceManager, taskManager,
                networkConnection, accountManager, syncManager, coinManager);
    }

    @Override
    public boolean openAnyWallScreen(String url) {
        if (url == null) {
            return false;
        }
        // Same test as the Activity-based implementation: the raw query must contain target_php
        // and the view's context must be an Activity.
        String query = Uri.parse(url).getQuery();
        Context context = screenView.getContext();
        if(query != null && query.indexOf("target_php") != -1 && context instanceof Activity){
            coinManager.openAnyWall((Activity)context, query);
            return true;
        }
        return false;
    }

    @Override
    public boolean openAuthorScreen(String url) {
        StoreViewBuilder.BuildViewInfo buildViewInfo = createBuildViewInfo();
        buildViewInfo.setUrl(url);
        // The author and serial lists both record screenView as their parent view; the other built
        // screens here do not.
        buildViewInfo.setParentView(screenView);
        if (listener != null) {
            listener.openScreen(StoreConfig.StoreScreenType.STORE_SERVER_SEARCH_AUTHORS_LIST_VIEW_WITH_TABS, buildViewInfo);
        }
        // Returns true even when no listener is set and nothing opened.
        return true;
    }

    @Override
    public void openDetailScreenBySubscriptionId(String subId) {
        StoreUtils.requestCheckLatestSubContents(subId, purchaseContentsManager,
                new StoreUtils.RequestCheckLatestSubContentsListener() {
                    @Override
                    public void onLatestSubContents(String contentId) {
                        if (contentId == null) {
                            // 紐づく最新話がみつからない場合、何もしない
                            return;
                        }
                        // This goes through openContentsDetailScreen, so with no listener the
                        // lookup still runs but nothing opens.
                        openContentsDetailScreen(contentId);
                    }
                });
    }

    @Override
    public boolean openEnqueteScreen(String url) {
        if (url == null) {
            return false;
        }
        // A URL without an id still starts EnqueteActivity, with a null enqueteId extra.
        String enqueteId = Uri.parse(url).getQueryParameter("id");
        Context context = screenView.getContext();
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
        // A missing android_scheme is passed as null; true means only that a package name was
        // present.
        ExternalAppUtils.launchApp(screenView.getContext(), androidPackage, uri.getQueryParameter("android_scheme"));
        return true;
    }

    @Override
    public boolean openRewardDetailScreen(String url) {
        if (url == null) {
            return false;
        }
        Context context = screenView.getContext();
        String ad = Uri.parse(url).getQueryParameter("ad");
        String lp_id = Uri.parse(url).getQueryParameter("lp_id");
        // ad and lp_id may each be null; with a non-Activity context the request is declined.
        if(context instanceof Activity){
            coinManager.openRewardDetail((Activity)context, ad, lp_id);
            return true;
        }
        return false;
    }

    @Override
    public boolean openSeriesScreen(String category, String work_id, String target) {
        // Only work_id is used; category and target are ignored, and a null work_id is declined
        // before any Intent is built.
        if (work_id == null) {
            return false;
        }
        Context context = screenView.getContext();
        Intent intent = new Intent(context, SeriesScreenActivity.class);
        intent.putExtra("KEY_WORK_ID_TOKEN", work_id);
        // The only launch in this class that catches ActivityNotFoundException and turns it into
        // false; the other startActivity calls do not catch it.
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean openSerialScreen(String url) {
        StoreViewBuilder.BuildViewInfo buildViewInfo = new StoreViewBuilder.BuildViewInfo(
                screenView.getContext(), downloadManager, fileManager, databaseManager, 
                purchaseContentsManager, downloadServiceManager, taskManager,
                networkConnection, accountManager, syncManager, coinManager);
        buildViewInfo.setUrl(url);
        buildViewInfo.setParentView(screenView);
        if (listener != null) {
            listener.openScreen(StoreConfig.StoreScreenType.STORE_SERVER_SEARCH_SERIES_LIST_VIEW_WITH_TABS, buildViewInfo);
        }
        // Returns true whether or not a listener was set to open the screen.
        return true;
    }

    @Override
    public void openStoreSearchSeriesScreen(final String seriesUri){
        Context context = screenView.getContext();
        // Launched directly from the view's context, so it does not depend on the listener.
        Intent intent = new Intent(context, SearchSeriesListActivity.class);
        intent.putExtra("uri_tag", seriesUri);
        context.startActivity(intent);
    }

    @Override
    public boolean openWallScreen(String url) {
        if (url == null) {
            return false;
        }
        Context context = screenView.getContext();
        String store = Uri.parse(url).getQueryParameter("s");
        // The s parameter must be exactly "ca", case-sensitive, and the view's context must be an
        // Activity for the wall to open.
        if ("ca".equals(store) && context instanceof Activity) {
            coinManager.openWall((Activity)context);
            return true;
        }
        return false;
    }

    @Override
    public void openSequelContentsScreen(String itemId, String wording) {
        StoreViewBuilder.BuildViewInfo buildViewInfo = createBuildViewInfo();
        // Sequel lists use the item id as the parent contents id and a title-type search condition
        // built by StoreUtils.
        buildViewInfo.setListCreateType(StoreContentsArrayListCreater.ListCreateType.NOTIFIED_SEQUEL_CONTENTS);
        buildViewInfo.setParentContentsId(itemId);
        buildViewInfo.setTitle(wording);
        buildViewInfo.setSearchCondition(StoreUtils.createSearchCondition(SearchView.SearchType.TITLE));
        if (listener != null) {
            listener.openScreen(StoreConfig.StoreScreenType.CONTENTS_LIST_VIEW_WITH_TITLE, buildViewInfo);
        }
    }

    @Override
    public void openSearchResultScreen(String search, String wording) {
        StoreViewBuilder.BuildViewInfo buildViewInfo = createBuildViewInfo();
        // The raw search text is stored as the search condition, unlike openSequelContentsScreen,
        // which builds its condition through StoreUtils.
        buildViewInfo.setSearchCondition((Object) search);
        buildViewInfo.setTitle(wording);
        if (listener != null) {
            listener.openScreen(StoreConfig.StoreScreenType.STORE_SERVER_EXNTENDED_SEARCH_RESULT_VIEW, buildViewInfo);
        }
    }

    /**
     * Must be called before any listener-based request; passing null turns those requests into
     * no-ops again.
     */
    public void setListener(ExtendActionStoreScreenBaseViewListener listener) {
        this.listener = listener;
    }
}
