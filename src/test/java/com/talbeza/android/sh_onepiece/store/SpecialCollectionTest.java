/*
 * Exercises the special-collection screens with a signed-in StandInStore. The top activity's
 * search box and category buttons fill SpecialCollectionTopView with a result list or a pushed
 * category container, and each list is laid out by hand so that its rows exist. Clicking a result
 * or a title starts SpecialCollectionActivity, which the tests build themselves from the captured
 * intent or from a FEATURE_ID extra. In that activity's RecyclerView, position 0 is a header with
 * the title and share button, and later positions are content rows. titleList searches the view
 * tree for the category's title list.
 */
package com.talbeza.android.sh_onepiece.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.StandInStore;
import com.talbeza.android.sh_onepiece.store.special.SpecialCollectionCategoryContainerView;
import com.talbeza.android.sh_onepiece.store.special.SpecialCollectionTitleListView;
import com.talbeza.android.sh_onepiece.store.special.SpecialCollectionTopActivity;
import com.talbeza.android.sh_onepiece.store.special.SpecialCollectionTopView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Special collections: keyword search, a category's title list and a feature's episode list, against the stand-in store. */
@RunWith(RobolectricTestRunner.class)
public class SpecialCollectionTest {
	private StandInStore store;

	@Before
	public void setUp() throws Exception {
		store = new StandInStore();
		store.signIn();
	}

	@After
	public void tearDown() {
		store.stop();
	}

	@Test
	public void keywordSearchListsMatchingFeatures() throws Exception {
		SpecialCollectionTopActivity activity = Robolectric.buildActivity(SpecialCollectionTopActivity.class).setup().get();
		SpecialCollectionTopView top = activity.topView;
		top.searchEditText.setText("science");
		top.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Waiting for a non-empty adapter keeps the count and title checks from reading the list
		// before the search answered.
		StandInStore.await(() -> top.textSearchView.adapter.getCount() > 0);
		ListView list = top.textSearchView.getListView();
		list.measure(0, 0);
		list.layout(0, 0, 1080, 2000);
		assertEquals(1, top.textSearchView.adapter.getCount());
		assertEquals("Science Fiction", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
		// While search results are shown, the category list is hidden.
		assertEquals(View.GONE, top.categoryListView.getVisibility());
	}

	@Test
	public void openingAFeatureListsItsEpisodes() throws Exception {
		SpecialCollectionTopActivity top = Robolectric.buildActivity(SpecialCollectionTopActivity.class).setup().get();
		top.topView.searchEditText.setText("science");
		top.topView.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		StandInStore.await(() -> top.topView.textSearchView.adapter.getCount() > 0);
		ListView results = top.topView.textSearchView.getListView();
		// A null view is enough for the list's item-click listener at position 0; the intent it
		// starts is handed straight to the next activity.
		results.performItemClick(null, 0, 0);
		Intent opened = shadowOf(top).getNextStartedActivity();

		SpecialCollectionActivity activity = Robolectric.buildActivity(SpecialCollectionActivity.class, opened).setup().get();
		// The adapter's items include the header, so a non-empty list means the feature has
		// loaded.
		StandInStore.await(() -> activity.adapter.items.size() > 0);
		RecyclerView list = activity.recyclerView;
		list.measure(0, 0);
		// The 10000-pixel height lets the RecyclerView bind every position at once, so
		// findViewHolderForAdapterPosition returns a holder for each row instead of null for
		// off-screen ones.
		list.layout(0, 0, 1080, 10000);
		SpecialListAdapter.HeaderViewHolder header = (SpecialListAdapter.HeaderViewHolder) list.findViewHolderForAdapterPosition(0);
		assertEquals("Science Fiction", header.titleView.getText().toString());
		List<String> rows = new ArrayList<String>();
		// Starts at 1 because position 0 is the header; each row is its title and name joined by a
		// space, giving one volume and four parts.
		for (int i = 1; i < activity.adapter.getItemCount(); i++) {
			SpecialListAdapter.ContentViewHolder row = (SpecialListAdapter.ContentViewHolder) list.findViewHolderForAdapterPosition(i);
			rows.add(row.titleView.getText() + " " + row.nameView.getText());
		}
		assertEquals("[Iron Garden Vol. 1, Part.1 Seeds-of-Steel, Part.2 Rust-Bloom, Part.3 Gear-Harvest, Part.4 Winter-Engines]", rows.toString());
	}

	@Test
	public void shareButtonOffersTheShareChoices() throws Exception {
		Intent open = new Intent().putExtra("FEATURE_ID", "f-sf");
		// The feature is opened directly by its FEATURE_ID extra, without passing through the top
		// screen.
		SpecialCollectionActivity activity = Robolectric.buildActivity(SpecialCollectionActivity.class, open).setup().get();
		StandInStore.await(() -> activity.adapter.items.size() > 0);
		RecyclerView list = activity.recyclerView;
		list.measure(0, 0);
		list.layout(0, 0, 1080, 10000);
		((SpecialListAdapter.HeaderViewHolder) list.findViewHolderForAdapterPosition(0)).shareButton.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, dialog.getListView().getCount());
	}

	@Test
	public void rowTappedWhileResumeRefreshesTheListOpensNothing() throws Exception {
		Intent open = new Intent().putExtra("FEATURE_ID", "f-sf");
		ActivityController<SpecialCollectionActivity> controller = Robolectric.buildActivity(SpecialCollectionActivity.class, open).setup();
		SpecialCollectionActivity activity = controller.get();
		StandInStore.await(() -> activity.adapter.items.size() > 0);
		RecyclerView list = activity.recyclerView;
		list.measure(0, 0);
		list.layout(0, 0, 1080, 10000);
		// The row holder is taken before the pause and resume, so the click lands on a row shown
		// before the refresh that resume runs; that tap must start no activity.
		SpecialListAdapter.ContentViewHolder row = (SpecialListAdapter.ContentViewHolder) list.findViewHolderForAdapterPosition(1);
		controller.pause().resume();
		row.backgroundLayout.performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void categoryListsItsFeatures() throws Exception {
		SpecialCollectionTopActivity activity = Robolectric.buildActivity(SpecialCollectionTopActivity.class).setup().get();
		SpecialCollectionTopView top = activity.topView;
		// The force button pushes a category container as the top view's first child, whose header
		// title is that category's string.
		top.categoryListView.contentView.findViewById(R.id.btn_force).performClick();
		SpecialCollectionCategoryContainerView container = (SpecialCollectionCategoryContainerView) top.childViews.get(0).getView();
		assertEquals(activity.getString(R.string.special_top_force_title), ((TextView) container.findViewById(R.id.tv_header_title)).getText().toString());
		// The title list lies somewhere inside the container, so it is found by searching the tree
		// rather than by id.
		SpecialCollectionTitleListView titles = titleList(container);
		StandInStore.await(() -> titles.adapter.getCount() > 0);
		ListView list = titles.getListView();
		list.measure(0, 0);
		list.layout(0, 0, 1080, 2000);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < titles.adapter.getCount(); i++) {
			rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
		}
		assertEquals("[Slice of Life, Adventure]", rows.toString());
		// Position 1, the second feature, must open SpecialCollectionActivity with that feature's
		// id as the extra.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(SpecialCollectionActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("f-adventure", opened.getStringExtra("FEATURE_ID"));
	}

	/**
	 * Depth-first search that returns the first SpecialCollectionTitleListView at or under the
	 * view, or null if there is none; the instanceof test in the loop condition guards the cast,
	 * so a leaf view simply yields null.
	 */
	private static SpecialCollectionTitleListView titleList(View view) {
		if (view instanceof SpecialCollectionTitleListView) {
			return (SpecialCollectionTitleListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			SpecialCollectionTitleListView found = titleList(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
