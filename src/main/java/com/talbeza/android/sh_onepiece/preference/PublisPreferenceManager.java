package com.talbeza.android.sh_onepiece.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talbeza.android.sh_onepiece.R;

/**
 * The user's settings, each kept in the default shared preferences under the key that a string
 * resource names (for example R.string.setting_key_font).
 */
public class PublisPreferenceManager {
	private static PublisPreferenceManager instance;

	private final Context context;

	public PublisPreferenceManager(Context context) {
		this.context = context.getApplicationContext();
		instance = this;
	}

	/** The manager that the application made at its start. */
	public static PublisPreferenceManager getInstance() {
		return instance;
	}

	/** Stores a Boolean, Integer, Long, Float or String under the key named by the resource. */
	public void putValue(int keyResId, Object value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		String key = context.getString(keyResId);
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value.toString());
		}
		editor.apply();
	}

	/** Writes the stored values to storage now, waiting for the write. */
	public void commit() {
		PreferenceManager.getDefaultSharedPreferences(context).edit().commit();
	}

	/**
	 * The value stored under the key named by the resource; when nothing is stored, the key's
	 * default ({@link #getDefaultValue}).
	 */
	public Object getValue(int keyResId) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String key = context.getString(keyResId);
		Object value = preferences.getAll().get(key);
		return value != null ? value : getDefaultValue(keyResId);
	}

	/**
	 * The default of a setting: font 0, font size 100 (percent), double spread 0 (off), sound 0
	 * (off), tap page move areas 0; null for any other key.
	 */
	public Object getDefaultValue(int keyResId) {
		if (keyResId == R.string.setting_key_fontsize_percent) {
			return Integer.valueOf(100);
		}
		if (keyResId == R.string.setting_key_font
				|| keyResId == R.string.setting_key_doublespread
				|| keyResId == R.string.setting_key_sound
				|| keyResId == R.string.setting_key_novel_tap_page_move_area
				|| keyResId == R.string.setting_key_comic_tap_page_move_area) {
			return Integer.valueOf(0);
		}
		return null;
	}

	/** The margin, in pixels, kept free at the bottom of the viewer for navigation taps. */
	public int getMarginBottom() {
		return MARGIN_BOTTOM;
	}

	/** The height, in pixels, of the viewer area where taps open the navigation. */
	public int getNavigationAreaSize() {
		return NAVIGATION_AREA_SIZE;
	}

	/** Fixed bottom margin of the navigation tap area. */
	private static final int MARGIN_BOTTOM = 0;

	/** Fixed height of the navigation tap area. */
	private static final int NAVIGATION_AREA_SIZE = 0;
}
