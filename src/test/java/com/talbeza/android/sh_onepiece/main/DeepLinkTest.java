/*
 * Starts the main screen through StandInStore with a link string and checks where each kind of
 * link leads. An id parameter switches the main screen itself to a contents detail view. An author
 * parameter starts a separate search list activity, which the test builds from the started intent
 * and waits on until its first page has loaded. tearDown assumes that every test has started the
 * main screen.
 */
package com.talbeza.android.sh_onepiece.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import android.view.View;

import com.talbeza.android.sh_onepiece.StandInStore;
import com.talbeza.android.sh_onepiece.store.ContentsDetailView;
import com.talbeza.android.sh_onepiece.store.SearchSeriesListActivity;
import com.talbeza.android.sh_onepiece.store.screen.StoreSearchSeriesListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A link from outside the app: the app's scheme with an embedded URI, opened on the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeepLinkTest {
	private StandInStore store;
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		store = new StandInStore();
	}

	@After
	public void tearDown() {
		main.pause().stop().destroy();
		store.stop();
	}

	@Test
	public void storeLinkOpensTheContentsDetail() throws Exception {
		// The id names a volume; the wait ends when its title appears on screen, and the current
		// view must then be the detail view.
		main = store.startMain("com-access-store://?id=w001v01");
		View screen = main.get().getWindow().getDecorView();
		StandInStore.await(() -> StandInStore.texts(screen).contains("Sky Pirates Vol. 1"));
		assertTrue(main.get().mCurrentView instanceof ContentsDetailView);
	}

	@Test
	public void authorLinkListsTheAuthorsSeries() throws Exception {
		// The author name is URI-encoded because it contains a space.
		main = store.startMain("com-access-store://?author=" + Uri.encode("Ken Mori"));
		StandInStore.await(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
		SearchSeriesListActivity list = Robolectric.buildActivity(SearchSeriesListActivity.class,
				shadowOf(main.get()).getNextStartedActivity()).setup().get();
		StoreSearchSeriesListView view = (StoreSearchSeriesListView) list.screenView;
		// The wait needs both conditions: no task left in the field and at least one page loaded,
		// after which the adapter is expected to hold one series.
		StandInStore.await(() -> view.task == null && view.currentPage > 0);
		assertEquals("Ken Mori", view.titleView.getText().toString());
		assertEquals(1, view.adapter.getCount());
	}
}
