/*
 * Reads the query of the uri_tag extra, picks one of three store screens and fills the build info
 * that it passes to the shared view builder.
 */
package com.talbeza.android.sh_onepiece.store;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The store's series for an extension URI (extra uri_tag): those of its "author", those its "q"
 * parameter finds, or all of them without either.
 */
public class SearchSeriesListActivity extends StoreViewActivity {
    @Override
    public StoreScreenBaseView buildScreen(StoreViewBuilder.BuildViewInfo info) {
        String uriTag = getIntent().getStringExtra("uri_tag");
        // Parsing is skipped when the extra is absent. An author parameter wins over q, so a URI
        // carrying both opens that author's series list with the author as its title.
        String author = uriTag == null ? null : Uri.parse(uriTag).getQueryParameter("author");
        if (author != null && !author.isEmpty()) {
            info.setAuthorList(new ArrayList<String>(Collections.singletonList(author)));
            info.setTitle(author);
            return StoreViewBuilder.instance.buildView(StoreConfig.StoreScreenType.STORE_SERVER_SEARCH_SERIES_LIST_VIEW, info);
        }
        String keyword = uriTag == null ? null : Uri.parse(uriTag).getQueryParameter("q");
        // A missing or empty q falls back to the tabbed index of all series, with no condition or
        // title set.
        if (keyword == null || keyword.isEmpty()) {
            return StoreViewBuilder.instance.buildView(StoreConfig.StoreScreenType.STORE_SERVER_SEARCH_SERIES_LIST_VIEW_WITH_TABS, info);
        }
        info.setSearchCondition(keyword);
        info.setTitle(keyword);
        return StoreViewBuilder.instance.buildView(StoreConfig.StoreScreenType.STORE_SERVER_EXNTENDED_SEARCH_RESULT_VIEW, info);
    }
}
