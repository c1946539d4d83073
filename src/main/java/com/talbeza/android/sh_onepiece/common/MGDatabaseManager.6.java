package com.talbeza.android.sh_onepiece.common;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.bookshelf.Bookshelf;
import com.talbeza.android.sh_onepiece.viewer.common.BookMarkListItem;
import com.talbeza.android.sh_onepiece.viewer.common.ViewerUtil;
import com.talbeza.android.util.DateUtils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

public class MGDatabaseManager {
    public volatile MGDatabaseHelper databaseHelper;
    public final SimpleDateFormat dateFormat = DateUtils.DATE_FORMAT;
    public volatile MGContentsManager contentsManager = null;
    public volatile int accessCount = 0;
    public final ReentrantLock lock = new ReentrantLock();
    public final Runnable cleanupRunnable = new Runnable() {
        @Override
        public void run() {
            // The cleanup work is handed to a static method together with this manager instance.
            MGDatabaseManager.runCleanup(MGDatabaseManager.this);
        }
    };
    public final Context context;
    public final Handler handler;
    public final MGContentListDatabaseManager contentListDatabaseManager;

    // Creates the database schema and performs the upgrade steps of its tables.
    class MGDatabaseHelper extends SQLiteOpenHelper {
        public boolean mInitialized;
        public final Context mContext;

        public MGDatabaseHelper(Context context) {
            // SQLiteOpenHelper uses this version number to decide whether to create or upgrade the
            // database file.
            super(context, "publis_database.db", null, 1282);
            this.mInitialized = false;
            this.mContext = context;
        }

        // Rebuilds the given contents table without its obsolete columns.
        public final void migrateContentsTable(SQLiteDatabase sQLiteDatabase, String str) {
            // One obsolete column is enough to trigger the rebuild. A table with none of them is
            // left as it is, so calling this again does nothing.
            if (hasColumn(sQLiteDatabase, str, "TAGS") || hasColumn(sQLiteDatabase, str, "RATING") || hasColumn(sQLiteDatabase, str, "SERIES") || hasColumn(sQLiteDatabase, str, "VOLUME") || hasColumn(sQLiteDatabase, str, "FREEPERIOD_START") || hasColumn(sQLiteDatabase, str, "FREEPERIOD_END")) {
                String str2 = "TMP_" + str;
                // The rebuild fails if a table named TMP_ plus this name is left over, because
                // CREATE TABLE is not IF NOT EXISTS. The copy is dropped and renamed only after
                // the insert succeeds.
                sQLiteDatabase.execSQL("CREATE TABLE " + str2 + " (CID text primary key, NAME text, NAME2 text, COVER_URL text, DESCRIPTION text, DESCRIPTION2 text, PRICE text, CURRENCY integer, PURCHASED integer, CVER text, AUTHOR text, AUTHOR2 text, GENRE text, PREVIEW text, PURCHASED_DAY text, LOOKINSIDE integer, SORTCODE integer, DELIVER_START text, PID text, AVAILABLE integer, CONTENT_FORMAT integer, V1PAGE integer, COVER_TIMESTAMP integer default 0, PARENT_ID text, PURCHASED_IN_EXT_STORE integer, ITUNES_PRODUCT_TYPE text, DELIVERED_BY_SUBSCRIPTION integer);");
                // INSERT ... SELECT has no target column list, so this SELECT must name the same
                // columns in the same order as the CREATE above. Every listed column must also
                // exist in the source table, or the statement fails.
                sQLiteDatabase.execSQL("INSERT INTO " + str2 + " SELECT CID, NAME, NAME2, COVER_URL, DESCRIPTION, DESCRIPTION2, PRICE, CURRENCY, PURCHASED, CVER, AUTHOR, AUTHOR2, GENRE, PREVIEW, PURCHASED_DAY, LOOKINSIDE, SORTCODE, DELIVER_START, PID, AVAILABLE, CONTENT_FORMAT, V1PAGE, COVER_TIMESTAMP, PARENT_ID, PURCHASED_IN_EXT_STORE, ITUNES_PRODUCT_TYPE, DELIVERED_BY_SUBSCRIPTION FROM " + str + ";");
                sQLiteDatabase.execSQL("DROP TABLE " + str + ";");
                sQLiteDatabase.execSQL("ALTER TABLE " + str2 + " RENAME TO " + str + ";");
            }
        }

        public final void removeEachSeriesShelves(SQLiteDatabase sQLiteDatabase) {
            String[] strArr = {String.valueOf(Bookshelf.ShelfType.toInt(Bookshelf.ShelfType.EACH_SERIES_SHELF))};
            Cursor query = sQLiteDatabase.query("BOOKSHELF_INFO", new String[]{"UUID"}, "SHELF_TYPE = ?", strArr, null, null, null);
            if (query == null) {
                return;
            }
            try {
                // With no each-series shelves, nothing is deleted.
                if (!query.moveToFirst() || query.getCount() == 0) {
                    return;
                }
                do {
                    String[] strArr2 = {query.getString(0)};
                    // The shelf is removed from all three tables by UUID, so no content or
                    // changed-flag rows are left pointing to it.
                    sQLiteDatabase.delete("BOOKSHELF_INFO", "UUID = ?", strArr2);
                    sQLiteDatabase.delete("BOOKSHELF_INFO_CHANGED", "UUID = ?", strArr2);
                    sQLiteDatabase.delete("BOOKSHELF_CONTENT_LIST", "UUID = ?", strArr2);
                } while (query.moveToNext());
            } finally {
                query.close();
            }
        }

        public final void clearPurchasedContents(SQLiteDatabase sQLiteDatabase) {
            // The value is bound as the text "0". SQLite applies the column's integer affinity, so
            // it matches rows stored as 0. Rows with other PURCHASED values stay.
            String[] strArr = {String.valueOf(0)};
            sQLiteDatabase.delete("CONTENTS_LIST", "PURCHASED = ? ", strArr);
            sQLiteDatabase.delete("CONTENTS_LIST2", "PURCHASED = ? ", strArr);
        }

        public final void resetBookshelves(SQLiteDatabase sQLiteDatabase) {
            // The reset notice goes out even when no shelf was added, for example when a series
            // shelf already exists or the table is empty.
            createDefaultShelves(sQLiteDatabase);
            MGConnectionManager.notifyBookshelfReset();
        }

        public final void migrateContentsLists(SQLiteDatabase db) {
            migrateContentsTable(db, "CONTENTS_LIST");
            migrateContentsTable(db, "CONTENTS_LIST2");
        }

        // Rebuilds DOWNLOAD_LIST without its obsolete columns.
        public final void migrateDownloadList(SQLiteDatabase sQLiteDatabase) {
            if (hasColumn(sQLiteDatabase, "DOWNLOAD_LIST", "NAME") || hasColumn(sQLiteDatabase, "DOWNLOAD_LIST", "DESCRIPTION") || hasColumn(sQLiteDatabase, "DOWNLOAD_LIST", "COVER_FNAME") || hasColumn(sQLiteDatabase, "DOWNLOAD_LIST", "COVER_SUFFIX") || hasColumn(sQLiteDatabase, "DOWNLOAD_LIST", "TEXT_FNAME") || hasColumn(sQLiteDatabase, "DOWNLOAD_LIST", "COPYRIGHT") || hasColumn(sQLiteDatabase, "DOWNLOAD_LIST", "ISSUER_NAME") || hasColumn(sQLiteDatabase, "DOWNLOAD_LIST", "ISSUER_URL") || hasColumn(sQLiteDatabase, "DOWNLOAD_LIST", "LAST_UPDATE")) {
                String str = "TMP_" + "DOWNLOAD_LIST";
                sQLiteDatabase.execSQL("CREATE TABLE " + str + " (CID text primary key, NAME text, FORMAT integer, PAGE_NUM integer, SCROLL_MODE integer, IMG_FNAME text, IMG_SUFFIX text, TEXT_SUFFIX text, COVER_TYPE integer, M_IMG_W integer, M_IMG_H integer, L_IMG_W integer, L_IMG_H integer, CVER text, LANGUAGE text, INDEXVIEW text, JSON_SUFFIX text, DAILYPAGE text, DAILYINDEX text, ORIENTATION integer, LOOKINSIDE integer, PERMISSION_HEAD integer, PERMISSION_TAIL integer, DOWNLOADED_DATE text);");
                sQLiteDatabase.execSQL("INSERT INTO " + str + " SELECT CID, NAME, FORMAT, PAGE_NUM, SCROLL_MODE, IMG_FNAME, IMG_SUFFIX, TEXT_SUFFIX, COVER_TYPE, M_IMG_W, M_IMG_H, L_IMG_W, L_IMG_H, CVER, LANGUAGE, INDEXVIEW, JSON_SUFFIX, DAILYPAGE, DAILYINDEX, ORIENTATION, LOOKINSIDE, PERMISSION_HEAD, PERMISSION_TAIL, DOWNLOADED_DATE FROM " + "DOWNLOAD_LIST" + ";");
                sQLiteDatabase.execSQL("DROP TABLE " + "DOWNLOAD_LIST" + ";");
                sQLiteDatabase.execSQL("ALTER TABLE " + str + " RENAME TO " + "DOWNLOAD_LIST" + ";");
            }
        }

        // Rebuilds LAST_MODIFIED without the obsolete JARLMD column.
        public final void migrateLastModified(SQLiteDatabase sQLiteDatabase) {
            if (hasColumn(sQLiteDatabase, "LAST_MODIFIED", "JARLMD")) {
                String str = "TMP_" + "LAST_MODIFIED";
                sQLiteDatabase.execSQL("CREATE TABLE " + str + " (CID text primary key, DAILYLMD text, RSSLMD text);");
                sQLiteDatabase.execSQL("INSERT INTO " + str + " SELECT CID, DAILYLMD, RSSLMD FROM " + "LAST_MODIFIED" + ";");
                sQLiteDatabase.execSQL("DROP TABLE " + "LAST_MODIFIED" + ";");
                sQLiteDatabase.execSQL("ALTER TABLE " + str + " RENAME TO " + "LAST_MODIFIED" + ";");
            }
        }

        public final void refreshBookmarks(SQLiteDatabase sQLiteDatabase) {
            List<BookMarkListItem> d = new ArrayList<>();
            // When loading returns 0, the stored bookmarks are not replaced.
            if (MGDatabaseManager.loadContentsList(MGDatabaseManager.this, sQLiteDatabase, d, null) == 0) {
                return;
            }
            for (BookMarkListItem item : d) {
                ViewerUtil.normalizeBookmark(item);
            }
            // Bookmarks are written back only after every item is normalized.
            MGDatabaseManager.this.replaceBookmarks(sQLiteDatabase, d);
        }

        // Moves the key/value pairs of the APPDATA table into the shared preferences.
        public final void migrateAppDataToPreferences(SQLiteDatabase db) {
            Cursor rawQuery = db.rawQuery("SELECT * FROM APPDATA", null);
            try {
                rawQuery.moveToFirst();
                if (rawQuery.getCount() <= 0) {
                    return;
                }
                SharedPreferences.Editor edit = MGDatabaseManager.fetchPreferences(MGDatabaseManager.this).edit();
                do {
                    String str = null;
                    String str2 = null;
                    if (!rawQuery.isNull(0)) {
                        str = new String(rawQuery.getString(0));
                    }
                    if (!rawQuery.isNull(1)) {
                        str2 = new String(rawQuery.getString(1));
                    }
                    // Rows with a null key or null value are not copied, but the delete below
                    // still removes them from APPDATA.
                    if (!(str == null || str2 == null)) {
                        edit.putString(str, str2);
                    }
                } while (rawQuery.moveToNext());
                rawQuery.close();
                // APPDATA is cleared before the preferences are committed. The copied pairs then
                // exist only in the editor until commit runs.
                db.delete("APPDATA", null, null);
                edit.commit();
            } finally {
                rawQuery.close();
            }
        }

        // Makes the first shelf the "all" shelf and every other shelf a user shelf.
        public final void normalizeShelfTypes(SQLiteDatabase db) {
            Cursor rawQuery = db.rawQuery("SELECT UUID, SHELF_TYPE FROM BOOKSHELF_INFO", null);
            String str;
            try {
                if (!rawQuery.moveToFirst() || rawQuery.getCount() == 0) {
                    return;
                }
                // Only the first row returned is checked. If it is already the all shelf, the
                // other rows are left with whatever type they have.
                if (!rawQuery.isNull(1) && rawQuery.getInt(1) == Bookshelf.ShelfType.toInt(Bookshelf.ShelfType.ALL_SHELF)) {
                    return;
                }
                str = rawQuery.getString(0);
            } finally {
                rawQuery.close();
            }
            String[] strArr = {str};
            int a2 = Bookshelf.ShelfType.toInt(Bookshelf.ShelfType.ALL_SHELF);
            ContentValues contentValues = new ContentValues();
            contentValues.put("SHELF_TYPE", Integer.valueOf(a2));
            // The same ContentValues is reused. The second put replaces SHELF_TYPE, so the first
            // UUID gets the all type and every other row gets the my-shelf type.
            db.update("BOOKSHELF_INFO", contentValues, "UUID = ?", strArr);
            contentValues.put("SHELF_TYPE", Integer.valueOf(Bookshelf.ShelfType.toInt(Bookshelf.ShelfType.MY_SHELF)));
            db.update("BOOKSHELF_INFO", contentValues, "UUID <> ?", strArr);
        }

        // Inserts the preset series shelf after the first shelf unless a series shelf already exists.
        public final void createDefaultShelves(SQLiteDatabase db) {
            // The UUID is made up front because the BOOKSHELF_INFO row and the
            // BOOKSHELF_INFO_CHANGED row written after the cursor closes must share it.
            String uuid = UUID.randomUUID().toString();
            Cursor rawQuery = db.rawQuery("SELECT * FROM BOOKSHELF_INFO", null);
            try {
                if (!rawQuery.moveToFirst() || rawQuery.getCount() == 0) {
                    return;
                }
                do {
                    // If any shelf is already a series or each-series shelf, nothing is changed.
                    // This keeps repeated calls from adding a second preset shelf.
                    if (rawQuery.getInt(4) == Bookshelf.ShelfType.toInt(Bookshelf.ShelfType.SERIES_SHELF) || rawQuery.getInt(4) == Bookshelf.ShelfType.toInt(Bookshelf.ShelfType.EACH_SERIES_SHELF)) {
                        return;
                    }
                } while (rawQuery.moveToNext());
                // The table is emptied and rebuilt so the series shelf lands second in insertion
                // order. For example, shelves A, B, C become A, series, B, C.
                db.delete("BOOKSHELF_INFO", null, null);
                rawQuery.moveToFirst();
                ContentValues contentValues = new ContentValues();
                // Column indexes 0 to 4 follow the BOOKSHELF_INFO order created in onCreate: UUID,
                // NAME, DESCRIPTION, SORT_TYPE, SHELF_TYPE. The first row goes back first, so it
                // stays in front of the new series shelf.
                MGDatabaseManager.fillContentValues(MGDatabaseManager.this, contentValues, rawQuery.getString(0), rawQuery.getString(1), rawQuery.getString(2), rawQuery.getInt(3), rawQuery.getInt(4));
                db.insert("BOOKSHELF_INFO", null, contentValues);
                MGDatabaseManager.fillContentValues(MGDatabaseManager.this, contentValues, uuid, this.mContext.getString(R.string.preset_shelf_title_series), this.mContext.getString(R.string.preset_shelf_desc_series), Bookshelf.SortType.toInt(Bookshelf.SortType.SERIES_SHELF_TITLE_HURIGANA), Bookshelf.ShelfType.toInt(Bookshelf.ShelfType.SERIES_SHELF));
                db.insert("BOOKSHELF_INFO", null, contentValues);
                // The cursor sits on the first row here, so this loop copies the second and later
                // shelves after the series shelf.
                while (rawQuery.moveToNext()) {
                    MGDatabaseManager.fillContentValues(MGDatabaseManager.this, contentValues, rawQuery.getString(0), rawQuery.getString(1), rawQuery.getString(2), rawQuery.getInt(3), rawQuery.getInt(4));
                    db.insert("BOOKSHELF_INFO", null, contentValues);
                }
            } finally {
                rawQuery.close();
            }
            // This is reached only when the series shelf was inserted. Every early return above
            // also skips this row, and the random UUID goes unused.
            ContentValues contentValues2 = new ContentValues();
            contentValues2.put("UUID", uuid);
            contentValues2.put("CHANGED", Integer.valueOf(0));
            db.insert("BOOKSHELF_INFO_CHANGED", null, contentValues2);
        }

        public final void normalizeEachSeriesSort(SQLiteDatabase sQLiteDatabase) {
            Cursor rawQuery = sQLiteDatabase.rawQuery("SELECT SORT_TYPE FROM BOOKSHELF_INFO WHERE SHELF_TYPE='" + Bookshelf.ShelfType.toInt(Bookshelf.ShelfType.EACH_SERIES_SHELF) + "'", null);
            if (rawQuery == null) {
                return;
            }
            try {
                if (!rawQuery.moveToFirst() || rawQuery.getCount() == 0) {
                    return;
                }
                // Only the first each-series row is checked. When it already uses SERIAL_VOLUME,
                // all each-series rows are left alone.
                if (!rawQuery.isNull(0) && rawQuery.getInt(0) == Bookshelf.SortType.toInt(Bookshelf.SortType.SERIAL_VOLUME)) {
                    return;
                }
            } finally {
                rawQuery.close();
            }
            int num = Bookshelf.ShelfType.toInt(Bookshelf.ShelfType.EACH_SERIES_SHELF);
            ContentValues contentValues = new ContentValues();
            contentValues.put("SORT_TYPE", Integer.valueOf(Bookshelf.SortType.toInt(Bookshelf.SortType.SERIAL_VOLUME)));
            // Every each-series shelf is updated, not only the one checked. The type number is
            // compared as a quoted literal, which matches through the column's integer affinity.
            sQLiteDatabase.update("BOOKSHELF_INFO", contentValues, "SHELF_TYPE='" + num + "'", null);
        }

        public final void normalizeSeriesSort(SQLiteDatabase db) {
            String[] strArr = {String.valueOf(Bookshelf.ShelfType.toInt(Bookshelf.ShelfType.SERIES_SHELF))};
            ContentValues contentValues = new ContentValues();
            contentValues.put("SORT_TYPE", Integer.valueOf(Bookshelf.SortType.toInt(Bookshelf.SortType.SERIES_SHELF_TITLE_HURIGANA)));
            // This runs with no check first, so every series shelf gets the hurigana title sort.
            db.update("BOOKSHELF_INFO", contentValues, "SHELF_TYPE=?", strArr);
        }

        @Override
        public void onCreate(SQLiteDatabase sQLiteDatabase) {
            // All tables are created in one transaction. If one CREATE fails, none of them remain
            // and the exception reaches the caller.
            sQLiteDatabase.beginTransaction();
            try {
                sQLiteDatabase.execSQL("CREATE TABLE DOWNLOAD_LIST (CID text primary key, NAME text, FORMAT integer, PAGE_NUM integer, SCROLL_MODE integer, IMG_FNAME text, IMG_SUFFIX text, TEXT_SUFFIX text, COVER_TYPE integer, M_IMG_W integer, M_IMG_H integer, L_IMG_W integer, L_IMG_H integer, CVER text, LANGUAGE text, INDEXVIEW text, JSON_SUFFIX text, DAILYPAGE text, DAILYINDEX text, ORIENTATION integer, LOOKINSIDE integer, PERMISSION_HEAD integer, PERMISSION_TAIL integer, DOWNLOADED_DATE text);");
                sQLiteDatabase.execSQL("CREATE TABLE RESUME_PAGE (CID text primary key, PAGE integer, EX1 integer, EX2 integer, EX3 integer, PAGEREF text);");
                sQLiteDatabase.execSQL("CREATE TABLE LAST_MODIFIED (CID text primary key, DAILYLMD text, RSSLMD text);");
                sQLiteDatabase.execSQL("CREATE TABLE BOOKMARK_PAGE (BID text primary key, CID text, PAGE integer, EX1 integer, EX2 integer, EX3 integer, BOOKMARK_DESCRIPTION text, BOOKMARK_DATE text, PAGEREF text);");
                sQLiteDatabase.execSQL("CREATE TABLE BOOKMARK_NUMBER (CID text primary key, NUMBER integer);");
                sQLiteDatabase.execSQL("CREATE TABLE DOWNLOAD_ALERT (CTYPE text primary key, ALERTED integer );");
                sQLiteDatabase.execSQL("CREATE TABLE RSS_LIST (CID integer primary key autoincrement, TITLE text, DESCRIPTION text, URL text, PUBDATE text, AUTHOR text, GUID text, CATEGORY text);");
                sQLiteDatabase.execSQL("CREATE TABLE READ_RSS_GUID_LIST (CID integer primary key autoincrement, GUID text);");
                sQLiteDatabase.execSQL("CREATE TABLE BOOKSHELF_INFO (UUID text primary key not null, NAME text not null, DESCRIPTION text, SORT_TYPE integer default 0, SHELF_TYPE integer);");
                sQLiteDatabase.execSQL("CREATE TABLE BOOKSHELF_INFO_CHANGED (UUID text primary key not null, CHANGED integer default 1);");
                sQLiteDatabase.execSQL("CREATE TABLE BOOKSHELF_CONTENT_LIST (ID integer primary key autoincrement, UUID text not null, CID text not null);");
                sQLiteDatabase.execSQL("CREATE TABLE SHELF_CONTENT_INFO (CID text primary key, DOWNLOAD_DATE long, LAST_OPEN_DATE long, FINISH_READING integer default 0, CHANGED integer default 1);");
                sQLiteDatabase.execSQL("CREATE TABLE DOWNLOADED_COVER_TIMESTAMP (CID text primary key, COVER_TIMESTAMP integer, CUSTOM_IMAGE_TIMESTAMP integer, CUSTOM_IMAGE2_TIMESTAMP integer);");
                sQLiteDatabase.execSQL("CREATE TABLE PURCHASED_SUBSCRIPTION_INFO (CID text primary key, START_DATE text, EXPIRE_DATE text, IS_HOLD_ACCOUNT text);");
                // The composite key keeps one row for each pair of work and content kind.
                sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS LAST_READ_CONTENTS (WORK_ID text not null ,CONTENT_KIND text not null ,CONTENT_ID text not null ,IS_LAST_PAGE bool not null ,NEXT_CONTENT_ID text ,primary key (WORK_ID,CONTENT_KIND));");
                sQLiteDatabase.execSQL("CREATE TABLE ALREADY_READ_CONTENTS_LIST (CID text primary key, READING_COMPLETED integer, WORK_ID text);");
                sQLiteDatabase.execSQL("CREATE TABLE RENTAL_OF_CONTENTS_LIST_USING_COIN (CID text primary key, WORK_ID text, PPV_RENTAL_RIGHTS_ID integer, RENTAL_START_DATE text, RENTAL_STOP_DATE text);");
                sQLiteDatabase.execSQL("CREATE TABLE DAILY_EPISODE_SETTING (WORK_ID_TOKEN text primary key, START_DATE text, START_EPISODE integer, CURRENT_DOWNLOADABLE_EPISODE text, DELIVERY_STATE text);");
                sQLiteDatabase.execSQL("CREATE TABLE DAILY_EPISODE_SERIES (INDIVIDUAL_SEQUENTIAL_DELIVERY_ID text primary key, WORK_ID_TOKEN text, TITLE text, LATEST_SERIES_EPISODE integer, COVER_URL text);");
                sQLiteDatabase.execSQL("CREATE TABLE ALREADY_READ_CONTENTS_COMPLETE_LIST (CID text primary key, IS_MONO integer default 0, SERIAL_VOLUME integer default 0);");
                sQLiteDatabase.setTransactionSuccessful();
            } finally {
                sQLiteDatabase.endTransaction();
            }
        }
    }

}
