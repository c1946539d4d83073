/*
 * Shows the read-more confirmation dialog in a bare Robolectric activity with a price argument of
 * 1200. It checks that the message displays that price and that the positive button reports the
 * user's choice through the listener. The listener writes into a StringBuilder, so the test can
 * also see which callback ran.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ReadMoreConfirmDialogTest {

	@Test
	public void showsThePriceAndReportsTheChoice() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final StringBuilder choices = new StringBuilder();
		ReadMoreConfirmDialog dialog = new ReadMoreConfirmDialog();
		Bundle args = new Bundle();
		args.putInt(ReadMoreConfirmDialog.ARG_PRICE, 1200);
		dialog.setArguments(args);
		dialog.setListener(new ReadMoreConfirmDialog.OnButtonClickListener() {
			public void onPositiveClick() {
				choices.append("yes");
			}

			public void onNegativeClick() {
				choices.append("no");
			}
		});
		dialog.show(activity.getFragmentManager(), "read_more");
		// show() commits its fragment transaction asynchronously; idling the main looper runs it,
		// so getDialog() and its views exist below.
		ShadowLooper.idleMainLooper();

		Dialog shown = dialog.getDialog();
		TextView message = (TextView) shown.findViewById(R.id.read_more_confirm_dialog_message);
		assertEquals("Read on for 1,200 coins?", message.getText().toString());
		shown.findViewById(R.id.read_more_confirm_dialog_button_positive).performClick();
		// Exactly "yes" also proves onNegativeClick did not run.
		assertEquals("yes", choices.toString());
	}
}
