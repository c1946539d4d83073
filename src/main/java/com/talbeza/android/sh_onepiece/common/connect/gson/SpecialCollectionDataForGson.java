/*
 * Gson target for a page of features, each with an id, title, supplementary text and list image
 * URL, mapped by JSON field name.
 */
package com.talbeza.android.sh_onepiece.common.connect.gson;

import java.util.List;

/**
 * One page of features.
 */
public class SpecialCollectionDataForGson {
    /**
     * Stays 0 when the key is missing.
     */
    public int total_pages;
    public List<SpecialCollectionDataInfo> features;

    public static class SpecialCollectionDataInfo {
        public String feature_id;
        public String title;
        public String supplementary_info;
        public String list_image_url;
    }
}
