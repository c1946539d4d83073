/*
 * Starts the app through StandInStore.startMain and waits for the store top built from the store's
 * top.xml. It then taps a banner and checks which activity and extra the resulting intent carries.
 * The screen qualifiers fix a phone-sized xhdpi display for the layout. openStoreTop keeps the
 * controller in main, which tearDown pauses, stops and destroys before stopping the store, so each
 * test calls openStoreTop first.
 */
package com.talbeza.android.sh_onepiece.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.StandInStore;
import com.talbeza.android.sh_onepiece.main.MainActivity;
import com.talbeza.android.sh_onepiece.series.SeriesScreenActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The store top's banners, built from the stand-in store's top.xml, and where a tap on one leads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StoreTopBannerTest {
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

	/** Starts the app through the launcher (privacy policy agreed, tutorial seen) and waits for the store top. */
	private MainActivity openStoreTop() throws Exception {
		main = store.startMain(null);
		View screen = main.get().getWindow().getDecorView();
		// The top counts as ready only when the Sky Pirates text is on screen and at least one
		// scroll banner image is shown.
		StandInStore.await(() -> StandInStore.texts(screen).contains("Sky Pirates") && !shown(screen, R.id.scroll_banner_image).isEmpty());
		return main.get();
	}

	/** The shown views with the id under a view. */
	private static List<View> shown(View view, int id) {
		// Collects depth first every view at or under the given one that has the id and is shown;
		// isShown also requires every ancestor to be visible, so views inside hidden containers
		// are left out.
		List<View> found = new ArrayList<>();
		if (view.getId() == id && view.isShown()) {
			found.add(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			found.addAll(shown(((ViewGroup) view).getChildAt(i), id));
		}
		return found;
	}

	@Test
	public void topBannerOpensItsWork() throws Exception {
		MainActivity activity = openStoreTop();
		for (View image : shown(activity.getWindow().getDecorView(), R.id.top_image)) {
			// Each top image's sibling title tells which work it shows, and only the Sky Pirates
			// image is clicked.
			TextView title = ((View) image.getParent()).findViewById(R.id.top_title);
			if (title.getText().toString().equals("Sky Pirates")) {
				image.performClick();
				break;
			}
		}
		// Runs what the click posted to the main looper before the started intent is read.
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SeriesScreenActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("w001", next.getStringExtra("KEY_WORK_ID_TOKEN"));
	}

	@Test
	public void specialBannerOpensItsFeature() throws Exception {
		MainActivity activity = openStoreTop();
		shown(activity.getWindow().getDecorView(), R.id.scroll_banner_image).get(0).performClick();
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SpecialCollectionActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("f-new", next.getStringExtra("FEATURE_ID"));
	}
}
