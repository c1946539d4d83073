/*
 * Builds and sends a free-download request for one content item as a Callable, so a caller can run
 * it on an executor and receive the MGConnectionManager response. call looks the item up in
 * MGContentsManager, chooses the special or regular free-download URL, and adds the account id
 * plus a gzip-compressed, Base64 content description as query parameters. buildCompressedJson
 * produces that description from the size fields and the single-entry array from
 * buildContentsArray.
 */
package com.talbeza.android.sh_onepiece.common.connect;

import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FreeDownload implements Callable<MGConnectionManager.MGResponse> {

    public final String accountId;
    public final String appVersion;
    public final String deviceId;
    public final String contentId;
    public final int contentFormat;
    public final String contentVersion;
    public final int width;
    public final int height;

    public FreeDownload(String accountId, String appVer, String deviceId,
                 String contentId, int contentFormat, String contentVer, int width, int height) {
        this.accountId = accountId;
        this.appVersion = appVer;
        this.deviceId = deviceId;
        this.contentId = contentId;
        this.contentFormat = contentFormat;
        this.contentVersion = contentVer;
        this.width = width;
        this.height = height;
    }

    @Override
    public MGConnectionManager.MGResponse call() {
        // An unknown content id gives an empty MGResponse and makes no network call.
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(this.contentId);
        if (item == null) {
            return new MGConnectionManager.MGResponse();
        }
        final boolean specialItem = item.isSpecial();
        final boolean isSpecial;
        // Only an item that is both special and available for purchase uses the special URL; a
        // special item that is not for sale takes the regular path.
        if (item.isAvailableForPurchase() && specialItem) {
            isSpecial = true;
        } else {
            isSpecial = false;
        }

        final String connectionUrl;
        if (isSpecial) {
            // The special URL gets only AID and COMPRESSED_JSON, while the regular one also
            // carries AVER and DID.
            Uri.Builder uriBuilder = Uri.parse(MGConnectionManager.specialFreeDownloadUrl).buildUpon();
            String json = buildCompressedJson();
            uriBuilder.appendQueryParameter("AID", this.accountId);
            uriBuilder.appendQueryParameter("COMPRESSED_JSON", json);
            connectionUrl = uriBuilder.build().toString();
        } else {
            Uri.Builder uriBuilder = Uri.parse(MGConnectionManager.freeDownloadUrl).buildUpon();
            String json = buildCompressedJson();
            uriBuilder.appendQueryParameter("AID", this.accountId);
            uriBuilder.appendQueryParameter("AVER", this.appVersion);
            uriBuilder.appendQueryParameter("DID", this.deviceId);
            uriBuilder.appendQueryParameter("COMPRESSED_JSON", json);
            connectionUrl = uriBuilder.build().toString();
        }

        return MGConnectionManager.connectApi(connectionUrl, null, true, true,
                -1, -1);
    }

    /**
     * Serializes an object holding width, height and the contents array (for example width 720 and
     * height 1280), gzips its bytes and returns them as URL-safe Base64. A JSONException or
     * IOException is only logged, so the result is built from whatever had been written.
     */
    public final String buildCompressedJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("width", this.width);
            object.put("height", this.height);
            object.put("contents", buildContentsArray());
        } catch (JSONException e) {
            Log.w("FreeDownload", "unexpected exception", e);
        }

        // getBytes uses the platform default charset.
        byte[] uncompressedMessage = object.toString().getBytes();
        ByteArrayOutputStream compressedOutStream = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gzipOutStream = new GZIPOutputStream(compressedOutStream);
            try {
                gzipOutStream.write(uncompressedMessage);
            } finally {
                gzipOutStream.close();
            }
        } catch (IOException e) {
            Log.w("FreeDownload", "unexpected exception", e);
        }
        // Read only after close, which finishes the gzip stream and writes its trailer.
        byte[] compressedMessage = compressedOutStream.toByteArray();
        // URL_SAFE swaps + and / for - and _, and NO_WRAP drops line breaks, so the value fits in
        // one query parameter.
        return Base64.encodeToString(compressedMessage, Base64.NO_WRAP | Base64.URL_SAFE);
    }

    /**
     * Always a one-element array for this object's content; the format and version pass through
     * MGContentsManager's converters first.
     */
    public final JSONArray buildContentsArray() throws JSONException {
        JSONObject contentIdObj = new JSONObject();
        contentIdObj.put("content_id", this.contentId);
        contentIdObj.put("content_format", MGContentsManager.toContentFormatString(this.contentFormat));
        contentIdObj.put("content_version", MGContentsManager.normalizeContentVersion(this.contentVersion));

        JSONArray array = new JSONArray();
        array.put(contentIdObj);
        return array;
    }
}
