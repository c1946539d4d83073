/*
 * Opens the link stored in a string resource in an external viewer when clicked, then sends a tap
 * event to analytics; storeView and its mainActivity must be set first.
 */
package com.talbeza.android.sh_onepiece.store.screen;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;

public class TwitterLinkClickListener implements View.OnClickListener {
	public StoreTopView storeView;

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeView.mainActivity.getString(R.string.official_twitter_url)));
		storeView.mainActivity.startActivity(intent);

		AnalyticsConfig.action.sendEvent("top", "author_twitter_link_view", "view_tap", null, null, null, null);
	}
}
