/*
 * Each test builds a fresh StandInStore, takes the application's account manager from it, and
 * stops the store afterwards. Network tests send a request through a connect singleton and copy
 * the callback's answer into a one-element array or list. They then poll with StandInStore.await
 * until the callback has written it, because the answer arrives asynchronously. Database tests go
 * straight through the application's database manager and check that what they write reads back.
 * The remaining tests cover error-code mapping, offline detection, signing in again with a
 * replaced token, and the maintenance dialog's back key.
 */
package com.talbeza.android.sh_onepiece.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import com.talbeza.android.sh_onepiece.DialogActivity;
import com.talbeza.android.sh_onepiece.StandInStore;
import com.talbeza.android.sh_onepiece.common.connect.DailyEpisodeConnect;
import com.talbeza.android.sh_onepiece.common.connect.WorksInfoConnect;
import com.talbeza.android.sh_onepiece.viewer.common.BookMarkListItem;
import com.talbeza.android.sh_onepiece.viewer.common.ViewerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The core: sign-in, works requests, the database, and the error paths the code checks. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
	/**
	 * Created anew in setUp for every test; its app() supplies the application whose account and
	 * database managers the tests use.
	 */
	private StandInStore store;
	private MGAccountManager accounts;

	@Before
	public void setUp() throws Exception {
		store = new StandInStore();
		// Read from the same application the store serves, so the id and token checked later are
		// the ones the store's sign-in wrote.
		accounts = store.app().getAccountManager();
	}

	@After
	public void tearDown() {
		// JUnit runs this after every test, including a failing one, so each store is stopped
		// before the next test creates its own.
		store.stop();
	}

	@Test
	public void signsInAgainstTheStore() throws Exception {
		// Element 0 of the returned array is compared with Boolean true, so the sign-in result
		// carries its success flag there.
		Object[] result = store.signIn();
		assertEquals(true, result[0]);
		assertNotNull(accounts.getAccountId());
		assertNotNull(accounts.getAuthToken());
	}

	@Test
	public void parsesAWorkFromTheStore() throws Exception {
		// A one-element array lets the anonymous listener, which can only capture effectively
		// final locals, hand the parsed work back to the test thread.
		final WorksInfo.WorkData[] work = new WorksInfo.WorkData[1];
		WorksInfoConnect.INSTANCE.requestGetWorkDataShow("w001", new WorksInfoConnect.GetWorkDataShowListListener() {
			public void onSuccess(int code, WorksInfo.WorkData data) {
				work[0] = data;
			}

			public void onFailure(WorksInfoConnect.WorksInfoConnectResult result, int code) {
			}
		});
		// onFailure stores nothing, so only a successful parse ends this wait.
		StandInStore.await(() -> work[0] != null);
		assertEquals("Sky Pirates", work[0].title);
		assertEquals("Aki Tanaka", work[0].authorNames.get(0));
	}

	@Test
	public void keepsResumePageAndBookmarks() {
		MGDatabaseManager db = store.app().getDatabaseManager();
		// The resume data is saved and read back with the same flag and content id; the first
		// constructor argument, 3, is what getPageNumber returns, and pageRef keeps the XHTML
		// path.
		ViewerUtil.saveResumePageData(db, false, "SHSA_FREE_W001_EP001", new MGDatabaseManager.ResumePageData(3, 1, 2, 0, "OEBPS/p3.xhtml"));
		MGDatabaseManager.ResumePageData resume = ViewerUtil.getResumePageData(db, false, "SHSA_FREE_W001_EP001");
		assertEquals(3, resume.getPageNumber());
		assertEquals("OEBPS/p3.xhtml", resume.pageRef);

		BookMarkListItem mark = new BookMarkListItem();
		mark.setContentId("SHSA_FREE_W001_EP001");
		mark.setPage(5);
		mark.setTitle("the island");
		mark.setBookmarkDate(System.currentTimeMillis());
		ArrayList<BookMarkListItem> marks = new ArrayList<BookMarkListItem>();
		marks.add(mark);
		// The first save, with 1 and one mark, must store it; the second, with 0 and the loaded
		// marks, is expected to leave nothing to load.
		assertTrue(db.saveBookMarks(1, marks));
		List<BookMarkListItem> loaded = new ArrayList<BookMarkListItem>();
		db.loadBookMarks(loaded, "SHSA_FREE_W001_EP001");
		assertEquals(1, loaded.size());
		assertEquals(5, loaded.get(0).getPage());
		// A copy is passed because loaded is cleared and reused for the next load.
		assertTrue(db.saveBookMarks(0, new ArrayList<BookMarkListItem>(loaded)));
		// Cleared so the count below reflects only the second load.
		loaded.clear();
		db.loadBookMarks(loaded, "SHSA_FREE_W001_EP001");
		assertEquals(0, loaded.size());
	}

	@Test
	public void readsBackAStoredContentWithoutTags() throws Exception {
		MGDatabaseManager db = store.app().getDatabaseManager();
		ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
		// The content is parsed from JSON with an empty tags object and stored; the same lock is
		// later split into the read and write halves the load takes.
		db.storeOnlineContentsListItem(OnlineContentsJsonParser.toItem(new JSONObject("{\"content_id\":\"w002m01\",\"tags\":{}}"), db, lock));
		Map<String, MGOnlineContentsListItem> stored = new HashMap<String, MGOnlineContentsListItem>();
		// The map is keyed by content id, which the lookup below relies on.
		db.loadContentsListPage(stored, lock.readLock(), lock.writeLock(), 0, 500);
		// With no tags the content must not count as hidden.
		assertFalse(stored.get("w002m01").isHiddenContent());
	}

	@Test
	public void signsInAgainWhenTheStoreAsksFor() throws Exception {
		store.signIn();
		// Replaces the token that signIn saved in the account preferences, so the next request
		// carries the value "expired" instead.
		store.app().getSharedPreferences(MGAccountManager.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(MGAccountManager.KEY_AUTH_TOKEN, "expired").commit();
		// A list of Object lets both paths report into it: onSuccess adds series infos, onError
		// adds the Integer status code, and the assertion tells them apart by type.
		final List<Object> series = new ArrayList<Object>();
		DailyEpisodeConnect.getInstance().requestDailyEpisodeSetting(accounts, accounts.getAccountId(), null,
				new DailyEpisodeConnect.GetDailyEpisodeSeriesListener() {
					public void onSuccess(int statusCode, List<DailyEpisodeSeriesInfo> infoList) {
						series.addAll(infoList);
					}

					public void onError(int statusCode) {
						series.add(statusCode);
					}
				});
		StandInStore.await(() -> !series.isEmpty());
		assertTrue(series.get(0) instanceof DailyEpisodeSeriesInfo);
		// The token no longer equals the overwritten value, so the account manager stored a new
		// one while answering the request.
		assertFalse("expired".equals(accounts.getAuthToken()));
	}

	@Test
	public void keepsTheDailySeriesAfterOneWithoutEpisodes() {
		// The first entry has a null latest volume and the second a volume of 3; parsing must skip
		// the first and still read the second, giving one series with token w002.
		String json = "[{\"latest_serial_volume\":null,\"work\":{\"work_id_token\":\"w001\"}},"
				+ "{\"latest_serial_volume\":3,\"work\":{\"work_id_token\":\"w002\"}}]";
		List<DailyEpisodeSeriesInfo> series = new ArrayList<DailyEpisodeSeriesInfo>();
		new DailyEpisodeConnectTools().parseDailyEpisodeSeriesJson2(json.getBytes(), series);
		assertEquals(1, series.size());
		assertEquals("w002", series.get(0).workIdToken);
	}

	@Test
	public void reportsOfflineAndUnknownCodes() throws Exception {
		// An unknown string maps to -15 and null to -4, while a known string such as L08 survives
		// the round trip through getErrorCode and getErrorCodeString.
		assertEquals(-15, MGConnectionManager.getErrorCode("E42"));
		assertEquals(-4, MGConnectionManager.getErrorCode(null));
		assertEquals("L08", MGConnectionManager.getErrorCodeString(MGConnectionManager.getErrorCode("L08")));

		ConnectivityManager connectivity = (ConnectivityManager) store.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, isOffline must report true and the works request below must fail
		// with RESULT_FAILED_OFFLINE and a code that maps to L08.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertTrue(MGConnectionManager.isOffline());
		// Slot 0 holds the result enum and slot 1 the boxed code, which is cast back to Integer
		// for the string lookup.
		final Object[] failure = new Object[2];
		WorksInfoConnect.INSTANCE.requestGetWorkDataShow("w001", new WorksInfoConnect.GetWorkDataShowListListener() {
			public void onSuccess(int code, WorksInfo.WorkData data) {
			}

			public void onFailure(WorksInfoConnect.WorksInfoConnectResult result, int code) {
				failure[0] = result;
				failure[1] = code;
			}
		});
		StandInStore.await(() -> failure[0] != null);
		assertEquals(WorksInfoConnect.WorksInfoConnectResult.RESULT_FAILED_OFFLINE, failure[0]);
		assertEquals("L08", MGConnectionManager.getErrorCodeString((Integer) failure[1]));
	}

	@Test
	public void rejectsAWrongPassword() throws Exception {
		store.signIn();
		final Object[] result = new Object[1];
		// Authenticates the signed-in account again with a wrong password; only the error code is
		// captured, and it is expected to be -5.
		accounts.authenticate(accounts.getAccountId(), "wrong", new StandInStore.AuthListener() {
			public void onAuthResult(boolean success, int errorCode, String resultCode) {
				result[0] = errorCode;
			}
		});
		StandInStore.await(() -> result[0] != null);
		assertEquals(-5, result[0]);
	}

	@Test
	public void endsTheAppOnBackFromTheMaintenanceDialog() {
		// The intent's alert_type of 1 makes the activity show the dialog; the back key on it must
		// finish the activity.
		DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, new Intent().putExtra("alert_type", 1)).setup().get();
		Dialog maintenance = ShadowDialog.getLatestDialog();
		assertTrue(maintenance.isShowing());
		maintenance.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		// The listener that waited for the dialog was told.
		assertTrue(activity.pendingDialogs.isEmpty());
	}
}
