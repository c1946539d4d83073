/*
 * Drives the daily free episode flow through real activities and fragments against StandInStore.
 * chooseSkyPiratesFromEpisode3 opens the selection activity, waits for the series list, taps the
 * second row, waits for the episode fragment, taps the third episode and confirms. Each test
 * starts from that choice and checks a different place that uses it: the setting stored locally
 * and on the store, the store top's daily grid and its link to the paid series, and reading the
 * delivered episode free from the series screen. setUp signs in first because these flows need an
 * account.
 */
package com.talbeza.android.sh_onepiece.episode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ListView;

import com.talbeza.android.sh_onepiece.MGDownloadService;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.StandInStore;
import com.talbeza.android.sh_onepiece.common.DailyEpisodeSettingInfo;
import com.talbeza.android.sh_onepiece.common.connect.DailyEpisodeConnect;
import com.talbeza.android.sh_onepiece.main.MainActivity;
import com.talbeza.android.sh_onepiece.series.SeriesScreenActivity;
import com.talbeza.android.sh_onepiece.viewer.ibunko.ReaderActivity;
import com.talbeza.bookreader.BookPageView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Choosing the daily free episode series and its start episode, against the stand-in store. */
@RunWith(RobolectricTestRunner.class)
public class DailyEpisodeTest {
	private StandInStore store;
	/**
	 * Set only by the test that opens the main screen; tearDown checks for null because the other
	 * tests leave it unset.
	 */
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		store = new StandInStore();
		store.signIn();
	}

	@After
	public void tearDown() {
		if (main != null) {
			main.pause().stop().destroy();
		}
		store.stop();
	}

	/** Lays the list out and taps its row at a position. */
	private static void tap(ListView list, int position) {
		// ListView rows become children only after measure and layout, so the list is laid out
		// tall enough to hold the rows tapped here.
		list.measure(0, 0);
		list.layout(0, 0, 1080, 10000);
		// getChildAt counts from the first visible row, so the adapter position is shifted by
		// getFirstVisiblePosition; with the list at its top, position 2 is child 2.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
	}

	/** Chooses Sky Pirates from its third episode as the daily free episode series. */
	private DailyEpisodeSelectActivity chooseSkyPiratesFromEpisode3() throws Exception {
		Intent intent = new Intent(store.app(), DailyEpisodeSelectActivity.class)
				.putExtra("KEY_ADD_FRAGMENT", DailyEpisodeSelectActivity.FragmentKind.SERIES_SELECT);
		DailyEpisodeSelectActivity activity = Robolectric.buildActivity(DailyEpisodeSelectActivity.class, intent).setup().get();
		SeriesListFragment series = (SeriesListFragment) activity.getFragmentManager()
				.findFragmentByTag(DailyEpisodeSelectActivity.seriesSelectFragmentTag);
		// Two series are expected, and Sky Pirates is the second, at adapter position 1, which is
		// the row tapped.
		StandInStore.await(() -> series.adapter.getCount() == 2);
		assertEquals("Sky Pirates", series.adapter.getItem(1).title);
		tap((ListView) series.getView().findViewById(R.id.series_list_view), 1);

		StandInStore.await(() -> activity.getFragmentManager().findFragmentByTag(SeriesListFragment.episodeSelectTag) != null);
		EpisodeSelectFragment episodes = (EpisodeSelectFragment) activity.getFragmentManager()
				.findFragmentByTag(SeriesListFragment.episodeSelectTag);
		// Waits for the chosen work's five episodes; tapping position 2 picks the third, which the
		// next test expects as start episode 3.
		StandInStore.await(() -> episodes.adapter.getCount() == 5);
		assertEquals("Sky Pirates", episodes.titleView.getText().toString());
		tap((ListView) episodes.getView().findViewById(R.id.episode_list_view), 2);
		episodes.completeButton.performClick();
		// The activity finishes once the choice is confirmed, so finishing marks the end of the
		// flow.
		StandInStore.await(activity::isFinishing);
		return activity;
	}

	@Test
	public void choosingASeriesAndStartEpisodeStoresTheSetting() throws Exception {
		DailyEpisodeSelectActivity activity = chooseSkyPiratesFromEpisode3();
		// Locally the choice is kept as the work token with a MAINICHI_ prefix plus the start
		// episode number.
		assertEquals("MAINICHI_w001", activity.getDatabaseManager().getWorkIdToken());
		assertEquals(3, activity.getDatabaseManager().getStartEpisodeNumber());
		final List<?>[] setting = new List<?>[1];
		// Reads the setting back from the store to check that the choice was also sent there.
		DailyEpisodeConnect.getInstance().requestDailyEpisodeSetting(activity.getAccountManager(), activity.getProductCode(),
				new DailyEpisodeConnect.GetDailyEpisodeSettingListener() {
					public void onSuccess(int statusCode, List<DailyEpisodeSettingInfo> infoList) {
						setting[0] = infoList;
					}

					public void onError(int statusCode) {
					}
				}, null);
		StandInStore.await(() -> setting[0] != null);
		// Only the first setting is checked; it must carry the same token and start episode as the
		// local copy.
		DailyEpisodeSettingInfo stored = (DailyEpisodeSettingInfo) setting[0].get(0);
		assertEquals("MAINICHI_w001", stored.workIdToken);
		assertEquals(3, stored.startEpisode);
	}

	@Test
	public void thePaidStartEpisodeShowsOnTheStoreTopAndLeadsToItsSeries() throws Exception {
		chooseSkyPiratesFromEpisode3();
		main = store.startMain(null);
		View screen = main.get().getWindow().getDecorView();
		// Waits for the grid to exist and to hold exactly one cell for the chosen series.
		StandInStore.await(() -> screen.findViewById(R.id.daily_episode_grid) != null
				&& ((GridLayout) screen.findViewById(R.id.daily_episode_grid)).getChildCount() == 1);
		// Read more episodes: the series screen of the work the daily series delivers.
		screen.findViewById(R.id.not_free_episode).performClick();
		// The click starts an activity, so the intent is read from the shadow; its extra is the
		// plain token w001, without the MAINICHI_ prefix.
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(SeriesScreenActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("w001", next.getStringExtra("KEY_WORK_ID_TOKEN"));
	}

	@Test
	public void theDeliveredEpisodeIsReadFreeFromTheSeriesScreen() throws Exception {
		chooseSkyPiratesFromEpisode3();
		// Binding MGDownloadService is answered with the binder of a service set up directly, so
		// the series screen's bind call receives a working binder.
		shadowOf(store.app()).setComponentNameAndServiceForBindService(new ComponentName(store.app(), MGDownloadService.class),
				Robolectric.setupService(MGDownloadService.class).onBind(null));
		Intent intent = new Intent(store.app(), SeriesScreenActivity.class).putExtra("KEY_WORK_ID_TOKEN", "w001");
		SeriesScreenActivity activity = Robolectric.buildActivity(SeriesScreenActivity.class, intent).setup().get();
		// The episode list comes with the work's answer from the store.
		final ListView[] list = new ListView[1];
		// The list view and its adapter exist only after the store answers, so the lookup is
		// repeated inside the wait and the view is kept in a one-element array for later use.
		StandInStore.await(() -> (list[0] = (ListView) activity.findViewById(R.id.episode_list_view)) != null
				&& list[0].getAdapter() != null && list[0].getAdapter().getCount() == 5);
		// getView builds the third episode's row directly, without laying out the list; that row
		// is the chosen start episode 3 and must show the free icon.
		View third = list[0].getAdapter().getView(2, null, list[0]);
		assertEquals(View.VISIBLE, third.findViewById(R.id.episode_free_icon).getVisibility());
		third.performClick();
		// Downloading…, then "Read".
		final View[] read = new View[1];
		// The dialog and its button are looked up again on each poll because the latest dialog can
		// change during the download; the button counts only once it is shown.
		StandInStore.await(() -> ShadowDialog.getLatestDialog() != null
				&& (read[0] = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button)) != null && read[0].isShown());
		read[0].performClick();
		StandInStore.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// The reader is built from the intent the series screen started; a page count of 5 and a
		// content id ending in EP003 show that the delivered free episode opened.
		ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals(5, ((BookPageView) reader.findViewById(R.id.reader_area)).getTotalPageCount());
		assertEquals("SHSA_FREE_W001_EP003", reader.getContentId());
	}
}
