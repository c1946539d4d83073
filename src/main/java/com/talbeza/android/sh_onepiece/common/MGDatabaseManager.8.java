package com.talbeza.android.sh_onepiece.common;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.talbeza.android.sh_onepiece.viewer.common.BookMarkListItem;
import com.talbeza.android.util.DateUtils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * データベースアクセス管理クラス
 */
public class MGDatabaseManager {

    /**
     * 作品コンテンツのカラム名
     */
    public static final String[] WORK_CONTENT_COLUMNS = {"WORK_ID",
            "CONTENT_KIND", "CONTENT_ID",
            "IS_LAST_PAGE", "NEXT_CONTENT_ID"};

    // コンテキスト
    public final Context context;

    // データベースヘルパ
    public volatile MGDatabaseHelper databaseHelper;

    // 日付フォーマット
    public final SimpleDateFormat dateFormat = DateUtils.dateFormat;

    // マンガコンテンツ情報管理
    public volatile MGContentsManager contentsManager = null;

    // マンガコンテンツリスト管理クラス
    public final MGContentListDatabaseManager contentListManager;

    // データベースオペレーションをロックするためのlock変数
    public final ReentrantLock lock = new ReentrantLock();

    public static class TimeStamps {
        public final long coverTimestamp;
        public final long customImageTimestamp;
        public final long accessedTime;

        /**
         * All three timestamps are 0.
         */
        public TimeStamps() {
            coverTimestamp = 0;
            customImageTimestamp = 0;
            accessedTime = 0;
        }

        public TimeStamps(final long coverTimestamp, final long customImageTimestamp,
                final long accessedTime) {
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

    /**
     * マンガ書籍/雑誌情報
     */
    public static class ShelfContentsInfo {

        /// コンテンツID
        public final String contentsId;
        /// 本棚への追加日時
        public final Date addedDate;
        /// 読了したか
        public final boolean finishReading;
        /// 本棚に格納されるコンテンツを切り替えたか
        public final boolean changed;
        /// ダウンロード日時
        public final Date downloadDate;

        /**
         * コンストラクタ
         */
        public ShelfContentsInfo(String id, Date add_date, boolean isFinish, boolean mode, Date dl_date) {
            contentsId = id;
            addedDate = add_date;
            finishReading = isFinish;
            changed = mode;
            downloadDate = dl_date;
        }
    }

    /**
     * 続きから読む情報
     */
    public static class ResumePageData {
        /// ページ番号
        public final int pageNumber;
        public final int ex1;
        public final int ex2;
        public final int ex3;
        /// PageRef
        public final String pageRef;

        /**
         * コンストラクタ
         */
        public ResumePageData(int number, int level,
                int e2, int e3,
                String e4) {
            pageNumber = number;
            ex1 = level;
            ex2 = e2;
            ex3 = e3;
            pageRef = e4;
        }

        /**
         * The bookmark page is stored in ex3.
         */
        public static int bookmarkPageOf(final ResumePageData data) {
            return data.getEx3();
        }

        public int getEx2() {
            return ex2;
        }

        public int getEx3() {
            return ex3;
        }

        public int getPageNumber() {
            return pageNumber;
        }

        public String getPageRef() {
            return pageRef;
        }

        public int getEx1() {
            return ex1;
        }
    }

    interface WriteTransactinableRunner {
        int execute(SQLiteDatabase db);
    }

    /**
     * DB作成・アップデート用ヘルパクラス
     */
    class MGDatabaseHelper extends SQLiteOpenHelper {

        // コンテキスト
        public final Context context;

        /// PageRefへの移行処理を行ったか
        public boolean initialized = false;

        /**
         * Each column is added only when missing, so repeat calls are harmless. Each column goes
         * to both CONTENTS_LIST and CONTENTS_LIST2.
         */
        public final void addSerialNameColumns(final SQLiteDatabase db) {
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
            final Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ");", null);
            boolean hasColumn = false;
            try {
                cursor.moveToFirst();
                do {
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

            // The flag is set before any work. If a step below throws, this helper instance will
            // not run the migration again.
            if (initialized) {
                return;
            }
            initialized = true;

            // PAGEREFカラムの追加
            if (!hasColumn(db, "RESUME_PAGE", "PAGEREF")) {
                db.execSQL("ALTER TABLE RESUME_PAGE ADD PAGEREF text;");
            }
            if (!hasColumn(db, "BOOKMARK_PAGE", "PAGEREF")) {
                db.execSQL("ALTER TABLE BOOKMARK_PAGE ADD PAGEREF text;");
            }
            final List<String> resumePageContentIds = listContentIds(MGDatabaseManager.this, db);
            // With no list, the PAGEREF columns are still added but no data is migrated.
            if (resumePageContentIds == null) {
                return;
            }
            // 本棚に登録されているコンテンツ
            final List<String> registeredShelves = listAll(MGDatabaseManager.this, db);
            try {
                for (String contentId : resumePageContentIds) {
                    final ResumePageData resumePageData = queryResumePageData(MGDatabaseManager.this, db,
                            contentId);
                    // Only entries whose bookmark page (ex3) is -1 and whose PageRef is null or
                    // empty are migrated; every other entry is left as stored.
                    final boolean needToModify = ResumePageData.bookmarkPageOf(resumePageData) == -1
                            && (null == resumePageData.getPageRef()
                                    || 0 == resumePageData.getPageRef().length());
                    if (!needToModify) {
                        continue;
                    }
                    final ContentsInfo contentsInfo = queryContentsInfo(MGDatabaseManager.this, db,
                            contentId.replaceAll("_lookinside", ""));
                    // The manager holds this content's info while its resume page and bookmarks
                    // are converted, because the bookmark path calls toPageIndex on the same
                    // manager.
                    getContentsManager(MGDatabaseManager.this).setContentsInfo(contentsInfo);
                    updateResumePage(db, oldVersion, contentsInfo, resumePageData, contentId);
                    // 本棚に登録されているコンテンツのみ栞情報を変更する
                    if (registeredShelves.contains(contentId)) {
                        updateBookMarks(db, oldVersion, contentsInfo, contentId);
                    }
                }
            } finally {
                // Cleared even when the loop throws, so the manager is not left holding the last
                // migrated content.
                getContentsManager(MGDatabaseManager.this).setContentsInfo((ContentsInfo) null);
            }
        }

        public final void updateBookMarks(final SQLiteDatabase db,
                final int oldVersion, final ContentsInfo contentsInfo,
                final String contentId) {
            final ArrayList<BookMarkListItem> bookMarks = new ArrayList<>();
            loadContentsList(MGDatabaseManager.this, db, bookMarks, contentId);
            for (BookMarkListItem bookMark : bookMarks) {
                // When contents info is missing, each bookmark is passed to insertBookMark without
                // conversion.
                if (contentsInfo == null) {
                    // コンテンツ情報を読み込めなかった場合
                    insertBookMark(MGDatabaseManager.this, db, bookMark);
                    continue;
                }
                boolean updated = true;
                // Cases 14 to 16 deliberately fall through into 17 to 29. Any old version outside
                // 14 to 29 leaves the bookmark untouched.
                switch (oldVersion) {
                case 14:
                case 15:
                case 16:
                    // Versions 14 to 16 rebuild the index from the page label and set the offset
                    // to 0, so the offset check below always lets them through to the conversion.
                    bookMark.setPageIndex(
                            getContentsManager(MGDatabaseManager.this).toPageIndex(
                                    bookMark.getPageLabel()));
                    bookMark.setPageOffset(0);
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
                    updated = false;
                    break;
                }
                if (!updated) {
                    continue;
                }
                // For versions 17 to 29, only bookmarks whose offset is still 0 are converted.
                if (bookMark.getPageOffset() != 0) {
                    continue;
                }
                bookMark.setPageIndex(MGContentsManager.convertPageIndex(bookMark.getPageIndex(),
                        contentsInfo.pageMap));
                // An offset and sub index of -1 mark the bookmark as converted, so the offset
                // check skips it if it is met again.
                bookMark.setPageOffset(-1);
                bookMark.setSubIndex(-1);
                updateBookMark(MGDatabaseManager.this, db, bookMark);
            }
        }

        public final void updateResumePage(final SQLiteDatabase db, final int oldVersion,
                final ContentsInfo contentsInfo, final ResumePageData resumePageData,
                final String contentId) {
            // Without contents info the page cannot be converted, so the resume entry is deleted
            // instead.
            if (contentsInfo == null) {
                // コンテンツ情報を読み込めなかった場合
                MGDatabaseManager.this.deleteResumePage(db, contentId);
                return;
            }
            // A look-inside entry is dropped when the content has no look-inside.
            if (contentId.endsWith("_lookinside")) {
                // 試し読みを持たないコンテンツの試し読み情報
                if (!contentsInfo.hasLookInside) {
                    MGDatabaseManager.this.deleteResumePage(db, contentId);
                    return;
                }
            }
            int pageNumber = resumePageData.getPageNumber();
            int e1Page = resumePageData.getEx1();
            final String pageRef = resumePageData.getPageRef();
            // As with bookmarks, 14 to 16 fall through into 17 to 29, and other versions write the
            // page data back unchanged apart from ex2 and ex3.
            switch (oldVersion) {
            case 14:
            case 15:
            case 16:
                // Forcing ex1 to -1 makes every 14 to 16 entry take the conversion below.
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
                // The old page number is converted through the page map into ex1, and pageNumber
                // becomes -1.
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
            // ex2 and ex3 are always written as -1, whatever they held before.
            MGDatabaseManager.this.upsertResumePage(db, contentId, new ResumePageData(pageNumber, e1Page, -1, -1, pageRef));
        }
    }
}
