package com.talbeza.android.sh_onepiece.main;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.talbeza.android.sh_onepiece.StandInStore;
import com.talbeza.android.sh_onepiece.store.ContentsDetailView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A link from outside the app: the app's scheme with an embedded URI, opened on the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeepLinkTest {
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
	public void storeLinkOpensTheContentsDetail() throws Exception {
		main = store.startMain("com-access-store://?id=w001v01");
		View screen = main.get().getWindow().getDecorView();
		StandInStore.await(() -> StandInStore.texts(screen).contains("Sky Pirates Vol. 1"));
		assertTrue(main.get().mCurrentView instanceof ContentsDetailView);
	}
}
