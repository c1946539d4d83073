package com.talbeza.android.sh_onepiece.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Pair;
import com.talbeza.android.sh_onepiece.bookshelf.Bookshelf;
import com.talbeza.android.sh_onepiece.news.RSSTextView;
import com.talbeza.android.sh_onepiece.viewer.common.BookMarkListItem;
import com.talbeza.android.util.DateUtils;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 本棚や作品の情報をsqlite内のdatabaseに出し入れするためのクラス
 */
public class MGDatabaseManager  {
    private static final String TABLE_DOWNLOAD_LIST = "DOWNLOAD_LIST";
    private static final String TABLE_ALREADY_READ_CONTENTS_LIST = "ALREADY_READ_CONTENTS_LIST";
    private static final String TABLE_BOOKMARK_NUMBER = "BOOKMARK_NUMBER";
    private static final String TABLE_BOOKMARK_PAGE = "BOOKMARK_PAGE";
    private static final String TABLE_SHELF_CONTENT_INFO = "SHELF_CONTENT_INFO";
    private static final String TABLE_RSS_LIST = "RSS_LIST";
    private static final String TABLE_LAST_MODIFIED = "LAST_MODIFIED";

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
    private static final String DOWNLOADED_DATE = "DOWNLOADED_DATE";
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
    private static final String RSS_TITLE = "TITLE";
    private static final String RSS_DESCRIPTION = "DESCRIPTION";
    private static final String RSS_URL = "URL";
    private static final String RSS_PUBDATE = "PUBDATE";
    private static final String RSS_AUTHOR = "AUTHOR";
    private static final String RSS_GUID = "GUID";
    private static final String RSS_CATEGORY = "CATEGORY";
    private static final String RSS_LAST_MODIFIED = "RSSLMD";

    public volatile MGDatabaseHelper databaseHelper;
    public final SimpleDateFormat dateFormat = DateUtils.DATE_FORMAT;
    public volatile MGContentsManager contentsManager = null;
    public volatile int accessCount = 0;
    public final ReentrantLock lock = new ReentrantLock();
    public final Context context;
    public final Handler handler;
    public final MGContentListDatabaseManager contentListDatabaseManager;

    /**
     * Holds one bookshelf entry as passed to saveShelfContents; every field is fixed at
     * construction.
     */
    public static class ShelfContentsInfo {
        public final String contentsId;
        public final Date addedDate;
        public final boolean finishReading;
        public final boolean changed;
        public final Date downloadDate;
        public ShelfContentsInfo(String contentsId, Date addedDate, boolean finishReading, boolean changed, Date downloadDate) {
            this.contentsId = contentsId;
            this.addedDate = addedDate;
            this.finishReading = finishReading;
            this.changed = changed;
            this.downloadDate = downloadDate;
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
            String select = "SELECT " + BOOKMARK_NUM + " FROM " + TABLE_BOOKMARK_NUMBER + " WHERE " + CONTENT_ID + "=?";
            Cursor cursor = db.rawQuery(select, new String[]{ contentId });
            cursor.moveToFirst();
            int ret = 0;
            // getCount guards the read, because moveToFirst does not move onto a row when the
            // result is empty. A missing row and a NULL value both give 0.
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
                // Replacing the contents and clearing the changed flags share one transaction, so
                // the flags are cleared only when the new contents are committed with them.
                result = replaceShelfContents(info);
                resetChangedFlags();
                db.setTransactionSuccessful();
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

    // しおりをDBに保存
    public final boolean saveBookmark(SQLiteDatabase db, BookMarkListItem item) throws SQLException {
        // The row key is the content id with the date appended as text; for example "c1" and "d"
        // give "c1d". Two bookmarks of one content with the same date share a row, and the later
        // save overwrites the earlier one.
        String bID = item.getContentId() + item.getDate();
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
        cv.put(BOOKMARK_DATE, item.getDate());
        cv.put(BOOKMARK_PAGEREF, item.getPageRef());
        // The row is updated if the key already exists and inserted if nothing matched. The method
        // returns true only when the insert path was taken, and the insert's own result is not
        // checked.
        if (db.update(TABLE_BOOKMARK_PAGE, cv, BOOKMARK_ID + "=?", new String[]{ bID }) == 0) {
            db.insert(TABLE_BOOKMARK_PAGE, "", cv);
            status = true;
        } else {
            status = false;
        }
        return status;
    }

    /**
     * dateColumn is concatenated into the SQL, so it must name a column of SHELF_CONTENT_INFO.
     */
    public final Date getShelfDate(String contentsId, String dateColumn) {
        acquireDatabase();
        try {
            SQLiteDatabase db = getReadableDb();
            // The column is read as epoch milliseconds, so it has to be stored as a long.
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
                // A missing row and a NULL value both come back as new Date(0), the epoch, never
                // null.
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
                success = saveBookmarkList(db, items);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
                // Returning here still runs both finally blocks, so the transaction is rolled back
                // and the database is released.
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
            // This single delete runs without an explicit transaction.
            db.delete(TABLE_SHELF_CONTENT_INFO, null, null);
        } finally {
            releaseDatabase();
        }
    }

    public boolean replaceRssList(ArrayList<RSSTextView.RssItem> list) {
        // The loop runs over this copy, so changes made to the caller's list during the loop do
        // not affect which rows are written.
        ArrayList<RSSTextView.RssItem> replaceList = new ArrayList<RSSTextView.RssItem>(list);
        acquireDatabase();
        try {
            SQLiteDatabase db = getWritableDb();
            boolean result = true;
            db.beginTransaction();
            try {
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
                    // A failed insert stops the loop, but setTransactionSuccessful still runs
                    // below. The delete and the rows inserted before the failure are committed,
                    // and the method returns false.
                    if (-1L == db.insert(TABLE_RSS_LIST, null, cv)) {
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

    public int loadRssList(ArrayList<RSSTextView.RssItem> list) {
        int ret = 0;
        // A null list returns 0 without opening the database.
        if (null == list) {
            return ret;
        }
        acquireDatabase();
        try {
            SQLiteDatabase db = getReadableDb();
            // Columns are read by position, not by name, and index 0 is never read. Positions 1 to
            // 7 must stay in the table order TITLE, DESCRIPTION, URL, PUBDATE, AUTHOR, GUID,
            // CATEGORY.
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
                    // ret counts only the rows added by this call, unlike readContentsInfo, which
                    // returns the list size.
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
                // LAST_MODIFIED holds one row per CID. An existing row is overwritten, and an
                // insert happens only when no row matched.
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

    /**
     * Returns the total size of infoList after reading, as readContentsInfo does.
     */
    public int loadContentsInfo(ArrayList<ContentsInfo> infoList, String contentsId) {
        acquireDatabase();
        try {
            SQLiteDatabase db = getReadableDb();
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
                // CHANGED is set to 1 on every call, both when an existing row is updated and when
                // a new one is inserted.
                values.put(BOOKSHELF_CHANGED, 1);       //既読フラグが更新された時には必ず（最新の状態に）本棚に加える
                // 既読フラグを更新 (コンテンツIDひもづけ)
                if (0 == db.update(TABLE_SHELF_CONTENT_INFO, values, CONTENT_ID + "=?", new String[]{ contentId })) {        //update件数が０の時
                    // A row created here holds only CID, FINISH_READING and CHANGED, so its other
                    // columns take their table defaults.
                    db.insert(TABLE_SHELF_CONTENT_INFO, null , values);
                }
                db.setTransactionSuccessful();
                // The transaction is committed by the finally block that runs after this return.
                // False is returned only after an SQLException has been printed and the
                // transaction rolled back.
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
            // The transaction is committed only when insertBookshelves reports success; otherwise
            // endTransaction rolls every insert back.
            boolean success = insertBookshelves(db, list);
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
                // Both bookmark tables are emptied in one transaction, so either both are cleared
                // or neither is. An exception rolls back the transaction and then propagates to
                // the caller.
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
    public final int readContentsInfo(SQLiteDatabase db, ArrayList<ContentsInfo> infoList, String contentsId) {
        String query = "SELECT * FROM " + TABLE_DOWNLOAD_LIST;
        String[] args = null;
        if (contentsId != null) {
            query += " WHERE " + CONTENT_ID + "=?";
            args = new String[]{ contentsId };
        }
        query += ";";
        Cursor cursor = db.rawQuery(query, args);
        if (!cursor.moveToFirst()) {
            cursor.close();
            return infoList.size();
        }
        do {
            int columnIndex;
            ContentsInfo item;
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
            // -1 is kept when the column is NULL, which separates "not set" from a stored 0.
            int cPermissionHead = -1;
            int cPermissionTail = -1;

            // Columns in this method are looked up by name, so their order in DOWNLOAD_LIST does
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
                // The stored value is a comma-separated list whose first element is always
                // dropped; for example "x,en,fr" gives ["en", "fr"]. A value with no comma leaves
                // cHasExtraLanguage false and cExtraLanguage null.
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
                // The same first-element-dropping split applies here, but each remaining element
                // goes through Integer.valueOf, so "x,3,5" gives [3, 5]. A non-numeric element
                // throws NumberFormatException, which is not caught in this method.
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
            // DAILYINDEX is read only when DAILYPAGE produced at least one entry. Otherwise
            // cDailyIndexs stays null even if the column holds data.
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
            // Any non-zero value counts as true.
            if (looked != 0) {
                cLookInside = true;
            }
            // A null or unparsable date leaves cDownloadedDate at new Date(0), the epoch. A parse
            // failure is only printed and does not skip the row.
            columnIndex = cursor.getColumnIndex(DOWNLOADED_DATE);
            if (!cursor.isNull(columnIndex)) {
                try {
                    cDownloadedDate = dateFormat.parse(cursor.getString(columnIndex));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // catId is passed as null for every row, because nothing in this method assigns it.
            item = new ContentsInfo(catId, cId, cName, cCVer, cFormat, cHasExtraLanguage, cExtraLanguage, cHasIndexVeiw, cIndexViews,
                    cHasDailyPage, cDailyPages, cDailyIndexs, orientationChanged, cPageNum, cScrollMode, cImgFname, cImgSufix, cTextSufix,
                    cJsonSufix, cCoverType, cMImgW, cMImgH, cLImgW, cLImgH, cDownloadedDate);
            item.lookInside = cLookInside;
            item.permissionHead = cPermissionHead;
            item.permissionTail = cPermissionTail;
            infoList.add(item);
        } while (cursor.moveToNext());

        cursor.close();
        // This is the size of the whole list, not the number of rows added here. Entries already
        // in infoList before the call are counted too.
        return infoList.size();
    }

    /**
     * 指定の作品IDの既読済みのIDを取得します。
     * @param contentId
     * @return 既読済みの該当作品IDが含まれているリスト
     */
    public ArrayList<String> getAlreadyReadContentIdsFor(String contentId) {
        // One entry is added per matching row, each equal to contentId. The list is empty when the
        // content has not been read.
        acquireDatabase();
        try {
            ArrayList<String> alreadyReadList = new ArrayList<String>();
            SQLiteDatabase db = getWritableDb();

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

    /**
     * lastModifiedColumn is concatenated into the SQL, so it must name a column of LAST_MODIFIED.
     */
    public final String getLastModified(String contentId, String lastModifiedColumn) {
        acquireDatabase();
        try {
            SQLiteDatabase db = getReadableDb();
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
            // Null is returned when there is no row for the content id or when its value is NULL.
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
            // All rows are returned in the order the cursor yields them, and an empty table gives
            // an empty list.
            SQLiteDatabase db = getWritableDb();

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
                // The loop stops at the first pair that is not stored with exactly the same
                // number. For example, if the table holds (A, 3) and the list is [(A, 3), (B, 2)],
                // then B is missing, knowNew becomes true, and the whole list is handed to
                // updateBookmarkNumbers.
                for (Pair<String, Integer> pair : list) {
                    Cursor cursor = db.rawQuery(select, new String[]{ pair.first, Integer.toString(pair.second) });
                    try {
                        cursor.moveToFirst();

                        // 同じ内容が登録済みの場合は次へ
                        if (cursor.getCount() != 0) {
                            // The finally block still closes the cursor before the next iteration,
                            // even though continue is used here.
                            continue;
                        }
                        else {
                            knowNew = true;
                            break;
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    } finally {
                        cursor.close();
                    }
                }

                if (knowNew) {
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

}
