package com.talbeza.android.sh_onepiece.store;

/**
 * Browsing the store's series: the search screen (extra show_search_bar), the series found by an
 * initial (extra series_initial), or the index of all series.
 */
public class SeriesBrowseActivity extends StoreViewActivity {
    @Override
    public StoreScreenBaseView buildScreen(StoreViewBuilder.BuildViewInfo info) {
        String initial = getIntent().getStringExtra("series_initial");
        if (initial != null && !initial.isEmpty()) {
            info.setSearchCondition(initial);
            info.setTitle(initial);
            return StoreViewBuilder.instance.buildView(StoreConfig.StoreScreenType.STORE_SERVER_EXNTENDED_SEARCH_RESULT_VIEW, info);
        }
        if (getIntent().getBooleanExtra("show_search_bar", false)) {
            return StoreViewBuilder.instance.buildView(StoreConfig.StoreScreenType.STORE_SERVER_SEARCH_VIEW, info);
        }
        return StoreViewBuilder.instance.buildView(StoreConfig.StoreScreenType.STORE_SERVER_SEARCH_SERIES_LIST_VIEW_WITH_TABS, info);
    }
}
