package com.talbeza.android.sh_onepiece.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.talbeza.android.sh_onepiece.ExtendUriAction;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.StandInStore;
import com.talbeza.android.sh_onepiece.mypage.HelpAndInquiryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The inquiry form, opened from help and inquiry or by a link, sending to the stand-in store. */
@RunWith(RobolectricTestRunner.class)
public class InquiryFormTest {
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

	/** Opens the form from the help screen, by its button or by a link, and waits for the store's categories. */
	private InquiryForm open(String link) throws Exception {
		HelpAndInquiryActivity help = Robolectric.buildActivity(HelpAndInquiryActivity.class).setup().get();
		if (link == null) {
			help.findViewById(R.id.inquiry_button).performClick();
		} else {
			new ExtendUriAction(help).openInquiryForm(link);
		}
		Intent next = shadowOf(help).getNextStartedActivity();
		InquiryForm form = Robolectric.buildActivity(InquiryForm.class, next).setup().get();
		Spinner spinner = (Spinner) form.findViewById(R.id.inquiryform_category_spinner);
		StandInStore.await(() -> spinner.getVisibility() == View.VISIBLE);
		return form;
	}

	private static void fill(InquiryForm form, String name, String email, String message) {
		((EditText) form.findViewById(R.id.inquiryform_edittext_yourname)).setText(name);
		((EditText) form.findViewById(R.id.inquiryform_edittext_mailaddr)).setText(email);
		((EditText) form.findViewById(R.id.inquiryform_edittext_inquiry)).setText(message);
	}

	@Test
	public void sendsTheInquiryToTheStore() throws Exception {
		InquiryForm form = open(null);
		Spinner spinner = (Spinner) form.findViewById(R.id.inquiryform_category_spinner);
		assertEquals(3, spinner.getCount());
		spinner.setSelection(1);
		assertEquals("Reading and downloads", spinner.getSelectedItem());
		fill(form, "Nami", "nami@example.com", "A page of Sky Pirates Vol. 1 does not load.");
		form.findViewById(R.id.inquiryform_button_send).performClick();
		// The form closes only when the store accepted the inquiry (an unknown category or a
		// missing message is refused, and the form shows an error instead).
		StandInStore.await(() -> form.isFinishing());
	}

	@Test
	public void malformedEmailIsRefused() throws Exception {
		InquiryForm form = open("com-access-inquiry://?category=ic-other");
		assertEquals("Other", ((Spinner) form.findViewById(R.id.inquiryform_category_spinner)).getSelectedItem());
		fill(form, "Nami", "nami.example.com", "A page does not load.");
		form.findViewById(R.id.inquiryform_button_send).performClick();
		// Nothing is handed to the sender: the checker's message is shown instead.
		assertFalse(form.sendingHandler.hasMessages(0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(form.getString(R.string.inquiry_form_content_error_not_validate_email),
				shadowOf(dialog).getMessage().toString());
	}
}
