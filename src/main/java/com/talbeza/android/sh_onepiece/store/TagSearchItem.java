package com.talbeza.android.sh_onepiece.store;

import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;

/**
 * A tag of the search screen's list: tapping it lists the contents with the tag.
 */
public class TagSearchItem {
    /** -1 for an entry that is no usable tag. */
    public Integer tagId = -1;
    public String name;
    public String tagValue;
    public String tagGroup;
    public String tagCategory;

    public TagSearchItem() {
    }

    /** A tag of the search list tag group; an empty tag gets id -1. */
    public TagSearchItem(String tag) {
        this.name = tag;
        this.tagValue = tag;
        this.tagGroup = SLIM_CONFIG.TagGroupType.SEARCH_LIST_ITEMS.getTagName();
        this.tagCategory = SLIM_CONFIG.TagGroupType.SEARCH_LIST_ITEMS.name();
        this.tagId = (tag == null || tag.isEmpty()) ? -1 : 0;
    }

    public Integer getTagId() {
        return tagId;
    }

    public void setTagId(Integer tagId) {
        this.tagId = tagId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTagValue() {
        return tagValue;
    }

    public void setTagValue(String tagValue) {
        this.tagValue = tagValue;
    }

    public String getTagGroup() {
        return tagGroup;
    }

    public void setTagGroup(String tagGroup) {
        this.tagGroup = tagGroup;
    }

    public String getTagCategory() {
        return tagCategory;
    }

    public void setTagCategory(String tagCategory) {
        this.tagCategory = tagCategory;
    }
}
