/*
 * Keeps decoded cover bitmaps in one process-wide LRU cache keyed by content ID plus cover type.
 * The cache's byte limit is a twelfth of the app's memory class. initialize must run before get,
 * put or clear do anything; until then, and after release, they log and return null or nothing.
 * Every method that touches the cache is synchronized on the singleton, so setup, teardown and
 * lookups never interleave.
 */
package com.talbeza.android.sh_onepiece.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.collection.LruCache;

/**
 * 表紙Bitmapのキャッシュを担当するクラス
 */
public class CoverImageCache {

    /** シングルトンインスタンス */
    public static final CoverImageCache instance = new CoverImageCache();

    // Bitmapのキャッシュ
    public LruCache<String, Bitmap> cache = null;

    /**
     * 初期化処理。
     */
    public synchronized void initialize(Context context) {

        // Repeated calls keep the existing cache, so the size limit set by the first call holds
        // until release.
        if (cache != null) {
            // すでに初期化済み
           return;
        }

        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = am.getMemoryClass();
        // ラージヒープ指定がある場合(AndroidManifest.xmlのapplicationにandroid:largeHeap="true"を設定している場合)、大きいほうのMemoryClassを上限にする
        boolean isLargeHeap = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
        if (isLargeHeap) {
            memoryClass = am.getLargeMemoryClass();
        }

        // MemoryClassをbyteに直した値の12分の1をキャッシュに引き当てる
        int maxByte = memoryClass * 1024 * 1024 / 12;

        // Limit in bytes, e.g. a memory class of 192 gives 192 * 1024 * 1024 / 12 = 16,777,216
        // bytes; sizeOf below reports each entry in the same unit.
        cache = new LruCache<String, Bitmap>(maxByte) {
            @Override
            public int sizeOf(String key, Bitmap value) {
                if (value == null) {
                    return 0;
                }
                // Measures the pixel buffer as row stride times height, e.g. a 300 by 450
                // ARGB_8888 bitmap counts 1200 * 450 = 540,000 bytes.
                int rowBytes = value.getRowBytes();
                return rowBytes * value.getHeight();
            }
        };
    }

    /**
     * 表紙画像のキャッシュがあれば、その表紙画像のBitmapを返す。
     * @param cid 表紙画像を取得したいコンテンツ(または出版物)のコンテンツID
     * @param type 表紙画像の指定
     * @return 該当するBitmapオブジェクト。キャッシュがなければnull。
     */
    public synchronized Bitmap get(String cid, CoverUtils.CoverType type) {
        if (cache == null) {
            Log.e("PUBLIS", "CoverImageCache::get() cache is not initalized.");
            return null;
        }

        // A miss, an uninitialized cache and a null cid or type all return null, so callers cannot
        // tell these cases apart.
        String key = createKey(cid, type);
        if (key == null) {
            Log.e("PUBLIS", "CoverImageCache::get() fail to create key");
            return null;
        }

        return cache.get(key);
    }

    /** 内部のキャッシュをすべて解放する。initializeを再度呼び出せば、またキャッシュは使える。 */
    public synchronized void release() {
        if (cache == null) {
            return;
        }

        cache.evictAll();
        // Dropping the reference makes later get and put calls fail softly until initialize builds
        // a new cache.
        cache = null;
    }

    /**
     * 表紙画像をキャッシュに登録する。
     * @param cid 表紙画像を登録したいコンテンツ(または出版物)のコンテンツID
     * @param type 表紙画像の指定
     * @param bitmap 表紙画像のBitmap
     * @return 直前までキャッシュしていた表紙画像のBitmap。なければnull。
     */
    public synchronized Bitmap put(String cid, CoverUtils.CoverType type, Bitmap bitmap) {
        if (cache == null) {
            Log.e("PUBLIS", "CoverImageCache::put() cache is not initalized.");
            return null;
        }

        String key = createKey(cid, type);
        if (key == null) {
            Log.e("PUBLIS", "CoverImageCache::put() fail to create key");
            return null;
        }

        // LruCache.put throws NullPointerException for a null bitmap, and may evict least recently
        // used entries to stay under the limit.
        return cache.put(key, bitmap);
    }

    /**
     * キャッシュをクリアする。
     */
    public synchronized void clear() {
        if (cache == null) {
            Log.e("PUBLIS", "CoverImageCache::clear() cache is not initalized.");
            return;
        }

        cache.evictAll();
    }

    // コンテンツIDと表紙画像の指定からキャッシュのキーを作る
    public final String createKey(String cid, CoverUtils.CoverType type) {
        if (cid == null || type == null) {
            Log.e("PUBLIS", "CoverImageCache::createKey() some parameters are null");
            return null;
        }
        // The type string is appended with no separator, so the key is cid immediately followed by
        // type.toString().
        return new StringBuilder(cid).append(type.toString()).toString();
    }

}
