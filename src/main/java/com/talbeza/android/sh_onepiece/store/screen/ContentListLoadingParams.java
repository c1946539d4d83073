package com.talbeza.android.sh_onepiece.store.screen;

import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;

import org.json.JSONArray;

/**
 * What a product list asks the store for: a tag of a tag group, an author or a series, in a sort
 * order, a page size at a time.
 */
public class ContentListLoadingParams {
    public final SLIM_CONFIG.TagGroupType tagGroupType;
    public final String tagName;
    public final String author;
    public final String seriesName;
    public final ServerContentListLoader.SortOrder[] sortOrders;
    public final int perPage;

    public ContentListLoadingParams(SLIM_CONFIG.TagGroupType tagGroupType, String tagName, String author,
                                    String seriesName, ServerContentListLoader.SortOrder[] sortOrders, int perPage) {
        this.tagGroupType = tagGroupType;
        this.tagName = tagName;
        this.author = author;
        this.seriesName = seriesName;
        this.sortOrders = sortOrders;
        this.perPage = perPage;
    }

    /** The tag filter as the store takes it ([["group","tag"]]), or null without a tag. */
    public String getTagsParam() {
        if (tagGroupType == null || tagName == null) {
            return null;
        }
        JSONArray pair = new JSONArray();
        pair.put(tagGroupType.getTagName());
        pair.put(tagName);
        JSONArray tags = new JSONArray();
        tags.put(pair);
        return tags.toString();
    }

    /** The author filter as the store takes it (["author"]), or null without an author. */
    public String getAuthorsParam() {
        if (author == null) {
            return null;
        }
        JSONArray authors = new JSONArray();
        authors.put(author);
        return authors.toString();
    }

    /** The sort orders joined for the store, e.g. "tag_sort_code asc, name2 asc"; null without any. */
    public String getOrderParam() {
        return ServerContentListLoader.SortOrder.join(sortOrders);
    }
}
