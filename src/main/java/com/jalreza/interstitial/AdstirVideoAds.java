package com.jalreza.interstitial;

import android.app.Activity;

import com.jalreza.common.Http;
import com.jalreza.common.Log;
import com.jalreza.common.endpoint.EndPointType;
import com.jalreza.common.endpoint.InterstitialEndPoint;

/**
 * This class is the access point for initializing video ads and setting the media user ID.
 */
public class AdstirVideoAds {

	/**
	 * Media user ID sent with the initialization request.
	 */
	public static String userId = "";

	/**
	 * This is the getter for the media user ID.<br>
	 *
	 * @return media user id or ""
	 * @see #setMediaUserID(String)
	 */
	public static String getMediaUserID() {
		return userId;
	}

	/**
	 * This is the setter for the media user ID.<br>
	 * <br>
	 * An error is logged when the ID contains anything other than printable single-byte characters.<br>
	 *
	 * @param userId as unique user ID
	 */
	public static void setMediaUserID(String userId) {
		AdstirVideoAds.userId = userId;
		// A null ID is stored without a check. The ID is stored even when it fails this check.
		// Spaces or non-ASCII characters only cause the error log.
		if (userId != null && !userId.matches("^[\\x21-\\x7E]+$")) {
			Log.e("Video Reward allows single-byte alphanumeric, symbols in Media User ID. Server side callback will not work properly.");
		}
	}

	/**
	 * Initialize video ads.
	 *
	 * @param activity Activity
	 * @param initialMediaId Media id
	 * @param spotNos Spot Numbers
	 */
	public static void init(Activity activity, final String initialMediaId, int... spotNos){
		// The activity must be non-null here.
		AdstirInterstitial.userAgent = Http.getUA(activity.getApplicationContext());
		AdstirInterstitial.initialMediaId = initialMediaId;
		// userId is read at call time, so setMediaUserID must run before init for the ID to be
		// sent. Until then it is "".
		AdstirInterstitial.initRequest(activity, initialMediaId, spotNos, new AdstirInterstitialStaticParams(), userId, endPoint.get(EndPointType.INIT));
	}

	/**
	 * Default endpoint
	 */
	public static InterstitialEndPoint endPoint = new InterstitialEndPoint();
}
