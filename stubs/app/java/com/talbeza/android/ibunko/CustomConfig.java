// Stand-in for the reader library's settings object (com.talbeza.android.ibunko.CustomConfig),
// which is not available.
package com.talbeza.android.ibunko;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

/**
 * The reader's colour and background settings, read from the default shared preferences by
 * {@link #load(Context)}: black text on a white page unless set otherwise.
 */
public class CustomConfig {
	private int foregroundColor = Color.BLACK;
	private int pageBackgroundColor = Color.WHITE;
	private int background = Color.WHITE;
	private int backgroundIndex = 0;
	private String backgroundFile = null;

	public void load(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		foregroundColor = preferences.getInt("colorfore", foregroundColor);
		pageBackgroundColor = preferences.getInt("colorback", pageBackgroundColor);
		background = preferences.getInt("background", background);
		backgroundIndex = preferences.getInt("background_index", backgroundIndex);
		backgroundFile = preferences.getString("bgfile", backgroundFile);
	}

	/** Colour of the text. */
	public int getForegroundColor() {
		return foregroundColor;
	}

	/** Colour of the page behind the text. */
	public int getPageBackgroundColor() {
		return pageBackgroundColor;
	}

	/** Colour of the screen around the page. */
	public int getBackground() {
		return background;
	}

	/** Which of the preset backgrounds is chosen. */
	public int getBackgroundIndex() {
		return backgroundIndex;
	}

	/** Image file shown as the background, or null. */
	public String getBackgroundFile() {
		return backgroundFile;
	}
}
