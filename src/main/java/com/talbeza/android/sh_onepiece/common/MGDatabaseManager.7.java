package com.talbeza.android.sh_onepiece.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.util.Log;

import com.talbeza.android.ibunko.Config;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.preference.AccountAuthEventObserver;
import com.talbeza.android.sh_onepiece.preference.PublisPreferenceManager;
import com.talbeza.android.sh_onepiece.viewer.ibunko.DownloadFont;
import com.talbeza.android.util.DateUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Owns the database helper and the related managers, and keeps the content list manager used
 * during schema upgrades.
 */
public class MGDatabaseManager {

    public final Context context;

    public final MGContentListDatabaseManager contentListManager;

    /**
     * Refers to the same SimpleDateFormat object as DateUtils.dateFormat. Callers on different
     * threads share it, and SimpleDateFormat is not thread-safe.
     */
    public final SimpleDateFormat dateFormat = DateUtils.dateFormat;

    public final Handler handler;

    public volatile MGDatabaseHelper databaseHelper;
    public volatile int accessCount = 0;

    public volatile MGContentsManager contentsManager = null;

    /**
     * Posted work that calls the static cleanUp with this manager.
     */
    public final Runnable cleanupTask = new Runnable() {
        @Override
        public void run() {
            MGDatabaseManager.cleanUp(MGDatabaseManager.this);
        }
    };

    /**
     * A non-static inner class, so onUpgrade can reach contentListManager and the outer manager's
     * context and settings.
     */
    class MGDatabaseHelper extends SQLiteOpenHelper {

        public final Context context;

        /**
         * Migrates any version from 13 up to 1281 to the current schema in one pass.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any database already at 1282 or later returns here with no transaction and no
            // change, whatever newVersion is.
            if (oldVersion >= 1282) {
                // upgrade実行なし
                return;
            }
            // Every step below runs inside one transaction. If any statement or helper throws,
            // setTransactionSuccessful is never reached and endTransaction rolls back all schema
            // changes made so far. The exception still leaves onUpgrade.
            db.beginTransaction();
            try {
                // 旧バージョンから最新バージョンまでフォールスルーで順に移行する
                switch (oldVersion) {
                    // 13 is the lowest version this method can migrate.
                    case 13:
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
                        // These ALTERs have no hasColumn guard and run only when starting at 13.
                        // They rely on the version-13 schema lacking these columns, because SQLite
                        // rejects adding a column that already exists. Such a failure would roll
                        // back the upgrade.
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
                        // STARTLINE is copied into EX1 and STARTWORD into EX2. EX3 stays null for
                        // every migrated bookmark.
                        db.execSQL("INSERT INTO BOOKMARK_PAGE (BID, CID, PAGE, EX1, EX2, BOOKMARK_DESCRIPTION, BOOKMARK_DATE) SELECT BID, CID, PAGE, STARTLINE, STARTWORD, BOOKMARK_DESCRIPTION, BOOKMARK_DATE FROM BOOKMARK_PAGE_OLD;");
                        // The old table is dropped only after its rows have been copied into the
                        // new one.
                        db.execSQL("DROP TABLE BOOKMARK_PAGE_OLD;");
                    case 14:
                        // The hasColumn guards make each ADD safe for every starting version that
                        // reaches it. For example, CONTENTS_LIST2 is created at 13 without
                        // AVAILABLE, while a database starting at 14 may already have that table.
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
                        // Only rows are removed; the tables and their new columns remain. Starting
                        // at 15 clears them again at 173.
                        db.execSQL("DELETE FROM CONTENTS_LIST;");
                        db.execSQL("DELETE FROM CONTENTS_LIST2;");
                    case 16:
                        // Starting at 13–16 means addPageRefColumns runs twice, here and at 188.
                        // Both calls get the original oldVersion, not 16.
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
                        addPageRefColumns(db, oldVersion);
                        // APPDATA is dropped at 414. This call must stay in a block that runs
                        // before that drop.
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
                        // SHELF_TYPE has to exist before normalizeShelfTypes and
                        // createDefaultShelves run on it.
                        if (!hasColumn(db, "BOOKSHELF_INFO", "SHELF_TYPE")) {
                            db.execSQL("ALTER TABLE BOOKSHELF_INFO ADD SHELF_TYPE integer;");
                        }
                        normalizeShelfTypes(db);
                        createDefaultShelves(db);
                        db.execSQL("DELETE FROM CONTENTS_LIST;");
                        db.execSQL("DELETE FROM CONTENTS_LIST2;");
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
                        // Almost every block calls resetBookshelves. Starting from an old version
                        // calls it once per block passed.
                        resetBookshelves(db);
                        if (!hasColumn(db, "CONTENTS_LIST", "COVER_TIMESTAMP")) {
                            db.execSQL("ALTER TABLE CONTENTS_LIST ADD COVER_TIMESTAMP integer default 0;");
                        }
                        if (!hasColumn(db, "CONTENTS_LIST2", "COVER_TIMESTAMP")) {
                            db.execSQL("ALTER TABLE CONTENTS_LIST2 ADD COVER_TIMESTAMP integer default 0;");
                        }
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
                        // Runs after the new CONTENTS_LIST columns are in place, so it sees the
                        // extended schema.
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
                        // DOWNLOADED_COVER_TIMESTAMP was created at 240 with only CID and
                        // COVER_TIMESTAMP. These two columns are added for every start at or below
                        // 134, with 0 as the default for existing rows.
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
                        // APPDATA is removed for every start at or below 149. Its contents are
                        // read only at 189, and that read happens earlier in the fall-through.
                        db.execSQL("DROP TABLE IF EXISTS APPDATA;");
                        clearPurchasedContents(db);
                        migrateContentsLists(db);
                        migrateDownloadList(db);
                        migrateLastModified(db);
                        removeEachSeriesShelves(db);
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
                        // The composite key allows one row per WORK_ID and CONTENT_KIND pair. A
                        // second row with the same pair conflicts.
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
                        // Receives the original oldVersion and newVersion, not the version of this
                        // block.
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
                        // Both flags default to 0 for rows that omit them.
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
                        db.execSQL("CREATE TABLE IF NOT EXISTS RENTAL_OF_CONTENTS_LIST_USING_COIN (CID text primary key, WORK_ID text, PPV_RENTAL_RIGHTS_ID integer);");
                    case 1244:
                        // The table is created at 643 without these columns. Starting at 1243 or
                        // 1244, the guards add them.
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
                        File file = new File(DownloadFont.legacyFontPath);
                        if (file.exists()) {
                            // The return value of renameTo is not checked. If the rename fails,
                            // the file stays at the legacy path and the upgrade continues.
                            file.renameTo(new File(DownloadFont.getFontDirectory(context), DownloadFont.getFontFileName()));
                        }
                        // 旧設定のフォント名を設定値へ移行する
                        Object fontName = Config.getInstance().getValue("fontname", (Object) null);
                        // Only a String value is migrated, and the match is case-sensitive.
                        // "Serif" maps to 1, "Sansserif" maps to 2, and any other string maps to
                        // 0. When the key is absent, the font preference is left as it is.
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
                        // Mode 0 is Context.MODE_PRIVATE. apply() writes in the background and is
                        // not tied to the database transaction.
                        SharedPreferences.Editor editor = MGDatabaseManager.this.context
                                .getSharedPreferences("FCM_TOKEN", 0).edit();
                        editor.putBoolean("IS_FORCE_GET_FCM_TOKEN", true);
                        editor.apply();
                    case 1281:
                        resetBookshelves(db);
                        // Configに保存していた値を移行する
                        Integer authProcessState = Config.getInstance()
                                .getValue("AccountAuthProcessMediatorState",
                                        Integer.valueOf(AccountAuthEventObserver.ProcessState.FINISHED_SIGNOUT_PROCESS.ordinal()));
                        MGDatabaseManager.this.saveSettingValue("AccountAuthProcessMediatorState", String.valueOf(authProcessState));
                        // Defaults to 1 when absent and is saved as a string, for example "1".
                        Integer lastNotifyId = Config.getInstance().getValue("LAST_NOTIFY_ID", Integer.valueOf(1));
                        MGDatabaseManager.this.saveSettingValue("LAST_NOTIFY_ID", String.valueOf(lastNotifyId));
                        // The stored list must hold Integer elements. Any other element type
                        // throws ClassCastException in the loop, which rolls back the whole
                        // upgrade. A null list skips the migration. Duplicate ids collapse into
                        // one entry of the set.
                        ArrayList notificationIds = Config.getInstance().getObject("MGDownloadService.NOTIFICATIONS_KEY");
                        if (notificationIds != null) {
                            Set<String> notificationIdSet = new HashSet<>();
                            for (Integer notificationId : (ArrayList<Integer>) notificationIds) {
                                notificationIdSet.add(String.valueOf(notificationId));
                            }
                            MGDatabaseManager.this.saveSettingValues("MGDownloadService.NOTIFICATIONS_KEY", notificationIdSet);
                        }
                        // The only break. It sits after the final block, which is where
                        // fall-through stops.
                        break;
                    // Any oldVersion below 1282 without a case ends here. That covers values below
                    // 13, 150–999 and 1120–1199. The throw rolls back the transaction and
                    // propagates, so such a database is never upgraded.
                    default:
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
    }
}
