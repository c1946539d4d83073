/*
 * Drives the store's keyword search and checks the screen that answers it. search types the
 * keyword and fires the keyboard's search action. It then waits until a result view has been
 * pushed as the search screen's first child and has loaded its first page. The two tests then read
 * either the laid-out row titles or the empty adapter and its error text.
 */
package com.talbeza.android.sh_onepiece.store;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.StandInStore;
import com.talbeza.android.sh_onepiece.store.screen.StoreSearchSeriesListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The store's keyword search, against the stand-in store. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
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

	/** Types the keyword in the search screen, runs the search and answers the result screen once loaded. */
	private StoreSearchSeriesListView search(String keyword) throws Exception {
		SearchTopViewActivity activity = Robolectric.buildActivity(SearchTopViewActivity.class).setup().get();
		SearchView top = (SearchView) activity.screenView;
		top.keywordText.setText(keyword);
		// Sends the keyboard's search action as if the user pressed it, which starts the search
		// without any button.
		top.keywordText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		StandInStore.await(() -> !top.childViews.isEmpty());
		StoreSearchSeriesListView result = (StoreSearchSeriesListView) top.childViews.get(0).view;
		// A null task together with currentPage above zero is taken to mean the first page has
		// loaded; the title and visibility asserts need that state.
		StandInStore.await(() -> result.task == null && result.currentPage > 0);
		assertEquals(keyword, result.titleView.getText().toString());
		assertEquals(View.GONE, top.getVisibility());
		return result;
	}

	@Test
	public void keywordListsTheMatchingWork() throws Exception {
		StoreSearchSeriesListView result = search("iron");
		ListView list = result.getListView();
		// A ListView makes its row views only during layout, so it is measured and laid out at
		// 1080 by 2000 before its children are read; only TextView rows are collected.
		list.measure(0, 0);
		list.layout(0, 0, 1080, 2000);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i) instanceof TextView) {
				rows.add(((TextView) list.getChildAt(i)).getText().toString());
			}
		}
		assertEquals("[Iron Garden]", rows.toString());
	}

	@Test
	public void keywordWithoutMatchSaysNothingWasFound() throws Exception {
		StoreSearchSeriesListView result = search("zeppelin");
		assertEquals(0, result.adapter.getCount());
		assertEquals(View.VISIBLE, result.errorView.getVisibility());
		assertEquals("Nothing was found.", ((TextView) result.errorView.findViewById(R.id.error_text)).getText().toString());
	}
}
