package com.talbeza.android.sh_onepiece.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.Pair;
import com.talbeza.android.sh_onepiece.bookshelf.Bookshelf;
import com.talbeza.android.sh_onepiece.viewer.common.BookMarkListItem;
import com.talbeza.android.util.DateUtils;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Public methods take the database through acquireDatabase() and release it in finally, even on
 * early return. Methods that take an SQLiteDatabase argument do neither and run inside whatever
 * the caller holds.
 */
public class MGDatabaseManager {
    public final MGContentListDatabaseManager contentListManager;
    /**
     * ReentrantLockのインスタンス
     */
    public final ReentrantLock lock = new ReentrantLock();
    /**
     * Shared with DateUtils. The same pattern formats DOWNLOADED_DATE and parses the subscription
     * dates, so changing it affects both.
     */
    public final SimpleDateFormat dateFormat = DateUtils.dateFormat;

    public final Context context;
    public volatile MGDatabaseHelper databaseHelper;
    public volatile MGContentsManager contentsManager = null;

    /**
     * 再開情報の各種データを取り出すためのデータクラス
     */
    public static class ResumePageData {
        public final int pageNumber;
        public final int ex1;
        public final int ex2;
        public final int ex3;
        public final String pageRef;

        public ResumePageData(int pageNumber, int ex1, int ex2, int ex3, String pageRef) {
            this.pageNumber = pageNumber;
            this.ex1 = ex1;
            this.ex2 = ex2;
            this.ex3 = ex3;
            this.pageRef = pageRef;
        }

        public static int ex3Of(ResumePageData data) {
            return data.ex3;
        }

        public int getPageNumber() {
            return pageNumber;
        }

        public int getEx3() {
            return ex3;
        }

        public int getEx2() {
            return ex2;
        }

        public int getEx1() {
            return ex1;
        }

        public String getPageRef() {
            return pageRef;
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
                // Update-then-insert keyed on CID keeps one row per content. A second call only
                // rewrites WORK_ID.
                if (db.update("ALREADY_READ_CONTENTS_LIST", cv, "CID=?", new String[]{String.valueOf(cid)}) == 0) {
                    db.insert("ALREADY_READ_CONTENTS_LIST", null, cv);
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

    /* RSSのGUIDを読み込むメソッド */
    public int loadReadRssGuids(ArrayList<String> readRssGuids) {
        if (null == readRssGuids) {
            return 0;
        }
        int th = 0;
        acquireDatabase();
        try {
            SQLiteDatabase db = getReadableDb();
            Cursor c = db.rawQuery("SELECT * FROM READ_RSS_GUID_LIST;", null);
            if (c.moveToFirst()) {
                do {
                    // Column 1 of SELECT * is read as the GUID, so this depends on the table's
                    // column order.
                    if (!c.isNull(1)) {
                        readRssGuids.add(c.getString(1));
                    }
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
                // All deletions share one transaction, so an SQL error rolls back the whole batch.
                // The caller gets no result either way.
                for (String cid : cids) {
                    String where = "UUID= ? AND CID = ?";
                    String[] in = {shelfUuid, cid};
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
                // Only CUSTOM_IMAGE_TIMESTAMP is written. An existing row keeps its
                // CUSTOM_IMAGE2_TIMESTAMP, and a new row leaves that column unset.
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
            cursor = db.rawQuery(sql.toString(), null);
            String cid;
            String startDateStr;
            String expireDateStr;
            int holdAccountAsInt;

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
                    startDate = dateFormat.parse(startDateStr);
                } catch (ParseException e) {
                    e.printStackTrace();
                    Log.e("PUBLIS", "MGDatabaseManager:getPurchasedSubscriptionInfo() Subscription start date parse error:" + e);
                    // A start date that does not parse ends the whole read, not just this row, so
                    // the returned list holds only the rows read before the bad one and later
                    // subscriptions are dropped.
                    break;
                }

                try {
                    expireDate = dateFormat.parse(expireDateStr);
                } catch (ParseException e) {
                    e.printStackTrace();
                    Log.e("PUBLIS", "MGDatabaseManager:getPurchasedSubscriptionInfo() Subscription expire date parse error:" + e);
                    // The same applies to the expire date: one unparsable value stops the loop and
                    // the rows already collected are returned.
                    break;
                }
                boolean isHoldAccount = false;
                // Only the stored value 1 counts as a hold account. Zero, any other number, and
                // NULL (read as 0) all give false.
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
                if (0 < db.delete("BOOKSHELF_CONTENT_LIST", where, new String[]{String.valueOf(shelfUuid)})) {
                    // Commits only when at least one row was deleted. When the shelf has no
                    // content rows, the transaction ends without commit, which changes nothing.
                    // Only BOOKSHELF_CONTENT_LIST rows are touched here, not BOOKSHELF_INFO.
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
    public boolean replaceRssList(ArrayList<String> readRssList) {
        // DBの中身を削除してから読み込んだリストをセットする
        final ArrayList<String> list = new ArrayList<String>(readRssList);
        acquireDatabase();
        try {
            SQLiteDatabase db = getWritableDb();
            boolean result = true;
            db.beginTransaction();
            try {
                // Clears every row first, so an empty list leaves the table empty.
                db.delete("READ_RSS_GUID_LIST", null, null);

                for (String guid : list) {
                    ContentValues cv = new ContentValues();
                    cv.put("GUID", guid);
                    if (-1L == db.insert("READ_RSS_GUID_LIST", null, cv)) {
                        result = false;
                        break;
                    }
                }
                // The commit runs even when an insert failed and the loop broke early. In that
                // case the old GUIDs are gone, the table keeps only the GUIDs inserted before the
                // failure, and the method returns false.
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
        String[] selectionArg = new String[]{"table", tableNm};
        // Only real tables match. Views, indexes and triggers with this name count as absent.
        Cursor c = db.query("sqlite_master", cols,
                "type=? AND name=?",
                selectionArg, null, null, null);
        // A null cursor is treated as "no table".
        if (c == null) {
            return false;
        }
        try {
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
        contentListManager.deleteEntry(cid);
    }

    public boolean saveDownloadDates(List<Pair<String, Date>> downloadDates) {
        acquireDatabase();
        try {
            SQLiteDatabase db = getWritableDb();
            boolean result = false;

            db.beginTransaction();
            try {
                // Each date is written inside one transaction, so either all dates are saved and
                // true is returned, or none are.
                for (Pair<String, Date> downloadDate : downloadDates) {
                    updateDateColumn(db, downloadDate.first, "DOWNLOAD_DATE", downloadDate.second);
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
        // A table missing from the old database is skipped without error.
        if (!hasTable(oldDb, tableName)) return;

        // Needs the target database attached under the name new_db. Rows that clash with a unique
        // key in the target are skipped. select * copies by column position, so both tables must
        // have the same column order.
        oldDb.execSQL("INSERT OR IGNORE INTO new_db." + tableName
                + " select * from " + tableName);
    }

    // TAG_GROUP_ で始まる名前のテーブルをすべて削除する
    public final void dropTagGroupTables(SQLiteDatabase db) {
        Cursor c = db.rawQuery("select name from sqlite_master where type='table' order by name;", null);
        if (c == null) return;
        try {
            while (c.moveToNext()) {
                if (c.isNull(0)) continue;

                String tableName = c.getString(0);
                // The prefix match is case-sensitive, so names that differ only in case are kept.
                if (tableName.startsWith("TAG_GROUP_")) {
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
                // The second timestamp shares its row with the first. This writes only
                // CUSTOM_IMAGE2_TIMESTAMP, and the other column is left as it was.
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
        // When no stored value is found, the caller's array is left unchanged.
        if (currentDownText == null) {
            return;
        }
        // getBytes() uses the platform default charset.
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
                    ContentsInfo currentContentInfo = findContentsInfo(db, downloadContentsArray.get(i).contentId);
                    //すでにDB上にLookInsideコンテンツとして保存されていた場合は、そのコンテンツをLookInsideコンテンツとみなさない。
                    if((currentContentInfo != null) && (currentContentInfo.isLookInside)) {
                        // This changes the caller's object. A content already stored as
                        // look-inside is saved again with LOOKINSIDE = 0.
                        downloadContentsArray.get(i).isLookInside = false;
                    }
                    // A false return from a failed insert does not stop the loop. Only an
                    // exception rolls back every item in the list.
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
        // List columns are stored as a marker followed by comma-joined values. For example,
        // languages [ja, en] give "MULTI,ja,en", and a single-language item gives "DEFAULT".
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

        String dailyIndexValue = "NONE";
        // Unlike DAILYPAGE, this needs a non-null, non-empty index list. A daily item without
        // indexes stores "NONE" rather than a bare "DAILY".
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
        cv.put("DOWNLOADED_DATE", dateFormat.format(downloadContent.downloadedDate));

        String where = "CID=?";
        // Update-then-insert keyed on CID keeps one row per content. It returns false only when
        // the insert itself fails.
        if (db.update("DOWNLOAD_LIST", cv, where, new String[]{String.valueOf(downloadContent.contentId)}) == 0) {
            String nullStr = "";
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

            // A null check after the lock is taken still releases it through the finally block.
            if (data == null) {
                return false;
            }

            boolean result = false;
            db.beginTransaction();
            try {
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

    /**
     * Runs inside the caller's transaction. A failed insert is not reported, so saveResumePage
     * still commits and returns true.
     */
    public void upsertResumePage(SQLiteDatabase db, String cid, ResumePageData data) {
        ContentValues cv = new ContentValues();
        cv.put("CID", cid);
        cv.put("PAGE", data.getPageNumber());
        cv.put("EX1", data.getEx1());
        cv.put("EX2", data.getEx2());
        cv.put("EX3", data.getEx3());
        cv.put("PAGEREF", data.getPageRef());

        String where = "CID=?";
        if (db.update("RESUME_PAGE", cv, where, new String[]{String.valueOf(cid)}) == 0) {
            String nullStr = "";
            db.insert("RESUME_PAGE", nullStr, cv);
        }
    }

    public boolean saveBookMarks(int type, ArrayList<BookMarkListItem> bookmarks) {
        // An empty list returns false before the lock is taken, so nothing is written.
        if (bookmarks.isEmpty()) {
            return false;
        }
        acquireDatabase();
        try {
            SQLiteDatabase db = getWritableDb();
            boolean result = false;
            db.beginTransaction();
            try {
                // Type 1 inserts every bookmark. Any other value deletes them, so an unknown type
                // removes bookmarks.
                switch (type) {
                    case 1:
                        for (int i = 0; i < bookmarks.size(); i++) {
                            insertBookMark(db, bookmarks.get(i));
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
        // The bookmark key is the content id followed directly by the page number, with no
        // separator. For example, content "abc" and page 12 give "abc12".
        String bid = "" + info.getContentId() + info.getPage();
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
        // A null cid lists the bookmarks of every content.
        if (null != cid) {
            sql.append(" WHERE CID=?;");
            args = new String[]{cid};
        } else {
            sql.append(";");
        }
        Cursor c = db.rawQuery(sql.toString(), args);
        try {
            // Results are appended to the caller's list without clearing it. The return value
            // counts only the rows added by this call.
            c.moveToFirst();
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
                        bookshelf.getUuid(),
                        bookshelf.getTitle(),
                        bookshelf.getDescription(),
                        Bookshelf.SortType.toInt(bookshelf.getSortType()),
                        Bookshelf.ShelfType.toInt(bookshelf.getShelfType()));
                String where = "UUID=?";
                // Upsert keyed on the shelf UUID, so saving the same shelf again overwrites its
                // title, description, sort and shelf type.
                if (db.update("BOOKSHELF_INFO", cv, where, new String[]{String.valueOf(bookshelf.getUuid())}) == 0) {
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

}
