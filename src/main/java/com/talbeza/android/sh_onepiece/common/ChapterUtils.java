/*
 * Static fields that carry the store top's chapter list state and the viewer's last-read position
 * from one screen to another. Other code reads and writes them directly, and they keep their
 * values for the life of the process.
 */
package com.talbeza.android.sh_onepiece.common;

import com.talbeza.android.sh_onepiece.store.topscreen.HenItem;

/**
 * ストアトップの章（編）一覧の表示状態を、ビューアや画面をまたいで受け渡すための値
 */
public final class ChapterUtils {

    /**
     * The private constructor means the class is never instantiated; only its static fields are
     * used.
     */
    private ChapterUtils() {
    }

    /** 章一覧が表示されていれば true */
    public static boolean isChapterShown = false;

    /** ビューアで最後に読んだ位置が更新されたら true */
    public static boolean lastReadUpdated = false;

    /** ビューアで最後に読んだ位置。ストアトップが次に表示されたときに一度だけ使う。 */
    public static LastReadContentInfo pendingLastReadInfo = null;

    /** 最後に読んだ話の、章一覧での位置 */
    public static int lastReadPosition = 0;

    /** 表示中の編 */
    public static HenItem currentHenItem = null;

    /** スクロールして表示させたい作品の位置（0なら指定なし） */
    public static int targetProductPosition = 0;

    /** 指定位置まで自動でスクロールするなら true */
    public static boolean autoScroll = false;
}
