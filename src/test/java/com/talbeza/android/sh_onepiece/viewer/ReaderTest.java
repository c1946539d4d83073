/*
 * Opens episodes of StandInStore in ReaderActivity through store.openReader and drives the reader
 * the way a user would. Synthetic touch sequences turn pages and pull out the slide menu, and the
 * menu button's list picks actions. The bookmark, settings and end-of-book screens are built by
 * hand from the intents the reader starts. Results are read from the page view's page numbers,
 * from the database manager's stored resume page and bookmarks, and from started intents. setUp
 * signs in and registers MGDownloadService for binding before each test, and native graphics mode
 * lets the page image be drawn into a bitmap.
 */
package com.talbeza.android.sh_onepiece.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.MGDownloadService;
import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.StandInStore;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.viewer.common.BookMarkListItem;
import com.talbeza.android.sh_onepiece.viewer.common.SettingViewerActivity;
import com.talbeza.android.sh_onepiece.viewer.common.ViewerUtil;
import com.talbeza.android.sh_onepiece.viewer.ibunko.EpubBookMarkDialog;
import com.talbeza.android.sh_onepiece.viewer.ibunko.ReaderActivity;
import com.talbeza.bookreader.BookPageView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The reader on a downloaded episode of the stand-in store: pages, the page image, bookmarks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReaderTest {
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

	/** Swipes across the view, as a finger does: from left to right turns to the next page of a right-to-left book. */
	private static void swipe(View view, boolean toRight) {
		// Four events over 30 ms at mid height: a rightward swipe goes down at x 100, moves to 300
		// and 500, and lifts at 100 + 2.5 × 200 = 600; a leftward one runs from 600 to 100.
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		float from = toRight ? 100 : 600, step = toRight ? 200 : -200;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, from + step, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, from + 2 * step, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, from + 2.5f * step, y, 0));
	}

	/** Picks the item of the reader's menu with the given title. */
	private static void pickMenuItem(ReaderActivity reader, String title) {
		// The menu list is read only after the menu button's click has been run on the main
		// looper.
		reader.findViewById(R.id.menu_button).performClick();
		ShadowLooper.idleMainLooper();
		ListView menu = (ListView) reader.findViewById(R.id.option_menu_list);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			// Every item whose text equals the title is clicked, since the loop does not stop at a
			// match; an unknown title clicks nothing.
			if (title.equals(menu.getAdapter().getItem(i).toString())) {
				menu.performItemClick(null, i, i);
			}
		}
		ShadowLooper.idleMainLooper();
	}

	/** Opens the bookmark list from the reader's menu. */
	private static EpubBookMarkDialog openBookmarks(ReaderActivity reader) {
		pickMenuItem(reader, "Add bookmark");
		// The Add bookmark item starts EpubBookMarkDialog for a result; peeking leaves that
		// request queued, so the dialog activity is built from its intent and the request can
		// still be taken later.
		return Robolectric.buildActivity(EpubBookMarkDialog.class, shadowOf(reader).peekNextStartedActivityForResult().intent).setup().get();
	}

	/** Clicks the settings screen's item with the given title and returns the list of its choices. */
	private static AlertDialog openSetting(SettingViewerActivity settings, String title) {
		ListView items = settings.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			// The settings list's entries are Preference objects and are matched by title; after
			// the click, the latest dialog shown is the list of choices.
			if (title.equals(((Preference) items.getAdapter().getItem(i)).getTitle().toString())) {
				items.performItemClick(null, i, i);
			}
		}
		ShadowLooper.idleMainLooper();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void turnsAPageAndStoresItOnLeaving() throws Exception {
		ActivityController<ReaderActivity> reader = store.openReader("SHSA_FREE_W001_EP001");
		BookPageView page = (BookPageView) reader.get().findViewById(R.id.reader_area);
		assertEquals(1, page.getCurrentPageNumbers()[0]);
		swipe(page, true);
		StandInStore.await(() -> page.getCurrentPageNumbers()[0] == 2);
		// Pausing and stopping the reader is what stores the resume page; reading it back by
		// content id gives 2, the page the swipe reached.
		reader.pause().stop();
		assertEquals(2, ViewerUtil.getResumePageData(app.getDatabaseManager(), false, "SHSA_FREE_W001_EP001").getPageNumber());
	}

	@Test
	public void showsThePageImage() throws Exception {
		ActivityController<ReaderActivity> reader = store.openReader("SHSA_FREE_W001_EP001");
		View decor = reader.get().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/reader.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// A non-empty file shows the capture was written; the target directory must already exist.
		assertTrue(png.length() > 0);
		// The first page's image (the stand-in store draws it in the episode's colour, #4477dd) fills the middle of the screen.
		assertEquals(Color.parseColor("#4477dd"), bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
	}

	@Test
	public void addsABookmarkAndJumpsToIt() throws Exception {
		ReaderActivity reader = store.openReader("SHSA_FREE_W001_EP001").get();
		BookPageView page = (BookPageView) reader.findViewById(R.id.reader_area);
		// Two swipes from page 1 reach page 3, the page the bookmark should record.
		swipe(page, true);
		swipe(page, true);
		StandInStore.await(() -> page.getCurrentPageNumbers()[0] == 3);
		ListView list = (ListView) openBookmarks(reader).findViewById(R.id.index_list);
		// The add row's view is made straight from the adapter and clicked, and that click stores
		// the bookmark for the current page at once.
		list.getAdapter().getView(0, null, list).performClick(); // the "+" row
		ArrayList<BookMarkListItem> stored = new ArrayList<BookMarkListItem>();
		app.getDatabaseManager().loadBookMarks(stored, "SHSA_FREE_W001_EP001");
		assertEquals(1, stored.size());
		assertEquals(3, stored.get(0).getPage());

		swipe(page, false);
		StandInStore.await(() -> page.getCurrentPageNumbers()[0] == 2);
		EpubBookMarkDialog marks = openBookmarks(reader);
		list = (ListView) marks.findViewById(R.id.index_list);
		// With one stored bookmark the list has two rows, the add row at 0 and the bookmark at 1,
		// whose label starts with its page, P.3.
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(((TextView) list.getAdapter().getView(1, null, list).findViewById(android.R.id.text1)).getText().toString().startsWith("P.3"));
		list.performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult request = shadowOf(reader).getNextStartedActivityForResult();
		// Robolectric does not pass results between activities, so the dialog's result code and
		// intent are delivered to the reader by hand; that result moves the reader from page 2
		// back to page 3.
		shadowOf(reader).receiveResult(request.intent, shadowOf(marks).getResultCode(), shadowOf(marks).getResultIntent());
		StandInStore.await(() -> page.getCurrentPageNumbers()[0] == 3);
	}

	@Test
	public void offersTheNextEpisodeAtTheEnd() throws Exception {
		ReaderActivity reader = store.openReader("SHSA_FREE_W001_EP001").get();
		BookPageView page = (BookPageView) reader.findViewById(R.id.reader_area);
		// A flick past the last page while the contents list syncs is dropped, so the sync ends first.
		StandInStore.await(() -> !app.getPurchaseContentsManager().isSyncing());
		// At most total pages + 1 swipes, which is enough to go past the last page from page 1;
		// the loop stops early once an AlertDialog is the latest dialog.
		for (int i = 0; i <= page.getTotalPageCount() && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
			swipe(page, true);
			ShadowLooper.idleMainLooper();
		}
		AlertDialog end = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(end.isShowing());
		ListView items = end.getListView();
		// Item 0 of the end dialog is the read-next-volume action, which starts
		// ViewerStarterDummyActivity with the next episode's id.
		assertEquals(reader.getString(R.string.end_function_read_next_volume), items.getAdapter().getItem(0));
		items.performItemClick(null, 0, 0);
		// The next episode not yet unlocked as free, it opens as its paid (PPV) edition.
		StandInStore.await(() -> shadowOf(reader).peekNextStartedActivity() != null);
		Intent next = shadowOf(reader).getNextStartedActivity();
		assertEquals(ViewerStarterDummyActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("SHSA_PAY0_W001_EP002", next.getStringExtra("CONTENT_ID"));
	}

	@Test
	public void sharesTheChosenForm() throws Exception {
		ReaderActivity reader = store.openReader("SHSA_FREE_W001_EP001").get();
		pickMenuItem(reader, "Share");
		AlertDialog forms = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 1 of the share dialog is the link form; the started intent carries the actual share
		// intent in EXTRA_INTENT, as a chooser does, with the content's link as plain text.
		assertEquals("Share link", forms.getListView().getAdapter().getItem(1).toString());
		forms.getListView().performItemClick(null, 1, 1);
		Intent shared = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", shared.getType());
		assertEquals("https://store.example/app/contents/SHSA_FREE_W001_EP001", shared.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void jumpsToAnIndexEntry() throws Exception {
		// The reader's menu never lists the index: the slide menu holds it, and only for volumes, so one is bought.
		final String[] bought = new String[1];
		// Buys w001v01 for 250 coins, and the callback records the response's result code; the
		// wait ends as soon as any result code arrives, whether the purchase succeeded or not.
		MGPurchaseContentsManager.checkoutCoinContents(app.getPurchaseContentsManager(), 0, "w001v01", "250",
				(response, contents) -> bought[0] = response.resultCode);
		StandInStore.await(() -> bought[0] != null);
		ReaderActivity reader = store.openReader("w001v01").get();
		BookPageView page = (BookPageView) reader.findViewById(R.id.reader_area);
		assertEquals(1, page.getCurrentPageNumbers()[0]);
		// A finger drawn in from the right edge pulls the slide menu out.
		View drawer = reader.findViewById(R.id.drawer_layout_menu);
		long t = SystemClock.uptimeMillis();
		// The touch goes down 2 pixels inside the right edge, moves left in four 200-pixel steps
		// and lifts 800 pixels to the left of where it started, dragging the drawer open.
		float x = drawer.getWidth() - 2, y = drawer.getHeight() / 2f;
		drawer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++) {
			drawer.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - 200 * i, y, 0));
		}
		drawer.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x - 800, y, 0));
		ShadowLooper.idleMainLooper();
		ListView index = (ListView) reader.findViewById(R.id.index_list);
		// The wait lasts until the index has one entry per page; entry 2 then leads to page 3.
		StandInStore.await(() -> index.getAdapter().getCount() == page.getTotalPageCount());
		index.performItemClick(null, 2, 2);
		StandInStore.await(() -> page.getCurrentPageNumbers()[0] == 3);
	}

	@Test
	public void turnsPagesByTapOnceTheSettingsGiveTapAreas() throws Exception {
		ActivityController<ReaderActivity> reader = store.openReader("SHSA_FREE_W001_EP001");
		BookPageView page = (BookPageView) reader.get().findViewById(R.id.reader_area);
		pickMenuItem(reader.get(), "Settings");
		// The reader is paused while the settings activity is in front and resumed only after
		// settings is destroyed, so it comes back with the new choices.
		reader.pause();
		ActivityController<SettingViewerActivity> settings = Robolectric.buildActivity(SettingViewerActivity.class,
				shadowOf(reader.get()).getNextStartedActivity()).setup();
		// The user turns the page-turn sound on and picks "Wide" tap areas for page turning.
		AlertDialog choices = openSetting(settings.get(), "Page-turn sound");
		assertEquals("On", choices.getListView().getAdapter().getItem(1).toString());
		choices.getListView().performItemClick(null, 1, 1);
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(100)); // the list closes after the next frame
		// Reading isSoundEnabled back checks that the choice was stored before the next setting is
		// changed.
		assertTrue(ViewerUtil.isSoundEnabled());
		choices = openSetting(settings.get(), "Tap areas for page turning");
		assertEquals("Wide", choices.getListView().getAdapter().getItem(2).toString());
		choices.getListView().performItemClick(null, 2, 2);
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(100));
		assertFalse(choices.isShowing());
		settings.get().onBackPressed();
		settings.pause().stop().destroy();
		reader.resume();
		// Back in the reader, a tap at the left edge of this right-to-left book turns to the next page.
		long t = SystemClock.uptimeMillis();
		// A down and an up at x 50, y 0 on the page view; with Wide tap areas, that point falls in
		// the left-edge area that turns to the next page.
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 0, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 0, 0));
		StandInStore.await(() -> page.getCurrentPageNumbers()[0] == 2);
	}
}
