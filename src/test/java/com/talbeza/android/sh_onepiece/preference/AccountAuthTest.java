/*
 * Drives the account screen under Robolectric, reached only through the main screen: `open` starts
 * `MainActivity` from a link and polls until main has started `AccountAuthActivity` and the
 * account manager holds an auth token. It then builds that screen from the captured intent. One
 * test registers an e-mail and password and checks that the login account is set and the token is
 * replaced. The other checks that an address without '@' raises the validation dialog and sets no
 * login account.
 */
package com.talbeza.android.sh_onepiece.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.StandInStore;
import com.talbeza.android.sh_onepiece.common.MGAccountManager;
import com.talbeza.android.sh_onepiece.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The account screen, opened by a link on the main screen: an e-mail and password registered for this install's account. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountAuthTest {
	private StandInStore store;
	private ActivityController<MainActivity> main;
	private MGAccountManager accounts;

	@Before
	public void setUp() throws Exception {
		store = new StandInStore();
		// Fetched once per test and shared by `open` and the assertions, so the token checks read
		// the same manager the screen writes to.
		accounts = store.app().getAccountManager();
	}

	@After
	public void tearDown() {
		// `main` is assigned only in `open`, so every test here has to call `open` before teardown
		// runs.
		main.pause().stop().destroy();
		store.stop();
	}

	/** Follows the link to the main screen, lets the install sign in, and opens the account screen the main screen starts. */
	private AccountAuthActivity open(String embedded) throws Exception {
		main = store.startMain(embedded);
		// A one-element array, because the lambda may only capture effectively final locals; it
		// keeps the matching intent across polls.
		Intent[] started = new Intent[1];
		StandInStore.await(() -> {
			// `getNextStartedActivity` consumes intents one per poll, so non-matching ones are
			// dropped, while an intent already kept in `started[0]` stays set.
			Intent intent = shadowOf(main.get()).getNextStartedActivity();
			if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(AccountAuthActivity.class.getName())) {
				started[0] = intent;
			}
			// Both are required: waiting for the token means the install's own sign-in has
			// finished before the test reads `installToken`.
			return started[0] != null && accounts.getAuthToken() != null;
		});
		return Robolectric.buildActivity(AccountAuthActivity.class, started[0]).setup().get();
	}

	@Test
	public void registerLinksTheEmailToThisAccount() throws Exception {
		AccountAuthActivity screen = open("com-access-register://");
		// Read before submitting, so that `assertNotEquals` below proves registering swapped the
		// install token for a new one.
		String installToken = accounts.getAuthToken();
		screen.emailEdit.setText("reader@example.com");
		screen.passwordEdit.setText("secret-1");
		screen.submitButton.performClick();
		// The screen finishes only after the register step completes, so the account assertions
		// run only after that.
		StandInStore.await(screen::isFinishing);
		assertEquals("reader@example.com", accounts.getLoginAccount());
		assertNotEquals(installToken, accounts.getAuthToken());
	}

	@Test
	public void anAddressWithoutAtIsRefused() throws Exception {
		// The `email` query parameter pre-fills the e-mail field, as the next assertion shows.
		AccountAuthActivity screen = open("com-access-signin://?email=reader.example.com");
		assertEquals("reader.example.com", screen.emailEdit.getText().toString());
		screen.passwordEdit.setText("secret-1");
		screen.submitButton.performClick();
		// No wait is needed: the dialog is already shown when `performClick` returns, and the
		// login account stays null.
		assertEquals(screen.getString(R.string.inquiry_form_content_error_not_validate_email),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(accounts.getLoginAccount());
	}
}
