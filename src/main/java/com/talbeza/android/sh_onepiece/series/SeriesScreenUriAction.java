/*
 * Hosts store-style screens inside a series screen's container in response to extended URIs. After
 * registerUriAction, UriAction can call the ExtendActionHandler built in the constructor. Some of
 * its open* methods start another activity or call coinManager; others post a coded message to
 * SeriesScreenHandler, which calls the matching show* method. Each show* method fills a
 * StoreViewBuilder.BuildViewInfo and calls showView. showView swaps out the single tracked
 * currentView, adds the new view to the container and animates it in. The static isReady flag and
 * isAnimating coordinate showView with handleBackPress, and unregisterUriAction undoes the
 * registration.
 */
package com.talbeza.android.sh_onepiece.series;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talbeza.android.sh_onepiece.EnqueteActivity;
import com.talbeza.android.sh_onepiece.ExtendUriAction;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.UriAction;
import com.talbeza.android.sh_onepiece.bookshelf.ShelfActivity;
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
import com.talbeza.android.sh_onepiece.store.SearchSeriesListActivity;
import com.talbeza.android.sh_onepiece.store.StoreConfig;
import com.talbeza.android.sh_onepiece.store.StoreContentsArrayListCreater;
import com.talbeza.android.sh_onepiece.store.StoreScreenBaseView;
import com.talbeza.android.sh_onepiece.store.StoreUtils;
import com.talbeza.android.sh_onepiece.store.StoreViewBuilder;
import com.talbeza.android.sh_onepiece.store.screen.ContentListLoadingParams;
import com.talbeza.android.sh_onepiece.store.screen.ServerContentListLoader;
import com.talbeza.android.sh_onepiece.store.screen.StoreProductListView;
import com.talbeza.android.sh_onepiece.store.special.SpecialCollectionTopActivity;
import com.talbeza.android.sh_onepiece.sync.SyncManager;
import com.talbeza.android.util.ImageViewUtil;
import com.talbeza.android.widget.AddAndRemoveViewCatchableFrameLayout;

/** UriActionの拡張系クラス */
public class SeriesScreenUriAction {
    /**
     * Turns the ExtendActionHandler's open* calls into delayed messages. It is created with
     * Handler's no-argument constructor, so its messages run on the looper of the thread that
     * constructs this object.
     */
    public final SeriesScreenHandler handler = new SeriesScreenHandler();
    /**
     * Static, so it is shared by every instance: while one instance's transition runs, showView on
     * any instance returns at once.
     */
    public static boolean isReady = true;

    public Context context;
    public MGPurchaseContentsManager purchaseContentsManager;
    public MGDatabaseManager databaseManager;
    public MGDownloadManager downloadManager;
    public MGDownloadServiceManager downloadServiceManager;
    public MGFileManager fileManager;
    public SyncManager syncManager;
    public CoinManager coinManager;
    public MGTaskManager taskManager;
    public NetworkConnection networkConnection;
    public MGAccountManager accountManager;

    // 拡張uri遷移用のUriAction
    public ExtendUriAction extendUriAction = null;
    // 現在表示している画面を格納
    public StoreScreenBaseView currentView = null;
    // 画面を追加するレイアウト
    public AddAndRemoveViewCatchableFrameLayout container = null;

    /**
     * True from the start to the end of a transition; handleBackPress refuses back presses while
     * it is set.
     */
    public boolean isAnimating = false;

    /**
     * Stores the managers, then builds an ExtendUriAction with the same managers and this object's
     * ExtendActionHandler. Nothing is registered with UriAction until registerUriAction is called.
     */
    public SeriesScreenUriAction(Context context, MGPurchaseContentsManager purchaseContentsManager, MGDatabaseManager databaseManager, MGDownloadManager downloadManager, MGDownloadServiceManager downloadServiceManager, MGFileManager fileManager, SyncManager syncManager, CoinManager coinManager, MGTaskManager taskManager, NetworkConnection networkConnection, MGAccountManager accountManager, AddAndRemoveViewCatchableFrameLayout container) {
        this.context = context;
        this.purchaseContentsManager = purchaseContentsManager;
        this.databaseManager = databaseManager;
        this.downloadManager = downloadManager;
        this.downloadServiceManager = downloadServiceManager;
        this.fileManager = fileManager;
        this.syncManager = syncManager;
        this.coinManager = coinManager;
        this.taskManager = taskManager;
        this.networkConnection = networkConnection;
        this.accountManager = accountManager;
        this.container = container;
        // UriActionのインターフェースとなるオブジェクトを生成
        extendUriAction = new ExtendUriAction(context);

        // インスタンスを渡す
        extendUriAction.setManagers(
                purchaseContentsManager,
                databaseManager,
                downloadManager,
                downloadServiceManager,
                fileManager,
                accountManager,
                syncManager,
                coinManager);

        extendUriAction.setExtendActionInterface(new ExtendActionHandler(this));
    }

    /**
     * Message codes: 1 detail, 2 search, 3 tag group, 4 news, 5 sequel, 6 series list, 7 authors,
     * 8 server search. Each request* method posts one code, and the matching case calls the show*
     * method.
     */
    class SeriesScreenHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1:
                        // A message whose obj is not of the expected type opens nothing, but the
                        // finally block still runs.
                        if (msg.obj instanceof String) {
                            showContentsDetail((String) msg.obj);
                        }
                        break;
                    case 2:
                        if (!(msg.obj instanceof RequestSearch)) {
                            // RequestSearch以外なら終了
                            break;
                        }
                        RequestSearch requestSearch = (RequestSearch) msg.obj;
                        showExtendedSearchResult(requestSearch.keyword, requestSearch.searchType);
                        break;
                    case 3:
                        if (!(msg.obj instanceof RequestTagGroup)) {
                            break;
                        }
                        RequestTagGroup requestTagGroup = (RequestTagGroup) msg.obj;
                        showTagGroup(requestTagGroup.tagGroupType, requestTagGroup.sortKey, requestTagGroup.tagGroupTitle);
                        break;
                    case 4:
                        // ニュースを開く
                        showNewsList();
                        break;
                    case 5:
                        if (!(msg.obj instanceof RequestSequel)) {
                            break;
                        }
                        RequestSequel requestSequel = (RequestSequel) msg.obj;
                        showSequelList(requestSequel.contentsId, requestSequel.sequelId);
                        break;
                    case 6:
                        // シリーズ一覧を開く
                        showSeriesListWithTabs();
                        break;
                    case 7:
                        // 作家一覧を開く
                        showAuthorsList();
                        break;
                    case 8:
                        // サーバー検索画面を開く
                        showServerSearch();
                        break;
                    default:
                        break;
                }
            } finally {
                // Any handled message, even one with an unknown code, drops every pending
                // tag-group message.
                cancelTagGroupRequest();
            }

        }

        public void requestSequel(String contentsId, String sequelId, int delayMillis) {
            // Like every request* method, this first removes any pending tag-group message. A
            // requestTagGroup(..., 500) followed by this call within 500 ms leaves only the sequel
            // screen to open.
            cancelTagGroupRequest();
            Message m = new Message();
            m.what = 5;
            m.obj = new RequestSequel(contentsId, sequelId);
            sendMessageDelayed(m, delayMillis);
        }

        public void requestTagGroup(String tagGroupType, String sortKey, String tagGroupTitle, int delayMillis) {
            // Cancelling before posting keeps at most one tag-group message queued, so the latest
            // call wins.
            cancelTagGroupRequest();
            Message m = new Message();
            m.what = 3;
            m.obj = new RequestTagGroup(tagGroupType, sortKey, tagGroupTitle);
            sendMessageDelayed(m, delayMillis);
        }

        public void requestSearch(String keyword, String searchType, int delayMillis) {
            cancelTagGroupRequest();
            Message m = new Message();
            m.what = 2;
            m.obj = new RequestSearch(keyword, searchType);
            sendMessageDelayed(m, delayMillis);
        }

        public void requestServerSearch(int delayMillis) {
            cancelTagGroupRequest();
            Message m = new Message();
            m.what = 8;
            sendMessageDelayed(m, delayMillis);
        }

        public void requestSeriesListWithTabs(int delayMillis) {
            cancelTagGroupRequest();
            Message m = new Message();
            m.what = 6;
            sendMessageDelayed(m, delayMillis);
        }

        public void requestNewsList(int delayMillis) {
            cancelTagGroupRequest();
            Message m = new Message();
            m.what = 4;
            sendMessageDelayed(m, delayMillis);
        }

        public void requestAuthors(int delayMillis) {
            cancelTagGroupRequest();
            Message m = new Message();
            m.what = 7;
            sendMessageDelayed(m, delayMillis);
        }

        /**
         * Only code 3 is ever cancelled here. Queued messages of other codes stay, and each opens
         * its screen in turn.
         */
        public void cancelTagGroupRequest() {
            cancelMessages(3);
        }

        public void cancelMessages(int what) {
            if (hasMessages(what)) {
                removeMessages(what);
            }
        }

        /**
         * The id travels as a bare String in obj, which case 1 checks with instanceof.
         */
        public void requestContentsDetail(String contentsId, int delayMillis) {
            cancelTagGroupRequest();
            Message m = new Message();
            m.what = 1;
            m.obj = contentsId;
            sendMessageDelayed(m, delayMillis);
        }

        /**
         * Immutable payloads for codes 2, 5 and 3, read back in handleMessage after an instanceof
         * check.
         */
        private class RequestSearch {
            public final String keyword;
            public final String searchType;

            public RequestSearch(String keyword, String searchType) {
                this.keyword = keyword;
                this.searchType = searchType;
            }
        }

        private class RequestSequel {
            public final String contentsId;
            public final String sequelId;

            public RequestSequel(String contentsId, String sequelId) {
                this.contentsId = contentsId;
                this.sequelId = sequelId;
            }
        }

        private class RequestTagGroup {
            public final String tagGroupType;
            public final String sortKey;
            public final String tagGroupTitle;

            public RequestTagGroup(String tagGroupType, String sortKey, String tagGroupTitle) {
                this.tagGroupType = tagGroupType;
                this.sortKey = sortKey;
                this.tagGroupTitle = tagGroupTitle;
            }
        }
    }

    /** 次の画面に遷移する処理
     * @param buildViewInfo 構築時に必要となるView作成のための情報
     * @param viewType viewのタイプ
     * @param animResId 画面遷移時に適応させるアニメーションID */
    public final void showView(StoreViewBuilder.BuildViewInfo buildViewInfo, StoreConfig.StoreScreenType viewType, int animResId) {
        // 画面遷移ボタンの連続タップを校正
        if (isReady) {
            // The flag stays false until onAnimationEnd, so calls made during a transition are
            // dropped, not queued, and a dropped call's view is never built.
            isReady = false;
        } else {
            return;
        }

        // The old screen is detached and its images released before the new one is built, so only
        // one screen is tracked as currentView at a time.
        removeCurrentView();

        StoreViewBuilder viewBuilder = StoreViewBuilder.instance;
        StoreScreenBaseView nextView = viewBuilder.buildView(viewType, buildViewInfo);

        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lllp.weight = 1;
        // Appended after all existing children, which puts it on top in the FrameLayout's drawing
        // order.
        int addIdx = container.getChildCount();
        container.addView(nextView, addIdx,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        currentView = nextView;

        // 順番を入れ替えないとアニメーション中で表示されないので退避
        currentView.setVisibility(View.INVISIBLE);

        Animation.AnimationListener animationListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Read into a local because removeCurrentView or a later showView can clear or
                // replace currentView before the callback fires; null means the screen is already
                // gone.
                FrameLayout v = currentView;
                if (v != null) {
                    // 退避していたVISIBILITYを変更
                    v.setVisibility(View.VISIBLE);
                }
                isAnimating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // do nothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                FrameLayout v = currentView;
                if (v != null) {
                    // 退避していたVISIBILITYを変更
                    v.setVisibility(View.VISIBLE);
                }
                // This is the only place in the class where isReady returns to true.
                isAnimating = false;
                isReady = true;
            }

        };

        // -1 selects the default: a 300 ms slide from container child 0 to the new view. Child 0
        // is the bottom-most child, which is the new view itself if the container held nothing
        // else. Any other value is loaded as an anim resource and played on the new view.
        if (animResId != -1) {
            View targetView = currentView;
            Animation animation = AnimationUtils.loadAnimation(targetView.getContext(), animResId);
            com.talbeza.android.util.AnimationUtils.setAnimationListener(animation, animationListener);
            targetView.startAnimation(animation);
        } else {
            int animationDuration = 300;
            com.talbeza.android.util.AnimationUtils.slideViews(container.getChildAt(0), currentView, animationDuration, animationListener);
        }

        // Raises the new view to the top of the z-order after the animation has been set up.
        nextView.bringToFront();
    }

    /** 現在表示しているViewを取り除く処理 */
    public final void removeCurrentView() {
        // Nothing to do when no screen is shown, so a second call in a row does nothing.
        if (currentView == null) {
            return;
        }

        // コンテナからViewを外す
        container.removeView(currentView);
        // delete all bitmap on the view tree
        if (currentView instanceof ViewGroup) {
            ImageViewUtil.releaseImages((ViewGroup)currentView);
        }

        // Cleared so that later showView and handleBackPress calls, and the animation callbacks,
        // see no screen.
        currentView = null;
    }

    /** 戻る操作を処理し、処理した場合はtrueを返す */
    public boolean handleBackPress() {
        // Returns false, leaving the press to the caller, while a transition runs or no screen is
        // shown. Otherwise the screen's goBack gets the first chance, and only if it declines is
        // the screen removed, still returning true.
        if (isAnimating) {
            return false;
        }
        if (currentView == null) {
            return false;
        }
        if (currentView.goBack()) {
            return true;
        }
        removeCurrentView();
        return true;
    }

    /**
     * Pair with unregisterUriAction. While registered, UriAction can route extended URIs to this
     * screen's ExtendActionHandler.
     */
    public void registerUriAction() {
        // 拡張uri遷移対応
        UriAction.registerExtendInterface(extendUriAction);
    }

    public void unregisterUriAction() {
        // Removes the same ExtendUriAction instance that registerUriAction added, taking it
        // straight out of UriAction.extendInterfaces.
        UriAction.extendInterfaces.remove(extendUriAction);

    }

    public final void showContentsDetail(String id) {
        // Each show* method builds a fresh BuildViewInfo from this object's managers, adds its
        // screen-specific fields, and passes it to showView with a screen type.
        StoreViewBuilder.BuildViewInfo buildViewInfo = new StoreViewBuilder.BuildViewInfo(context, downloadManager, fileManager, databaseManager, purchaseContentsManager, downloadServiceManager, taskManager, networkConnection, accountManager, syncManager, coinManager);
        buildViewInfo.setContentsId(id);
        showView(buildViewInfo, StoreConfig.StoreScreenType.CONTENTS_DETAIL_VIEW, -1);
    }

    public final void showExtendedSearchResult(String keyword, String searchType) {
        StoreViewBuilder.BuildViewInfo buildViewInfo = new StoreViewBuilder.BuildViewInfo(context, downloadManager, fileManager, databaseManager, purchaseContentsManager, downloadServiceManager, taskManager, networkConnection, accountManager, syncManager, coinManager);
        // The keyword becomes the search condition and the search type is passed as the title.
        buildViewInfo.setSearchCondition((Object) keyword);
        buildViewInfo.setTitle(searchType);
        showView(buildViewInfo, StoreConfig.StoreScreenType.STORE_SERVER_EXNTENDED_SEARCH_RESULT_VIEW, -1);
    }

    public final void showTagGroup(String tagGroupType, String sortKey, String tagGroupTitle) {
        SLIM_CONFIG.TagGroupType paramTagGroupType;
        try {
            // An unrecognised name makes fromName throw; the error is printed and no screen opens.
            paramTagGroupType = SLIM_CONFIG.TagGroupType.fromName(tagGroupType);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        ServerContentListLoader.SortOrder[] sortOrder;
        // Only a STORE_FRONT group sorted by "New" in any letter case, such as "new", gets the
        // new-arrival orders. "New" on any other group type, or any other key, gets the default
        // orders.
        if (paramTagGroupType.equals(SLIM_CONFIG.TagGroupType.STORE_FRONT) && sortKey.equalsIgnoreCase("New")) {
            sortOrder = StoreConfig.NEW_ARRIVAL_SORT_ORDERS;
        } else {
            sortOrder = StoreConfig.DEFAULT_SORT_ORDERS;
        }

        StoreViewBuilder.BuildViewInfo buildViewInfo = new StoreProductListView.StoreProductListViewBuildInfo(
                context, downloadManager, fileManager, databaseManager,
                purchaseContentsManager, downloadServiceManager, taskManager,
                networkConnection, accountManager, syncManager, coinManager,
                new ContentListLoadingParams(paramTagGroupType, sortKey, null, null, sortOrder, 50));
        buildViewInfo.setListCreateType(StoreContentsArrayListCreater.ListCreateType.TAGGROUP);
        buildViewInfo.setSearchCondition(paramTagGroupType);
        buildViewInfo.setTitle(tagGroupTitle);
        showView(buildViewInfo, StoreConfig.StoreScreenType.PROGRESSIVE_PRODUCT_LIST_VIEW, -1);
    }

    public final void showSequelList(String contentId, String sequelId) {
        StoreViewBuilder.BuildViewInfo buildViewInfo = new StoreViewBuilder.BuildViewInfo(context, downloadManager, fileManager, databaseManager, purchaseContentsManager, downloadServiceManager, taskManager, networkConnection, accountManager, syncManager, coinManager);
        buildViewInfo.setListCreateType(StoreContentsArrayListCreater.ListCreateType.NOTIFIED_SEQUEL_CONTENTS);
        buildViewInfo.setParentContentsId(contentId);
        // The sequel id is shown as the screen title, and sorting uses the store's default key and
        // order.
        buildViewInfo.setTitle(sequelId);
        buildViewInfo.setSortOption(StoreUtils.createSortOption(StoreConfig.getDefaultSortKey(), StoreConfig.getDefaultSortOrder()));
        showView(buildViewInfo, StoreConfig.StoreScreenType.CONTENTS_LIST_VIEW_WITH_TITLE, -1);
    }

    public final void showNewsList() {
        StoreViewBuilder.BuildViewInfo buildViewInfo = new StoreViewBuilder.BuildViewInfo(context, downloadManager, fileManager, databaseManager, purchaseContentsManager, downloadServiceManager, taskManager, networkConnection, accountManager, syncManager, coinManager);
        buildViewInfo.setNewsPvListType(NewsPvListView.NewsPvListType.NEWS_LIST);
        showView(buildViewInfo, StoreConfig.StoreScreenType.NEWS_PV_LIST_VIEW, -1);
    }

    public final void showSeriesListWithTabs() {
        StoreViewBuilder.BuildViewInfo buildViewInfo = new StoreViewBuilder.BuildViewInfo(context, downloadManager, fileManager, databaseManager, purchaseContentsManager, downloadServiceManager, taskManager, networkConnection, accountManager, syncManager, coinManager);
        showView(buildViewInfo, StoreConfig.StoreScreenType.STORE_SERVER_SEARCH_SERIES_LIST_VIEW_WITH_TABS, -1);
    }

    public final void showServerSearch() {
        StoreViewBuilder.BuildViewInfo buildViewInfo = new StoreViewBuilder.BuildViewInfo(context, downloadManager, fileManager, databaseManager, purchaseContentsManager, downloadServiceManager, taskManager, networkConnection, accountManager, syncManager, coinManager);
        // The only show* method that passes an animation resource; the others pass -1 and get the
        // slide.
        showView(buildViewInfo, StoreConfig.StoreScreenType.STORE_SERVER_SEARCH_VIEW, R.anim.activity_open_enter);
    }

    public final void showAuthorsList() {
        StoreViewBuilder.BuildViewInfo buildViewInfo = new StoreViewBuilder.BuildViewInfo(context, downloadManager, fileManager, databaseManager, purchaseContentsManager, downloadServiceManager, taskManager, networkConnection, accountManager, syncManager, coinManager);
        showView(buildViewInfo, StoreConfig.StoreScreenType.STORE_SERVER_SEARCH_AUTHORS_LIST_VIEW_WITH_TABS, -1);
    }

    /** SeriesScreenUriActionの拡張uri遷移を処理するクラス */
    public static class ExtendActionHandler implements ExtendUriAction.ExtendActionInterface {

        /**
         * Back-reference used to reach the owning screen's handler, context, coinManager and
         * purchaseContentsManager.
         */
        public final SeriesScreenUriAction screen;

        public ExtendActionHandler(SeriesScreenUriAction screen) {
            this.screen = screen;
        }

        @Override
        public void openContentsDetailScreen(String contentsId) {
            // Posting with zero delay means the detail screen opens on a later pass of the looper,
            // not inside this call. The other handler-routed open* methods behave the same way.
            screen.handler.requestContentsDetail(contentsId, 0);
        }

        @Override
        public boolean openSeriesScreen(String contentsId, String workIdToken, String contentsType) {
            // Only workIdToken is forwarded, as KEY_WORK_ID_TOKEN; contentsId and contentsType are
            // ignored, and a new activity starts instead of a screen in the container.
            Intent intent = new Intent(screen.context, SeriesScreenActivity.class);
            intent.putExtra("KEY_WORK_ID_TOKEN", workIdToken);
            screen.context.startActivity(intent);
            return true;
        }

        @Override
        public void openTagGroupScreen(String tagGroupType, String sortKey, String tagGroupTitle) {
            screen.handler.requestTagGroup(tagGroupType, sortKey, tagGroupTitle, 0);
        }

        @Override
        public boolean openNewsListScreen() {
            screen.handler.requestNewsList(0);
            return true;
        }

        @Override
        public boolean openSearchTopScreen() {
            screen.handler.requestServerSearch(0);
            return true;
        }

        @Override
        public void openSpecialCollectionScreen() {
            // Special collections, the store series search and the shelf open as separate
            // activities, not as container screens.
            Intent intent = new Intent(screen.context, SpecialCollectionTopActivity.class);
            screen.context.startActivity(intent);
        }

        @Override
        public boolean openAnyWallScreen(String uri) {
            if (uri == null) {
                return false;
            }
            // The whole query string is passed on: for a URI whose query is target_php=x&p=1, that
            // whole string is handed to openAnyWall. Both the marker and an Activity context are
            // needed; otherwise the method returns false.
            String query = Uri.parse(uri).getQuery();
            if (query != null && query.indexOf("target_php") != -1) {
                if (screen.context instanceof Activity) {
                    screen.coinManager.openAnyWall((Activity) screen.context, query);
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean openAuthorScreen(String param) {
            // param is ignored; the authors list always opens.
            screen.handler.requestAuthors(0);
            return true;
        }

        @Override
        public void openDetailScreenBySubscriptionId(String id) {
            // Answered through LatestSubContentsListener, which opens the detail screen only for a
            // non-null id.
            StoreUtils.requestCheckLatestSubContents(id, screen.purchaseContentsManager, new LatestSubContentsListener(this));

        }

        @Override
        public boolean openEnqueteScreen(String param) {
            if (param == null) {
                return false;
            }
            // アンケート画面を開く
            String enqueteId = Uri.parse(param).getQueryParameter("id");
            Intent intent = new Intent(screen.context, EnqueteActivity.class);
            intent.putExtra("isDelayLoadUri", true);
            intent.putExtra("enqueteId", enqueteId);
            screen.context.startActivity(intent);
            return true;
        }

        @Override
        public boolean openExternalApp(String param) {
            if (param == null) {
                return false;
            }
            // android_packageの項目が必須
            Uri uri = Uri.parse(param);
            String packageName = uri.getQueryParameter("android_package");
            if (packageName == null) {
                return false;
            }
            // android_scheme is optional and may be null when passed on.
            String scheme = uri.getQueryParameter("android_scheme");
            ExternalAppUtils.launchApp(screen.context, packageName, scheme);
            return true;
        }

        @Override
        public boolean openRewardDetailScreen(String param) {
            if (param == null) {
                return false;
            }
            // The ad and lp_id parameters are passed as found, possibly null, and the reward
            // screen needs an Activity context.
            String id = Uri.parse(param).getQueryParameter("ad");
            String lpId = Uri.parse(param).getQueryParameter("lp_id");
            if (screen.context instanceof Activity) {
                screen.coinManager.openRewardDetail((Activity) screen.context, id, lpId);
                return true;
            }
            return false;
        }

        @Override
        public boolean openSerialScreen(String param) {
            // param is ignored; this always opens the tabbed series list.
            screen.handler.requestSeriesListWithTabs(0);
            return true;
        }

        @Override
        public void openStoreSearchSeriesScreen(String param) {
            // ストアサーチを開く
            Intent intent = new Intent(screen.context, SearchSeriesListActivity.class);
            // The raw param is passed unparsed as the uri_tag extra.
            intent.putExtra("uri_tag", param);
            screen.context.startActivity(intent);
        }

        @Override
        public boolean openWallScreen(String param) {
            if (param == null) {
                return false;
            }
            String service = Uri.parse(param).getQueryParameter("s");
            // Only s=ca is handled. Calling equals on the literal also covers a missing parameter,
            // which gives false.
            if ("ca".equals(service)) {
                // CoinManagerの機能を使って、CA画面を開く
                if (screen.context instanceof Activity) {
                    screen.coinManager.openWall((Activity) screen.context);
                    return true;
                }
            }
            return false;
        }

        /**
         * Not one of the overridden methods. It requires the context to be a SeriesScreenActivity,
         * forwards to its onBackPressed, and reports false every time.
         */
        public boolean goBack() {
            ((SeriesScreenActivity)screen.context).onBackPressed();
            return false;
        }

        @Override
        public void openSearchResultScreen(String keyword, String searchType) {
            screen.handler.requestSearch(keyword, searchType, 0);
        }

        @Override
        public void openSequelContentsScreen(String contentId, String sequelProductId) {
            screen.handler.requestSequel(contentId, sequelProductId, 0);
        }

        @Override
        public boolean openShelfScreen() {
            // ブックシェルフを開く
            Intent intent = new Intent(screen.context, ShelfActivity.class);
            screen.context.startActivity(intent);
            return true;
        }

        /**
         * Routes a found id through owner.openContentsDetailScreen, so it is queued on the handler
         * like any other detail request.
         */
        public static class LatestSubContentsListener implements StoreUtils.RequestCheckLatestSubContentsListener {
            public final ExtendActionHandler owner;

            public LatestSubContentsListener(ExtendActionHandler owner) {
                this.owner = owner;
            }

            @Override
            public void onLatestSubContents(String contentsId) {
                if (contentsId == null) {
                    return;
                }
                owner.openContentsDetailScreen(contentsId);
            }
        }
    }
}
