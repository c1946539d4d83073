/*
 * Reads the user contents answer as a stream. The parser's constructor walks the top-level object
 * to the contents array, then each call to next pulls one item through Gson into ItemForGson and
 * copies it into a UserContentsDependedItem with final fields. Items are built one at a time
 * instead of binding the whole array at once. Callers loop on hasNext before each next and call
 * close when done. A body with no contents key makes the constructor throw IOException.
 */
package com.talbeza.android.sh_onepiece.common.util;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reading of the user contents list answer:
 * {"contents":[{"contents_id":..., "product_id":..., ...}, ...]}.
 */
public class UserContentsJsonTools {

    /**
     * Streams the items of the answer one by one.
     */
    public static class UserContentsDependedListParser {

        /** A content the account holds (field meanings as in the answer). */
        public static class UserContentsDependedItem {
            public final String contentsId;
            public final String productId;
            public final String title;
            public final String contentsType;
            public final String publishDate;
            public final String price;
            public final String status;
            public final String version;
            /** Null when the account has not bought the content. */
            public final PurchaseInfo purchaseInfo;
            /** The content carries child contents that come with it. */
            public final boolean dependable;
            public final List<String> childContentsIds;
            /** The dependable content this one came with, or null. */
            public final String dependedContentsId;
            /** Tag group name to tag names. */
            public final Map<String, List<String>> metadata;
            public final String previousContentsId;
            public final String nextContentsId;
            /**
             * Both flags default to false when their keys are missing.
             */
            public final boolean deliveredBySubscription;
            public final boolean purchasedInExtStore;

            /**
             * Stores each argument as given; the lists and the map are kept by reference, not
             * copied.
             */
            public UserContentsDependedItem(String contentsId, String productId, String title, String contentsType,
                    String publishDate, String price, String status, String version, PurchaseInfo purchaseInfo,
                    boolean dependable, List<String> childContentsIds, String dependedContentsId,
                    Map<String, List<String>> metadata, String previousContentsId, String nextContentsId,
                    boolean deliveredBySubscription, boolean purchasedInExtStore) {
                this.contentsId = contentsId;
                this.productId = productId;
                this.title = title;
                this.contentsType = contentsType;
                this.publishDate = publishDate;
                this.price = price;
                this.status = status;
                this.version = version;
                this.purchaseInfo = purchaseInfo;
                this.dependable = dependable;
                this.childContentsIds = childContentsIds;
                this.dependedContentsId = dependedContentsId;
                this.metadata = metadata;
                this.previousContentsId = previousContentsId;
                this.nextContentsId = nextContentsId;
                this.deliveredBySubscription = deliveredBySubscription;
                this.purchasedInExtStore = purchasedInExtStore;
            }
        }

        /** Purchase of a content (JSON names). */
        public static class PurchaseInfo {
            /**
             * Bound by JSON name inside purchase_info, and passed to the item unchanged.
             */
            public String purchase_date;
            public String store;
        }

        /** One item of the answer (JSON names). */
        static class ItemForGson {
            /**
             * These field names must match the JSON keys exactly, since Gson maps them by name
             * here without annotations.
             */
            String contents_id;
            String product_id;
            String title;
            String contents_type;
            String publish_date;
            String price;
            String status;
            String version;
            PurchaseInfo purchase_info;
            boolean dependable;
            List<String> child_contents_ids;
            String depended_contents_id;
            Map<String, List<String>> metadata;
            String previous_contents_id;
            String next_contents_id;
            boolean delivered_by_subscription;
            boolean purchased_in_ext_store;
        }

        /**
         * Positioned by the constructor and advanced by each next; any other read through it
         * shifts the position that hasNext and next depend on.
         */
        public final JsonReader reader;
        /**
         * One Gson instance is reused for every item.
         */
        public final Gson gson = new Gson();

        /** Opens the answer and moves to the first item of "contents". */
        public UserContentsDependedListParser(byte[] body) throws IOException {
            // Decodes the bytes as UTF-8; beginObject then throws if the top level is not a JSON
            // object.
            reader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(body), StandardCharsets.UTF_8));
            reader.beginObject();
            while (reader.hasNext()) {
                // Keys before contents are skipped whole with skipValue, whatever their type, and
                // keys after it are never read.
                if (reader.nextName().equals("contents")) {
                    // Returning here leaves the reader inside the array, which is the state
                    // hasNext and next expect.
                    reader.beginArray();
                    return;
                }
                reader.skipValue();
            }
            // Reached when the object ends without a contents key, for example with
            // {"status":"ok"}.
            throw new IOException("no contents array");
        }

        public boolean hasNext() throws IOException {
            // False once the reader reaches the array's closing bracket. Calling next after that
            // fails with an exception rather than returning null.
            return reader.hasNext();
        }

        /** The next item; null for a JSON null entry. */
        public UserContentsDependedItem next() throws IOException {
            // A null array entry is consumed and returned as null, so callers must check each item
            // before using it.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return null;
            }
            // Gson binds one whole object from the stream and leaves the reader at the next entry.
            // Unknown keys are skipped, and missing keys keep Java defaults.
            ItemForGson item = gson.fromJson(reader, ItemForGson.class);
            // A missing or null child_contents_ids becomes an empty list, so childContentsIds is
            // never null, while metadata and purchaseInfo can still be null. For
            // {"contents_id":"c1"} the item has an empty child list and dependable false.
            List<String> children = item.child_contents_ids != null ? item.child_contents_ids : new ArrayList<String>(0);
            return new UserContentsDependedItem(item.contents_id, item.product_id, item.title, item.contents_type,
                    item.publish_date, item.price, item.status, item.version, item.purchase_info, item.dependable,
                    children, item.depended_contents_id, item.metadata, item.previous_contents_id,
                    item.next_contents_id, item.delivered_by_subscription, item.purchased_in_ext_store);
        }

        public void close() throws IOException {
            // Closes the reader and the stream under it; the parser cannot read after this.
            reader.close();
        }
    }
}
