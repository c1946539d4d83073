/*
 * Drives the volume detail screen for "w001v01" and "w001v02" against `StandInStore`, with
 * `MGDownloadService` bound. `open` passes the id in the `content_id` extra and waits for the
 * title, which loads asynchronously. One test buys volume 1 for 250 coins from the price button,
 * checks that the balance and purchase state changed, then taps the button again ("Read") and
 * follows `ViewerStarterDummyActivity` to the reader. The other test first spends 250 coins
 * through `MGPurchaseContentsManager`. It then checks that volume 2 brings up the buy-coins dialog
 * and that cancelling leaves everything unchanged.
 */
package com.talbeza.android.sh_onepiece.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.MGDownloadService;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.StandInStore;
import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.viewer.ViewerStarterDummyActivity;
import com.talbeza.android.sh_onepiece.viewer.ibunko.ReaderActivity;
import com.talbeza.bookreader.BookPageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A volume's detail screen and its price button, against the stand-in store. */
@RunWith(RobolectricTestRunner.class)
public class ContentsDetailTest {
	private StandInStore store;

	@Before
	public void setUp() throws Exception {
		store = new StandInStore();
		store.signIn();
		shadowOf(store.app()).setComponentNameAndServiceForBindService(new ComponentName(store.app(), MGDownloadService.class),
				Robolectric.setupService(MGDownloadService.class).onBind(null));
	}

	@After
	public void tearDown() {
		store.stop();
	}

	private ContentsDetailViewActivity open(String contentId) throws Exception {
		Intent intent = new Intent(store.app(), ContentsDetailViewActivity.class).putExtra("content_id", contentId);
		ContentsDetailViewActivity activity = Robolectric.buildActivity(ContentsDetailViewActivity.class, intent).setup().get();
		TextView title = (TextView) activity.findViewById(R.id.detail_title);
		// The title stays empty until the details arrive, so this waits for the screen to be
		// filled.
		StandInStore.await(() -> title.getText().length() > 0);
		return activity;
	}

	@Test
	public void buysAVolumeWithCoinsAndReadsIt() throws Exception {
		ContentsDetailViewActivity activity = open("w001v01");
		assertEquals("Sky Pirates Vol. 1", ((TextView) activity.findViewById(R.id.detail_title)).getText().toString());
		TextView price = (TextView) activity.findViewById(R.id.detail_price);
		assertEquals("250 coins", price.getText().toString());
		// The balance is read before buying, so the check below can expect exactly `before - 250`.
		int before = store.balance();
		price.performClick();
		Dialog confirm = StandInStore.dialogWithButton(R.id.dialog_positive_button);
		confirm.findViewById(R.id.dialog_positive_button).performClick();
		Dialog purchased = StandInStore.dialogWithButton(android.R.id.button1);
		assertEquals("\"Sky Pirates Vol. 1\" has been purchased.", shadowOf((AlertDialog) purchased).getMessage().toString());
		purchased.findViewById(android.R.id.button1).performClick();
		// The same price button turns into "Read" after purchase; the second tap below then opens
		// the viewer instead of buying again.
		StandInStore.await(() -> "Read".equals(price.getText().toString()));
		assertEquals(before - 250, store.balance());
		assertTrue(MGContentsManager.isPurchased("w001v01"));
		price.performClick();
		StandInStore.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals("w001v01", viewer.getStringExtra("CONTENT_ID"));
		// The viewer intent goes first to `ViewerStarterDummyActivity`, which in turn starts
		// `ReaderActivity`, so both are built in turn.
		ViewerStarterDummyActivity waiting = Robolectric.buildActivity(ViewerStarterDummyActivity.class, viewer).setup().get();
		StandInStore.await(() -> shadowOf(waiting).peekNextStartedActivity() != null);
		ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, shadowOf(waiting).getNextStartedActivity()).setup().get();
		BookPageView page = (BookPageView) reader.findViewById(R.id.reader_area);
		// Pages load after the reader is set up; the volume has 8.
		StandInStore.await(() -> page.getTotalPageCount() > 0);
		assertEquals(8, page.getTotalPageCount());
	}

	@Test
	public void offersCoinsWhenTheBalanceFallsShort() throws Exception {
		final String[] spent = new String[1];
		// Buys volume 1 directly for "250" coins before the screen opens; the callback stores
		// `resultCode` only to signal completion.
		MGPurchaseContentsManager.checkoutCoinContents(store.app().getPurchaseContentsManager(), 0, "w001v01", "250",
				(response, contents) -> spent[0] = response.resultCode);
		StandInStore.await(() -> spent[0] != null);
		ContentsDetailViewActivity activity = open("w001v02");
		TextView price = (TextView) activity.findViewById(R.id.detail_price);
		assertEquals("250 coins", price.getText().toString());
		price.performClick();
		// A short balance shows the coin purchase dialog, found by its `purchase_coin_button`.
		Dialog lack = StandInStore.dialogWithButton(R.id.purchase_coin_button);
		lack.findViewById(R.id.cancel_button).performClick();
		// 50 coins are expected to remain after the earlier 250-coin purchase, below the 250 the
		// second volume costs, and cancelling takes nothing more.
		assertEquals(50, store.balance());
		assertFalse(MGContentsManager.isPurchased("w001v02"));
		assertEquals("250 coins", price.getText().toString());
	}

}
