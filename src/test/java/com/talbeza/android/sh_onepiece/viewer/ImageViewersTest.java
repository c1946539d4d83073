/*
 * Downloads contents from StandInStore, opens each one in its viewer activity and checks the
 * colour at the centre of the drawn screen. Native graphics mode makes Robolectric really draw
 * into bitmaps, so centre can compare pixel colours; it also saves each capture as a PNG under
 * target. The picture test uses tap to show the page bar and jump along its seek bar. The
 * wallpaper test goes from MainActivity's wallpapers link to the list and then to the viewer. Only
 * the wallpaper test sets main, hence tearDown's null check.
 */
package com.talbeza.android.sh_onepiece.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import com.talbeza.android.sh_onepiece.MGDownloadService;
import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.StandInStore;
import com.talbeza.android.sh_onepiece.main.MainActivity;
import com.talbeza.android.sh_onepiece.viewer.magazine.MGViewerActivity;
import com.talbeza.android.sh_onepiece.viewer.wallpaper.WallpaperViewerActivity;
import com.talbeza.android.sh_onepiece.wallpaper.WallpaperActivity;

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
import org.robolectric.shadows.ShadowLooper;

/** The picture (magazine) viewer and the wallpapers, on contents downloaded from the stand-in store. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ImageViewersTest {
	private StandInStore store;
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		store = new StandInStore();
		PBApplication app = store.app();
		store.signIn();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MGDownloadService.class),
				Robolectric.setupService(MGDownloadService.class).onBind(null));
	}

	@After
	public void tearDown() {
		if (main != null) {
			main.pause().stop().destroy();
		}
		store.stop();
	}

	/** The colour in the middle of the activity's drawn screen, the screen written to target/&lt;name&gt;.png. */
	private static int centre(Activity activity, String name) throws Exception {
		// The decor view must already be laid out, since createBitmap rejects a zero width or
		// height; the pixel returned is at half the bitmap's width and half its height.
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The target directory must already exist, or opening the stream throws before any colour
		// is returned.
		try (FileOutputStream out = new FileOutputStream(new File("target", name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/** Taps the view at (x, y) of its own. */
	private static void tap(View view, float x, float y) {
		// A down and an up 50 ms apart at the same point make a tap rather than a drag or long
		// press; x and y are in the view's own coordinates, and the idle afterwards runs what the
		// tap posted.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void opensAPictureContentAndTurnsItsPages() throws Exception {
		Intent viewerIntent = store.openContent("w002m01");
		assertEquals(MGViewerActivity.class.getName(), viewerIntent.getComponent().getClassName());
		MGViewerActivity viewer = Robolectric.buildActivity(MGViewerActivity.class, viewerIntent).setup().get();
		// Runs posted work so the first page is drawn before its pixel is read.
		ShadowLooper.idleMainLooper();
		// The stand-in store draws page 1 in the content's colour, each later page a little lighter.
		assertEquals(Color.parseColor("#aa4488"), centre(viewer, "picture"));
		// A tap in the middle shows the page bar; a tap in the middle of its seek bar goes to page 2 of 3.
		View page = viewer.contentView;
		tap(page, page.getWidth() / 2f, page.getHeight() / 2f);
		SeekBar bar = viewer.viewerManager.getControlPanel().seekBar;
		assertTrue(bar.isShown());
		tap(bar, bar.getWidth() / 2f, bar.getHeight() / 2f);
		// currentPage counts from zero, so 1 is the second page; #bf72a5 is #aa4488 with each
		// channel moved a quarter of the way to white, for example red 170 + (255 − 170) / 4 =
		// 191.
		assertEquals(1, viewer.currentPage);
		assertEquals(Color.parseColor("#bf72a5"), centre(viewer, "picture2"));
	}

	@Test
	public void listsAWallpaperContentAndShowsIt() throws Exception {
		// The download is what puts one entry in the wallpaper list below; the returned intent is
		// not needed.
		store.openContent("w002w01");
		// The wallpapers link opens the list of the wallpaper contents on the device; a tap shows one.
		main = store.startMain("com-access-wallpapers://");
		// startMain with the wallpapers link makes MainActivity start WallpaperActivity, which is
		// built by hand from the started intent; the list is the first child of the content frame.
		WallpaperActivity list = Robolectric.buildActivity(WallpaperActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
		ListView items = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(1, items.getAdapter().getCount());
		assertEquals("Harbor Cafe Days Wallpapers", items.getAdapter().getItem(0));
		// Captured only for its PNG; this colour is not checked.
		centre(list, "wallpapers");
		items.performItemClick(null, 0, 0);
		WallpaperViewerActivity viewer = Robolectric.buildActivity(WallpaperViewerActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals(Color.parseColor("#33aabb"), centre(viewer, "wallpaper"));
	}
}
