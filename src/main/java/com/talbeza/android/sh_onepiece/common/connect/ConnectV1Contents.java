package com.talbeza.android.sh_onepiece.common.connect;

import android.content.Context;
import android.text.TextUtils;

import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.util.DidUtils;

/**
 * Request of one page of the account's contents list (with metadata).
 */
public class ConnectV1Contents {

    /**
     * GET of a contents list page. The answer's page field is the next page (X-Next-Page, 0 after
     * the last page); result code 11 (HTTP 304) means the list did not change.
     *
     * @param url              list path, such as {@link MGConnectionManager#CONTENTS_LIST_URL}
     * @param supportedFormats sent comma-joined as formats
     * @param metadataTagGroup sent as metadata_tag_group (its tag name)
     * @param clientKeys       sent comma-joined as client_keys
     * @param lastModified     If-Modified-Since, may be null
     * @param page             page to fetch, from 1
     * @param ifNoneMatch      If-None-Match, may be null
     * @param gzip             accept a gzip-encoded answer
     */
    public static MGConnectionManager.MGResponse requestContents(Context context, String appId, String url,
            String[] supportedFormats, SLIM_CONFIG.TagGroupType metadataTagGroup, String[] clientKeys,
            String lastModified, boolean useCookies, boolean withAuth, int page, String ifNoneMatch, boolean gzip) {
        String query = MGConnectionManager.query(url,
                "aid", appId,
                "did", DidUtils.getDeviceId(context, SLIM_CONFIG.didType),
                "formats", TextUtils.join(",", supportedFormats),
                "metadata_tag_group", metadataTagGroup == null ? null : metadataTagGroup.getTagName(),
                "client_keys", TextUtils.join(",", clientKeys),
                "page", String.valueOf(page));
        return MGConnectionManager.connectApi(query, lastModified, ifNoneMatch, gzip, useCookies, withAuth);
    }
}
