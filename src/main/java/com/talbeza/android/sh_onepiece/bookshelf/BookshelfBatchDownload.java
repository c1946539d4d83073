package com.talbeza.android.sh_onepiece.bookshelf;

import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;

import java.util.List;

/**
 * A batch download of the shelf's books. The bookshelf screen keeps one ({@code batchDownload}) and
 * asks it whether the books can be downloaded before it starts
 * (ShelfActivity$BatchDownloadConfirmListener); the download itself runs as the sync manager's
 * DOWNLOAD_CONTENT_ALL sync, which fetches the books bought and not yet on the device.
 */
public class BookshelfBatchDownload {

    /**
     * ShelfActivity$BatchDownloadConfirmListener starts the download on the first three (it compares
     * ordinals).
     */
    public enum ConditionType {
        /** Every book is bought and not yet on the device. */
        OK,
        /** Some books are on the device or downloading already; the others are downloaded. */
        OK_SOME_DOWNLOADED,
        /** Some books are not bought; the others are downloaded. */
        OK_SOME_NOT_PURCHASED,
        /** No books were given. */
        NO_BOOKS,
        /** None of the books is bought and not yet on the device. */
        NOTHING_TO_DOWNLOAD,
        /** The device has no network. */
        OFFLINE,
        /** The download target has no room for the books. */
        NO_SPACE
    }

    /**
     * Checks the books, in this order: any given, any left to download, the network, the room for
     * them.
     */
    public ConditionType checkCondition(List<MGOnlineContentsListItem> items) {
        if (items == null || items.isEmpty()) {
            return ConditionType.NO_BOOKS;
        }
        int onDevice = 0;
        int notPurchased = 0;
        long size = 0;
        for (MGOnlineContentsListItem item : items) {
            if (item.isPurchasedAndNoDownloadedLocked()) {
                size += item.getSizeBytes();
            } else if (item.matchesStatusFilterLocked(0x80 | 0x1)) {
                onDevice++;
            } else {
                notPurchased++;
            }
        }
        if (onDevice + notPurchased == items.size()) {
            return ConditionType.NOTHING_TO_DOWNLOAD;
        }
        if (MGConnectionManager.isOffline()) {
            return ConditionType.OFFLINE;
        }
        if (!MGFileManager.hasFreeSpace(size)) {
            return ConditionType.NO_SPACE;
        }
        if (onDevice > 0) {
            return ConditionType.OK_SOME_DOWNLOADED;
        }
        return notPurchased > 0 ? ConditionType.OK_SOME_NOT_PURCHASED : ConditionType.OK;
    }
}
