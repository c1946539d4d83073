package com.talbeza.android.sh_onepiece.viewer.magazine;

import android.content.Context;

import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.viewer.common.EndFunction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * The layers laid over a content's pages: the top layer (shown before reading) and the end layer
 * (shown after the last page). A layer file is a JSON array of items, each an object with a
 * "type" and the attributes of that type:
 * <ul>
 * <li>"next": content_id (a content id, or "next" to ask the server), start_index,
 * start_position, sample_id</li>
 * <li>"enquete": url, label</li>
 * <li>"mail": address, label</li>
 * <li>"twitter": url</li>
 * <li>"link": url</li>
 * </ul>
 */
public class MGLayerView {

    /** Layer of the items read from a top layer file. */
    public static final int LAYER_TOP = 0;
    /** Layer of the items read from an end layer file. */
    public static final int LAYER_END = 1;

    /**
     * One item of a layer file.
     */
    public static class MGLayerItem {
        /** {@link #LAYER_TOP} or {@link #LAYER_END}. */
        public final int layer;
        public final String type;
        public final JSONObject attributes;

        public MGLayerItem(int layer, String type, JSONObject attributes) {
            this.layer = layer;
            this.type = type;
            this.attributes = attributes;
        }

        /** A text attribute, or null when absent or empty. */
        public String getString(String name) {
            String value = attributes.optString(name, null);
            return (value == null || value.isEmpty()) ? null : value;
        }
    }

    /**
     * Finds the content to read after the given one, as {@link EndFunction.NextContentTaskBase}
     * does, and reports the result to a listener.
     */
    public static class PrepareNextContentTask extends EndFunction.NextContentTaskBase {
        public interface OnResultListener {
            /**
             * @param result    0 when a content was found, 1 when the series goes on later, -1 on
             *                  failure
             * @param contentId the content found, or null
             */
            void onResult(int result, String contentId);
        }

        public final OnResultListener resultListener;

        public PrepareNextContentTask(Context context, MGPurchaseContentsManager purchaseContentsManager, String key, OnResultListener resultListener) {
            super(context, purchaseContentsManager, key);
            this.resultListener = resultListener;
        }

        @Override
        public void onPostExecute(Long result) {
            if (resultListener != null) {
                resultListener.onResult(result.intValue(), nextContentId);
            }
        }
    }

    /**
     * Reads the items of a decrypted layer file.
     *
     * @param data         the file's bytes (UTF-8 JSON)
     * @param layer        {@link #LAYER_TOP} or {@link #LAYER_END}
     * @param functionOnly true to keep only the items that carry a function (next, enquete,
     *                     mail, twitter, link)
     * @return the items in file order
     * @throws JSONException when the file is not a JSON array of objects
     */
    public static ArrayList<MGLayerItem> parseLayerItems(byte[] data, int layer, boolean functionOnly) throws JSONException {
        JSONArray array = new JSONArray(new String(data, Charset.forName("UTF-8")));
        ArrayList<MGLayerItem> items = new ArrayList<MGLayerItem>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            String type = object.optString("type", "");
            if (functionOnly && !isFunctionType(type)) {
                continue;
            }
            items.add(new MGLayerItem(layer, type, object));
        }
        return items;
    }

    /**
     * Fills the end dialog info (next content, link) and the enquete info from end layer items.
     *
     * @return true when the items gave at least one of them
     */
    public static boolean extractEndFunctionDlgInfo(ArrayList<MGLayerItem> items, EndFunction.EndFunctionDlgInfo dlgInfo,
                                                    EndFunction.EnqueteDlgInfo enqueteDlgInfo) {
        boolean found = extractEnqueteDlgInfo(items, enqueteDlgInfo);
        for (MGLayerItem item : items) {
            if ("next".equals(item.type)) {
                dlgInfo.contentId = item.getString("content_id");
                dlgInfo.startIndex = item.getString("start_index");
                dlgInfo.startPosition = item.attributes.optInt("start_position", -1);
                dlgInfo.sampleId = item.getString("sample_id");
                found = true;
            } else if ("link".equals(item.type)) {
                dlgInfo.linkUrl = item.getString("url");
                found = true;
            }
        }
        return found;
    }

    /**
     * Fills the enquete info from layer items.
     *
     * @return true when the items hold an enquete, mail or twitter entry
     */
    public static boolean extractEnqueteDlgInfo(ArrayList<MGLayerItem> items, EndFunction.EnqueteDlgInfo enqueteDlgInfo) {
        boolean found = false;
        for (MGLayerItem item : items) {
            if ("enquete".equals(item.type)) {
                enqueteDlgInfo.enqueteUrl = item.getString("url");
                enqueteDlgInfo.enqueteLabel = item.getString("label");
                found = true;
            } else if ("mail".equals(item.type)) {
                enqueteDlgInfo.mailAddress = item.getString("address");
                enqueteDlgInfo.mailLabel = item.getString("label");
                found = true;
            } else if ("twitter".equals(item.type)) {
                enqueteDlgInfo.twitterUrl = item.getString("url");
                found = true;
            }
        }
        return found;
    }

    private static boolean isFunctionType(String type) {
        return "next".equals(type) || "enquete".equals(type) || "mail".equals(type)
                || "twitter".equals(type) || "link".equals(type);
    }
}
