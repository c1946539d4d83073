package com.talbeza.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.webkit.URLUtil;

import com.sdk.net.RequestSender;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Outlined helper of the ad player and the event sender: URL checks, posting, sizes and decoded
 * images.
 */
public final class CommonUtils {

	/** Images decoded from base64 text, kept until {@link #clear()}. */
	private static final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	private CommonUtils() {
	}

	public static boolean isUrl(String url) {
		return URLUtil.isNetworkUrl(url);
	}

	public static boolean isNotEmpty(String text) {
		return !TextUtils.isEmpty(text);
	}

	/** The ad's own link schemes sugar://, sugars:// and sugarstore:// as http, https and market links. */
	public static String normalizeUrl(String url) {
		if (url.startsWith("sugarstore://")) {
			return "market://" + url.substring("sugarstore://".length());
		} else if (url.startsWith("sugars://")) {
			return "https://" + url.substring("sugars://".length());
		} else if (url.startsWith("sugar://")) {
			return "http://" + url.substring("sugar://".length());
		}
		return url;
	}

	public static void postDelayed(Handler handler, Runnable runnable, long delayMillis) {
		handler.postDelayed(runnable, delayMillis);
	}

	public static void runOnUiThread(Activity activity, Runnable runnable) {
		activity.runOnUiThread(runnable);
	}

	public static float dpToPx(Context context, int dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	/** Width and height of the screen in pixels. */
	public static int[] getScreenSize(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}

	/** The largest size of the video's aspect ratio that fits the box; the box itself while the video has no size. */
	public static Point scaleToFit(int boxWidth, int boxHeight, int videoWidth, int videoHeight) {
		if (videoWidth <= 0 || videoHeight <= 0) {
			return new Point(boxWidth, boxHeight);
		}
		float scale = Math.min((float) boxWidth / videoWidth, (float) boxHeight / videoHeight);
		return new Point(Math.round(videoWidth * scale), Math.round(videoHeight * scale));
	}

	/** The image of the base64 text (PNG, JPEG), decoded once. */
	public static synchronized Bitmap decodeBitmap(String base64) {
		Bitmap bitmap = bitmaps.get(base64);
		if (bitmap == null) {
			byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			bitmaps.put(base64, bitmap);
		}
		return bitmap;
	}

	/** Drops the decoded images. */
	public static synchronized void clear() {
		bitmaps.clear();
	}

	/** Whether a network is connected, which web cards need. */
	public static boolean isAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}

	public static String extractUrl(RequestSender.Request request) {
		return request == null ? null : request.url;
	}

	/** Whether a failed request has attempts left. */
	public static boolean shouldRetry(RequestSender.Request request) {
		return request != null && request.attemptsLeft > 0;
	}
}
