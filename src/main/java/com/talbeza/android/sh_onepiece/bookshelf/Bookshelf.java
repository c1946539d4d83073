package com.talbeza.android.sh_onepiece.bookshelf;

import android.os.AsyncTask;

import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * One bookshelf (a BOOKSHELF_INFO row): its id, name, description, sort order and kind, and the
 * books it shows. {@link #load} reads the books from the database, {@link #sort} orders them by
 * the sort type and {@link #applySearch} picks the ones matching a search string. The books the
 * user has checked in a selection mode are kept by content id.
 */
public class Bookshelf {

    /**
     * Order of the books on a shelf. Stored in SORT_TYPE as the ordinal, so new values go at the
     * end.
     */
    public enum SortType {
        NONE,
        LAST_OPEN_DATE,
        PURCHASED_DATE,
        SERIES,
        GENRE,
        /** Series shelf: by the reading (furigana) of the title. */
        SERIES_SHELF_TITLE_HURIGANA,
        /** Each-series shelf: by serial volume. */
        SERIAL_VOLUME;

        public static int toInt(SortType type) {
            return type == null ? NONE.ordinal() : type.ordinal();
        }
    }

    /**
     * Kind of shelf. Stored in SHELF_TYPE as the ordinal; NULL and unknown values read as NONE.
     */
    public enum ShelfType {
        NONE,
        /** The shelf holding every book. */
        ALL_SHELF,
        /** A shelf the user made. */
        MY_SHELF,
        /** The preset shelf listing the series. */
        SERIES_SHELF,
        /** The shelf of one series. */
        EACH_SERIES_SHELF;

        public static int toInt(ShelfType type) {
            return type == null ? NONE.ordinal() : type.ordinal();
        }

        public static ShelfType fromValue(int value) {
            ShelfType[] values = values();
            return (value >= 0 && value < values.length) ? values[value] : NONE;
        }
    }

    private String id;
    private String name;
    private String description;
    private SortType sortType;
    private ShelfType shelfType;
    private final BookshelfDB bookshelfDb;

    /** The books of the shelf, in sort order. */
    private ArrayList<ShelfBookInfo> bookList = new ArrayList<ShelfBookInfo>();
    /** The books matching the last search; the same list as bookList when there was none. */
    private ArrayList<ShelfBookInfo> searchResult = bookList;
    /** The last search string; sorting searches again with it. */
    private String searchString = "";
    /** Content ids of the checked books. */
    private final HashSet<String> selectedIds = new HashSet<String>();

    public Bookshelf(String id, String name, String description, SortType sortType, ShelfType shelfType,
            BookshelfDB bookshelfDb) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.sortType = sortType;
        this.shelfType = shelfType;
        this.bookshelfDb = bookshelfDb;
    }

    /** Copy of another shelf, with its books and checked books. */
    public Bookshelf(Bookshelf other) {
        this(other.id, other.name, other.description, other.sortType, other.shelfType, other.bookshelfDb);
        copyBooksFrom(other);
    }

    /** Takes over the values, books and checked books of another shelf. */
    public void copyFrom(Bookshelf other) {
        this.id = other.id;
        this.name = other.name;
        this.description = other.description;
        this.sortType = other.sortType;
        this.shelfType = other.shelfType;
        copyBooksFrom(other);
    }

    private void copyBooksFrom(Bookshelf other) {
        ArrayList<ShelfBookInfo> books = new ArrayList<ShelfBookInfo>(other.bookList);
        this.searchResult = other.searchResult == other.bookList ? books : new ArrayList<ShelfBookInfo>(other.searchResult);
        this.bookList = books;
        this.searchString = other.searchString;
        this.selectedIds.clear();
        this.selectedIds.addAll(other.selectedIds);
    }

    /** The shelf UUID. */
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public SortType getSortType() {
        return sortType;
    }

    public void setSortType(SortType sortType) {
        this.sortType = sortType;
    }

    public ShelfType getShelfType() {
        return shelfType;
    }

    public void setShelfType(ShelfType shelfType) {
        this.shelfType = shelfType;
    }

    // ----- books ----- //

    /**
     * Reads the books of the shelf from the database, in stored order.
     *
     * @param keepSelection keep the checks of the books still on the shelf; false clears them
     */
    public void load(boolean keepSelection) {
        ArrayList<ShelfBookInfo> books = bookshelfDb.loadBooks(this);
        if (keepSelection) {
            HashSet<String> ids = new HashSet<String>();
            for (ShelfBookInfo info : books) {
                ids.add(info.getContentId());
            }
            selectedIds.retainAll(ids);
        } else {
            selectedIds.clear();
        }
        bookList = books;
        searchResult = books;
    }

    /**
     * Orders the books by the sort type; NONE keeps the stored order. A search result is made
     * again in the new order.
     */
    public void sort() {
        Comparator<ShelfBookInfo> comparator = comparatorFor(sortType);
        if (comparator == null) {
            return;
        }
        ArrayList<ShelfBookInfo> books = new ArrayList<ShelfBookInfo>(bookList);
        Collections.sort(books, comparator);
        boolean searched = searchResult != bookList;
        bookList = books;
        if (searched) {
            applySearch(searchString, null);
        } else {
            searchResult = books;
        }
    }

    /**
     * Keeps in the search result the books whose title, author or series contains the string,
     * ignoring case, in shelf order. An empty string matches every book. Stops when the task is
     * cancelled.
     */
    public void applySearch(String searchString, AsyncTask<?, ?, ?> task) {
        this.searchString = searchString != null ? searchString : "";
        if (searchString == null || searchString.length() == 0) {
            searchResult = bookList;
            return;
        }
        String key = searchString.toLowerCase(Locale.getDefault());
        ArrayList<ShelfBookInfo> result = new ArrayList<ShelfBookInfo>();
        for (ShelfBookInfo info : bookList) {
            if (task != null && task.isCancelled()) {
                return;
            }
            MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(info.getContentId());
            if (contains(info.getSeriesName(), key)
                    || (item != null && (contains(item.getTitle(), key) || contains(item.getAuthor(), key)))) {
                result.add(info);
            }
        }
        searchResult = result;
    }

    private static boolean contains(String text, String key) {
        return text != null && text.toLowerCase(Locale.getDefault()).contains(key);
    }

    /** Forgets the search string, so sorting no longer searches. */
    public void resetSearch() {
        searchString = "";
    }

    /** Drops the search result: every book is shown. */
    public void resetFilter() {
        searchResult = bookList;
    }

    /** Number of books on the shelf. */
    public int getBookCount() {
        return bookList.size();
    }

    /** Number of books in the search result. */
    public int getSearchResultCount() {
        return searchResult.size();
    }

    /**
     * The book at a position of the search result (searching) or of the whole shelf.
     */
    public ShelfBookInfo getBookInfo(int position, boolean searching) {
        return searching ? searchResult.get(position) : bookList.get(position);
    }

    public ArrayList<ShelfBookInfo> getBookList() {
        return bookList;
    }

    /** Puts in another book list; a search result is kept unless there was none. */
    public void setBookList(ArrayList<ShelfBookInfo> books) {
        if (searchResult == bookList) {
            searchResult = books;
        }
        bookList = books;
    }

    /** Content ids of the books, in shelf order. */
    public ArrayList<String> getContentIdList() {
        return idsOf(bookList);
    }

    /** Content ids of the books in the search result. */
    public ArrayList<String> getDisplayedIdList() {
        return idsOf(searchResult);
    }

    private static ArrayList<String> idsOf(List<ShelfBookInfo> books) {
        ArrayList<String> ids = new ArrayList<String>();
        for (ShelfBookInfo info : books) {
            ids.add(info.getContentId());
        }
        return ids;
    }

    // ----- checked books ----- //

    public boolean isSelected(String contentId) {
        return selectedIds.contains(contentId);
    }

    public void setSelected(String contentId, boolean selected) {
        if (selected) {
            selectedIds.add(contentId);
        } else {
            selectedIds.remove(contentId);
        }
    }

    public int getSelectedCount() {
        return selectedIds.size();
    }

    /** Content ids of the checked books, in shelf order. */
    public ArrayList<String> getSelectedIdList() {
        ArrayList<String> ids = new ArrayList<String>();
        for (ShelfBookInfo info : bookList) {
            if (selectedIds.contains(info.getContentId())) {
                ids.add(info.getContentId());
            }
        }
        return ids;
    }

    /**
     * Takes the checked books off this shelf. Only a user shelf holds its own list of books.
     *
     * @return true when the books were taken off
     */
    public boolean removeSelectedBooks() {
        if (shelfType != ShelfType.MY_SHELF) {
            return false;
        }
        bookshelfDb.removeBooks(this, getSelectedIdList());
        selectedIds.clear();
        return true;
    }

    /**
     * Puts the checked books on another shelf (a user shelf), leaving out those already there.
     *
     * @param move also take the books off this shelf
     * @return true when they were put on
     */
    public boolean addSelectedBooksTo(Bookshelf shelf, boolean move) {
        if (shelf.getShelfType() != ShelfType.MY_SHELF || (move && shelfType != ShelfType.MY_SHELF)) {
            return false;
        }
        ArrayList<String> ids = getSelectedIdList();
        if (!bookshelfDb.addBooks(shelf, ids)) {
            return false;
        }
        if (move) {
            return removeSelectedBooks();
        }
        return true;
    }

    // ----- sorting ----- //

    private static Comparator<ShelfBookInfo> comparatorFor(SortType type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case LAST_OPEN_DATE:
                return new Comparator<ShelfBookInfo>() {
                    @Override
                    public int compare(ShelfBookInfo a, ShelfBookInfo b) {
                        return compareDatesNewestFirst(a.getLastOpenDate(), b.getLastOpenDate());
                    }
                };
            case PURCHASED_DATE:
                return new Comparator<ShelfBookInfo>() {
                    @Override
                    public int compare(ShelfBookInfo a, ShelfBookInfo b) {
                        return compareDatesNewestFirst(a.getPurchasedDate(), b.getPurchasedDate());
                    }
                };
            case SERIES:
                return new Comparator<ShelfBookInfo>() {
                    @Override
                    public int compare(ShelfBookInfo a, ShelfBookInfo b) {
                        int result = compareTexts(a.getSeriesName(), b.getSeriesName());
                        if (result == 0) {
                            result = volumeOf(a) - volumeOf(b);
                        }
                        return result != 0 ? result : compareTexts(titleOf(a), titleOf(b));
                    }
                };
            case GENRE:
                return new Comparator<ShelfBookInfo>() {
                    @Override
                    public int compare(ShelfBookInfo a, ShelfBookInfo b) {
                        int result = compareTexts(genreOf(a), genreOf(b));
                        return result != 0 ? result : compareTexts(titleOf(a), titleOf(b));
                    }
                };
            case SERIES_SHELF_TITLE_HURIGANA:
                return new Comparator<ShelfBookInfo>() {
                    @Override
                    public int compare(ShelfBookInfo a, ShelfBookInfo b) {
                        return compareTexts(titleSortKeyOf(a), titleSortKeyOf(b));
                    }
                };
            case SERIAL_VOLUME:
                return new Comparator<ShelfBookInfo>() {
                    @Override
                    public int compare(ShelfBookInfo a, ShelfBookInfo b) {
                        return volumeOf(a) - volumeOf(b);
                    }
                };
            default:
                return null;
        }
    }

    /** Newer dates first; books never dated go last. */
    private static int compareDatesNewestFirst(Date a, Date b) {
        if (a == null) {
            return b == null ? 0 : 1;
        }
        if (b == null) {
            return -1;
        }
        return b.compareTo(a);
    }

    /** Texts in natural order; missing texts go last. */
    private static int compareTexts(String a, String b) {
        if (a == null) {
            return b == null ? 0 : 1;
        }
        if (b == null) {
            return -1;
        }
        return a.compareTo(b);
    }

    private static MGOnlineContentsListItem itemOf(ShelfBookInfo info) {
        return MGContentsManager.getOnlineContentsItem(info.getContentId());
    }

    private static String titleOf(ShelfBookInfo info) {
        MGOnlineContentsListItem item = itemOf(info);
        return item != null ? item.getTitle() : null;
    }

    private static String titleSortKeyOf(ShelfBookInfo info) {
        MGOnlineContentsListItem item = itemOf(info);
        if (item == null) {
            return null;
        }
        String key = item.getTitleSortKey();
        return key != null ? key : item.getTitle();
    }

    private static String genreOf(ShelfBookInfo info) {
        MGOnlineContentsListItem item = itemOf(info);
        return item != null ? item.getFirstTagValue(SLIM_CONFIG.TagGroupType.STORE_FRONT) : null;
    }

    private static int volumeOf(ShelfBookInfo info) {
        MGOnlineContentsListItem item = itemOf(info);
        return item != null ? item.getVolume() : 0;
    }
}
