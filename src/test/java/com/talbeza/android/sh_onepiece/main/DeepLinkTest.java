package com.talbeza.android.sh_onepiece.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;

import com.talbeza.android.sh_onepiece.StandInStore;
import com.talbeza.android.sh_onepiece.store.ContentsDetailView;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** A link from outside the app: the app's scheme with an embedded URI, opened on the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeepLinkTest {
	private StandInStore store;
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		store = new StandInStore();
		PackageInfo play = new PackageInfo();
		play.packageName = "com.android.vending";
		play.versionCode = 80230010;
		shadowOf(store.app().getPackageManager()).installPackage(play);
	}

	@After
	public void tearDown() {
		main.pause().stop().destroy();
		store.stop();
	}

	/** Follows the link through the translator activities to the main screen (privacy policy agreed, tutorial seen). */
	private MainActivity open(String embedded) throws Exception {
		store.app().getDatabaseManager().putPreference("eula_agreed", "1");
		store.app().getDatabaseManager().putPreference("ALREADY_SHOWN_TUTORIAL", "TRUE");
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("your-bundle-id://open?uri=" + Uri.encode(embedded)));
		OutSideToMainActivityTranslatorActivity outside = Robolectric.buildActivity(OutSideToMainActivityTranslatorActivity.class, link).setup().get();
		Intent next = shadowOf(outside).getNextStartedActivity();
		ToMainActivityAndOtherTranslatorActivity launcher = Robolectric.buildActivity(ToMainActivityAndOtherTranslatorActivity.class, next).setup().get();
		main = Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		return main.get();
	}

	@Test
	public void storeLinkOpensTheContentsDetail() throws Exception {
		MainActivity main = open("com-access-store://?id=w001v01");
		View screen = main.getWindow().getDecorView();
		StandInStore.await(() -> StandInStore.texts(screen).contains("Sky Pirates Vol. 1"));
		assertTrue(main.mCurrentView instanceof ContentsDetailView);
	}
}
