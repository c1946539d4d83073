package com.talbeza.android.sh_onepiece.common.connect;

import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.connect.gson.TagListForGson;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the tags of a tag group on a background thread; the listener runs on that thread.
 */
public class TagGroupListConnect {

    public interface GetTagGroupListener {
        /**
         * @param errorCode  always 0
         * @param tagList    the tags of the page, or null when the answer could not be read
         * @param totalCount number of tags in the whole group
         */
        void onGetTagGroupList(int errorCode, List<TagGetItemInfo> tagList, int totalCount);

        /** A non-zero code from {@link MGConnectionManager#getErrorCode(String)}. */
        void onError(int errorCode);
    }

    /** One tag. */
    public static class TagGetItemInfo {
        public final String tag;

        public TagGetItemInfo(String tag) {
            this.tag = tag;
        }
    }

    /**
     * @param tagGroupName tag group, such as "search_list_items"
     * @param order        sort order, such as "name asc"
     */
    public void requestTagGroupList(final String appId, final String appVersion, final String tagGroupName, final String order,
            final int page, final int perPage, final GetTagGroupListener listener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String path;
                try {
                    path = String.format(MGConnectionManager.TAG_GROUP_TAGS_URL_FORMAT,
                            com.talbeza.android.sh_onepiece.util.StringUtils.encodeUrl(tagGroupName));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
                MGConnectionManager.MGResponse response = MGConnectionManager.connectApi(MGConnectionManager.query(path,
                        "aid", appId, "app_version", appVersion, "order", order,
                        "page", String.valueOf(page), "per_page", String.valueOf(perPage)), null, true, true, -1, -1);
                int code = MGConnectionManager.getErrorCode(response.resultCode);
                if (code != 0) {
                    listener.onError(code);
                    return;
                }
                TagListForGson tags = null;
                if (response.body != null) {
                    try {
                        tags = new Gson().fromJson(new String(response.body, StandardCharsets.UTF_8), TagListForGson.class);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                }
                if (tags == null || tags.tags == null) {
                    listener.onGetTagGroupList(0, null, 0);
                    return;
                }
                List<TagGetItemInfo> list = new ArrayList<TagGetItemInfo>();
                for (TagListForGson.Tag tag : tags.tags) {
                    list.add(new TagGetItemInfo(tag.name));
                }
                listener.onGetTagGroupList(0, list, tags.total_entries);
            }
        });
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }
}
