package com.talbeza.android.sh_onepiece.common.connect.gson;

import java.util.List;

/**
 * One page of the sub-categories of a feature category.
 */
public class SpecialCollectionSubCategoryForGson {
    public int total_pages;
    public List<CollectionSubCategoryInfo> feature_categories;

    public static class CollectionSubCategoryInfo {
        public String category_id_token;
        public String name;
        /** Shown as a plain title list rather than as a category page. */
        public boolean is_minimum;
        public String list_image_url;
    }
}
