/*
 * Builds the progressive product list for a tag, taking the tag, tag group and title from intent
 * extras. It picks the sort order by tag and filters by the tag only, fifty items a page.
 */
package com.talbeza.android.sh_onepiece.store;

import android.content.Intent;

import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.store.screen.ContentListLoadingParams;
import com.talbeza.android.sh_onepiece.store.screen.ServerContentListLoader;
import com.talbeza.android.sh_onepiece.store.screen.StoreProductListView;

/**
 * The contents of a tag (extras tag_group, tag and wording: the title). The store front's "New"
 * tag lists the newest first.
 */
public class TagListViewActivity extends StoreViewActivity {
    @Override
    public StoreScreenBaseView buildScreen(StoreViewBuilder.BuildViewInfo info) {
        Intent intent = getIntent();
        String tag = intent.getStringExtra("tag");
        SLIM_CONFIG.TagGroupType tagGroupType;
        try {
            // An unknown group name makes fromName throw, and then no screen is built and null is
            // returned.
            tagGroupType = SLIM_CONFIG.TagGroupType.fromName(intent.getStringExtra("tag_group"));
        } catch (IllegalArgumentException e) {
            return null;
        }
        ServerContentListLoader.SortOrder[] sortOrders = StoreConfig.DEFAULT_SORT_ORDERS;
        // The match ignores case, so "new" also counts. A null tag keeps the default orders,
        // because equalsIgnoreCase(null) is false.
        if (tagGroupType == SLIM_CONFIG.TagGroupType.STORE_FRONT && "New".equalsIgnoreCase(tag)) {
            sortOrders = StoreConfig.NEW_ARRIVAL_SORT_ORDERS;
        }
        // There is no author or series filter, and pages hold 50 items.
        StoreViewBuilder.BuildViewInfo listInfo = new StoreProductListView.StoreProductListViewBuildInfo(this,
                info.getDownloadManager(), info.getFileManager(), info.getDatabaseManager(), info.getPurchaseContentsManager(),
                info.getDownloadServiceManager(), info.getTaskManager(), info.getNetworkConnection(), info.getAccountManager(),
                info.getSyncManager(), info.getCoinManager(),
                new ContentListLoadingParams(tagGroupType, tag, null, null, sortOrders, 50));
        listInfo.setListCreateType(StoreContentsArrayListCreater.ListCreateType.TAGGROUP);
        listInfo.setTagGroupType(tagGroupType);
        // A missing wording extra leaves the title null.
        listInfo.setTitle(intent.getStringExtra("wording"));
        return StoreViewBuilder.instance.buildView(StoreConfig.StoreScreenType.PROGRESSIVE_PRODUCT_LIST_VIEW, listInfo);
    }
}
