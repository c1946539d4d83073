package com.talbeza.android.sh_onepiece.store;

/**
 * The index of the store's authors (extra uri: the extension URI that opened it).
 */
public class AuthorsListViewActivity extends StoreViewActivity {
    @Override
    public StoreScreenBaseView buildScreen(StoreViewBuilder.BuildViewInfo info) {
        info.setUrl(getIntent().getStringExtra("uri"));
        return StoreViewBuilder.instance.buildView(StoreConfig.StoreScreenType.STORE_SERVER_SEARCH_AUTHORS_LIST_VIEW_WITH_TABS, info);
    }
}
