package com.talbeza.android.sh_onepiece.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * Device id helpers: the kinds of id the app can identify the device by.
 */
public class DidUtils {

	/** Where the device id comes from. */
	public enum DidType {
		/** An id made on the device and kept, with unusable values filtered out. */
		DID_BASE_UDID_PASS_FILTER,
		/** The platform's per-app id (Settings.Secure.ANDROID_ID). */
		DID_BASE_SSAID,
	}

	/**
	 * Name of the preferences file, and of the key in it, that keep the id made on the device.
	 * The launcher screen checks this key to know whether an id has been made already.
	 */
	public static final String KEY_DEVICE_ID = "KEY_DEVICE_ID";

	/** The ANDROID_ID that a batch of old devices all report, so it identifies nothing. */
	private static final String SHARED_ANDROID_ID = "9774d56d682e549c";

	/**
	 * The device id of the given kind. An SSAID that is missing or unusable gives way to the id
	 * made on the device.
	 */
	public static String getDeviceId(Context context, DidType type) {
		if (type == DidType.DID_BASE_SSAID) {
			String ssaid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (isUsable(ssaid)) {
				return ssaid;
			}
		}
		return getKeptId(context);
	}

	/**
	 * The id made once on this device and kept in preferences. A new random id is made and kept
	 * when none is kept yet or the kept one is unusable.
	 */
	public static synchronized String getKeptId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(KEY_DEVICE_ID, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY_DEVICE_ID, null);
		if (!isUsable(id)) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_DEVICE_ID, id).commit();
		}
		return id;
	}

	/**
	 * False for ids that identify no device: null, empty, "unknown", only zeros (and dashes), or
	 * the ANDROID_ID many old devices share.
	 */
	public static boolean isUsable(String id) {
		if (id == null) {
			return false;
		}
		String trimmed = id.trim();
		if (trimmed.length() == 0 || "unknown".equalsIgnoreCase(trimmed) || SHARED_ANDROID_ID.equals(trimmed)) {
			return false;
		}
		return trimmed.replace("0", "").replace("-", "").length() > 0;
	}
}
