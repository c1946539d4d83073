package com.talbeza.android.sh_onepiece.common;

import android.content.Context;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.common.connect.LightContentsListConnect;
import com.talbeza.android.sh_onepiece.util.GeneralWebApiParamCreater;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Registry of the contents items the app knows, shared by every screen: the online contents list
 * (with its saved and temporary copies, see {@link OnlineContentsItemCache}), the sub-contents of
 * bundles, the content open in the viewer, and checks on a content by its id.
 * <p>
 * The registry is static; the instance (one, made by PBApplication) holds the contents info of
 * the content being converted or shown.
 */
public class MGContentsManager {

    /** Every online contents item by content id. */
    public static final OnlineContentsItemCache onlineContentsCache = new OnlineContentsItemCache();

    /** Held around a look-up followed by a change of the registry (check, then register). */
    public static final ReentrantLock checkLock = new ReentrantLock();

    /** Held while a contents list sync is being started. */
    public static final ReentrantLock syncLock = new ReentrantLock();

    /** Guards {@link #subContentsMap}. */
    public static final ReentrantLock subContentsLock = new ReentrantLock();

    /** Sub-contents of each bundle (bulk buying) content, by the bundle's content id. */
    public static final Map<String, MGOnlineContentsListItem.V2StyleSubContents[]> subContentsMap = new HashMap<>();

    /** The content open in the viewer; it is never dropped from the registry. */
    private static volatile String currentContentId = null;

    /** The application context of the instance, for the database. */
    private static volatile Context appContext = null;

    /** Contents info of the content being converted or shown, or null. */
    private volatile ContentsInfo contentsInfo = null;

    public MGContentsManager(final Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Finds an item of the online contents list, or one fetched on its own (kept in the cache's
     * recently used list).
     * @return the item, or null when the id is null or unknown
     */
    public static MGOnlineContentsListItem getOnlineContentsItem(final String contentsId) {
        if (contentsId == null) {
            return null;
        }
        final MGOnlineContentsListItem item = onlineContentsCache.get(contentsId);
        if (item != null) {
            return item;
        }
        return onlineContentsCache.getLruItem(contentsId);
    }

    /**
     * Puts the item in the registry under its content id, in place of any item held there.
     */
    public static void addContents(final MGOnlineContentsListItem item) {
        if (item == null || item.contentsId == null) {
            return;
        }
        checkLock.lock();
        try {
            onlineContentsCache.put(item.contentsId, item);
        } finally {
            checkLock.unlock();
        }
    }

    /**
     * Sets the content open in the viewer (null when none), which {@link #isDeletionExcluded}
     * keeps.
     */
    public static void setCurrentContentId(final String contentId) {
        currentContentId = contentId;
    }

    /**
     * Tells whether a content missing from the server's list must still be kept: the one open in
     * the viewer, and one being downloaded.
     */
    public static boolean isDeletionExcluded(final String contentsId) {
        if (contentsId == null) {
            return false;
        }
        if (contentsId.equals(currentContentId)) {
            return true;
        }
        final MGOnlineContentsListItem item = getOnlineContentsItem(contentsId);
        // 0x1 | 0x2 | 0x4 | 0x8 | 0x10 | 0x40: every state of a requested, queued, running or
        // stopped download.
        return item != null && item.matchesStatusFilterLocked(0x5f);
    }

    /**
     * @return true when the registry's item is purchased
     */
    public static boolean isPurchased(final String contentsId) {
        final MGOnlineContentsListItem item = getOnlineContentsItem(contentsId);
        return item != null && item.isCompletedLocked();
    }

    /**
     * @return true when the registry's item is purchased and downloaded
     */
    public static boolean isDownloaded(final String contentsId) {
        final MGOnlineContentsListItem item = getOnlineContentsItem(contentsId);
        return item != null && item.isPurchasedAndDownloadedLocked();
    }

    /**
     * @return true when the item may be downloaded now: purchased or free, and neither downloaded
     *         nor downloading
     */
    public static boolean isDownloadable(final String contentsId) {
        final MGOnlineContentsListItem item = getOnlineContentsItem(contentsId);
        if (item == null) {
            return false;
        }
        if (!item.isCompletedLocked() && !item.isAvailableForPurchase()) {
            return false;
        }
        // 0x4 download waiting | 0x20 not purchased | 0x100 look-inside downloaded | 0x200 purchased.
        return item.matchesStatusFilterLocked(0x324);
    }

    /**
     * Episodes (sold one by one) have ids starting with "SHSA"; other contents are volumes.
     */
    public static boolean isEpisode(final String contentsId) {
        return contentsId != null && contentsId.startsWith("SHSA");
    }

    /**
     * Pay-per-view contents: the registry's item is a special one, priced in coins for one view.
     */
    public static boolean isPpvContents(final String contentsId) {
        final MGOnlineContentsListItem item = getOnlineContentsItem(contentsId);
        return item != null && item.isSpecial();
    }

    /**
     * @return true when a coin rental right for the content is stored
     */
    public static boolean isRental(final String contentsId) {
        final MGDatabaseManager databaseManager = databaseManager();
        return contentsId != null && databaseManager != null && databaseManager.getRentalRight(contentsId) != null;
    }

    /**
     * @return true when the content's format is PDF
     */
    public static boolean isPdfContents(final String contentsId) {
        return getContentFormat(contentsId) == SLIM.ContentFormat.epub_pdf.ordinal();
    }

    /**
     * @return true when the content's format can be read while it downloads
     */
    public static boolean isProgressiveDownloadContents(final String contentsId) {
        final String format = toContentFormatString(getContentFormat(contentsId));
        if (format == null) {
            return false;
        }
        for (String streaming : SLIM_CONFIG.streamingFormats) {
            if (streaming.equals(format)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A total count from the server is usable only when positive.
     */
    public static boolean isValidTotalCount(final int totalCount) {
        return totalCount > 0;
    }

    /**
     * Compares two versions such as "1.2.0" part by part, as numbers where both parts are numbers.
     * @return true when the online version is newer than the downloaded one; false when either is
     *         null
     */
    public static boolean hasUpdate(final String downloadedVersion, final String onlineVersion) {
        if (downloadedVersion == null || onlineVersion == null) {
            return false;
        }
        final String[] local = downloadedVersion.trim().split("\\.");
        final String[] online = onlineVersion.trim().split("\\.");
        final int count = Math.max(local.length, online.length);
        for (int i = 0; i < count; i++) {
            final String l = i < local.length ? local[i] : "0";
            final String o = i < online.length ? online[i] : "0";
            int diff;
            try {
                diff = Long.compare(Long.parseLong(o), Long.parseLong(l));
            } catch (NumberFormatException e) {
                diff = o.compareTo(l);
            }
            if (diff != 0) {
                return diff > 0;
            }
        }
        return false;
    }

    /**
     * @param format a {@link SLIM.ContentFormat} ordinal
     * @return the format's name as the server spells it, or null when out of range
     */
    public static String toContentFormatString(final int format) {
        final SLIM.ContentFormat[] formats = SLIM.ContentFormat.values();
        if (format < 0 || format >= formats.length) {
            return null;
        }
        return formats[format].name();
    }

    /**
     * The version sent to the server; a content without one is at version "0".
     */
    public static String normalizeContentVersion(final String version) {
        if (version == null || version.trim().length() == 0) {
            return "0";
        }
        return version.trim();
    }

    /**
     * Moves an old page index through a content's page map.
     * @return the mapped index, or the index itself when there is no map or it is out of the map
     */
    public static int convertPageIndex(final int pageIndex, final int[] pageMap) {
        if (pageMap == null || pageIndex < 0 || pageIndex >= pageMap.length) {
            return pageIndex;
        }
        return pageMap[pageIndex];
    }

    /**
     * The content's format: from its downloaded contents info, else from the contents list.
     * @return a {@link SLIM.ContentFormat} ordinal, or -1 when unknown
     */
    public static int getContentFormat(final String contentsId) {
        if (contentsId == null) {
            return -1;
        }
        final MGDatabaseManager databaseManager = databaseManager();
        if (databaseManager == null) {
            return -1;
        }
        final ContentsInfo info = databaseManager.getContentsInfo(contentsId);
        if (info != null) {
            return info.format;
        }
        final String value = databaseManager.getContentsValue(contentsId, "CONTENT_FORMAT");
        if (value == null) {
            return -1;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            try {
                return SLIM.ContentFormat.valueOf(value.trim()).ordinal();
            } catch (IllegalArgumentException unknown) {
                return -1;
            }
        }
    }

    private static MGDatabaseManager databaseManager() {
        final Context context = appContext;
        if (!(context instanceof PBApplication)) {
            return null;
        }
        return ((PBApplication) context).getDatabaseManager();
    }

    /**
     * Holds the contents info of the content being converted or shown (null to clear).
     */
    public void setContentsInfo(final ContentsInfo contentsInfo) {
        this.contentsInfo = contentsInfo;
    }

    public ContentsInfo getCurrentContentsInfo() {
        return contentsInfo;
    }

    /**
     * Turns a printed page label ("1" is the first page) of the held content into a page index,
     * through the content's page map.
     * @return the index, or 0 when the label is not a page number
     */
    public int toPageIndex(final String pageLabel) {
        if (pageLabel == null) {
            return 0;
        }
        final int index;
        try {
            index = Integer.parseInt(pageLabel.trim()) - 1;
        } catch (NumberFormatException e) {
            return 0;
        }
        if (index < 0) {
            return 0;
        }
        final ContentsInfo info = contentsInfo;
        return convertPageIndex(index, info != null ? info.pageMap : null);
    }

    /**
     * A status change of one contents item.
     */
    public interface OnContentsStatusChangedListener {
        void onContentsStatusChanged(String contentsId, ContentsListStatus.ContentsStatus status);
    }

    /**
     * Work done on the whole contents list (see MGPurchaseContentsManager#runContentsListOperation).
     */
    public interface ContentsListOperationRunner {
        /**
         * @return a count or result code, as the operation defines
         */
        int operate(List<MGOnlineContentsListItem> contentsList);
    }

    /**
     * One page of a light contents list from the server.
     */
    public static class LightContentsList {
        public final List<MGLightContentsListItem> items;
        public final int totalPages;
        /** Number of items on all pages (the answer's total_entries). */
        public final int totalCount;

        /** A page whose total count is the number of its items. */
        public LightContentsList(final List<MGLightContentsListItem> items, final int totalPages) {
            this(items, totalPages, items != null ? items.size() : 0);
        }

        public LightContentsList(final List<MGLightContentsListItem> items, final int totalPages, final int totalCount) {
            this.items = items != null ? items : new ArrayList<MGLightContentsListItem>();
            this.totalPages = totalPages;
            this.totalCount = totalCount;
        }

        public List<MGLightContentsListItem> getItems() {
            return items;
        }

        public int getTotalPages() {
            return totalPages;
        }

        public int getTotalCount() {
            return totalCount;
        }
    }

    /**
     * The license of a purchased content: its format and decryption key.
     */
    public static class MGLicense {
        public final String contentId;
        /** A {@link SLIM.ContentFormat} ordinal. */
        public final int format;
        public final String key;

        public MGLicense(final String contentId, final int format, final String key) {
            this.contentId = contentId;
            this.format = format;
            this.key = key;
        }
    }

    /**
     * How licenses are ordered when several are found for one content.
     */
    public enum LoadLicenseSortMode {
        NONE,
        SORT_MINIMAL
    }

    /**
     * How the items of a fetched contents list are stored.
     */
    public enum ContentsItemType {
        /** Metadata of items already stored is kept. */
        TYPE_KEEP_METADATA
    }

    /**
     * Stage of a bookshelf update sent to bookshelf observers.
     */
    public enum UpdateBookShelfNotificationType {
        UPDATE_END
    }

    /** Makes the downloaded contents info of the content the current one. */
    public void prepareContent(final String contentId) {
        setContentsInfo(MGDownloadManager.readContentsInfo(contentId));
    }

    /**
     * Holds the stored contents info of a downloaded content, as a viewer opens it.
     *
     * @return true when the content has contents info
     */
    public boolean openContents(final String contentId) {
        final MGDatabaseManager databaseManager = databaseManager();
        if (contentId == null || databaseManager == null) {
            return false;
        }
        final ContentsInfo info = databaseManager.getContentsInfo(contentId);
        if (info == null) {
            return false;
        }
        contentsInfo = info;
        return true;
    }

    /**
     * Stores the contents info in DOWNLOAD_LIST and holds it.
     *
     * @return true when the database could be reached
     */
    public boolean updateContentsInfo(final ContentsInfo info) {
        final MGDatabaseManager databaseManager = databaseManager();
        if (info == null || databaseManager == null) {
            return false;
        }
        databaseManager.updateContentsInfo(info);
        contentsInfo = info;
        return true;
    }

    /**
     * The file of a page image of the held content: "&lt;content id&gt;/&lt;image file
     * name&gt;_&lt;page index&gt;_&lt;size&gt;&lt;image suffix&gt;", e.g. "c1/c1_0_1.enc".
     *
     * @param pageIndex the page, from 0
     * @param size      0 for the medium image, 1 for the large one
     * @return the full path, or null when no contents info is held
     */
    public String getPagePath(final int pageIndex, final int size) {
        final ContentsInfo info = contentsInfo;
        if (info == null) {
            return null;
        }
        final String name = info.imageFileName != null ? info.imageFileName : info.contentId;
        final String suffix = info.imageSuffix != null ? info.imageSuffix : "";
        return MGFileManager.toFullPath(info.contentId + java.io.File.separator + name + "_" + pageIndex + "_" + size + suffix, false);
    }

    /**
     * @return the content key of a downloaded content, or null when its key file cannot be read
     */
    public byte[] getContentKey(final String contentId) {
        if (contentId == null) {
            return null;
        }
        return MGNativeManager.loadContentKey(MGFileManager.toFullPath(contentId, false));
    }

    /**
     * One page of the episodes of a sequential delivery series (the series of the daily free
     * episodes), read from the store's contents list on the calling thread (not the UI thread).
     *
     * @param params   further query parameters of the list, in order (may be empty)
     * @param seriesId the series' individual_sequential_delivery_id
     * @param order    the list order, e.g. "serial_volume asc"
     * @param page     the page, from 1
     * @return the page, or null when the request failed
     */
    public LightContentsList getSeriesContentsList(final LinkedHashMap<String, String> params, final String seriesId,
            final String order, final int page, final int perPage) {
        final Context context = appContext;
        if (!(context instanceof PBApplication)) {
            return null;
        }
        final PBApplication application = (PBApplication) context;
        String path = MGConnectionManager.query(MGConnectionManager.SERIAL_CONTENTS_URL, "individual_sequential_delivery_id", seriesId);
        final String extra = GeneralWebApiParamCreater.createParams(params);
        if (extra.length() != 0) {
            path = path + "&" + extra;
        }
        final byte[][] body = new byte[1][];
        final int[] code = {-1};
        final CountDownLatch latch = new CountDownLatch(1);
        final LightContentsListConnect connect = new LightContentsListConnect(application.getAccountManager());
        connect.setListener(new MGTaskManager.ContentsAcquiringListener() {
            @Override
            public void onAcquired(int errorCode, byte[] data) {
                code[0] = errorCode;
                body[0] = data;
                latch.countDown();
            }
        });
        connect.requestContentsPage(SLIM_CONFIG.appId, null, path, order, page, perPage);
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        if (code[0] != 0 || body[0] == null) {
            return null;
        }
        try {
            final JSONObject root = new JSONObject(new String(body[0], "UTF-8"));
            final List<MGLightContentsListItem> items =
                    application.getPurchaseContentsManager().createLightContentsListTask(body[0], null).getResult();
            return new LightContentsList(items, root.optInt("total_pages", 0), root.optInt("total_entries", items.size()));
        } catch (JSONException | UnsupportedEncodingException e) {
            return null;
        }
    }
}
