/*
 * Drives ShelfActivity through Robolectric against a StandInStore that is created and signed in
 * before each test and stopped after it. Helpers download a content package by binding
 * MGDownloadService and polling until the download manager reports it done. Another helper opens
 * the shelf and waits for a book row and for both sync flags to clear. The shown books are read by
 * collecting TextView texts depth-first into a "|"-joined string. Tests walk the app's menus by
 * tapping list rows by their text, then assert on the grid, the download manager and files on
 * disk.
 */
package com.talbeza.android.sh_onepiece.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.MGDownloadService;
import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.StandInStore;
import com.talbeza.android.sh_onepiece.common.DownloadPlan;
import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The bookshelf of this device, against the stand-in store. */
@RunWith(RobolectricTestRunner.class)
public class ShelfTest {
	private StandInStore store;
	/**
	 * The application the store built; tests reach its download, purchase contents and coin
	 * managers through it.
	 */
	private PBApplication app;

	@Before
	public void setUp() throws Exception {
		store = new StandInStore();
		app = store.app();
		// Signing in comes before any activity is built, so every test runs with an account.
		store.signIn();
	}

	@After
	public void tearDown() {
		// The index of the shelf shown is a static, which outlives this test's database.
		ShelfUtils.setCurrentShelfIndex(0);
		// Stopping the store ends it after each test, so the next setUp starts a fresh one.
		store.stop();
	}

	/**
	 * Makes Robolectric answer the app's bindService for MGDownloadService with the binder of a
	 * service instance set up here, so a download has a service to run in.
	 */
	private void bindDownloadService() {
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MGDownloadService.class),
				Robolectric.setupService(MGDownloadService.class).onBind(null));
	}

	/**
	 * Starts the download with an all-false DownloadPlan and polls until isDownloaded turns true;
	 * a false from startDownload fails the test at once.
	 */
	private void download(String contentId) throws Exception {
		bindDownloadService();
		MGDownloadManager downloads = app.getDownloadManager();
		assertTrue(downloads.startDownload(contentId, false, null, new DownloadPlan(false, false, false, false), false));
		StandInStore.await(() -> downloads.isDownloaded(contentId));
	}

	private ShelfActivity openShelf() throws Exception {
		ShelfActivity activity = Robolectric.buildActivity(ShelfActivity.class).setup().get();
		// Grid child 0 is the header row that holds the search field, so a count above one means
		// at least one book row is laid out; neither the activity nor the purchase contents
		// manager may still be syncing, so the rows read afterwards are settled.
		StandInStore.await(() -> activity.gridView.getChildCount() > 1
				&& !activity.isSyncing() && !app.getPurchaseContentsManager().isSyncing());
		return activity;
	}

	/** Titles of the books the shelf shows, in order. */
	private static String shown(ShelfActivity activity) {
		StringBuilder text = new StringBuilder();
		// Starts at 1 to skip the header row; empty trailing cells are hidden and add nothing.
		for (int i = 1; i < activity.gridView.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) activity.gridView.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				if (row.getChildAt(j).getVisibility() == View.VISIBLE) {
					texts(row.getChildAt(j), text);
				}
			}
		}
		// texts ends every text with '|', so an empty TextView leaves "||"; folding them gives
		// e.g. "|Ch.1 Lift-Off|Part.1 Seeds-of-Steel|" for two books, and "" when no book row
		// exists.
		return text.toString().replace("||", "|");
	}

	/** Taps the row of the list that shows the text. */
	private static void tapRow(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built fresh from the adapter rather than read from laid-out children, so
			// rows off screen are found too; the first row containing the text wins.
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row, new StringBuilder()).toString().contains(text)) {
				// performItemClick passes the same view, position and id a real tap would, so the
				// list's item click listener runs.
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		// Reaching here means no row matched; the message names the text looked for.
		throw new AssertionError("no row " + text);
	}

	/** The row of the list, counted from its end. */
	private static ViewGroup row(ListView list, int fromEnd) {
		// fromEnd 1 is the last adapter item and 2 the one before; tests use 1 for the shelf
		// list's footer and 2 for a shelf just added above it.
		return (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - fromEnd, null, list);
	}

	/**
	 * Depth-first over the tree, appending each TextView's text and a '|'; EditText is a TextView,
	 * so typed text is included, and the builder is returned for chaining.
	 */
	private static StringBuilder texts(View view, StringBuilder text) {
		if (view instanceof TextView) {
			text.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), text);
			}
		}
		return text;
	}

	@Test
	public void showsADownloadedContentAndDeletesIt() throws Exception {
		download("SHSA_FREE_W001_EP001");
		MGDownloadManager downloads = app.getDownloadManager();
		ShelfActivity activity = openShelf();
		// Child 1 is the first book row; the title is the last text of its first cell.
		ViewGroup row = (ViewGroup) activity.gridView.getChildAt(1);
		assertTrue(texts(row.getChildAt(0), new StringBuilder()).toString().endsWith("|Ch.1 Lift-Off|"));

		// Menu > Functions > Delete books, check the book, Delete, confirm.
		activity.findViewById(R.id.top_btn_shelf_menu).performClick();
		tapRow((ListView) activity.findViewById(R.id.option_menu_list), "Functions");
		tapRow((ListView) activity.functionMenuView.getChildAt(1), "Delete books");
		// Runs the work the menu tap posted, and the wait lets a book row be laid out again before
		// its cell is tapped.
		ShadowLooper.idleMainLooper();
		StandInStore.await(() -> activity.gridView.getChildCount() > 1);
		((ViewGroup) activity.gridView.getChildAt(1)).getChildAt(0).performClick();
		activity.findViewById(R.id.top_btn_shelf_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The adapter empties once deletion finishes; only then are the download state and the
		// package path on disk checked to be gone.
		StandInStore.await(() -> activity.gridAdapter.getCount() == 0);
		assertFalse(downloads.isDownloaded("SHSA_FREE_W001_EP001"));
		assertFalse(new File(MGFileManager.toFullPath("SHSA_FREE_W001_EP001", false)).exists());
	}

	@Test
	public void downloadsEveryOwnedContentAtOnce() throws Exception {
		// Two contents the store showed (so the app knows them), bought with coins.
		for (String[] content : new String[][] {{"SHSA_PAY0_W001_EP003", "30"}, {"SHSA_PAY0_W002_EP002", "20"}}) {
			// findContentsItem runs off the main thread and is awaited, so the manager holds this
			// content's item before checkoutCoinContents uses it.
			Thread lookUp = new Thread(() -> app.getPurchaseContentsManager().findContentsItem(content[0]));
			lookUp.start();
			StandInStore.await(() -> !lookUp.isAlive());
			// A one-element array lets the lambda hand the result code back; it stays null until
			// the callback runs.
			final String[] code = new String[1];
			MGPurchaseContentsManager.checkoutCoinContents(app.getPurchaseContentsManager(), 0, content[0], content[1],
					(response, contents) -> code[0] = response.resultCode);
			StandInStore.await(() -> code[0] != null);
			// getErrorCode turns the store's result code into 0 on success.
			assertEquals(0, MGConnectionManager.getErrorCode(code[0]));
		}
		bindDownloadService();
		// The shelf is empty: nothing is on the device yet.
		ShelfActivity activity = Robolectric.buildActivity(ShelfActivity.class).setup().get();
		// Unlike openShelf, this waits only for syncing, because the grid has no book row and a
		// child-count wait would never end.
		StandInStore.await(() -> !activity.isSyncing() && !app.getPurchaseContentsManager().isSyncing());
		assertEquals(0, activity.gridAdapter.getCount());

		downloadAll(activity);
		assertTrue(ShadowToast.showedToast("The batch download has started."));
		MGDownloadManager downloads = app.getDownloadManager();
		StandInStore.await(() -> downloads.isDownloaded("SHSA_PAY0_W001_EP003") && downloads.isDownloaded("SHSA_PAY0_W002_EP002"));
		// The shelf shows both, in the order their downloads ended.
		StandInStore.await(() -> shown(activity).contains("|Ch.3 Floating-Island|") && shown(activity).contains("|Ep.2 Rainy-Regulars|"));

		// Asked again, the condition check refuses: every bought book is on the device already.
		ShadowToast.reset();
		downloadAll(activity);
		assertFalse(ShadowToast.showedToast("The batch download has started."));
	}

	/** Menu > Functions > Download all, confirmed. */
	private static void downloadAll(ShelfActivity activity) throws Exception {
		// The final looper idle runs the work the confirm button posted, including any toast,
		// before the caller checks.
		activity.findViewById(R.id.top_btn_shelf_menu).performClick();
		tapRow((ListView) activity.findViewById(R.id.option_menu_list), "Functions");
		tapRow((ListView) activity.functionMenuView.getChildAt(1), "Download all");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void searchesAndSortsTheShelf() throws Exception {
		// The main shelf lists the last added first; dates are kept to the second.
		download("SHSA_FREE_W003_EP001");
		// The pause puts the two downloads in different seconds, so W001 is strictly newer and
		// listed first.
		Thread.sleep(1000);
		download("SHSA_FREE_W001_EP001");
		ShelfActivity activity = openShelf();
		// W001's Ch.1 was added last, so it comes before W003's Part.1.
		StandInStore.await(() -> shown(activity).equals("|Ch.1 Lift-Off|Part.1 Seeds-of-Steel|"));

		EditText search = (EditText) activity.gridView.getChildAt(0).findViewById(R.id.shelflist_btn_search);
		search.setText("seeds");
		// Idles the main looper 100 ms forward so work the text change posted can run; the
		// lowercase query matching "Seeds-of-Steel" shows the search ignores case.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		StandInStore.await(() -> shown(activity).equals("|Part.1 Seeds-of-Steel|"));

		// Clear the search, then Menu > Sort > Series: Iron Garden before Sky Pirates.
		search.setText("");
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		StandInStore.await(() -> shown(activity).equals("|Ch.1 Lift-Off|Part.1 Seeds-of-Steel|"));
		activity.findViewById(R.id.top_btn_shelf_menu).performClick();
		tapRow((ListView) activity.findViewById(R.id.option_menu_list), "Sort");
		tapRow((ListView) activity.sortMenuView.getChildAt(1), "Series");
		StandInStore.await(() -> shown(activity).equals("|Part.1 Seeds-of-Steel|Ch.1 Lift-Off|"));
	}

	@Test
	public void putsABookOnANewShelf() throws Exception {
		download("SHSA_FREE_W001_EP001");
		ShelfActivity activity = openShelf();

		// Menu > Edit bookshelf, the footer's new shelf button, name it, save.
		activity.findViewById(R.id.top_btn_shelf_menu).performClick();
		tapRow((ListView) activity.findViewById(R.id.option_menu_list), "Edit bookshelf");
		ListView shelves = activity.shelfListView;
		row(shelves, 1).getChildAt(1).performClick(); // the footer: OK, new shelf
		((EditText) activity.editView.getChildAt(0)).setText("Favourites");
		// In the edit view child 0 is the name field and child 2 the save button; after saving,
		// the new shelf sits just above the footer row.
		activity.editView.getChildAt(2).performClick();
		assertTrue(texts(row(shelves, 2), new StringBuilder()).toString().contains("|Favourites|"));

		// Menu > Functions > Add books to a shelf: check the book, Add, check the new shelf, OK.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.findViewById(R.id.top_btn_shelf_menu).performClick();
		tapRow((ListView) activity.findViewById(R.id.option_menu_list), "Functions");
		tapRow((ListView) activity.functionMenuView.getChildAt(1), "Add books to a shelf");
		ShadowLooper.idleMainLooper();
		StandInStore.await(() -> activity.gridView.getChildCount() > 1);
		((ViewGroup) activity.gridView.getChildAt(1)).getChildAt(0).performClick();
		activity.findViewById(R.id.top_btn_shelf_add).performClick();
		// After Add the same shelf list picks the target: Favourites is checked, then the footer's
		// child 0, its OK button, confirms, and the wait checks that the shelf switched and shows
		// only the book.
		tapRow(shelves, "Favourites");
		row(shelves, 1).getChildAt(0).performClick();
		StandInStore.await(() -> "Favourites".equals(activity.shelfNameText.getText().toString()) && shown(activity).equals("|Ch.1 Lift-Off|"));

		// Slide back to the main shelf, then Menu > Change bookshelf > Favourites.
		activity.onSlideFinished(1);
		StandInStore.await(() -> !"Favourites".equals(activity.shelfNameText.getText().toString()));
		activity.findViewById(R.id.top_btn_shelf_menu).performClick();
		tapRow((ListView) activity.findViewById(R.id.option_menu_list), "Change bookshelf");
		// Here a tap on the shelf row alone switches shelves, with no OK step.
		tapRow(shelves, "Favourites");
		StandInStore.await(() -> "Favourites".equals(activity.shelfNameText.getText().toString()) && shown(activity).equals("|Ch.1 Lift-Off|"));
	}

	@Test
	public void slidingToAnotherShelfShowsItsBooks() throws Exception {
		download("SHSA_FREE_W001_EP001");
		ShelfActivity activity = openShelf();
		activity.findViewById(R.id.top_btn_shelf_menu).performClick();
		tapRow((ListView) activity.findViewById(R.id.option_menu_list), "Edit bookshelf");
		row(activity.shelfListView, 1).getChildAt(1).performClick();
		((EditText) activity.editView.getChildAt(0)).setText("Favourites");
		activity.editView.getChildAt(2).performClick();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		// The new shelf holds no book yet.
		activity.onSlideFinished(-1);
		StandInStore.await(() -> "Favourites".equals(activity.shelfNameText.getText().toString()) && shown(activity).isEmpty());
	}
}
