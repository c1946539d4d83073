/*
 * Reports the free bytes of the filesystem that holds a given path, read through Android's StatFs.
 */
package com.talbeza.android.util;

import android.os.StatFs;

/**
 * ファイルシステムに関する共通関数
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * 指定パスのあるファイルシステムの空き容量をバイトで返す
     */
    public static long getFreeSpace(String path) {
        StatFs stat = new StatFs(path);
        // These are the bytes available to the app, which can be fewer than all free bytes.
        return stat.getAvailableBytes();
    }
}
