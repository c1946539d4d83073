package com.talbeza.android.sh_onepiece.store;

/**
 * The series found by a keyword (extras search: the keyword, wording: the title).
 */
public class SearchResultViewActivity extends StoreViewActivity {
    @Override
    public StoreScreenBaseView buildScreen(StoreViewBuilder.BuildViewInfo info) {
        info.setSearchCondition(getIntent().getStringExtra("search"));
        info.setTitle(getIntent().getStringExtra("wording"));
        return StoreViewBuilder.instance.buildView(StoreConfig.StoreScreenType.STORE_SERVER_EXNTENDED_SEARCH_RESULT_VIEW, info);
    }
}
