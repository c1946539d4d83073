/*
 * Exercises the purchase contents, coin and download managers of an app signed in on a
 * StandInStore, with no screen involved. Blocking calls run on a helper thread; asynchronous ones
 * report through callbacks into one-element holders. StandInStore.await polls until either kind
 * has finished. Tests cover a store front listing, buying an episode with coins, the codes
 * returned for refused checkouts, downloading a package, and coin product purchases that are
 * cancelled, made offline, paid, or repeated with a used token.
 */
package com.talbeza.android.sh_onepiece.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;

import com.talbeza.android.sh_onepiece.MGDownloadService;
import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.StandInStore;
import com.android.billingclient.api.BillingClient;
import com.talbeza.android.sh_onepiece.inapp_billing.BillingSkuDetail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Contents, purchase with coins, coin products and downloads, against the stand-in store. */
@RunWith(RobolectricTestRunner.class)
public class ContentsPurchaseTest {
	private StandInStore store;
	private PBApplication app;

	@Before
	public void setUp() throws Exception {
		store = new StandInStore();
		app = store.app();
		store.signIn();
	}

	@After
	public void tearDown() {
		store.stop();
	}

	/** Runs work off the main thread, as the app does for calls that block. */
	private static <T> T inBackground(final java.util.concurrent.Callable<T> work) throws Exception {
		// The value is added to a list from the thread; if work throws, that thread ends with the
		// exception, the list stays empty and get(0) fails with IndexOutOfBoundsException.
		final List<T> result = new ArrayList<T>();
		Thread thread = new Thread(() -> {
			try {
				result.add(work.call());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		thread.start();
		StandInStore.await(() -> !thread.isAlive());
		return result.get(0);
	}

	private int balance() throws Exception {
		final CoinInfo[] info = new CoinInfo[1];
		app.getCoinManager().requestCoinInfo((response, coinInfo) -> info[0] = coinInfo);
		StandInStore.await(() -> info[0] != null);
		return info[0].getCoinCount();
	}

	/** Checks contents out with coins; answers the store's result code. */
	private int checkout(String contentIds, String prices) throws Exception {
		final String[] code = new String[1];
		MGPurchaseContentsManager.checkoutCoinContents(app.getPurchaseContentsManager(), 0, contentIds, prices,
				(response, contents) -> code[0] = response.resultCode);
		StandInStore.await(() -> code[0] != null);
		return MGConnectionManager.getErrorCode(code[0]);
	}

	@Test
	public void listsContentsFromTheStore() throws Exception {
		MGContentsManager.LightContentsList list = inBackground(
				() -> app.getPurchaseContentsManager().getLightContentsList("[[\"store_front\",\"new\"]]", null, "serial_volume asc", 1, 50));
		List<String> ids = new ArrayList<String>();
		for (MGOnlineContentsListItem item : list.getItems()) {
			ids.add(item.contentsId);
		}
		// The listing must hold a free and a paid content yet leave out SHSA_FREE_W001_EP002, so
		// the store applies the filter.
		assertTrue(ids.toString(), ids.contains("SHSA_FREE_W001_EP001") && ids.contains("SHSA_PAY0_W003_EP004"));
		assertFalse(ids.toString(), ids.contains("SHSA_FREE_W001_EP002"));
	}

	@Test
	public void buysAnEpisodeWithCoins() throws Exception {
		MGOnlineContentsListItem item = inBackground(() -> app.getPurchaseContentsManager().findContentsItem("SHSA_PAY0_W001_EP003"));
		assertFalse(item.isCompletedLocked());
		int before = balance();
		// Paying the price of 30 must lower the balance by exactly 30, and the cached online item
		// flips to completed-locked.
		assertEquals(0, checkout("SHSA_PAY0_W001_EP003", "30"));
		assertEquals(before - 30, balance());
		assertTrue(MGContentsManager.getOnlineContentsItem("SHSA_PAY0_W001_EP003").isCompletedLocked());
	}

	@Test
	public void refusesCheckoutsTheStoreCannotTake() throws Exception {
		// The calls run in order against one store: 999 is refused with -27 while 250 is accepted,
		// the same checkout repeated gets -26, and w001v02 at 250 gets -28.
		assertEquals(-27, checkout("w001v01", "999"));
		assertEquals(0, checkout("w001v01", "250"));
		assertEquals(-26, checkout("w001v01", "250"));
		assertEquals(-28, checkout("w001v02", "250"));
	}

	@Test
	public void downloadsAContentPackage() throws Exception {
		// Binds MGDownloadService the same way ShelfTest does, so startDownload has a service to
		// run in.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MGDownloadService.class),
				Robolectric.setupService(MGDownloadService.class).onBind(null));
		MGDownloadManager downloads = app.getDownloadManager();
		assertTrue(downloads.startDownload("SHSA_FREE_W001_EP001", false, null, new DownloadPlan(false, false, false, false), false));
		StandInStore.await(() -> downloads.isDownloaded("SHSA_FREE_W001_EP001"));
		// A finished package holds content.key in its directory, and its contents info reports 4
		// pages.
		assertTrue(new File(MGFileManager.toFullPath("SHSA_FREE_W001_EP001/content.key", false)).isFile());
		assertEquals(4, MGDownloadManager.readContentsInfo("SHSA_FREE_W001_EP001").pageNum);
	}

	@Test
	public void leavesTheBalanceWhenACoinPurchaseIsNotPaid() throws Exception {
		final List<BillingSkuDetail> products = new ArrayList<BillingSkuDetail>();
		app.getCoinManager().getCoinProductInfo((response, list) -> products.addAll(list));
		StandInStore.await(() -> !products.isEmpty());
		int before = balance();
		final CoinManager.PurchaseProductResult[] result = new CoinManager.PurchaseProductResult[1];
		app.getCoinManager().purchaseCoinProduct(products.get(0), (r, code) -> result[0] = r);
		StandInStore.await(() -> result[0] != null);
		assertEquals(CoinManager.PurchaseProductResult.RESULT_CANCELED, result[0]);
		assertEquals(before, balance());

		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the same purchase is answered RESULT_FAILED_OFFLINE; result is
		// cleared first so the wait sees only this second answer.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		result[0] = null;
		app.getCoinManager().purchaseCoinProduct(products.get(0), (r, code) -> result[0] = r);
		StandInStore.await(() -> result[0] != null);
		assertEquals(CoinManager.PurchaseProductResult.RESULT_FAILED_OFFLINE, result[0]);
	}

	@Test
	public void creditsAPaidCoinPurchaseOnlyOnceTheStoreVerifiesIt() throws Exception {
		final List<BillingSkuDetail> products = new ArrayList<BillingSkuDetail>();
		app.getCoinManager().getCoinProductInfo((response, list) -> products.addAll(list));
		StandInStore.await(() -> !products.isEmpty());
		int before = balance();
		final CoinManager.PurchaseProductResult[] result = new CoinManager.PurchaseProductResult[1];
		// Billing answers the next purchase as paid with this token and signature; the first
		// product adds 100 coins once the store verifies it.
		BillingClient.setNextPurchasePaidForTest("token-1", "signature");
		app.getCoinManager().purchaseCoinProduct(products.get(0), (r, code) -> result[0] = r);
		StandInStore.await(() -> result[0] != null);
		assertEquals(CoinManager.PurchaseProductResult.RESULT_OK, result[0]);
		assertEquals(before + 100, balance());

		// A purchase token the store has already credited is refused and credits nothing.
		result[0] = null;
		BillingClient.setNextPurchasePaidForTest("token-1", "signature");
		app.getCoinManager().purchaseCoinProduct(products.get(0), (r, code) -> result[0] = r);
		StandInStore.await(() -> result[0] != null);
		// Reusing token-1 yields RESULT_FAILED_VERIFY and the balance stays at before + 100.
		assertEquals(CoinManager.PurchaseProductResult.RESULT_FAILED_VERIFY, result[0]);
		assertEquals(before + 100, balance());
	}
}
