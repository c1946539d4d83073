/*
 * Covers the store top's chapter list, reached by starting `MainActivity` through `StandInStore`
 * with no link. `ChapterFragment.instance` points at the chapter page currently set up. Tests read
 * its adapter and lay out its `RecyclerView` by hand to reach bound rows. The first chapter (5
 * episodes) is checked, then episode 2 is bought for no coins, confirmed, and read. The next pager
 * page (3 episodes of another work) is checked, then a 20-coin episode is read. Each step waits
 * through `dialogWithButton`, which polls shown dialogs for an enabled button and an exact text.
 */
package com.talbeza.android.sh_onepiece.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talbeza.android.sh_onepiece.MGDownloadService;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.StandInStore;
import com.talbeza.android.sh_onepiece.main.MainActivity;
import com.talbeza.android.sh_onepiece.store.topscreen.chapter.ChapterFragment;
import com.talbeza.android.sh_onepiece.viewer.ibunko.ReaderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The chapter list of the store top: each chapter's episodes, and a tap on one of them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChapterListTest {
	private StandInStore store;
	/**
	 * Set in `openStoreTop`; teardown pauses, stops and destroys it, so each test must open the
	 * store top first.
	 */
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		store = new StandInStore();
		store.signIn();
		shadowOf(store.app()).setComponentNameAndServiceForBindService(new ComponentName(store.app(), MGDownloadService.class),
				Robolectric.setupService(MGDownloadService.class).onBind(null));
	}

	@After
	public void tearDown() {
		main.pause().stop().destroy();
		store.stop();
	}

	/** Starts the main screen through the launcher and waits for the visible chapter's episodes. */
	private ChapterFragment openStoreTop() throws Exception {
		main = store.startMain(null);
		// The static `instance` may be missing, or may have no adapter or items yet, while the
		// store top loads; all three are polled.
		StandInStore.await(() -> ChapterFragment.instance != null && ChapterFragment.instance.adapter != null
				&& ChapterFragment.instance.adapter.getItemCount() > 0);
		return ChapterFragment.instance;
	}

	/** Lays the list out and answers the row at a position. */
	private static View row(RecyclerView list, int position) {
		// Robolectric does no layout on its own. Measuring and laying out at 720 by 4000 pixels
		// makes the `RecyclerView` bind enough rows that `findViewHolderForAdapterPosition` is not
		// null for the positions used.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 4000);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheFirstChaptersEpisodesAndReadsAFreeOne() throws Exception {
		ChapterFragment chapter = openStoreTop();
		assertEquals(5, chapter.adapter.getItemCount());
		View first = row(chapter.recyclerView, 0);
		assertEquals("Ch.1", text(first, R.id.tv_title));
		assertEquals("Lift-Off", text(first, R.id.tv_name));
		assertEquals(View.VISIBLE, first.findViewById(R.id.btn_free).getVisibility());
		View third = row(chapter.recyclerView, 2);
		assertEquals(View.VISIBLE, third.findViewById(R.id.btn_buy).getVisibility());
		// The third row shows a buy button priced 30.
		assertEquals("30", text(third, R.id.tv_price));

		// Episode 2 is free until a later date: it is bought for no coins, downloaded and read.
		View second = row(chapter.recyclerView, 1);
		assertEquals(View.VISIBLE, second.findViewById(R.id.btn_free).getVisibility());
		second.findViewById(R.id.rl_bg_item).performClick();
		// Three dialogs follow each other: the purchase question, the purchased message (an
		// `AlertDialog` with `button1`), and the download dialog whose positive button reads
		// "Read".
		dialogWithButton(R.id.dialog_positive_button, R.id.dialog_title, "Buy Sky Pirates: Ch.2 Storm-Wall?").findViewById(R.id.dialog_positive_button).performClick();
		dialogWithButton(android.R.id.button1, android.R.id.message, "\"Ch.2 Storm-Wall\" has been purchased.").findViewById(android.R.id.button1).performClick();
		dialogWithButton(R.id.dialog_positive_button, R.id.dialog_positive_button, "Read").findViewById(R.id.dialog_positive_button).performClick();
		// `peek` waits without consuming; `getNextStartedActivity` then takes the reader intent.
		StandInStore.await(() -> shadowOf(chapter.getActivity()).peekNextStartedActivity() != null);
		Intent reader = shadowOf(chapter.getActivity()).getNextStartedActivity();
		assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
	}

	@Test
	public void theNextChapterListsAnotherWorksEpisodes() throws Exception {
		ChapterFragment first = openStoreTop();
		// Moving the pager by one creates a new `ChapterFragment`, so `instance` changes.
		first.storeTopView.chapterViewPager.setCurrentItem(first.storeTopView.chapterViewPager.getCurrentItem() + 1);
		// The reference check on `first` is needed because the old fragment already has items.
		StandInStore.await(() -> ChapterFragment.instance != first && ChapterFragment.instance.adapter.getItemCount() > 0);
		ChapterFragment chapter = ChapterFragment.instance;
		assertEquals(3, chapter.adapter.getItemCount());
		View second = row(chapter.recyclerView, 1);
		assertEquals("Ep.2", text(second, R.id.tv_title));
		assertEquals("Rainy-Regulars", text(second, R.id.tv_name));
		assertEquals(View.VISIBLE, second.findViewById(R.id.btn_buy).getVisibility());
		assertEquals("20", text(second, R.id.tv_price));

		second.findViewById(R.id.rl_bg_item).performClick();
		// The decor view gives access to the dialog's subtitles, which repeat the row's title and
		// name.
		View read = dialogWithButton(R.id.dialog_positive_button, R.id.dialog_title, "Read this episode for 20?").getWindow().getDecorView();
		assertEquals("Ep.2", text(read, R.id.dialog_subtitle_1));
		assertEquals("Rainy-Regulars", text(read, R.id.dialog_subtitle_2));
		// Paid for with coins, it is downloaded and read.
		read.findViewById(R.id.dialog_positive_button).performClick();
		// After paying 20 coins no purchased message appears; the next dialog is the download
		// dialog.
		dialogWithButton(R.id.dialog_positive_button, R.id.dialog_positive_button, "Read").findViewById(R.id.dialog_positive_button).performClick();
		StandInStore.await(() -> shadowOf(chapter.getActivity()).peekNextStartedActivity() != null);
		assertEquals(ReaderActivity.class.getName(), shadowOf(chapter.getActivity()).getNextStartedActivity().getComponent().getClassName());
	}

	/** The shown dialog with an enabled button and a text, once there is one. */
	private static Dialog dialogWithButton(int buttonId, int textId, String text) throws Exception {
		// An array so the lambda can store the dialog it finds.
		final Dialog[] found = new Dialog[1];
		StandInStore.await(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				// Shown dialogs can include dismissed ones, so only those still showing are
				// searched.
				View button = d.isShowing() ? d.findViewById(buttonId) : null;
				// The button must be shown and enabled, and the text view must hold exactly
				// `text`. Because the loop does not stop, the last match in list order wins.
				if (button != null && button.isShown() && button.isEnabled() && d.findViewById(textId) != null && text.equals(text(d.getWindow().getDecorView(), textId))) {
					found[0] = d;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}
}
