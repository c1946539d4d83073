/*
 * Keeps the online contents list and the user's per-content entries in their own SQLite database,
 * opened lazily through an inner SQLiteOpenHelper. Items reach CONTENTS_LIST and its TAG_GROUP_*
 * tables in one of two ways: storeOnlineContentsListItem writes them at once, while
 * saveOnlineContentsListItem parks them in a pending map that flush later writes in one
 * transaction. isContentListed and the delete methods also look at that map, so an unflushed item
 * already counts as listed. Reading goes the other way: loadContentsListPage pulls a page of rows
 * into column-indexed arrays, attaches their tag groups and builds MGOnlineContentsListItem
 * objects bound to the manager given by setContentsManager. CONTENTS_COLUMNS is the one column
 * layout that table creation, migration, paging and value lookup all index by.
 */
package com.talbeza.android.sh_onepiece.common;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.talbeza.android.sh_onepiece.PBApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The contents list database ("publus_content_list_database.db"): the online contents list
 * (CONTENTS_LIST with its TAG_GROUP_* tables) and the user's own entries in it
 * (USER_CONTENTS_LIST). MGDatabaseManager delegates to it; the legacy tables of the main
 * database are copied here by MGDatabaseManager.migrateLegacyTables.
 */
public class MGContentListDatabaseManager {

    public static final String DATABASE_NAME = "publus_content_list_database.db";

    /**
     * Columns of CONTENTS_LIST and CONTENTS_LIST2 in table order. The first 32 are the layout the
     * old main database reaches after all its upgrades, so its rows can be copied with
     * "select *"; the rest hold the item fields that layout lacks.
     */
    static final String[][] CONTENTS_COLUMNS = {
            {"CID", "text primary key"}, {"NAME", "text"}, {"NAME2", "text"}, {"COVER_URL", "text"},
            {"DESCRIPTION", "text"}, {"DESCRIPTION2", "text"}, {"PRICE", "text"}, {"CURRENCY", "integer"},
            {"PURCHASED", "integer"}, {"CVER", "text"}, {"AUTHOR", "text"}, {"AUTHOR2", "text"},
            {"GENRE", "text"}, {"PREVIEW", "text"}, {"PURCHASED_DAY", "text"}, {"LOOKINSIDE", "integer"},
            {"SORTCODE", "integer"}, {"DELIVER_START", "text"}, {"PID", "text"}, {"AVAILABLE", "integer"},
            {"CONTENT_FORMAT", "integer"}, {"V1PAGE", "integer"}, {"COVER_TIMESTAMP", "integer default 0"},
            {"PARENT_ID", "text"}, {"PURCHASED_IN_EXT_STORE", "integer"}, {"ITUNES_PRODUCT_TYPE", "text"},
            {"DELIVERED_BY_SUBSCRIPTION", "integer"}, {"COIN_PRICE", "text"}, {"PPV_PRICE", "text"},
            {"EPISODE", "integer"}, {"READING_BONUS_COIN", "text"}, {"WORK_ID_TOKEN", "text"},
            {"TITLE_FALLBACK", "text"}, {"TITLE_SORT_KEY", "text"}, {"SIZE_BYTES", "integer"},
            {"CUSTOM_IMAGE_ID", "text"}, {"CUSTOM_IMAGE_URL", "text"}, {"CUSTOM_IMAGE_DATE", "integer"},
            {"CODE", "text"}, {"VOLUME_NUMBER", "integer"}, {"EDITION_CODE", "text"}, {"ORDER_CODE", "text"},
            {"SUBTITLE", "text"}, {"CREATED_DATE", "integer"}, {"BILLING_TYPE", "text"},
            {"LOCKED_FLAG", "integer"}, {"COMPLETED", "integer"}, {"LAST_UPDATE_DATE", "integer"},
            {"READ_PAGES", "integer"}, {"TOTAL_COUNT", "integer"}, {"SUB_TAGS", "text"}, {"FINISHED", "integer"},
            {"SUBSCRIBED", "integer"}, {"IMAGE_NAMES", "text"}, {"FILE_NAMES", "text"},
            {"EXTRA_TEXT1", "text"}, {"EXTRA_TEXT2", "text"}, {"EXTRA_TEXT3", "text"}, {"EXTRA_COUNT", "integer"},
            {"SPECIAL", "integer"}, {"EXTRA", "integer"}};

    /**
     * A single Gson instance serves all instances; it turns the String lists of an item into JSON
     * array text and reads that text back.
     */
    private static final Gson gson = new Gson();

    /**
     * Used to open the database file and to reach the SharedPreferences named by preferencesName.
     */
    public final Context context;
    /**
     * Schema version handed to ContentListOpenHelper; a higher value than the one on disk makes
     * SQLiteOpenHelper call onUpgrade on the next open.
     */
    public final int version;
    /** Name of the SharedPreferences file shared with MGDatabaseManager. */
    public final String preferencesName;

    /** Manager the loaded items are bound to. */
    private volatile MGDatabaseManager databaseManager;

    /**
     * Created on the first getDatabase call and reused afterwards; guarded by that method's lock.
     */
    private ContentListOpenHelper helper;
    /** Items given to saveOnlineContentsListItem, written by flush. */
    private final Map<String, MGOnlineContentsListItemForDBStore> pendingItems =
            new LinkedHashMap<String, MGOnlineContentsListItemForDBStore>();

    /**
     * Nothing is opened here; the database file is created or opened on the first call that needs
     * it, or earlier through prepare.
     */
    public MGContentListDatabaseManager(Context context, int version, String preferencesName) {
        this.context = context;
        this.version = version;
        this.preferencesName = preferencesName;
    }

    /** Creates and upgrades the tables of the contents list database. */
    class ContentListOpenHelper extends SQLiteOpenHelper {
        /**
         * Passing a null cursor factory makes SQLite use its default cursors.
         */
        ContentListOpenHelper(Context context, int version) {
            super(context, DATABASE_NAME, null, version);
        }

        /**
         * SQLiteOpenHelper runs this only when the database file has no schema yet, i.e. on the
         * first getWritableDatabase call for a new file.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // All tables are created inside one transaction, so a failing statement leaves none of
            // them behind.
            db.beginTransaction();
            try {
                db.execSQL(createContentsTableSql("CONTENTS_LIST"));
                // CONTENTS_LIST2 gets exactly the same column layout as CONTENTS_LIST, which is
                // why createContentsTableSql takes the table name.
                db.execSQL(createContentsTableSql("CONTENTS_LIST2"));
                // Creates one table per tag group type except NONE. Each has an ID used for
                // ordering, the content id, a text column named after the type that holds the tag
                // name, and SORT_CODE. writeItem fills SORT_CODE with the tag's count.
                for (SLIM_CONFIG.TagGroupType type : SLIM_CONFIG.TagGroupType.values()) {
                    if (type != SLIM_CONFIG.TagGroupType.NONE) {
                        db.execSQL("CREATE TABLE IF NOT EXISTS TAG_GROUP_" + type.toString()
                                + " (ID integer primary key autoincrement, CID text, " + type.toString()
                                + " text, SORT_CODE integer);");
                    }
                }
                db.execSQL("CREATE TABLE SUB_CONTENTS_INFO (ID integer primary key autoincrement, CID text, SUB_CONTENT_ID text);");
                db.execSQL("CREATE TABLE PREVIOUS_CONTENTS_INFO (ID integer primary key autoincrement, CID text, PREVIOUS_CONTENT_ID text);");
                db.execSQL("CREATE TABLE NEXT_CONTENTS_INFO (ID integer primary key autoincrement, CID text, NEXT_CONTENT_ID text);");
                // Only CID is required for a row here. Entries added by addContentIds or
                // updateContentListEntry get CHANGED 0, FLAGS 0, VISIBLE 1 and DELETE_EXTERNALLY 0
                // from the defaults, and null for the other columns.
                db.execSQL("CREATE TABLE USER_CONTENTS_LIST (CID text primary key, CHANGED integer default 0,"
                        + " DOWNLOAD_DATE integer, FLAGS integer default 0, STATUS text, SHARED_WORK_ID text,"
                        + " SUBSCRIPTION_WORK_ID text, TIME_STAMP text, CONTENTS_RIGHTS_ID text,"
                        + " VISIBLE integer default 1, DELETE_EXTERNALLY integer default 0, BOOKMARK_NUMBER integer);");
                // A name/value table. updateCountValue keeps the row named COUNT in it.
                db.execSQL("CREATE TABLE LIST_INFO (NAME text primary key, VALUE integer);");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        /**
         * Left empty, so raising version leaves the existing tables unchanged.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The first version of this database is the current one; later versions add steps here.
        }
    }

    /**
     * Joins every CONTENTS_COLUMNS pair as "name type". For table T this gives "CREATE TABLE T
     * (CID text primary key, NAME text, ... , EXTRA integer);". Because onCreate and
     * migrateContentLists both call it, the live and the temporary tables always share one layout.
     */
    static String createContentsTableSql(String table) {
        StringBuilder sb = new StringBuilder("CREATE TABLE ").append(table).append(" (");
        for (int i = 0; i < CONTENTS_COLUMNS.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(CONTENTS_COLUMNS[i][0]).append(' ').append(CONTENTS_COLUMNS[i][1]);
        }
        return sb.append(");").toString();
    }

    /**
     * Synchronized so that two threads calling at once cannot both create a helper.
     * getWritableDatabase opens the file and, on first use, runs onCreate or onUpgrade.
     */
    private synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            helper = new ContentListOpenHelper(context, version);
        }
        return helper.getWritableDatabase();
    }

    /** Opens the database, creating its file and tables when missing. */
    public void prepare() {
        getDatabase();
    }

    /** Writes the items waiting from saveOnlineContentsListItem in one transaction. */
    public void flush() {
        // The pending items are copied under the lock, then written with the lock released, so
        // saveOnlineContentsListItem callers are not blocked while the database write runs.
        List<MGOnlineContentsListItemForDBStore> items;
        synchronized (pendingItems) {
            if (pendingItems.isEmpty()) {
                return;
            }
            items = new ArrayList<MGOnlineContentsListItemForDBStore>(pendingItems.values());
        }
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            storeOnlineContentsList(db, items);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            return;
        } finally {
            db.endTransaction();
        }
        // Only entries that still map to the very object that was written are removed. If item A
        // for content "x" was being written while a new B for "x" was saved, "x" maps to B, so B
        // stays pending for the next flush.
        synchronized (pendingItems) {
            for (MGOnlineContentsListItemForDBStore item : items) {
                if (pendingItems.get(item.title) == item) {
                    pendingItems.remove(item.title);
                }
            }
        }
    }

    /** True when the content is in the stored contents list or waiting to be written. */
    public boolean isContentListed(String contentId) {
        // Checked first so that an item given to saveOnlineContentsListItem counts as listed
        // before flush has written it.
        if (isPendingContentList(contentId)) {
            return true;
        }
        // String.valueOf turns a null id into the text "null" instead of passing null as a bind
        // argument.
        Cursor cursor = getDatabase().rawQuery("SELECT CID FROM CONTENTS_LIST WHERE CID=?",
                new String[]{String.valueOf(contentId)});
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /** True when the content was given to saveOnlineContentsListItem and not flushed yet. */
    public boolean isPendingContentList(String contentId) {
        synchronized (pendingItems) {
            return pendingItems.containsKey(contentId);
        }
    }

    /** Makes USER_CONTENTS_LIST hold exactly the given ids: others are removed, missing ones added. */
    public void applyContentIds(SQLiteDatabase db, List<String> contentIds) {
        // workType 0 selects every entry (see queryContentIds). Example: stored [a, b] and given
        // [b, c] gives removed [a]; a is deleted, then addContentIds inserts c and leaves b as it
        // is.
        List<String> stored = queryContentIds(db, 0);
        List<String> removed = new ArrayList<String>(stored);
        removed.removeAll(contentIds);
        for (String contentId : removed) {
            db.delete("USER_CONTENTS_LIST", "CID=?", new String[]{contentId});
        }
        addContentIds(db, contentIds);
    }

    /** Binds the items loaded from now on to the database manager (the contents manager needs no binding). */
    public void setContentsManager(MGDatabaseManager databaseManager, MGContentsManager contentsManager) {
        // The field is volatile, so items built on any thread after this call see the new manager;
        // items loaded before it keep the old one.
        this.databaseManager = databaseManager;
    }

    /** Sets the STATUS of the user's entry for the content, adding the entry when missing. */
    public void updateContentListEntry(String contentId, String value) {
        // Tries an update first and inserts only when no row had this CID. The transaction keeps
        // the update and the insert together, so no other write on this connection can come
        // between them.
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("STATUS", value);
            if (db.update("USER_CONTENTS_LIST", values, "CID=?", new String[]{contentId}) == 0) {
                values.put("CID", contentId);
                db.insert("USER_CONTENTS_LIST", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Removes every stored and waiting item of the contents list and the user's entries. */
    public void clearContentList() {
        // The pending items go first, so a later flush cannot write items of the list that is
        // being cleared.
        synchronized (pendingItems) {
            pendingItems.clear();
        }
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            // Only the contents rows, tag groups and user entries are removed; LIST_INFO and the
            // *_CONTENTS_INFO tables keep their rows.
            db.delete("CONTENTS_LIST", null, null);
            for (SLIM_CONFIG.TagGroupType type : SLIM_CONFIG.TagGroupType.values()) {
                if (type != SLIM_CONFIG.TagGroupType.NONE) {
                    db.delete("TAG_GROUP_" + type.toString(), null, null);
                }
            }
            db.delete("USER_CONTENTS_LIST", null, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Writes the items (row and tag groups) with the caller's database and transaction. */
    public boolean storeOnlineContentsList(SQLiteDatabase db, List<MGOnlineContentsListItemForDBStore> list)
            throws SQLException {
        // Goes through writeItem only and leaves beginning, committing or rolling back the
        // transaction to the caller. An SQLException from any item stops the loop and reaches the
        // caller.
        for (MGOnlineContentsListItemForDBStore item : list) {
            writeItem(db, item);
        }
        return true;
    }

    /** Runs the runner in one write transaction of this database; the runner marks it successful. */
    public int runWriteTransaction(MGDatabaseManager.WriteTransactinableRunner runner) {
        // endTransaction commits only if the runner called setTransactionSuccessful on db.
        // Otherwise every change the runner made is rolled back, and so is any change made before
        // the runner threw. The runner's return value is passed on unchanged.
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            return runner.execute(db);
        } finally {
            db.endTransaction();
        }
    }

    /** Stores the bookmark count of the content in the user's entry. */
    public boolean setBookmarkNumber(SQLiteDatabase db, String contentId, int bookmarkPageNumber) {
        // Uses the same update-then-insert pattern as updateContentListEntry, but inside the
        // caller's transaction. It returns false only when the insert for a new entry fails.
        ContentValues values = new ContentValues();
        values.put("BOOKMARK_NUMBER", bookmarkPageNumber);
        if (db.update("USER_CONTENTS_LIST", values, "CID=?", new String[]{contentId}) == 0) {
            values.put("CID", contentId);
            return db.insert("USER_CONTENTS_LIST", null, values) != -1;
        }
        return true;
    }

    /** Deletes the contents from the list: rows, tag groups and the user's entries. */
    public boolean deleteContentIds(SQLiteDatabase db, List<String> contentIds) {
        // Removed from the pending items first, so a following flush does not write the deleted
        // contents back.
        synchronized (pendingItems) {
            pendingItems.keySet().removeAll(contentIds);
        }
        for (String contentId : contentIds) {
            deleteContent(db, contentId);
        }
        return true;
    }

    /**
     * Clears every trace of one content: its row, its rows in each TAG_GROUP_* table except NONE,
     * and its user entry. It opens no transaction of its own.
     */
    private void deleteContent(SQLiteDatabase db, String contentId) {
        String[] args = new String[]{contentId};
        db.delete("CONTENTS_LIST", "CID=?", args);
        for (SLIM_CONFIG.TagGroupType type : SLIM_CONFIG.TagGroupType.values()) {
            if (type != SLIM_CONFIG.TagGroupType.NONE) {
                db.delete("TAG_GROUP_" + type.toString(), "CID=?", args);
            }
        }
        db.delete("USER_CONTENTS_LIST", "CID=?", args);
    }

    /**
     * Ids of the user's entries whose FLAGS hold every bit of workType; 0 gives every entry.
     */
    public List<String> queryContentIds(SQLiteDatabase db, int workType) {
        List<String> contentIds = new ArrayList<String>();
        // The argument is bound as text, so both uses are cast to INTEGER; in SQLite an integer
        // never equals a text value. Example: workType 6 matches FLAGS 7 (7 & 6 = 6) but not FLAGS
        // 4 (4 & 6 = 4). With workType 0 the test is 0 = 0, so every row with a non-null FLAGS
        // matches.
        Cursor cursor = db.rawQuery(
                "SELECT CID FROM USER_CONTENTS_LIST WHERE (FLAGS & CAST(?1 AS INTEGER)) = CAST(?1 AS INTEGER)",
                new String[]{String.valueOf(workType)});
        try {
            while (cursor.moveToNext()) {
                // CID is the primary key, but SQLite allows a null in a text primary key, so null
                // ids are skipped rather than added to the list.
                if (!cursor.isNull(0)) {
                    contentIds.add(cursor.getString(0));
                }
            }
        } finally {
            cursor.close();
        }
        return contentIds;
    }

    /**
     * Rebuilds CONTENTS_LIST and CONTENTS_LIST2 of the given database in the current column
     * layout, keeping the values of the columns both layouts share. Missing tables are skipped.
     */
    public void migrateContentLists(SQLiteDatabase db) throws SQLException {
        for (String table : new String[]{"CONTENTS_LIST", "CONTENTS_LIST2"}) {
            // columnsOf returns an empty list for a table that does not exist, which is how
            // missing tables get skipped.
            List<String> existing = columnsOf(db, table);
            if (existing.isEmpty()) {
                continue;
            }
            // The shared list follows CONTENTS_COLUMNS order. Old columns that are not in
            // CONTENTS_COLUMNS are dropped with their data. Example: an old table with CID, NAME
            // and OLDCOL keeps CID and NAME, loses OLDCOL, and every newer column starts as null,
            // or 0 for COVER_TIMESTAMP.
            List<String> shared = new ArrayList<String>();
            for (String[] column : CONTENTS_COLUMNS) {
                if (existing.contains(column[0])) {
                    shared.add(column[0]);
                }
            }
            String tmp = "TMP_" + table;
            String columns = TextUtils.join(", ", shared);
            // A TMP_ table that already exists is dropped first, so the CREATE that follows cannot
            // fail on it.
            db.execSQL("DROP TABLE IF EXISTS " + tmp + ";");
            db.execSQL(createContentsTableSql(tmp));
            // Columns are named on both sides, so values land in the right place even when the old
            // table has its columns in a different order or lacks some of them.
            db.execSQL("INSERT INTO " + tmp + " (" + columns + ") SELECT " + columns + " FROM " + table + ";");
            db.execSQL("DROP TABLE " + table + ";");
            // After the rename the rebuilt table has the old name, so running this again on a
            // table that is already current only copies the rows once more.
            db.execSQL("ALTER TABLE " + tmp + " RENAME TO " + table + ";");
        }
    }

    private static List<String> columnsOf(SQLiteDatabase db, String table) {
        List<String> columns = new ArrayList<String>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ");", null);
        try {
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        return columns;
    }

    /**
     * Part of the main database's upgrade: brings its old contents tables to the layout of this
     * database, so MGDatabaseManager.migrateLegacyTables can copy them here.
     */
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The version numbers are not used; the migration works from the columns the tables
        // actually have, whatever version the database came from.
        migrateContentLists(db);
    }

    public String getPreferenceValueOr(String key, String defaultValue) {
        // Opens the preferences file shared with MGDatabaseManager in private mode and returns
        // defaultValue when the key is absent.
        SharedPreferences prefs = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return prefs.getString(key, defaultValue);
    }

    /**
     * Reads numItems stored items from fromIndex on (in SORTCODE order) into listToReturn, keyed
     * by content id. The items use the given locks. Returns how many were read.
     */
    public int loadContentsListPage(Map<String, MGOnlineContentsListItem> listToReturn,
                                    ReentrantReadWriteLock.ReadLock rLock,
                                    ReentrantReadWriteLock.WriteLock wLock, int fromIndex, int numItems) {
        // The select lists the CONTENTS_COLUMNS names in order, so index i of each row array
        // matches CONTENTS_COLUMNS[i], which value() relies on.
        SQLiteDatabase db = getDatabase();
        StringBuilder select = new StringBuilder("SELECT ");
        for (int i = 0; i < CONTENTS_COLUMNS.length; i++) {
            select.append(i > 0 ? ", " : "").append(CONTENTS_COLUMNS[i][0]);
        }
        // rowid breaks ties between equal SORTCODE values, so pages stay stable across calls.
        // Example: fromIndex 20 and numItems 10 return the 21st to 30th rows. A negative numItems
        // means no limit in SQLite.
        select.append(" FROM CONTENTS_LIST ORDER BY SORTCODE, rowid LIMIT ? OFFSET ?");
        Cursor cursor = db.rawQuery(select.toString(),
                new String[]{String.valueOf(numItems), String.valueOf(fromIndex)});
        List<Object[]> rows = new ArrayList<Object[]>();
        List<String> ids = new ArrayList<String>();
        try {
            while (cursor.moveToNext()) {
                Object[] row = new Object[CONTENTS_COLUMNS.length];
                for (int i = 0; i < row.length; i++) {
                    // The values are kept in their stored types: integers as Long, so number() and
                    // date() can use them directly, and anything else as String. That lets the
                    // cursor be closed before the tag groups are queried.
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_NULL:
                            row[i] = null;
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            row[i] = cursor.getLong(i);
                            break;
                        default:
                            row[i] = cursor.getString(i);
                            break;
                    }
                }
                rows.add(row);
                ids.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        // The tag groups of the whole page are fetched at once, one query per type, rather than
        // once for each row.
        Map<String, ArrayList<MGOnlineContentsListItem.TagGroup>> tagGroups = loadTagGroups(db, ids);
        int count = 0;
        for (Object[] row : rows) {
            MGOnlineContentsListItem item = toItem(row, tagGroups.get((String) row[0]), rLock, wLock);
            // Items are keyed by content id, so a content id that is already in listToReturn is
            // replaced. The returned count is still the number of rows read.
            listToReturn.put(item.contentsId, item);
            count++;
        }
        return count;
    }

    /** Writes the item at once in its own transaction. */
    public void storeOnlineContentsListItem(MGOnlineContentsListItemForDBStore item) throws SQLException {
        // Writes at once and commits, bypassing the pending items. An older pending item for the
        // same content can still overwrite this on the next flush.
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            writeItem(db, item);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Writes the item at once in its own transaction. */
    public void storeOnlineContentsListItem(MGOnlineContentsListItem item) {
        // The item is converted to the store form through copyFrom, so both overloads write
        // through the same writeItem mapping.
        storeOnlineContentsListItem(new MGOnlineContentsListItemForDBStore().copyFrom(item));
    }

    /** Keeps the item to be written by the next flush; a later item of the same id replaces it. */
    public void saveOnlineContentsListItem(MGOnlineContentsListItemForDBStore item) throws SQLException {
        // Keyed by item.title, which holds the content id. A second save for an id replaces the
        // value but keeps the first save's position in the LinkedHashMap, so flush writes in order
        // of each id's first save.
        synchronized (pendingItems) {
            pendingItems.put(item.title, item);
        }
    }

    /** Adds user entries for the ids that have none. */
    public boolean addContentIds(SQLiteDatabase db, List<String> contentIds) {
        boolean result = true;
        for (String contentId : contentIds) {
            ContentValues values = new ContentValues();
            values.put("CID", contentId);
            // With CONFLICT_IGNORE, Android returns -1 both when the row already exists and when
            // the insert fails. The hasUserEntry check tells these apart, so an id that already
            // has an entry does not make the result false.
            if (db.insertWithOnConflict("USER_CONTENTS_LIST", null, values, SQLiteDatabase.CONFLICT_IGNORE) == -1
                    && !hasUserEntry(db, contentId)) {
                result = false;
            }
        }
        return result;
    }

    private static boolean hasUserEntry(SQLiteDatabase db, String contentId) {
        Cursor cursor = db.rawQuery("SELECT CID FROM USER_CONTENTS_LIST WHERE CID=?", new String[]{contentId});
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /** Adds increaseValue to the stored count of the contents list (LIST_INFO "COUNT"). */
    public boolean updateCountValue(SQLiteDatabase db, int increaseValue) {
        // The INSERT OR IGNORE makes sure the COUNT row exists before it is added to. Example:
        // with no row, it is created with 0 and increaseValue 3 makes it 3; a second call with -1
        // makes it 2.
        db.execSQL("INSERT OR IGNORE INTO LIST_INFO (NAME, VALUE) VALUES (?, 0);", new Object[]{"COUNT"});
        db.execSQL("UPDATE LIST_INFO SET VALUE = VALUE + ? WHERE NAME = ?;", new Object[]{increaseValue, "COUNT"});
        return true;
    }

    /** Deletes the content from the list in its own transaction. */
    public void deleteEntry(String contentId) throws SQLException {
        // Removed from the pending items first, so a flush that runs afterwards does not write the
        // deleted content back.
        synchronized (pendingItems) {
            pendingItems.remove(contentId);
        }
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            deleteContent(db, contentId);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Writes (or replaces) the user's entry for the content. */
    public boolean insertOnlineContentsListItem(SQLiteDatabase db,
            String contentId, boolean markChanged, Date downloadDate, int flags,
            String status, String sharedWorkId, String subscriptionWorkId, String timeStamp,
            String contentsRightsId, boolean isVisible, boolean deleteExternally) {
        // Dates are stored as epoch milliseconds, and booleans as 1 or 0.
        ContentValues values = new ContentValues();
        values.put("CID", contentId);
        values.put("CHANGED", markChanged ? 1 : 0);
        values.put("DOWNLOAD_DATE", downloadDate != null ? Long.valueOf(downloadDate.getTime()) : null);
        values.put("FLAGS", flags);
        values.put("STATUS", status);
        values.put("SHARED_WORK_ID", sharedWorkId);
        values.put("SUBSCRIPTION_WORK_ID", subscriptionWorkId);
        values.put("TIME_STAMP", timeStamp);
        values.put("CONTENTS_RIGHTS_ID", contentsRightsId);
        values.put("VISIBLE", isVisible ? 1 : 0);
        values.put("DELETE_EXTERNALLY", deleteExternally ? 1 : 0);
        // replace deletes any existing row with this CID before inserting, so columns not set
        // here, such as BOOKMARK_NUMBER, fall back to null or their defaults.
        return db.replace("USER_CONTENTS_LIST", null, values) != -1;
    }

    /**
     * A CONTENTS_LIST column of the content (column must be one of CONTENTS_COLUMNS), or null
     * when the content or the value is missing.
     */
    public String getContentsValue(String contentId, String column) {
        // The column name is concatenated into the SQL, so only names listed in CONTENTS_COLUMNS
        // are accepted; any other name throws before a query runs.
        boolean known = false;
        for (String[] c : CONTENTS_COLUMNS) {
            known |= c[0].equals(column);
        }
        if (!known) {
            throw new IllegalArgumentException("unknown column " + column);
        }
        Cursor cursor = getDatabase().rawQuery("SELECT " + column + " FROM CONTENTS_LIST WHERE CID=?",
                new String[]{String.valueOf(contentId)});
        try {
            // Integer values come back as their decimal text. A content with no row and a row
            // whose column is null both give null.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    // ---- item <-> row

    private void writeItem(SQLiteDatabase db, MGOnlineContentsListItemForDBStore item) throws SQLException {
        // The store object's field names do not follow the item's: copyFrom fills them in the
        // order of the item constructor (title holds the content id, author the product id, ...).
        ContentValues v = new ContentValues();
        // Each line pairs a store field with the column that toItem reads back into the same
        // constructor slot. Changing one side without the other moves values between fields after
        // a store and load.
        v.put("CID", item.title);
        v.put("PID", item.author);
        v.put("BILLING_TYPE", item.thumbnailUrl);
        v.put("PARENT_ID", item.publisher);
        v.put("TITLE_FALLBACK", item.label);
        v.put("TITLE_SORT_KEY", item.category);
        v.put("COVER_URL", item.code);
        v.put("SIZE_BYTES", item.fileSize);
        MGOnlineContentsListItem.CustomImageInfo image = item.customImageInfo;
        v.put("CUSTOM_IMAGE_ID", image != null ? image.imageId : null);
        v.put("CUSTOM_IMAGE_URL", image != null ? image.imageUrl : null);
        // A missing image, or a missing image date, stores null so that toItem can rebuild a null
        // image or date.
        v.put("CUSTOM_IMAGE_DATE", image != null && image.imageDate != null ? Long.valueOf(image.imageDate.getTime()) : null);
        v.put("NAME", item.coverUrl);
        v.put("NAME2", item.contentId);
        v.put("CODE", item.seriesName);
        v.put("VOLUME_NUMBER", item.readCount);
        v.put("PRICE", item.imageUrl);
        v.put("EDITION_CODE", item.description);
        v.put("ORDER_CODE", item.detailUrl);
        v.put("COMPLETED", item.isRead ? 1 : 0);
        v.put("CVER", item.menuTitle);
        v.put("SUBTITLE", item.menuUrl);
        v.put("AUTHOR", item.extra);
        v.put("DESCRIPTION", item.source);
        v.put("PREVIEW", item.version);
        v.put("LAST_UPDATE_DATE", item.publishDate != null ? Long.valueOf(item.publishDate.getTime()) : null);
        v.put("AVAILABLE", item.isDownloaded ? 1 : 0);
        v.put("SORTCODE", item.sortOrder);
        v.put("CREATED_DATE", item.updateDate != null ? Long.valueOf(item.updateDate.getTime()) : null);
        v.put("LOCKED_FLAG", item.hasTagGroups ? 1 : 0);
        v.put("READ_PAGES", item.pageCount);
        v.put("TOTAL_COUNT", item.volumeNumber);
        // String lists are stored as JSON array text, for example ["a","b"]; strings() parses it
        // back. A null list stays null rather than becoming "[]".
        v.put("SUB_TAGS", item.genres != null ? gson.toJson(item.genres) : null);
        v.put("FINISHED", item.isAdult ? 1 : 0);
        v.put("SUBSCRIBED", item.isNew ? 1 : 0);
        v.put("IMAGE_NAMES", item.authors != null ? gson.toJson(item.authors) : null);
        v.put("FILE_NAMES", item.tags != null ? gson.toJson(item.tags) : null);
        v.put("EXTRA_TEXT1", item.subtitle);
        v.put("EXTRA_TEXT2", item.summary);
        v.put("EXTRA_TEXT3", item.note);
        v.put("EXTRA_COUNT", item.status);
        v.put("SPECIAL", item.isPurchased ? 1 : 0);
        v.put("WORK_ID_TOKEN", item.price);
        v.put("EXTRA", item.isFree ? 1 : 0);
        String[] args = new String[]{item.title};
        // Update first, then insert only if no row was changed, so an existing row keeps its rowid
        // and any columns not in v. insertOrThrow turns a failed insert into an SQLException,
        // which rolls back the caller's transaction.
        if (db.update("CONTENTS_LIST", v, "CID=?", args) == 0) {
            db.insertOrThrow("CONTENTS_LIST", null, v);
        }
        // Every type's tag rows for this content are deleted before the new ones are added. A type
        // the item no longer has therefore loses its old tags, and writing the same item twice
        // does not duplicate them.
        for (SLIM_CONFIG.TagGroupType type : SLIM_CONFIG.TagGroupType.values()) {
            if (type != SLIM_CONFIG.TagGroupType.NONE) {
                db.delete("TAG_GROUP_" + type.toString(), "CID=?", args);
            }
        }
        if (item.tagGroups != null) {
            for (MGOnlineContentsListItem.TagGroup group : item.tagGroups) {
                // Groups with no type, type NONE or no infos are skipped, since NONE has no table
                // and there would be nothing to insert.
                if (group == null || group.type == null || group.type == SLIM_CONFIG.TagGroupType.NONE
                        || group.infos == null) {
                    continue;
                }
                for (MGOnlineContentsListItem.TagGroupInfo info : group.infos) {
                    ContentValues tag = new ContentValues();
                    tag.put("CID", item.title);
                    tag.put(group.type.toString(), info.tagName);
                    tag.put("SORT_CODE", info.tagCount);
                    db.insertOrThrow("TAG_GROUP_" + group.type.toString(), null, tag);
                }
            }
        }
    }

    /** Tag groups of the given contents, in the order of TagGroupType. */
    private static Map<String, ArrayList<MGOnlineContentsListItem.TagGroup>> loadTagGroups(SQLiteDatabase db, List<String> ids) {
        // Contents with no tags of any type get no entry, so toItem receives null tag groups for
        // them. An empty id list returns before building an "IN ()" clause.
        Map<String, ArrayList<MGOnlineContentsListItem.TagGroup>> result =
                new HashMap<String, ArrayList<MGOnlineContentsListItem.TagGroup>>();
        if (ids.isEmpty()) {
            return result;
        }
        // One "?" per id, so that ids are passed as bind arguments; three ids give "?,?,?".
        String in = TextUtils.join(",", Collections.nCopies(ids.size(), "?"));
        String[] args = ids.toArray(new String[0]);
        for (SLIM_CONFIG.TagGroupType type : SLIM_CONFIG.TagGroupType.values()) {
            if (type == SLIM_CONFIG.TagGroupType.NONE) {
                continue;
            }
            Map<String, ArrayList<MGOnlineContentsListItem.TagGroupInfo>> infos =
                    new LinkedHashMap<String, ArrayList<MGOnlineContentsListItem.TagGroupInfo>>();
            Cursor cursor = db.rawQuery("SELECT CID, " + type.toString() + ", SORT_CODE FROM TAG_GROUP_"
                    + type.toString() + " WHERE CID IN (" + in + ") ORDER BY ID", args);
            try {
                while (cursor.moveToNext()) {
                    String contentId = cursor.getString(0);
                    ArrayList<MGOnlineContentsListItem.TagGroupInfo> list = infos.get(contentId);
                    if (list == null) {
                        list = new ArrayList<MGOnlineContentsListItem.TagGroupInfo>();
                        infos.put(contentId, list);
                    }
                    // A null SORT_CODE is read by getInt as 0.
                    list.add(new MGOnlineContentsListItem.TagGroupInfo(cursor.getString(1), cursor.getInt(2)));
                }
            } finally {
                cursor.close();
            }
            for (Map.Entry<String, ArrayList<MGOnlineContentsListItem.TagGroupInfo>> e : infos.entrySet()) {
                ArrayList<MGOnlineContentsListItem.TagGroup> groups = result.get(e.getKey());
                if (groups == null) {
                    groups = new ArrayList<MGOnlineContentsListItem.TagGroup>();
                    result.put(e.getKey(), groups);
                }
                // Types are visited in TagGroupType order, so each content's list holds at most
                // one group per type, in that order.
                groups.add(new MGOnlineContentsListItem.TagGroup(type, e.getValue()));
            }
        }
        return result;
    }

    /**
     * Rebuilds an item from a row array in the order of the constructor's parameters, which is the
     * order writeItem's mapping refers to. Null numbers become 0 and null flags become false.
     */
    private MGOnlineContentsListItem toItem(Object[] row, ArrayList<MGOnlineContentsListItem.TagGroup> tagGroups,
            ReentrantReadWriteLock.ReadLock rLock, ReentrantReadWriteLock.WriteLock wLock) {
        Long imageDate = (Long) value(row, "CUSTOM_IMAGE_DATE");
        String imageId = (String) value(row, "CUSTOM_IMAGE_ID");
        String imageUrl = (String) value(row, "CUSTOM_IMAGE_URL");
        // A CustomImageInfo is built when at least one of the three columns has a value, so a row
        // written with a null image comes back with a null image.
        MGOnlineContentsListItem.CustomImageInfo image = (imageId == null && imageUrl == null && imageDate == null)
                ? null
                : new MGOnlineContentsListItem.CustomImageInfo(imageId, imageUrl, imageDate != null ? new Date(imageDate) : null);
        return new MGOnlineContentsListItem(
                text(row, "CID"),
                text(row, "TITLE_FALLBACK"),
                text(row, "TITLE_SORT_KEY"),
                text(row, "COVER_URL"),
                number(row, "SIZE_BYTES"),
                image,
                text(row, "NAME"),
                text(row, "NAME2"),
                text(row, "CODE"),
                (int) number(row, "VOLUME_NUMBER"),
                text(row, "PRICE"),
                text(row, "EDITION_CODE"),
                text(row, "ORDER_CODE"),
                text(row, "CVER"),
                text(row, "SUBTITLE"),
                text(row, "AUTHOR"),
                text(row, "DESCRIPTION"),
                text(row, "PREVIEW"),
                (int) number(row, "SORTCODE"),
                date(row, "CREATED_DATE"),
                text(row, "PID"),
                text(row, "BILLING_TYPE"),
                text(row, "PARENT_ID"),
                tagGroups,
                number(row, "LOCKED_FLAG") != 0,
                number(row, "COMPLETED") != 0,
                date(row, "LAST_UPDATE_DATE"),
                number(row, "AVAILABLE") != 0,
                (int) number(row, "READ_PAGES"),
                (int) number(row, "TOTAL_COUNT"),
                PBApplication.getCoverRenderer(),
                databaseManager,
                strings(row, "SUB_TAGS"),
                null,
                number(row, "FINISHED") != 0,
                number(row, "SUBSCRIBED") != 0,
                strings(row, "IMAGE_NAMES"),
                strings(row, "FILE_NAMES"),
                text(row, "EXTRA_TEXT1"),
                text(row, "EXTRA_TEXT2"),
                text(row, "EXTRA_TEXT3"),
                (int) number(row, "EXTRA_COUNT"),
                number(row, "SPECIAL") != 0,
                text(row, "WORK_ID_TOKEN"),
                number(row, "EXTRA") != 0,
                rLock,
                wLock);
    }

    /**
     * Finds the column's index by a linear scan of CONTENTS_COLUMNS; a name that is not there
     * throws IllegalArgumentException.
     */
    private static Object value(Object[] row, String column) {
        for (int i = 0; i < CONTENTS_COLUMNS.length; i++) {
            if (CONTENTS_COLUMNS[i][0].equals(column)) {
                return row[i];
            }
        }
        throw new IllegalArgumentException(column);
    }

    /**
     * Integer values come back as decimal text; null stays null.
     */
    private static String text(Object[] row, String column) {
        Object v = value(row, column);
        return v == null ? null : v.toString();
    }

    /**
     * null gives 0. A String is parsed, and anything that is not an integer (for example "abc", or
     * "1.5" read from a real value) also gives 0. Example: "12" gives 12.
     */
    private static long number(Object[] row, String column) {
        Object v = value(row, column);
        if (v instanceof Long) {
            return (Long) v;
        }
        try {
            return v == null ? 0L : Long.parseLong(v.toString());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * Only integer values, read as epoch milliseconds, become a Date; null and text give null.
     */
    private static Date date(Object[] row, String column) {
        Object v = value(row, column);
        return v instanceof Long ? new Date((Long) v) : null;
    }

    /**
     * Parses JSON array text written by writeItem. Example: ["a","b"] gives a mutable list [a, b],
     * and a null column gives null.
     */
    private static ArrayList<String> strings(Object[] row, String column) {
        String v = text(row, column);
        return v == null ? null : new ArrayList<String>(Arrays.asList(gson.fromJson(v, String[].class)));
    }
}
