package com.talbeza.android.sh_onepiece.store.topscreen;

import android.content.Context;

import com.talbeza.android.sh_onepiece.R;

import java.util.ArrayList;

/**
 * Ad entry for one work. setByKey stores the keys equal to the entries of R.array.and: the first
 * as workId, the second as target; any other key is ignored.
 */
public class WorkAdItem {
	public String[] keys;
	public String workId;
	/** Who the ad is shown to ("all" for everyone); the second key of R.array.and. */
	public String target;
	public ArrayList<MangaAdItem> mangaAds;
	
	public WorkAdItem(Context context) {
		mangaAds = new ArrayList<MangaAdItem>();
		keys = context.getResources().getStringArray(R.array.and);
	}
	
	public void setByKey(String key, String value) {
		if(key.equals(keys[0])) {
			workId = value;
		} else if (keys.length > 1 && key.equals(keys[1])) {
			target = value;
		}
	}
	
	public String getWorkId() {
		return workId;
	}
	
	public String getTarget() {
		return target;
	}

	public void addMangaAd(MangaAdItem mangaAd) {
		mangaAds.add(mangaAd);
	}
	
	public ArrayList<MangaAdItem> getMangaAds() {
		return mangaAds;
	}
}
