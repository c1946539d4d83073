package com.talbeza.android.sh_onepiece.common;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import com.talbeza.android.sh_onepiece.bookshelf.Bookshelf;
import com.talbeza.android.sh_onepiece.bookshelf.BookshelfDB;
import com.talbeza.android.sh_onepiece.viewer.common.BookMarkListItem;
import com.talbeza.android.util.DateUtils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MGDatabaseManager {
    public final ReentrantLock lock =
        new ReentrantLock();
    public volatile int accessCount = 0;
    public volatile MGDatabaseHelper databaseHelper;
    public final Handler handler;
    public final SimpleDateFormat dateFormat = DateUtils.DATE_FORMAT;
    public volatile MGContentsManager contentsManager = null;

    public final Context context;
    public final MGContentListDatabaseManager contentListManager;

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
     * Reports whether any given entry is missing from SHELF_CONTENT_INFO, matched on CID,
     * LAST_OPEN_DATE and FINISH_READING only, and rewrites the table if so. The changed flag and
     * downloadDate are not compared. Stored rows absent from the list do not set modified. An
     * empty list returns false and writes nothing.
     */
    public boolean syncShelfContents(List<ShelfContentsInfo> contentsInfoList) {
        boolean modified = false;
        acquireDatabase();
        try {
            SQLiteDatabase db = getWritableDb();

            db.beginTransaction();
            try {
                try {
                    String query = new String("SELECT CID FROM SHELF_CONTENT_INFO WHERE CID = ? AND LAST_OPEN_DATE = ? AND FINISH_READING = ?");

                    for (ShelfContentsInfo contentsInfo : contentsInfoList) {
                        // Dates are stored as epoch milliseconds, so the bound text must match
                        // exactly. For example, a getTime() of 1500000000000 binds
                        // "1500000000000", and finishReading true binds "1".
                        String date = Long.toString(contentsInfo.addedDate.getTime());
                        String finish = Integer.toString(contentsInfo.finishReading ? 1 : 0);
                        String[] params = { contentsInfo.contentsId, date, finish };

                        Cursor cursor = db.rawQuery(query, params);
                        try {

                            int count = cursor.getCount();
                            if (count == 0) {
                                modified = true;
                                // One missing entry is enough to force a full rewrite, so the scan
                                // stops at the first one.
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
                    // Returning here skips setTransactionSuccessful, so the finally blocks roll
                    // back and release the database.
                    return modified;
                }

                try {
                    // Rewrite the table only when some entry differs from the stored one
                    if (modified) {
                        // saveShelfContentInfos opens its own transaction inside this one. On
                        // Android the inner transaction joins the outer one, so an inner failure
                        // also keeps the outer transaction from committing.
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

    /**
     * Fields hold -1, and pageRef holds "", when readResumePageData found no stored value.
     */
    public static class ResumePageData {
        public final int pageNumber, ex1, ex2, ex3;
        public final String pageRef;

        public ResumePageData(int pageNumber, int ex1, int ex2, int ex3, String pageRef) {
            this.pageNumber = pageNumber;
            this.ex1 = ex1;
            this.ex2 = ex2;
            this.ex3 = ex3;
            this.pageRef = pageRef;
        }

        public static int getEx3Of(ResumePageData data) {
            return data.ex3;
        }

        public int getPageNumber() {
            return pageNumber;
        }

        public int getEx1() {
            return ex1;
        }

        public int getEx2() {
            return ex2;
        }

        public int getEx3() {
            return ex3;
        }

        public String getPageRef() {
            return pageRef;
        }
    }

    public String getFirstDownloadableContentId() {
        ArrayList<DailyEpisodeSettingInfo.CurrentDownloadableContentsInfo> currentDownloadableContentsInfoList = new ArrayList<DailyEpisodeSettingInfo.CurrentDownloadableContentsInfo>();
        loadCurrentDownloadableEpisodes(currentDownloadableContentsInfoList);
        if (!currentDownloadableContentsInfoList.isEmpty()) {
            return currentDownloadableContentsInfoList.get(0).contentsId;
        }

        // Returns null when no downloadable episode is loaded. Otherwise it returns the first one
        // in list order.
        return null;
    }

    public void clearContentList() {
        contentListManager.clearContentList();
    }

    public String getDeliveryState() {
        return (String) queryColumnValue("DELIVERY_STATE", "DAILY_EPISODE_SETTING", null, null, true);
    }

    // Closes the helper only while nobody is using the database
    public static void closeDatabaseIfUnused(MGDatabaseManager manager){
        manager.lock.lock();
        try{
            if((manager.databaseHelper != null) && (manager.accessCount == 0)){
                manager.databaseHelper.close();
                manager.databaseHelper = null;
            }
        } finally{
            manager.lock.unlock();
        }
    }

    public boolean storeOnlineContentsList(SQLiteDatabase db,
                                    List<MGOnlineContentsListItemForDBStore> list) throws SQLException {
        return contentListManager.storeOnlineContentsList(db, list);

    }

    /**
     * A missing row or NULL column yields -1 for the numbers and "" for pageRef. Only the first
     * row is read. String.valueOf turns a null contentsId into the text "null".
     */
    public final ResumePageData readResumePageData(SQLiteDatabase db, String contentsId) {
        Cursor cursor = db.rawQuery("SELECT PAGE,EX1,EX2,EX3,PAGEREF FROM RESUME_PAGE WHERE CID=?",
                new String[] { String.valueOf(contentsId) });
        cursor.moveToFirst();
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
            return queryPurchasedSubscriptionInfos(db);
        } finally {
            releaseDatabase();
        }
    }

    public int getStartEpisodeNumber() {
        // The stored value is truncated toward zero, e.g. 12.7 becomes 12. A null result throws
        // NullPointerException on unboxing.
        return ((Double) queryColumnValue("START_EPISODE", "DAILY_EPISODE_SETTING", null, null, false)).intValue();
    }

    public int runWriteTransaction(WriteTransactinableRunner r) {
        return contentListManager.runWriteTransaction(r);
    }


    interface WriteTransactinableRunner {
        int execute(SQLiteDatabase db);
    }

    public boolean putBooleanPreference(String key, boolean value) {
        SharedPreferences prefs = getSharedPreferences2();
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(key, value);
        // commit() writes synchronously and returns whether the write succeeded.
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
            db.delete("RESUME_PAGE", null, null);
        } finally {
            releaseDatabase();
        }
    }

    /**
     * The first pass runs only when the counts are equal. A duplicate item in the list can then
     * match the same stored row twice.
     */
    public boolean isBookmarkListChanged(SQLiteDatabase db, List<BookMarkListItem> bookMarks) {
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
                String cid = item.getContentsId();
                // The bookmark id is the content id followed by the bookmark date, e.g. "abc" and
                // 1500 give "abc1500". It must be built the same way the rows were stored, or
                // every lookup misses.
                String bid = cid + item.getBookmarkDate();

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
                args.add(String.valueOf(item.getContentsId()));
                args.add(String.valueOf(item.getPage()));
                args.add(String.valueOf(item.getEx1()));
                args.add(String.valueOf(item.getEx2()));
                args.add(String.valueOf(item.getEx3()));
                if (item.getDescription() != null) {
                    args.add(item.getDescription());
                }
                args.add(String.valueOf(item.getBookmarkDate()));
                if (item.getPageRef() != null) {
                    args.add(String.valueOf(item.getPageRef()));
                }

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
            // Any difference replaces the whole BOOKMARK_PAGE table with the given list.
            replaceBookMarks(db, bookMarks);
        }

        return isChanged;
    }

    public ArrayList<String> getShelfContentIds(String uuid){
        acquireDatabase();
        try {
            ArrayList<String> contentIds = new ArrayList<String>();
            SQLiteDatabase db = getWritableDb();
            // String.valueOf turns a null uuid into the text "null".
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
            // After an SQLException the list holds the items read so far, or is empty.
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
                // There is no break, so the last row whose CID matches wins. Locals declared
                // outside the loop keep values from an earlier match when a later matching row has
                // NULL in those columns. An unknown or null contentId returns null.
                while (cursor.moveToNext()) {
                    // エピソードIDを取得
                    contentIdColumnIdx = cursor.getColumnIndex("CID");
                    if (cursor.isNull(contentIdColumnIdx)) {
                        continue;
                    }
                    contentIdTemp = cursor.getString(contentIdColumnIdx);
                    if (!contentIdTemp.equals(contentId)) {
                        continue;
                    }
                    // エピソードIDが一致するエピソードを見つけたのでレンタル日時とレンタルId取得しレンタル権を生成する
                    rentalRightIdColumnIdx = cursor.getColumnIndex("PPV_RENTAL_RIGHTS_ID");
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
        return contentListManager.setBookmarkNumber(db, contentsId, bookmarkPageNumber);
    }

    public boolean deleteContentIds(SQLiteDatabase db, List<String> contentIds) {
        return contentListManager.deleteContentIds(db, contentIds);
    }

    public final ArrayList<Bookshelf> queryBookshelves(SQLiteDatabase db){
        ArrayList<Bookshelf> bookshelves = new ArrayList<Bookshelf>();
        Cursor cursor = db.rawQuery("SELECT * FROM BOOKSHELF_INFO", null);
        try{
            if(cursor.moveToFirst()){
                do{
                    if(cursor.isNull(0) || cursor.isNull(1) || cursor.isNull(2)){
                        // Rows with NULL uuid, name or description are skipped. The continue still
                        // advances through moveToNext().
                        continue;
                    }
                    // Columns are read by position from SELECT *, so this code depends on the
                    // table's column order.
                    String uuid = cursor.getString(0);
                    String name = cursor.getString(1);
                    String desc = cursor.getString(2);
                    int sortParam = cursor.getInt(3);
                    Bookshelf.SortType sortType = Bookshelf.SortType.NONE;
                    Bookshelf.SortType[] values = Bookshelf.SortType.values();
                    // A SORT value outside the enum's range falls back to NONE, e.g. -1 or
                    // values.length.
                    if ((sortParam>=0)&&(values.length > sortParam)) {
                        sortType = values[sortParam];
                    }
                    Bookshelf.ShelfType shelfType = Bookshelf.ShelfType.fromValue(cursor.getInt(4));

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

    /**
     * Every stored bookmark is deleted before the inserts. No transaction is opened here, so
     * atomicity depends on the caller's db. The method always returns true.
     */
    public boolean replaceBookMarks(SQLiteDatabase db, List<BookMarkListItem> bookMarks) {
        db.delete("BOOKMARK_PAGE", null, null);

        if (bookMarks.isEmpty()) {
            return true;
        }

        for (int i = 0; i < bookMarks.size(); i++) {
            BookMarkListItem item = bookMarks.get(i);
            insertBookMark(db,item);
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
                // The first matching row with a non-null PPV_RENTAL_RIGHTS_ID wins. Matching rows
                // whose id is NULL are skipped and the scan continues. The result is -1 when there
                // is no such row.
                while (cursor.moveToNext()) {

                    // エピソードIDを取得
                    contentIdColumnIdx = cursor.getColumnIndex("CID");
                    if (cursor.isNull(contentIdColumnIdx)) {
                        continue;
                    }
                    contentIdTemp = cursor.getString(contentIdColumnIdx);
                    if (!contentIdTemp.equals(contentId)) {
                        continue;
                    }

                    // エピソードIDが一致するエピソードを見つけたのでレンタルIdを取得して返却する
                    rentalRightIdColumnIdx = cursor.getColumnIndex("PPV_RENTAL_RIGHTS_ID");
                    if (!cursor.isNull(rentalRightIdColumnIdx)) {
                        rentalRightId = cursor.getInt(rentalRightIdColumnIdx);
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
        // A missing or empty preference leaves rewards on. Any other value than exactly "ON" turns
        // them off, and the comparison is case-sensitive.
        if(mThumbnailBonusPref == null || mThumbnailBonusPref.isEmpty()){
        }else if(!mThumbnailBonusPref.equals("ON")){
            mRewardEnabled = false;
        }

        return mRewardEnabled;
    }

    public void migrateContentLists(SQLiteDatabase db) throws SQLException {
        contentListManager.migrateContentLists(db);
    }

    public void deleteResumePage(SQLiteDatabase db, String cid) {
        db.delete("RESUME_PAGE", "CID=?", new String[] { String.valueOf(cid) });
    }

    public String getPreferenceValueOr(String key, String defaultValue) {
        return contentListManager.getPreferenceValueOr(key, defaultValue);
    }

    public int loadContentsListPage(Map<String, MGOnlineContentsListItem> listToReturn,
                                    ReentrantReadWriteLock.ReadLock rLock,
                                    ReentrantReadWriteLock.WriteLock wLock, int fromIndex, int numItems) {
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
            // Only a stored 1 means finished. A missing row, NULL or any other number returns
            // false, so the initial true is always overwritten.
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
        contentListManager.storeOnlineContentsListItem(item);
    }

    public boolean saveShelfContentInfos(List<ShelfContentsInfo> shelfContentList) {
        acquireDatabase();
        try {
            SQLiteDatabase db = getWritableDb();
            // Delete-all and the inserts share one transaction, so an SQLException rolls back to
            // the previous rows and the method returns false.
            db.beginTransaction();

            boolean changed = true;
            try {
                db.delete("SHELF_CONTENT_INFO", null, null);

                for (ShelfContentsInfo contentsInfo : shelfContentList) {
                    ContentValues newData = new ContentValues();
                    newData.put("CID", contentsInfo.contentsId);
                    // A null downloadDate or addedDate throws NullPointerException, not
                    // SQLException. That exception escapes, and endTransaction then rolls back.
                    newData.put("DOWNLOAD_DATE", contentsInfo.downloadDate.getTime());
                    newData.put("LAST_OPEN_DATE", contentsInfo.addedDate.getTime());
                    newData.put("FINISH_READING", contentsInfo.finishReading ? 1 : 0);
                    newData.put("CHANGED", contentsInfo.changed ? 1 : 0);
                    // db.insert reports failure by returning -1 rather than throwing, so such a
                    // row is skipped without clearing the changed flag.
                    db.insert("SHELF_CONTENT_INFO", null, newData);
                }

                db.setTransactionSuccessful();
            } catch (SQLException e) {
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

    public boolean addContentIds(SQLiteDatabase db, List<String> contentIds) {
        return contentListManager.addContentIds(db, contentIds);
    }

    public final List<String> getBookmarkContentIds(SQLiteDatabase db) {
        List<String> contentIds = new ArrayList<String>();
        Cursor cursor = db.rawQuery(new String("SELECT CID FROM BOOKMARK_PAGE;"), null);
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    if (cursor.isNull(0))
                        continue;
                    String cid = cursor.getString(0);
                    // Duplicate CIDs are collapsed, and the order in which ids first appear is
                    // kept.
                    if (!contentIds.contains(cid))
                        contentIds.add(cid);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return contentIds;
    }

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
                        String contentsId = cursor.isNull(0) ? null : cursor.getString(0);
                        int lookInside = cursor.isNull(1) ? 0 : cursor.getInt(1);
                        // A NULL CVER defaults to "1.0.0", and a NULL LOOKINSIDE counts as false.
                        String contentsVer = cursor.isNull(2) ? "1.0.0" : cursor.getString(2);

                        MGDownloadedContentsListItem item =
                                new MGDownloadedContentsListItem(contentsId,
                                        lookInside == 0 ? false : true,
                                        contentsVer);
                        // Rows are keyed by CID, so duplicates overwrite earlier ones while count
                        // still increases. The returned count can therefore exceed the number of
                        // map entries. A NULL CID becomes a null key.
                        downloadedContentsList.put(item.contentsId, item);
                        count++;
                    } while (cursor.moveToNext());
                }

                db.setTransactionSuccessful();
            } catch (SQLException e) {
                // After an SQLException the map keeps the rows read so far, and the method returns
                // their count.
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
                // The method returns null, not an empty list, when RESUME_PAGE has no rows.
                // Callers must check for null.
                return null;
            }

        cursor.moveToFirst();
        do {
            if (cursor.isNull(0)) {
                // In a do-while, continue jumps to moveToNext(), so NULL ids are skipped without
                // ending the loop.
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

}
