/*
 * Checks that a paid volume's free preview can be read without paying. A signed-in StandInStore
 * backs the detail screen of w001v02. Its preview button starts ViewerStarterDummyActivity, which
 * in turn starts ReaderActivity. The reader must then show pages while the coin balance and the
 * purchase state stay as they were. setUp registers MGDownloadService for binding before each
 * test, and tearDown stops the store after it.
 */
package com.talbeza.android.sh_onepiece.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.MGDownloadService;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.StandInStore;
import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.viewer.ViewerStarterDummyActivity;
import com.talbeza.android.sh_onepiece.viewer.ibunko.ReaderActivity;
import com.talbeza.bookreader.BookPageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The free look inside of a paid volume, from its detail screen, against the stand-in store. */
@RunWith(RobolectricTestRunner.class)
public class LookInsideTest {
	private StandInStore store;

	@Before
	public void setUp() throws Exception {
		store = new StandInStore();
		store.signIn();
		// Registers the binder of a set-up MGDownloadService with the application, so a
		// bindService call for that component connects inside the test.
		shadowOf(store.app()).setComponentNameAndServiceForBindService(new ComponentName(store.app(), MGDownloadService.class),
				Robolectric.setupService(MGDownloadService.class).onBind(null));
	}

	@After
	public void tearDown() {
		store.stop();
	}

	@Test
	public void readsTheFirstPagesOfAnUnboughtVolumeForFree() throws Exception {
		Intent intent = new Intent(store.app(), ContentsDetailViewActivity.class).putExtra("content_id", "w001v02");
		ContentsDetailViewActivity activity = Robolectric.buildActivity(ContentsDetailViewActivity.class, intent).setup().get();
		TextView title = (TextView) activity.findViewById(R.id.detail_title);
		// The title is filled in after the activity is set up, so the price and the button are
		// read only once it has text.
		StandInStore.await(() -> title.getText().length() > 0);
		assertEquals("250 coins", ((TextView) activity.findViewById(R.id.detail_price)).getText().toString());
		// The balance is taken before the preview, so the last asserts can show the preview cost
		// nothing.
		int before = store.balance();
		Button lookInside = (Button) activity.findViewById(R.id.detail_free_preview_btn);
		assertEquals(View.VISIBLE, lookInside.getVisibility());
		lookInside.performClick();
		// peekNextStartedActivity only looks, leaving the intent queued for getNextStartedActivity
		// on the next line.
		StandInStore.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals("w001v02", viewer.getStringExtra("CONTENT_ID"));
		assertTrue(viewer.getBooleanExtra("isLookInside", false));
		// Robolectric does not follow started activities, so each step of the chain is built by
		// hand: first the starter from the detail screen's intent, then the reader from the intent
		// the starter launches.
		ViewerStarterDummyActivity waiting = Robolectric.buildActivity(ViewerStarterDummyActivity.class, viewer).setup().get();
		StandInStore.await(() -> shadowOf(waiting).peekNextStartedActivity() != null);
		ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, shadowOf(waiting).getNextStartedActivity()).setup().get();
		BookPageView page = (BookPageView) reader.findViewById(R.id.reader_area);
		StandInStore.await(() -> page.getTotalPageCount() > 0);
		// The preview shows 2 pages, and the price strip stays visible in the reader; the
		// unchanged balance and isPurchased returning false show that nothing was bought.
		assertEquals(2, page.getTotalPageCount());
		assertEquals(View.VISIBLE, reader.findViewById(R.id.reader_price).getVisibility());
		assertEquals(before, store.balance());
		assertFalse(MGContentsManager.isPurchased("w001v02"));
	}
}
