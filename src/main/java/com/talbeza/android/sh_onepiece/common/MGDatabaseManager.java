package com.talbeza.android.sh_onepiece.common;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.bookshelf.Bookshelf;
import com.talbeza.android.sh_onepiece.bookshelf.BookshelfDB;
import com.talbeza.android.sh_onepiece.news.RSSTextView;
import com.talbeza.android.sh_onepiece.preference.AccountAuthEventObserver;
import com.talbeza.android.sh_onepiece.preference.PublisPreferenceManager;
import com.talbeza.android.sh_onepiece.viewer.common.BookMarkListItem;
import com.talbeza.android.sh_onepiece.viewer.common.ViewerUtil;
import com.talbeza.android.sh_onepiece.viewer.ibunko.DownloadFont;
import com.talbeza.android.util.DateUtils;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * データベースアクセス管理クラス
 * 本棚や作品の情報をsqlite内のdatabaseに出し入れするためのクラス
 * ローカルDBへのデータの保存と取得を司るクラス。
 * <p>
 * Public methods take the database through acquireDatabase() and release it in finally, even on
 * early return. Methods that take an SQLiteDatabase argument do neither and run inside whatever
 * the caller holds.
 * <p>
 * Owns the database helper and the related managers, and keeps the content list manager used
 * during schema upgrades.
 */
public class MGDatabaseManager {
    /**
     * Table names used by some of the queries below. Many methods, and the schema SQL in
     * MGDatabaseHelper, spell the same names as string literals (for example "DOWNLOAD_LIST" in
     * saveDownloadContents), so renaming a table means changing this constant and every literal.
     */
    private static final String TABLE_DOWNLOAD_LIST = "DOWNLOAD_LIST";
    private static final String TABLE_ALREADY_READ_CONTENTS_LIST = "ALREADY_READ_CONTENTS_LIST";
    private static final String TABLE_BOOKMARK_NUMBER = "BOOKMARK_NUMBER";
    private static final String TABLE_BOOKMARK_PAGE = "BOOKMARK_PAGE";
    private static final String TABLE_SHELF_CONTENT_INFO = "SHELF_CONTENT_INFO";
    private static final String TABLE_RSS_LIST = "RSS_LIST";
    private static final String TABLE_LAST_MODIFIED = "LAST_MODIFIED";

    /**
     * Column names. readContentsInfo finds each DOWNLOAD_LIST column by these names with
     * getColumnIndex, so they must match the column names in the CREATE TABLE statements of
     * MGDatabaseHelper exactly; column order does not matter there.
     */
    private static final String CONTENT_ID = "CID";
    private static final String CONTENT_NAME = "NAME";
    private static final String FORMAT = "FORMAT";
    private static final String IMG_FNAME = "IMG_FNAME";
    private static final String IMG_SUFFIX = "IMG_SUFFIX";
    private static final String TEXT_SUFFIX = "TEXT_SUFFIX";
    private static final String JSON_SUFFIX = "JSON_SUFFIX";
    private static final String PAGE_NUM = "PAGE_NUM";
    private static final String SCROLL_MODE = "SCROLL_MODE";
    private static final String CONTENT_COVER_TYPE = "COVER_TYPE";
    private static final String CONTENT_M_IMG_W = "M_IMG_W";
    private static final String CONTENT_M_IMG_H = "M_IMG_H";
    private static final String CONTENT_L_IMG_W = "L_IMG_W";
    private static final String CONTENT_L_IMG_H = "L_IMG_H";
    private static final String CONTENT_CVER = "CVER";
    private static final String CONTENT_LANGUAGE = "LANGUAGE";
    private static final String CONTENT_INDEXVIEW = "INDEXVIEW";
    private static final String CONTENT_DAILYPAGE = "DAILYPAGE";
    private static final String CONTENT_DAILYINDEX = "DAILYINDEX";
    private static final String CONTENT_ORIENTATION = "ORIENTATION";
    private static final String CONTENT_LOOKINSIDE = "LOOKINSIDE";
    private static final String CONTENT_PERMISSION_HEAD = "PERMISSION_HEAD";
    private static final String CONTENT_PERMISSION_TAIL = "PERMISSION_TAIL";
    /**
     * DOWNLOADED_DATE in DOWNLOAD_LIST holds text produced by dateFormat. It is a different column
     * from DOWNLOAD_DATE in SHELF_CONTENT_INFO, which holds epoch milliseconds.
     */
    private static final String DOWNLOADED_DATE = "DOWNLOADED_DATE";
    /**
     * BID is the primary key of BOOKMARK_PAGE. saveBookmark and deleteBookMark both build it by
     * joining the content id and the bookmark date.
     */
    private static final String BOOKMARK_ID = "BID";
    private static final String BOOKMARK_PAGE = "PAGE";
    private static final String BOOKMARK_DESCRIPTION = "BOOKMARK_DESCRIPTION";
    private static final String BOOKMARK_DATE = "BOOKMARK_DATE";
    private static final String BOOKMARK_NUM = "NUMBER";
    private static final String BOOKMARK_EX1 = "EX1";
    private static final String BOOKMARK_EX2 = "EX2";
    private static final String BOOKMARK_EX3 = "EX3";
    private static final String BOOKMARK_PAGEREF = "PAGEREF";
    private static final String FINISH_READING = "FINISH_READING";
    private static final String BOOKSHELF_CHANGED = "CHANGED";
    /**
     * These name the RSS_LIST columns on insert. loadRssList reads them back by position 1 to 7
     * (position 0 is the autoincrement CID), so the column order of the RSS_LIST CREATE TABLE
     * matters there, not these names.
     */
    private static final String RSS_TITLE = "TITLE";
    private static final String RSS_DESCRIPTION = "DESCRIPTION";
    private static final String RSS_URL = "URL";
    private static final String RSS_PUBDATE = "PUBDATE";
    private static final String RSS_AUTHOR = "AUTHOR";
    private static final String RSS_GUID = "GUID";
    private static final String RSS_CATEGORY = "CATEGORY";
    /**
     * RSSLMD is a column of LAST_MODIFIED, next to DAILYLMD. saveLastModified writes only this
     * column; getRssLastModified and getDailyLastModified read one column each through
     * getLastModified.
     */
    private static final String RSS_LAST_MODIFIED = "RSSLMD";

    //================================= メンバ変数 =======================================
    private final static String worksIdColumnName = "WORK_ID";
    /**
     * Column names of LAST_READ_CONTENTS, whose primary key is the pair (WORK_ID, CONTENT_KIND). A
     * replace on that table therefore overwrites the one row of a given work and kind.
     */
    private final static String contentKindColumnName = "CONTENT_KIND";
    private final static String contentIdColumnName = "CONTENT_ID";
    private final static String isLastPageColumnName = "IS_LAST_PAGE";
    private final static String nextContentIdColumnName = "NEXT_CONTENT_ID";

    /**
     * LAST_READ_CONTENTSテーブルから取得するカラム
     * The column order is fixed by this array. Callers that read by index depend on it.
     */
    public final static String[] WORK_CONTENT_COLUMNS =
        new String[] {worksIdColumnName, contentKindColumnName, contentIdColumnName, isLastPageColumnName, nextContentIdColumnName};

    /**
     * 日時フォーマット / 日付フォーマット
     * Refers to the same SimpleDateFormat object as DateUtils.dateFormat. Callers on different
     * threads share it; it is a SimpleDateFormatSafe, whose format and parse are synchronized.
     * The same pattern formats DOWNLOADED_DATE and parses the subscription dates, so changing it
     * affects both.
     */
    public final SimpleDateFormat dateFormat    = DateUtils.dateFormat;
    /** アクセスが途絶えてから 5 秒後に実行される後始末処理 */
    public final Runnable         cleanupTask;

    // コンテキスト
    public final Context context;
    /**
     * Handler bound to the "DbMgrHandler" looper thread. In this class it only posts and removes
     * cleanupTask, so the helper is closed on that thread rather than on whichever thread released
     * last.
     */
    public final Handler handler;
    /** コンテンツリストのDB保存に使用するクラスです。 (マンガコンテンツリスト管理クラス) */
    public final MGContentListDatabaseManager contentListManager;
    // マンガコンテンツ情報管理
    public volatile MGContentsManager       contentsManager = null;

    // データベースヘルパ
    public volatile MGDatabaseHelper databaseHelper;
    /** データベースにアクセス中のスレッドの数 */
    public volatile int   accessCount = 0;
    /** accessCount, databaseHelper 変数を操作するためのロック。 (データベースオペレーションをロックするためのlock変数 / ReentrantLockのインスタンス) */
    public final    ReentrantLock lock;

    /** このコンストラクタは DB の操作に関係しないものなので内部で DB アクセスを行わない。 */
    public MGDatabaseManager(final Context context) {
        super();
        this.context = context;
        // cleanupTask calls closeDatabaseIfUnused, which checks accessCount again under the lock.
        // If a task already running loses the race with a new acquireDatabase, it finds a count
        // above zero and leaves the helper open.
        this.cleanupTask = new Runnable() { public void run() { MGDatabaseManager.closeDatabaseIfUnused(MGDatabaseManager.this);}};
        this.lock = new ReentrantLock();
        // Started here and not stopped anywhere in this class, so every manager instance keeps one
        // looper thread for its lifetime.
        HandlerThread thread = new HandlerThread("DbMgrHandler", Process.THREAD_PRIORITY_FOREGROUND);
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
        // thread.start() must come before getLooper(). HandlerThread.getLooper returns null for a
        // thread that has not been started, and waits for the looper when the thread is running.
        this.handler = new Handler(thread.getLooper());
        // Gets the same schema version number that MGDatabaseHelper passes to SQLiteOpenHelper,
        // and the same preferences name string that getSharedPreferences2 opens.
        this.contentListManager = new MGContentListDatabaseManager(
                context,
                1282,
                "com.talbeza.android.sh_onepiece.MGDatabaseManager");
    }



    /** Work run inside one write transaction; the runner marks it successful itself. */
    interface WriteTransactinableRunner {
        /**
         * Runs inside the transaction opened by runInTransaction on the writable database. It must
         * call db.setTransactionSuccessful() itself before returning, or endTransaction discards
         * its writes. Its int result is returned to the caller unchanged.
         */
        public abstract int execute(SQLiteDatabase db);
    }

    /**
     * 続きから読む情報 / 再開情報の各種データを取り出すためのデータクラス
     * Fields hold -1, and pageRef holds "", when readResumePageData found no stored value.
     */
    public static class ResumePageData {
        /** ページ番号 */
        public final int    pageNumber;
        /** EX1（追加情報１） */
        public final int    ex1;
        /** EX2（追加情報２） */
        public final int    ex2;
        /** EX3（追加情報３） */
        public final int    ex3;
        /** ページリファレンス */
        public final String pageRef;

        /**
         * Immutable. upsertResumePage writes the five values to PAGE, EX1, EX2, EX3 and PAGEREF of
         * RESUME_PAGE, and readResumePageData reads them back in the same order.
         */
        public ResumePageData(final int pageNumber, final int ex1, final int ex2, final int ex3, final String pageRef) {
            super();
            this.pageNumber = pageNumber;
            this.ex1 = ex1;
            this.ex2 = ex2;
            this.ex3 = ex3;
            this.pageRef = pageRef;
        }

        public int getPageNumber() {
            return this.pageNumber;
        }

        public int getEx1() {
            return this.ex1;
        }

        public int getEx2() {
            return this.ex2;
        }

        public int getEx3() {
            return this.ex3;
        }

        /** ページリファレンス */
        public String getPageRef() {
            return this.pageRef;
        }

        /**
         * 指定された ResumePageData の EX3 を返す
         * The bookmark page is stored in ex3.
         */
        public static int ex3Of(final ResumePageData data) {
            return data.ex3;
        }

    }

    /**
     * マンガ書籍/雑誌情報
     * Holds one bookshelf entry as passed to saveShelfContents; every field is fixed at
     * construction.
     */
    public static class ShelfContentsInfo {
        /// コンテンツID
        public final String  contentsId;
        /// 本棚への追加日時 (stored in LAST_OPEN_DATE)
        public final Date    addedDate;
        /// 読了したか
        public final boolean finishReading;
        /// 本棚に格納されるコンテンツを切り替えたか
        public final boolean changed;
        /// ダウンロード日時
        public final Date    downloadDate;

        /**
         * コンストラクタ
         */
        public ShelfContentsInfo(final String contentsId, final Date addedDate, final boolean finishReading, final boolean hasChanged, final Date downloadDate) {
            // The hasChanged argument becomes changed, which saveShelfContentInfos writes to
            // CHANGED. saveShelfContents then sets every CHANGED back to 0 through
            // resetChangedFlags.
            this.contentsId = contentsId;
            this.addedDate = addedDate;
            this.finishReading = finishReading;
            this.changed = hasChanged;
            this.downloadDate = downloadDate;
        }

    }

    /**
     * Immutable holder for the values loaded by loadCoverTimestamps: the cover, custom image 1
     * and custom image 2 timestamps. The no-argument constructor gives all zeros, which is the
     * same value a NULL column yields when loaded.
     */
    public static class TimeStamps {
        /**
         * In order, these hold the COVER_TIMESTAMP, CUSTOM_IMAGE_TIMESTAMP and
         * CUSTOM_IMAGE2_TIMESTAMP columns of DOWNLOADED_COVER_TIMESTAMP.
         */
        public final long coverTimeStamp;
        public final long customImage1TimeStamp;
        public final long customImage2TimeStamp;

        public TimeStamps() {
            this.coverTimeStamp = 0;
            this.customImage1TimeStamp = 0;
            this.customImage2TimeStamp = 0;
        }

        public TimeStamps(final long coverTimeStamp, final long customImage1TimeStamp,
                final long customImage2TimeStamp) {
            this.coverTimeStamp = coverTimeStamp;
            this.customImage1TimeStamp = customImage1TimeStamp;
            this.customImage2TimeStamp = customImage2TimeStamp;
        }

        public long getCoverTimeStamp() {
            return coverTimeStamp;
        }

        public long getCustomImage1TimeStamp() {
            return customImage1TimeStamp;
        }

        public long getCustomImage2TimeStamp() {
            return customImage2TimeStamp;
        }
    }



    /**
     * Static forwarders used by the upgrade code in MGDatabaseHelper. None of them acquires or
     * releases the database; each works on the connection it is given, such as the one passed to
     * onUpgrade.
     */
    public static ResumePageData readResumePageDataFor(final MGDatabaseManager manager, final SQLiteDatabase db, final String contentId) {
        return manager.readResumePageData(db, contentId);
    }

    public static ContentsInfo findContentsInfoFor(final MGDatabaseManager manager, final SQLiteDatabase db, final String contentId) {
        return manager.findContentsInfo(db, contentId);
    }

    public static SharedPreferences sharedPreferencesFor(final MGDatabaseManager manager) {
        // The same private preferences that getPreference and putPreference use.
        // migrateAppDataToPreferences copies the APPDATA key/value rows into it.
        return manager.getSharedPreferences2();
    }

    public static MGContentListDatabaseManager contentListManagerFor(final MGDatabaseManager manager) {
        return manager.contentListManager;
    }

    public static Context contextFor(final MGDatabaseManager manager) {
        return manager.context;
    }

    public static int readContentsInfoFor(final MGDatabaseManager manager, final SQLiteDatabase db, final List<ContentsInfo> list, final String contentId) {
        // Returns the size of the list after appending, which includes any entries the list
        // already held, not just the number of rows read.
        return manager.readContentsInfo(db, list, contentId);
    }

    public static MGContentsManager contentsManagerFor(final MGDatabaseManager manager) {
        // Null until setContentsManager runs. addPageRefColumns dereferences the result during an
        // upgrade, so a contents manager must be set before the first open that reaches that step.
        return manager.contentsManager;
    }

    public static boolean deleteBookMarkFor(final MGDatabaseManager manager, final SQLiteDatabase db, final BookMarkListItem item)
            throws SQLException {
        // True only when a BOOKMARK_PAGE row with the joined content id and date key was deleted.
        return manager.deleteBookMark(db, item);
    }

    public static boolean saveBookMarkFor(final MGDatabaseManager manager, final SQLiteDatabase db, final BookMarkListItem item)
            throws SQLException {
        // True when a new row was inserted and false when an existing row with the same key was
        // overwritten. The result does not report failure; failures surface as SQLException.
        return manager.saveBookmark(db, item);
    }

    public static void fillContentValuesFor(final MGDatabaseManager manager, final ContentValues values, final String text1,
            final String text2, final String text3, final int number1, final int number2) {
        // The arguments fill UUID, NAME, DESCRIPTION, SORT_TYPE and SHELF_TYPE in that order. This
        // is the BOOKSHELF_INFO column order that createDefaultShelves reads by index 0 to 4.
        manager.putBookshelfValues(values, text1, text2, text3, number1, number2);
    }

    public static List loadBookshelfIdsFor(final MGDatabaseManager manager, final SQLiteDatabase db) {
        // Content ids from SHELF_CONTENT_INFO in query order; the list is empty rather than null
        // when the table has no rows.
        return manager.loadBookshelfIds(db);
    }

    public static List queryContentIdsFor(final MGDatabaseManager manager, final SQLiteDatabase db) {
        // Returns the CIDs of RESUME_PAGE through getResumePageIds, which returns null rather than
        // an empty list when that table is empty; addPageRefColumns checks for this.
        return manager.getResumePageIds(db);
    }

    /** アクセス数を減らし、0 になったら 5 秒後に cleanupTask を実行するよう予約する。 */
    public final void releaseDatabase() {
        // Each acquireDatabase must be paired with exactly one call here. The count alone decides
        // when the close is scheduled, so an extra release pushes it below zero and later releases
        // no longer hit zero.
        final Handler innerHandler = this.handler;
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            --this.accessCount;
            if (this.accessCount == 0) {
                // Any queued cleanup is removed before the new one is posted, so at most one is
                // pending and the delay counts from the latest release. Example: a release at 0 s,
                // an acquire at 2 s that cancels it, and a release at 3 s close the helper at
                // about 8 s.
                innerHandler.removeCallbacks(this.cleanupTask);
                // 5 * 1000 milliseconds. This only schedules the close; closeDatabaseIfUnused
                // checks the count again before it closes anything.
                innerHandler.postDelayed(this.cleanupTask, 5 * 1000);
            }
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * cleanupTask の実行を取り消し、DBへのアクセスを可能にする。
     * 必要なら databaseHelper を生成した後、 accessCount をインクリメントする。
     */
    public final void acquireDatabase() {
        // The lock is held across helper creation and the increment, so two threads cannot both
        // construct a helper, and closeDatabaseIfUnused cannot null it between the two steps.
        final Handler innerHandler = this.handler;
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            // Cancels a pending close, so a helper with a scheduled close stays open for the new
            // user. If the task is already running it waits on this lock and then finds the count
            // above zero.
            innerHandler.removeCallbacks(this.cleanupTask);
            if (this.accessCount == 0) {
                // A helper is created only when none exists. Constructing a SQLiteOpenHelper does
                // not open the file, so onCreate or onUpgrade runs later, on the first
                // getReadableDb or getWritableDb.
                if (this.databaseHelper == null) {
                    this.databaseHelper = new MGDatabaseHelper(this.context);
                }
            }
            // The count rises even when the helper already existed. getReadableDb and
            // getWritableDb rely on a count above zero to keep databaseHelper non-null while they
            // use it.
            ++this.accessCount;
        }
        finally {
            lock.unlock();
        }
    }


    /**
     * Moves the content list tables out of this database into the separate content list database
     * file, then drops them here. Returns nothing; an SQLException is only printed.
     */
    public void migrateLegacyTables() {
        final MGDatabaseManager dbm = this;
        acquireDatabase();
        try {
            this.contentListManager.prepare();
            SQLiteDatabase db = dbm.getWritableDb();
            try {
                // ATTACH must run outside a transaction, so it comes before beginTransaction. The
                // attached content list database is addressed as new_db by copyTableToNewDb.
                db.execSQL("attach database '" + this.context.getDatabasePath("publus_content_list_database.db").getPath() + "' as new_db");
                db.beginTransaction();
                try {
                    // Each copy is skipped when the source table is absent. Because it uses INSERT
                    // OR IGNORE, a row whose key already exists in new_db keeps the new_db
                    // version.
                    copyTableToNewDb(db, "CONTENTS_LIST");
                    copyTableToNewDb(db, "CONTENTS_LIST2");
                    // One TAG_GROUP_ table per configured tag group, named TAG_GROUP_ followed by
                    // the group type's toString().
                    for (SLIM_CONFIG.TagGroupType type: SLIM_CONFIG.tagGroups) {
                        copyTableToNewDb(db, "TAG_GROUP_" + type.toString());
                    }
                    copyTableToNewDb(db, "SUB_CONTENTS_INFO");
                    copyTableToNewDb(db, "PREVIOUS_CONTENTS_INFO");
                    copyTableToNewDb(db, "NEXT_CONTENTS_INFO");
                    // The drops run in the same transaction as the copies. If any copy throws, the
                    // drops roll back too and the legacy tables remain, so hasLegacyTables keeps
                    // reporting true.
                    db.execSQL("DROP TABLE IF EXISTS CONTENTS_LIST;");
                    db.execSQL("DROP TABLE IF EXISTS CONTENTS_LIST2;");
                    db.execSQL("DROP TABLE IF EXISTS SUB_CONTENTS_INFO;");
                    db.execSQL("DROP TABLE IF EXISTS PREVIOUS_CONTENTS_INFO;");
                    db.execSQL("DROP TABLE IF EXISTS NEXT_CONTENTS_INFO;");
                    // Removes every table whose name starts with TAG_GROUP_, not only the ones
                    // copied in the loop above.
                    dropTagGroupTables(db);
                    db.setTransactionSuccessful();
                }
                finally {
                    db.endTransaction();
                    // DETACH cannot run while a transaction is open, so it comes after
                    // endTransaction. It runs whether the transaction committed or rolled back.
                    db.execSQL("detach database new_db");
                }
            } catch (SQLException e) {
                // An SQLException from attach, copy, drop or detach is printed and swallowed, so
                // the caller cannot tell whether the move happened; hasLegacyTables can be used to
                // check.
                e.printStackTrace();
            }
        } finally {
            releaseDatabase();
        }
    }


    public boolean hasLegacyTables() {
        acquireDatabase();
        try {
            SQLiteDatabase db = getReadableDb();
            // Stops at the first table found. TAG_GROUP_ tables are not checked, so a database
            // that holds only those reports false.
            return hasTable(db, "CONTENTS_LIST")
                || hasTable(db, "CONTENTS_LIST2")
                || hasTable(db, "SUB_CONTENTS_INFO")
                || hasTable(db, "PREVIOUS_CONTENTS_INFO")
                || hasTable(db, "NEXT_CONTENTS_INFO")
                ;
        }
        finally {
            releaseDatabase();
        }
    };

    public void clearBookshelfChanges() {
        acquireDatabase();
        try {
            SQLiteDatabase db = getWritableDb();
            try {
                db.beginTransaction();
                // Removes every row, including rows with CHANGED 0. An SQLException is not caught:
                // endTransaction rolls back and the exception reaches the caller after release.
                db.delete("BOOKSHELF_INFO_CHANGED", null, null);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            releaseDatabase();
        }
    };

    public boolean resetChangedFlags() {
        final MGDatabaseManager dbm = this;
        acquireDatabase();
        try {
            SQLiteDatabase db = dbm.getWritableDb();
            db.beginTransaction();
            try {
                final ContentValues value = new ContentValues();
                value.put("CHANGED", 0);
                // Builds CHANGED='1'. The column was declared integer, so SQLite applies integer
                // affinity to the quoted literal and the test matches rows holding 1. Every
                // flagged content row is reset, not only one content's row.
                StringBuilder builder = new StringBuilder("CHANGED");
                builder.append("='").append(1).append("'");
                int result = db.update("SHELF_CONTENT_INFO", value, builder.toString(), null);
                // The method returns false only on SQLException. It returns true even when no rows
                // were flagged; nothing is inserted then (a row with only CHANGED would have no CID).
                db.setTransactionSuccessful();
            } catch (final SQLException e) {
                e.printStackTrace();
                return false;
            } finally {
                db.endTransaction();
            }
            return true;
        } finally {
            releaseDatabase();
        }
    };

    public void flushContentList() {
        this.contentListManager.flush();
    }

    /**
     * Null when the key is absent, and also when putPreference was called with null, because that
     * removes the key.
     */
    public String getPreference(final String key) {
        final SharedPreferences pref = getSharedPreferences2();
        return pref.getString(key, null);
    }

    public Set<String> getPreferenceSet(final String key) {
        final SharedPreferences pref = getSharedPreferences2();
        // Returns a new empty HashSet when the key is absent, never null.
        return pref.getStringSet(key, new HashSet<String>());
    }

    /** value が null の場合はキーを削除する。 */
    public boolean putPreference(final String key, final String value) {
        // commit writes synchronously and returns whether the change was persisted, which is the
        // value returned here.
        final SharedPreferences.Editor editor = getSharedPreferences2().edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        return editor.commit();
    }

    /** Ids of the contents registered on the bookshelf. */
    public List<String> getBookshelfIds() {
        final MGDatabaseManager dbm = this;
        acquireDatabase();
        try {
            return loadBookshelfIds(dbm.getReadableDb());
        } finally {
            releaseDatabase();
        }
    };

    public ArrayList<Bookshelf> getBookshelves() {
        acquireDatabase();
        try {
            // Rows with NULL UUID, NAME or DESCRIPTION are left out, so the list can be shorter
            // than BOOKSHELF_INFO.
            return queryBookshelves(getReadableDb());
        } finally {
            releaseDatabase();
        }
    }

    public ArrayList<String> getChangedBookshelfUuids() {
        final ArrayList<String> list = new ArrayList<String>();
        acquireDatabase();
        try {
            SQLiteDatabase db = getReadableDb();
            // Selects every UUID whatever its CHANGED value, so shelves recorded with CHANGED 0
            // (createDefaultShelves inserts such a row) are returned too; isBookshelfChanged is
            // the call that checks the flag.
            final Cursor cursor = db.rawQuery("SELECT UUID FROM BOOKSHELF_INFO_CHANGED ", null);
            try {
                // The result of moveToFirst is ignored; the getCount check below guards the empty
                // table, which yields an empty list.
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    do {
                        final String uuid = cursor.getString(0);
                        list.add(uuid);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        } finally {
            releaseDatabase();
        }
        return list;
    }

    public String getDailyLastModified(final String id) {
        // Reads DAILYLMD from LAST_MODIFIED for the id; null when there is no row or the value is
        // NULL.
        return getLastModified(id, "DAILYLMD");
    }

    /** DB から ContentsInfo を取得する。見つからない場合は null を返す。 */
    public ContentsInfo getContentsInfo(final String contentsId) {
        acquireDatabase();
        try {
            ContentsInfo result = null;
            final ArrayList<ContentsInfo> info = new ArrayList<ContentsInfo>();
            // loadContentsInfo acquires again, which only raises the count. With a null id,
            // readContentsInfo reads every row, so the result is then the first row of
            // DOWNLOAD_LIST in query order.
            final int result1 = loadContentsInfo(info, contentsId);
            if (result1 > 0) {
                result = info.get(0);
            }
            return result;
        } finally {
            releaseDatabase();
        }
    };

    /** contentId が null または空の場合は null を返す。 */
    public final ContentsInfo findContentsInfo(final SQLiteDatabase db, final String contentId) {
        ContentsInfo result = null;
        // Null and "" both skip the query. Unlike readContentsInfo, a null id here never reads
        // every row.
        if (contentId != null && contentId.length() != 0) {
            final ArrayList<ContentsInfo> info = new ArrayList<ContentsInfo>();
            // The list is new, so a count above zero means a row matched. CID is the primary key
            // of DOWNLOAD_LIST, so there is at most one.
            if (readContentsInfo(db, info, contentId) > 0) {
                result = info.get(0);
            }
        }
        return result;
    }

    /** このコンテンツを最後に開いた日付を返す。 */
    public Date getLastOpenDate(final String contentId) {
        // getShelfDate returns new Date(0) rather than null when there is no row or the column is
        // NULL.
        return getShelfDate(contentId, "LAST_OPEN_DATE");
    }

    public Date getDownloadDate(final String contentId) {
        // DOWNLOAD_DATE of SHELF_CONTENT_INFO, in epoch milliseconds, written by saveDownloadDates
        // and saveShelfContentInfos; Date(0) when absent.
        return getShelfDate(contentId, "DOWNLOAD_DATE");
    }

    public String getLastOpenedContentId() {
        final MGDatabaseManager dbm = this;
        acquireDatabase();
        final SQLiteDatabase db = dbm.getReadableDb();
        String contentId = null;
        try {
            // The row with the largest LAST_OPEN_DATE wins, and rows with no date are excluded.
            // Example: A at 1000 and B at 2000 give B.
            final String query = "SELECT CID"
                    + " FROM SHELF_CONTENT_INFO"
                    + " WHERE LAST_OPEN_DATE IS NOT NULL"
                    + " ORDER BY LAST_OPEN_DATE DESC"
                    + " LIMIT 1";
            // The read runs inside a transaction that is never marked successful. endTransaction
            // therefore rolls back, which discards nothing because the method writes nothing.
            db.beginTransaction();
            Cursor cursor = db.rawQuery(query, null);
            try {
                cursor.moveToFirst();
                final int count = cursor.getCount();
                if (count > 0) {
                    if (!cursor.isNull(0)) {
                        contentId = cursor.getString(0);
                    }
                }
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        } catch (SQLException e) {
            // A failed query is printed and the method returns null, the same result as an empty
            // table.
            e.printStackTrace();
        } finally {
            db.endTransaction();
            releaseDatabase();
        }
        return contentId;
    }

    /** このメソッドは DB へのアクセスを行うので、呼び出しパフォーマンスに注意。 */
    public Map<String, Date> getLastOpenDates() {
        final MGDatabaseManager dbm = this;
        acquireDatabase();
        try {
            Map<String, Date> map = new HashMap<String, Date>();
            final SQLiteDatabase db = dbm.getReadableDb();
            String query = "SELECT CID,LAST_OPEN_DATE FROM SHELF_CONTENT_INFO";
            final Cursor cursor = db.rawQuery(query, null);
            try {
                if (cursor.moveToFirst()) {
                    final int count = cursor.getCount();
                    if (count > 0) {
                        do {
                            // Rows with a NULL CID are skipped. CID is the table's primary key, so
                            // no content id appears twice in the map.
                            if (!cursor.isNull(0)) {
                                Date date;
                                if (!cursor.isNull(1)) {
                                    long time = cursor.getLong(1);
                                    date = new Date(time);
                                } else {
                                    // A content with no stored date maps to the epoch, so every
                                    // listed id has a non-null Date.
                                    date = new Date(0L);
                                }
                                map.put(cursor.getString(0), date);
                            }
                        } while (cursor.moveToNext());
                    }
                }
            } finally {
                cursor.close();
            }
            return map;
        } finally {
            releaseDatabase();
        }
    };

    /** このコンテンツの最後に見たページ番号を返す。 */
    public int getPageNumber(final String contentId) {
        acquireDatabase();
        try {
            // getResumePageData acquires again, which is harmless. The result is -1 when no row
            // exists or PAGE is NULL, and 1 when the read throws SQLException.
            return getResumePageData(contentId).getPageNumber();
        } finally {
            releaseDatabase();
        }
    }

    public ResumePageData getResumePageData(final String contentId)
    {
        acquireDatabase();
        try {
            ResumePageData resumePage = null;
            try {
                SQLiteDatabase db = getReadableDb();
                // readResumePageData fills missing values with -1 and a missing PAGEREF with "".
                resumePage = readResumePageData(db, contentId);
            } catch (SQLException e) {
                e.printStackTrace();
                // The fallback after a failed read differs from the no-row defaults: page 1, zeros
                // and an empty page reference.
                resumePage = new ResumePageData(1, 0, 0, 0, "");
            }
            return resumePage;
        } finally {
            releaseDatabase();
        }
    }

    /** 一件でも DB の内容と異なるものがあれば、リスト全体を保存する。保存を行った場合に true を返す。 */
    public boolean updateResumePagesIfChanged(final List<Pair<String, ResumePageData>> list) {
        acquireDatabase();
        boolean changed;
        try {
            final SQLiteDatabase db = getWritableDb();
            changed = false;
            // A null list returns false before any query. The return is inside the try, so
            // releaseDatabase still runs.
            if (list == null) {
                return false;
            }
            db.beginTransaction();
            try {
                for (final Pair<String, ResumePageData> pair : list) {
                    final String contentId = new String(pair.first);
                    final ResumePageData resumePage = pair.second;
                    // Matches CID, EX1, EX2, EX3 and PAGEREF, using IS NULL for a null reference.
                    // PAGE is not compared, so an entry whose only difference is the page number
                    // counts as unchanged.
                    final String query = "SELECT CID FROM RESUME_PAGE WHERE "
                            + "CID=? AND EX1=? AND EX2=? AND EX3=? AND PAGEREF"
                            + (resumePage.pageRef == null ? " IS NULL" : "=?") + ";";
                    // The argument order must follow the placeholders: CID, EX1, EX2, EX3, then
                    // PAGEREF only when it is non-null. The integers are bound as strings and
                    // SQLite converts them through the columns' integer affinity.
                    final String[] args = resumePage.pageRef == null
                            ? new String[]{contentId, String.valueOf(resumePage.ex1), String.valueOf(resumePage.ex2), String.valueOf(resumePage.ex3)}
                            : new String[]{contentId, String.valueOf(resumePage.ex1), String.valueOf(resumePage.ex2), String.valueOf(resumePage.ex3), resumePage.pageRef};
                    final Cursor cursor = db.rawQuery(query, args);
                    try {
                        try {
                            cursor.moveToFirst();
                            // A stored row that matches means this entry is unchanged. continue
                            // goes to the next entry, and the finally block still closes the
                            // cursor first.
                            if (cursor.getCount() != 0) {
                                continue;
                            }
                        } catch (final SQLException e) {
                            e.printStackTrace();
                            // A failed query is treated as unchanged, so on its own it never
                            // triggers a save.
                            continue;
                        }
                        // No matching row means the entry is new or differs. Example: for ("A",
                        // ex1 3) with the stored A row holding EX1 2, the query returns nothing
                        // and changed becomes true.
                        changed = true;
                    } finally {
                        cursor.close();
                    }
                    // Reached only after a mismatch. The remaining entries are not checked because
                    // the whole list is written next.
                    break;
                }
                if (changed) {
                    // saveResumePages acquires again and opens a nested transaction on the same
                    // connection. It upserts every pair, including the unchanged ones, and commits
                    // only when this outer transaction commits.
                    saveResumePages(list);
                }
                db.setTransactionSuccessful();
            } catch (final SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        } finally {
            releaseDatabase();
        }
        return changed;
    }

    public boolean saveResumePages(final List<Pair<String, ResumePageData>> list) {
        acquireDatabase();
        boolean result;
        try {
            final SQLiteDatabase db = getWritableDb();
            result = false;
            if (list == null) {
                return false;
            }
            db.beginTransaction();
            try {
                for (final Pair<String, ResumePageData> pair : list) {
                    // Update-then-insert by CID for each pair. All pairs share one transaction, so
                    // they are stored together or not at all.
                    upsertResumePage(db, pair.first, pair.second);
                }
                db.setTransactionSuccessful();
                result = true;
            } catch (final SQLException e) {
                // 失敗した場合は false を返す
            } finally {
                db.endTransaction();
            }
        } finally {
            releaseDatabase();
        }
        return result;
    }

    public final SQLiteDatabase getReadableDb() {
        // Callable only between acquireDatabase and releaseDatabase; at other times databaseHelper
        // may be null. In the usual case getReadableDatabase returns the same object as
        // getWritableDatabase.
        return this.databaseHelper.getReadableDatabase();
    }

    /** 指定されたコンテンツのRSS最終更新時刻を取得 */
    public String getRssLastModified(final String contentId) {
        // RSSLMD of LAST_MODIFIED, as written by saveLastModified; null when absent.
        return getLastModified(contentId, "RSSLMD");
    }

    /** 指定したUUIDを持つ本棚に変更がある場合、trueを返す */
    public boolean isBookshelfChanged(final String uuid) {
        acquireDatabase();
        try {
            final SQLiteDatabase db = getReadableDb();
            // String.valueOf turns a null uuid into the text "null", so a null argument matches
            // only a shelf whose UUID is literally that text.
            final Cursor cursor = db.rawQuery("SELECT CHANGED FROM BOOKSHELF_INFO_CHANGED WHERE UUID=?",
                    new String[]{String.valueOf(uuid)});
            try {
                cursor.moveToFirst();
                final int count = cursor.getCount();
                if (count > 0) {
                    if (!cursor.isNull(0)) {
                        final Integer changed = Integer.valueOf(cursor.getInt(0));
                        // Only a stored 1 counts. A missing row, NULL or any other value returns
                        // false.
                        if (changed.intValue() == 1) {
                            return true;
                        }
                    }
                }
            } finally {
                cursor.close();
            }
            return false;
        } finally {
            releaseDatabase();
        }
    };

    /** 指定 UUID の本棚に変更フラグを立てる。成功した場合に true を返す。 */
    public boolean markBookshelfChanged(final String uuid) {
        acquireDatabase();
        try {
            SQLiteDatabase db = getWritableDb();
            db.beginTransaction();
            try {
                final ContentValues value = new ContentValues();
                value.put("UUID", uuid);
                value.put("CHANGED", 1);
                // Update-then-insert on UUID. A shelf with no row yet gets one with CHANGED 1;
                // existing rows are set to 1.
                int result = db.update("BOOKSHELF_INFO_CHANGED", value, "UUID=?", new String[]{String.valueOf(uuid)});
                if (result == 0) {
                    db.insert("BOOKSHELF_INFO_CHANGED", null, value);
                }
                db.setTransactionSuccessful();
            } catch (final SQLException e) {
                e.printStackTrace();
                return false;
            } finally {
                db.endTransaction();
            }
            return true;
        } finally {
            releaseDatabase();
        }
    }

    public boolean isContentListed(final String contentId) {
        // Delegates to contentListManager; this class keeps no state of its own for the answer.
        return this.contentListManager.isContentListed(contentId);
    }

    /** 作品IDトークンを取得する。 */
    public String getWorkIdToken() {
        // No WHERE clause, so the value comes from whichever DAILY_EPISODE_SETTING row the query
        // returns first. Null when the table is empty or the value is NULL.
        return (String)queryScalarValue("WORK_ID_TOKEN", "DAILY_EPISODE_SETTING", null, null, true);
    }

    public final SharedPreferences getSharedPreferences2() {
        // MODE_PRIVATE preferences file. All preference helpers in this class go through here, and
        // the constructor gives contentListManager the same name string.
        return this.context.getSharedPreferences("com.talbeza.android.sh_onepiece.MGDatabaseManager", Context.MODE_PRIVATE);
    }

    public boolean isPendingContentList(final String contentId) {
        return this.contentListManager.isPendingContentList(contentId);
    }

    /** 本棚情報 ShelfContentsInfo の一覧を DB から取得する。 */
    public List<ShelfContentsInfo> getShelfContents() {
        acquireDatabase();
        try {
            List<ShelfContentsInfo> result = new ArrayList<ShelfContentsInfo>();
            final String       query  = "SELECT CID,DOWNLOAD_DATE,LAST_OPEN_DATE,FINISH_READING,CHANGED FROM SHELF_CONTENT_INFO";
            // Uses databaseHelper directly rather than getReadableDb; the acquire above keeps it
            // non-null.
            final Cursor       cursor = this.databaseHelper.getReadableDatabase().rawQuery(query, null);
            try {
                final int count = cursor.getCount();
                if (count <= 0) {
                    // Returning an empty list inside the try still closes the cursor in the inner
                    // finally and releases the database in the outer one.
                    return result;
                }
                cursor.moveToFirst();
                do {
                    final String contentsId    = cursor.getString(0);
                    // Both dates are epoch milliseconds read with getLong, and NULL is not checked
                    // for.
                    final Date   downloadDate  = new Date(cursor.getLong(1));
                    final Date   lastOpenDate  = new Date(cursor.getLong(2));
                    final boolean finishReading = 0 != cursor.getInt(3);
                    final boolean changed = 0 != cursor.getInt(4);
                    // LAST_OPEN_DATE goes into addedDate and DOWNLOAD_DATE into downloadDate.
                    // saveShelfContentInfos writes them back with the same mapping, so reading and
                    // then saving keeps both dates in place.
                    final ShelfContentsInfo info = new ShelfContentsInfo(contentsId, lastOpenDate, finishReading, changed, downloadDate);
                    result.add(info);
                } while (cursor.moveToNext());
                return result;
            } finally {
                cursor.close();
            }
        } finally {
            releaseDatabase();
        }
    };

    /** 読了済みのコンテンツIDの一覧を返す。 */
    public List<String> getFinishedReadingContentIds() {
        acquireDatabase();
        try {
            final ArrayList<String> result = new ArrayList<String>();
            final Cursor cursor = getReadableDb().rawQuery("SELECT CID,FINISH_READING FROM SHELF_CONTENT_INFO", null);
            try {
                if (cursor.getCount() <= 0) {
                    return result;
                }
                cursor.moveToFirst();
                do {
                    // Only rows whose FINISH_READING is exactly 1 are listed; NULL, 0 and other
                    // values are left out.
                    if (!cursor.isNull(0) && !cursor.isNull(1) && cursor.getInt(1) == 1) {
                        result.add(cursor.getString(0));
                    }
                } while (cursor.moveToNext());
            } finally {
                cursor.close();
            }
            return result;
        } finally {
            releaseDatabase();
        }
    }

    public List<String> getCurrentDownloadableContentIds() {
        final ArrayList<DailyEpisodeSettingInfo.CurrentDownloadableContentsInfo> infoList =
                new ArrayList<DailyEpisodeSettingInfo.CurrentDownloadableContentsInfo>();
        // Parses the CURRENT_DOWNLOADABLE_EPISODE text of DAILY_EPISODE_SETTING; nothing is added
        // when no value is stored, so the result is then empty. The order is as parsed.
        loadCurrentDownloadableEpisodes(infoList);
        final List<String> result = new ArrayList<String>();
        for (DailyEpisodeSettingInfo.CurrentDownloadableContentsInfo info : infoList) {
            result.add(info.contentId);
        }
        return result;
    }

    /**
     * 引数 substring を含むキーの SharedPreferences を削除する。
     * @return 変更を永続化できなかった場合に false、それ以外の場合に true
     */
    public boolean removePreferencesContaining(final String substring) {
        final SharedPreferences pref = getSharedPreferences2();
        Set<String> keyList = pref.getAll().keySet();
        final SharedPreferences.Editor editor = pref.edit();
        // A case-sensitive substring test. Example: "_abc" removes "x_abc" and "_abc_y" but not
        // "abc" or "x_ABC".
        for (String key: keyList) {
            if (key.contains(substring)) {
                editor.remove(key);
            }
        }
        // Every removal is applied in one commit, so either all matching keys go or, on a failed
        // write, the method returns false.
        return editor.commit();
    }

    /** ReadableDatabase ではない SQLiteDatabase オブジェクトを返す。 */
    public SQLiteDatabase getWritableDb() {
        // Callable only between acquireDatabase and releaseDatabase, for the same reason as
        // getReadableDb.
        return this.databaseHelper.getWritableDatabase();
    }

    /** 指定コンテンツに CHANGED フラグを立てる。マークが成功した場合に true を返す。*/
    public boolean markContentChanged(final String contentId) {
        final MGDatabaseManager dbm = this;
        acquireDatabase();
        try {
            SQLiteDatabase db = dbm.getWritableDb();
            db.beginTransaction();
            try {
                final ContentValues value = new ContentValues();
                value.put("CID", contentId);
                value.put("CHANGED", 1);
                // Update-then-insert by CID. A new row gets only CID and CHANGED; FINISH_READING
                // takes its schema default of 0 and both date columns stay NULL.
                int result = db.update("SHELF_CONTENT_INFO", value, "CID=?", new String[]{String.valueOf(contentId)});
                if (result == 0) {
                    db.insert("SHELF_CONTENT_INFO", null, value);
                }
                db.setTransactionSuccessful();
            } catch (final SQLException e) {
                e.printStackTrace();
                return false;
            } finally {
                db.endTransaction();
            }
            return true;
        } finally {
            releaseDatabase();
        }
    };

    public boolean hasChangedContents() {
        acquireDatabase();
        try {
            boolean result = false;
            // Any row with CHANGED 1 makes the result true; only the row count is used, not the
            // values.
            Cursor cursor = this.getReadableDb().rawQuery(
                    "SELECT " + "CHANGED"
                            + " FROM SHELF_CONTENT_INFO"
                            + " WHERE CHANGED=1", null);
            if (cursor.getCount() > 0) {
                result = true;
            }
            cursor.close();
            return result;
        } finally {
            releaseDatabase();
        }
    }

    public void applyContentIds(final SQLiteDatabase db, final List<String> contentIds) {
        // Runs in the caller's transaction on the given db; no acquire here.
        this.contentListManager.applyContentIds(db, contentIds);
    }

    /** 呼び出し側の runner がトランザクションの成功を設定する。 */
    public int runInTransaction(final WriteTransactinableRunner runner) {
        acquireDatabase();
        // The database is fetched after the acquire and before the transaction, so the helper
        // exists for the whole call.
        final SQLiteDatabase db = getWritableDb();
        db.beginTransaction();
        try {
            // An exception from the runner propagates after endTransaction rolls back and
            // releaseDatabase runs.
            return runner.execute(db);
        } finally {
            db.endTransaction();
            releaseDatabase();
        }
    }

    public void setContentsManager(MGContentsManager contentsManager) {
        // The field is set first, and the same manager is then handed to contentListManager;
        // addPageRefColumns reads the field during upgrades.
        this.contentsManager = contentsManager;
        this.contentListManager.setContentsManager(this, contentsManager);
    }

    /** ダウンロードリストを空にする。 */
    public void clearDownloadList() {
        acquireDatabase();
        try {
            final SQLiteDatabase db = getWritableDb();
            db.beginTransaction();
            try {
                // The delete is committed only when at least one row was removed; on an empty
                // table the transaction rolls back with nothing to undo.
                if (db.delete("DOWNLOAD_LIST", null, null) > 0) {
                    db.setTransactionSuccessful();
                }
            } catch (final SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        } finally {
            releaseDatabase();
        }
    }

    /** 指定コンテンツをダウンロードリストから削除する。 */
    public void removeDownload(String contentId) {
        final MGDatabaseManager dbm = this;
        acquireDatabase();
        try {
            final SQLiteDatabase db = dbm.getWritableDb();
            db.beginTransaction();
            try {
                // Commits only when a row was removed. A null id becomes the text "null" through
                // String.valueOf.
                final int result = db.delete("DOWNLOAD_LIST", "CID=?", new String[]{String.valueOf(contentId)});
                if (result > 0) {
                    db.setTransactionSuccessful();
                }
            } catch (final SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        } finally {
            releaseDatabase();
        }
    };

    public void updateContentListEntry(String contentId, String value) {
        this.contentListManager.updateContentListEntry(contentId, value);
    }


    public boolean syncShelfContents(List<ShelfContentsInfo> contentsInfoList) {
        boolean modified = false;
        acquireDatabase();
        try {
            SQLiteDatabase db = getWritableDb();

            db.beginTransaction();
            try {
                try {
                    // An entry counts as stored only when a row has the same CID, LAST_OPEN_DATE
                    // and FINISH_READING; DOWNLOAD_DATE and CHANGED are not compared.
                    String query = new String("SELECT CID FROM SHELF_CONTENT_INFO WHERE CID = ? AND LAST_OPEN_DATE = ? AND FINISH_READING = ?");

                    for (ShelfContentsInfo contentsInfo : contentsInfoList) {
                        // Example: addedDate of 1000 ms and finishReading true give the parameters
                        // ("A", "1000", "1"). Rows in the table that are absent from the list do
                        // not count as a difference.
                        String date = Long.toString(contentsInfo.addedDate.getTime());
                        String finish = Integer.toString(contentsInfo.finishReading ? 1 : 0);
                        String[] params = { contentsInfo.contentsId, date, finish };

                        Cursor cursor = db.rawQuery(query, params);
                        try {

                            int count = cursor.getCount();
                            // The first entry with no matching row marks the list modified and
                            // stops the scan; later entries are not queried.
                            if (count == 0) {
                                modified = true;
                                break;
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        } finally {
                            cursor.close();
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    // A failed query returns before any write. The transaction is not marked
                    // successful, so endTransaction rolls back.
                    return modified;
                }

                try {
                    // Rewrite the table only when some entry differs from the stored one
                    if (modified) {
                        // saveShelfContentInfos acquires again and nests its transaction. It
                        // deletes every row and inserts the whole list, which also removes rows
                        // absent from the list.
                        saveShelfContentInfos(contentsInfoList);
                    }

                    db.setTransactionSuccessful();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }
        } finally {
            releaseDatabase();
        }

        return modified;
    }


    public String getFirstDownloadableContentId() {
        ArrayList<DailyEpisodeSettingInfo.CurrentDownloadableContentsInfo> currentDownloadableContentsInfoList = new ArrayList<DailyEpisodeSettingInfo.CurrentDownloadableContentsInfo>();
        loadCurrentDownloadableEpisodes(currentDownloadableContentsInfoList);
        if (!currentDownloadableContentsInfoList.isEmpty()) {
            // The first entry in parse order of CURRENT_DOWNLOADABLE_EPISODE; null when nothing is
            // stored or the parse yields no entries.
            return currentDownloadableContentsInfoList.get(0).contentId;
        }

        return null;
    }

    public void clearContentList() {
        contentListManager.clearContentList();
    }

    public String getDeliveryState() {
        // Text value of the first DAILY_EPISODE_SETTING row; null when absent.
        return (String) queryScalarValue("DELIVERY_STATE", "DAILY_EPISODE_SETTING", null, null, true);
    }

    // Closes the helper only while nobody is using the database
    public static void closeDatabaseIfUnused(MGDatabaseManager manager){
        // Runs on the handler thread through cleanupTask. It takes the same lock as
        // acquireDatabase, so the check and the close cannot interleave with a new acquire.
        manager.lock.lock();
        try{
            // The helper may already be null when an earlier cleanup closed it. A count above zero
            // means someone acquired after this task was queued.
            if((manager.databaseHelper != null) && (manager.accessCount == 0)){
                manager.databaseHelper.close();
                // Clearing the reference makes the next acquireDatabase build a new helper, and
                // the next getReadableDb or getWritableDb reopens the file.
                manager.databaseHelper = null;
            }
        } finally{
            manager.lock.unlock();
        }
    }

    public boolean storeOnlineContentsList(SQLiteDatabase db,
                                    List<MGOnlineContentsListItemForDBStore> list) throws SQLException {
        // Runs on the caller's db; an SQLException from contentListManager propagates.
        return contentListManager.storeOnlineContentsList(db, list);

    }

    public final ResumePageData readResumePageData(SQLiteDatabase db, String contentsId) {
        // CID is the primary key of RESUME_PAGE, so at most one row is read. Runs on the caller's
        // db with no acquire.
        Cursor cursor = db.rawQuery("SELECT PAGE,EX1,EX2,EX3,PAGEREF FROM RESUME_PAGE WHERE CID=?",
                new String[] { String.valueOf(contentsId) });
        cursor.moveToFirst();
        // Every value missing from the row, or the row itself missing, stays -1 and the page
        // reference stays "". Example: PAGE 12, EX1 NULL, EX2 0, EX3 NULL and PAGEREF NULL give
        // (12, -1, 0, -1, "").
        int pageNumber = -1;
        int ex1 = -1;
        int ex2 = -1;
        int ex3 = -1;
        String pageRef = "";
        if(cursor.getCount() > 0){

            if(!cursor.isNull(0)){
                pageNumber = cursor.getInt(0);
            }
            if(!cursor.isNull(1)){
                ex1 = cursor.getInt(1);
            }
            if(!cursor.isNull(2)){
                ex2 = cursor.getInt(2);
            }
            if(!cursor.isNull(3)){
                ex3 = cursor.getInt(3);
            }

            if(!cursor.isNull(4)){
                pageRef = cursor.getString(4);
            }
        }
        cursor.close();
        ResumePageData resumePageData = new ResumePageData(pageNumber, ex1, ex2, ex3, pageRef);
        return resumePageData;
    }

    public List<PurchasedSubscriptionInfo> getPurchasedSubscriptionInfos() {
        acquireDatabase();
        try {
            SQLiteDatabase db = getReadableDb();
            return getPurchasedSubscriptions(db);
        } finally {
            releaseDatabase();
        }
    }

    public int getStartEpisodeNumber() {
        // Numbers come back from queryScalarValue as Double and are truncated; a stored 12 gives
        // 12.0 and then 12. When nothing is stored the result is null, and intValue then throws
        // NullPointerException, so a setting must exist first.
        return ((Double) queryScalarValue("START_EPISODE", "DAILY_EPISODE_SETTING", null, null, false)).intValue();
    }

    public int runWriteTransaction(WriteTransactinableRunner r) {
        // Delegates to contentListManager; this is separate from runInTransaction, which uses this
        // manager's helper.
        return contentListManager.runWriteTransaction(r);
    }

    public boolean putBooleanPreference(String key, boolean value) {
        SharedPreferences prefs = getSharedPreferences2();
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(key, value);
        // commit writes synchronously; the result reports whether the value was persisted.
        return e.commit();
    }

    public boolean getBooleanPreference(String key, boolean defaultValue) {
        SharedPreferences prefs = getSharedPreferences2();
        return prefs.getBoolean(key, defaultValue);
    }

    public void clearResumePages() {
        acquireDatabase();
        try {
            SQLiteDatabase db = getWritableDb();
            // Not wrapped in a transaction: the delete runs as a single statement, and an
            // exception propagates after release.
            db.delete("RESUME_PAGE", null, null);
        } finally {
            releaseDatabase();
        }
    }

    public boolean isBookmarkListChanged(SQLiteDatabase db, List<BookMarkListItem> bookMarks) {
        // The stored row count is compared first. Example: 3 stored bookmarks against a list of 2
        // counts as changed with no per-item queries.
        Cursor cursor = db.rawQuery("SELECT BID FROM BOOKMARK_PAGE", null);
        boolean isChanged = false;
        try {
            cursor.moveToFirst();
            int listCount = cursor.getCount();
            int bookmarkCount = bookMarks.size();
            //bookmarkの数が不一致
            if (listCount != bookmarkCount) {
                isChanged = true;
            }
        } finally {
            cursor.close();
        }

        if (!isChanged) {
            for (BookMarkListItem item : bookMarks) {
                String cid = item.getContentId();
                // The same key as saveBookmark builds, so an item with an unchanged content id and
                // date maps to its existing row.
                String bid = cid + item.getBookmarkDate();

                // Description and page reference become IS NULL when they are null, so the number
                // of placeholders varies; the argument list below is built in the same order.
                String query = "SELECT BID FROM BOOKMARK_PAGE WHERE " +
                        "BID=? AND " +
                        "CID=? AND " +
                        "PAGE=? AND " +
                        "EX1=? AND " +
                        "EX2=? AND " +
                        "EX3=? AND " +
                        "BOOKMARK_DESCRIPTION" + (item.getDescription() == null ? " IS NULL" : "=?") + " AND " +
                        "BOOKMARK_DATE=? AND " +
                        "PAGEREF" + (item.getPageRef() == null ? " IS NULL" : "=?") + ";";

                List<String> args = new ArrayList<String>();
                args.add(bid);
                args.add(String.valueOf(item.getContentId()));
                args.add(String.valueOf(item.getPage()));
                args.add(String.valueOf(item.getEx1()));
                args.add(String.valueOf(item.getEx2()));
                args.add(String.valueOf(item.getEx3()));
                if (item.getDescription() != null) {
                    args.add(item.getDescription());
                }
                // The date is bound as text; BOOKMARK_DATE was declared text, so it is compared as
                // text.
                args.add(String.valueOf(item.getBookmarkDate()));
                if (item.getPageRef() != null) {
                    args.add(String.valueOf(item.getPageRef()));
                }

                // Reuses the cursor variable; the count cursor was already closed in the finally
                // above.
                cursor = db.rawQuery(query, args.toArray(new String[args.size()]));
                try {
                    cursor.moveToFirst();
                    int count = cursor.getCount();
                    //該当する情報が見つからなかった場合、更新処理が必要
                    if (count == 0) {
                        isChanged = true;
                        break;
                    }
                } finally {
                    cursor.close();
                }
            }
        }

        //changedありの場合、BookMarkListItemの入れ替えを実施
        if (isChanged) {
            // replaceBookMarks deletes every row of BOOKMARK_PAGE, for all contents, and then
            // saves this list. The list must therefore hold every bookmark that should remain.
            replaceBookMarks(db, bookMarks);
        }

        return isChanged;
    }

    public ArrayList<String> getShelfContentIds(String uuid){
        acquireDatabase();
        try {
            ArrayList<String> contentIds = new ArrayList<String>();
            SQLiteDatabase db = getWritableDb();
            // Members of one shelf in query order. A content added twice through
            // addBookshelfContentIds appears twice.
            Cursor cursor = db.rawQuery("SELECT CID FROM BOOKSHELF_CONTENT_LIST WHERE UUID=?",
                    new String[] { String.valueOf(uuid) });
            if (cursor.moveToFirst()) {
                do {
                    contentIds.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return contentIds;
        } finally {
            releaseDatabase();
        }
    }

    public ArrayList<String> getTagGroupSearchListItems() {
        ArrayList<String> list = new ArrayList<String>();
        acquireDatabase();
        try {
            // Reads TAG_GROUP_SEARCH_LIST_ITEMS. Its name starts with TAG_GROUP_, so
            // dropTagGroupTables drops it too; a query on a missing table throws an SQLException,
            // which is printed and leaves the list empty.
            Cursor cursor = getWritableDb().rawQuery("SELECT SEARCH_LIST_ITEMS FROM TAG_GROUP_SEARCH_LIST_ITEMS", null);
            try {
                if (cursor.moveToFirst()) {
                    do {
                        list.add(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return list;
    }

    public boolean putPreferenceStringSet(String key, Set<String> value){
        SharedPreferences prefs = getSharedPreferences2();
        SharedPreferences.Editor e = prefs.edit();
        // A null set removes the key instead of storing an empty set.
        if(value == null){
            e.remove(key);
        }else{
            e.putStringSet(key,value);
        }
        return e.commit();
    }

    public void saveOnlineContentsListItem(MGOnlineContentsListItemForDBStore item) throws SQLException {
        contentListManager.saveOnlineContentsListItem(item);
    }

    public PpvRentalRight getRentalRight(String contentId) {
        acquireDatabase();
        try {
            // 全レンタル権を取得
            SQLiteDatabase db = getReadableDb();
            // Reads every rental row and filters in Java instead of with a WHERE clause. CID is
            // the table's primary key, so at most one row can match.
            Cursor cursor = db.query("RENTAL_OF_CONTENTS_LIST_USING_COIN", null, null, null, null, null, null, null);
            if (cursor == null) {
                return null;
            }

            // レンタル権を取得したエピソードから該当するもの探す
            PpvRentalRight ppvRentalRight = null;
            try {
                int contentIdColumnIdx = -1;
                int rentalRightIdColumnIdx = -1;
                int rentalStartDatetimeIdx = -1;
                int rentalStopDatetimeIdx = -1;
                String contentIdTemp = null;
                int rentalRightId = -1;
                String rentalStartDate = null;
                String rentalStopDate = null;
                while (cursor.moveToNext()) {
                    // エピソードIDを取得
                    contentIdColumnIdx = cursor.getColumnIndex("CID");
                    if (cursor.isNull(contentIdColumnIdx)) {
                        continue;
                    }
                    contentIdTemp = cursor.getString(contentIdColumnIdx);
                    // A null contentId never equals a stored id, so the method then returns null.
                    if (!contentIdTemp.equals(contentId)) {
                        continue;
                    }
                    // エピソードIDが一致するエピソードを見つけたのでレンタル日時とレンタルId取得しレンタル権を生成する
                    rentalRightIdColumnIdx = cursor.getColumnIndex("PPV_RENTAL_RIGHTS_ID");
                    // A NULL rights id leaves -1. The date strings are those written by
                    // insertRentalOfContents with dateFormat and are not parsed here.
                    if (!cursor.isNull(rentalRightIdColumnIdx)) {
                        rentalRightId = cursor.getInt(rentalRightIdColumnIdx);
                    }
                    rentalStartDatetimeIdx = cursor.getColumnIndex("RENTAL_START_DATE");
                    if (!cursor.isNull(rentalStartDatetimeIdx)) {
                        rentalStartDate = cursor.getString(rentalStartDatetimeIdx);
                    }
                    rentalStopDatetimeIdx = cursor.getColumnIndex("RENTAL_STOP_DATE");
                    if (!cursor.isNull(rentalStopDatetimeIdx)) {
                        rentalStopDate = cursor.getString(rentalStopDatetimeIdx);
                    }
                    // The third argument is passed as null and the last as -1. The loop does not
                    // break, but with one possible match the last match is the only match.
                    ppvRentalRight = new PpvRentalRight(
                            rentalRightId,
                            contentIdTemp,
                            null,
                            rentalStartDate,
                            rentalStopDate,
                            -1);
                }
            } finally {
                cursor.close();
            }

            return ppvRentalRight;
        } finally {
            releaseDatabase();
        }
    }

    public boolean setBookmarkNumber(SQLiteDatabase db, String contentsId, int bookmarkPageNumber) {
        // Delegates to contentListManager on the caller's db; this is different from
        // updateBookmarkNumber, which writes BOOKMARK_NUMBER of this database.
        return contentListManager.setBookmarkNumber(db, contentsId, bookmarkPageNumber);
    }

    public boolean deleteContentIds(SQLiteDatabase db, List<String> contentIds) {
        return contentListManager.deleteContentIds(db, contentIds);
    }

    public final ArrayList<Bookshelf> queryBookshelves(SQLiteDatabase db){
        ArrayList<Bookshelf> bookshelves = new ArrayList<Bookshelf>();
        // SELECT * is read by position: 0 UUID, 1 NAME, 2 DESCRIPTION, 3 SORT_TYPE, 4 SHELF_TYPE.
        // This matches the onCreate layout and upgraded tables, where SHELF_TYPE was added last.
        Cursor cursor = db.rawQuery("SELECT * FROM BOOKSHELF_INFO", null);
        try{
            if(cursor.moveToFirst()){
                do{
                    if(cursor.isNull(0) || cursor.isNull(1) || cursor.isNull(2)){
                        // continue inside do-while evaluates moveToNext, so a row with a NULL key
                        // column is skipped without ending the loop.
                        continue;
                    }
                    String uuid = cursor.getString(0);
                    String name = cursor.getString(1);
                    String desc = cursor.getString(2);
                    int sortParam = cursor.getInt(3);
                    Bookshelf.SortType sortType = Bookshelf.SortType.NONE;
                    Bookshelf.SortType[] values = Bookshelf.SortType.values();
                    // A stored sort value outside the enum's range, such as -1 or one at least as
                    // large as the number of constants, falls back to NONE instead of throwing.
                    if ((sortParam>=0)&&(values.length > sortParam)) {
                        sortType = values[sortParam];
                    }
                    // SHELF_TYPE is converted by Bookshelf.ShelfType.fromValue.
                    Bookshelf.ShelfType shelfType = Bookshelf.ShelfType.fromValue(cursor.getInt(4));

                    // Every bookshelf built here is given the BookshelfDB singleton.
                    Bookshelf bookshelf = new Bookshelf(uuid, name, desc, sortType, shelfType, BookshelfDB.getInstance());
                    bookshelves.add(bookshelf);
                }while(cursor.moveToNext());
            }
        }finally{
            cursor.close();
        }
        return bookshelves;
    }

    public List<String> queryContentIds(SQLiteDatabase db, int workType) {
        return contentListManager.queryContentIds(db, workType);
    }

    public boolean replaceBookMarks(SQLiteDatabase db, List<BookMarkListItem> bookMarks) {
        // Deletes the bookmarks of every content, not just the contents in the list. An empty list
        // therefore leaves BOOKMARK_PAGE empty and still returns true.
        db.delete("BOOKMARK_PAGE", null, null);

        if (bookMarks.isEmpty()) {
            return true;
        }

        for (int i = 0; i < bookMarks.size(); i++) {
            BookMarkListItem item = bookMarks.get(i);
            // Each item is upserted by its joined key. An SQLException propagates, and whether the
            // delete above survives depends on the caller's transaction.
            saveBookmark(db,item);
        }
        return true;
    }

    public int getRentalRightId(String contentId) {
        acquireDatabase();
        try {
            // 全レンタル権を取得
            // 該当レンタル権が無ければreturnしてこのメソッドを抜ける
            SQLiteDatabase db = getReadableDb();
            Cursor cursor = db.query("RENTAL_OF_CONTENTS_LIST_USING_COIN", null, null, null, null, null, null, null);
            if (cursor == null) {
                return -1;
            }

            // レンタル権を取得したエピソードから該当するもの探す
            int rentalRightId = -1;
            try {
                String contentIdTemp = null;
                int contentIdColumnIdx = -1;
                int rentalRightIdColumnIdx = -1;
                while (cursor.moveToNext()) {

                    // エピソードIDを取得
                    contentIdColumnIdx = cursor.getColumnIndex("CID");
                    if (cursor.isNull(contentIdColumnIdx)) {
                        continue;
                    }
                    contentIdTemp = cursor.getString(contentIdColumnIdx);
                    // Same linear scan as getRentalRight. A null contentId matches nothing, so the
                    // result is -1.
                    if (!contentIdTemp.equals(contentId)) {
                        continue;
                    }

                    // エピソードIDが一致するエピソードを見つけたのでレンタルIdを取得して返却する
                    rentalRightIdColumnIdx = cursor.getColumnIndex("PPV_RENTAL_RIGHTS_ID");
                    if (!cursor.isNull(rentalRightIdColumnIdx)) {
                        rentalRightId = cursor.getInt(rentalRightIdColumnIdx);
                        // Stops at the first match with a stored id; a matching row with a NULL id
                        // leaves -1.
                        break;
                    }
                }
            } finally {
                cursor.close();
            }

            return rentalRightId;
        } finally {
            releaseDatabase();
        }
    }

    public boolean isRewardEnabled(){
        String mThumbnailBonusPref = getPreference("key_ca_reward_on");
        boolean mRewardEnabled = true;
        // A missing or empty preference counts as enabled. Only a stored value other than "ON"
        // disables, e.g. "OFF" or "on" give false.
        if(mThumbnailBonusPref == null || mThumbnailBonusPref.isEmpty()){
        }else if(!mThumbnailBonusPref.equals("ON")){
            mRewardEnabled = false;
        }

        return mRewardEnabled;
    }

    public void migrateContentLists(SQLiteDatabase db) throws SQLException {
        // Delegates to contentListManager on the caller's db; an SQLException propagates.
        contentListManager.migrateContentLists(db);
    }

    public void deleteResumePage(SQLiteDatabase db, String cid) {
        // Removes the single resume row of one content on the caller's db, with no acquire.
        db.delete("RESUME_PAGE", "CID=?", new String[] { String.valueOf(cid) });
    }

    public String getPreferenceValueOr(String key, String defaultValue) {
        // Delegates to contentListManager, which resolves the default.
        return contentListManager.getPreferenceValueOr(key, defaultValue);
    }

    public int loadContentsListPage(Map<String, MGOnlineContentsListItem> listToReturn,
                                    ReentrantReadWriteLock.ReadLock rLock,
                                    ReentrantReadWriteLock.WriteLock wLock, int fromIndex, int numItems) {
        // The caller's read and write locks are handed through unchanged.
        return contentListManager.loadContentsListPage(listToReturn, rLock, wLock, fromIndex, numItems);
    }

    public boolean isFinishedReading(String cid){
        acquireDatabase();
        boolean returnValue = true;
        try{
            SQLiteDatabase db = getReadableDb();
            Cursor cursor = db.rawQuery("SELECT FINISH_READING FROM SHELF_CONTENT_INFO WHERE CID=?",
                    new String[] { String.valueOf(cid) });
            cursor.moveToFirst();
            // A missing row or NULL value gives false, 1 gives true and any other value gives
            // false, so the initial true never survives.
            if(cursor.getCount() > 0 && !cursor.isNull(0)){
                int finishReading = cursor.getInt(0);
                if(finishReading == 1){
                    returnValue = true;
                }else{
                    returnValue = false;
                }
            }else{
                // データなし
                returnValue = false;
            }
            cursor.close();
        }finally{
            releaseDatabase();
        }
        return returnValue;
    }

    public void storeOnlineContentsListItemForDb(MGOnlineContentsListItemForDBStore item) throws SQLException {
        // Delegates to contentListManager; an SQLException propagates.
        contentListManager.storeOnlineContentsListItem(item);
    }

    public boolean saveShelfContentInfos(List<ShelfContentsInfo> shelfContentList) {
        acquireDatabase();
        try {
            SQLiteDatabase db = getWritableDb();
            db.beginTransaction();

            boolean changed = true;
            try {
                // Deleting and inserting in one transaction means readers see either the old set
                // or the new one, never a mix.
                db.delete("SHELF_CONTENT_INFO", null, null);

                for (ShelfContentsInfo contentsInfo : shelfContentList) {
                    ContentValues newData = new ContentValues();
                    newData.put("CID", contentsInfo.contentsId);
                    // Both dates are stored as epoch milliseconds. A null date throws
                    // NullPointerException, which the SQLException handler does not catch: the
                    // transaction rolls back and the exception reaches the caller.
                    newData.put("DOWNLOAD_DATE", contentsInfo.downloadDate.getTime());
                    newData.put("LAST_OPEN_DATE", contentsInfo.addedDate.getTime());
                    newData.put("FINISH_READING", contentsInfo.finishReading ? 1 : 0);
                    newData.put("CHANGED", contentsInfo.changed ? 1 : 0);
                    db.insert("SHELF_CONTENT_INFO", null, newData);
                }

                db.setTransactionSuccessful();
            } catch (SQLException e) {
                // An SQLException rolls back the delete and every insert and returns false.
                changed = false;
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }

            return changed;
        } finally {
            releaseDatabase();
        }
    }

    /**
     * Delegates to contentListManager on the caller's db.
     */
    public boolean addContentIds(SQLiteDatabase db, List<String> contentIds) {
        return contentListManager.addContentIds(db, contentIds);
    }

    public final List<String> getBookmarkContentIds(SQLiteDatabase db) {
        List<String> contentIds = new ArrayList<String>();
        // Reads the CID of every bookmark; a content with several bookmarks comes back several
        // times and is deduplicated below.
        Cursor cursor = db.rawQuery(new String("SELECT CID FROM BOOKMARK_PAGE;"), null);
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    if (cursor.isNull(0))
                        continue;
                    String cid = cursor.getString(0);
                    // The contains check keeps one entry per content in first-seen order, at the
                    // cost of a linear search per row.
                    if (!contentIds.contains(cid))
                        contentIds.add(cid);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return contentIds;
    }

    /**
     * Delegates to contentListManager on the caller's db.
     */
    public boolean updateCountValue(SQLiteDatabase db, int increaseValue) {
        return contentListManager.updateCountValue(db, increaseValue);
    }

    public int loadDownloadList(final Map<String, MGDownloadedContentsListItem> downloadedContentsList) {
        acquireDatabase();
        try {
            SQLiteDatabase db = getReadableDb();

            int count = 0;
            db.beginTransaction();
            Cursor cursor = null;

            try {
                String query = "SELECT CID,LOOKINSIDE,CVER FROM DOWNLOAD_LIST;";

                cursor = db.rawQuery(query, null);
                if (cursor.moveToFirst()) {
                    do {
                        // Defaults for NULL columns: the id stays null, LOOKINSIDE counts as 0
                        // (false), and the version becomes "1.0.0".
                        String contentsId = cursor.isNull(0) ? null : cursor.getString(0);
                        int lookInside = cursor.isNull(1) ? 0 : cursor.getInt(1);
                        String contentsVer = cursor.isNull(2) ? "1.0.0" : cursor.getString(2);

                        MGDownloadedContentsListItem item =
                                new MGDownloadedContentsListItem(contentsId,
                                        lookInside == 0 ? false : true,
                                        contentsVer);
                        // The map is keyed by content id, so any existing entry with the same key
                        // in the caller's map is replaced. count counts rows read, not new keys.
                        downloadedContentsList.put(item.contentsId, item);
                        count++;
                    } while (cursor.moveToNext());
                }

                // The transaction wraps reads only; committing it stores nothing.
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.endTransaction();
            }

            return count;
        } finally {
            releaseDatabase();
        }
    }

    public final List<String> getResumePageIds(SQLiteDatabase db) {
        List<String> contentIds = new ArrayList<String>();
        String query = new String("SELECT CID FROM RESUME_PAGE");

        Cursor cursor = db.rawQuery(query, null);
        try {
            if (cursor.getCount() <= 0) {
                // Returns null, not an empty list, when the table is empty, so callers must check
                // for null before iterating.
                return null;
            }

        cursor.moveToFirst();
        do {
            if (cursor.isNull(0)) {
                // NULL ids are skipped, so the list can be shorter than the row count.
                continue;
            }
            String id = cursor.getString(0);
            contentIds.add(id);
        } while (cursor.moveToNext());

        return contentIds;
        } finally {
            cursor.close();
        }
    }


    /**
     * 指定した作品のしおりの種類の数を取得する
     * @param contentId 作品の識別子
     * @return 作品のしおりの種類の数
     */
    public int getBookmarkNumber(String contentId) {
        acquireDatabase();
        try {
            SQLiteDatabase db = getReadableDb();
            // BOOKMARK_NUMBER has one row per content, keyed by CID.
            String select = "SELECT " + BOOKMARK_NUM + " FROM " + TABLE_BOOKMARK_NUMBER + " WHERE " + CONTENT_ID + "=?";
            Cursor cursor = db.rawQuery(select, new String[]{ contentId });
            cursor.moveToFirst();
            // 0 when the content has no row or the value is NULL.
            int ret = 0;
            if (cursor.getCount() > 0) {
                if (!cursor.isNull(0)) {
                    ret = cursor.getInt(0);
                }
            }
            cursor.close();
            return ret;
        } finally {
            releaseDatabase();
        }
    }

    /**
     * 本棚の並び順などをDBに保存する.
     * @param info          本棚の中身
     * @return              保存されたらtrue
     */
    public boolean saveShelfContents(List<ShelfContentsInfo> info) {
        acquireDatabase();
        try {
            SQLiteDatabase db = getWritableDb();
            db.beginTransaction();
            boolean result = false;
            try {
                // saveShelfContentInfos acquires again and nests its own transaction on the same
                // connection. If its part rolls back, the outer endTransaction rolls back
                // everything as well.
                result = saveShelfContentInfos(info);
                // Runs after the rewrite, so every row ends with CHANGED 0, whatever changed flags
                // the list carried.
                resetChangedFlags();
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
            // Reports the result of the rewrite only; the reset of the flags does not affect it.
            return result;
        } finally {
            releaseDatabase();
        }
    }

    // しおりをDBに保存
    public final boolean saveBookmark(SQLiteDatabase db, BookMarkListItem item) throws SQLException {
        // Joins the content id and the date with no separator, the same key isBookmarkListChanged
        // and deleteBookMark build.
        String bID = item.getContentId() + item.getBookmarkDate();
        // insert or update
        boolean status = false;
        ContentValues cv = new ContentValues();
        cv.put(BOOKMARK_ID, bID);
        cv.put(CONTENT_ID, item.getContentId());
        cv.put(BOOKMARK_PAGE, item.getPage());
        cv.put(BOOKMARK_EX1, item.getEx1());
        cv.put(BOOKMARK_EX2, item.getEx2());
        cv.put(BOOKMARK_EX3, item.getEx3());
        cv.put(BOOKMARK_DESCRIPTION, item.getDescription());
        cv.put(BOOKMARK_DATE, item.getBookmarkDate());
        cv.put(BOOKMARK_PAGEREF, item.getPageRef());
        // An existing row with this key is overwritten first; the insert runs only when no row
        // matched.
        if (db.update(TABLE_BOOKMARK_PAGE, cv, BOOKMARK_ID + "=?", new String[]{ bID }) == 0) {
            db.insert(TABLE_BOOKMARK_PAGE, "", cv);
            status = true;
        } else {
            // false here means an existing bookmark was replaced, not that the save failed.
            status = false;
        }
        return status;
    }

    public final Date getShelfDate(String contentsId, String dateColumn) {
        acquireDatabase();
        try {
            SQLiteDatabase db = getReadableDb();
            // dateColumn is concatenated into the SQL rather than bound, so it must be a column
            // name of SHELF_CONTENT_INFO (callers pass LAST_OPEN_DATE or DOWNLOAD_DATE).
            String select = "SELECT " + dateColumn + " FROM " + TABLE_SHELF_CONTENT_INFO + " WHERE " + CONTENT_ID + "=?";
            Date retDate = null;
            Cursor cursor = db.rawQuery(select, new String[]{ contentsId });
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                if (!cursor.isNull(0)) {
                    // 日付を取得
                    retDate = new Date(cursor.getLong(0));
                }
            }
            cursor.close();
            if (retDate == null) {
                // A missing row or NULL value becomes the epoch, so callers never get null.
                retDate = new Date(0);
            }
            return retDate;
        } finally {
            releaseDatabase();
        }
    }

    /**
     * 複数のしおりを一括保存します。
     * @param items
     * @return 保存されたらtrue
     */
    public boolean saveBookmarks(List<BookMarkListItem> items) {
        // An empty list returns false without touching the database.
        if (items.isEmpty()) {
            return false;
        }
        acquireDatabase();
        try {
            SQLiteDatabase db = getWritableDb();
            db.beginTransaction();
            boolean success = false;
            try {
                // Upserts each item in this transaction; saveBookmarkList returns true unless an
                // exception escapes.
                success = saveBookmarkList(db, items);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
                // Returning inside the catch still runs endTransaction, which rolls back, and then
                // releaseDatabase.
                return false;
            } finally {
                db.endTransaction();
            }
            return success;
        } finally {
            releaseDatabase();
        }
    }

    /**
     * DBの本棚内に保存されたコンテンツ情報をすべて消す.
     */
    public void clearShelfContents() {
        acquireDatabase();
        try {
            SQLiteDatabase db = getWritableDb();
            // A single statement with no explicit transaction; every bookshelf content row is
            // removed.
            db.delete(TABLE_SHELF_CONTENT_INFO, null, null);
        } finally {
            releaseDatabase();
        }
    }

    public boolean replaceRssList(ArrayList<RSSTextView.RssItem> list) {
        // Iterates a copy, so later changes to the caller's list do not affect the loop.
        ArrayList<RSSTextView.RssItem> replaceList = new ArrayList<RSSTextView.RssItem>(list);
        acquireDatabase();
        try {
            SQLiteDatabase db = getWritableDb();
            boolean result = true;
            db.beginTransaction();
            try {
                // The table is emptied first, so the stored items are exactly this list when
                // everything succeeds.
                db.delete(TABLE_RSS_LIST, null, null);
                for (RSSTextView.RssItem item : replaceList) {
                    ContentValues cv = new ContentValues();

                    cv.put(RSS_TITLE, item.getTitle());
                    cv.put(RSS_DESCRIPTION, item.getDescription());
                    cv.put(RSS_URL, item.getUrl());
                    cv.put(RSS_PUBDATE, item.getPubDate());
                    cv.put(RSS_AUTHOR, item.getAuthor());
                    cv.put(RSS_GUID, item.getGuid());
                    cv.put(RSS_CATEGORY, item.getCategory());
                    // insert reports failure by returning -1. The loop stops there but the
                    // transaction is still marked successful, so the delete and the rows inserted
                    // before the failure are committed while the result is false.
                    if (-1L == db.insert(TABLE_RSS_LIST, null, cv)) {
                        result = false;
                        break;
                    }
                }
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                // An SQLException rolls back the delete and every insert, leaving the previous
                // items in place.
                return false;
            } finally {
                db.endTransaction();
            }
            return result;
        } finally {
            releaseDatabase();
        }
    }

    public int loadRssList(ArrayList<RSSTextView.RssItem> list) {
        int ret = 0;
        // A null list returns 0 without acquiring the database.
        if (null == list) {
            return ret;
        }
        acquireDatabase();
        try {
            SQLiteDatabase db = getReadableDb();
            // Read by position 1 to 7 (TITLE to CATEGORY); position 0, the autoincrement CID, is
            // ignored.
            Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_RSS_LIST + ";", null);
            if (cursor.moveToFirst()) {
                do {
                    RSSTextView.RssItem item = new RSSTextView.RssItem();
                    if (!cursor.isNull(1))
                        item.setTitle(cursor.getString(1));
                    if (!cursor.isNull(2))
                        item.setDescription(cursor.getString(2));
                    if (!cursor.isNull(3))
                        item.setUrl(cursor.getString(3));
                    if (!cursor.isNull(4))
                        item.setPubDate(cursor.getString(4));
                    if (!cursor.isNull(5))
                        item.setAuthor(cursor.getString(5));
                    if (!cursor.isNull(6))
                        item.setGuid(cursor.getString(6));
                    if (!cursor.isNull(7))
                        item.setCategory(cursor.getString(7));
                    list.add(item);
                    // Counts the items appended by this call, one per row.
                    ret++;
                } while (cursor.moveToNext());
            }
            cursor.close();
        } finally {
            releaseDatabase();
        }
        return ret;
    }

    public boolean saveLastModified(String contentId, String rssLmd) {
        acquireDatabase();
        try {
            SQLiteDatabase db = getWritableDb();
            db.beginTransaction();
            boolean result = true;
            try {
                ContentValues cv = new ContentValues();
                cv.put(CONTENT_ID, contentId);
                cv.put(RSS_LAST_MODIFIED, rssLmd);
                // Update-then-insert by CID. An update leaves DAILYLMD untouched; a new row starts
                // with DAILYLMD NULL.
                if (0 == db.update(TABLE_LAST_MODIFIED, cv, CONTENT_ID + "=?", new String[]{ contentId })) {
                    db.insert(TABLE_LAST_MODIFIED, "", cv);
                }
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
                result = false;
            } finally {
                db.endTransaction();
            }
            return result;
        } finally {
            releaseDatabase();
        }
    }

    public int loadContentsInfo(ArrayList<ContentsInfo> infoList, String contentsId) {
        acquireDatabase();
        try {
            SQLiteDatabase db = getReadableDb();
            // Appends to infoList and returns its size afterwards, so a list that already held
            // entries reports more than the rows read.
            return readContentsInfo(db, infoList, contentsId);
        } finally {
            releaseDatabase();
        }
    }

    /**
     * 既読フラグを設定し、最新の状態で本棚に加えるためのメソッド
     * @param isFinishReading true: 既読 / false : 未読
     * @param contentId 対象のコンテンツID
     * @return 既読フラグを設定したらture。設定しなければfalse
     */
    public boolean setFinishReading(String contentId, boolean isFinishReading) {
        SQLiteDatabase db = null;
        acquireDatabase();
        try {
            db = getWritableDb();
            db.beginTransaction();
            // 既読フラグにより1/0の値を設定
            int finishReading;
            if (isFinishReading) {
                finishReading = 1;
            }
            else {
                finishReading = 0;
            }
            try {
                ContentValues values = new ContentValues();
                values.put(CONTENT_ID, contentId);
                values.put(FINISH_READING, finishReading);
                values.put(BOOKSHELF_CHANGED, 1);       //既読フラグが更新された時には必ず（最新の状態に）本棚に加える
                // 既読フラグを更新 (コンテンツIDひもづけ)
                if (0 == db.update(TABLE_SHELF_CONTENT_INFO, values, CONTENT_ID + "=?", new String[]{ contentId })) {        //update件数が０の時
                    db.insert(TABLE_SHELF_CONTENT_INFO, null , values);
                }
                db.setTransactionSuccessful();
                // Returns after marking success; endTransaction in the finally commits before the
                // value reaches the caller.
                return true;
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
            return false;
        } finally {
            releaseDatabase();
        }
    }

    /**
     * 本棚情報を保存します。
     * @param list
     * @return 保存されたらtrue
     */
    public boolean saveBookshelves(ArrayList<Bookshelf> list) {
        acquireDatabase();
        try {
            SQLiteDatabase db = getWritableDb();
            db.beginTransaction();
            // The transaction is committed only when saveBookshelves(db, list) reports success; otherwise
            // endTransaction rolls every insert back.
            boolean success = saveBookshelves(db, list);
            if (success) {
                db.setTransactionSuccessful();
            }
            db.endTransaction();
            return success;
        } finally {
            releaseDatabase();
        }
    }

    /**
     * bookmark（しおり）情報を全て消す。
     */
    public void clearBookmarks() {
        acquireDatabase();
        try {
            SQLiteDatabase db = getWritableDb();
            db.beginTransaction();
            try {
                // Both bookmark tables are cleared in one transaction; an SQLException propagates
                // after the rollback.
                db.delete(TABLE_BOOKMARK_PAGE, null, null);
                db.delete(TABLE_BOOKMARK_NUMBER, null, null);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            releaseDatabase();
        }
    }

    // DOWNLOAD_LISTからコンテンツ情報を読み込み、リストに追加する。contentsIdがnullなら全件
    public final int readContentsInfo(SQLiteDatabase db, List<ContentsInfo> infoList, String contentsId) {
        String query = "SELECT * FROM " + TABLE_DOWNLOAD_LIST;
        String[] args = null;
        // A null id reads every row of DOWNLOAD_LIST; otherwise the CID is bound as a parameter.
        if (contentsId != null) {
            query += " WHERE " + CONTENT_ID + "=?";
            args = new String[]{ contentsId };
        }
        query += ";";
        Cursor cursor = db.rawQuery(query, args);
        if (!cursor.moveToFirst()) {
            cursor.close();
            // Returns the list size even when no row was read, so a list with 2 entries and no
            // match reports 2.
            return infoList.size();
        }
        do {
            int columnIndex;
            ContentsInfo item;
            // catId is never assigned, so every ContentsInfo built here gets a null first
            // argument.
            String catId = null;
            String cId = null;
            String cName = null;
            int cFormat = 0;
            String[] tmpExtraLanguage = null;       // 外部言語一時保存用
            boolean cHasExtraLanguage = false;
            ArrayList<String> cExtraLanguage = null;    // 外部言語保存用
            String[] tmpIdxView = null;             // INDEXVIEW一時保存用
            boolean cHasIndexVeiw = false;
            ArrayList<Integer> cIndexViews = null; // INDEXVIEW保存用
            String cCVer = null;
            int cPageNum = 0;
            int cCoverType = 0;
            int cMImgW = 0;
            int cMImgH = 0;
            int cLImgW = 0;
            int cLImgH = 0;
            Date cDownloadedDate = new Date(0);
            int cScrollMode = 0;
            String cImgFname = null;
            String cImgSufix = null;
            String cTextSufix = null;
            String cJsonSufix = null;
            String[] tmpDailyPage = null;           // DAILYPAGE一時保存用
            boolean cHasDailyPage = false;
            ArrayList<Integer> cDailyPages = null;  // DAILYPAGE保存用
            String[] tmpDailyIndex = null;          // DAILYINDEXの一時保存用
            ArrayList<Integer> cDailyIndexs = null; // DAILYINDEX保存用
            boolean cLookInside = false;
            int cPermissionHead = -1;
            int cPermissionTail = -1;

            // Each column is located by name, so the physical column order of DOWNLOAD_LIST does
            // not matter here.
            columnIndex = cursor.getColumnIndex(CONTENT_ID);
            if (!cursor.isNull(columnIndex)) {
                cId = cursor.getString(columnIndex);
            }
            columnIndex = cursor.getColumnIndex(CONTENT_NAME);
            if (!cursor.isNull(columnIndex)) {
                cName = cursor.getString(columnIndex);
            }
            columnIndex = cursor.getColumnIndex(FORMAT);
            if (!cursor.isNull(columnIndex)) {
                cFormat = cursor.getInt(columnIndex);
            }
            columnIndex = cursor.getColumnIndex(CONTENT_PERMISSION_HEAD);
            if (!cursor.isNull(columnIndex)) {
                cPermissionHead = cursor.getInt(columnIndex);
            }
            columnIndex = cursor.getColumnIndex(CONTENT_PERMISSION_TAIL);
            if (!cursor.isNull(columnIndex)) {
                cPermissionTail = cursor.getInt(columnIndex);
            }
            columnIndex = cursor.getColumnIndex(CONTENT_COVER_TYPE);
            if (!cursor.isNull(columnIndex)) {
                cCoverType = cursor.getInt(columnIndex);
            }
            columnIndex = cursor.getColumnIndex(CONTENT_M_IMG_W);
            if (!cursor.isNull(columnIndex)) {
                cMImgW = cursor.getInt(columnIndex);
            }
            columnIndex = cursor.getColumnIndex(CONTENT_M_IMG_H);
            if (!cursor.isNull(columnIndex)) {
                cMImgH = cursor.getInt(columnIndex);
            }
            columnIndex = cursor.getColumnIndex(CONTENT_L_IMG_W);
            if (!cursor.isNull(columnIndex)) {
                cLImgW = cursor.getInt(columnIndex);
            }
            columnIndex = cursor.getColumnIndex(CONTENT_L_IMG_H);
            if (!cursor.isNull(columnIndex)) {
                cLImgH = cursor.getInt(columnIndex);
            }
            columnIndex = cursor.getColumnIndex(CONTENT_CVER);
            if (!cursor.isNull(columnIndex)) {
                cCVer = cursor.getString(columnIndex);
            }
            columnIndex = cursor.getColumnIndex(CONTENT_LANGUAGE);
            if (!cursor.isNull(columnIndex)) {
                // The first token is the marker saveDownloadContents writes and is dropped.
                // Example: "MULTI,en,ja" gives ["en", "ja"]; "DEFAULT" splits into one token, so
                // there are no extra languages and the list stays null.
                tmpExtraLanguage = cursor.getString(columnIndex).split(",");
                // 外部言語情報を保存 (初回の要素は捨てる)
                if (null != tmpExtraLanguage && 1 < tmpExtraLanguage.length) {
                    cHasExtraLanguage = true;
                    cExtraLanguage = new ArrayList<String>();
                    for (int i = 1; i < tmpExtraLanguage.length; i++) {
                        cExtraLanguage.add(tmpExtraLanguage[i]);
                    }
                }
            }
            columnIndex = cursor.getColumnIndex(CONTENT_INDEXVIEW);
            if (!cursor.isNull(columnIndex)) {
                // Example: "ENABLE,3,7" gives [3, 7] with the index view on; "DISABLE" leaves it
                // off and the list null.
                tmpIdxView = cursor.getString(columnIndex).split(",");
                // INDEXVIEWを保存 (初回の要素は捨てる)
                if (null != tmpIdxView && 1 < tmpIdxView.length) {
                    cHasIndexVeiw = true;
                    cIndexViews = new ArrayList<Integer>();
                    for (int i = 1; i < tmpIdxView.length; i++) {
                        cIndexViews.add(Integer.valueOf(tmpIdxView[i]));
                    }
                }
            }
            columnIndex = cursor.getColumnIndex(CONTENT_DAILYPAGE);
            if (!cursor.isNull(columnIndex)) {
                // Example: "DAILY,1,5" gives daily pages [1, 5]; "NONE" leaves the content
                // non-daily.
                tmpDailyPage = cursor.getString(columnIndex).split(",");
                // DAILYPAGEを保存 (初回の要素は捨てる)
                if (null != tmpDailyPage && 1 < tmpDailyPage.length) {
                    cHasDailyPage = true;
                    cDailyPages = new ArrayList<Integer>();
                    for (int i = 1; i < tmpDailyPage.length; i++) {
                        cDailyPages.add(Integer.valueOf(tmpDailyPage[i]));
                    }
                }
            }
            // DAILYINDEX is read only when DAILYPAGE produced at least one page, so an index
            // without pages is ignored.
            if (cHasDailyPage) {
                columnIndex = cursor.getColumnIndex(CONTENT_DAILYINDEX);
                if (!cursor.isNull(columnIndex)) {
                    tmpDailyIndex = cursor.getString(columnIndex).split(",");
                    // DAILYINDEXを保存 (初回の要素は捨てる)
                    if (null != tmpDailyIndex && 1 < tmpDailyIndex.length) {
                        cDailyIndexs = new ArrayList<Integer>();
                        for (int i = 1; i < tmpDailyIndex.length; i++) {
                            cDailyIndexs.add(Integer.valueOf(tmpDailyIndex[i]));
                        }
                    }
                }
            }

            columnIndex = cursor.getColumnIndex(CONTENT_ORIENTATION);
            // ORIENTATION is passed through as an int, 0 when NULL.
            int orientationChanged = 0;
            if (!cursor.isNull(columnIndex)) {
                orientationChanged = cursor.getInt(columnIndex);
            }
            columnIndex = cursor.getColumnIndex(PAGE_NUM);
            if (!cursor.isNull(columnIndex)) {
                cPageNum = cursor.getInt(columnIndex);
            }
            columnIndex = cursor.getColumnIndex(SCROLL_MODE);
            if (!cursor.isNull(columnIndex)) {
                cScrollMode = cursor.getInt(columnIndex);
            }
            columnIndex = cursor.getColumnIndex(IMG_FNAME);
            if (!cursor.isNull(columnIndex)) {
                cImgFname = cursor.getString(columnIndex);
            }
            columnIndex = cursor.getColumnIndex(IMG_SUFFIX);
            if (!cursor.isNull(columnIndex)) {
                cImgSufix = cursor.getString(columnIndex);
            }
            columnIndex = cursor.getColumnIndex(TEXT_SUFFIX);
            if (!cursor.isNull(columnIndex)) {
                cTextSufix = cursor.getString(columnIndex);
            }
            columnIndex = cursor.getColumnIndex(JSON_SUFFIX);
            if (!cursor.isNull(columnIndex)) {
                cJsonSufix = cursor.getString(columnIndex);
            }
            columnIndex = cursor.getColumnIndex(CONTENT_LOOKINSIDE);
            int looked = 0;
            if (!cursor.isNull(columnIndex)) {
                looked = cursor.getInt(columnIndex);
            }
            // Any non-zero LOOKINSIDE counts as true.
            if (looked != 0) {
                cLookInside = true;
            }
            columnIndex = cursor.getColumnIndex(DOWNLOADED_DATE);
            if (!cursor.isNull(columnIndex)) {
                try {
                    // Parsed with the shared dateFormat. A text that does not parse is printed and
                    // leaves the epoch default in place.
                    cDownloadedDate = dateFormat.parse(cursor.getString(columnIndex));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            item = new ContentsInfo(catId, cId, cName, cCVer, cFormat, cHasExtraLanguage, cExtraLanguage, cHasIndexVeiw, cIndexViews,
                    cHasDailyPage, cDailyPages, cDailyIndexs, orientationChanged, cPageNum, cScrollMode, cImgFname, cImgSufix, cTextSufix,
                    cJsonSufix, cCoverType, cMImgW, cMImgH, cLImgW, cLImgH, cDownloadedDate);
            // These three fields are set after construction because the constructor does not take
            // them; PERMISSION_HEAD and PERMISSION_TAIL default to -1.
            item.isLookInside = cLookInside;
            item.permissionHead = cPermissionHead;
            item.permissionTail = cPermissionTail;
            infoList.add(item);
        } while (cursor.moveToNext());

        cursor.close();
        // As above, the size includes any entries the caller's list already held.
        return infoList.size();
    }

    /**
     * 指定の作品IDの既読済みのIDを取得します。
     * @param contentId
     * @return 既読済みの該当作品IDが含まれているリスト
     */
    public ArrayList<String> getAlreadyReadContentIdsFor(String contentId) {
        acquireDatabase();
        try {
            ArrayList<String> alreadyReadList = new ArrayList<String>();
            SQLiteDatabase db = getWritableDb();

            // CID is the primary key, so the list holds the id once when the content is recorded
            // and is empty otherwise. Example: a stored "A" gives ["A"] for "A" and [] for "B".
            StringBuilder sql = new StringBuilder("SELECT " + CONTENT_ID + " FROM " + TABLE_ALREADY_READ_CONTENTS_LIST + " WHERE " + CONTENT_ID + "= ?;");
            String[] param = { contentId };
            Cursor cursor = null;

            try {
                cursor = db.rawQuery(sql.toString(), param);
                if (cursor.moveToFirst()) {
                    do {
                        alreadyReadList.add(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return alreadyReadList;
        } finally {
            releaseDatabase();
        }
    }

    public final String getLastModified(String contentId, String lastModifiedColumn) {
        acquireDatabase();
        try {
            SQLiteDatabase db = getReadableDb();
            // lastModifiedColumn is concatenated, not bound, so it must be DAILYLMD or RSSLMD.
            String select = "SELECT " + lastModifiedColumn + " FROM " + TABLE_LAST_MODIFIED + " WHERE " + CONTENT_ID + "=?";
            String retDate = null;
            Cursor cursor = db.rawQuery(select, new String[]{ contentId });
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                if (!cursor.isNull(0)) {
                    retDate = cursor.getString(0);
                }
            }
            cursor.close();
            // Null when there is no row or the value is NULL.
            return retDate;
        } finally {
            releaseDatabase();
        }
    }

    /**
     * 既読済みの作品IDをすべて取得します。
     * @return 既読済みの作品IDのリスト
     */
    public ArrayList<String> getAlreadyReadContentIds() {
        acquireDatabase();
        try {
            ArrayList<String> alreadyReadList = new ArrayList<String>();
            SQLiteDatabase db = getWritableDb();

            // Every CID in the table, in query order.
            StringBuilder sql = new StringBuilder("SELECT " + CONTENT_ID + " FROM " + TABLE_ALREADY_READ_CONTENTS_LIST + ";");
            Cursor cursor = null;

            try {
                cursor = db.rawQuery(sql.toString(), null);
                if (cursor.moveToFirst()) {
                    do {
                        alreadyReadList.add(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return alreadyReadList;
        } finally {
            releaseDatabase();
        }
    }

    /**
     * 各作品のしおりの種類の最大数を書き込む
     *
     * @param list 作品IDとしおりの数の組
     * @return 登録済みの内容と異なるものがあればtrue
     */
    public boolean saveBookmarkNumbers(List<Pair<String,Integer>> list) {
        acquireDatabase();
        try {
            SQLiteDatabase db = getWritableDb();
            db.beginTransaction();

            // A null list ends the already begun transaction with nothing written and returns
            // false.
            if(list == null) {
                db.endTransaction();
                return false;
            }

            boolean knowNew = false;

            try {
                // 現在のしおり最大数と異なる時のみ 数を更新する
                // 要は同じ内容であった場合を考慮して、同じ内容はDBに登録しない
                String select = new String(
                        "SELECT " + CONTENT_ID +
                                " FROM " + TABLE_BOOKMARK_NUMBER +
                                " WHERE " + CONTENT_ID + " = ?" +
                                " AND " + BOOKMARK_NUM + " = ?");
                for (Pair<String, Integer> pair : list) {
                    // Example: stored A with 3 and the pair ("A", 4): no row has CID A and NUMBER
                    // 4, so knowNew becomes true.
                    Cursor cursor = db.rawQuery(select, new String[]{ pair.first, Integer.toString(pair.second) });
                    try {
                        cursor.moveToFirst();

                        // 同じ内容が登録済みの場合は次へ
                        if (cursor.getCount() != 0) {
                            continue;
                        }
                        else {
                            knowNew = true;
                            // The first differing pair stops the scan, because
                            // updateBookmarkNumbers writes every pair anyway.
                            break;
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    } finally {
                        cursor.close();
                    }
                }

                if (knowNew) {
                    // updateBookmarkNumbers acquires again and nests its transaction on the same
                    // connection; it writes every pair, not only the differing one.
                    updateBookmarkNumbers(list);
                }
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }

            return knowNew;
        } finally {
            releaseDatabase();
        }

    }


    public boolean markAlreadyRead(String cid, String workid) {
        acquireDatabase();
        try {
            SQLiteDatabase db = getWritableDb();
            db.beginTransaction();
            try {
                ContentValues cv = new ContentValues();
                cv.put("CID", cid);
                cv.put("WORK_ID", workid);
                // Upsert by CID. READING_COMPLETED is left as it was on update and is NULL on
                // insert.
                if (db.update("ALREADY_READ_CONTENTS_LIST", cv, "CID=?", new String[]{String.valueOf(cid)}) == 0) {
                    db.insert("ALREADY_READ_CONTENTS_LIST", null, cv);
                }
                db.setTransactionSuccessful();
                return true;
            } catch (SQLException e) {
                // An SQLException rolls back and returns false without printing.
                return false;
            } finally {
                db.endTransaction();
            }
        } finally {
            releaseDatabase();
        }
    }

    /* RSSのGUIDを読み込むメソッド */
    public int loadReadRssGuids(ArrayList<String> readRssGuids) {
        // A null list returns 0 without acquiring the database.
        if (null == readRssGuids) {
            return 0;
        }
        int th = 0;
        acquireDatabase();
        try {
            SQLiteDatabase db = getReadableDb();
            // Position 1 is GUID; position 0 is the autoincrement CID.
            Cursor c = db.rawQuery("SELECT * FROM READ_RSS_GUID_LIST;", null);
            if (c.moveToFirst()) {
                do {
                    if (!c.isNull(1)) {
                        readRssGuids.add(c.getString(1));
                    }
                    // Counts every row, including rows whose GUID is NULL. Example: 3 rows with
                    // one NULL GUID add 2 entries and return 3.
                    th++;
                } while (c.moveToNext());
            }
            c.close();
        } finally {
            releaseDatabase();
        }
        return th;
    }

    public void removeContentsFromBookshelf(String shelfUuid, List<String> cids) {
        acquireDatabase();
        try {
            SQLiteDatabase db = getWritableDb();
            db.beginTransaction();
            try {
                for (String cid : cids) {
                    String where = "UUID= ? AND CID = ?";
                    String[] in = {shelfUuid, cid};
                    // Removes only this shelf's membership rows; the same content in other shelves
                    // is kept. Every duplicate row of the pair is removed.
                    db.delete("BOOKSHELF_CONTENT_LIST", where, in);
                }
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        } finally {
            releaseDatabase();
        }
    }

    public boolean saveCustomImageTimestamp(String cid, long time) {
        acquireDatabase();
        try {
            SQLiteDatabase db = getWritableDb();
            db.beginTransaction();
            try {
                ContentValues cv = new ContentValues();
                cv.put("CID", cid);
                cv.put("CUSTOM_IMAGE_TIMESTAMP", time);
                String query = "CID=?";
                String[] queryParams = new String[1];
                queryParams[0] = cid;
                // Upsert by CID. An update leaves the other timestamp columns as they were;
                // loadCoverTimestamps reads any NULL among them as 0.
                if (db.update("DOWNLOADED_COVER_TIMESTAMP", cv, query, queryParams) == 0) {
                    db.insert("DOWNLOADED_COVER_TIMESTAMP", null, cv);
                }
                db.setTransactionSuccessful();
                return true;
            } catch (SQLException e) {
                return false;
            } finally {
                db.endTransaction();
            }
        } finally {
            releaseDatabase();
        }
    }

    /* ユーザーが課金済みの継続コンテンツ一覧をDBから取得 */
    public List<PurchasedSubscriptionInfo> getPurchasedSubscriptions(SQLiteDatabase db) {
        List<PurchasedSubscriptionInfo> purchasedSubscriptionInfoList = new ArrayList<PurchasedSubscriptionInfo>();
        StringBuilder sql = new StringBuilder();
        Cursor cursor = null;

        try {
            sql.append("SELECT * FROM ");
            sql.append("PURCHASED_SUBSCRIPTION_INFO");
            // Runs on the caller's db without acquiring; getPurchasedSubscriptionInfos wraps it
            // for external callers.
            cursor = db.rawQuery(sql.toString(), null);
            String cid;
            String startDateStr;
            String expireDateStr;
            int holdAccountAsInt;

            // moveToNext starts before the first row, so an empty table skips the loop.
            while (cursor.moveToNext()) {
                int pos = cursor.getColumnIndex("CID");
                int startDatePos = cursor.getColumnIndex("START_DATE");
                int expireDatePos = cursor.getColumnIndex("EXPIRE_DATE");
                int holdAccountPos = cursor.getColumnIndex("IS_HOLD_ACCOUNT");

                cid = cursor.getString(pos);
                startDateStr = cursor.getString(startDatePos);
                expireDateStr = cursor.getString(expireDatePos);
                holdAccountAsInt = cursor.getInt(holdAccountPos);

                Date startDate, expireDate;
                try {
                    // Parsed with the shared dateFormat, the same pattern
                    // setPurchasedSubscriptionInfo2 formats with. A bad text ends the whole loop,
                    // so the rows read before it are returned and the rest are dropped.
                    startDate = dateFormat.parse(startDateStr);
                } catch (ParseException e) {
                    e.printStackTrace();
                    Log.e("PUBLIS", "MGDatabaseManager:getPurchasedSubscriptionInfo() Subscription start date parse error:" + e);
                    break;
                }

                try {
                    expireDate = dateFormat.parse(expireDateStr);
                } catch (ParseException e) {
                    e.printStackTrace();
                    Log.e("PUBLIS", "MGDatabaseManager:getPurchasedSubscriptionInfo() Subscription expire date parse error:" + e);
                    break;
                }
                boolean isHoldAccount = false;
                // Only a stored 1 means the account is on hold.
                if (holdAccountAsInt == 1) {
                    isHoldAccount = true;
                }

                // Sqliteから読みだした課金情報情報オブジェクトを追加
                PurchasedSubscriptionInfo purchasedSubscriptionInfo = new PurchasedSubscriptionInfo(cid, startDate, expireDate, isHoldAccount);
                purchasedSubscriptionInfoList.add(purchasedSubscriptionInfo);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return purchasedSubscriptionInfoList;
    }

    public void removeBookshelf(String shelfUuid) {
        acquireDatabase();
        try {
            SQLiteDatabase db = getWritableDb();
            db.beginTransaction();
            try {
                String where = "UUID=?";
                // Deletes only the shelf's rows in BOOKSHELF_CONTENT_LIST; its BOOKSHELF_INFO and
                // BOOKSHELF_INFO_CHANGED rows remain. The transaction commits only when a row was
                // removed.
                if (0 < db.delete("BOOKSHELF_CONTENT_LIST", where, new String[]{String.valueOf(shelfUuid)})) {
                    db.setTransactionSuccessful();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        } finally {
            releaseDatabase();
        }
    }

    /***
     * readRssListに格納したGUIDリストの中身をDBに保存する。
     * @param readRssList 新しいGUIDリスト
     * @return 結果。trueなら成功。falseなら失敗
     */
    public boolean replaceReadRssGuids(ArrayList<String> readRssList) {
        // DBの中身を削除してから読み込んだリストをセットする
        final ArrayList<String> list = new ArrayList<String>(readRssList);
        acquireDatabase();
        try {
            SQLiteDatabase db = getWritableDb();
            boolean result = true;
            db.beginTransaction();
            try {
                // Same delete-then-insert pattern as replaceRssList. An insert returning -1 stops
                // the loop, but the rows already written are still committed.
                db.delete("READ_RSS_GUID_LIST", null, null);

                for (String guid : list) {
                    ContentValues cv = new ContentValues();
                    cv.put("GUID", guid);
                    if (-1L == db.insert("READ_RSS_GUID_LIST", null, cv)) {
                        result = false;
                        break;
                    }
                }
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                return false;
            } finally {
                db.endTransaction();
            }
            return result;
        } finally {
            releaseDatabase();
        }
    }

    /**
     * 指定したテーブルが存在するかどうかを返す
     *
     * @param tableNm チェックするテーブル名
     * @return 存在する場合はtrue
     */
    public final boolean hasTable(SQLiteDatabase db, String tableNm) {
        String[] cols = new String[]{"name"};
        // type='table' excludes views and indexes with the same name.
        String[] selectionArg = new String[]{"table", tableNm};
        Cursor c = db.query("sqlite_master", cols,
                "type=? AND name=?",
                selectionArg, null, null, null);
        if (c == null) {
            return false;
        }
        try {
            // No row means no such table.
            if (!c.moveToFirst()) {
                return false;
            }
            return (0 < c.getCount());
        } finally {
            c.close();
        }
    }

    /**
     * 指定したcidのContentListエントリを削除する
     */
    public void deleteContentListEntry(String cid) throws SQLException {
        // Delegates to contentListManager; an SQLException propagates.
        contentListManager.deleteEntry(cid);
    }

    public boolean saveDownloadDates(List<Pair<String, Date>> downloadDates) {
        acquireDatabase();
        try {
            SQLiteDatabase db = getWritableDb();
            boolean result = false;

            db.beginTransaction();
            try {
                for (Pair<String, Date> downloadDate : downloadDates) {
                    // DOWNLOAD_DATE is the one column updateContentDate writes without also
                    // setting CHANGED. All pairs share one transaction.
                    updateContentDate(db, downloadDate.first, "DOWNLOAD_DATE", downloadDate.second);
                }
                db.setTransactionSuccessful();
                result = true;
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
            return result;
        } finally {
            releaseDatabase();
        }
    }

    public final void copyTableToNewDb(SQLiteDatabase oldDb, String tableName) {
        // Tables absent from this database are skipped silently.
        if (!hasTable(oldDb, tableName)) return;

        // SELECT * copies by position, so the new_db table must have the same number and order of
        // columns. new_db must be attached, as migrateLegacyTables does before calling this.
        oldDb.execSQL("INSERT OR IGNORE INTO new_db." + tableName
                + " select * from " + tableName);
    }

    // TAG_GROUP_ で始まる名前のテーブルをすべて削除する
    public final void dropTagGroupTables(SQLiteDatabase db) {
        // Reads the table list from sqlite_master ordered by name.
        Cursor c = db.rawQuery("select name from sqlite_master where type='table' order by name;", null);
        if (c == null) return;
        try {
            while (c.moveToNext()) {
                if (c.isNull(0)) continue;

                String tableName = c.getString(0);
                if (tableName.startsWith("TAG_GROUP_")) {
                    // The name comes from sqlite_master, so the table exists at this point and
                    // DROP without IF EXISTS succeeds.
                    db.execSQL("DROP TABLE " + tableName + ";");
                }
            }
        } finally {
            c.close();
        }
    }

    public boolean setBookMarkPage(String cid, int page) {
        acquireDatabase();
        try {
            SQLiteDatabase db = getWritableDb();
            db.beginTransaction();
            try {
                // Writes the NUMBER column of BOOKMARK_NUMBER for the content, not a BOOKMARK_PAGE
                // row. updateBookmarkNumber handles its own SQLException, so this catch sees only
                // exceptions that escape it.
                updateBookmarkNumber(db, cid, page);
                db.setTransactionSuccessful();
                return true;
            } catch (SQLException e) {
                e.printStackTrace();
                return false;
            } finally {
                db.endTransaction();
            }
        } finally {
            releaseDatabase();
        }
    }

    public boolean saveCustomImage2Timestamp(String cid, long time) {
        acquireDatabase();
        try {
            SQLiteDatabase db = getWritableDb();
            db.beginTransaction();
            try {
                ContentValues cv = new ContentValues();
                cv.put("CID", cid);
                cv.put("CUSTOM_IMAGE2_TIMESTAMP", time);
                String query = "CID=?";
                String[] queryParams = new String[1];
                queryParams[0] = cid;
                // Same upsert as saveCustomImageTimestamp, but for CUSTOM_IMAGE2_TIMESTAMP.
                if (db.update("DOWNLOADED_COVER_TIMESTAMP", cv, query, queryParams) == 0) {
                    db.insert("DOWNLOADED_COVER_TIMESTAMP", null, cv);
                }
                db.setTransactionSuccessful();
                return true;
            } catch (SQLException e) {
                return false;
            } finally {
                db.endTransaction();
            }
        } finally {
            releaseDatabase();
        }
    }

    public final void loadCurrentDownloadableEpisodes(ArrayList<DailyEpisodeSettingInfo.CurrentDownloadableContentsInfo> cDContentsArray) {
        String currentDownText = (String)queryScalarValue("CURRENT_DOWNLOADABLE_EPISODE", "DAILY_EPISODE_SETTING", null, null, true);
        // Nothing is stored, so the caller's list is left unchanged.
        if (currentDownText == null) {
            return;
        }
        // The text is turned into bytes with the platform default charset before parsing.
        DailyEpisodeConnectTools.parseCurrentDownloadableEpisode2(currentDownText.getBytes(), cDContentsArray);
    }

    public boolean saveContentsInfos(ArrayList<ContentsInfo> downloadContentsArray) {
        acquireDatabase();
        try {
            SQLiteDatabase db = getWritableDb();
            boolean result = false;
            db.beginTransaction();
            try {
                for (int i = 0; i < downloadContentsArray.size(); i++) {
                    // Reads the current DOWNLOAD_LIST row on the same transaction, before it is
                    // overwritten.
                    ContentsInfo currentContentInfo = findContentsInfo(db, downloadContentsArray.get(i).contentId);
                    //すでにDB上にLookInsideコンテンツとして保存されていた場合は、そのコンテンツをLookInsideコンテンツとみなさない。
                    if((currentContentInfo != null) && (currentContentInfo.isLookInside)) {
                        // Changes the caller's object, so after this call the list's isLookInside
                        // flags match what was written.
                        downloadContentsArray.get(i).isLookInside = false;
                    }
                    saveDownloadContents(db, downloadContentsArray.get(i));
                }
                db.setTransactionSuccessful();
                result = true;

            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
            return result;
        } finally {
            releaseDatabase();
        }
    }

    public final boolean saveDownloadContents(SQLiteDatabase db, ContentsInfo downloadContent)
            throws SQLException {
        ContentValues cv = new ContentValues();
        cv.put("CID", downloadContent.contentId);
        cv.put("NAME", downloadContent.name);
        cv.put("FORMAT", downloadContent.format);
        cv.put("PAGE_NUM", downloadContent.pageNum);
        cv.put("SCROLL_MODE", downloadContent.scrollMode);
        cv.put("IMG_FNAME", downloadContent.imageFileName);
        cv.put("IMG_SUFFIX", downloadContent.imageSuffix);
        cv.put("TEXT_SUFFIX", downloadContent.textSuffix);
        cv.put("COVER_TYPE", downloadContent.coverType);
        cv.put("M_IMG_W", downloadContent.mediumImageWidth);
        cv.put("M_IMG_H", downloadContent.mediumImageHeight);
        cv.put("L_IMG_W", downloadContent.largeImageWidth);
        cv.put("L_IMG_H", downloadContent.largeImageHeight);
        cv.put("CVER", downloadContent.contentVersion);
        // Encodes the language list with a marker token first. Example: ["en", "ja"] gives
        // "MULTI,en,ja". A multi-language content with no languages gives "MULTI", which
        // readContentsInfo reads back as not multi-language.
        String multiDefault = "DEFAULT";
        if (downloadContent.isMultiLanguage) {
            StringBuilder sb = new StringBuilder("MULTI");
            for (int i = 0; i < downloadContent.languages.size(); i++) {
                sb.append(",");
                sb.append(downloadContent.languages.get(i));
            }
            multiDefault = sb.toString();
        }
        cv.put("LANGUAGE", multiDefault);

        // Example: index views [3, 7] give "ENABLE,3,7"; disabled gives "DISABLE".
        String indexView = "DISABLE";
        if (downloadContent.isIndexViewEnabled) {
            StringBuilder sb = new StringBuilder("ENABLE");
            for (int i = 0; i < downloadContent.indexViews.size(); i++) {
                sb.append(",");
                sb.append(downloadContent.indexViews.get(i));
            }
            indexView = sb.toString();
        }
        cv.put("INDEXVIEW", indexView);
        cv.put("JSON_SUFFIX", downloadContent.jsonSuffix);

        // Example: daily pages [1, 5] give "DAILY,1,5"; a non-daily content gives "NONE".
        String dailyPageValue = "NONE";
        if (downloadContent.isDaily) {
            StringBuilder sb = new StringBuilder("DAILY");
            for (int i = 0; i < downloadContent.dailyPages.size(); i++) {
                sb.append(",");
                sb.append(downloadContent.dailyPages.get(i));
            }
            dailyPageValue = sb.toString();
        }
        cv.put("DAILYPAGE", dailyPageValue);

        // Indexes are written only for daily content with at least one index; readContentsInfo
        // reads them only when DAILYPAGE has pages.
        String dailyIndexValue = "NONE";
        if (downloadContent.isDaily && downloadContent.dailyIndexes != null && downloadContent.dailyIndexes.size() > 0) {
            StringBuilder sb = new StringBuilder("DAILY");
            for (int i = 0; i < downloadContent.dailyIndexes.size(); i++) {
                sb.append(",");
                sb.append(downloadContent.dailyIndexes.get(i));
            }
            dailyIndexValue = sb.toString();
        }
        cv.put("DAILYINDEX", dailyIndexValue);
        cv.put("ORIENTATION", downloadContent.orientation);
        int lookInside = 0;
        if (downloadContent.isLookInside) {
            lookInside = 1;
        }
        cv.put("LOOKINSIDE", lookInside);
        cv.put("PERMISSION_HEAD", downloadContent.permissionHead);
        cv.put("PERMISSION_TAIL", downloadContent.permissionTail);
        // Formatted with the same dateFormat that readContentsInfo parses with.
        cv.put("DOWNLOADED_DATE", dateFormat.format(downloadContent.downloadedDate));

        String where = "CID=?";
        // Update-then-insert by CID; the whole row is replaced with these values.
        if (db.update("DOWNLOAD_LIST", cv, where, new String[]{String.valueOf(downloadContent.contentId)}) == 0) {
            String nullStr = "";
            // false only when the insert reports -1; a successful update always returns true.
            if (-1L == db.insert("DOWNLOAD_LIST", nullStr, cv)) {
                return false;
            }
        }
        return true;
    }

    public boolean saveResumePage(String cid, ResumePageData data) {
        acquireDatabase();
        try {
            SQLiteDatabase db = getWritableDb();

            // A null data object returns false inside the try, so releaseDatabase still runs.
            if (data == null) {
                return false;
            }

            boolean result = false;
            db.beginTransaction();
            try {
                // One upsert in its own transaction. An SQLException rolls it back and leaves the
                // result false without printing.
                upsertResumePage(db, cid, data);

                db.setTransactionSuccessful();
                result = true;
            } catch (SQLException e) {
                // エラー：再開データ保存失敗
            } finally {
                db.endTransaction();
            }

            return result;
        } finally {
            releaseDatabase();
        }
    }

    public void upsertResumePage(SQLiteDatabase db, String cid, ResumePageData data) {
        ContentValues cv = new ContentValues();
        cv.put("CID", cid);
        cv.put("PAGE", data.getPageNumber());
        cv.put("EX1", data.getEx1());
        cv.put("EX2", data.getEx2());
        cv.put("EX3", data.getEx3());
        cv.put("PAGEREF", data.getPageRef());

        String where = "CID=?";
        // Update-then-insert by CID on the caller's db. An SQLException propagates to the caller,
        // whose transaction decides the outcome.
        if (db.update("RESUME_PAGE", cv, where, new String[]{String.valueOf(cid)}) == 0) {
            String nullStr = "";
            db.insert("RESUME_PAGE", nullStr, cv);
        }
    }

    public boolean saveBookMarks(int type, ArrayList<BookMarkListItem> bookmarks) {
        // An empty list returns false without touching the database.
        if (bookmarks.isEmpty()) {
            return false;
        }
        acquireDatabase();
        try {
            SQLiteDatabase db = getWritableDb();
            boolean result = false;
            db.beginTransaction();
            try {
                // Type 1 upserts every item; any other type deletes every item's row by its joined
                // key.
                switch (type) {
                    case 1:
                        for (int i = 0; i < bookmarks.size(); i++) {
                            saveBookmark(db, bookmarks.get(i));
                        }
                        break;
                    default:
                        for (int i = 0; i < bookmarks.size(); i++) {
                            deleteBookMark(db, bookmarks.get(i));
                        }
                }
                db.setTransactionSuccessful();
                result = true;

            } catch (SQLException e) {
                e.printStackTrace();
                Log.e("PUBLIS", "MGDatabaseManager:setBookMarkPageSafe error" + e.toString());
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("PUBLIS", "MGDatabaseManager:addBookMarkInfo error" + e.toString());
            } finally {
                db.endTransaction();
            }
            return result;
        } finally {
            releaseDatabase();
        }
    }

    public final boolean deleteBookMark(SQLiteDatabase db, BookMarkListItem info)
            throws SQLException {
        String where = "BID = ?";
        // The bookmark key is built as saveBookmark builds it: the content id followed directly by
        // the bookmark date, with no separator. For example, content "abc" and date 1500 give
        // "abc1500".
        String bid = "" + info.getContentId() + info.getBookmarkDate();
        // True when a row with that key was removed.
        return 0 < db.delete("BOOKMARK_PAGE", where, new String[]{bid});
    }

    public int loadBookMarks(List<BookMarkListItem> result, String cid) {
        acquireDatabase();
        try {
            SQLiteDatabase db = getReadableDb();
            return queryBookMarks(db, result, cid);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        } finally {
            releaseDatabase();
        }
    }

    public final int queryBookMarks(SQLiteDatabase db, List<BookMarkListItem> result, String cid) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT CID,PAGE,EX1,EX2,EX3,BOOKMARK_DESCRIPTION,BOOKMARK_DATE,PAGEREF");
        sql.append(" FROM ").append("BOOKMARK_PAGE");
        String[] args = null;
        // A null cid reads the bookmarks of every content.
        if (null != cid) {
            sql.append(" WHERE CID=?;");
            args = new String[]{cid};
        } else {
            sql.append(";");
        }
        Cursor c = db.rawQuery(sql.toString(), args);
        try {
            c.moveToFirst();
            // Returns the row count; 0 leaves the caller's list unchanged.
            int th = c.getCount();
            if (0 >= th) {
                return 0;
            }
            do {
                BookMarkListItem info = new BookMarkListItem();
                if (!c.isNull(0)) {
                    info.setContentId(c.getString(0));
                }
                if (!c.isNull(1)) {
                    info.setPage(c.getInt(1));
                }
                if (!c.isNull(2)) {
                    info.setEx1(c.getInt(2));
                }
                if (!c.isNull(3)) {
                    info.setEx2(c.getInt(3));
                }
                if (!c.isNull(4)) {
                    info.setEx3(c.getInt(4));
                }
                if (!c.isNull(5)) {
                    info.setDescription(c.getString(5));
                }
                if (!c.isNull(6)) {
                    // BOOKMARK_DATE is stored as text but read with getLong; SQLite converts
                    // numeric text.
                    info.setBookmarkDate(Long.valueOf(c.getLong(6)));
                }
                if (!c.isNull(7)) {
                    info.setPageRef(c.getString(7));
                }
                result.add(info);
            } while (c.moveToNext());
            return th;
        } finally {
            c.close();
        }
    }

    /**
     * 本棚情報をDBに保存する
     *
     * @return 保存成功の場合はtrue、それ以外はfalse
     */
    public boolean saveBookshelf(Bookshelf bookshelf) {
        acquireDatabase();
        try {
            boolean result = false;
            SQLiteDatabase db = getWritableDb();
            db.beginTransaction();
            try {
                ContentValues cv = new ContentValues();
                putBookshelfValues(
                        cv,
                        bookshelf.getId(),
                        bookshelf.getName(),
                        bookshelf.getDescription(),
                        Bookshelf.SortType.toInt(bookshelf.getSortType()),
                        Bookshelf.ShelfType.toInt(bookshelf.getShelfType()));
                String where = "UUID=?";
                // Upsert by UUID on BOOKSHELF_INFO. BOOKSHELF_INFO_CHANGED is not touched.
                if (db.update("BOOKSHELF_INFO", cv, where, new String[]{String.valueOf(bookshelf.getId())}) == 0) {
                    db.insert("BOOKSHELF_INFO", null, cv);
                }
                db.setTransactionSuccessful();
                result = true;
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
            return result;
        } finally {
            releaseDatabase();
        }
    }


    /** 指定されたBookshelfの内容をDBへ保存する
     * 現在の登録データを全て削除してから保存します。
     * @param shelves {@link Bookshelf} のリスト
     * @return 成功時はtrue失敗時はfalse
     */
    public final boolean saveBookshelves(SQLiteDatabase db, ArrayList<Bookshelf> shelves)
    {
        boolean result = false;
        try {
            //現在の登録データを削除します。
            db.delete("BOOKSHELF_INFO", null, null);
            for (Bookshelf oneShelf : shelves) {
                ContentValues values = new ContentValues();
                this.putBookshelfValues(values,
                                        oneShelf.getId(),
                                        oneShelf.getName(),
                                        oneShelf.getDescription(),
                                        Bookshelf.SortType.toInt(oneShelf.getSortType()),
                                        Bookshelf.ShelfType.toInt(oneShelf.getShelfType()));
                db.insert("BOOKSHELF_INFO", null, values);
            }
            // true means no SQLException was thrown.
            result = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    /** 指定されたBookshelfに所属するコンテンツ名のリストをDBへ保存します。
     * @param bookshelfId 保存先のBookshelfID
     * @param contentsNames 保存するコンテンツ名のリスト */
    public boolean addBookshelfContents(String bookshelfId, ArrayList<String> contentsNames)
    {
        boolean result = false;
        this.acquireDatabase();
        try {
            //一括削除＋追加の形にします。
            removeBookshelf(bookshelfId);

            SQLiteDatabase db = this.getWritableDb();
            db.beginTransaction();
            try {
                for (String contentId : contentsNames) {
                    ContentValues values = new ContentValues();
                    values.put("UUID", bookshelfId);
                    values.put("CID", contentId);
                    //保存できるものがあれば保存して、あとでまとめてsetTransactionSuccessful()
                    db.insert("BOOKSHELF_CONTENT_LIST", null, values);
                }
                // Committed once after every insert.
                db.setTransactionSuccessful();
                result = true;
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        } finally {
            this.releaseDatabase();
        }
        return result;
    }

    /** 指定されたBookshelfにコンテンツIDリストを保存します。
     * @param bookshelfId 保存先のBookshelfID
     * @param contentsIds 保存するコンテンツIDのリスト */
    public boolean addBookshelfContentIds(String bookshelfId, List<String> contentsIds) {
        boolean result = false;

        this.acquireDatabase();
        try {
            SQLiteDatabase db = getWritableDb();
            db.beginTransaction();
            try {
                for (String contentId: contentsIds) {
                    // Appends without checking for existing rows, so repeating a content id
                    // creates duplicate membership rows, each with a new autoincrement ID.
                    insertBookshelfContent(db, bookshelfId, contentId);
                }
                db.setTransactionSuccessful();
                result = true;
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        } finally {
            this.releaseDatabase();
        }
        return result;
    }

    /** 指定されたbookshelfIdに指定されたコンテンツIDをDBに追加します。
     * updateは行いません。
     * @param bookshelfId 本棚ID
     * @param contentId コンテンツID
     * @throws SQLException */
    public final void insertBookshelfContent(SQLiteDatabase db, String bookshelfId, String contentId) throws SQLException
    {
        ContentValues values = new ContentValues();
        values.put("UUID", bookshelfId);
        values.put("CID", contentId);
        // ID is assigned by autoincrement. An SQLException propagates to the caller.
        db.insert("BOOKSHELF_CONTENT_LIST", null, values);
    }

    /*
     * 本棚・ライブラリで使用する、各データベース項目更新用メソッド
     * 開封ステータスが未開封→開封済みに移るタイミングに開封日を取得するためのメソッド。
     * @param contentId 開封したコンテンツID
     * @param date 開封した時点の日時
     * @return 更新（挿入）成功の場合はtrue、失敗の場合はfalse
     */
    public boolean updateLastOpenDate(String contentId, Date date)
    {
        boolean result = false;

        this.acquireDatabase();
        try {
            SQLiteDatabase db = getWritableDb();
            db.beginTransaction();
            try {
                // LAST_OPEN_DATE is written together with CHANGED 1 by updateContentDate.
                updateContentDate(db, contentId, "LAST_OPEN_DATE", date);
                db.setTransactionSuccessful();
                result = true;
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        } finally {
            this.releaseDatabase();
        }

        return result;
    }

    /**
     * 「DOWNLOAD_DATE」または「LAST_OPEN_DATE」カラムを更新します。
     * 「DOWNLOAD_DATE」以外の場合は「CHANGED」カラムも更新されます。
     * @param db トランザクション開始済みのSQLiteDatabaseインスタンス
     * @param contentId 更新対象のコンテンツID
     * @param columnName 「DOWNLOAD_DATE」または「LAST_OPEN_DATE」
     * @param date 保存する日時(ミリ秒で保存)
     * @return 常にtrue
     */
    public final boolean updateContentDate(SQLiteDatabase db, String contentId, String columnName, Date date) throws SQLException {
        ContentValues values = new ContentValues();
        // Example: a Date of 1500 ms stores 1500. A new row gets only CID, the date and possibly
        // CHANGED; FINISH_READING takes its schema default.
        values.put("CID", contentId);
        values.put(columnName, date.getTime());
        if (!columnName.equals("DOWNLOAD_DATE")) {
            values.put("CHANGED", 1);
        }

        // Update first by CID; the insert below runs only when no row exists.
        int updateResult = db.update("SHELF_CONTENT_INFO",
                                     values,
                                     "CID=?",
                                     new String[]{contentId});
        // 1つも更新されなかったは挿入
        if (updateResult == 0) {
            db.insert("SHELF_CONTENT_INFO", null, values);
        }

        return true;
    }

    /**
     * contentsInfoの中に格納された値でDBの更新を行う
     * @param contentsInfo 更新対象のコンテンツ情報
     */
    public void updateContentsInfo(ContentsInfo contentsInfo)
    {
        this.acquireDatabase();
        try {
            SQLiteDatabase db = getWritableDb();
            db.beginTransaction();
            try {
                // Writes the row as given. Unlike saveContentsInfos, it does not compare with the
                // stored LookInside flag.
                saveDownloadContents(db, contentsInfo);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                db.endTransaction();
            }
        } finally {
            this.releaseDatabase();
        }
    }

    /**
     * コンテンツ毎のブックマーク番号を更新します。
     * @param container Pairインスタンスがコンテンツ毎の、first にコンテンツID、second にブックマーク番号が格納されたコレクション
     * @return 成功時は true 失敗時は false
     */
    public boolean updateBookmarkNumbers(List<Pair<String, Integer>> container) {
        boolean result = false;

        this.acquireDatabase();
        try {
            SQLiteDatabase db = getWritableDb();
            db.beginTransaction();
            try {
                for (Pair<String, Integer> pair : container) {
                    // All pairs share one transaction. updateBookmarkNumber handles its own
                    // SQLException, so one failed pair does not stop the loop.
                    updateBookmarkNumber(db, pair.first, pair.second);
                }

                db.setTransactionSuccessful();
                result = true;
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        } finally {
            this.releaseDatabase();
        }

        return result;
    }

    /**
     * コンテンツのブックマーク番号を保存する
     * 不等号等のチェックは行わない
     * @param db 書き込み可能なDB
     * @param contentId コンテンツID
     * @param number ブックマーク番号
     */
    public final boolean updateBookmarkNumber(SQLiteDatabase db, String contentId, int number) {
        boolean result = false;
        try {
            ContentValues values = new ContentValues();
            values.put("CID", contentId);
            values.put("NUMBER", number);

            // Upsert by CID on the caller's db.
            int updateResult = db.update("BOOKMARK_NUMBER",
                    values,
                    "CID=?",
                    new String[]{contentId});
            // 1レコードも更新されなかったので新規挿入
            if (updateResult == 0) {
                db.insert("BOOKMARK_NUMBER", "", values);
            }
            result = true;
        } catch (SQLException e) {
            // Printed and reported as false; the caller's transaction continues.
            e.printStackTrace();
        }

        return result;
    }

    /** 最後に取得したカバー情報のタイムスタンプをDBに保存する。
     * @return トランザクションが正常にコミットされたらtrueを、それ以外はfalseを返す */
    public boolean updateDownloadedCoverTimestamp(String contentId, long newTimeStamp) {
        boolean result = false;

        this.acquireDatabase();
        try {
            SQLiteDatabase db = getWritableDb();
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put("CID", contentId);
                // Only COVER_TIMESTAMP is written; the custom image timestamps keep their values.
                values.put("COVER_TIMESTAMP", newTimeStamp);

                int updateResult = db.update("DOWNLOADED_COVER_TIMESTAMP",
                                             values,
                                             "CID=?",
                                             new String[]{contentId});

                if (updateResult == 0) {
                    // 1つも更新されなかったので挿入
                    db.insert("DOWNLOADED_COVER_TIMESTAMP", null, values);
                }

                db.setTransactionSuccessful();
                result = true;
            } catch (SQLException e) {
                result = false;
            } finally {
                db.endTransaction();
            }
        } finally {
            this.releaseDatabase();
        }

        return result;
    }

    /** 端末にダウンロードされたコンテンツのタイムスタンプを読み込みます。
     * @param timeStamps 読み込んだタイムスタンプの格納先
     * @return 読み込んだデータ件数。データが無い場合は0。 */
    public int loadCoverTimestamps(HashMap<String, TimeStamps> timeStamps) {
        int queryCount = 0;

        this.acquireDatabase();
        try {
            SQLiteDatabase db = getWritableDb();

            Cursor cursor = null;
            try {
                cursor = db.rawQuery(
                    "SELECT CID, COVER_TIMESTAMP, CUSTOM_IMAGE_TIMESTAMP, CUSTOM_IMAGE2_TIMESTAMP FROM DOWNLOADED_COVER_TIMESTAMP",
                    null);

                // An empty table or a null cursor returns 0 and leaves the map unchanged.
                if (cursor == null || !cursor.moveToFirst() || cursor.getCount() == 0) {
                    return 0;
                }

                do {
                    // A row needs a CID and at least one non-NULL timestamp. Example: (A, NULL, 5,
                    // NULL) stores TimeStamps(0, 5, 0), while (A, NULL, NULL, NULL) is skipped.
                    if (!cursor.isNull(0) && (!cursor.isNull(1) || !cursor.isNull(2) || !cursor.isNull(3))) {
                        String contentId = cursor.getString(0);
                        long timeStamp = cursor.isNull(1) ? 0 : cursor.getLong(1);
                        long customImageTimeStamp = cursor.isNull(2) ? 0 : cursor.getLong(2);
                        long customImage2TimeStamp = cursor.isNull(3) ? 0 : cursor.getLong(3);
                        // An existing map entry for the same content id is replaced.
                        timeStamps.put(contentId, new TimeStamps(timeStamp, customImageTimeStamp, customImage2TimeStamp));
                        queryCount++;
                    }
                } while (cursor.moveToNext());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } finally {
            this.releaseDatabase();
        }

        return queryCount;
    }

    /** 指定されたテーブルに指定された値を保存する */
    public final boolean insertRow(String tableName, ContentValues contentValues) {
        boolean result = false;

        this.acquireDatabase();
        try {
            SQLiteDatabase db = getWritableDb();
            db.beginTransaction();
            try {
                // A single insert in its own transaction; true means no SQLException was thrown.
                db.insert(tableName, null, contentValues);
                db.setTransactionSuccessful();
                result = true;
            } catch (SQLException e) {
                result = false;
            } finally {
                db.endTransaction();
            }
        } finally {
            this.releaseDatabase();
        }

        return result;
    }

    /** レンタルしたコンテンツのレンタル情報をDBへ保存します。
     * @param contentId ユーザーがレンタルしたコンテンツID
     * @param workId ユーザーがレンタルしたコンテンツが属するワークID
     * @param rentalRightsId ユーザーがレンタルに使った特典ID
     * @param rentalStartDate レンタル開始日時を表すDate
     * @param rentalStopDate レンタル終了日時を表すDate
     * @return contentIdがnullの場合はfalse、それ以外はtrue
     */
    public boolean insertRentalOfContents(String contentId, String workId, int rentalRightsId, Date rentalStartDate, Date rentalStopDate)
    {
        if (contentId == null) {   // contentIdが未定義ならばDBへはなにも記録しない
            return false;
        }
        this.acquireDatabase();
        try {
            SQLiteDatabase db = this.getWritableDb();
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put("CID", contentId);
                values.put("WORK_ID", workId);
                values.put("PPV_RENTAL_RIGHTS_ID", rentalRightsId);
                // Both dates are formatted with the shared dateFormat; getRentalRight returns them
                // as these strings.
                values.put("RENTAL_START_DATE", dateFormat.format(rentalStartDate));
                values.put("RENTAL_STOP_DATE", dateFormat.format(rentalStopDate));
                // CID is the primary key, and insert reports a conflict by returning -1 rather
                // than throwing, so a second rental for the same content is not stored.
                db.insert("RENTAL_OF_CONTENTS_LIST_USING_COIN", null, values);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        } finally {
            this.releaseDatabase();
        }

        // Returns true for any non-null content id, even when the insert stored nothing.
        return true;
    }

    /**
     * Bookshelfの値をContentValuesに当てはめるための専用メソッド。
     * @param values 入れてほしいContentValues Nullであってはいけません。
     * @param uuid bookshelfのuuid
     * @param name bookshelfName
     * @param description bookshelfDescription
     * @param sortType 並び順種別
     * @param typeBookshelf bookshelfの種類
     */
    public final void putBookshelfValues(
        ContentValues values, String uuid, String name, String description, int sortType, int typeBookshelf)
    {
        // Every call sets the same five keys, so one ContentValues can be refilled for each row,
        // as createDefaultShelves does.
        values.put("UUID", uuid);
        values.put("NAME", name);
        values.put("DESCRIPTION", description);
        values.put("SORT_TYPE", sortType);
        values.put("SHELF_TYPE", typeBookshelf);
    }

    public void resetListLastUp() {
        // Writes a fixed initial value under LIST_LASTUP through putPreference, which commits
        // synchronously.
        String initialLastUp = "00000000000000";
        putPreference("LIST_LASTUP", initialLastUp);
    }

    //<editor-fold desc="購入済み定期購読情報DB(必要最低限)">
    /** サブスクの情報をDBへ設定します。
     * @param subscriptionInfo */
    public boolean setPurchasedSubscriptionInfo2(SQLiteDatabase db, PurchasedSubscriptionInfo subscriptionInfo)
    {
        // A null db or null info is logged and returns false without writing.
        if ((db == null) || (subscriptionInfo == null)) {
            Log.e("PUBLIS", "MGDatabaseManager:setPurchasedSubscriptionInfo() Bad condition");
            return false;
        }

        String contentId = subscriptionInfo.getContentId();
        Date startDate = subscriptionInfo.getStartDate();
        Date expireDate = subscriptionInfo.getExpireDate();
        boolean isHoldAccount = subscriptionInfo.isHoldAccount();

        ContentValues value = new ContentValues();
        value.put("CID", contentId);
        // A null date is stored as NULL instead of being formatted.
        String startDateStr = (startDate != null ? dateFormat.format(startDate) : null);
        value.put("START_DATE", startDateStr);
        String expireDateStr = (expireDate != null ? dateFormat.format(expireDate) : null);
        value.put("EXPIRE_DATE", expireDateStr);
        value.put("IS_HOLD_ACCOUNT", isHoldAccount);

        // REPLACE inserts the row or replaces the existing row with the same CID; -1 means the
        // statement failed.
        int rowId = (int) db.replace("PURCHASED_SUBSCRIPTION_INFO", null, value);
        //replace()の返り値が-1だったら失敗。
        boolean success = (rowId != -1);
        return success;
    }

    /** 購入済み定期購読情報をDBから消します。
     * @param contentID 消したい定期購読のコンテンツID */
    public boolean deletePurchasedSubscriptionInfo2(SQLiteDatabase db, String contentID)
    {
        if ((db == null) || (contentID == null)) {
            Log.e("PUBLIS", "MGDatabaseManager:deletePurchasedSubscriptionInfo() Bad condition");
            return false;
        }
        String whereClause = "CID=?";
        String[] whereArgs = new String[] {contentID};
        // Deleting a content that has no row returns false.
        int deletedRows = db.delete("PURCHASED_SUBSCRIPTION_INFO",
                                    whereClause,
                                    whereArgs);
        //消したレコードが0以下の場合は成功させません。
        boolean success = (deletedRows >= 1);
        return success;
    }
    //</editor-fold>

    public boolean insertOnlineContentsListItem(SQLiteDatabase db,
            String contentId, boolean markChanged, Date downloadDate, int flags,
            String status, String sharedWorkId, String subscriptionWorkId, String timeStamp,
            String contentsRightsId, boolean isVisible, boolean deleteExternally) {
        // Delegates every argument unchanged to contentListManager on the caller's db.
        return contentListManager.insertOnlineContentsListItem(
                db, contentId, markChanged, downloadDate, flags, status, sharedWorkId,
                subscriptionWorkId, timeStamp, contentsRightsId, isVisible, deleteExternally);
    }

    public void storeOnlineContentsListItem(MGOnlineContentsListItem item) {
        // Delegates to contentListManager.
        contentListManager.storeOnlineContentsListItem(item);
    }

    /**
     * DAILY_EPISODE_SETTINGを追加します。
     * @param workId_token WORK_ID_TOKEN値。
     * @param startDate START_DATE値(yyyymmddのString)
     * @param startEpisode START_EPISODE値
     * @return 成功の場合はtrue 失敗の場合はfalseを返します。
     */
    public boolean insertDailyEpisodeSetting(String workId_token, String startDate, int startEpisode, String deliveryState, String currentDownloadable) {
        ContentValues values = new ContentValues();
        values.put("WORK_ID_TOKEN", workId_token);
        values.put("START_DATE", startDate);
        values.put("START_EPISODE", startEpisode);
        values.put("CURRENT_DOWNLOADABLE_EPISODE", currentDownloadable);
        values.put("DELIVERY_STATE", deliveryState);
        // A single insert through insertRow. WORK_ID_TOKEN is the primary key, and the getters
        // read the first row without a WHERE clause.
        return this.insertRow("DAILY_EPISODE_SETTING"
                , values);
    }

    /**
     * DAILY_EPISODE_SERIESを追加します。
     * @param individual_sequential_delivery_id INDIVIDUAL_SEQUENTIAL_DELIVERY_IDの値。
     * @param workId_token WORK_ID_TOKEN値。
     * @param title TITLE値
     * @param latestEpisode LATEST_SERIES_EPISODE値
     * @param coverUrl COVER_URL値(バナーのURL)
     * @return 成功の場合はtrue 失敗の場合はfalseを返します。
     */
    public boolean insertDailyEpisodeSeries(String individual_sequential_delivery_id,
                                            String workId_token,
                                            String title,
                                            int latestEpisode,
                                            String coverUrl) {
        ContentValues values = new ContentValues();
        values.put("INDIVIDUAL_SEQUENTIAL_DELIVERY_ID", individual_sequential_delivery_id);
        values.put("WORK_ID_TOKEN", workId_token);
        values.put("TITLE", title);
        values.put("LATEST_SERIES_EPISODE", latestEpisode);
        values.put("COVER_URL", coverUrl);
        // A single insert through insertRow, keyed by INDIVIDUAL_SEQUENTIAL_DELIVERY_ID.
        return this.insertRow("DAILY_EPISODE_SERIES"
                , values);
    }

    /**
     * 日刊のテーブルの項目をデータ全て削除します。
     * @param clearTarget 消去対象のテーブル名
     */
    public void clearDailyEpisodeTableData2(String clearTarget) {
        this.acquireDatabase();
        try {
            SQLiteDatabase db = getWritableDb();
            // clearTarget is used as the table name; every row of it is deleted as one statement.
            db.delete(clearTarget, null, null);
        } catch (SQLException e) {
            Log.w("PUBLIS", "MGDatabaseManager:clearDailyEpisodeTableData() failed. target: " + clearTarget);
            e.printStackTrace();
        } finally {
            this.releaseDatabase();
        }
    }

    /**
     * 検索SELECT文を行い、結果をdoubleまたはStringの単独の値として返します。
     * selectionのカラムが複数あった場合は、1番目のカラムの値を取得します。
     * @param selection SELECT対象のカラム名（複数カラムの場合はカンマ区切りで指定）
     *                  nullの場合は「*」で全取得となります。
     * @param from SELECT対象のテーブル
     * @param where 検索パラメータ
     * @param whereParameters where句のカラムオブジェクトリスト
     * @param getString doubleで取得したい場合はfalse Stringで取得したい場合はtrue
     * @return 取得した値。取得できなかった場合はnull */
    public final Object queryScalarValue(String selection,
                                      String from,
                                      String where,
                                      String[] whereParameters,
                                      boolean getString) {
        Object result = null;

        this.acquireDatabase();
        // The database is fetched after the acquire; the transaction below wraps only reads and is
        // never marked successful.
        SQLiteDatabase db = this.getReadableDb();
        try {
            StringBuilder query = new StringBuilder("SELECT ");
            db.beginTransaction();

            // Without a selection the query uses "*", and the value returned is the table's first
            // column.
            if (selection == null) {
                query.append("*");
            } else {
                query.append(selection);
            }
            query.append(" FROM ").append(from);

            Cursor cursor;
            if (where == null) {
                cursor = db.rawQuery(query.toString(), null);
            } else {
                // where is appended as written, and only whereParameters are bound.
                query.append(" WHERE ").append(where);
                cursor = db.rawQuery(query.toString(), whereParameters);
            }

            try {
                cursor.moveToFirst();
                if (cursor.getCount() > 0 && !cursor.isNull(0)) {
                    // getString returns the text; otherwise getDouble returns a Double. Example: a
                    // stored START_EPISODE of 12 gives 12.0.
                    result = getString ? cursor.getString(0) : cursor.getDouble(0);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            this.releaseDatabase();
        }

        // Null when the table is empty, the first value is NULL, or the query threw.
        return result;
    }


    //<editor-fold desc="LastReadContents用">
    public LastReadContentInfo getLastReadContents2(String workId, int contentKind) {
        if (workId == null) {
            Log.e("PUBLIS", "MGDatabaseManager:getLastReadContents() contentId is null.");
            return null;
        }
        // replace removes every "MAINICHI_" occurrence, so "MAINICHI_123" and "123" look up the
        // same row, matching how updateLastReadContents2 stores ids.
        String sharedworkId = workId.replace("MAINICHI_", "");
        this.acquireDatabase();
        try {
            SQLiteDatabase db = getReadableDb();
            db.beginTransaction();
            Cursor cursor = null;
            try {
                // The key is (WORK_ID, CONTENT_KIND), so at most one row can match.
                cursor = db.query(true, "LAST_READ_CONTENTS",
                        WORK_CONTENT_COLUMNS, worksIdColumnName + "=? and " + contentKindColumnName + "=?",
                        new String[]{sharedworkId, String.valueOf(contentKind)}, null, null, null, null);
                if (cursor == null) {
                    Log.e("PUBLIS", "MGDatabaseManager:getLastReadContents() cursor is null.");
                    return null;
                }

                if (cursor.moveToFirst() && cursor.getCount() > 0){
                    // Values are read by position in WORK_CONTENT_COLUMNS order. IS_LAST_PAGE
                    // counts as true only when it is 1.
                    return new LastReadContentInfo(
                            cursor.getString(0),    //作品ID
                            cursor.getInt(1),       //コンテンツ種別
                            cursor.getString(2),    //コンテンツID
                            cursor.getLong(3) == 1, //is_last_page
                            cursor.getString(4)     //next_content_id
                    );
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.endTransaction();
            }
        } finally {
            this.releaseDatabase();
        }
        return null;
    }

    public LastReadContentInfo getLastReadContentsByIds(String[] workIds, int contentKind) {
        if (workIds == null) {
            Log.e("PUBLIS", "MGDatabaseManager:getLastReadContents() contentId is null.");
            return null;
        }
        this.acquireDatabase();
        try {
            SQLiteDatabase db = getReadableDb();
            db.beginTransaction();
            Cursor cursor = null;
            try {
                // One placeholder per id, e.g. three ids give "IN (?,?,?)". contentKind is placed
                // in quotes as a literal. The ids are not stripped of "MAINICHI_".
                cursor = db.query(true, "LAST_READ_CONTENTS",
                        WORK_CONTENT_COLUMNS, worksIdColumnName + " IN (" + TextUtils.join(",",
                                Collections.nCopies(workIds.length, "?")) + ")" +
                                " and " + contentKindColumnName + "='" + String.valueOf(contentKind) + "'",
                        workIds, null, null, null, null);
                if (cursor == null) {
                    Log.e("PUBLIS", "MGDatabaseManager:getLastReadContents() cursor is null.");
                    return null;
                }

                // Only the first row is returned, so when several of the works have a record the
                // one chosen depends on SQLite's result order.
                if (cursor.moveToFirst() && cursor.getCount() > 0){
                    return new LastReadContentInfo(
                            cursor.getString(0),    //作品ID
                            cursor.getInt(1),       //コンテンツ種別
                            cursor.getString(2),    //コンテンツID
                            cursor.getLong(3) == 1, //is_last_page
                            cursor.getString(4)     //next_content_id
                    );
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.endTransaction();
            }
        } finally {
            this.releaseDatabase();
        }
        return null;
    }

    /**
     * 最後に読んだコンテンツ管理テーブルを更新します。
     * transactionを内部で作成するバージョンのメソッド
     * @param info 更新・追加する情報(nullは認められません)
     */
    public void updateLastReadContentsSafe2(LastReadContentInfo info) {
        // A null info is logged and returns without acquiring the database.
        if (info == null) {
            Log.e("PUBLIS", "MGDatabaseManager:updateLastReadContentsSafe() LastReadContentInfo is null.");
            return;
        }
        this.acquireDatabase();
        try {
            SQLiteDatabase db = getWritableDb();
            db.beginTransaction();
            try {
                // Runs inside this method's own transaction, which commits both the replace and
                // the group delete together.
                updateLastReadContents2(db, info);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        } finally {
            this.releaseDatabase();
        }
    }

    /**
     * 最後に読んだコンテンツ管理テーブルを更新します。
     * 呼び出し側でbegin/endTransactionを行う必要があります。
     * @param db 書き込み可能なDB
     * @param info 更新・追加する情報(nullは認められません)
     */
    public final void updateLastReadContents2(SQLiteDatabase db, LastReadContentInfo info) {
        if (info == null) {
            Log.e("PUBLIS", "MGDatabaseManager:updateLastReadContents() LastReadContentInfo is null.");
            return;
        }

        String workId = info.getWorkId();
        // Strips "MAINICHI_" so that prefixed and plain ids share one record, as
        // getLastReadContents2 expects.
        workId = workId.replace("MAINICHI_", "");
        ContentValues values = new ContentValues();
        values.put(worksIdColumnName, workId);
        values.put(contentKindColumnName, info.getContentKind());
        values.put(contentIdColumnName, info.getContentId());
        values.put(isLastPageColumnName, info.isLastPage());
        values.put(nextContentIdColumnName, info.getNextContentId());

        // Replaces the row with the same (WORK_ID, CONTENT_KIND) or inserts a new one.
        db.replace("LAST_READ_CONTENTS", null, values);

        List<String> replacer = new ArrayList<>();
        // When the work belongs to one of the two configured id groups, the group's other members
        // lose their records for this kind.
        if (SLIM_CONFIG.keywords.contains(workId)) {
            replacer.addAll(SLIM_CONFIG.keywords);
        } else if (SLIM_CONFIG.blockedKeywords.contains(workId)) {
            replacer.addAll(SLIM_CONFIG.blockedKeywords);
        }
        if (!replacer.isEmpty()) {
            //同じグループの他の作品IDの記録を削除します。
            replacer.remove(workId);
            String query = worksIdColumnName + " IN (" + TextUtils.join(",",
                    Collections.nCopies(replacer.size(), "?")) + ")" +
                    " and " + contentKindColumnName + "='" + String.valueOf(info.getContentKind()) + "'";
            db.delete("LAST_READ_CONTENTS", query,
                    (String[]) replacer.toArray(new String[0]));
        }
    }
    /**
     * 読了済みコンテンツを管理するテーブルを更新します。
     * @param contentId 更新するコンテンツID
     * @param isMono trueの場合はIS_MONOに0、falseの場合は1を保存します
     * @param serialVolume 連載・単行本の巻数
     * @return 処理結果
     */
    public boolean updateAlreadyReadContents(String contentId, boolean isMono, int serialVolume){

        SQLiteDatabase db;
        boolean result = true;
        this.acquireDatabase();
        try {
            db = getWritableDb();
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put("CID", contentId);
                if (isMono) {
                    values.put("IS_MONO", 0);
                } else {
                    values.put("IS_MONO", 1);
                }
                values.put("SERIAL_VOLUME", serialVolume);

                // Upsert by CID into ALREADY_READ_CONTENTS_COMPLETE_LIST.
                int updateResult = db.update(
                    "ALREADY_READ_CONTENTS_COMPLETE_LIST",
                    values,
                    "CID=?", new String[]{contentId});

                // 1つも更新されなかったカラムは挿入
                if (updateResult == 0) {
                    db.insert("ALREADY_READ_CONTENTS_COMPLETE_LIST", null, values);
                }

                db.setTransactionSuccessful();
            } catch (SQLException e) {
                // false on SQLException after the rollback, without printing.
                result = false;
            } finally {
                db.endTransaction();
            }
        } finally {
            this.releaseDatabase();
        }
        return result;
    }
    //</editor-fold>



    /**
     * Ids of the contents registered on the bookshelf (SHELF_CONTENT_INFO), in table order.
     * Does not acquire the database; the caller must hold it.
     */
    public final List<String> loadBookshelfIds(SQLiteDatabase db) {
        List<String> contentIds = new ArrayList<String>();
        Cursor cursor = db.rawQuery("SELECT CID FROM SHELF_CONTENT_INFO", null);
        try {
            // moveToNext starts before the first row, so an empty table gives an empty list.
            while (cursor.moveToNext()) {
                if (!cursor.isNull(0)) {
                    contentIds.add(cursor.getString(0));
                }
            }
        } finally {
            cursor.close();
        }
        return contentIds;
    }

    /** Saves each bookmark with saveBookmark inside the caller's transaction. */
    public final boolean saveBookmarkList(SQLiteDatabase db, List<BookMarkListItem> items) throws SQLException {
        for (BookMarkListItem item : items) {
            saveBookmark(db, item);
        }
        return true;
    }

    /**
     * A CONTENTS_LIST column (e.g. "PID", "CVER", "PREVIEW", "COVER_URL") of the content in the
     * contents list database, or null when not stored.
     */
    public String getContentsValue(String contentId, String column) {
        return this.contentListManager.getContentsValue(contentId, column);
    }

    /** The stored daily episode setting, or null when none is stored. */
    public DailyEpisodeSettingInfo loadDailyEpisodeSetting() {
        acquireDatabase();
        try {
            Cursor cursor = getReadableDb().rawQuery(
                    "SELECT WORK_ID_TOKEN, START_DATE, START_EPISODE, CURRENT_DOWNLOADABLE_EPISODE, DELIVERY_STATE"
                            + " FROM DAILY_EPISODE_SETTING LIMIT 1", null);
            try {
                if (!cursor.moveToFirst()) {
                    return null;
                }
                return new DailyEpisodeSettingInfo(cursor.getString(0), cursor.getString(1),
                        cursor.isNull(2) ? 0 : cursor.getInt(2), cursor.getString(3), cursor.getString(4));
            } finally {
                cursor.close();
            }
        } finally {
            releaseDatabase();
        }
    }

    /**
     * Upgrade step: empties the old contents lists and resets LIST_LASTUP, so the whole list is
     * fetched again with the columns just added.
     */
    public final void refreshContentsList(SQLiteDatabase db) {
        db.execSQL("DELETE FROM CONTENTS_LIST;");
        db.execSQL("DELETE FROM CONTENTS_LIST2;");
        // The preference is committed right away, outside the database transaction, so it stays
        // reset even when the upgrade later rolls back.
        resetListLastUp();
    }

    /**
     * Upgrade step: creates the TAG_GROUP_ tables of the current tag groups (SLIM_CONFIG.tagGroups)
     * that the old database lacks, in the layout the version-13 tables have.
     */
    public final void rebuildTables(SQLiteDatabase db) {
        for (SLIM_CONFIG.TagGroupType type : SLIM_CONFIG.tagGroups) {
            // IF NOT EXISTS keeps existing TAG_GROUP_ tables and their rows.
            db.execSQL("CREATE TABLE IF NOT EXISTS TAG_GROUP_" + type.toString() + " ("
                    + "ID integer primary key autoincrement, "
                    + "CID text, "
                    + type.toString() + " text, "
                    + "SORT_CODE integer);");
        }
    }


    /**
     * DB作成・アップデート用ヘルパクラス
     * Creates the database schema and performs the upgrade steps of its tables. A non-static
     * inner class, so onUpgrade can reach contentListManager and the outer manager's context and
     * settings.
     */
    class MGDatabaseHelper extends SQLiteOpenHelper {

        // コンテキスト
        public final Context context;

        /// PageRefへの移行処理を行ったか
        public boolean initialized = false;

        public MGDatabaseHelper(Context context) {
            // The file name and version 1282 decide when onCreate or onUpgrade runs; onUpgrade
            // returns early for 1282 and above.
            super(context, "publis_database.db", null, 1282);
            this.context = context;
        }

        // Rebuilds the given contents table without its obsolete columns.
        public final void migrateContentsTable(SQLiteDatabase sQLiteDatabase, String str) {
            // Rebuilds the table only when it still has at least one obsolete column.
            if (hasColumn(sQLiteDatabase, str, "TAGS") || hasColumn(sQLiteDatabase, str, "RATING") || hasColumn(sQLiteDatabase, str, "SERIES") || hasColumn(sQLiteDatabase, str, "VOLUME") || hasColumn(sQLiteDatabase, str, "FREEPERIOD_START") || hasColumn(sQLiteDatabase, str, "FREEPERIOD_END")) {
                String str2 = "TMP_" + str;
                // A copy, drop and rename removes columns without ALTER TABLE DROP COLUMN.
                sQLiteDatabase.execSQL("CREATE TABLE " + str2 + " (CID text primary key, NAME text, NAME2 text, COVER_URL text, DESCRIPTION text, DESCRIPTION2 text, PRICE text, CURRENCY integer, PURCHASED integer, CVER text, AUTHOR text, AUTHOR2 text, GENRE text, PREVIEW text, PURCHASED_DAY text, LOOKINSIDE integer, SORTCODE integer, DELIVER_START text, PID text, AVAILABLE integer, CONTENT_FORMAT integer, V1PAGE integer, COVER_TIMESTAMP integer default 0, PARENT_ID text, PURCHASED_IN_EXT_STORE integer, ITUNES_PRODUCT_TYPE text, DELIVERED_BY_SUBSCRIPTION integer);");
                // The copy names its columns, so each must already exist in the source table. The
                // upgrade steps before this one add them, such as COVER_TIMESTAMP and
                // DELIVERED_BY_SUBSCRIPTION.
                sQLiteDatabase.execSQL("INSERT INTO " + str2 + " SELECT CID, NAME, NAME2, COVER_URL, DESCRIPTION, DESCRIPTION2, PRICE, CURRENCY, PURCHASED, CVER, AUTHOR, AUTHOR2, GENRE, PREVIEW, PURCHASED_DAY, LOOKINSIDE, SORTCODE, DELIVER_START, PID, AVAILABLE, CONTENT_FORMAT, V1PAGE, COVER_TIMESTAMP, PARENT_ID, PURCHASED_IN_EXT_STORE, ITUNES_PRODUCT_TYPE, DELIVERED_BY_SUBSCRIPTION FROM " + str + ";");
                sQLiteDatabase.execSQL("DROP TABLE " + str + ";");
                // Renaming the copy takes over the original name; everything runs in the upgrade's
                // transaction.
                sQLiteDatabase.execSQL("ALTER TABLE " + str2 + " RENAME TO " + str + ";");
            }
        }

        public final void removeEachSeriesShelves(SQLiteDatabase sQLiteDatabase) {
            String[] strArr = {String.valueOf(Bookshelf.ShelfType.toInt(Bookshelf.ShelfType.EACH_SERIES_SHELF))};
            // Finds every shelf of the EACH_SERIES_SHELF type.
            Cursor query = sQLiteDatabase.query("BOOKSHELF_INFO", new String[]{"UUID"}, "SHELF_TYPE = ?", strArr, null, null, null);
            if (query == null) {
                return;
            }
            try {
                if (!query.moveToFirst() || query.getCount() == 0) {
                    return;
                }
                do {
                    // Removes the shelf, its changed flag and its membership rows.
                    String[] strArr2 = {query.getString(0)};
                    sQLiteDatabase.delete("BOOKSHELF_INFO", "UUID = ?", strArr2);
                    sQLiteDatabase.delete("BOOKSHELF_INFO_CHANGED", "UUID = ?", strArr2);
                    sQLiteDatabase.delete("BOOKSHELF_CONTENT_LIST", "UUID = ?", strArr2);
                } while (query.moveToNext());
            } finally {
                query.close();
            }
        }

        public final void clearPurchasedContents(SQLiteDatabase sQLiteDatabase) {
            String[] strArr = {String.valueOf(0)};
            // Deletes the rows whose PURCHASED is 0 from both content lists.
            sQLiteDatabase.delete("CONTENTS_LIST", "PURCHASED = ? ", strArr);
            sQLiteDatabase.delete("CONTENTS_LIST2", "PURCHASED = ? ", strArr);
        }

        public final void resetBookshelves(SQLiteDatabase sQLiteDatabase) {
            // Calls notifyBookshelfReset after every call, even when createDefaultShelves inserted
            // nothing.
            createDefaultShelves(sQLiteDatabase);
            MGConnectionManager.notifyBookshelfReset();
        }

        public final void migrateContentsLists(SQLiteDatabase db) {
            migrateContentsTable(db, "CONTENTS_LIST");
            migrateContentsTable(db, "CONTENTS_LIST2");
        }

        // Rebuilds DOWNLOAD_LIST without its obsolete columns.
        public final void migrateDownloadList(SQLiteDatabase sQLiteDatabase) {
            // NAME is both in this test and in the rebuilt table, so a DOWNLOAD_LIST that already
            // has the current layout is also rebuilt; the copy keeps its data.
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
            // Rebuilt only while the old JARLMD column exists; DAILYLMD and RSSLMD are carried
            // over.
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
            // No bookmarks means nothing to rewrite.
            if (MGDatabaseManager.this.queryBookMarks(sQLiteDatabase, d, null) == 0) {
                return;
            }
            for (BookMarkListItem item : d) {
                // Rounds each bookmark's time through ViewerUtil.roundBookMarkTime.
                ViewerUtil.roundBookMarkTime(item);
            }
            // Rewrites the whole table. The keys are built again from the rounded dates, and the
            // delete in replaceBookMarks removes the old keys first.
            MGDatabaseManager.this.replaceBookMarks(sQLiteDatabase, d);
        }

        // Moves the key/value pairs of the APPDATA table into the shared preferences.
        public final void migrateAppDataToPreferences(SQLiteDatabase db) {
            Cursor rawQuery = db.rawQuery("SELECT * FROM APPDATA", null);
            try {
                rawQuery.moveToFirst();
                if (rawQuery.getCount() <= 0) {
                    return;
                }
                // Opens the same preferences as getPreference.
                SharedPreferences.Editor edit = MGDatabaseManager.sharedPreferencesFor(MGDatabaseManager.this).edit();
                do {
                    String str = null;
                    String str2 = null;
                    if (!rawQuery.isNull(0)) {
                        str = new String(rawQuery.getString(0));
                    }
                    if (!rawQuery.isNull(1)) {
                        str2 = new String(rawQuery.getString(1));
                    }
                    // Only rows with both a key and a value are copied.
                    if (!(str == null || str2 == null)) {
                        edit.putString(str, str2);
                    }
                } while (rawQuery.moveToNext());
                rawQuery.close();
                // The APPDATA rows are deleted in the upgrade transaction, but the preferences are
                // committed right after, so the copied values persist even if the upgrade later
                // rolls back.
                db.delete("APPDATA", null, null);
                edit.commit();
            } finally {
                rawQuery.close();
            }
        }

        // Makes the first shelf the "all" shelf and every other shelf a user shelf.
        public final void normalizeShelfTypes(SQLiteDatabase db) {
            // Only the first row returned is examined.
            Cursor rawQuery = db.rawQuery("SELECT UUID, SHELF_TYPE FROM BOOKSHELF_INFO", null);
            String str;
            try {
                if (!rawQuery.moveToFirst() || rawQuery.getCount() == 0) {
                    return;
                }
                // If the first shelf is already the all shelf, no shelf is changed.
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
            // The first shelf becomes the all shelf.
            db.update("BOOKSHELF_INFO", contentValues, "UUID = ?", strArr);
            contentValues.put("SHELF_TYPE", Integer.valueOf(Bookshelf.ShelfType.toInt(Bookshelf.ShelfType.MY_SHELF)));
            // Every other shelf becomes a user shelf.
            db.update("BOOKSHELF_INFO", contentValues, "UUID <> ?", strArr);
        }

        // Inserts the preset series shelf after the first shelf unless a series shelf already exists.
        public final void createDefaultShelves(SQLiteDatabase db) {
            // The new shelf's UUID is generated before any check, so it is unused when the method
            // returns early.
            String uuid = UUID.randomUUID().toString();
            Cursor rawQuery = db.rawQuery("SELECT * FROM BOOKSHELF_INFO", null);
            try {
                if (!rawQuery.moveToFirst() || rawQuery.getCount() == 0) {
                    // Without any shelf there is nothing to insert after.
                    return;
                }
                do {
                    // An existing series or each-series shelf stops the method, so repeated calls
                    // from the upgrade steps add at most one preset shelf.
                    if (rawQuery.getInt(4) == Bookshelf.ShelfType.toInt(Bookshelf.ShelfType.SERIES_SHELF) || rawQuery.getInt(4) == Bookshelf.ShelfType.toInt(Bookshelf.ShelfType.EACH_SERIES_SHELF)) {
                        return;
                    }
                } while (rawQuery.moveToNext());
                // The rows are deleted and inserted again to put the preset shelf second: first
                // the first shelf, then the preset, then the rest in cursor order.
                db.delete("BOOKSHELF_INFO", null, null);
                rawQuery.moveToFirst();
                ContentValues contentValues = new ContentValues();
                MGDatabaseManager.fillContentValuesFor(MGDatabaseManager.this, contentValues, rawQuery.getString(0), rawQuery.getString(1), rawQuery.getString(2), rawQuery.getInt(3), rawQuery.getInt(4));
                db.insert("BOOKSHELF_INFO", null, contentValues);
                // The preset's title and description come from string resources, with series sort
                // and series type.
                MGDatabaseManager.fillContentValuesFor(MGDatabaseManager.this, contentValues, uuid, this.context.getString(R.string.preset_shelf_title_series), this.context.getString(R.string.preset_shelf_desc_series), Bookshelf.SortType.toInt(Bookshelf.SortType.SERIES_SHELF_TITLE_HURIGANA), Bookshelf.ShelfType.toInt(Bookshelf.ShelfType.SERIES_SHELF));
                db.insert("BOOKSHELF_INFO", null, contentValues);
                while (rawQuery.moveToNext()) {
                    MGDatabaseManager.fillContentValuesFor(MGDatabaseManager.this, contentValues, rawQuery.getString(0), rawQuery.getString(1), rawQuery.getString(2), rawQuery.getInt(3), rawQuery.getInt(4));
                    db.insert("BOOKSHELF_INFO", null, contentValues);
                }
            } finally {
                rawQuery.close();
            }
            ContentValues contentValues2 = new ContentValues();
            contentValues2.put("UUID", uuid);
            contentValues2.put("CHANGED", Integer.valueOf(0));
            // A BOOKSHELF_INFO_CHANGED row with CHANGED 0 is recorded for the new preset shelf.
            db.insert("BOOKSHELF_INFO_CHANGED", null, contentValues2);
        }

        public final void normalizeEachSeriesSort(SQLiteDatabase sQLiteDatabase) {
            // Reads the SORT_TYPE of the each-series shelves; the shelf type is placed in the SQL
            // as a literal.
            Cursor rawQuery = sQLiteDatabase.rawQuery("SELECT SORT_TYPE FROM BOOKSHELF_INFO WHERE SHELF_TYPE='" + Bookshelf.ShelfType.toInt(Bookshelf.ShelfType.EACH_SERIES_SHELF) + "'", null);
            if (rawQuery == null) {
                return;
            }
            try {
                if (!rawQuery.moveToFirst() || rawQuery.getCount() == 0) {
                    return;
                }
                // If the first such shelf already sorts by serial volume, nothing changes.
                if (!rawQuery.isNull(0) && rawQuery.getInt(0) == Bookshelf.SortType.toInt(Bookshelf.SortType.SERIAL_VOLUME)) {
                    return;
                }
            } finally {
                rawQuery.close();
            }
            int num = Bookshelf.ShelfType.toInt(Bookshelf.ShelfType.EACH_SERIES_SHELF);
            ContentValues contentValues = new ContentValues();
            contentValues.put("SORT_TYPE", Integer.valueOf(Bookshelf.SortType.toInt(Bookshelf.SortType.SERIAL_VOLUME)));
            // Every each-series shelf gets serial-volume sorting.
            sQLiteDatabase.update("BOOKSHELF_INFO", contentValues, "SHELF_TYPE='" + num + "'", null);
        }

        public final void normalizeSeriesSort(SQLiteDatabase db) {
            String[] strArr = {String.valueOf(Bookshelf.ShelfType.toInt(Bookshelf.ShelfType.SERIES_SHELF))};
            ContentValues contentValues = new ContentValues();
            contentValues.put("SORT_TYPE", Integer.valueOf(Bookshelf.SortType.toInt(Bookshelf.SortType.SERIES_SHELF_TITLE_HURIGANA)));
            // Every series shelf gets the series title sort.
            db.update("BOOKSHELF_INFO", contentValues, "SHELF_TYPE=?", strArr);
        }

        @Override
        public void onCreate(SQLiteDatabase sQLiteDatabase) {
            // A fresh install creates the current layout directly, and onUpgrade does not run.
            // Positional readers such as queryBookshelves and loadRssList depend on these column
            // orders matching the upgraded ones.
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

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Nothing to do for the current version or a newer one.
            if (oldVersion >= 1282) {
                // upgrade実行なし
                return;
            }
            db.beginTransaction();
            try {
                // 旧バージョンから最新バージョンまでフォールスルーで順に移行する
                switch (oldVersion) {
                    case 13:
                        // Case 13 creates the tables that later steps extend, using IF NOT EXISTS
                        // so existing tables are kept.
                        db.execSQL("CREATE TABLE IF NOT EXISTS CONTENTS_LIST2 (" +
                                "CID text primary key, " +
                                "NAME text, " +
                                "NAME2 text, " +
                                "COVER_URL text, " +
                                "DESCRIPTION text, " +
                                "DESCRIPTION2 text, " +
                                "PRICE text, " +
                                "CURRENCY integer, " +
                                "PURCHASED integer, " +
                                "CVER text, " +
                                "TAGS text, " +
                                "SERIES text, " +
                                "VOLUME integer, " +
                                "AUTHOR text, " +
                                "AUTHOR2 text, " +
                                "RATING integer, " +
                                "GENRE text, " +
                                "PREVIEW text, " +
                                "PURCHASED_DAY text, " +
                                "FREEPERIOD_START text, " +
                                "FREEPERIOD_END text, " +
                                "LOOKINSIDE integer, " +
                                "SORTCODE integer, " +
                                "DELIVER_START text, " +
                                "PID text);"
                        );
                        db.execSQL("CREATE TABLE IF NOT EXISTS BOOKSHELF_INFO (" +
                                "UUID text primary key not null, " +
                                "NAME text not null, " +
                                "DESCRIPTION text, " +
                                "SORT_TYPE integer default 0);"
                        );
                        // contentIDとuuidのリレーションテーブル
                        db.execSQL("CREATE TABLE IF NOT EXISTS BOOKSHELF_CONTENT_LIST (" +
                                "ID integer primary key autoincrement, " +
                                "UUID text not null, " +
                                "CID text not null);"
                        );
                        db.execSQL("CREATE TABLE IF NOT EXISTS SHELF_CONTENT_INFO (" +
                                "CID text primary key, " +
                                "DOWNLOAD_DATE long, " +
                                "LAST_OPEN_DATE long, " +
                                "FINISH_READING integer default 0);"
                        );
                        db.execSQL("CREATE TABLE IF NOT EXISTS TAG_GROUP_STORE_FRONT (" +
                                "ID integer primary key autoincrement, " +
                                "CID text, " +
                                "STORE_FRONT text, " +
                                "SORT_CODE integer);"
                        );
                        db.execSQL("CREATE TABLE IF NOT EXISTS TAG_GROUP_CONTENT_TYPE (" +
                                "ID integer primary key autoincrement, " +
                                "CID text, " +
                                "CONTENT_TYPE text, " +
                                "SORT_CODE integer);"
                        );
                        db.execSQL("CREATE TABLE IF NOT EXISTS TAG_GROUP_SERIES (" +
                                "ID integer primary key autoincrement, " +
                                "CID text, " +
                                "SERIES text, " +
                                "SORT_CODE integer);"
                        );
                        db.execSQL("CREATE TABLE IF NOT EXISTS TAG_GROUP_GENRE (" +
                                "ID integer primary key autoincrement, " +
                                "CID text, " +
                                "GENRE text, " +
                                "SORT_CODE integer);"
                        );
                        db.execSQL("CREATE TABLE IF NOT EXISTS TAG_GROUP_SORT50ON (" +
                                "ID integer primary key autoincrement, " +
                                "CID text, " +
                                "SORT50ON text, " +
                                "SORT_CODE integer);"
                        );
                        db.execSQL("ALTER TABLE CONTENTS_LIST ADD DELIVER_START text;");
                        db.execSQL("ALTER TABLE CONTENTS_LIST ADD PID text;");
                        db.execSQL("ALTER TABLE DOWNLOAD_LIST ADD DOWNLOADED_DATE text;");
                        db.execSQL("ALTER TABLE RESUME_PAGE ADD EX3 integer;");
                        // リネームしてBookmarkテーブルを構成し直す
                        db.execSQL("ALTER TABLE BOOKMARK_PAGE RENAME TO BOOKMARK_PAGE_OLD;");
                        db.execSQL("CREATE TABLE BOOKMARK_PAGE (" +
                                "BID text primary key, " +
                                "CID text, " +
                                "PAGE integer, " +
                                "EX1 integer, " +
                                "EX2 integer, " +
                                "EX3 integer, " +
                                "BOOKMARK_DESCRIPTION text, " +
                                "BOOKMARK_DATE text);"
                        );
                        // Old STARTLINE becomes EX1 and STARTWORD becomes EX2; EX3 stays NULL.
                        db.execSQL("INSERT INTO BOOKMARK_PAGE (BID, CID, PAGE, EX1, EX2, BOOKMARK_DESCRIPTION, BOOKMARK_DATE) SELECT BID, CID, PAGE, STARTLINE, STARTWORD, BOOKMARK_DESCRIPTION, BOOKMARK_DATE FROM BOOKMARK_PAGE_OLD;");
                        db.execSQL("DROP TABLE BOOKMARK_PAGE_OLD;");
                    case 14:
                        // Each column is added only when absent, so a repeated step does not fail
                        // on a duplicate column.
                        if (!hasColumn(db, "CONTENTS_LIST", "AVAILABLE")) {
                            db.execSQL("ALTER TABLE CONTENTS_LIST ADD AVAILABLE integer;");
                        }
                        if (!hasColumn(db, "CONTENTS_LIST2", "AVAILABLE")) {
                            db.execSQL("ALTER TABLE CONTENTS_LIST2 ADD AVAILABLE integer;");
                        }
                    case 15:
                        db.execSQL("CREATE TABLE IF NOT EXISTS BOOKSHELF_INFO_CHANGED (" +
                                "UUID text primary key not null, " +
                                "CHANGED integer default 1);"
                        );
                        if (!hasColumn(db, "SHELF_CONTENT_INFO", "CHANGED")) {
                            db.execSQL("ALTER TABLE SHELF_CONTENT_INFO ADD CHANGED integer default 1;");
                        }
                        // Both content lists are emptied.
                        db.execSQL("DELETE FROM CONTENTS_LIST;");
                        db.execSQL("DELETE FROM CONTENTS_LIST2;");
                    case 16:
                        // The first call converts resume pages and bookmarks; initialized makes
                        // the call in the next case group return at once.
                        addPageRefColumns(db, oldVersion);
                        db.execSQL("DELETE FROM CONTENTS_LIST;");
                        db.execSQL("DELETE FROM CONTENTS_LIST2;");
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                        // Versions 17 to 29 enter here first and run the conversion; those coming
                        // from 16 already did and skip it.
                        addPageRefColumns(db, oldVersion);
                        // Requires the APPDATA table, which case 149 later drops.
                        migrateAppDataToPreferences(db);
                        db.execSQL("DELETE FROM CONTENTS_LIST;");
                        db.execSQL("DELETE FROM CONTENTS_LIST2;");
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                    case 37:
                    case 38:
                    case 39:
                        if (!hasColumn(db, "CONTENTS_LIST", "CONTENT_FORMAT")) {
                            db.execSQL("ALTER TABLE CONTENTS_LIST ADD CONTENT_FORMAT integer;");
                        }
                        if (!hasColumn(db, "CONTENTS_LIST2", "CONTENT_FORMAT")) {
                            db.execSQL("ALTER TABLE CONTENTS_LIST2 ADD CONTENT_FORMAT integer;");
                        }
                        if (!hasColumn(db, "CONTENTS_LIST", "V1PAGE")) {
                            db.execSQL("ALTER TABLE CONTENTS_LIST ADD V1PAGE integer;");
                        }
                        if (!hasColumn(db, "CONTENTS_LIST2", "V1PAGE")) {
                            db.execSQL("ALTER TABLE CONTENTS_LIST2 ADD V1PAGE integer;");
                        }
                        if (!hasColumn(db, "BOOKSHELF_INFO", "SHELF_TYPE")) {
                            db.execSQL("ALTER TABLE BOOKSHELF_INFO ADD SHELF_TYPE integer;");
                        }
                        // Runs before createDefaultShelves, so the first shelf is the all shelf
                        // when the preset is inserted after it.
                        normalizeShelfTypes(db);
                        createDefaultShelves(db);
                        db.execSQL("DELETE FROM CONTENTS_LIST;");
                        db.execSQL("DELETE FROM CONTENTS_LIST2;");
                        // Rewrites every bookmark with rounded times.
                        refreshBookmarks(db);

                    case 40:
                    case 41:
                    case 42:
                    case 43:
                    case 44:
                    case 45:
                    case 46:
                    case 47:
                    case 48:
                    case 49:
                        // Called again in nearly every later group; createDefaultShelves adds a
                        // preset shelf only when no series shelf exists.
                        resetBookshelves(db);
                        if (!hasColumn(db, "CONTENTS_LIST", "COVER_TIMESTAMP")) {
                            db.execSQL("ALTER TABLE CONTENTS_LIST ADD COVER_TIMESTAMP integer default 0;");
                        }
                        if (!hasColumn(db, "CONTENTS_LIST2", "COVER_TIMESTAMP")) {
                            db.execSQL("ALTER TABLE CONTENTS_LIST2 ADD COVER_TIMESTAMP integer default 0;");
                        }
                        // Created with only COVER_TIMESTAMP; case 134 adds the two custom image
                        // columns.
                        db.execSQL("CREATE TABLE IF NOT EXISTS DOWNLOADED_COVER_TIMESTAMP (" +
                                "CID text primary key, " +
                                "COVER_TIMESTAMP integer);"
                        );

                        db.execSQL("CREATE TABLE IF NOT EXISTS SUB_CONTENTS_INFO (" +
                                "ID integer primary key autoincrement, " +
                                "CID text, " +
                                "SUB_CONTENT_ID text);"
                        );
                        if (!hasColumn(db, "CONTENTS_LIST", "PARENT_ID")) {
                            db.execSQL("ALTER TABLE CONTENTS_LIST ADD PARENT_ID text;");
                        }
                        if (!hasColumn(db, "CONTENTS_LIST2", "PARENT_ID")) {
                            db.execSQL("ALTER TABLE CONTENTS_LIST2 ADD PARENT_ID text;");
                        }
                        if (!hasColumn(db, "CONTENTS_LIST", "PURCHASED_IN_EXT_STORE")) {
                            db.execSQL("ALTER TABLE CONTENTS_LIST ADD PURCHASED_IN_EXT_STORE integer;");
                        }
                        if (!hasColumn(db, "CONTENTS_LIST2", "PURCHASED_IN_EXT_STORE")) {
                            db.execSQL("ALTER TABLE CONTENTS_LIST2 ADD PURCHASED_IN_EXT_STORE integer;");
                        }

                    case 50:
                    case 51:
                    case 52:
                    case 53:
                    case 54:
                    case 55:
                    case 56:
                    case 57:
                    case 58:
                    case 59:
                    case 60:
                    case 61:
                    case 62:
                    case 63:
                    case 64:
                    case 65:
                    case 66:
                    case 67:
                    case 68:
                    case 69:
                        resetBookshelves(db);

                    case 70:
                    case 71:
                    case 72:
                    case 73:
                    case 74:
                    case 75:
                    case 76:
                    case 77:
                    case 78:
                    case 79:
                    case 80:
                    case 81:
                    case 82:
                    case 83:
                    case 84:
                    case 85:
                    case 86:
                    case 87:
                    case 88:
                    case 89:
                        resetBookshelves(db);
                        // Each-series shelves get serial-volume sorting.
                        normalizeEachSeriesSort(db);
                        db.execSQL("CREATE TABLE IF NOT EXISTS PREVIOUS_CONTENTS_INFO (" +
                                "ID integer primary key autoincrement, " +
                                "CID text, " +
                                "PREVIOUS_CONTENT_ID text);"
                        );
                        db.execSQL("CREATE TABLE IF NOT EXISTS NEXT_CONTENTS_INFO (" +
                                "ID integer primary key autoincrement, " +
                                "CID text, " +
                                "NEXT_CONTENT_ID text);"
                        );
                    case 90:
                    case 91:
                    case 92:
                    case 93:
                    case 94:
                    case 95:
                    case 96:
                    case 97:
                    case 98:
                    case 99:
                    case 100:
                    case 101:
                    case 102:
                    case 103:
                    case 104:
                    case 105:
                    case 106:
                    case 107:
                    case 108:
                    case 109:
                        resetBookshelves(db);

                    case 110:
                    case 111:
                    case 112:
                    case 113:
                    case 114:
                    case 115:
                    case 116:
                    case 117:
                    case 118:
                    case 119:
                    case 120:
                    case 121:
                    case 122:
                    case 123:
                    case 124:
                    case 125:
                    case 126:
                    case 127:
                    case 128:
                    case 129:
                        resetBookshelves(db);
                        // iTunesプロダクトタイプを表す情報を追加する
                        if (!hasColumn(db, "CONTENTS_LIST", "ITUNES_PRODUCT_TYPE")) {
                            db.execSQL("ALTER TABLE CONTENTS_LIST ADD ITUNES_PRODUCT_TYPE integer;");
                        }
                        if (!hasColumn(db, "CONTENTS_LIST2", "ITUNES_PRODUCT_TYPE")) {
                            db.execSQL("ALTER TABLE CONTENTS_LIST2 ADD ITUNES_PRODUCT_TYPE integer;");
                        }
                        if (!hasColumn(db, "CONTENTS_LIST", "DELIVERED_BY_SUBSCRIPTION")) {
                            db.execSQL("ALTER TABLE CONTENTS_LIST ADD DELIVERED_BY_SUBSCRIPTION integer default 0;");
                        }
                        if (!hasColumn(db, "CONTENTS_LIST2", "DELIVERED_BY_SUBSCRIPTION")) {
                            db.execSQL("ALTER TABLE CONTENTS_LIST2 ADD DELIVERED_BY_SUBSCRIPTION integer default 0;");
                        }
                        db.execSQL("CREATE TABLE IF NOT EXISTS PURCHASED_SUBSCRIPTION_INFO (" +
                                "CID text primary key, " +
                                "START_DATE text, " +
                                "EXPIRE_DATE text);"
                        );
                        // Empties both content lists and resets LIST_LASTUP.
                        refreshContentsList(db);
                    case 130:
                    case 131:
                    case 132:
                    case 133:
                    case 134:
                        resetBookshelves(db);
                        if (!hasColumn(db, "CONTENTS_LIST", "CUSTOM_IMAGE2_URL")) {
                            db.execSQL("ALTER TABLE CONTENTS_LIST ADD CUSTOM_IMAGE2_URL text;");
                        }
                        if (!hasColumn(db, "CONTENTS_LIST2", "CUSTOM_IMAGE2_URL")) {
                            db.execSQL("ALTER TABLE CONTENTS_LIST2 ADD CUSTOM_IMAGE2_URL text;");
                        }
                        if (!hasColumn(db, "DOWNLOADED_COVER_TIMESTAMP", "CUSTOM_IMAGE_TIMESTAMP")) {
                            db.execSQL("ALTER TABLE DOWNLOADED_COVER_TIMESTAMP ADD CUSTOM_IMAGE_TIMESTAMP integer default 0;");
                        }
                        if (!hasColumn(db, "DOWNLOADED_COVER_TIMESTAMP", "CUSTOM_IMAGE2_TIMESTAMP")) {
                            db.execSQL("ALTER TABLE DOWNLOADED_COVER_TIMESTAMP ADD CUSTOM_IMAGE2_TIMESTAMP integer default 0;");
                        }
                        refreshContentsList(db);
                    case 135:
                    case 136:
                    case 137:
                    case 138:
                    case 139:
                    case 140:
                    case 141:
                    case 142:
                    case 143:
                    case 144:
                    case 145:
                    case 146:
                    case 147:
                    case 148:
                    case 149:
                        resetBookshelves(db);
                        // APPDATA is dropped only after migrateAppDataToPreferences ran in an
                        // earlier group.
                        db.execSQL("DROP TABLE IF EXISTS APPDATA;");
                        clearPurchasedContents(db);
                        // The obsolete columns are removed only after all later columns were
                        // added, since the copy names them.
                        migrateContentsLists(db);
                        migrateDownloadList(db);
                        migrateLastModified(db);
                        removeEachSeriesShelves(db);
                        // Creates any configured tag group tables that are missing.
                        rebuildTables(db);
                    case 1000:
                    case 1001:
                    case 1002:
                    case 1003:
                    case 1004:
                    case 1005:
                    case 1006:
                    case 1007:
                    case 1008:
                    case 1009:
                    case 1010:
                    case 1011:
                    case 1012:
                    case 1013:
                    case 1014:
                    case 1015:
                    case 1016:
                    case 1017:
                    case 1018:
                    case 1019:
                        resetBookshelves(db);
                    case 1020:
                    case 1021:
                    case 1022:
                    case 1023:
                    case 1024:
                    case 1025:
                    case 1026:
                    case 1027:
                    case 1028:
                    case 1029:
                    case 1030:
                    case 1031:
                    case 1032:
                    case 1033:
                    case 1034:
                    case 1035:
                    case 1036:
                    case 1037:
                    case 1038:
                    case 1039:
                        resetBookshelves(db);
                        if (!hasColumn(db, "CONTENTS_LIST", "COIN_PRICE")) {
                            db.execSQL("ALTER TABLE CONTENTS_LIST ADD COIN_PRICE text;");
                        }
                        if (!hasColumn(db, "CONTENTS_LIST2", "COIN_PRICE")) {
                            db.execSQL("ALTER TABLE CONTENTS_LIST2 ADD COIN_PRICE text;");
                        }
                        db.execSQL("CREATE TABLE IF NOT EXISTS DAILY_EPISODE_SETTING (WORK_ID_TOKEN text primary key, START_DATE text, START_EPISODE integer, CURRENT_DOWNLOADABLE_EPISODE text, DELIVERY_STATE text);");
                        db.execSQL("CREATE TABLE IF NOT EXISTS DAILY_EPISODE_SERIES (INDIVIDUAL_SEQUENTIAL_DELIVERY_ID text primary key, WORK_ID_TOKEN text, TITLE text, LATEST_SERIES_EPISODE integer, COVER_URL text);");
                        db.execSQL("CREATE TABLE IF NOT EXISTS READ_RSS_GUID_LIST (CID integer primary key autoincrement, GUID text);");
                        if (!hasColumn(db, "CONTENTS_LIST", "PPV_PRICE")) {
                            db.execSQL("ALTER TABLE CONTENTS_LIST ADD PPV_PRICE text;");
                        }
                        if (!hasColumn(db, "CONTENTS_LIST", "EPISODE")) {
                            db.execSQL("ALTER TABLE CONTENTS_LIST ADD EPISODE integer;");
                        }
                        if (!hasColumn(db, "CONTENTS_LIST2", "PPV_PRICE")) {
                            db.execSQL("ALTER TABLE CONTENTS_LIST2 ADD PPV_PRICE text;");
                        }
                        if (!hasColumn(db, "CONTENTS_LIST2", "EPISODE")) {
                            db.execSQL("ALTER TABLE CONTENTS_LIST2 ADD EPISODE integer;");
                        }
                        db.execSQL("CREATE TABLE IF NOT EXISTS LAST_READ_CONTENTS (WORK_ID text not null ,CONTENT_KIND text not null ,CONTENT_ID text not null ,IS_LAST_PAGE bool not null ,NEXT_CONTENT_ID text ,primary key (WORK_ID,CONTENT_KIND));");
                    case 1040:
                        resetBookshelves(db);
                        if (!hasColumn(db, "CONTENTS_LIST", "READING_BONUS_COIN")) {
                            db.execSQL("ALTER TABLE CONTENTS_LIST ADD READING_BONUS_COIN text;");
                        }
                        if (!hasColumn(db, "CONTENTS_LIST2", "READING_BONUS_COIN")) {
                            db.execSQL("ALTER TABLE CONTENTS_LIST2 ADD READING_BONUS_COIN text;");
                        }
                    case 1041:
                    case 1042:
                    case 1043:
                    case 1044:
                    case 1045:
                    case 1046:
                    case 1047:
                    case 1048:
                    case 1049:
                    case 1050:
                    case 1051:
                    case 1052:
                    case 1053:
                    case 1054:
                    case 1055:
                    case 1056:
                    case 1057:
                    case 1058:
                    case 1059:
                        resetBookshelves(db);
                    case 1060:
                    case 1061:
                    case 1062:
                    case 1063:
                    case 1064:
                    case 1065:
                    case 1066:
                    case 1067:
                    case 1068:
                    case 1069:
                    case 1070:
                    case 1071:
                    case 1072:
                    case 1073:
                    case 1074:
                    case 1075:
                    case 1076:
                    case 1077:
                    case 1078:
                    case 1079:
                        resetBookshelves(db);
                        db.execSQL("CREATE TABLE IF NOT EXISTS ALREADY_READ_CONTENTS_LIST (CID text primary key, READING_COMPLETED integer);");
                    case 1080:
                        resetBookshelves(db);
                        if (!hasColumn(db, "CONTENTS_LIST", "WORK_ID_TOKEN")) {
                            db.execSQL("ALTER TABLE CONTENTS_LIST ADD WORK_ID_TOKEN text;");
                        }
                        if (!hasColumn(db, "CONTENTS_LIST2", "WORK_ID_TOKEN")) {
                            db.execSQL("ALTER TABLE CONTENTS_LIST2 ADD WORK_ID_TOKEN text;");
                        }
                    case 1081:
                    case 1082:
                    case 1083:
                    case 1084:
                    case 1085:
                    case 1086:
                    case 1087:
                    case 1088:
                    case 1089:
                    case 1090:
                    case 1091:
                    case 1092:
                    case 1093:
                    case 1094:
                    case 1095:
                    case 1096:
                    case 1097:
                    case 1098:
                    case 1099:
                        resetBookshelves(db);
                    case 1100:
                    case 1101:
                    case 1102:
                    case 1103:
                    case 1104:
                    case 1105:
                    case 1106:
                    case 1107:
                    case 1108:
                    case 1109:
                    case 1110:
                    case 1111:
                    case 1112:
                    case 1113:
                    case 1114:
                    case 1115:
                    case 1116:
                    case 1117:
                    case 1118:
                    case 1119:
                        resetBookshelves(db);
                        // contentListManager receives the original old version and the new version
                        // for its own steps.
                        contentListManager.upgrade(db, oldVersion, newVersion);
                    case 1200:
                    case 1201:
                    case 1202:
                    case 1203:
                    case 1204:
                    case 1205:
                    case 1206:
                    case 1207:
                    case 1208:
                    case 1209:
                    case 1210:
                    case 1211:
                    case 1212:
                    case 1213:
                    case 1214:
                    case 1215:
                    case 1216:
                    case 1217:
                    case 1218:
                    case 1219:
                        resetBookshelves(db);
                    case 1220:
                        resetBookshelves(db);
                        db.execSQL("CREATE TABLE IF NOT EXISTS ALREADY_READ_CONTENTS_COMPLETE_LIST (CID text primary key, IS_MONO integer default 0, SERIAL_VOLUME integer default 0);");
                    case 1221:
                    case 1222:
                    case 1223:
                    case 1224:
                    case 1225:
                    case 1226:
                    case 1227:
                    case 1228:
                    case 1229:
                    case 1230:
                    case 1231:
                    case 1232:
                    case 1233:
                    case 1234:
                    case 1235:
                    case 1236:
                    case 1237:
                    case 1238:
                    case 1239:
                        resetBookshelves(db);
                    case 1240:
                        resetBookshelves(db);
                        if (!hasColumn(db, "ALREADY_READ_CONTENTS_LIST", "WORK_ID")) {
                            db.execSQL("ALTER TABLE ALREADY_READ_CONTENTS_LIST ADD WORK_ID text;");
                        }
                    case 1241:
                        resetBookshelves(db);
                        if (!hasColumn(db, "PURCHASED_SUBSCRIPTION_INFO", "IS_HOLD_ACCOUNT")) {
                            db.execSQL("ALTER TABLE PURCHASED_SUBSCRIPTION_INFO ADD IS_HOLD_ACCOUNT text;");
                        }
                    case 1242:
                        resetBookshelves(db);
                    case 1243:
                        resetBookshelves(db);
                        // Created with three columns; case 1244 adds the two date columns.
                        db.execSQL("CREATE TABLE IF NOT EXISTS RENTAL_OF_CONTENTS_LIST_USING_COIN (CID text primary key, WORK_ID text, PPV_RENTAL_RIGHTS_ID integer);");
                    case 1244:
                        if (!hasColumn(db, "RENTAL_OF_CONTENTS_LIST_USING_COIN", "RENTAL_START_DATE")) {
                            db.execSQL("ALTER TABLE RENTAL_OF_CONTENTS_LIST_USING_COIN ADD RENTAL_START_DATE text;");
                        }
                        if (!hasColumn(db, "RENTAL_OF_CONTENTS_LIST_USING_COIN", "RENTAL_STOP_DATE")) {
                            db.execSQL("ALTER TABLE RENTAL_OF_CONTENTS_LIST_USING_COIN ADD RENTAL_STOP_DATE text;");
                        }
                    case 1245:
                        resetBookshelves(db);
                    case 1246:
                        resetBookshelves(db);
                    case 1247:
                        resetBookshelves(db);
                        // 旧フォントファイルをフォントディレクトリへ移動する
                        File file = new File(DownloadFont.FONTPATH_MINCHO);
                        if (file.exists()) {
                            file.renameTo(new File(DownloadFont.getFontDir(context), DownloadFont.getGothicFileName()));
                        }
                        // 旧設定のフォント名を設定値へ移行する
                        Object fontName = Config.getInstance().getValue("fontname", (Object) null);
                        // Maps the old font name: "Serif" gives 1, "Sansserif" gives 2 and any
                        // other string gives 0; a missing or non-string value writes nothing.
                        if (fontName != null && fontName instanceof String) {
                            String fontNameString = (String) fontName;
                            PublisPreferenceManager preferenceManager = PublisPreferenceManager.getInstance();
                            if (fontNameString.equals("Serif")) {
                                preferenceManager.putValue(R.string.setting_key_font, Integer.valueOf(1));
                            } else if (fontNameString.equals("Sansserif")) {
                                preferenceManager.putValue(R.string.setting_key_font, Integer.valueOf(2));
                            } else {
                                preferenceManager.putValue(R.string.setting_key_font, Integer.valueOf(0));
                            }
                        }
                    case 1248:
                    case 1249:
                    case 1250:
                    case 1251:
                    case 1252:
                    case 1253:
                    case 1254:
                    case 1255:
                    case 1256:
                    case 1257:
                    case 1258:
                    case 1259:
                    case 1260:
                    case 1261:
                    case 1262:
                    case 1263:
                    case 1264:
                    case 1265:
                    case 1266:
                    case 1267:
                    case 1268:
                    case 1269:
                    case 1270:
                    case 1271:
                    case 1272:
                    case 1273:
                    case 1274:
                    case 1275:
                    case 1276:
                    case 1277:
                    case 1278:
                    case 1279:
                        resetBookshelves(db);
                    case 1280:
                        resetBookshelves(db);
                        SharedPreferences.Editor editor = MGDatabaseManager.this.context
                                .getSharedPreferences("FCM_TOKEN", 0).edit();
                        // apply writes asynchronously, outside the database transaction.
                        editor.putBoolean("IS_FORCE_GET_FCM_TOKEN", true);
                        editor.apply();
                    case 1281:
                        resetBookshelves(db);
                        // Configに保存していた値を移行する
                        Integer authProcessState = Config.getInstance()
                                .getValue("AccountAuthProcessMediatorState",
                                        Integer.valueOf(AccountAuthEventObserver.ProcessState.FINISHED_SIGNOUT_PROCESS.ordinal()));
                        // Copied values are stored as strings in this manager's preferences; the
                        // defaults are the ordinal of FINISHED_SIGNOUT_PROCESS and 1.
                        MGDatabaseManager.this.putPreference("AccountAuthProcessMediatorState", String.valueOf(authProcessState));
                        Integer lastNotifyId = Config.getInstance().getValue("LAST_NOTIFY_ID", Integer.valueOf(1));
                        MGDatabaseManager.this.putPreference("LAST_NOTIFY_ID", String.valueOf(lastNotifyId));
                        ArrayList notificationIds = Config.getInstance().getObject("MGDownloadService.NOTIFICATIONS_KEY");
                        if (notificationIds != null) {
                            Set<String> notificationIdSet = new HashSet<>();
                            // Each notification id becomes a string in the stored set.
                            for (Integer notificationId : (ArrayList<Integer>) notificationIds) {
                                notificationIdSet.add(String.valueOf(notificationId));
                            }
                            MGDatabaseManager.this.putPreferenceStringSet("MGDownloadService.NOTIFICATIONS_KEY", notificationIdSet);
                        }
                        // The last step; the transaction is marked successful below.
                        break;
                    default:
                        // Versions with no case, such as 1 to 12, 150 to 999 and 1120 to 1199,
                        // throw. The transaction rolls back and opening the database fails.
                        Log.e("PUBLIS", "MGDatabaseManager:onUpgrade() this database version is nothing.");
                        RuntimeException e = new RuntimeException("Database migration process is missing version " + oldVersion + " .");
                        e.printStackTrace();
                        throw e;
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        public final void addSerialNameColumns(final SQLiteDatabase db) {
            // Adds each serial name column to both content lists only when absent.
            if (!hasColumn(db, "CONTENTS_LIST", "SERIAL_NAME")) {
                String sql = "ALTER TABLE CONTENTS_LIST ADD SERIAL_NAME text;";
                db.execSQL(sql);
            }
            if (!hasColumn(db, "CONTENTS_LIST2", "SERIAL_NAME")) {
                String sql = "ALTER TABLE CONTENTS_LIST2 ADD SERIAL_NAME text;";
                db.execSQL(sql);
            }

            if (!hasColumn(db, "CONTENTS_LIST", "SERIAL_NAME_PRONUNCIATION")) {
                String sql = "ALTER TABLE CONTENTS_LIST ADD SERIAL_NAME_PRONUNCIATION text;";
                db.execSQL(sql);
            }
            if (!hasColumn(db, "CONTENTS_LIST2", "SERIAL_NAME_PRONUNCIATION")) {
                String sql = "ALTER TABLE CONTENTS_LIST2 ADD SERIAL_NAME_PRONUNCIATION text;";
                db.execSQL(sql);
            }

            if (!hasColumn(db, "CONTENTS_LIST", "SERIAL_NAME_ABBREVIATION")) {
                String sql = "ALTER TABLE CONTENTS_LIST ADD SERIAL_NAME_ABBREVIATION text;";
                db.execSQL(sql);
            }
            if (!hasColumn(db, "CONTENTS_LIST2", "SERIAL_NAME_ABBREVIATION")) {
                String sql = "ALTER TABLE CONTENTS_LIST2 ADD SERIAL_NAME_ABBREVIATION text;";
                db.execSQL(sql);
            }

            if (!hasColumn(db, "CONTENTS_LIST", "SERIAL_VOLUME")) {
                String sql = "ALTER TABLE CONTENTS_LIST ADD SERIAL_VOLUME integer;";
                db.execSQL(sql);
            }
            if (!hasColumn(db, "CONTENTS_LIST2", "SERIAL_VOLUME")) {
                String sql = "ALTER TABLE CONTENTS_LIST2 ADD SERIAL_VOLUME integer;";
                db.execSQL(sql);
            }
        }

        public final boolean hasColumn(final SQLiteDatabase db, final String table, final String column) {
            // The table must exist: the loop reads a first row before checking that one was
            // returned.
            final Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ");", null);
            boolean hasColumn = false;
            try {
                cursor.moveToFirst();
                do {
                    // Position 1 of table_info is the column name, and the comparison is
                    // case-sensitive.
                    if (cursor.getString(1).equals(column)) {
                        hasColumn = true;
                        break;
                    }
                } while (cursor.moveToNext());
            } finally {
                cursor.close();
            }
            return hasColumn;
        }

        /**
         * RESUME_PAGE、BOOKMARK_PAGEにPAGEREFカラムを追加し、
         * 旧バージョンの続きから読む情報・栞情報を移行する
         */
        public final void addPageRefColumns(final SQLiteDatabase db, final int oldVersion) {

            // The flag lives in this helper instance, so the conversion runs at most once per
            // helper.
            if (initialized) {
                return;
            }
            initialized = true;

            // PAGEREFカラムの追加
            if (!hasColumn(db, "RESUME_PAGE", "PAGEREF")) {
                // Existing rows get NULL PAGEREF, which readResumePageData reads as "".
                db.execSQL("ALTER TABLE RESUME_PAGE ADD PAGEREF text;");
            }
            if (!hasColumn(db, "BOOKMARK_PAGE", "PAGEREF")) {
                db.execSQL("ALTER TABLE BOOKMARK_PAGE ADD PAGEREF text;");
            }
            final List<String> resumePageContentIds = queryContentIdsFor(MGDatabaseManager.this, db);
            // A null result means RESUME_PAGE is empty, so there is nothing to convert.
            if (resumePageContentIds == null) {
                return;
            }
            // 本棚に登録されているコンテンツ
            final List<String> registeredShelves = loadBookshelfIdsFor(MGDatabaseManager.this, db);
            try {
                for (String contentId : resumePageContentIds) {
                    final ResumePageData resumePageData = readResumePageDataFor(MGDatabaseManager.this, db,
                            contentId);
                    // A row needs conversion when EX3 is -1 and it has no page reference. Example:
                    // EX3 NULL from the old schema and PAGEREF NULL qualify.
                    final boolean needToModify = ResumePageData.ex3Of(resumePageData) == -1
                            && (null == resumePageData.getPageRef()
                                    || 0 == resumePageData.getPageRef().length());
                    if (!needToModify) {
                        continue;
                    }
                    final ContentsInfo contentsInfo = findContentsInfoFor(MGDatabaseManager.this, db,
                            contentId.replaceAll("_lookinside", ""));
                    // Sets the contents info that toPageIndex uses for this content; the finally
                    // clears it again.
                    contentsManagerFor(MGDatabaseManager.this).setContentsInfo(contentsInfo);
                    updateResumePage(db, oldVersion, contentsInfo, resumePageData, contentId);
                    // 本棚に登録されているコンテンツのみ栞情報を変更する
                    if (registeredShelves.contains(contentId)) {
                        // Bookmarks are converted only for contents in SHELF_CONTENT_INFO.
                        updateBookMarks(db, oldVersion, contentsInfo, contentId);
                    }
                }
            } finally {
                contentsManagerFor(MGDatabaseManager.this).setContentsInfo((ContentsInfo) null);
            }
        }

        public final void updateBookMarks(final SQLiteDatabase db,
                final int oldVersion, final ContentsInfo contentsInfo,
                final String contentId) {
            final ArrayList<BookMarkListItem> bookMarks = new ArrayList<>();
            MGDatabaseManager.this.queryBookMarks(db, bookMarks, contentId);
            for (BookMarkListItem bookMark : bookMarks) {
                // When contents info is missing, each bookmark is passed to saveBookMarkFor without
                // conversion.
                if (contentsInfo == null) {
                    // コンテンツ情報を読み込めなかった場合
                    saveBookMarkFor(MGDatabaseManager.this, db, bookMark);
                    continue;
                }
                boolean updated = true;
                switch (oldVersion) {
                // Versions 14 to 16 first turn the page into an index and set EX2 to 0, then fall
                // into the conversion below.
                case 14:
                case 15:
                case 16:
                    bookMark.setEx1(
                            contentsManagerFor(MGDatabaseManager.this).toPageIndex(
                                    String.valueOf(bookMark.getPage())));
                    bookMark.setEx2(0);
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                    break;
                default:
                    // Versions outside 14 to 29, such as 13, leave the bookmark unchanged.
                    updated = false;
                    break;
                }
                if (!updated) {
                    continue;
                }
                // A bookmark with EX2 other than 0 is already converted and is skipped.
                if (bookMark.getEx2() != 0) {
                    continue;
                }
                // Converts the index through the content's pageMap and marks EX2 and EX3 as -1,
                // then overwrites the row by its key.
                bookMark.setEx1(MGContentsManager.convertPageIndex(bookMark.getEx1(),
                        contentsInfo.pageMap));
                bookMark.setEx2(-1);
                bookMark.setEx3(-1);
                saveBookMarkFor(MGDatabaseManager.this, db, bookMark);
            }
        }

        public final void updateResumePage(final SQLiteDatabase db, final int oldVersion,
                final ContentsInfo contentsInfo, final ResumePageData resumePageData,
                final String contentId) {
            // Without content info the resume row is deleted.
            if (contentsInfo == null) {
                // コンテンツ情報を読み込めなかった場合
                MGDatabaseManager.this.deleteResumePage(db, contentId);
                return;
            }
            if (contentId.endsWith("_lookinside")) {
                // 試し読みを持たないコンテンツの試し読み情報
                if (!contentsInfo.isLookInside) {
                    MGDatabaseManager.this.deleteResumePage(db, contentId);
                    return;
                }
            }
            int pageNumber = resumePageData.getPageNumber();
            int e1Page = resumePageData.getEx1();
            final String pageRef = resumePageData.getPageRef();
            switch (oldVersion) {
            case 14:
            case 15:
            case 16:
                // Versions 14 to 16 force the conversion below by setting e1Page to -1.
                e1Page = -1;
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
                // Example: old version 15 with page 12 stores page -1 and EX1 =
                // convertPageIndex(12, pageMap).
                if (e1Page == -1) {
                    // ページ番号を変換後の値へ移し替える
                    pageNumber = -1;
                    e1Page = MGContentsManager.convertPageIndex(resumePageData.getPageNumber(),
                            contentsInfo.pageMap);
                }
                break;
            default:
                break;
            }
            // EX2 and EX3 are always written as -1, and the page reference is kept.
            MGDatabaseManager.this.upsertResumePage(db, contentId, new ResumePageData(pageNumber, e1Page, -1, -1, pageRef));
        }
    }

    /** Action type of the analytics event sent when a link in a book is followed. */
    public static final String GA_TRACKER_ACTION_TYPE_VIEWER_HYPERLINK = "viewer_hyperlink";

    /** The genre an item is reported under in analytics: its category in lower case. */
    public static String getGenre(MGOnlineContentsListItem item) {
        // The category name in lower case, with Locale.US so the result does not depend on the
        // device locale; a constant named ABC gives "abc".
        return com.talbeza.android.sh_onepiece.util.BookInfoUtils.getCategory(item).name().toLowerCase(java.util.Locale.US);
    }

    /** Sends an analytics event: the genre as category, then the action type and label. */
    public static void sendGaTrackerData(Context context, String genre, String actionType, String actionLabel, Object source) {
        // The other three arguments of sendEvent are null.
        com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig.action.sendEvent(genre, actionType, actionLabel, null, null, null);
    }
}
