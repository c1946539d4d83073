package com.talbeza.android.sh_onepiece.store;

import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;

/**
 * A row of a search result list: a content, or an index heading (such as the first letter of
 * the titles under it) shown in place of the content.
 */
public class SearchIndexContentsItem extends MGOnlineContentsListItem {
    public final String indexText;

    /**
     * @param item      the content of the row
     * @param indexText heading shown instead of the content; null for a content row
     */
    public SearchIndexContentsItem(MGOnlineContentsListItem item, String indexText) {
        super(item);
        this.indexText = indexText;
    }

    /** True when the row is an index heading. */
    public boolean isIndex() {
        return indexText != null;
    }

    public String getIndexText() {
        return indexText;
    }
}
