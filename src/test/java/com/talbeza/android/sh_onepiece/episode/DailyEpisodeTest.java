package com.talbeza.android.sh_onepiece.episode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.StandInStore;
import com.talbeza.android.sh_onepiece.common.DailyEpisodeSettingInfo;
import com.talbeza.android.sh_onepiece.common.connect.DailyEpisodeConnect;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Choosing the daily free episode series and its start episode, against the stand-in store. */
@RunWith(RobolectricTestRunner.class)
public class DailyEpisodeTest {
	private StandInStore store;

	@Before
	public void setUp() throws Exception {
		store = new StandInStore();
		store.signIn();
	}

	@After
	public void tearDown() {
		store.stop();
	}

	/** Lays the list out and taps its row at a position. */
	private static void tap(ListView list, int position) {
		list.measure(0, 0);
		list.layout(0, 0, 1080, 10000);
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
	}

	@Test
	public void choosingASeriesAndStartEpisodeStoresTheSetting() throws Exception {
		Intent intent = new Intent(store.app(), DailyEpisodeSelectActivity.class)
				.putExtra("KEY_ADD_FRAGMENT", DailyEpisodeSelectActivity.FragmentKind.SERIES_SELECT);
		DailyEpisodeSelectActivity activity = Robolectric.buildActivity(DailyEpisodeSelectActivity.class, intent).setup().get();
		SeriesListFragment series = (SeriesListFragment) activity.getFragmentManager()
				.findFragmentByTag(DailyEpisodeSelectActivity.seriesSelectFragmentTag);
		StandInStore.await(() -> series.adapter.getCount() == 2);
		assertEquals("Sky Pirates", series.adapter.getItem(1).title);
		tap((ListView) series.getView().findViewById(R.id.series_list_view), 1);

		StandInStore.await(() -> activity.getFragmentManager().findFragmentByTag(SeriesListFragment.episodeSelectTag) != null);
		EpisodeSelectFragment episodes = (EpisodeSelectFragment) activity.getFragmentManager()
				.findFragmentByTag(SeriesListFragment.episodeSelectTag);
		StandInStore.await(() -> episodes.adapter.getCount() == 5);
		assertEquals("Sky Pirates", episodes.titleView.getText().toString());
		tap((ListView) episodes.getView().findViewById(R.id.episode_list_view), 2);
		episodes.completeButton.performClick();
		StandInStore.await(activity::isFinishing);

		assertEquals("w001", activity.getDatabaseManager().getWorkIdToken());
		assertEquals(3, activity.getDatabaseManager().getStartEpisodeNumber());
		final List<?>[] setting = new List<?>[1];
		DailyEpisodeConnect.getInstance().requestDailyEpisodeSetting(activity.getAccountManager(), activity.getProductCode(),
				new DailyEpisodeConnect.GetDailyEpisodeSettingListener() {
					public void onSuccess(int statusCode, List<DailyEpisodeSettingInfo> infoList) {
						setting[0] = infoList;
					}

					public void onError(int statusCode) {
					}
				}, null);
		StandInStore.await(() -> setting[0] != null);
		DailyEpisodeSettingInfo stored = (DailyEpisodeSettingInfo) setting[0].get(0);
		assertEquals("w001", stored.workIdToken);
		assertEquals(3, stored.startEpisode);
	}
}
