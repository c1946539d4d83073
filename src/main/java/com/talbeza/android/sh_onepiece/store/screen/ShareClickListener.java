/*
 * Shows a share chooser for the store top screen when a view is clicked. The dialog lists the
 * entries of a string array under a custom title, and the chosen index decides whether ShareUtils
 * shares text with an image, a URL or text alone. storeView, shareText, shareUrl and shareImage
 * must be assigned before the click, because onClick reads them without null checks. The shown
 * dialog is then handed to MGDialogManager for back-key handling and tracking.
 */
package com.talbeza.android.sh_onepiece.store.screen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.util.ShareUtils;

public class ShareClickListener implements View.OnClickListener {
	public StoreTopView storeView;
	public String shareText;
	public String shareUrl;
	public Bitmap shareImage;

	@Override
	public void onClick(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(storeView.getContext());
		TextView titleView = new TextView(storeView.getContext().getApplicationContext());
		titleView.setText(storeView.getContext().getString(R.string.top_share_dialog_title_text));
		titleView.setTextColor(storeView.getContext().getResources().getColor(R.color.default_listview_divider));
		titleView.setPadding(50, 30, 0, 30);

		builder.setCustomTitle(titleView);
		builder.setItems(R.array.default_share_sns, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// Indices follow the order of the share array: 0 shares the text with the image, 1
				// the URL and 2 the text only; any other index does nothing.
				switch(i) {
					case 0:
						ShareUtils.shareWithImage(storeView.getContext(), shareText, shareImage, -1);
						break;
					case 1:
						ShareUtils.shareUrl(storeView.getContext(), shareUrl, -1);
						break;
					case 2:
						ShareUtils.shareText(storeView.getContext(), shareText, -1);
						break;
				}
			}
		});

		AlertDialog textDialog = builder.show();
		// Hide the divider below the dialog title
		int dividerId = textDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
		View divider1 = textDialog.findViewById(dividerId);
		// Where the dialog has a title divider, it is made transparent and shrunk to one pixel
		// rather than removed; when the lookup finds no such view, nothing changes.
		if (divider1 != null) {
			divider1.setBackgroundColor(storeView.getContext().getResources().getColor(R.color.clear));
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) divider1.getLayoutParams();
			lp.height = 1;
			divider1.setLayoutParams(lp);
		}

		MGDialogManager.setBackKeyHandler(textDialog);
		MGDialogManager.trackDialog(textDialog, storeView.getContext().getApplicationContext());
	}
}
