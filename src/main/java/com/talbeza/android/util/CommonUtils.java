package com.talbeza.android.util;

import android.os.Handler;
import android.webkit.URLUtil;

/**
 * Outlined helper of the ad player: URL check and posting.
 */
public final class CommonUtils {

	private CommonUtils() {
	}

	public static boolean isUrl(String url) {
		return URLUtil.isNetworkUrl(url);
	}

	public static void postDelayed(Handler handler, Runnable runnable, long delayMillis) {
		handler.postDelayed(runnable, delayMillis);
	}
}
