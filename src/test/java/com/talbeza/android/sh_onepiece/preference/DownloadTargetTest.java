/*
 * Exercises the download location setting on a signed-in app. Each test marks the app's external
 * files directory as a mounted card through `ShadowEnvironment`. It then opens
 * `SettingDownloadTargetActivity` from My page's grid and acts on its storage list. The tests
 * cover picking "SD card1", which is stored in the default preferences, read back by
 * `MGFileManager`, and used by a real download through `MGDownloadService`. They also cover moving
 * a card's files to the device, and a card that is unmounted after the list was built.
 */
package com.talbeza.android.sh_onepiece.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.MGDownloadService;
import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.StandInStore;
import com.talbeza.android.sh_onepiece.common.DownloadPlan;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.mypage.MyPageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The download location setting: choosing the SD card stores it, and downloads go there. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTargetTest {
	private StandInStore store;
	private PBApplication app;

	@Before
	public void setUp() throws Exception {
		store = new StandInStore();
		app = store.app();
		// Signed in before every test, so My page and the download manager have an account to work
		// with.
		store.signIn();
	}

	@After
	public void tearDown() {
		store.stop();
	}

	/** Opens the setting from My page's "Download location" item and waits for its storage list. */
	private SettingDownloadTargetActivity openSetting() throws Exception {
		MyPageActivity myPage = Robolectric.buildActivity(MyPageActivity.class).setup().get();
		GridView grid = (GridView) myPage.findViewById(R.id.mypage_grid_view);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Matches by position in `myPage.items`, which assumes the items list is in the same
			// order as the grid adapter.
			if (app.getString(R.string.mypage_download_target_label).equals(myPage.items.get(i).title)) {
				grid.performItemClick(null, i, i);
			}
		}
		// The click starts the setting screen on My page; its intent is taken here and built into
		// a real activity.
		SettingDownloadTargetActivity setting = Robolectric.buildActivity(SettingDownloadTargetActivity.class,
				shadowOf(myPage).getNextStartedActivity()).setup().get();
		ListView list = (ListView) setting.findViewById(R.id.setting_download_target_item);
		StandInStore.await(() -> {
			// Each poll idles the main looper by 500 ms so posted work, such as filling the
			// storage list, can run before the count is checked.
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			return list.getAdapter().getCount() > 0;
		});
		return setting;
	}

	/** Taps the row of the storage list that shows the label. */
	private static void tapRow(ListView list, String label) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Called with a null convert view, `getView` builds a fresh row to read its
			// `android.R.id.title` text, leaving the list's own children untouched.
			TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.title);
			if (label.equals(title.getText().toString())) {
				list.performItemClick(title, i, i);
				return;
			}
		}
		// Reached only when no row's title equals `label`, so a missing storage entry fails the
		// test here.
		throw new AssertionError("no row " + label);
	}

	@Test
	public void choosingTheSdCardStoresItAndDownloadsGoThere() throws Exception {
		// The app's external files directory plays the card; it counts as one only after its state
		// is set to `MEDIA_MOUNTED`.
		File card = app.getExternalFilesDir(null);
		ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED);
		SettingDownloadTargetActivity setting = openSetting();
		tapRow((ListView) setting.findViewById(R.id.setting_download_target_item), "SD card1");
		// Picking a mounted card closes the screen at once.
		assertTrue(setting.isFinishing());

		// The target is the card path with `DIR_SUFFIX` appended, and the same string is expected
		// in the preference key and from `MGFileManager`.
		String target = card.getAbsolutePath() + MGFileManager.DIR_SUFFIX;
		assertEquals(target, PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.setting_key_download_target), null));
		assertEquals(target, MGFileManager.getDownloadTargetPath());

		// Robolectric has no real service binding, so binding to `MGDownloadService` returns the
		// binder of a service built here; this lets the download manager connect.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MGDownloadService.class),
				Robolectric.setupService(MGDownloadService.class).onBind(null));
		app.getDownloadManager().startDownload("SHSA_FREE_W001_EP001", false, null, new DownloadPlan(false, false, false, false), false);
		StandInStore.await(() -> app.getDownloadManager().isDownloaded("SHSA_FREE_W001_EP001"));
		// A finished download leaves a directory named by the content id under the chosen target.
		assertTrue(new File(target, "SHSA_FREE_W001_EP001").isDirectory());
	}

	@Test
	public void movingAllBringsTheCardsFilesToTheDevice() throws Exception {
		File card = app.getExternalFilesDir(null);
		ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED);
		// A content directory with one file is placed where the card target would be, which is
		// what makes the move-all control visible.
		File onCard = new File(card.getAbsolutePath() + MGFileManager.DIR_SUFFIX, "SHSA_FREE_W001_EP001");
		onCard.mkdirs();
		new FileOutputStream(new File(onCard, "page.enc")).close();
		SettingDownloadTargetActivity setting = openSetting();
		View move = setting.findViewById(R.id.setting_download_target_all_move);
		assertEquals(View.VISIBLE, move.getVisibility());
		move.performClick();
		// `button1` is the positive button of the confirmation dialog the move control opens.
		StandInStore.dialogWithButton(android.R.id.button1).findViewById(android.R.id.button1).performClick();

		// The target path is read again here; the test expects it to point at the device after the
		// move.
		File onDevice = new File(MGFileManager.getDownloadTargetPath(), "SHSA_FREE_W001_EP001");
		// The move is only awaited by the card copy disappearing; the device copy is checked after
		// that.
		StandInStore.await(() -> !onCard.exists());
		assertTrue(new File(onDevice, "page.enc").isFile());
	}

	@Test
	public void aCardUnmountedMeanwhileIsNotTaken() throws Exception {
		File card = app.getExternalFilesDir(null);
		ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED);
		SettingDownloadTargetActivity setting = openSetting();
		ListView list = (ListView) setting.findViewById(R.id.setting_download_target_item);
		// Unmounted after the list was filled, so the card row is still there to tap.
		ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_UNMOUNTED);
		tapRow(list, "SD card1");
		// The screen stays, the list drops the card, and the target stays on the device.
		assertFalse(setting.isFinishing());
		// After the tap the list is rebuilt from current storage, and only the device row is left.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(app.getFilesDir().getAbsolutePath() + MGFileManager.DIR_SUFFIX, MGFileManager.getDownloadTargetPath());
	}
}
