/*
 * Builds and runs product lists that the store loads page by page. The constructor settles the
 * list's loading params once. It takes the params from a StoreProductListViewBuildInfo when that
 * info carries them; otherwise it builds them from the info's tag group, tag data and sort option,
 * with 50 items a page. buildStoreScreen lays the view out, applies the info and starts the first
 * load. createLoader then makes one ServerContentListLoader per page from those fixed params. It
 * narrows the loader to the sub contents or sequels of the info's parent content when
 * listCreateType asks for it.
 */
package com.talbeza.android.sh_onepiece.store.screen;

import android.content.Context;
import android.util.Log;

import com.talbeza.android.sh_onepiece.common.CoinManager;
import com.talbeza.android.sh_onepiece.common.MGAccountManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadServiceManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.MGTaskManager;
import com.talbeza.android.sh_onepiece.common.NetworkConnection;
import com.talbeza.android.sh_onepiece.store.ContentsListBaseView;
import com.talbeza.android.sh_onepiece.store.StoreConfig;
import com.talbeza.android.sh_onepiece.store.StoreContentsArrayListCreater;
import com.talbeza.android.sh_onepiece.store.StoreScreenBaseView;
import com.talbeza.android.sh_onepiece.store.StoreViewBuilder;
import com.talbeza.android.sh_onepiece.sync.SyncManager;

/**
 * A product list loaded from the store page by page: the contents of a tag, a series or an
 * author, the sequels of a content, or the sub contents of a bulk-buying content.
 */
public class StoreProductListView extends ContentsListBaseView {

    /** Builds the paged product list. */
    public static final StoreViewBuilder.ViewBuilder VIEW_BUILDER = new StoreViewBuilder.ViewBuilder() {
        @Override
        public StoreScreenBaseView buildView(StoreViewBuilder.BuildViewInfo info) {
            // Both builders build the same class in the same way and differ only in the screen
            // type they report.
            return buildStoreScreen(new StoreProductListView(info), info);
        }

        @Override
        public StoreConfig.StoreScreenType getScreenType() {
            return StoreConfig.StoreScreenType.PROGRESSIVE_PRODUCT_LIST_VIEW;
        }
    };

    /** Builds the product list shown under the info's title (such as the sequels of a content). */
    public static final StoreViewBuilder.ViewBuilder TITLED_LIST_BUILDER = new StoreViewBuilder.ViewBuilder() {
        @Override
        public StoreScreenBaseView buildView(StoreViewBuilder.BuildViewInfo info) {
            return buildStoreScreen(new StoreProductListView(info), info);
        }

        @Override
        public StoreConfig.StoreScreenType getScreenType() {
            return StoreConfig.StoreScreenType.CONTENTS_LIST_VIEW_WITH_TITLE;
        }
    };

    /** Build info of a product list, with what the list loads. */
    public static class StoreProductListViewBuildInfo extends StoreViewBuilder.BuildViewInfo {
        /**
         * Null here makes the view's constructor build default params from the other fields of the
         * info.
         */
        public final ContentListLoadingParams loadingParams;

        public StoreProductListViewBuildInfo(Context context, MGDownloadManager downloadManager, MGFileManager fileManager,
                                             MGDatabaseManager databaseManager, MGPurchaseContentsManager purchaseContentsManager,
                                             MGDownloadServiceManager downloadServiceManager, MGTaskManager taskManager,
                                             NetworkConnection networkConnection, MGAccountManager accountManager,
                                             SyncManager syncManager, CoinManager coinManager,
                                             ContentListLoadingParams loadingParams) {
            super(context, downloadManager, fileManager, databaseManager, purchaseContentsManager, downloadServiceManager,
                    taskManager, networkConnection, accountManager, syncManager, coinManager);
            this.loadingParams = loadingParams;
        }

        public ContentListLoadingParams getLoadingParams() {
            return loadingParams;
        }
    }

    /** Items per page when the info gives no loading params. */
    public static final int DEFAULT_PER_PAGE = 50;

    /**
     * Kept so createLoader can read the parent contents id for each page it loads.
     */
    public final StoreViewBuilder.BuildViewInfo buildViewInfo;
    /**
     * Fixed at construction, so every page of one view is loaded with the same filter, sort and
     * page size.
     */
    public final ContentListLoadingParams loadingParams;

    public StoreProductListView(StoreViewBuilder.BuildViewInfo info) {
        super(info.getContext());
        buildViewInfo = info;
        // Copied from the info first; a subclass may overwrite it after this constructor returns,
        // and createLoader reads the value current at load time.
        listCreateType = info.getListCreateType();
        if (info instanceof StoreProductListViewBuildInfo && ((StoreProductListViewBuildInfo) info).getLoadingParams() != null) {
            loadingParams = ((StoreProductListViewBuildInfo) info).getLoadingParams();
        } else {
            StoreContentsArrayListCreater.ListCreateType type = info.getListCreateType();
            // Sort orders fall back to StoreConfig.DEFAULT_SORT_ORDERS when the info gives none.
            ServerContentListLoader.SortOrder[] orders = info.getSortOption() != null ? info.getSortOption() : StoreConfig.DEFAULT_SORT_ORDERS;
            // Tag data is passed only for TAGGROUP lists and is then cast to String, so such an
            // info must hold a String there.
            loadingParams = new ContentListLoadingParams(info.getTagGroupType(),
                    type == StoreContentsArrayListCreater.ListCreateType.TAGGROUP ? (String) info.getTagData() : null,
                    null, null, orders, DEFAULT_PER_PAGE);
        }
    }

    /** True when a product list can show lists of this kind. */
    public static boolean isAcceptableCreateType(StoreContentsArrayListCreater.ListCreateType type) {
        // Any non-null type is accepted.
        return type != null;
    }

    /** Lays the view out, takes the info's managers and items, and starts loading the first page. */
    public static StoreScreenBaseView buildStoreScreen(StoreProductListView view, StoreViewBuilder.BuildViewInfo info) {
        // The order matters: loading comes last, after applyViewInfo has set the managers that
        // createLoader checks.
        view.initLayout();
        view.applyViewInfo(info);
        view.loadDefault();
        return view;
    }

    @Override
    public ServerContentListLoader createLoader(int pageNumber) {
        // Without the purchase contents manager no loader can be built, so this returns null after
        // logging.
        if (purchaseContentsManager == null) {
            Log.e("PUBLIS", "StoreProductListView:createLoader managers are not set");
            return null;
        }
        ServerContentListLoader loader = new ServerContentListLoader(purchaseContentsManager, loadingParams, pageNumber, this);
        // Sub contents and notified sequels are both keyed by the info's parent contents id; every
        // other list type loads by its params alone.
        if (listCreateType == StoreContentsArrayListCreater.ListCreateType.SUB_CONTENTS) {
            loader.setSubContentsOf(buildViewInfo.getParentContentsId());
        } else if (listCreateType == StoreContentsArrayListCreater.ListCreateType.NOTIFIED_SEQUEL_CONTENTS) {
            loader.setSequelsOf(buildViewInfo.getParentContentsId());
        }
        return loader;
    }
}
