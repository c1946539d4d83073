package com.talbeza.android.sh_onepiece.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.talbeza.android.sh_onepiece.MGDownloadService;
import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.StandInStore;
import com.talbeza.android.sh_onepiece.common.DownloadPlan;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.viewer.common.ViewerUtil;
import com.talbeza.android.sh_onepiece.viewer.ibunko.ReaderActivity;
import com.talbeza.bookreader.BookPageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The reader on a downloaded episode of the stand-in store. */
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

	/** Downloads the episode and opens it the way the app does, through ViewerStarter. */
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

	/** Swipes across the view from left to right, as a finger does. */
	private static void swipeRight(View view) {
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 500, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 600, y, 0));
	}

	@Test
	public void turnsAPageAndStoresItOnLeaving() throws Exception {
		ActivityController<ReaderActivity> reader = openReader("SHSA_FREE_W001_EP001");
		BookPageView page = (BookPageView) reader.get().findViewById(R.id.reader_area);
		assertEquals(1, page.getCurrentPageNumbers()[0]);
		swipeRight(page);
		StandInStore.await(() -> page.getCurrentPageNumbers()[0] == 2);
		reader.pause().stop();
		assertEquals(2, ViewerUtil.getResumePageData(app.getDatabaseManager(), false, "SHSA_FREE_W001_EP001").getPageNumber());
	}

	@Test
	public void showsThePageImage() throws Exception {
		ActivityController<ReaderActivity> reader = openReader("SHSA_FREE_W001_EP001");
		View decor = reader.get().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/reader.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertTrue(png.length() > 0);
		// The page image (not the black blank space around it) fills the middle of the screen.
		assertNotEquals(Color.BLACK, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
	}
}
