package com.talbeza.android.sh_onepiece.bookshelf;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The shared owner of the bookshelves; every {@link Bookshelf} keeps a reference to it.
 * <p>
 * It keeps the shelf list read from BOOKSHELF_INFO: the normal shelves (the main shelf, the series
 * shelf and the user's shelves) in stored order, then one shelf per series of the books on the
 * main shelf, by name. It reads the books of each shelf and writes the changes the screens make,
 * and tells its observers when the shelves changed.
 */
public class BookshelfDB {
    private static final BookshelfDB instance = new BookshelfDB();

    /** Name given to the main shelf when the database has none. */
    private static final String MAIN_SHELF_NAME = "All";

    /** Book infos by content id, shared by every shelf. */
    private static final Map<String, ShelfBookInfo> bookInfos = new HashMap<String, ShelfBookInfo>();

    private final DataSetObservable observable = new DataSetObservable();
    private MGDatabaseManager databaseManager;
    /** Normal shelves first, then each-series shelves; replaced as a whole by update(). */
    private volatile ArrayList<Bookshelf> shelves;
    private volatile int lastShelfIndex = -1;

    private BookshelfDB() {
    }

    public static BookshelfDB getInstance() {
        return instance;
    }

    /** The database the shelves are read from and written to. */
    public void setDatabaseManager(MGDatabaseManager databaseManager) {
        this.databaseManager = databaseManager;
    }

    /**
     * The shared info of a book, made on first use. A series name not known yet is looked up
     * again on each call.
     */
    public static ShelfBookInfo getBookInfo(String contentId) {
        synchronized (bookInfos) {
            ShelfBookInfo info = bookInfos.get(contentId);
            if (info == null) {
                info = new ShelfBookInfo(contentId);
                bookInfos.put(contentId, info);
            }
            if (info.getSeriesName() == null) {
                info.setSeriesName(ShelfUtils.getSeriesName(contentId));
            }
            return info;
        }
    }

    // ----- observers ----- //

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    private void notifyChanged() {
        observable.notifyChanged();
    }

    // ----- shelf list ----- //

    /** The shelves, normal ones first. */
    public ArrayList<Bookshelf> getShelfList() {
        if (shelves == null) {
            update();
        }
        return shelves;
    }

    /** The shelf at the index, or null when there is none. */
    public Bookshelf getShelf(int index) {
        ArrayList<Bookshelf> list = getShelfList();
        if (index < 0 || index >= list.size()) {
            return null;
        }
        return list.get(index);
    }

    /** Number of shelves that are not each-series shelves; they come first in the list. */
    public int getNormalShelfCount() {
        int count = 0;
        for (Bookshelf shelf : getShelfList()) {
            if (shelf.getShelfType() != Bookshelf.ShelfType.EACH_SERIES_SHELF) {
                count++;
            }
        }
        return count;
    }

    /** Number of each-series shelves. */
    public int getSeriesShelfCount() {
        return getShelfList().size() - getNormalShelfCount();
    }

    /** Index of the main (all books) shelf. */
    public int getMainShelfIndex() {
        ArrayList<Bookshelf> list = getShelfList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getShelfType() == Bookshelf.ShelfType.ALL_SHELF) {
                return i;
            }
        }
        return 0;
    }

    /** Index of the normal shelf shown last, the main shelf before any. */
    public int getLastShelfIndex() {
        return lastShelfIndex >= 0 ? lastShelfIndex : getMainShelfIndex();
    }

    public void setLastShelfIndex(int index) {
        this.lastShelfIndex = index;
    }

    /**
     * Reads the shelf list again. A database without a main shelf gets one, and without a series
     * shelf gets the preset one; each series of the main shelf's books gets its shelf, and the
     * shelves of series no longer there go. Observers are told when the list differs from the
     * one kept.
     */
    public synchronized void update() {
        ArrayList<Bookshelf> stored = databaseManager.getBookshelves();
        ArrayList<Bookshelf> normal = new ArrayList<Bookshelf>();
        Map<String, Bookshelf> eachSeries = new HashMap<String, Bookshelf>();
        boolean hasMain = false;
        for (Bookshelf shelf : stored) {
            if (shelf.getShelfType() == Bookshelf.ShelfType.EACH_SERIES_SHELF) {
                eachSeries.put(shelf.getName(), shelf);
            } else {
                normal.add(shelf);
                hasMain |= shelf.getShelfType() == Bookshelf.ShelfType.ALL_SHELF;
            }
        }
        if (!hasMain) {
            Bookshelf main = new Bookshelf(UUID.randomUUID().toString(), MAIN_SHELF_NAME, "",
                    Bookshelf.SortType.LAST_OPEN_DATE, Bookshelf.ShelfType.ALL_SHELF, this);
            databaseManager.saveBookshelf(main);
            normal.add(0, main);
        }

        // One shelf per series of the books on the main shelf.
        HashSet<String> seriesNames = new HashSet<String>();
        for (MGDatabaseManager.ShelfContentsInfo info : databaseManager.getShelfContents()) {
            String seriesName = getBookInfo(info.contentsId).getSeriesName();
            if (seriesName != null) {
                seriesNames.add(seriesName);
            }
        }
        ArrayList<Bookshelf> seriesShelves = new ArrayList<Bookshelf>();
        for (String seriesName : seriesNames) {
            Bookshelf shelf = eachSeries.remove(seriesName);
            if (shelf == null) {
                shelf = new Bookshelf(UUID.randomUUID().toString(), seriesName, "",
                        Bookshelf.SortType.SERIAL_VOLUME, Bookshelf.ShelfType.EACH_SERIES_SHELF, this);
                databaseManager.saveBookshelf(shelf);
            }
            seriesShelves.add(shelf);
        }
        if (!eachSeries.isEmpty()) {
            ArrayList<Bookshelf> kept = new ArrayList<Bookshelf>(normal);
            kept.addAll(seriesShelves);
            databaseManager.saveBookshelves(kept);
        }
        Collections.sort(seriesShelves, new Comparator<Bookshelf>() {
            @Override
            public int compare(Bookshelf a, Bookshelf b) {
                return a.getName().compareTo(b.getName());
            }
        });

        ArrayList<Bookshelf> list = new ArrayList<Bookshelf>(normal);
        list.addAll(seriesShelves);
        ArrayList<Bookshelf> old = shelves;
        shelves = list;
        if (old != null && !sameShelves(old, list)) {
            notifyChanged();
        }
    }

    private static boolean sameShelves(List<Bookshelf> a, List<Bookshelf> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            Bookshelf x = a.get(i);
            Bookshelf y = b.get(i);
            if (!x.getId().equals(y.getId()) || !equalTexts(x.getName(), y.getName())
                    || x.getShelfType() != y.getShelfType() || x.getSortType() != y.getSortType()) {
                return false;
            }
        }
        return true;
    }

    private static boolean equalTexts(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Writes a shelf (a new one is added), and tells the observers. */
    public boolean saveShelf(Bookshelf shelf) {
        boolean saved = databaseManager.saveBookshelf(shelf);
        if (saved) {
            databaseManager.markBookshelfChanged(shelf.getId());
            update();
            notifyChanged();
        }
        return saved;
    }

    /** Deletes a shelf with its list of books, and tells the observers. */
    public boolean removeShelf(Bookshelf shelf) {
        ArrayList<Bookshelf> kept = new ArrayList<Bookshelf>();
        for (Bookshelf one : getShelfList()) {
            if (!one.getId().equals(shelf.getId())) {
                kept.add(one);
            }
        }
        boolean removed = databaseManager.saveBookshelves(kept);
        if (removed) {
            databaseManager.removeBookshelf(shelf.getId());
            update();
            notifyChanged();
        }
        return removed;
    }

    // ----- books ----- //

    /**
     * The books of a shelf, in stored order: the main shelf holds every book of
     * SHELF_CONTENT_INFO, a user shelf its own list, the series shelf one book (the lowest volume)
     * per series, an each-series shelf the books of its series.
     */
    ArrayList<ShelfBookInfo> loadBooks(Bookshelf shelf) {
        ArrayList<ShelfBookInfo> books = new ArrayList<ShelfBookInfo>();
        if (shelf.getShelfType() == Bookshelf.ShelfType.NONE) {
            return books;
        }
        LinkedHashMap<String, ShelfBookInfo> mainBooks = new LinkedHashMap<String, ShelfBookInfo>();
        for (MGDatabaseManager.ShelfContentsInfo contents : databaseManager.getShelfContents()) {
            ShelfBookInfo info = getBookInfo(contents.contentsId);
            info.setLastOpenDate(dateOrNull(contents.addedDate));
            info.setPurchasedDate(dateOrNull(contents.downloadDate));
            mainBooks.put(contents.contentsId, info);
        }
        switch (shelf.getShelfType()) {
            case ALL_SHELF:
                books.addAll(mainBooks.values());
                break;
            case MY_SHELF:
                for (String contentId : databaseManager.getShelfContentIds(shelf.getId())) {
                    ShelfBookInfo info = mainBooks.get(contentId);
                    books.add(info != null ? info : getBookInfo(contentId));
                }
                break;
            case SERIES_SHELF:
                LinkedHashMap<String, ShelfBookInfo> firstVolumes = new LinkedHashMap<String, ShelfBookInfo>();
                for (ShelfBookInfo info : mainBooks.values()) {
                    String seriesName = info.getSeriesName();
                    if (seriesName == null) {
                        continue;
                    }
                    ShelfBookInfo first = firstVolumes.get(seriesName);
                    if (first == null || volumeOf(info) < volumeOf(first)) {
                        firstVolumes.put(seriesName, info);
                    }
                }
                books.addAll(firstVolumes.values());
                break;
            case EACH_SERIES_SHELF:
                for (ShelfBookInfo info : mainBooks.values()) {
                    if (shelf.getName().equals(info.getSeriesName())) {
                        books.add(info);
                    }
                }
                break;
            default:
                break;
        }
        return books;
    }

    private static Date dateOrNull(Date date) {
        return (date == null || date.getTime() == 0) ? null : date;
    }

    private static int volumeOf(ShelfBookInfo info) {
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(info.getContentId());
        return item != null ? item.getVolume() : 0;
    }

    /** Puts books on a user shelf, leaving out those already there, and tells the observers. */
    boolean addBooks(Bookshelf shelf, List<String> contentIds) {
        List<String> present = databaseManager.getShelfContentIds(shelf.getId());
        ArrayList<String> added = new ArrayList<String>();
        for (String contentId : contentIds) {
            if (!present.contains(contentId) && !added.contains(contentId)) {
                added.add(contentId);
            }
        }
        boolean result = databaseManager.addBookshelfContentIds(shelf.getId(), added);
        if (result) {
            databaseManager.markBookshelfChanged(shelf.getId());
            notifyChanged();
        }
        return result;
    }

    /** Takes books off a user shelf, and tells the observers. */
    void removeBooks(Bookshelf shelf, List<String> contentIds) {
        databaseManager.removeContentsFromBookshelf(shelf.getId(), contentIds);
        databaseManager.markBookshelfChanged(shelf.getId());
        notifyChanged();
    }

    // ----- downloads ----- //

    /** The books on the main shelf and those of them downloading now. */
    public DownloadProgress getDownloadProgress() {
        ArrayList<String> contentIds = new ArrayList<String>(databaseManager.getBookshelfIds());
        ArrayList<String> downloading = new ArrayList<String>();
        for (String contentId : contentIds) {
            MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentId);
            if (item != null && item.isDownloadingInProgress()) {
                downloading.add(contentId);
            }
        }
        return new DownloadProgress(contentIds, downloading);
    }

    /** The books on the main shelf, and which of them are downloading. */
    public static class DownloadProgress {
        private final ArrayList<String> contentIdList;
        private final ArrayList<String> progressList;

        public DownloadProgress(ArrayList<String> contentIdList, ArrayList<String> progressList) {
            this.contentIdList = contentIdList;
            this.progressList = progressList;
        }

        /** Content ids of the books on the main shelf. */
        public ArrayList<String> getContentIdList() {
            return contentIdList;
        }

        /** Content ids of the books downloading now. */
        public ArrayList<String> getProgressList() {
            return progressList;
        }
    }
}
