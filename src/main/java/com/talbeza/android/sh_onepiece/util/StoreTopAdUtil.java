/*
 * Keeps the work ads delivered with the store top in static state shared by all callers.
 * getMangaAdItem walks every work's manga ads in list order and returns the first one whose work
 * id equals the key, or null when none does.
 */
package com.talbeza.android.sh_onepiece.util;

import com.talbeza.android.sh_onepiece.store.topscreen.MangaAdItem;
import com.talbeza.android.sh_onepiece.store.topscreen.WorkAdItem;

import java.util.ArrayList;

/**
 * ストアトップのXMLで配信された作品広告の設定を保持する
 */
public final class StoreTopAdUtil {

    private StoreTopAdUtil() {
    }

    /** 広告の配信があれば true */
    public static boolean adEnabled = false;

    /** 配信された作品ごとの広告 */
    public static final ArrayList<WorkAdItem> adItems = new ArrayList<WorkAdItem>();

    /**
     * 指定の表示位置（"show_manga_ad_front" など）のマンガ広告を返す。なければ null。
     */
    public static MangaAdItem getMangaAdItem(String key) {
        for (WorkAdItem workAdItem : adItems) {
            for (MangaAdItem mangaAdItem : workAdItem.getMangaAds()) {
                // Null entries are skipped; the key itself must not be null, since equals is
                // called on it.
                if (mangaAdItem != null && key.equals(mangaAdItem.getWorkId())) {
                    return mangaAdItem;
                }
            }
        }
        return null;
    }
}
