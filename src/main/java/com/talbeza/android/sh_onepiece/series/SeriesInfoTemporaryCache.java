/*
 * A process-wide map from series id to a raw response JSON string, reached through a single
 * instance created lazily. get returns null for an id that was never put, and put replaces any
 * earlier entry for the same id.
 */
package com.talbeza.android.sh_onepiece.series;

import java.util.HashMap;
import java.util.Map;

public class SeriesInfoTemporaryCache {

    public static SeriesInfoTemporaryCache instance = null;

    public Map<String, String> entries = new HashMap<>();

    public static SeriesInfoTemporaryCache getInstance() {
        if (instance == null) {
            instance = new SeriesInfoTemporaryCache();
        }
        return instance;
    }

    public void put(String seriesId, String responseJson) {
        entries.put(seriesId, responseJson);
    }

    public String get(String seriesId) {
        return entries.get(seriesId);
    }

    public void clear() {
        entries.clear();
    }
}
