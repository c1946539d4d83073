/*
 * Starts the main screen in setUp and destroys it in tearDown, so each test gets a fresh one. The
 * store test presses the store button twice and lets the main looper run for a second after each
 * press. It expects a different, shown view the second time. The shelf test expects the bookshelf
 * button to start ShelfActivity.
 */
package com.talbeza.android.sh_onepiece.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.StandInStore;
import com.talbeza.android.sh_onepiece.bookshelf.ShelfActivity;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The main screen's header buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenTest {
	private StandInStore store;
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		store = new StandInStore();
		main = store.startMain(null);
	}

	@After
	public void tearDown() {
		main.pause().stop().destroy();
		store.stop();
	}

	@Test
	public void storeButtonShowsTheSeriesListAgain() throws Exception {
		MainActivity activity = main.get();
		activity.findViewById(R.id.main_store).performClick();
		View first = activity.mCurrentView;
		assertNotNull(first);
		// Runs a second of queued main-thread work so the first press has settled before the
		// second press.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		activity.findViewById(R.id.main_store).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The second press must put a new view instance in place of the first, and that view must
		// be visible.
		assertNotSame(first, activity.mCurrentView);
		assertTrue(activity.mCurrentView.isShown());
	}

	@Test
	public void shelfButtonOpensTheShelf() throws Exception {
		main.get().findViewById(R.id.main_bookshelf).performClick();
		assertEquals(ShelfActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
	}
}
