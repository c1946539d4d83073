/*
 * Feeds a small store-top XML through StoreTopContentXmlParser and checks that StoreTopAdUtil can
 * then answer each manga ad by the element name of its place.
 */
package com.talbeza.android.sh_onepiece.store;

import static org.junit.Assert.assertEquals;

import com.talbeza.android.sh_onepiece.store.screen.StoreTopContentXmlParser;
import com.talbeza.android.sh_onepiece.util.StoreTopAdUtil;

import java.io.ByteArrayInputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manga ads that the store top's XML delivers to the reader. */
@RunWith(RobolectricTestRunner.class)
public class StoreTopMangaAdTest {
	/** The ads are static; the other tests' reader runs expect none. */
	@After
	public void tearDown() {
		StoreTopAdUtil.adEnabled = false;
		StoreTopAdUtil.adItems.clear();
	}

	@Test
	public void aDeliveredAdIsFoundByItsPlace() throws Exception {
		// Each child of the and element is one ad place named by its tag, carrying ad_id and, for
		// the front place only, secondary_ad_id; work_id and target are given but not checked
		// here.
		String xml = "<navigation><section title=\"manga_ad\"><and work_id=\"w001\" target=\"all\">"
				+ "<show_manga_ad_front title=\"Front\" ad_id=\"front-unit\" secondary_ad_id=\"front-placement\"/>"
				+ "<show_manga_ad_last2 title=\"Last\" ad_id=\"last-slot\"/></and></section></navigation>";
		// doInBackground is called directly on the test thread, so parsing has finished before the
		// asserts run.
		new StoreTopContentXmlParser(RuntimeEnvironment.getApplication(), new ByteArrayInputStream(xml.getBytes("UTF-8"))).doInBackground();
		assertEquals("front-unit", StoreTopAdUtil.getMangaAdItem("show_manga_ad_front").getAdId());
		assertEquals("front-placement", StoreTopAdUtil.getMangaAdItem("show_manga_ad_front").getSecondaryAdId());
		assertEquals("last-slot", StoreTopAdUtil.getMangaAdItem("show_manga_ad_last2").getAdId());
	}
}
