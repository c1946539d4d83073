package com.talbeza.android.sh_onepiece.store.topscreen;

import android.content.Context;

import com.talbeza.android.sh_onepiece.R;

import java.util.ArrayList;

/**
 * Ad entry for one work. setByKey stores only the key equal to the first entry of R.array.and, as
 * workId, and ignores any other key.
 */
public class WorkAdItem {
	public String[] keys;
	public String workId;
	public ArrayList<MangaAdItem> mangaAds;
	
	public WorkAdItem(Context context) {
		mangaAds = new ArrayList<MangaAdItem>();
		keys = context.getResources().getStringArray(R.array.and);
	}
	
	public void setByKey(String key, String value) {
		if(key.equals(keys[0])) {
			workId = value;
		}
	}
	
	public String getWorkId() {
		return workId;
	}
	
	public void addMangaAd(MangaAdItem mangaAd) {
		mangaAds.add(mangaAd);
	}
	
	public ArrayList<MangaAdItem> getMangaAds() {
		return mangaAds;
	}
}
