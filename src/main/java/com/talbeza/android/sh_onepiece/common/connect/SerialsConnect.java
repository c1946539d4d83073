/*
 * Loads serial lists from the serials API on a background thread and reports them through a
 * GetSerialsListener. Four public request methods differ only in which of order, contents id list
 * and serial name they pass to fetchSerials, leaving the rest null. fetchSerials calls
 * MGConnectionManager.connectGetSerials and maps the result code. On success the shared static
 * SerialsConnectTools parses the body into item infos and a total count. initialize must run
 * before a successful response is handled, because parsing goes through the static tools it sets.
 */
package com.talbeza.android.sh_onepiece.common.connect;

import android.content.Context;
import android.util.Log;

import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.MGTaskManager;
import com.talbeza.android.sh_onepiece.common.SerialsConnectTools;
import com.talbeza.android.sh_onepiece.util.GeneralWebApiParamCreater;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SerialsConnect {
    /**
     * Created on the first getInstance call; initialize is separate, so an instance can exist
     * before tools is set.
     */
    public static SerialsConnect instance;
    /**
     * Static, so one initialize call serves every instance, and a later call replaces it for all
     * of them.
     */
    public static SerialsConnectTools tools;

    public interface GetSerialsListener {
        void onError(int i);

        /**
         * Receives the error code, which is 0 on this path, the parsed serials, and the total
         * count returned by parseSerials.
         */
        void onSerialsLoaded(int i, List<SerialsConnectTools.SerialsGetItemInfo> list, int i2);
    }

    public void initialize(Context context, MGPurchaseContentsManager mGPurchaseContentsManager, MGDatabaseManager mGDatabaseManager, MGFileManager mGFileManager, MGTaskManager mGTaskManager) {
        tools = new SerialsConnectTools(context, mGPurchaseContentsManager, mGDatabaseManager, mGFileManager, mGTaskManager);
    }

    public static SerialsConnect getInstance() {
        SerialsConnect serialsConnect = instance;
        if (serialsConnect != null) {
            return serialsConnect;
        }
        instance = new SerialsConnect();
        return instance;
    }

    public void requestSerials(String url, LinkedHashMap<String, String> linkedhashmap, String order, int page, int perPage, GetSerialsListener listener) {
        fetchSerials(url, linkedhashmap, order, null, page, perPage, null, listener);
    }

    public void requestSerialsByList(String url, LinkedHashMap<String, String> linkedhashmap, List<String> contentsIdList, int page, int perPage, GetSerialsListener listener) {
        fetchSerials(url, linkedhashmap, null, contentsIdList, page, perPage, null, listener);
    }

    public void requestSerialsPage(String url, LinkedHashMap<String, String> linkedhashmap, int page, int perPage, GetSerialsListener listener) {
        fetchSerials(url, linkedhashmap, null, null, page, perPage, null, listener);
    }

    public void requestSerialsByName(String url, LinkedHashMap<String, String> linkedhashmap, String serialName, int page, int perPage, GetSerialsListener listener) {
        fetchSerials(url, linkedhashmap, null, null, page, perPage, serialName, listener);
    }

    /**
     * Copies the arguments into final locals so the anonymous Runnable can capture them; the
     * listener is then called on that new thread, not the caller's.
     */
    public final void fetchSerials(String url, LinkedHashMap<String, String> linkedhashmap, String order, List<String> contentsIdList, int page, int perPage, String serialName, GetSerialsListener listener) {
        final String apiPath = url;
        final LinkedHashMap<String, String> apiParameter = linkedhashmap;
        final String orderValue = order;
        final List<String> contentsIdListValue = contentsIdList;
        final int pageValue = page, perPageValue = perPage;
        final String serialNameValue = serialName;
        final GetSerialsListener callback = listener;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // createParams turns the ordered parameter map into request parameters; a null
                // order, serial name or id list is handed to connectGetSerials as null.
                MGConnectionManager.MGResponse response = MGConnectionManager.connectGetSerials(apiPath, GeneralWebApiParamCreater.createParams(apiParameter), orderValue, serialNameValue, contentsIdListValue, pageValue, perPageValue);
                // No response at all is reported as -4. With a null listener, every outcome,
                // including success, is dropped.
                if (response == null) {
                    Log.e("PUBLIS", "SerialsConnect::getSerialsList() failed to get serial error");
                    GetSerialsListener listener = callback;
                    if (listener != null) {
                        listener.onError(-4);
                        return;
                    }
                    return;
                }
                // A nonzero code is passed to onError unchanged, so callers see the same codes
                // getErrorCode produces.
                int errorCode = MGConnectionManager.getErrorCode(response.resultCode);
                if (errorCode != 0) {
                    Log.w("PUBLIS", "SerialsConnect::getSerialsList() failed to get serial code=" + errorCode);
                    GetSerialsListener listener2 = callback;
                    if (listener2 != null) {
                        listener2.onError(errorCode);
                        return;
                    }
                    return;
                }
                ArrayList<SerialsConnectTools.SerialsGetItemInfo> serials = new ArrayList<>();
                // parseSerials fills the list and returns the total count.
                int totalCount = SerialsConnect.tools.parseSerials(response.body, serials);
                GetSerialsListener listener3 = callback;
                if (listener3 != null) {
                    listener3.onSerialsLoaded(errorCode, serials, totalCount);
                }
            }
        });
        thread.setPriority(1);
        thread.start();
    }
}
