/*
 * Drives `SeriesScreenActivity` for work "w001" against `StandInStore`, with `MGDownloadService`
 * bound so episode downloads run. The tests check the episode list's order and row contents,
 * including rebinding a recycled row. They also follow reading a free episode, reading one free
 * until a later date at no cost, renting a paid episode for 30 coins, opening a volume from the
 * volumes tab, and resuming a rental whose download was cancelled without a second charge. Reading
 * always goes through `readerOpenedFrom`: it waits for the download dialog, taps "Read", and
 * builds the `ReaderActivity` the screen started.
 */
package com.talbeza.android.sh_onepiece.series;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.MGDownloadService;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.StandInStore;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.WorksInfo;
import com.talbeza.android.sh_onepiece.viewer.ibunko.ReaderActivity;
import com.talbeza.bookreader.BookPageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The series screen of a work, against the stand-in store. */
@RunWith(RobolectricTestRunner.class)
public class SeriesScreenTest {
	private StandInStore store;

	@Before
	public void setUp() throws Exception {
		store = new StandInStore();
		store.signIn();
		// Lets the download manager bind to a Robolectric-built `MGDownloadService`; without it no
		// episode download would run.
		shadowOf(store.app()).setComponentNameAndServiceForBindService(new ComponentName(store.app(), MGDownloadService.class),
				Robolectric.setupService(MGDownloadService.class).onBind(null));
	}

	@After
	public void tearDown() {
		store.stop();
	}

	private SeriesScreenActivity open(String workId) {
		// The work id travels in the `KEY_WORK_ID_TOKEN` extra; `setup()` takes the activity
		// through create, start and resume.
		Intent intent = new Intent(store.app(), SeriesScreenActivity.class).putExtra("KEY_WORK_ID_TOKEN", workId);
		return Robolectric.buildActivity(SeriesScreenActivity.class, intent).setup().get();
	}

	/** Taps the row of an episode. */
	private static void tap(ListView list, String contentId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((WorksInfo.EpisodeData) list.getAdapter().getItem(i)).getContentsId().equals(contentId)) {
				// Clicks the view built by `getView` rather than calling `performItemClick`, so
				// the row's own click listener does the work.
				list.getAdapter().getView(i, null, list).performClick();
				return;
			}
		}
		// The message is the content id that had no row.
		throw new AssertionError(contentId);
	}

	@Test
	public void listsTheWorksEpisodes() throws Exception {
		SeriesScreenActivity activity = open("w001");
		final ListView list = (ListView) activity.findViewById(R.id.episode_list_view);
		// Episodes load asynchronously, so the adapter may be missing or empty right after `open`.
		StandInStore.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ids.add(((WorksInfo.EpisodeData) list.getAdapter().getItem(i)).getContentsId());
		}
		// The expected order is the two free episodes first, then the three PAY0 ones, as the
		// store lists them.
		assertEquals("[SHSA_FREE_W001_EP001, SHSA_FREE_W001_EP002, SHSA_PAY0_W001_EP003, SHSA_PAY0_W001_EP004, SHSA_PAY0_W001_EP005]", ids.toString());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Ch.1", ((TextView) first.findViewById(R.id.episode_volume)).getText().toString());
		assertEquals("Lift-Off", ((TextView) first.findViewById(R.id.episode_intro)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.episode_free_icon).getVisibility());
		// Episode 2 is free until its free_to_ppv_until.
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.episode_free_icon).getVisibility());
		// The third row, `SHSA_PAY0_W001_EP003`, has no free icon.
		assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.episode_free_icon).getVisibility());
	}

	@Test
	public void aRecycledRowShowsAndOpensItsNewEpisode() throws Exception {
		// Marked as read before the screen opens, so row 0 is built with the read state.
		store.app().getDatabaseManager().markAlreadyRead("SHSA_FREE_W001_EP001", "w001");
		SeriesScreenActivity activity = open("w001");
		final ListView list = (ListView) activity.findViewById(R.id.episode_list_view);
		StandInStore.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// Passing row 0 as the convert view makes the adapter rebind a used row for position 2, as
		// a scrolling list would. Every field must be reset from episode 3's data.
		View row = list.getAdapter().getView(2, list.getAdapter().getView(0, null, list), list);
		assertEquals("Ch.3", ((TextView) row.findViewById(R.id.episode_volume)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.episode_free_icon).getVisibility());
		// Episode 1 was read, episode 3 not: the row loses the read background.
		assertTrue(row.findViewById(R.id.episode_list_item_bg).getBackground() instanceof ColorDrawable);
		row.performClick();
		// The paid episode's confirmation dialog, found once its positive button is present.
		Dialog confirm = StandInStore.dialogWithButton(R.id.dialog_positive_button);
		assertEquals("Read this episode for 30?", ((TextView) confirm.findViewById(R.id.dialog_title)).getText().toString());
	}

	@Test
	public void readsAFreeEpisode() throws Exception {
		SeriesScreenActivity activity = open("w001");
		final ListView list = (ListView) activity.findViewById(R.id.episode_list_view);
		StandInStore.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		tap(list, "SHSA_FREE_W001_EP001");
		// The first dialog is the screen's own confirmation; the second, with `button1`, is an
		// `AlertDialog` that follows it.
		Dialog confirm = StandInStore.dialogWithButton(R.id.dialog_positive_button);
		confirm.findViewById(R.id.dialog_positive_button).performClick();
		StandInStore.dialogWithButton(android.R.id.button1).findViewById(android.R.id.button1).performClick();
		ReaderActivity reader = readerOpenedFrom(activity);
		BookPageView page = (BookPageView) reader.findViewById(R.id.reader_area);
		// The free episode has 4 pages, and the reader opens on page 1.
		assertEquals(4, page.getTotalPageCount());
		assertEquals(1, page.getCurrentPageNumbers()[0]);
		// Proves the download wrote the encrypted page file where `MGFileManager` resolves that
		// relative path.
		assertTrue(new File(MGFileManager.toFullPath("SHSA_FREE_W001_EP001/OEBPS/p1.xhtml.enc", false)).isFile());
	}

	@Test
	public void readsAnEpisodeFreeUntilALaterDateForNoCoins() throws Exception {
		SeriesScreenActivity activity = open("w001");
		final ListView list = (ListView) activity.findViewById(R.id.episode_list_view);
		StandInStore.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// The balance is read before reading; the assertion at the end proves no coins were taken.
		int before = store.balance();
		tap(list, "SHSA_FREE_W001_EP002");
		StandInStore.dialogWithButton(R.id.dialog_positive_button).findViewById(R.id.dialog_positive_button).performClick();
		StandInStore.dialogWithButton(android.R.id.button1).findViewById(android.R.id.button1).performClick();
		ReaderActivity reader = readerOpenedFrom(activity);
		assertEquals(4, ((BookPageView) reader.findViewById(R.id.reader_area)).getTotalPageCount());
		assertEquals(before, store.balance());
	}

	@Test
	public void rentsAPaidEpisodeWithCoins() throws Exception {
		SeriesScreenActivity activity = open("w001");
		final ListView list = (ListView) activity.findViewById(R.id.episode_list_view);
		StandInStore.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		int before = store.balance();
		tap(list, "SHSA_PAY0_W001_EP003");
		Dialog confirm = StandInStore.dialogWithButton(R.id.dialog_positive_button);
		// The price in the prompt is the 30 coins charged below: `before - 30`.
		assertEquals("Read this episode for 30?", ((TextView) confirm.findViewById(R.id.dialog_title)).getText().toString());
		confirm.findViewById(R.id.dialog_positive_button).performClick();
		ReaderActivity reader = readerOpenedFrom(activity);
		// The rented episode has 5 pages, one more than the free ones.
		assertEquals(5, ((BookPageView) reader.findViewById(R.id.reader_area)).getTotalPageCount());
		assertEquals(before - 30, store.balance());
	}

	@Test
	public void opensAVolumeFromTheVolumesTab() throws Exception {
		SeriesScreenActivity activity = open("w001");
		// Switches to the volumes tab, whose grid is filled later, hence the wait on both its
		// presence and its children.
		activity.findViewById(R.id.volume_list).performClick();
		StandInStore.await(() -> activity.findViewById(R.id.volume_grid_view) != null
				&& ((GridView) activity.findViewById(R.id.volume_grid_view)).getChildCount() > 0);
		GridView grid = (GridView) activity.findViewById(R.id.volume_grid_view);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.volume_title)).getText().toString());
		}
		// The volume list starts in ascending order.
		assertEquals("[Sky Pirates Vol. 1, Sky Pirates Vol. 2]", titles.toString());
		// Tapping the first volume, "Sky Pirates Vol. 1", is expected to show its detail title on
		// this same activity.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		StandInStore.await(() -> activity.findViewById(R.id.detail_title) != null
				&& ((TextView) activity.findViewById(R.id.detail_title)).getText().length() > 0);
		assertEquals("Sky Pirates Vol. 1", ((TextView) activity.findViewById(R.id.detail_title)).getText().toString());
		assertTrue(activity.findViewById(R.id.detail_title).isShown());
	}

	@Test
	public void aCancelledDownloadOpensOnTheNextTapWithoutPayingAgain() throws Exception {
		SeriesScreenActivity activity = open("w001");
		final ListView list = (ListView) activity.findViewById(R.id.episode_list_view);
		StandInStore.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		int before = store.balance();
		// A one-count latch on `store.server` with `heldPath` "/package"; it is released only
		// after the cancel tap, so the test relies on the server keeping that request open until
		// then.
		store.server.held = new CountDownLatch(1);
		store.server.heldPath = "/package";
		tap(list, "SHSA_PAY0_W001_EP003");
		// The positive button confirms the 30-coin rental; the negative button on the next dialog
		// cancels the download that follows.
		StandInStore.dialogWithButton(R.id.dialog_positive_button).findViewById(R.id.dialog_positive_button).performClick();
		StandInStore.dialogWithButton(R.id.dialog_negative_button).findViewById(R.id.dialog_negative_button).performClick();
		store.server.held.countDown();
		// The second tap must wait until the cancelled download has fully stopped.
		StandInStore.await(() -> !store.app().getDownloadManager().isDownloading());
		// The rented episode is taken up again on the next tap.
		tap(list, "SHSA_PAY0_W001_EP003");
		ReaderActivity reader = readerOpenedFrom(activity);
		assertEquals("SHSA_PAY0_W001_EP003", reader.getContentId());
		// One charge of 30 in total proves the second tap used the earlier rental.
		assertEquals(before - 30, store.balance());
	}

	/** Waits for the episode's download, taps "Read" and opens the reader the screen starts. */
	private ReaderActivity readerOpenedFrom(SeriesScreenActivity activity) throws Exception {
		// The download dialog is found once its positive button is present; its label is then
		// checked to be "Read".
		Dialog downloading = StandInStore.dialogWithButton(R.id.dialog_positive_button);
		assertEquals("Read", ((TextView) downloading.findViewById(R.id.dialog_positive_button)).getText().toString());
		downloading.findViewById(R.id.dialog_positive_button).performClick();
		// `peek` leaves the intent in the queue, so `getNextStartedActivity` below can take the
		// same one.
		StandInStore.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(ReaderActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
	}
}
