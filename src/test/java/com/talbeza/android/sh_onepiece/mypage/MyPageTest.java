/*
 * Signs in through StandInStore, starts the main screen, taps its my page button and builds
 * MyPageActivity from the intent that tap started. The screen loads the coin totals from the
 * store, so the test waits for the loading progress view to become GONE. Only then does it read
 * the total, charged, bonus and free values and the version label. tearDown destroys the main
 * screen, which every test here starts.
 */
package com.talbeza.android.sh_onepiece.mypage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.StandInStore;
import com.talbeza.android.sh_onepiece.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** My page against the stand-in store. */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest {
	private StandInStore store;
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		store = new StandInStore();
		store.signIn();
	}

	@After
	public void tearDown() {
		main.pause().stop().destroy();
		store.stop();
	}

	/**
	 * Reads a TextView's text by id; a missing id or a view that is not a TextView makes the test
	 * fail with an exception.
	 */
	private static String text(MyPageActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void opensFromTheMainScreenWithTheCoinTotals() throws Exception {
		main = store.startMain(null);
		MainActivity home = main.get();
		// Waits until the button exists and is shown before clicking it.
		StandInStore.await(() -> home.findViewById(R.id.main_mypage) != null && home.findViewById(R.id.main_mypage).isShown());
		home.findViewById(R.id.main_mypage).performClick();
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(MyPageActivity.class.getName(), opened.getComponent().getClassName());

		MyPageActivity activity = Robolectric.buildActivity(MyPageActivity.class, opened).setup().get();
		View progress = activity.findViewById(R.id.coin_info_loading_progress);
		// GONE marks that the coin request has answered; reading the values earlier could find
		// empty or stale text.
		StandInStore.await(() -> progress.getVisibility() == View.GONE);
		// A new account starts with the store's 300 free coins.
		assertEquals("300", text(activity, R.id.mypage_total_coin_value));
		// Charged and bonus coins are 0, so the total of 300 comes from the free coins alone.
		assertEquals("0", text(activity, R.id.mypage_charged_coin_value));
		assertEquals("0 (with expiry)", text(activity, R.id.mypage_bonus_coin_value));
		assertEquals("300 free", text(activity, R.id.mypage_free_coin_value));
		assertEquals("Version 2.2.1", text(activity, R.id.version_label));
	}
}
