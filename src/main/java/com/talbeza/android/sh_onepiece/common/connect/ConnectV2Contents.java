package com.talbeza.android.sh_onepiece.common.connect;

import com.talbeza.android.sh_onepiece.common.MGConnectionManager;

/**
 * Query building for the contents list API.
 */
public class ConnectV2Contents {

    /**
     * The path with aid and, when not null, the URL-encoded order; further parameters are
     * appended with "&amp;". For example ("/api/v1/contents", "A1", "name asc") gives
     * "/api/v1/contents?aid=A1&amp;order=name%20asc".
     */
    public static StringBuilder createContentsQueryBuilder(String path, String appId, String order) {
        return new StringBuilder(MGConnectionManager.query(path, "aid", appId, "order", order));
    }
}
