package com.talbeza.android.sh_onepiece.store.model;

/**
 * One feature as the feature API answers it (field names are the JSON names). Its contents are
 * the contents tagged with {@link #getTag()} in the tag group {@link #getFeatureId()}.
 */
public class SpecialCollection {
    public String feature_id;
    public String tag;
    public String title;
    public String description;
    public String image_url;
    public boolean work_title_visible;

    public String getFeatureId() {
        return feature_id;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return image_url;
    }

    /** Whether the list shows the work title of each content. */
    public boolean isWorkTitleVisible() {
        return work_title_visible;
    }
}
