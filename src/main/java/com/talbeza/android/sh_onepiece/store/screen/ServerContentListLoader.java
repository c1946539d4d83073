package com.talbeza.android.sh_onepiece.store.screen;

import android.util.Log;

import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGLightContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.MGTaskManager;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads one page of a product list from the store: the contents of a tag, an author or a series,
 * or the sub contents of a bulk-buying content.
 */
public class ServerContentListLoader extends BaseContentListLoader implements MGTaskManager.Cancellable {

    /** One sort key of a list, with its direction. */
    public static class SortOrder {
        public final String key;
        public final boolean ascending;

        public SortOrder(String key, boolean ascending) {
            this.key = key;
            this.ascending = ascending;
        }

        public String getDirection() {
            return ascending ? "asc" : "desc";
        }

        @Override
        public String toString() {
            return key + " " + getDirection();
        }

        /** The orders joined with ", " as the store takes them; null for none. */
        public static String join(SortOrder[] orders) {
            if (orders == null || orders.length == 0) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (SortOrder order : orders) {
                if (sb.length() != 0) {
                    sb.append(", ");
                }
                sb.append(order.toString());
            }
            return sb.toString();
        }
    }

    /** Told when a load starts and when it is stopped before its end. */
    public interface ServerRequestListener {
        void onLoadStarted();

        void onLoadStopped();
    }

    /** A loaded page of items, with the page number and the number of pages. */
    public static class ItemBaseContentList extends ContentList {
        public final List<MGLightContentsListItem> items;
        public final int currentPage;
        public final int pageCount;

        public ItemBaseContentList(List<MGLightContentsListItem> items, int currentPage, int pageCount) {
            this.items = items;
            this.currentPage = currentPage;
            this.pageCount = pageCount;
        }

        public List<MGLightContentsListItem> getItems() {
            return items;
        }

        public int getCurrentPage() {
            return currentPage;
        }

        public int getPageCount() {
            return pageCount;
        }
    }

    public final MGPurchaseContentsManager purchaseContentsManager;
    public final ContentListLoadingParams params;
    public final int page;
    /** Content whose sub contents are listed instead of the params' filter; null for none. */
    public String subContentsOf = null;
    /** Content whose later volumes (of its series) are listed; null for none. */
    public String sequelsOf = null;
    public ServerRequestListener requestListener = null;

    public ServerContentListLoader(MGPurchaseContentsManager purchaseContentsManager, ContentListLoadingParams params,
                                   int page, OnLoadContentListListener listener) {
        super(listener);
        this.purchaseContentsManager = purchaseContentsManager;
        this.params = params;
        this.page = page;
    }

    /** Lists the sub contents of the bulk-buying content instead. */
    public void setSubContentsOf(String contentsId) {
        subContentsOf = contentsId;
    }

    /** Lists the volumes of the content's series that come after it instead. */
    public void setSequelsOf(String contentsId) {
        sequelsOf = contentsId;
    }

    public void setRequestListener(ServerRequestListener listener) {
        requestListener = listener;
    }

    @Override
    public void onPreExecute() {
        if (requestListener != null) {
            requestListener.onLoadStarted();
        }
    }

    @Override
    public void onCancelled() {
        if (requestListener != null) {
            requestListener.onLoadStopped();
        }
    }

    @Override
    public ContentList load() {
        if (subContentsOf != null) {
            String url = MGConnectionManager.query(String.format(MGConnectionManager.META_CONTENT_URL_FORMAT, subContentsOf),
                    "aid", SLIM_CONFIG.appId, "page", String.valueOf(page), "per_page", String.valueOf(params.perPage));
            return readResponse(MGConnectionManager.connectApi(url, null, true, true, -1, -1));
        }
        if (sequelsOf != null) {
            return loadSequels();
        }
        if (params.seriesName != null) {
            return readResponse(MGConnectionManager.connectGetSerials(MGConnectionManager.SERIAL_CONTENTS_URL, null,
                    params.getOrderParam(), params.seriesName, null, page, params.perPage));
        }
        MGContentsManager.LightContentsList list = purchaseContentsManager.getLightContentsList(params.getTagsParam(),
                params.getAuthorsParam(), params.getOrderParam(), page, params.perPage);
        if (isCancelled()) {
            return null;
        }
        return new ItemBaseContentList(list.getItems(), page, list.getTotalPages());
    }

    /** A page of the volumes after sequelsOf in its series; null when it is unknown or the request failed. */
    public final ContentList loadSequels() {
        MGOnlineContentsListItem parent = purchaseContentsManager.findContentsItem(sequelsOf);
        if (parent == null || parent.getSeriesName() == null) {
            return null;
        }
        ContentList result = readResponse(MGConnectionManager.connectGetSerials(MGConnectionManager.SERIAL_CONTENTS_URL, null,
                params.getOrderParam(), parent.getSeriesName(), null, page, params.perPage));
        if (result == null) {
            return null;
        }
        ItemBaseContentList list = (ItemBaseContentList) result;
        List<MGLightContentsListItem> sequels = new ArrayList<MGLightContentsListItem>();
        for (MGLightContentsListItem item : list.getItems()) {
            if (item.getVolume() > parent.getVolume()) {
                sequels.add(item);
            }
        }
        return new ItemBaseContentList(sequels, list.getCurrentPage(), list.getPageCount());
    }

    /** The page of a contents list answer; null when the request failed. */
    public final ContentList readResponse(MGConnectionManager.MGResponse response) {
        if (MGConnectionManager.getErrorCode(response.resultCode) != 0 || response.body == null) {
            Log.e("PUBLIS", "ServerContentListLoader:readResponse request failed : " + response.resultCode);
            return null;
        }
        int totalPages;
        try {
            totalPages = new JSONObject(new String(response.body, "UTF-8")).optInt("total_pages", 0);
        } catch (JSONException | UnsupportedEncodingException e) {
            return null;
        }
        List<MGLightContentsListItem> items = purchaseContentsManager.createLightContentsListTask(response.body, this).getResult();
        return new ItemBaseContentList(items, page, totalPages);
    }
}
