/*
 * Starts MainActivity on a StandInStore without signing in, waits until the earn coins button
 * exists and an account id is set, taps it, and checks the DefaultWebActivity intent it starts.
 * Its data must be the offerwall address plus a user_id equal to the account id, and crypt and
 * dpid values that are each 64 lowercase hex characters and differ from each other.
 */
package com.talbeza.android.sh_onepiece.coin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.talbeza.android.sh_onepiece.DefaultWebActivity;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.StandInStore;
import com.talbeza.android.sh_onepiece.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Earning coins: the store top's "earn coins" menu opens the account's reward wall in the app's browser. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RewardWallTest {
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
	public void earnCoinsOpensTheAccountsRewardWall() throws Exception {
		// No signIn here; the wait below lets an account id appear before the tap, since user_id
		// is compared with it.
		main = store.startMain(null);
		MainActivity activity = main.get();
		StandInStore.await(() -> activity.findViewById(R.id.save_coin_button) != null
				&& store.app().getAccountManager().getAccountId() != null);
		View earnCoins = activity.findViewById(R.id.save_coin_button);
		earnCoins.performClick();
		// The web activity is started rather than shown at once, so the test waits until an intent
		// has been recorded.
		StandInStore.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(DefaultWebActivity.class.getName(), opened.getComponent().getClassName());
		Uri wall = opened.getData();
		// clearQuery strips the parameters, so scheme, host and path are compared on their own.
		assertEquals("https://reward.example/offerwall", wall.buildUpon().clearQuery().build().toString());
		assertEquals(store.app().getAccountManager().getAccountId(), wall.getQueryParameter("user_id"));
		assertTrue(wall.toString(), wall.getQueryParameter("crypt").matches("[0-9a-f]{64}"));
		assertTrue(wall.toString(), wall.getQueryParameter("dpid").matches("[0-9a-f]{64}"));
		// The two values must differ, so one value is not used for both parameters.
		assertNotEquals(wall.getQueryParameter("crypt"), wall.getQueryParameter("dpid"));
	}
}
