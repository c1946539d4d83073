package com.talbeza.android.sh_onepiece.store.topscreen;

import android.content.Context;
import android.text.TextUtils;

import com.talbeza.android.sh_onepiece.R;

public class MangaAdItem {
	public String title;
	public String workId;
	public String imageUrl;
	/** Ad id the reader shows at this place (DFP unit id, or the Five slot id for _last2). */
	public String adId;
	/** Second ad id of this place (the Facebook placement id). */
	public String secondaryAdId;

	public String[] keys;

	public MangaAdItem(Context context, String workId) {
		keys = context.getResources().getStringArray(R.array.show_manga_ad);
		this.workId = workId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getWorkId() {
		return workId;
	}

	public String getAdId() {
		return adId;
	}

	public String getSecondaryAdId() {
		return secondaryAdId;
	}

	/**
	 * keys[0] is matched but ignored, as workId comes from the constructor. An empty title keeps
	 * the previous one; imageUrl is stored without resolveUrl. keys[3] and keys[4], when the
	 * array has them, name the ad id and the secondary ad id.
	 */
	public void setByKey(String key, String value) {
		if (key.equals(keys[0])) {
		} else if (key.equals(keys[1])) {//title は文字が設定されていない場合は無視する
			if(!TextUtils.isEmpty(value)) {
				this.title = value;
			}
		} else if (key.equals(keys[2])) {
			this.imageUrl = value;
		} else if (keys.length > 3 && key.equals(keys[3])) {
			this.adId = value;
		} else if (keys.length > 4 && key.equals(keys[4])) {
			this.secondaryAdId = value;
		}
	}
}
