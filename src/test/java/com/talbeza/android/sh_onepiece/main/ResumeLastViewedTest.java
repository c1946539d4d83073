package com.talbeza.android.sh_onepiece.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.talbeza.android.sh_onepiece.MGDownloadService;
import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.StandInStore;
import com.talbeza.android.sh_onepiece.viewer.ibunko.ReaderActivity;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** At the next start, the main screen offers to reopen the content that was open in the viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ResumeLastViewedTest {
	private StandInStore store;
	private PBApplication app;
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		store = new StandInStore();
		app = store.app();
		store.signIn();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MGDownloadService.class),
				Robolectric.setupService(MGDownloadService.class).onBind(null));
	}

	@After
	public void tearDown() {
		main.pause().stop().destroy();
		store.stop();
	}

	/** Downloads the episode and opens it in the reader through ViewerStarter, then leaves it. */
	private void readAndLeave(String contentId) throws Exception {
		ActivityController<ReaderActivity> reader = store.openReader(contentId);
		reader.pause().stop();
	}

	/** Waits for the dialog showing the text, taking with OK the notices that come meanwhile (install bonus, news, purchase done). */
	private static Dialog dialogShowing(String text) throws Exception {
		final Dialog[] found = new Dialog[1];
		StandInStore.await(() -> {
			for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) {
				View ok = dialog.findViewById(android.R.id.button1);
				if (dialog.isShowing() && StandInStore.texts(dialog.getWindow().getDecorView()).contains(text)) {
					found[0] = dialog;
				} else if (dialog.isShowing() && ok != null && ok.isShown()) {
					ok.performClick();
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	@Test
	public void offersTheLastViewedEpisodeAndReopensIt() throws Exception {
		readAndLeave("SHSA_FREE_W001_EP001");
		main = store.startMain(null);

		dialogShowing(main.get().getString(R.string.show_latest_viewed_content)).findViewById(android.R.id.button1).performClick();
		// The episode reopens the way the store opens it: the free chapter is taken for no coins, then read.
		Dialog buy = StandInStore.dialogWithButton(R.id.dialog_positive_button);
		assertTrue(StandInStore.texts(buy.getWindow().getDecorView()).contains("Buy Sky Pirates: Ch.1 Lift-Off?"));
		buy.findViewById(R.id.dialog_positive_button).performClick();
		dialogShowing(main.get().getString(R.string.STORE_BTN_READ)).findViewById(R.id.dialog_positive_button).performClick();
		StandInStore.await(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
		Intent viewer = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(ReaderActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals("SHSA_FREE_W001_EP001", viewer.getStringExtra("CONTENT_ID"));
	}
}
