/*
 * Holds one pay-per-view right that Gson fills from the JSON keys id, content_id and content_name,
 * with public fields and getters that return them unchanged.
 */
package com.talbeza.android.sh_onepiece.common;

import com.google.gson.annotations.SerializedName;

public final class PpvRights {
    @SerializedName("id")
    public int id;
    @SerializedName("content_id")
    public String contentId;
    @SerializedName("content_name")
    public String contentName;

    public int getId() {
        return id;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentName() {
        return contentName;
    }
}
