package com.talbeza.android.sh_onepiece.common;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Pair;
import com.talbeza.android.sh_onepiece.bookshelf.Bookshelf;
import com.talbeza.android.sh_onepiece.viewer.common.BookMarkListItem;
import com.talbeza.android.util.DateUtils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class MGDatabaseManager {


	interface WriteTransactinableRunner {
		public abstract int execute(SQLiteDatabase db);
	}


	/**
	 * The column order is fixed by this array. Callers that read by index depend on it.
	 */
	public static final String[] WORK_CONTENT_COLUMNS = new String[]{
	    "WORK_ID",
	    "CONTENT_KIND",
	    "CONTENT_ID",
	    "IS_LAST_PAGE",
	    "NEXT_CONTENT_ID"
    	};

	public final SimpleDateFormat dateFormat    = DateUtils.dateFormat;
	/** アクセスが途絶えてから 5 秒後に実行される後始末処理 */
	public final Runnable         cleanupTask;

	public final Context context;
	public final Handler handler;
	public final MGContentListDatabaseManager contentListManager;
	public volatile MGContentsManager       contentsManager = null;

	public volatile MGDatabaseHelper databaseHelper;
	/** データベースにアクセス中のスレッドの数 */
	public volatile int   accessCount = 0;
	/** accessCount, databaseHelper 変数を操作するためのロック。 */
	public final    ReentrantLock lock;

	/** このコンストラクタは DB の操作に関係しないものなので内部で DB アクセスを行わない。 */
	public MGDatabaseManager(final Context context) {
		super();
		this.context = context;
		// cleanupTask is posted on this manager's own HandlerThread, so cleanup never runs on the
		// caller's thread.
		this.cleanupTask = new Runnable() { public void run() { MGDatabaseManager.runCleanup(MGDatabaseManager.this);}};
		this.lock = new ReentrantLock();
		// The thread is started here and its Looper backs handler for the manager's whole
		// lifetime.
		HandlerThread thread = new HandlerThread("DbMgrHandler", Process.THREAD_PRIORITY_FOREGROUND);
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
		this.handler = new Handler(thread.getLooper());
		this.contentListManager = new MGContentListDatabaseManager(
				context,
				1282,
				"com.talbeza.android.sh_onepiece.MGDatabaseManager");
	}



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

		/** 指定された ResumePageData の EX3 を返す */
		public static int ex3Of(final ResumePageData data) {
			return data.ex3;
		}

	}

	public static class ShelfContentsInfo {
		public final String  contentsId;
		public final Date    lastOpenDate;
		public final boolean finishReading;
		public final boolean changed;
		public final Date    downloadDate;

		public ShelfContentsInfo(final String contentsId, final Date lastOpenDate, final boolean finishReading, final boolean hasChanged, final Date downloadDate) {
			this.contentsId = contentsId;
			this.lastOpenDate = lastOpenDate;
			this.finishReading = finishReading;
			this.changed = hasChanged;
			this.downloadDate = downloadDate;
		}

	}

	/**
	 * These static accessors do not acquire the database. Callers passing db must already hold it.
	 */
	public static ResumePageData readResumePageDataFor(final MGDatabaseManager manager, final SQLiteDatabase db, final String contentId) {
		return manager.readResumePageData(db, contentId);
	}

	public static ContentsInfo findContentsInfoFor(final MGDatabaseManager manager, final SQLiteDatabase db, final String contentId) {
		return manager.findContentsInfo(db, contentId);
	}

	public static SharedPreferences sharedPreferencesFor(final MGDatabaseManager manager) {
		return manager.getSharedPreferences2();
	}

	public static MGContentListDatabaseManager contentListManagerFor(final MGDatabaseManager manager) {
		return manager.contentListManager;
	}

	public static Context contextFor(final MGDatabaseManager manager) {
		return manager.context;
	}

	public static int readContentsInfoFor(final MGDatabaseManager manager, final SQLiteDatabase db, final List list, final String contentId) {
		return manager.readContentsInfo(db, list, contentId);
	}

	public static MGContentsManager contentsManagerFor(final MGDatabaseManager manager) {
		return manager.contentsManager;
	}

	public static boolean deleteBookMarkFor(final MGDatabaseManager manager, final SQLiteDatabase db, final BookMarkListItem item)
			throws SQLException {
		return manager.deleteBookMark(db, item);
	}

	public static boolean saveBookMarkFor(final MGDatabaseManager manager, final SQLiteDatabase db, final BookMarkListItem item)
			throws SQLException {
		return manager.saveBookMark(db, item);
	}

	public static void fillContentValuesFor(final MGDatabaseManager manager, final ContentValues values, final String text1,
			final String text2, final String text3, final int number1, final int number2) {
		manager.fillContentValues(values, text1, text2, text3, number1, number2);
	}

	public static List loadBookshelfIdsFor(final MGDatabaseManager manager, final SQLiteDatabase db) {
		return manager.loadBookshelfIds(db);
	}

	public static List queryContentIdsFor(final MGDatabaseManager manager, final SQLiteDatabase db) {
		return manager.queryContentIds(db);
	}

	/** アクセス数を減らし、0 になったら 5 秒後に cleanupTask を実行するよう予約する。 */
	public final void releaseDatabase() {
		final Handler innerHandler = this.handler;
		final ReentrantLock lock = this.lock;
		lock.lock();
		try {
			// Every acquireDatabase must be paired with exactly one releaseDatabase, or the count
			// never returns to 0 and cleanupTask is never scheduled.
			--this.accessCount;
			if (this.accessCount == 0) {
				// Removing before posting keeps at most one cleanupTask queued. The 5 * 1000 ms
				// delay lets a quick re-acquire cancel it.
				innerHandler.removeCallbacks(this.cleanupTask);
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
		final Handler innerHandler = this.handler;
		final ReentrantLock lock = this.lock;
		lock.lock();
		try {
			// Cancel any pending cleanup first, so it cannot run while this caller is using the
			// database.
			innerHandler.removeCallbacks(this.cleanupTask);
			// The helper is created only when no other thread holds the database, so concurrent
			// callers share one MGDatabaseHelper.
			if (this.accessCount == 0) {
				if (this.databaseHelper == null) {
					this.databaseHelper = new MGDatabaseHelper(this.context);
				}
			}
			++this.accessCount;
		}
		finally {
			lock.unlock();
		}
	}


	public void migrateLegacyTables() {
		final MGDatabaseManager dbm = this;
		acquireDatabase();
		try {
			this.contentListManager.prepare();
			SQLiteDatabase db = dbm.getWritableDb();
			// ATTACH runs before beginTransaction because SQLite rejects ATTACH inside an open
			// transaction. DETACH comes after endTransaction for the same reason, so new_db is
			// detached whether the copy commits or rolls back.
			try {
				db.execSQL("attach database '" + this.context.getDatabasePath("publus_content_list_database.db").getPath() + "' as new_db");
				db.beginTransaction();
				try {
					// Every legacy table is copied before any DROP. Because everything runs in one
					// transaction, a failure anywhere leaves the old tables in place and the new
					// database untouched.
					copyTableToNewDb(db, "CONTENTS_LIST");
					copyTableToNewDb(db, "CONTENTS_LIST2");
					for (SLIM_CONFIG.TagGroupType type: SLIM_CONFIG.tagGroups) {
						copyTableToNewDb(db, "TAG_GROUP_" + type.toString());
					}
					copyTableToNewDb(db, "SUB_CONTENTS_INFO");
					copyTableToNewDb(db, "PREVIOUS_CONTENTS_INFO");
					copyTableToNewDb(db, "NEXT_CONTENTS_INFO");
					db.execSQL("DROP TABLE IF EXISTS CONTENTS_LIST;");
					db.execSQL("DROP TABLE IF EXISTS CONTENTS_LIST2;");
					db.execSQL("DROP TABLE IF EXISTS SUB_CONTENTS_INFO;");
					db.execSQL("DROP TABLE IF EXISTS PREVIOUS_CONTENTS_INFO;");
					db.execSQL("DROP TABLE IF EXISTS NEXT_CONTENTS_INFO;");
					dropTagGroupTables(db);
					db.setTransactionSuccessful();
				}
				finally {
					db.endTransaction();
					db.execSQL("detach database new_db");
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} finally {
			releaseDatabase();
		}
	}


	/**
	 * Only these five tables are checked. The TAG_GROUP_ tables are not checked.
	 */
	public boolean hasLegacyTables() {
		acquireDatabase();
		try {
			SQLiteDatabase db = getReadableDb();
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
				// The WHERE clause becomes CHANGED='1'. Only rows currently flagged are reset to
				// 0.
				StringBuilder builder = new StringBuilder("CHANGED");
				builder.append("='").append(1).append("'");
				int result = db.update("SHELF_CONTENT_INFO", value, builder.toString(), null);
				// The method returns false only on SQLException. It returns true even when no rows
				// were flagged.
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

	public void flushContentList() {
		this.contentListManager.flush();
	}

	public String getPreference(final String key) {
		final SharedPreferences pref = getSharedPreferences2();
		return pref.getString(key, null);
	}

	public Set<String> getPreferenceSet(final String key) {
		final SharedPreferences pref = getSharedPreferences2();
		// A missing key yields a new empty set, never null.
		return pref.getStringSet(key, new HashSet<String>());
	}

	/** value が null の場合はキーを削除する。 */
	public boolean putPreference(final String key, final String value) {
		final SharedPreferences.Editor editor = getSharedPreferences2().edit();
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		return editor.commit();
	}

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
			return loadBookshelves(getReadableDb());
		} finally {
			releaseDatabase();
		}
	}

	public ArrayList<String> getChangedBookshelfUuids() {
		final ArrayList<String> list = new ArrayList<String>();
		acquireDatabase();
		try {
			SQLiteDatabase db = getReadableDb();
			final Cursor cursor = db.rawQuery("SELECT UUID FROM BOOKSHELF_INFO_CHANGED ", null);
			try {
				// The getCount guard keeps an empty result from reading row 0.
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
		return getLastModified(id, "DAILYLMD");
	}

	/** DB から ContentsInfo を取得する。見つからない場合は null を返す。 */
	public ContentsInfo getContentsInfo(final String contentsId) {
		acquireDatabase();
		try {
			ContentsInfo result = null;
			final ArrayList<ContentsInfo> info = new ArrayList<ContentsInfo>();
			// Only the first loaded entry is returned, even if several match.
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
		if (contentId != null && contentId.length() != 0) {
			final ArrayList<ContentsInfo> info = new ArrayList<ContentsInfo>();
			if (readContentsInfo(db, info, contentId) > 0) {
				result = info.get(0);
			}
		}
		return result;
	}

	/** このコンテンツを最後に開いた日付を返す。 */
	public Date getLastOpenDate(final String contentId) {
		return getShelfDate(contentId, "LAST_OPEN_DATE");
	}

	public Date getDownloadDate(final String contentId) {
		return getShelfDate(contentId, "DOWNLOAD_DATE");
	}

	public String getLastOpenedContentId() {
		final MGDatabaseManager dbm = this;
		acquireDatabase();
		final SQLiteDatabase db = dbm.getReadableDb();
		String contentId = null;
		try {
			// DESC with LIMIT 1 yields the most recently opened content. The result is null when
			// no row has a date.
			final String query = "SELECT CID"
					+ " FROM SHELF_CONTENT_INFO"
					+ " WHERE LAST_OPEN_DATE IS NOT NULL"
					+ " ORDER BY LAST_OPEN_DATE DESC"
					+ " LIMIT 1";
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
			e.printStackTrace();
		} finally {
			// endTransaction runs even after an SQLException, and before the release of the access
			// count.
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
						    if (!cursor.isNull(0)) {
								Date date;
								// A NULL LAST_OPEN_DATE maps to new Date(0), the epoch. Rows with
								// a NULL CID are skipped. If a CID repeats, the later row replaces
								// the earlier one in the map.
								if (!cursor.isNull(1)) {
									long time = cursor.getLong(1);
									date = new Date(time);
								} else {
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
		// getResumePageData acquires again, so the count reaches 2 here. It falls back to 1 when
		// that call releases.
		acquireDatabase();
		try {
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
				resumePage = readResumePageData(db, contentId);
			} catch (SQLException e) {
				e.printStackTrace();
				// On a read error the caller gets page 1 with EX1 to EX3 set to 0 instead of an
				// exception.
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
			// A null list returns false before any transaction is opened.
			if (list == null) {
				return false;
			}
			db.beginTransaction();
			try {
				for (final Pair<String, ResumePageData> pair : list) {
					final String contentId = new String(pair.first);
					final ResumePageData resumePage = pair.second;
					// Only CID, EX1, EX2, EX3 and PAGEREF are compared. A list that differs from
					// the stored rows only in page number counts as unchanged and is not saved.
					final String query = "SELECT CID FROM RESUME_PAGE WHERE "
							+ "CID=? AND EX1=? AND EX2=? AND EX3=? AND PAGEREF"
							+ (resumePage.pageRef == null ? " IS NULL" : "=?") + ";";
					final String[] args = resumePage.pageRef == null
							? new String[]{contentId, String.valueOf(resumePage.ex1), String.valueOf(resumePage.ex2), String.valueOf(resumePage.ex3)}
							: new String[]{contentId, String.valueOf(resumePage.ex1), String.valueOf(resumePage.ex2), String.valueOf(resumePage.ex3), resumePage.pageRef};
					final Cursor cursor = db.rawQuery(query, args);
					try {
						try {
							cursor.moveToFirst();
							if (cursor.getCount() != 0) {
								continue;
							}
						} catch (final SQLException e) {
							e.printStackTrace();
							continue;
						}
						changed = true;
					} finally {
						cursor.close();
					}
					// This is reached only when no row matched: changed is true and one mismatch
					// is enough to stop scanning.
					break;
				}
				if (changed) {
					// saveResumePages acquires the database again and opens a nested transaction
					// on the same connection, inside this one.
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
				// All rows are written in one transaction. Any SQLException rolls back the whole
				// list and the method returns false.
				for (final Pair<String, ResumePageData> pair : list) {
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

	/**
	 * Valid only between acquireDatabase and releaseDatabase. databaseHelper is null until the
	 * first acquire.
	 */
	public final SQLiteDatabase getReadableDb() {
		return this.databaseHelper.getReadableDatabase();
	}

	/** 指定されたコンテンツのRSS最終更新時刻を取得 */
	public String getRssLastModified(final String contentId) {
		return getLastModified(contentId, "RSSLMD");
	}

	/** 指定したUUIDを持つ本棚に変更がある場合、trueを返す */
	public boolean isBookshelfChanged(final String uuid) {
		acquireDatabase();
		try {
			final SQLiteDatabase db = getReadableDb();
			// A null uuid is bound as the string "null" by String.valueOf.
			final Cursor cursor = db.rawQuery("SELECT CHANGED FROM BOOKSHELF_INFO_CHANGED WHERE UUID=?",
					new String[]{String.valueOf(uuid)});
			try {
				cursor.moveToFirst();
				final int count = cursor.getCount();
				if (count > 0) {
					if (!cursor.isNull(0)) {
						final Integer changed = Integer.valueOf(cursor.getInt(0));
						// Only the value 1 counts as changed. NULL, 0 and any other value return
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
				// This is an update-then-insert upsert in one transaction, so a UUID gets a row
				// the first time it is marked. String.valueOf turns a null uuid into the text
				// "null".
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
		return this.contentListManager.isContentListed(contentId);
	}

	/** 作品IDトークンを取得する。 */
	public String getWorkIdToken() {
		return (String)queryScalarValue("WORK_ID_TOKEN", "DAILY_EPISODE_SETTING", null, null, true);
	}

	public final SharedPreferences getSharedPreferences2() {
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
			final Cursor       cursor = this.databaseHelper.getReadableDatabase().rawQuery(query, null);
			try {
				// The count is checked before moveToFirst, so an empty table returns an empty list
				// without entering the do-while.
				final int count = cursor.getCount();
				if (count <= 0) {
					return result;
				}
				cursor.moveToFirst();
				do {
					final String contentsId    = cursor.getString(0);
					final Date   downloadDate  = new Date(cursor.getLong(1));
					final Date   lastOpenDate  = new Date(cursor.getLong(2));
					// Any non-zero value is read as true.
					final boolean finishReading = 0 != cursor.getInt(3);
					final boolean changed = 0 != cursor.getInt(4);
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
					// Only FINISH_READING exactly 1 counts here, whereas getShelfContents treats
					// any non-zero value as finished.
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
		loadCurrentDownloadableContents(infoList);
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
		for (String key: keyList) {
			// String.contains("") is true, so an empty substring removes every key. Removals take
			// effect together at commit.
			if (key.contains(substring)) {
				editor.remove(key);
			}
		}
		return editor.commit();
	}

	/** ReadableDatabase ではない SQLiteDatabase オブジェクトを返す。 */
	public SQLiteDatabase getWritableDb() {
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
				// The same upsert pattern is used here. A newly inserted row carries only CID and
				// CHANGED, and the other columns are left to their defaults.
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
		this.contentListManager.applyContentIds(db, contentIds);
	}

	/** 呼び出し側の runner がトランザクションの成功を設定する。 */
	public int runInTransaction(final WriteTransactinableRunner runner) {
		acquireDatabase();
		final SQLiteDatabase db = getWritableDb();
		db.beginTransaction();
		try {
			return runner.execute(db);
		} finally {
			db.endTransaction();
			releaseDatabase();
		}
	}

	public void setContentsManager(MGContentsManager contentsManager) {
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
				// The transaction is marked successful only when rows were deleted. An empty
				// DOWNLOAD_LIST commits nothing.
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
				final int result = db.delete("DOWNLOAD_LIST", "CID=?", new String[]{String.valueOf(contentId)});
				// Committed only when a row with this CID existed. A null contentId is bound as
				// "null".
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

}
