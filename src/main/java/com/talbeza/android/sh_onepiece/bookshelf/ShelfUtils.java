package com.talbeza.android.sh_onepiece.bookshelf;

import com.talbeza.android.sh_onepiece.common.ContentsListStatus;
import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;

import java.util.ArrayList;

/**
 * Helpers of the bookshelf screen: the index of the shelf shown, a book's series and the states
 * the screen compares to see whether a shelf changed.
 */
public class ShelfUtils {

    /** Index (in {@link BookshelfDB#getShelfList}) of the shelf shown. */
    private static volatile int currentShelfIndex = 0;

    private ShelfUtils() {
    }

    public static int getCurrentShelfIndex() {
        return currentShelfIndex;
    }

    /**
     * Makes the shelf at the index the one shown. A normal shelf is also recorded as the last one,
     * to which an each-series shelf goes back.
     */
    public static void setCurrentShelfIndex(int index) {
        currentShelfIndex = index;
        BookshelfDB bookshelfDb = BookshelfDB.getInstance();
        Bookshelf shelf = bookshelfDb.getShelf(index);
        if (shelf != null && shelf.getShelfType() != Bookshelf.ShelfType.EACH_SERIES_SHELF) {
            bookshelfDb.setLastShelfIndex(index);
        }
    }

    /**
     * The series of a book: the series name of its contents item, else its title (a book outside
     * any series is a series of its own). Null when the item is not known.
     */
    public static String getSeriesName(String contentId) {
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentId);
        if (item == null) {
            return null;
        }
        String seriesName = item.getSeriesName();
        return seriesName != null ? seriesName : item.getTitle();
    }

    /**
     * The state of each book, in the order of the ids: the status of its contents item, null when
     * the item is not known.
     */
    public static ArrayList<ContentsListStatus.ContentsStatus> getBookStateList(ArrayList<String> contentIds, Bookshelf shelf) {
        ArrayList<ContentsListStatus.ContentsStatus> states = new ArrayList<ContentsListStatus.ContentsStatus>();
        for (String contentId : contentIds) {
            MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentId);
            states.add(item != null ? item.getStatus() : null);
        }
        return states;
    }
}
