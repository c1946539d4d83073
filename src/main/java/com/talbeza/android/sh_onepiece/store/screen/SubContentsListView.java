/*
 * A product list that always loads the sub contents of one content. Its constructor runs the
 * parent's setup and then forces listCreateType to SUB_CONTENTS, so the parent's createLoader
 * scopes each page to the info's parent contents id. createBuildViewInfo prepares such an info
 * from the managers, the parent content id and a page size. It passes the loading params itself,
 * so the parent constructor takes them as they are instead of building defaults.
 */
package com.talbeza.android.sh_onepiece.store.screen;

import android.content.Context;

import com.talbeza.android.sh_onepiece.common.CoinManager;
import com.talbeza.android.sh_onepiece.common.MGAccountManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadServiceManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.MGTaskManager;
import com.talbeza.android.sh_onepiece.common.NetworkConnection;
import com.talbeza.android.sh_onepiece.store.StoreConfig;
import com.talbeza.android.sh_onepiece.store.StoreContentsArrayListCreater;
import com.talbeza.android.sh_onepiece.store.StoreScreenBaseView;
import com.talbeza.android.sh_onepiece.store.StoreViewBuilder;
import com.talbeza.android.sh_onepiece.sync.SyncManager;

/**
 * The list of the sub contents of a bulk-buying content.
 */
public class SubContentsListView extends StoreProductListView {

    /**
     * Builds the view through the parent's buildStoreScreen, so it is laid out, given the info and
     * started the same way as any product list.
     */
    public static final StoreViewBuilder.ViewBuilder VIEW_BUILDER = new StoreViewBuilder.ViewBuilder() {
        @Override
        public StoreScreenBaseView buildView(StoreViewBuilder.BuildViewInfo info) {
            return buildStoreScreen(new SubContentsListView(info), info);
        }

        @Override
        public StoreConfig.StoreScreenType getScreenType() {
            return StoreConfig.StoreScreenType.SUBCONTENTS_LIST_VIEW;
        }
    };

    public SubContentsListView(StoreViewBuilder.BuildViewInfo info) {
        super(info);
        // Set after super(info) because the parent constructor first copies the info's own type.
        // Any info built here thus loads sub contents, though the loading params were already
        // settled from the info.
        listCreateType = StoreContentsArrayListCreater.ListCreateType.SUB_CONTENTS;
    }

    /** The build info of the sub contents list of a content, perPage items a page. */
    public static StoreViewBuilder.BuildViewInfo createBuildViewInfo(Context context, MGDownloadManager downloadManager,
                                                                     MGFileManager fileManager, MGDatabaseManager databaseManager,
                                                                     MGPurchaseContentsManager purchaseContentsManager,
                                                                     MGDownloadServiceManager downloadServiceManager,
                                                                     MGTaskManager taskManager, NetworkConnection networkConnection,
                                                                     MGAccountManager accountManager, SyncManager syncManager,
                                                                     CoinManager coinManager, String contentsId, int perPage) {
        // The params set only the page size; all other filters and the sort are left null.
        StoreViewBuilder.BuildViewInfo info = new StoreProductListViewBuildInfo(context, downloadManager, fileManager,
                databaseManager, purchaseContentsManager, downloadServiceManager, taskManager, networkConnection,
                accountManager, syncManager, coinManager,
                new ContentListLoadingParams(null, null, null, null, null, perPage));
        // createLoader passes this id to setSubContentsOf on every page.
        info.setParentContentsId(contentsId);
        // Setting the type on the info too lets a plain StoreProductListView built from it also
        // load sub contents.
        info.setListCreateType(StoreContentsArrayListCreater.ListCreateType.SUB_CONTENTS);
        return info;
    }
}
