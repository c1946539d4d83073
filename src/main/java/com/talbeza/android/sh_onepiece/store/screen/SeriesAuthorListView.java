package com.talbeza.android.sh_onepiece.store.screen;

import android.content.Context;

import com.talbeza.android.sh_onepiece.store.StoreConfig;
import com.talbeza.android.sh_onepiece.store.StoreScreenBaseView;
import com.talbeza.android.sh_onepiece.store.StoreViewBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The index of all the store's series, or of all their authors. Tapping a series opens its
 * series screen; tapping an author opens the list of the author's series.
 */
public class SeriesAuthorListView extends StoreSearchSeriesListView {

    /** Which list a screen shows. */
    public enum ListType {
        /** All series. */
        SERIES_LIST,
        /** All authors. */
        AUTHOR_LIST,
        /** The series of a content, without a button to go further. */
        SERIES_LIST_DISABLE_NEXT_LIST_BUTTON,
        /** The series of a content's authors, without a button to go further. */
        AUTHOR_LIST_DISABLE_NEXT_LIST_BUTTON,
        /** The sub contents of a bulk-buying content. */
        SUBCONTENTS_LIST
    }

    public static final StoreViewBuilder.ViewBuilder SERIES_LIST_BUILDER = new StoreViewBuilder.ViewBuilder() {
        @Override
        public StoreScreenBaseView buildView(StoreViewBuilder.BuildViewInfo info) {
            return createView(new SeriesAuthorListView(info.getContext(), ListType.SERIES_LIST), info, new ArrayList<String>());
        }

        @Override
        public StoreConfig.StoreScreenType getScreenType() {
            return StoreConfig.StoreScreenType.STORE_SERVER_SEARCH_SERIES_LIST_VIEW_WITH_TABS;
        }
    };

    public static final StoreViewBuilder.ViewBuilder AUTHOR_LIST_BUILDER = new StoreViewBuilder.ViewBuilder() {
        @Override
        public StoreScreenBaseView buildView(StoreViewBuilder.BuildViewInfo info) {
            return createView(new SeriesAuthorListView(info.getContext(), ListType.AUTHOR_LIST), info, new ArrayList<String>());
        }

        @Override
        public StoreConfig.StoreScreenType getScreenType() {
            return StoreConfig.StoreScreenType.STORE_SERVER_SEARCH_AUTHORS_LIST_VIEW_WITH_TABS;
        }
    };

    public final ListType listType;
    /** Authors listed so far, in name order. */
    public final List<String> authors = new ArrayList<String>();

    public SeriesAuthorListView(Context context, ListType listType) {
        super(context);
        this.listType = listType;
    }

    /** The author list shows each new author of the page's series, in name order. */
    @Override
    public void addWorks(List<WorkEntry> page) {
        if (listType != ListType.AUTHOR_LIST) {
            super.addWorks(page);
            return;
        }
        for (WorkEntry work : page) {
            works.add(work);
            for (String author : work.authors) {
                if (!authors.contains(author)) {
                    authors.add(author);
                }
            }
        }
        Collections.sort(authors);
        adapter.clear();
        adapter.addAll(new ArrayList<Object>(authors));
    }

    /** A tapped author opens the list of the author's series. */
    @Override
    public void onRowClicked(Object row) {
        if (!(row instanceof String)) {
            super.onRowClicked(row);
            return;
        }
        StoreViewBuilder.BuildViewInfo info = new StoreSearchSeriesListViewBuildInfo(context, downloadManager, fileManager,
                databaseManager, purchaseContentsManager, downloadServiceManager, taskManager, networkConnection,
                accountManager, syncManager, coinManager);
        List<String> authorList = new ArrayList<String>();
        authorList.add((String) row);
        info.setAuthorList(authorList);
        info.setTitle((String) row);
        pushView(StoreViewBuilder.instance.buildView(StoreConfig.StoreScreenType.STORE_SERVER_SEARCH_SERIES_LIST_VIEW, info));
    }
}
