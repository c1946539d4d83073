package com.talbeza.android.sh_onepiece.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.widget.ListView;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.MGDownloadService;
import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.StandInStore;
import com.talbeza.android.sh_onepiece.common.DownloadPlan;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.viewer.common.BookMarkListItem;
import com.talbeza.android.sh_onepiece.viewer.ibunko.EpubBookMarkDialog;
import com.talbeza.android.sh_onepiece.viewer.ibunko.ReaderActivity;
import com.talbeza.bookreader.BookPageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/** The reader's bookmarks, on an episode of the stand-in store. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReaderFeaturesTest {
	private StandInStore store;
	private PBApplication app;

	@Before
	public void setUp() throws Exception {
		store = new StandInStore();
		app = store.app();
		store.signIn();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MGDownloadService.class),
				Robolectric.setupService(MGDownloadService.class).onBind(null));
	}

	@After
	public void tearDown() {
		store.stop();
	}

	private ActivityController<ReaderActivity> openReader(String contentId) throws Exception {
		final MGOnlineContentsListItem[] item = new MGOnlineContentsListItem[1];
		Thread fetch = new Thread(() -> item[0] = app.getPurchaseContentsManager().findContentsItem(contentId));
		fetch.start();
		StandInStore.await(() -> !fetch.isAlive());
		app.getDownloadManager().startDownload(contentId, false, null, new DownloadPlan(false, false, false, false), false);
		StandInStore.await(() -> app.getDownloadManager().isDownloaded(contentId));
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ViewerStarter.openContent(host, item[0], app.getDatabaseManager(), app.getContentsManager(), app.getSyncManager());
		ActivityController<ReaderActivity> reader = Robolectric.buildActivity(ReaderActivity.class,
				shadowOf(host).getNextStartedActivity()).setup();
		BookPageView page = (BookPageView) reader.get().findViewById(R.id.reader_area);
		StandInStore.await(() -> page.getTotalPageCount() > 0);
		return reader;
	}

	/** Taps the reader's menu button, then the menu item with the title. */
	private static void menu(ReaderActivity reader, String title) {
		reader.findViewById(R.id.menu_button).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		android.widget.ListView list = (android.widget.ListView) reader.findViewById(R.id.option_menu_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(list.getAdapter().getItem(i).toString())) {
				list.performItemClick(null, i, i);
				org.robolectric.shadows.ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError(title);
	}

	/** Swipes across the view, as a finger does: from left to right turns to the next page of a right-to-left book. */
	private static void swipe(android.view.View view, boolean toRight) {
		long t = android.os.SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		float from = toRight ? 100 : 600, step = toRight ? 200 : -200;
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, from, y, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, from + step, y, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, from + 2 * step, y, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 30, android.view.MotionEvent.ACTION_UP, from + 2.5f * step, y, 0));
	}

	/** Opens the bookmark list from the reader's menu. */
	private EpubBookMarkDialog openBookmarks(ReaderActivity reader) {
		menu(reader, "Add bookmark");
		return Robolectric.buildActivity(EpubBookMarkDialog.class, shadowOf(reader).peekNextStartedActivityForResult().intent).setup().get();
	}

	@Test
	public void addsABookmarkAndJumpsToIt() throws Exception {
		ReaderActivity reader = openReader("SHSA_FREE_W001_EP001").get();
		BookPageView page = (BookPageView) reader.findViewById(R.id.reader_area);
		swipe(page, true);
		swipe(page, true);
		StandInStore.await(() -> page.getCurrentPageNumbers()[0] == 3);
		ListView list = (ListView) openBookmarks(reader).findViewById(R.id.index_list);
		list.getAdapter().getView(0, null, list).performClick(); // the "+" row
		ArrayList<BookMarkListItem> stored = new ArrayList<BookMarkListItem>();
		app.getDatabaseManager().loadBookMarks(stored, "SHSA_FREE_W001_EP001");
		assertEquals(1, stored.size());
		assertEquals(3, stored.get(0).getPage());

		swipe(page, false);
		StandInStore.await(() -> page.getCurrentPageNumbers()[0] == 2);
		EpubBookMarkDialog marks = openBookmarks(reader);
		list = (ListView) marks.findViewById(R.id.index_list);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(((TextView) list.getAdapter().getView(1, null, list).findViewById(android.R.id.text1)).getText().toString().startsWith("P.3"));
		list.performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult request = shadowOf(reader).getNextStartedActivityForResult();
		shadowOf(reader).receiveResult(request.intent, shadowOf(marks).getResultCode(), shadowOf(marks).getResultIntent());
		StandInStore.await(() -> page.getCurrentPageNumbers()[0] == 3);
	}
}
