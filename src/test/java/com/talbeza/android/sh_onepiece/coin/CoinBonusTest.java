/*
 * Checks against a StandInStore that a com-access-coin notifyevent link followed inside
 * DefaultWebActivity adds the event's bonus coins and that MainActivity then shows the new
 * balance. MainActivity is started with a com-access-webview link; the intent it starts is
 * captured and used to build the web activity, whose WebViewClient is handed the event link
 * directly. The main activity is stopped meanwhile and restarted afterwards so its balance view is
 * read again.
 */
package com.talbeza.android.sh_onepiece.coin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.DefaultWebActivity;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.StandInStore;
import com.talbeza.android.sh_onepiece.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A coin event link in a web page the app opened: the store grants the event's bonus coins, and the main screen shows them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CoinBonusTest {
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
	public void eventLinkInAWebPageGrantsTheBonusCoins() throws Exception {
		store.signIn();
		int before = store.balance(); // the event campaign is worth 5 coins (store.json bonuses)
		// Uri.encode keeps the page address's colon and slashes inside the url parameter.
		main = store.startMain("com-access-webview://?url=" + Uri.encode("https://news.example/campaign"));
		// Peeking waits without consuming the started intent; getNextStartedActivity then takes
		// it.
		StandInStore.await(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
		Intent page = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(DefaultWebActivity.class.getName(), page.getComponent().getClassName());
		main.pause().stop();

		ActivityController<DefaultWebActivity> web = Robolectric.buildActivity(DefaultWebActivity.class, page).setup();
		WebView view = web.get().webView.findViewById(R.id.webview_with_footer_webview);
		// The link goes straight to shouldOverrideUrlLoading as though the page had navigated to
		// it.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
				"com-access-coin://notifyevent?event_id_token=campaign&result_code=Campaign");
		// Null is checked first because nothing is cached before the coin manager's first reply.
		StandInStore.await(() -> store.app().getCoinManager().getCachedCoinInfo() != null
				&& store.app().getCoinManager().getCachedCoinInfo().getCoinCount() == before + 5);
		web.pause().stop().destroy();

		// Bringing MainActivity back to the front is what makes the balance view read the new
		// count.
		main.restart().start().resume();
		TextView balance = main.get().findViewById(R.id.coin_balance_value);
		StandInStore.await(() -> String.valueOf(before + 5).equals(balance.getText().toString()));
		// The store's own count must agree with the screen.
		assertEquals(before + 5, store.balance());
	}
}
