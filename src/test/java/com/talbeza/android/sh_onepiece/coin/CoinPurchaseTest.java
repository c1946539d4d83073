/*
 * Opens CoinPurchaseActivity for an account signed in on a StandInStore and checks three things:
 * the rows of its coin product list, the reward wall link behind the free coins row, and that a
 * purchase billing does not pay leaves the balance as it was. open waits until the list is visible
 * and has more than four children, covering the positions 0 to 4 the tests read. Row text comes
 * only from shown, non-empty TextViews, so hidden or blank labels add nothing.
 */
package com.talbeza.android.sh_onepiece.coin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.StandInStore;
import com.talbeza.android.sh_onepiece.common.CoinInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The coin purchase screen against the stand-in store; billing answers every purchase unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class CoinPurchaseTest {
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

	private CoinPurchaseActivity open(Intent intent) throws Exception {
		CoinPurchaseActivity activity = Robolectric.buildActivity(CoinPurchaseActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.coin_purchase_list);
		// More than four children means rows 0 to 4 are laid out, the highest position any test
		// reads.
		StandInStore.await(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 4);
		return activity;
	}

	/** The texts shown in the list row, "|"-separated. */
	private static String rowText(ListView list, int position) {
		StringBuilder text = new StringBuilder();
		// Reads a laid-out child rather than an adapter view, so positions count among the rows
		// currently on screen.
		ViewGroup row = (ViewGroup) list.getChildAt(position);
		collect(row, text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		// Hidden and empty TextViews are skipped, so a product row reads e.g. "100|120|" without
		// separators for unused labels.
		if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
			text.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	private int balance() throws Exception {
		final CoinInfo[] info = new CoinInfo[1];
		// Asks the coin manager for fresh coin info; the one-element array carries it out of the
		// callback, and the wait ends once it arrives.
		store.app().getCoinManager().requestCoinInfo((response, coinInfo) -> info[0] = coinInfo);
		StandInStore.await(() -> info[0] != null);
		return info[0].getCoinCount();
	}

	@Test
	public void listsTheStoresCoinProducts() throws Exception {
		// With KEY_SHOW_COIN_LACK_MESSAGE set, row 0 begins with the not-enough-coins message.
		Intent intent = new Intent(store.app(), CoinPurchaseActivity.class).putExtra("KEY_SHOW_COIN_LACK_MESSAGE", true);
		ListView list = (ListView) open(intent).findViewById(R.id.coin_purchase_list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(rowText(list, i));
		}
		assertTrue(rows.toString(), rows.get(0).startsWith("You do not have enough coins.|"));
		assertEquals("Watch a video|Free|", rows.get(1));
		assertEquals("Get free coins|Free|", rows.get(2));
		// A product row shows coin count then price; the next row has a bonus label between them,
		// reading 550, 50 bonus, 600.
		assertEquals("100|120|", rows.get(3));
		assertEquals("550|50 bonus|600|", rows.get(4));
	}

	@Test
	public void opensTheRewardWallForTheAccount() throws Exception {
		CoinPurchaseActivity activity = open(new Intent(store.app(), CoinPurchaseActivity.class));
		ListView list = (ListView) activity.findViewById(R.id.coin_purchase_list);
		// "Get free coins"
		list.getChildAt(2).findViewById(R.id.coin_purchase_btn).performClick();
		// The wall opens as a started activity; its data must carry the account id as user_id and
		// a dpid of 64 lowercase hex characters.
		StandInStore.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Uri wall = shadowOf(activity).getNextStartedActivity().getData();
		assertEquals("reward.example", wall.getHost());
		assertEquals(store.app().getAccountManager().getAccountId(), wall.getQueryParameter("user_id"));
		assertTrue(wall.toString(), wall.getQueryParameter("dpid").matches("[0-9a-f]{64}"));
	}

	@Test
	public void leavesTheBalanceWhenAPurchaseIsNotPaid() throws Exception {
		int before = balance();
		ListView list = (ListView) open(new Intent(store.app(), CoinPurchaseActivity.class)).findViewById(R.id.coin_purchase_list);
		Button buy = (Button) list.getChildAt(3).findViewById(R.id.coin_purchase_btn);
		buy.performClick();
		// Once billing reports the purchase unpaid, row 3's item returns to AVAILABE_PURCHASE, and
		// only then are the dialog and button checked.
		StandInStore.await(() -> ((CoinPurchaseListItem) list.getItemAtPosition(3)).getStatus()
				== CoinPurchaseListItem.CoinPurchaseListItemStatus.AVAILABE_PURCHASE);
		// The purchase was cancelled in billing: no message, the price button is offered again.
		assertNull(ShadowDialog.getLatestDialog());
		Button again = (Button) list.getChildAt(3).findViewById(R.id.coin_purchase_btn);
		assertTrue(again.isEnabled());
		assertEquals("120", again.getText().toString());
		// balance() asks the coin manager anew, so an equal count shows nothing was credited.
		assertEquals(before, balance());
	}
}
