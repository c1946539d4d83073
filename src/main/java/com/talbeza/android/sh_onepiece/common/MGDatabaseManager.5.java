package com.talbeza.android.sh_onepiece.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import com.talbeza.android.sh_onepiece.bookshelf.Bookshelf;
import com.talbeza.android.util.DateUtils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * ローカルDBへのデータの保存と取得を司るクラス。 */
public class MGDatabaseManager
{
    //================================= メンバ変数 =======================================
    private final static String worksIdColumnName = "WORK_ID";
    private final static String contentKindColumnName = "CONTENT_KIND";
    private final static String contentIdColumnName = "CONTENT_ID";
    private final static String isLastPageColumnName = "IS_LAST_PAGE";
    private final static String nextContentIdColumnName = "NEXT_CONTENT_ID";

    /** LAST_READ_CONTENTSテーブルから取得するカラム */
    public final static String[] WORK_CONTENT_COLUMNS =
        new String[] {worksIdColumnName, contentKindColumnName, contentIdColumnName, isLastPageColumnName, nextContentIdColumnName};

    /**
     * Immutable holder for the values loaded by loadCoverTimestamps. The no-argument constructor
     * gives all zeros, which is the same value a NULL column yields when loaded.
     */
    public static class TimeStamps {
        public final long coverTimestamp;
        public final long customImageTimestamp;
        public final long accessedTime;

        public TimeStamps() {
            this.coverTimestamp = 0;
            this.customImageTimestamp = 0;
            this.accessedTime = 0;
        }

        public TimeStamps(long coverTimestamp, long customImageTimestamp, long accessedTime) {
            this.coverTimestamp = coverTimestamp;
            this.customImageTimestamp = customImageTimestamp;
            this.accessedTime = accessedTime;
        }

        public long getCoverTimestamp() {
            return coverTimestamp;
        }

        public long getCustomImageTimestamp() {
            return customImageTimestamp;
        }

        public long getAccessedTime() {
            return accessedTime;
        }
    }

    public final Context context;
    /** コンテンツリストのDB保存に使用するクラスです。 */
    public final MGContentListDatabaseManager contentListManager;
    /** 日時フォーマット */
    public final SimpleDateFormat dateFormat = DateUtils.DATE_FORMAT;

    public volatile MGContentsManager contentsManager = null;
    public final ReentrantLock lock = new ReentrantLock();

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
                                        oneShelf.getUuid(),
                                        oneShelf.getName(),
                                        oneShelf.getDescription(),
                                        Bookshelf.SortType.toInt(oneShelf.getSortType()),
                                        Bookshelf.ShelfType.toInt(oneShelf.getShelfType()));
                // SQLiteDatabase.insert returns -1 instead of throwing on failure. A row that
                // fails to insert therefore does not make this method return false.
                db.insert("BOOKSHELF_INFO", null, values);
            }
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
                // Ids are appended without removing existing rows. Calling this twice with the
                // same id adds it again unless the table rejects duplicates.
                for (String contentId: contentsIds) {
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
                // If no SHELF_CONTENT_INFO row exists for contentId yet, updateContentDate inserts
                // one.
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
        values.put("CID", contentId);
        // Stored as epoch milliseconds. The rental and subscription dates elsewhere in this class
        // are stored as dateFormat strings instead.
        values.put(columnName, date.getTime());
        // Only DOWNLOAD_DATE leaves CHANGED untouched. Every other column name also sets CHANGED
        // to 1.
        if (!columnName.equals("DOWNLOAD_DATE")) {
            values.put("CHANGED", 1);
        }

        // The update-then-insert pattern gives one row per CID. The insert reuses the same values,
        // so a new row also gets CID and, except for DOWNLOAD_DATE, CHANGED=1.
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
                // Any exception is swallowed. The transaction then ends without being committed,
                // and the caller gets no result.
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
                // All pairs share one transaction. updateBookmarkNumber catches its own
                // SQLException, so one failing pair does not roll back the others, and result
                // stays true.
                for (Pair<String, Integer> pair : container) {
                    // pair.second is unboxed here. A null number throws NullPointerException,
                    // which is not caught, so the transaction ends without being committed.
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

            int updateResult = db.update("BOOKMARK_NUMBER",
                    values,
                    "CID=?",
                    new String[]{contentId});
            // 1レコードも更新されなかったので新規挿入
            if (updateResult == 0) {
                // The fallback insert reuses the same values, so the new row carries both CID and
                // NUMBER.
                db.insert("BOOKMARK_NUMBER", "", values);
            }
            result = true;
        } catch (SQLException e) {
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
                values.put("COVER_TIMESTAMP", newTimeStamp);

                // Only COVER_TIMESTAMP is written. On update the custom image columns keep their
                // values, and on insert they stay NULL, which loadCoverTimestamps reads as 0.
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

                // An empty table returns 0 here. The finally blocks still close the cursor and
                // release the database.
                if (cursor == null || !cursor.moveToFirst() || cursor.getCount() == 0) {
                    return 0;
                }

                do {
                    // A row is kept only when it has a CID and at least one non-NULL timestamp.
                    // Each missing timestamp becomes 0.
                    if (!cursor.isNull(0) && (!cursor.isNull(1) || !cursor.isNull(2) || !cursor.isNull(3))) {
                        String contentId = cursor.getString(0);
                        long timeStamp = cursor.isNull(1) ? 0 : cursor.getLong(1);
                        long customImageTimeStamp = cursor.isNull(2) ? 0 : cursor.getLong(2);
                        long customImage2TimeStamp = cursor.isNull(3) ? 0 : cursor.getLong(3);
                        // The map is not cleared first. Existing keys are overwritten, and keys
                        // without a usable row stay as they were.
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
                // Only an SQLException makes this return false. A plain insert failure returns -1
                // without throwing, so it still reports success.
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
        this.acquireDatabase();
        if (contentId == null) {   // contentIdが未定義ならばDBへはなにも記録しない
            return false;
        }
        try {
            SQLiteDatabase db = this.getWritableDb();
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put("CID", contentId);
                values.put("WORK_ID", workId);
                values.put("PPV_RENTAL_RIGHTS_ID", rentalRightsId);
                // Both dates are formatted with the shared dateFormat, so neither may be null
                // here.
                values.put("RENTAL_START_DATE", dateFormat.format(rentalStartDate));
                values.put("RENTAL_STOP_DATE", dateFormat.format(rentalStopDate));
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
        values.put("UUID", uuid);
        values.put("NAME", name);
        values.put("DESCRIPTION", description);
        values.put("SORT_TYPE", sortType);
        values.put("SHELF_TYPE", typeBookshelf);
    }

    public void resetListLastUp() {
        String initialLastUp = "00000000000000";
        putPreference("LIST_LASTUP", initialLastUp);
    }

    //<editor-fold desc="購入済み定期購読情報DB(必要最低限)">
    /** サブスクの情報をDBへ設定します。
     * @param subscriptionInfo */
    public boolean setPurchasedSubscriptionInfo2(SQLiteDatabase db, PurchasedSubscriptionInfo subscriptionInfo)
    {
        // Unlike the methods that acquire the database themselves, these two use the db passed in
        // and leave locking and transactions to the caller.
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
        String startDateStr = (startDate != null ? dateFormat.format(startDate) : null);
        value.put("START_DATE", startDateStr);
        String expireDateStr = (expireDate != null ? dateFormat.format(expireDate) : null);
        value.put("EXPIRE_DATE", expireDateStr);
        value.put("IS_HOLD_ACCOUNT", isHoldAccount);

        // replace() returns the new row id, or -1 on failure. Only -1 is treated as failure.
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
        return contentListManager.insertOnlineContentsListItem(
                db, contentId, markChanged, downloadDate, flags, status, sharedWorkId,
                subscriptionWorkId, timeStamp, contentsRightsId, isVisible, deleteExternally);
    }

    public void storeOnlineContentsListItem(MGOnlineContentsListItem item) {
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
        // currentDownloadable is stored as the String it arrives as, unlike START_EPISODE, which
        // is stored as an int.
        values.put("CURRENT_DOWNLOADABLE_EPISODE", currentDownloadable);
        values.put("DELIVERY_STATE", deliveryState);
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
            // clearTarget is used directly as the table name. This delete runs outside any
            // transaction, and all its rows are removed.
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
        SQLiteDatabase db = this.getReadableDb();
        try {
            // selection, from and where are pasted into the SQL text as given. Only the values in
            // whereParameters are bound as arguments.
            StringBuilder query = new StringBuilder("SELECT ");
            db.beginTransaction();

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
                query.append(" WHERE ").append(where);
                cursor = db.rawQuery(query.toString(), whereParameters);
            }

            try {
                cursor.moveToFirst();
                // Only the first column of the first row is read, so a selection of "A,B" returns
                // A. A NULL value or an empty result leaves null.
                if (cursor.getCount() > 0 && !cursor.isNull(0)) {
                    // With getString false, the column is read through getDouble, so the result is
                    // a Double even when the column holds integers.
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
            // Nothing is marked successful here. Ending the transaction therefore rolls back,
            // which has no effect because this method only reads.
            db.endTransaction();
            this.releaseDatabase();
        }

        return result;
    }


    //<editor-fold desc="LastReadContents用">
    public LastReadContentInfo getLastReadContents2(String workId, int contentKind) {
        if (workId == null) {
            Log.e("PUBLIS", "MGDatabaseManager:getLastReadContents() contentId is null.");
            return null;
        }
        // The same prefix stripping as in updateLastReadContents2. Without it, ids passed with the
        // prefix would never match the stored key.
        String sharedworkId = workId.replace("MAINICHI_", "");
        this.acquireDatabase();
        try {
            SQLiteDatabase db = getReadableDb();
            db.beginTransaction();
            Cursor cursor = null;
            try {
                // Cursor indexes 0 to 4 below follow the order of WORK_CONTENT_COLUMNS. Reordering
                // that array changes what each getter reads.
                cursor = db.query(true, "LAST_READ_CONTENTS",
                        WORK_CONTENT_COLUMNS, worksIdColumnName + "=? and " + contentKindColumnName + "=?",
                        new String[]{sharedworkId, String.valueOf(contentKind)}, null, null, null, null);
                if (cursor == null) {
                    Log.e("PUBLIS", "MGDatabaseManager:getLastReadContents() cursor is null.");
                    return null;
                }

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
                // The ids are bound as-is with no "MAINICHI_" stripping. When several ids match,
                // only the first row the cursor yields is returned.
                cursor = db.query(true, "LAST_READ_CONTENTS",
                        WORK_CONTENT_COLUMNS, worksIdColumnName + " IN (" + TextUtils.join(",",
                                Collections.nCopies(workIds.length, "?")) + ")" +
                                " and " + contentKindColumnName + "='" + String.valueOf(contentKind) + "'",
                        workIds, null, null, null, null);
                if (cursor == null) {
                    Log.e("PUBLIS", "MGDatabaseManager:getLastReadContents() cursor is null.");
                    return null;
                }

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
        if (info == null) {
            Log.e("PUBLIS", "MGDatabaseManager:updateLastReadContentsSafe() LastReadContentInfo is null.");
            return;
        }
        this.acquireDatabase();
        try {
            SQLiteDatabase db = getWritableDb();
            db.beginTransaction();
            try {
                // The replace and the group delete inside updateLastReadContents2 commit together
                // or not at all.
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
        // Every "MAINICHI_" occurrence is stripped, so getLastReadContents2 must strip it the same
        // way to find this row.
        workId = workId.replace("MAINICHI_", "");
        ContentValues values = new ContentValues();
        values.put(worksIdColumnName, workId);
        values.put(contentKindColumnName, info.getContentKind());
        values.put(contentIdColumnName, info.getContentId());
        values.put(isLastPageColumnName, info.isLastPage());
        values.put(nextContentIdColumnName, info.getNextContentId());

        // The row is written with replace(), so a row that conflicts on one of the table's
        // constraints is replaced rather than causing a failure. isLastPage is a boolean, which
        // ContentValues stores as 1 or 0.
        db.replace("LAST_READ_CONTENTS", null, values);

        List<String> replacer = new ArrayList<>();
        // When the id belongs to one of the SLIM_CONFIG lists, that whole list is the group. Its
        // other ids lose their last-read rows for this kind, leaving one entry per group.
        if (SLIM_CONFIG.keywords.contains(workId)) {
            replacer.addAll(SLIM_CONFIG.keywords);
        } else if (SLIM_CONFIG.blockedKeywords.contains(workId)) {
            replacer.addAll(SLIM_CONFIG.blockedKeywords);
        }
        if (!replacer.isEmpty()) {
            //同じグループの他の作品IDの記録を削除します。
            replacer.remove(workId);
            // One placeholder is built per remaining id, so three ids give "WORK_ID IN (?,?,?) and
            // CONTENT_KIND='2'" for kind 2. Only rows of the same content kind are removed.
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
                // The stored value is inverted: true saves 0 and false saves 1. Readers of IS_MONO
                // have to match this.
                if (isMono) {
                    values.put("IS_MONO", 0);
                } else {
                    values.put("IS_MONO", 1);
                }
                values.put("SERIAL_VOLUME", serialVolume);

                // The same update-then-insert pattern keeps one row per CID. result starts true
                // and becomes false only on SQLException.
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
}
