/*
 * Opens the store search screen with the build info as given; no intent extra is read.
 */
package com.talbeza.android.sh_onepiece.store;

/**
 * The store's search screen.
 */
public class SearchTopViewActivity extends StoreViewActivity {
    @Override
    public StoreScreenBaseView buildScreen(StoreViewBuilder.BuildViewInfo info) {
        return StoreViewBuilder.instance.buildView(StoreConfig.StoreScreenType.STORE_SERVER_SEARCH_VIEW, info);
    }
}
