/*
 * Opens NewsListActivity directly and waits on RSSItemCache, whose static state must show it
 * initialized and no longer loading, with rows in the list. open then lays the list out by hand so
 * its rows exist as children. One test reads each row's text in order. The other taps the first
 * row and expects a contents detail child view showing that episode, with its content id added to
 * the read news ids.
 */
package com.talbeza.android.sh_onepiece.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.StandInStore;
import com.talbeza.android.sh_onepiece.store.ContentsDetailView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The news list: the store's feed, one item per work announcing its newest episode. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	private StandInStore store;
	/**
	 * Set in open; tearDown uses it without a null check, so every test must call open.
	 */
	private ActivityController<NewsListActivity> controller;

	@Before
	public void setUp() throws Exception {
		store = new StandInStore();
		store.signIn();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		store.stop();
	}

	/** Opens the news screen as the store's news link does and waits for the feed's items. */
	private NewsPvListView open() throws Exception {
		controller = Robolectric.buildActivity(NewsListActivity.class).setup();
		NewsPvListView news = controller.get().newsView;
		// The wait checks the cache state as well as the row count, so the list is read only after
		// the feed has finished loading.
		StandInStore.await(() -> RSSItemCache.initialized && !RSSItemCache.isLoading() && news.listView.getCount() > 0);
		news.listView.measure(0, 0);
		// Layout gives the ListView its child views; getChildAt in the tests reads those children.
		news.listView.layout(0, 0, 1080, 2000);
		return news;
	}

	@Test
	public void listShowsTheNewestEpisodeOfEachWork() throws Exception {
		ListView list = open().listView;
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Each row is cast straight to TextView, so this passes only while the row view is a
			// TextView.
			titles.add(((TextView) list.getChildAt(i)).getText().toString());
		}
		// One newest episode per work, in the order Sky Pirates, Iron Garden, Harbor Cafe Days.
		assertEquals(Arrays.asList("Sky Pirates: Ch.5 Homeward-Wind is out", "Iron Garden: Part.4 Winter-Engines is out",
				"Harbor Cafe Days: Ep.3 Last-Order is out"), titles);
	}

	@Test
	public void tappingAnItemOpensItsEpisode() throws Exception {
		NewsPvListView news = open();
		// Clicking row 0 with position and id 0 opens the first item, Sky Pirates' episode 5.
		news.listView.performItemClick(news.listView.getChildAt(0), 0, 0);
		StandInStore.await(() -> !news.childViews.isEmpty());
		assertTrue(news.childViews.get(0).getView() instanceof ContentsDetailView);
		StandInStore.await(() -> StandInStore.texts(controller.get().getWindow().getDecorView()).contains("Ch.5 Homeward-Wind"));
		// Opening the item records its content id among the read news ids.
		assertTrue(RSSItemCache.getReadNewsIds().contains("SHSA_PAY0_W001_EP005"));
	}
}
