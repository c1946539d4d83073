package com.talbeza.android.sh_onepiece.util;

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
}
