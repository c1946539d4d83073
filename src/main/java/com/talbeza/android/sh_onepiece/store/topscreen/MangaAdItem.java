package com.talbeza.android.sh_onepiece.store.topscreen;

import android.content.Context;
import android.text.TextUtils;

import com.talbeza.android.sh_onepiece.R;

public class MangaAdItem {
	public String title;
	public String workId;
	public String imageUrl;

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

	/**
	 * keys[0] is matched but ignored, as workId comes from the constructor. An empty title keeps
	 * the previous one; imageUrl is stored without resolveUrl.
	 */
	public void setByKey(String key, String value) {
		if (key.equals(keys[0])) {
		} else if (key.equals(keys[1])) {//title は文字が設定されていない場合は無視する
			if(!TextUtils.isEmpty(value)) {
				this.title = value;
			}
		} else if (key.equals(keys[2])) {
			this.imageUrl = value;
		}
	}
}
