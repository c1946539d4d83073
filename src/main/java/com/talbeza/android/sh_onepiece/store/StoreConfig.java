package com.talbeza.android.sh_onepiece.store;

import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.store.screen.ServerContentListLoader;

/**
 * Static configuration of the store screens: the screen types, the sort orders of the product
 * lists and the checks that keep contents out of the store or grey them out.
 */
public class StoreConfig {

    /**
     * Every screen the store view builder can build.
     */
    public enum StoreScreenType {
        STORE_TOP_VIEW,
        CONTENTS_DETAIL_VIEW,
        PROGRESSIVE_PRODUCT_LIST_VIEW,
        PULL_TO_REFRESHABLE_PRODUCT_LIST_TAB_VIEW,
        CONTENTS_LIST_VIEW_WITH_TITLE,
        SUBCONTENTS_LIST_VIEW,
        NEWS_PV_LIST_VIEW,
        STORE_WEBVIEW_WITH_TITLE,
        STORE_SERVER_SEARCH_VIEW,
        STORE_SERVER_SEARCH_SERIES_LIST_VIEW,
        STORE_SERVER_SEARCH_SERIES_LIST_VIEW_WITH_TABS,
        STORE_SERVER_SEARCH_AUTHORS_LIST_VIEW_WITH_TABS,
        STORE_SERVER_EXNTENDED_SEARCH_RESULT_VIEW,
        SPECIAL_COLLECTION_TOP_VIEW,
        SPECIAL_COLLECTION_FIFTY_ON_VIEW,
        SPECIAL_COLLECTION_FIFTY_ON_LIST_VIEW,
        SPECIAL_COLLECTION_MONTH_BIRTHDAY_VIEW,
        SPECIAL_COLLECTION_MONTH_BIRTHDAY_LIST_VIEW,
        SPECIAL_COLLECTION_WANTED_VIEW,
        SPECIAL_COLLECTION_WANTED_LIST_VIEW,
        SPECIAL_COLLECTION_RELATED_LIST_VIEW,
        SPECIAL_COLLECTION_NORMAL_LIST_VIEW,
        SPECIAL_COLLECTION_CATEGORY_LIST_VIEW,
        SPECIAL_COLLECTION_CATEGORY_CONTAINER_VIEW
    }

    /** Order of tag lists: the tag's sort code, then the title reading. */
    public static final ServerContentListLoader.SortOrder[] DEFAULT_SORT_ORDERS = {
            new ServerContentListLoader.SortOrder("tag_sort_code", true),
            new ServerContentListLoader.SortOrder("name2", true)
    };

    /** Order of the new-arrival list: newest first. */
    public static final ServerContentListLoader.SortOrder[] NEW_ARRIVAL_SORT_ORDERS = {
            new ServerContentListLoader.SortOrder("created_date", false)
    };

    /** Tag group whose tags keep contents out of the store. */
    public static final SLIM_CONFIG.TagGroupType EXCLUDE_TARGET = SLIM_CONFIG.TagGroupType.CONTENT_ATTRIBUTE;

    /** Tags (of {@link #EXCLUDE_TARGET}) that keep contents out of the store. */
    public static final String[] EXCLUDE_IDS = {"exclude"};

    /** Tag (of CONTENT_ATTRIBUTE) of contents that are only a look-inside sample. */
    public static final String LOOK_INSIDE_ITEM_TAG = "lookinside";

    /** Tag (of CONTENT_ATTRIBUTE) of contents whose look-inside must not be offered. */
    public static final String LOOK_INSIDE_RESTRICTED_TAG = "lookinside_restricted";

    public static String[] getExcludeIds() {
        return EXCLUDE_IDS;
    }

    public static SLIM_CONFIG.TagGroupType getExcludeTarget() {
        return EXCLUDE_TARGET;
    }

    /** Key of the first default sort order. */
    public static String getDefaultSortKey() {
        return DEFAULT_SORT_ORDERS[0].key;
    }

    /** Direction ("asc" or "desc") of the first default sort order. */
    public static String getDefaultSortOrder() {
        return DEFAULT_SORT_ORDERS[0].getDirection();
    }

    /**
     * True when the content carries one of the exclude tags, so the store must not offer it.
     */
    public static boolean isExcluded(MGOnlineContentsListItem item) {
        for (String id : EXCLUDE_IDS) {
            if (item.hasTag(EXCLUDE_TARGET, id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the content is hidden in the store and not bought, so it cannot be opened or
     * bought from a store screen.
     */
    public static boolean isUnavailable(MGOnlineContentsListItem item) {
        return item.isHiddenContent() && !item.isCompletedLocked();
    }

    /** True when the content is only a look-inside sample. */
    public static boolean isLookInsideItem(MGOnlineContentsListItem item) {
        return item.hasTag(SLIM_CONFIG.TagGroupType.CONTENT_ATTRIBUTE, LOOK_INSIDE_ITEM_TAG);
    }

    /** True when the content's look-inside must not be offered. */
    public static boolean isLookInsideRestricted(MGOnlineContentsListItem item) {
        return item.hasTag(SLIM_CONFIG.TagGroupType.CONTENT_ATTRIBUTE, LOOK_INSIDE_RESTRICTED_TAG);
    }
}
