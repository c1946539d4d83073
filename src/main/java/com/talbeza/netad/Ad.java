package com.talbeza.netad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.util.Locale;

/**
 * One ad received from the NetAd server: a text ad (STANDARD), an image ad (BANNER) or a page
 * (HTML), with the application and publisher it advertises.
 */
public class Ad {

	public enum AdType {
		NONE, STANDARD, BANNER, HTML;

		/** The type of its name in the response ("standard", "banner", "html"). */
		public static AdType fromString(String name) {
			return valueOf(name.toUpperCase(Locale.ROOT));
		}
	}

	/** Makes an ad from a JSON response in place of the built-in parsing. */
	public interface EnhancedCreateJsonAd {
		Ad create(Context context, String adKey, String json);
	}

	public Context context;
	public AdType adType = AdType.NONE;
	public String application;
	public String publisher;
	public String url;
	public String imageUrl;
	public String line1;
	public String line2;
	/** The key the ad was requested under; the cookie and last-modified entries are named after it. */
	public String requestKey = AdManager.adKey;
	public String extraParam;
	public Bitmap image;

	public void setExtraParam(String extraParam) {
		this.extraParam = extraParam;
	}

	/** Whether the ad holds what its type shows: a BANNER needs its image. */
	public boolean isValid() {
		return adType != AdType.BANNER || image != null;
	}

	public boolean loadImage(InputStream stream) {
		image = BitmapFactory.decodeStream(stream);
		return image != null;
	}

	/** Takes the context the ad is shown in; false when the ad can't be shown. */
	public boolean display(Context context) {
		this.context = context;
		return adType != AdType.NONE && isValid();
	}
}
