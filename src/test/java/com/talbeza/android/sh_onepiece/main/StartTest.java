/*
 * Covers the app's start: the launcher activity starts MainActivity, and the tests build
 * MainActivity from that intent. They then walk the first-start dialogs by advancing the main
 * looper and clicking the latest dialog's buttons. One test checks the coin notice shown after the
 * tutorial closes. The other accepts the policy, skips the tutorial, checks the store top's
 * balance and sections, and draws the screen to a PNG under target.
 */
package com.talbeza.android.sh_onepiece.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.StandInStore;

import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The start of the app: launcher, first-start dialogs, the store top built from the stand-in store. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {
	private StandInStore store;
	/**
	 * Held only by the test that keeps the controller; tearDown skips it when null, as in
	 * startsToTheStoreTop, which keeps a local activity instead.
	 */
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		store = new StandInStore();
		// the device's Play Store, whose version the start checks
		PackageInfo play = new PackageInfo();
		play.packageName = "com.android.vending";
		play.versionCode = 80230010;
		shadowOf(store.app().getPackageManager()).installPackage(play);
	}

	@After
	public void tearDown() {
		if (main != null) {
			main.pause().stop().destroy();
		}
		store.stop();
	}

	@Test
	public void closingTheTutorialShowsTheStartingCoinsNotice() throws Exception {
		store.signIn();
		// With the agreement preference already set, the test treats the latest dialog after the
		// splash as the tutorial.
		store.app().getDatabaseManager().putPreference("eula_agreed", "1");
		ToMainActivityAndOtherTranslatorActivity launcher = Robolectric.buildActivity(ToMainActivityAndOtherTranslatorActivity.class).setup().get();
		main = Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();

		// the store's 300 starting coins come while the tutorial is shown; closing it tells of them
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Dialog tutorial = ShadowDialog.getLatestDialog();
		TextView balance = main.get().findViewById(R.id.coin_balance_value);
		StandInStore.await(() -> "300".equals(balance.getText().toString()));
		tutorial.findViewById(R.id.layout_tutorial_close_button).performClick();
		// The expected text is the app's string resource formatted with 7, so it matches only a
		// dialog whose text was built the same way.
		String notice = main.get().getString(R.string.events_get_coin_completion_initial_install_message, "7");
		boolean shown = false;
		// Any shown dialog may hold the notice; |= keeps shown true once one matches.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			shown |= dialog.isShowing() && StandInStore.texts(dialog.getWindow().getDecorView()).contains(notice);
		}
		assertTrue(shown);
	}

	@Test
	public void startsToTheStoreTop() throws Exception {
		ToMainActivityAndOtherTranslatorActivity launcher = Robolectric.buildActivity(ToMainActivityAndOtherTranslatorActivity.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

		// after the splash: agree to the privacy policy, skip the tutorial, take the bonus notice if one comes
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work queued by the agreement click so that the tutorial is the latest dialog
		// before its skip button is pressed.
		ShadowLooper.idleMainLooper();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_tutorial_skip_button).performClick();
		View screen = main.getWindow().getDecorView();
		TextView balance = main.findViewById(R.id.coin_balance_value);
		// Waits until a section title is on screen and the header balance has text.
		StandInStore.await(() -> StandInStore.texts(screen).contains("Iron Garden") && balance.getText().length() > 0);
		Dialog notice = ShadowDialog.getLatestDialog();
		// A bonus notice may or may not appear; only a showing AlertDialog is dismissed, so the
		// test does not fail when none came.
		if (notice instanceof AlertDialog && notice.isShowing()) {
			((AlertDialog) notice).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

		// the header's balance is the store's 300 starting coins; the sections come from the store's catalogue
		assertEquals("300", balance.getText().toString());
		List<String> shown = StandInStore.texts(screen);
		assertTrue(shown.contains("Sky Pirates"));
		assertTrue(shown.contains("Set sail in the sky!"));
		assertTrue(shown.contains("Daily episode"));

		// The decor view is drawn into a bitmap of its laid-out size, which the class's native
		// graphics mode fills with real pixels, and is written as a full-quality PNG.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
