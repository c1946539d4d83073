/*
 * Puts a single-line keyword box and the list of search entries in one vertical layout. A search
 * action on the box builds the extended search result screen with the keyword as condition and
 * title. A picked entry builds the screen type it names, adding tag-group product loading when the
 * entry is a tag. Each new screen is pushed with the same manager references this view was given
 * by its builder, which sets them before the entry list starts loading its categories.
 */
package com.talbeza.android.sh_onepiece.store;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.store.screen.ContentListLoadingParams;
import com.talbeza.android.sh_onepiece.store.screen.StoreProductListView;

/**
 * The store's search screen: a keyword box over the list of search entries (title, author and
 * the store's search tags). A keyword opens the search result; an entry opens its list.
 */
public class SearchView extends StoreScreenBaseView implements StoreCategoryListView.OnCategoryListListener {

    /** What a search matches. */
    public enum SearchType {
        TITLE
    }

    /**
     * Creates the view for STORE_SERVER_SEARCH_VIEW, hands it the managers that screens opened
     * from it reuse, then starts loading the entry list.
     */
    public static final StoreViewBuilder.ViewBuilder VIEW_BUILDER = new StoreViewBuilder.ViewBuilder() {
        @Override
        public StoreScreenBaseView buildView(StoreViewBuilder.BuildViewInfo info) {
            SearchView view = new SearchView(info.getContext());
            view.setManager(info.getDownloadManager(), info.getFileManager(), info.getDatabaseManager(),
                    info.getPurchaseContentsManager(), info.getDownloadServiceManager(), info.getTaskManager(),
                    info.getNetworkConnection(), info.getAccountManager(), info.getSyncManager(), info.getCoinManager());
            view.categoryListView.loadCategories(info.getContext());
            return view;
        }

        @Override
        public StoreConfig.StoreScreenType getScreenType() {
            return StoreConfig.StoreScreenType.STORE_SERVER_SEARCH_VIEW;
        }
    };

    public final EditText keywordText;
    public final StoreCategoryListView categoryListView;

    public SearchView(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        keywordText = new EditText(context);
        keywordText.setSingleLine(true);
        keywordText.setHint(R.string.search_category_title);
        keywordText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        keywordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false so their default handling still applies.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                // Surrounding spaces are trimmed. A blank keyword still consumes the search action
                // but opens nothing, so the search key does nothing on empty input.
                String keyword = v.getText().toString().trim();
                if (!keyword.isEmpty()) {
                    openSearchResult(keyword);
                }
                return true;
            }
        });
        layout.addView(keywordText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        categoryListView = new StoreCategoryListView(context);
        categoryListView.setListener(this);
        // Zero height with weight 1 gives the entry list all the height left under the keyword
        // box.
        layout.addView(categoryListView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0F));
        addView(layout);
    }

    /**
     * Passes this view's manager references on, so a pushed screen works with the same download,
     * purchase, account and sync managers.
     */
    public final StoreViewBuilder.BuildViewInfo createBuildViewInfo() {
        return new StoreViewBuilder.BuildViewInfo(context, downloadManager, fileManager, databaseManager,
                purchaseContentsManager, downloadServiceManager, taskManager, networkConnection, accountManager,
                syncManager, coinManager);
    }

    /** Opens the works matching the keyword. */
    public final void openSearchResult(String keyword) {
        StoreViewBuilder.BuildViewInfo info = createBuildViewInfo();
        // The keyword is both the search condition and the screen title, the same pairing
        // SearchSeriesListActivity uses for its q parameter.
        info.setSearchCondition(keyword);
        info.setTitle(keyword);
        pushView(StoreViewBuilder.instance.buildView(StoreConfig.StoreScreenType.STORE_SERVER_EXNTENDED_SEARCH_RESULT_VIEW, info));
    }

    @Override
    public void onResultCount(int count) {
    }

    /**
     * Opens the screen an entry asks for: a tag's product list (parameter is the TagSearchItem)
     * or the series or author list.
     */
    @Override
    public void onScreenRequested(StoreConfig.StoreScreenType screenType, Object parameter) {
        StoreViewBuilder.BuildViewInfo info;
        // For a tag entry, fromName maps the tag's group name to the enum. The build info then
        // loads products by that group and the tag's value with the default sort orders, and the
        // tag's name becomes the screen title.
        if (parameter instanceof TagSearchItem) {
            TagSearchItem tag = (TagSearchItem) parameter;
            SLIM_CONFIG.TagGroupType tagGroupType = SLIM_CONFIG.TagGroupType.fromName(tag.getTagGroup());
            info = new StoreProductListView.StoreProductListViewBuildInfo(context, downloadManager, fileManager,
                    databaseManager, purchaseContentsManager, downloadServiceManager, taskManager, networkConnection,
                    accountManager, syncManager, coinManager,
                    new ContentListLoadingParams(tagGroupType, tag.getTagValue(), null, null, StoreConfig.DEFAULT_SORT_ORDERS, 50));
            info.setListCreateType(StoreContentsArrayListCreater.ListCreateType.TAGGROUP);
            info.setTagGroupType(tagGroupType);
            info.setTitle(tag.getName());
        } else {
            // Any other parameter is ignored: plain build info is used and the screen type alone
            // decides what opens.
            info = createBuildViewInfo();
        }
        pushView(StoreViewBuilder.instance.buildView(screenType, info));
    }
}
