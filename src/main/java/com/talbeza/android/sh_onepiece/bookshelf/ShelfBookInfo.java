package com.talbeza.android.sh_onepiece.bookshelf;

import java.util.Date;

/**
 * One book as the shelves know it: its content id, the series it belongs to, and the dates the
 * shelves sort by. One instance per content id is shared by every shelf
 * ({@link BookshelfDB#getBookInfo}).
 */
public class ShelfBookInfo {

    private final String contentId;
    private volatile String seriesName;
    private volatile Date lastOpenDate;
    private volatile Date purchasedDate;

    public ShelfBookInfo(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }

    /** Name of the series, or null when not known yet. */
    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    /** When the book was last opened, or null. */
    public Date getLastOpenDate() {
        return lastOpenDate;
    }

    public void setLastOpenDate(Date lastOpenDate) {
        this.lastOpenDate = lastOpenDate;
    }

    /** When the book came onto the shelf (its download), or null. */
    public Date getPurchasedDate() {
        return purchasedDate;
    }

    public void setPurchasedDate(Date purchasedDate) {
        this.purchasedDate = purchasedDate;
    }
}
