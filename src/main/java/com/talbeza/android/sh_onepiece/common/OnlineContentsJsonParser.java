/*
 * Turns one store answer, given as UTF-8 JSON bytes, into a Page of items. parse reads the root
 * object, walks its "contents" array and hands each usable entry to toItem. toItem maps the fields
 * one by one through the text, date, strings and tagGroups helpers, so a missing field becomes
 * null, 0 or false instead of an error. Every item built in one call gets the read and write
 * halves of the same lock passed in, so they share it. Only a body that is not a JSON object fails
 * the whole call.
 */
package com.talbeza.android.sh_onepiece.common;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.util.DateUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Reads the contents lists of the store ({"contents":[item, ...], "total_pages":n}) into online
 * contents items. The fields of one item:
 * <pre>
 * content_id (required), product_id, name, name_suffix, name_pronunciation, cover_url,
 * content_version, size_bytes, price (yen; first char '0' = free), currency (0 JPY, 1 USD,
 * 2 coin), price_in_coin, edition_code, price_in_coin_for_ppv, subtitle, author, description,
 * preview_url, sort_code, created_date, billing_type, parent_id,
 * tags {tag group name: [tag, ...]}, locked, purchased, purchased_date, available,
 * sub_tags [..], finished, subscribed, image_names [..], file_names [..], serial_name,
 * free_to_ppv_until, reward_coin_of_reading, serial_volume, work_id_token, is_ppv, is_free
 * </pre>
 * Dates are in {@link DateUtils#dateFormat}.
 */
public class OnlineContentsJsonParser {

    /** Items and page count of one list answer. */
    public static class Page {
        /**
         * Holds only the entries that have a non-empty content_id, in the order of the answer.
         */
        public final List<MGOnlineContentsListItem> items;
        /**
         * Is 0 when total_pages is absent or is not a number.
         */
        public final int totalPages;

        public Page(List<MGOnlineContentsListItem> items, int totalPages) {
            this.items = items;
            this.totalPages = totalPages;
        }
    }

    /**
     * @param body the answer (UTF-8 JSON)
     * @param lock lock shared by the items made
     * @throws JSONException when the body is not a contents list
     */
    public static Page parse(byte[] body, MGDatabaseManager databaseManager, ReentrantReadWriteLock lock)
            throws JSONException {
        String text;
        try {
            // A null body becomes an empty string, and the JSONObject constructor then throws
            // JSONException, so callers see one kind of failure.
            text = body == null ? "" : new String(body, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch cannot be reached. Wrapping
            // the exception as unchecked keeps JSONException as the only declared failure.
            throw new IllegalStateException(e);
        }
        JSONObject root = new JSONObject(text);
        // Is null when "contents" is missing or is not an array, which gives an empty Page instead
        // of an error.
        JSONArray contents = root.optJSONArray("contents");
        List<MGOnlineContentsListItem> items = new ArrayList<MGOnlineContentsListItem>();
        if (contents != null) {
            for (int i = 0; i < contents.length(); i++) {
                JSONObject object = contents.optJSONObject(i);
                // Skips entries that are not objects or have no content_id. For example,
                // [{"content_id":"a"},{"name":"b"},5] yields one item.
                if (object != null && object.optString("content_id", "").length() != 0) {
                    items.add(toItem(object, databaseManager, lock));
                }
            }
        }
        return new Page(items, root.optInt("total_pages", 0));
    }

    /** One item of a list answer. */
    public static MGOnlineContentsListItem toItem(JSONObject o, MGDatabaseManager databaseManager,
            ReentrantReadWriteLock lock) {
        // toItem is public and does not check for content_id itself, so a direct caller passing an
        // object without it gets "" as the id.
        String contentsId = o.optString("content_id");
        String name = text(o, "name");
        // Numbers fall back to 0 and booleans to false, except "available", which falls back to
        // true. The name is passed in two positions, and two arguments are fixed at null and one
        // at 0.
        MGOnlineContentsListItem item = new MGOnlineContentsListItem(
                contentsId,
                name,
                text(o, "name_pronunciation"),
                text(o, "cover_url"),
                o.optLong("size_bytes", 0L),
                null,
                name,
                text(o, "name_suffix"),
                text(o, "price"),
                o.optInt("currency", 0),
                text(o, "price_in_coin"),
                text(o, "edition_code"),
                text(o, "price_in_coin_for_ppv"),
                text(o, "content_version"),
                text(o, "subtitle"),
                text(o, "author"),
                text(o, "description"),
                text(o, "preview_url"),
                o.optInt("sort_code", 0),
                date(o, "created_date"),
                text(o, "product_id"),
                text(o, "billing_type"),
                text(o, "parent_id"),
                tagGroups(o.optJSONObject("tags")),
                o.optBoolean("locked", false),
                o.optBoolean("purchased", false),
                date(o, "purchased_date"),
                o.optBoolean("available", true),
                0,
                o.optInt("total_count", 0),
                databaseManager,
                strings(o.optJSONArray("sub_tags")),
                null,
                o.optBoolean("finished", false),
                o.optBoolean("subscribed", false),
                strings(o.optJSONArray("image_names")),
                strings(o.optJSONArray("file_names")),
                text(o, "serial_name"),
                text(o, "free_to_ppv_until"),
                text(o, "reward_coin_of_reading"),
                o.optInt("serial_volume", 0),
                o.optBoolean("is_ppv", false),
                text(o, "work_id_token"),
                o.optBoolean("is_free", false),
                lock.readLock(),
                lock.writeLock());
        // serial_name goes both to the constructor and to the series name.
        item.setSeriesName(text(o, "serial_name"));
        // Each item gets the cover renderer the application holds at the time of parsing.
        item.setCoverRenderer(PBApplication.getCoverRenderer());
        return item;
    }

    private static String text(JSONObject o, String name) {
        // isNull is true both for an absent key and for a JSON null, so both give null. Any other
        // value goes through optString, which turns a number into its text, so "price": 120
        // becomes "120".
        return o.isNull(name) ? null : o.optString(name, null);
    }

    private static Date date(JSONObject o, String name) {
        String value = text(o, name);
        if (value == null) {
            return null;
        }
        try {
            // Parsing uses the shared DateUtils.dateFormat, so each field must match that pattern.
            return DateUtils.dateFormat.parse(value);
        } catch (ParseException e) {
            // A date that does not match the pattern becomes null, so one bad date does not drop
            // the item or the page.
            return null;
        }
    }

    private static ArrayList<String> strings(JSONArray array) {
        if (array == null) {
            // A missing or non-array field gives null, not an empty list.
            return null;
        }
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            // Each element goes through optString, so a number is kept as its text.
            list.add(array.optString(i));
        }
        return list;
    }

    /** Tag groups by name; names that are no TagGroupType are skipped. */
    private static ArrayList<MGOnlineContentsListItem.TagGroup> tagGroups(JSONObject tags) {
        if (tags == null) {
            // Without a "tags" object the item gets null tag groups, not an empty list.
            return null;
        }
        ArrayList<MGOnlineContentsListItem.TagGroup> groups = new ArrayList<MGOnlineContentsListItem.TagGroup>();
        Iterator<String> names = tags.keys();
        while (names.hasNext()) {
            String name = names.next();
            SLIM_CONFIG.TagGroupType type;
            try {
                type = SLIM_CONFIG.TagGroupType.fromName(name);
            } catch (IllegalArgumentException e) {
                // fromName rejects names that are not a known tag group type, and the loop moves
                // on to the next name.
                continue;
            }
            JSONArray values = tags.optJSONArray(name);
            ArrayList<MGOnlineContentsListItem.TagGroupInfo> infos = new ArrayList<MGOnlineContentsListItem.TagGroupInfo>();
            // A group whose value is not an array is still added, with an empty list of tags.
            if (values != null) {
                for (int i = 0; i < values.length(); i++) {
                    // The second argument is the tag's position within its group, counted from 0.
                    infos.add(new MGOnlineContentsListItem.TagGroupInfo(values.optString(i), i));
                }
            }
            groups.add(new MGOnlineContentsListItem.TagGroup(type, infos));
        }
        return groups;
    }
}
