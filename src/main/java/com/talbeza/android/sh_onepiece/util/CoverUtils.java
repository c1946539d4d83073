/*
 * Loads cover and custom images for online content items off the main thread and reports them
 * through OnLoadBitmapListener. loadBitmapAsync queues a request on coverExecutor. The loader for
 * each image type registers a one-shot observer on the item's cover renderer, asks the item to
 * load, and reports at once if the image is already there. Files on disk are decoded with
 * power-of-two downsampling by readScaledBitmap. Per-item timestamps live in a lazily loaded cache
 * guarded by cacheLock and are written through to the database, and deleteCoversAsync compares
 * them with the items' modification times to delete stale cover files.
 */
package com.talbeza.android.sh_onepiece.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CoverUtils {

    /**
     * 描画可能な状態になったcover画像をhandlerする為のI/F
     *
     */
    public interface OnLoadBitmapListener {
        /**
         * Called with a decoded image ready to draw; onBitmapUnavailable is called instead when
         * the item holds the shared placeholder or the request could not be queued.
         */
        void onBitmapLoaded(String contentsId, Bitmap bitmap);
        void onBitmapUnavailable(String contentsId);
    }

    /**
     * Selects the target edge length in readScaledBitmap: NORMAL aims at 180 pixels, LARGE at 300.
     */
    public enum ScaleType {
        NORMAL,
        LARGE
    }

    /**
     * inScaled false keeps the resource at its stored pixel size regardless of screen density, and
     * RGB_565 uses two bytes per pixel with no alpha channel.
     */
    public static Bitmap decodeResourceBitmap(final Context context, final int id) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inScaled = false;
        opt.inPreferredConfig = Bitmap.Config.RGB_565;

        return BitmapFactory.decodeResource(context.getResources(), id, opt);
    }

    /**
     * Weak references let the loading covers be collected under memory pressure; the getters
     * decode them again when that happens.
     */
    public static WeakReference<Bitmap> selfCoverRef;
    public static WeakReference<Bitmap> recommendCoverRef;
    /**
     * Created once by getLoadingCoverDrawable and then reused by every later call.
     */
    public static Drawable loadingCoverDrawable = null;
    /**
     * Guards timeStampCache and the matching database writes, so reads and updates of the cache do
     * not interleave.
     */
    public static final Object cacheLock = new Object();
    /**
     * Null until the first loadTimeStamps call fills it from the database; the setters skip the
     * cache while it is null.
     */
    public static volatile HashMap<String, MGDatabaseManager.TimeStamps> timeStampCache;
    // 画像読み込み処理で利用するスレッドプールを管理するExecutor
    public static final ThreadPoolExecutor coverExecutor;
    /**
     * A 1x1 sentinel compared by reference, never by content: an item holding this exact object
     * has no image to show, which the loaders turn into onBitmapUnavailable.
     */
    public static final Bitmap placeholderBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

    static {
        // 画像読み込みスレッドの優先度をデフォルトに設定する
        coverExecutor = new ThreadPoolExecutor(1, 50, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable);
                // A thread made with a plain new Thread inherits the priority of the thread that
                // created it, so the priority is reset here to normal.
                thread.setPriority(Thread.NORM_PRIORITY);
                return thread;
            }
        });
    }

    /**
     * Divides by the density scale, densityDpi over 160; for example 300 px on a 480 dpi screen
     * gives 300 / 3 = 100 dp. A null context yields 0.
     */
    public static float pxToDp(float px, Context context) {
        if (context == null) {
            return 0.0f;
        }
        return px / ((float)context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * 読み込みステータスを持つbitmapを取得する。未読み込みの場合は、読み込み要求も発行する。（※非同期）
     * 引数listenerに指定されたロード完了時の追加処理、カバー読み込み要求の登録を行う
     *
     * @param item  取得するbitmapを保持するMGOnlineContentsListItem
     * @param listener  読み込み完了後に描画処理を行うためのlistener
     */
    public static void loadBitmapAsync(MGOnlineContentsListItem item, CoverType coverType, OnLoadBitmapListener listener) {
        // A null item or listener is only logged; the listener is not called, so the caller gets
        // no callback at all.
        if (item != null && listener != null) {
            try {
                // The executor's queue is unbounded, so a ThreadPoolExecutor never grows past its
                // core size of 1; requests run one at a time in submission order and the maximum
                // of 50 is not reached.
                coverExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Any type other than COVER and CUSTOM_IMAGE1, including null, loads
                        // custom image 2.
                        if (coverType == CoverType.COVER) {
                            loadCoverBitmap(item, listener);
                        } else if (coverType == CoverType.CUSTOM_IMAGE1) {
                            loadCustomImage1Bitmap(item, listener);
                        } else {
                            loadCustomImage2Bitmap(item, listener);
                        }
                    }
                });
            } catch (RejectedExecutionException e) {
                e.printStackTrace();
                // If the executor refuses the task, the listener still hears back, as unavailable,
                // on the calling thread.
                listener.onBitmapUnavailable(item.contentsId);
            }
        } else {
            Log.e("PUBLIS", "CoverUtilts:::loadBitmapAsync some parameters are null");
        }
    }

    /**
     * カスタムイメージ1のロードリクエストを発行する。
     * ロード済みかつロード中でなければカスタムイメージ1のロード完了できる状態であることを通知する。
     *
     * @param item  読み込み対象のMGOnlineContentsListItem
     * @param listener  読み込み完了後(または未ダウンロード時)に描画処理をする為のリスナー
     */
    public static void loadCustomImage1Bitmap(final MGOnlineContentsListItem item, final OnLoadBitmapListener listener) {
        // One-shot observer: it ignores notifications for other contents ids and stays registered
        // while the image is still null.
        Observer loadObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                String changedContentsId = (String)arg;
                // 通知されたカバーがこのクラスの担当するカバーでなければ何もしない
                if (!item.getContentsId().equals(changedContentsId)) {
                    return;
                }

                // １回だけ呼び出したいので、済んだらobserverはすぐに削除する
                Bitmap bitmap = item.loadImageInfoBitmapAlt();
                if (bitmap != null) {
                    // Unregisters before calling the listener, so a later notification for the
                    // same id cannot report again.
                    item.getCoverRenderer().deleteObserver(this);
                    if (bitmap != placeholderBitmap) {
                        listener.onBitmapLoaded(changedContentsId, bitmap);
                    } else {
                        listener.onBitmapUnavailable(changedContentsId);
                    }
                }
            }
        };
        // Registered before the request so that a completion notified during or right after
        // the load started below is not missed.
        item.getCoverRenderer().addObserver(loadObserver);
        item.loadImageInfoBitmapAlt();
        Bitmap bitmap = item.loadImageInfoBitmapAlt();
        // 読み込み済みの場合は即座にロード完了できる状態であることを通知する
        if (bitmap != null) {
            // Once the result is reported here the observer is no longer needed; removing it keeps
            // a later notification from calling the listener a second time.
            item.getCoverRenderer().deleteObserver(loadObserver);
            if (bitmap != placeholderBitmap) {
                listener.onBitmapLoaded(item.getContentsId(), bitmap);
            } else {
                listener.onBitmapUnavailable(item.getContentsId());
            }
        }
    }

    /**
     * カスタムイメージ2のロードリクエストを発行する。
     * ロード済みかつロード中でなければカスタムイメージ2のロード完了できる状態であることを通知する。
     *
     * @param item  読み込み対象のMGOnlineContentsListItem
     * @param listener  読み込み完了後(または未ダウンロード時)に描画処理をする為のリスナー
     */
    public static void loadCustomImage2Bitmap(final MGOnlineContentsListItem item, final OnLoadBitmapListener listener) {
        // Same flow as loadCustomImage1Bitmap, reading custom image 2 through loadImageInfoBitmap
        // instead.
        Observer loadObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                String changedContentsId = (String)arg;
                // 通知されたカバーがこのクラスの担当するカバーでなければ何もしない
                if (!item.getContentsId().equals(changedContentsId)) {
                    return;
                }

                // １回だけ呼び出したいので、済んだらobserverはすぐに削除する
                Bitmap bitmap = item.loadImageInfoBitmap();
                if (bitmap != null) {
                    item.getCoverRenderer().deleteObserver(this);
                    if (bitmap != placeholderBitmap) {
                        listener.onBitmapLoaded(changedContentsId, bitmap);
                    } else {
                        listener.onBitmapUnavailable(changedContentsId);
                    }
                }
            }
        };
        // Added before the load starts so that an early completion still reaches the observer.
        item.getCoverRenderer().addObserver(loadObserver);
        item.loadImageInfoBitmap();
        Bitmap bitmap = item.loadImageInfoBitmap();
        // 読み込み済みの場合は即座にロード完了できる状態であることを通知する
        if (bitmap != null) {
            item.getCoverRenderer().deleteObserver(loadObserver);
            if (bitmap != placeholderBitmap) {
                listener.onBitmapLoaded(item.getContentsId(), bitmap);
            } else {
                listener.onBitmapUnavailable(item.getContentsId());
            }
        }
    }

    /**
     * カバーのロードリクエストを発行する。
     * ロード済みかつロード中でなければカバーのロード完了できる状態であることを通知する。
     *
     * @param item  読み込み対象のMGOnlineContentsListItem
     * @param listener  読み込み完了後(または未ダウンロード時)に描画処理をする為のリスナー
     */
    public static void loadCoverBitmap(final MGOnlineContentsListItem item, final OnLoadBitmapListener listener) {
        // Same flow for the main cover, which is read through getCoverBitmapNoFallback both in the
        // observer and in the immediate check.
        Observer loadObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                String changedContentsId = (String) arg;
                // 通知されたカバーがこのクラスの担当するカバーでなければ何もしない
                if (!item.getContentsId().equals(changedContentsId)) {
                    return;
                }

                // １回だけ呼び出したいので、済んだらobserverはすぐに削除する
                Bitmap bitmap = item.getCoverBitmapNoFallback();
                if (bitmap != null) {
                    item.getCoverRenderer().deleteObserver(this);
                    if (bitmap != placeholderBitmap) {
                        listener.onBitmapLoaded(changedContentsId, bitmap);
                    } else {
                        listener.onBitmapUnavailable(changedContentsId);
                    }
                }
            }
        };
        // Registering first means a notification sent while loadCoverBitmap runs is not lost.
        item.getCoverRenderer().addObserver(loadObserver);
        item.loadCoverBitmap(false);
        // When reached through loadBitmapAsync, this check and any listener call made from it run
        // on the coverExecutor thread, not the main thread.
        Bitmap bitmap = item.getCoverBitmapNoFallback();

        // 読み込み済みの場合は即座にロード完了できる状態であることを通知する
        if (bitmap != null) {
            item.getCoverRenderer().deleteObserver(loadObserver);
            if (bitmap != placeholderBitmap) {
                listener.onBitmapLoaded(item.getContentsId(), bitmap);
            } else {
                listener.onBitmapUnavailable(item.getContentsId());
            }
        }
    }

    /**
     * Covers in tmp are always decoded with downsampling; readLargeTmpBitmap differs only by its
     * 300 pixel target.
     */
    public static Bitmap readTmpBitmap(String filename, MGFileManager fileManager) {
        return readScaledBitmap(filename, fileManager, "tmp", true, ScaleType.NORMAL);
    }

    public static Bitmap readLargeTmpBitmap(String filename, MGFileManager fileManager) {
        return readScaledBitmap(filename, fileManager, "tmp", true, ScaleType.LARGE);
    }

    /**
     * decodeScaled false decodes at full size; true shrinks toward the 180 pixel target.
     */
    public static Bitmap readCustomImage1(String filename, MGFileManager fileManager, boolean decodeScaled) {
        final String customImage1Dir = "tmp/custom_image1";
        return readScaledBitmap(filename, fileManager, customImage1Dir, decodeScaled, ScaleType.NORMAL);
    }

    public static Bitmap readCustomImage2(String filename, MGFileManager fileManager, boolean decodeScaled) {
        final String customImage2Dir = "tmp/custom_image2";
        return readScaledBitmap(filename, fileManager, customImage2Dir, decodeScaled, ScaleType.NORMAL);
    }

    /**
     * 指定されたフォルダ、ファイル名からbitmapを読み込み縮小処理を行い返却する
     * @param filename  読み込むファイル名
     * @param fileManager  ファイルマネージャーのインスタンス
     * @param baseDir  読み込み対象のフォルダ名
     * @param isScaled  縮小処理を行うか
     * @param scaleType  縮小サイズのタイプ（300もしくは180）
     * @return  縮小処理済みのbitmap
     */
    public static Bitmap readScaledBitmap(String filename, MGFileManager fileManager, String baseDir, boolean isScaled, ScaleType scaleType) {
        String path = baseDir + File.separatorChar + filename;
        // A missing file returns null before any stream is opened.
        if (!fileManager.exists(path)) {
            return null;
        }

        String resourcePath = MGFileManager.toFullPath(path, false);

        // データの縦横サイズを調べる
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Bounds-only pass: no pixels are decoded, only outWidth and outHeight are filled, and
        // decodeStream returns null here.
        opt.inJustDecodeBounds = true;
        opt.inScaled = false;
        FileInputStream fIn = null;
        try {
            fIn = new FileInputStream(resourcePath);
            // If the file cannot be parsed the bounds stay at -1, the size test below fails, and
            // the image is decoded with a sample size of 1.
            BitmapFactory.decodeStream(fIn, null, opt);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fIn != null) {
                try {
                    fIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        int reqSize = 180;
        if (scaleType == ScaleType.LARGE) {
            reqSize = 300;
        }

        int resizeRate = 1;
        // 縦横いずれかが必要な長さより大きい場合、長い方が必要な長さ程度になるよう縮小率(2のべき乗)を計算する
        if (opt.outHeight > reqSize || opt.outWidth > reqSize) {
            int length = reqSize;
            int anotherLength = Math.max(opt.outHeight, opt.outWidth);
            // Rounds log2(longer side / target) to the nearest integer. Example: 1200x800 with
            // target 180 gives log2(6.67) = 2.74, rounded to 3, so sample size 8 and a 150x100
            // result; 500x400 gives log2(2.78) = 1.47, rounded to 1, so sample size 2 and 250x200,
            // still above the target.
            int rate = (int)Math.round(Math.log((double)length/anotherLength) / Math.log(0.5));
            // The rate stays a power of two, matching how BitmapFactory applies inSampleSize.
            resizeRate = (int)Math.pow(2, rate);
        }

        FileInputStream fIn2 = null;
        try {
            fIn2 = new FileInputStream(resourcePath);

            BitmapFactory.Options options = new BitmapFactory.Options();
            if (isScaled) {
                options.inSampleSize = resizeRate;
            } else {
                options.inSampleSize = 1;
            }
            options.inScaled = false;
            // RGB_565 halves memory compared with ARGB_8888 at the cost of transparency.
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            Bitmap bitmap = BitmapFactory.decodeStream(fIn2, null, options);

            if (bitmap == null) {
                // A file that exists but fails to decode is removed, so the next read returns null
                // at the existence check.
                MGFileManager.deleteFile(path);
            }

            return bitmap;
        } catch (FileNotFoundException e) {
            // An open failure here, such as the file vanishing after the existence check, falls
            // through to the final null return.
            e.printStackTrace();
        } finally {
            if (fIn2 != null) {
                try {
                    fIn2.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Records when an item's cover was downloaded. A timeStamp of 0 is ignored entirely, neither
     * cached nor written to the database.
     */
    public static void setCoverTimeStamp(String contentsId, long timeStamp, MGDatabaseManager dbManager) {
        if (timeStamp == 0) {
            return;
        }
        synchronized (cacheLock) {
            if (CoverUtils.timeStampCache != null) {
                MGDatabaseManager.TimeStamps current = CoverUtils.timeStampCache.get(contentsId);
                long customImage1TS = 0;
                long customImage2TS = 0;
                if (current != null) {
                    customImage1TS = current.getCustomImage1TimeStamp();
                    customImage2TS = current.getCustomImage2TimeStamp();
                }
                // TimeStamps is rebuilt with the cover value replaced and both custom image values
                // carried over; an id with no entry starts them at 0.
                CoverUtils.timeStampCache.put(contentsId, new MGDatabaseManager.TimeStamps(timeStamp, customImage1TS, customImage2TS));
            }
            // Holding the lock across this write keeps loadTimeStamps from filling the cache
            // between the null check and the database update, which could leave the cache without
            // this value.
            dbManager.updateDownloadedCoverTimestamp(contentsId, timeStamp);
        }
    }

    public static void setCustomImage1TimeStamp(String contentsId, long timeStamp, MGDatabaseManager dbManager) {
        if (timeStamp == 0) {
            return;
        }
        synchronized (cacheLock) {
            if (CoverUtils.timeStampCache != null) {
                MGDatabaseManager.TimeStamps current = CoverUtils.timeStampCache.get(contentsId);
                long coverTS = 0;
                long customImage2TS = 0;
                if (current != null) {
                    coverTS = current.getCoverTimeStamp();
                    customImage2TS = current.getCustomImage2TimeStamp();
                }
                // Same merge for custom image 1: the cover and custom image 2 values are kept.
                CoverUtils.timeStampCache.put(contentsId, new MGDatabaseManager.TimeStamps(coverTS, timeStamp, customImage2TS));
            }
            dbManager.saveCustomImageTimestamp(contentsId, timeStamp);
        }
    }

    public static void setCustomImage2TimeStamp(String contentsId, long timeStamp, MGDatabaseManager dbManager) {
        if (timeStamp == 0) {
            return;
        }
        synchronized (cacheLock) {
            if (CoverUtils.timeStampCache != null) {
                MGDatabaseManager.TimeStamps current = CoverUtils.timeStampCache.get(contentsId);
                long coverTS = 0;
                long customImage1TS = 0;
                if (current != null) {
                    coverTS = current.getCoverTimeStamp();
                    customImage1TS = current.getCustomImage1TimeStamp();
                }
                // Same merge for custom image 2: the cover and custom image 1 values are kept.
                CoverUtils.timeStampCache.put(contentsId, new MGDatabaseManager.TimeStamps(coverTS, customImage1TS, timeStamp));
            }
            dbManager.saveCustomImage2Timestamp(contentsId, timeStamp);
        }
    }

    /**
     * filename is relative to the tmp directory, the same path getTmpCoverPath builds from a
     * contents id.
     */
    public static boolean hasTmpFile(String filename, MGFileManager fileManager) {
        return fileManager.exists("tmp" + File.separatorChar + filename);
    }

    public static String getTmpCoverPath(String contentsId) {
        return "tmp" + File.separatorChar + contentsId;
    }

    /**
     * The database is read only while the cache is null, so normally just on the first call.
     */
    public static Map<String, MGDatabaseManager.TimeStamps> loadTimeStamps(MGDatabaseManager dbManager) {
        synchronized (cacheLock) {
            if (CoverUtils.timeStampCache == null) {
                HashMap<String, MGDatabaseManager.TimeStamps> data = new HashMap<String, MGDatabaseManager.TimeStamps>();
                dbManager.loadCoverTimestamps(data);
                CoverUtils.timeStampCache = data;
            }
            // A read-only copy taken under the lock. Later setter calls do not show through it.
            return Collections.unmodifiableMap(new HashMap<String, MGDatabaseManager.TimeStamps>(CoverUtils.timeStampCache));
        }
    }

    /**
     * Outdated means the item's current cover modification time differs from the recorded download
     * timestamp; unknown items and items with time 0 are never outdated. Example: modified 1500
     * against a recorded 1200 gives true, and with no recorded entry the comparison is against 0,
     * so any nonzero time counts as outdated.
     */
    public static boolean isCoverOutdated(String contentsId, Map<String, MGDatabaseManager.TimeStamps> timeStamps) {
        MGOnlineContentsListItem content = MGContentsManager.getOnlineContentsItem(contentsId);
        if (content == null) {
            return false;
        }
        long coverModified = content.getCoverModifiedTime();
        if (coverModified == 0) {
            return false;
        } else {
            MGDatabaseManager.TimeStamps current = timeStamps.get(contentsId);
            long lastCoverUrlModified = 0;
            if (current != null) {
                lastCoverUrlModified = current.getCoverTimeStamp();
            }
            return coverModified != lastCoverUrlModified;
        }
    }

    /** deleteCoversAsync()で指定した「coverを削除する」処理が完了したときに呼び出されるリスナーのインターフェース */
    public interface DeleteCoverListener {
        /** 要求された処理が完了したときに呼び出される。@param deletedIdList 削除したカバーのcontentsIdのリスト */
        void onCoversDeleted(ArrayList<String> deletedIdList);
    }

    /**
     * カバーの一時ディレクトリ(tmp)から更新が必要になったカバーのファイルを削除する。
     * 非同期処理となるので呼び出し元で状態を管理しておくこと。
     *
     * @param contentsIdList  チェック対象のcontentsIdのリスト
     * @param dbManager  DBManagerのインスタンス
     * @param listener  非同期処理の完了を通知するリスナー
     */
    public static AsyncTask<Void, Void, Void> deleteCoversAsync(final ArrayList<String> contentsIdList, final MGDatabaseManager dbManager, final DeleteCoverListener listener) {
        // Filled on the background thread and read in onPostExecute; AsyncTask makes the
        // background writes visible to the main thread.
        final ArrayList<String> deletedIdList = new ArrayList<>();

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void[] nothing) {

                // 優先度を低めで処理させる
                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

                Map<String, MGDatabaseManager.TimeStamps> timeStamps = CoverUtils.loadTimeStamps(dbManager);
                for (String contentsId : contentsIdList) {
                    // Checked before each item, so a cancelled task stops part way with earlier
                    // files already deleted, and onPostExecute is not called after cancellation.
                    if (isCancelled()) {
                        return null;
                    }
                    if (isCoverOutdated(contentsId, timeStamps)) {
                        deletedIdList.add(contentsId);
                        // The id is recorded before the delete, and the result of the delete is
                        // not checked.
                        MGFileManager.deleteFile(CoverUtils.getTmpCoverPath(contentsId));
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                // The listener may be null; the task still deletes files in that case.
                if (listener != null) {
                    listener.onCoversDeleted(deletedIdList);
                }
            }
        };
        // Started with no parameters; the returned task lets the caller cancel it.
        task.execute();

        return task;
    }

    /**
     * @return    ロード中カバー画像(self_loadingcover)の参照を返す。
     *
     * */
    public static Bitmap getSelfLoadingCover(Context context) {
        // Decoded again when the weak reference was cleared or the bitmap was recycled; the new
        // bitmap is held in the local variable, so it cannot be collected before it is returned.
        Bitmap cover = selfCoverRef != null ? selfCoverRef.get() : null;
        if (cover == null || cover.isRecycled()) {
            cover = decodeResourceBitmap(context, R.drawable.self_loadingcover);
            selfCoverRef = new WeakReference<Bitmap>(cover);
        }
        return cover;
    }

    /**
     * @return   推薦用のロード中カバー画像(recommend_loading_cover)への参照を返す。
     *
     * */
    public static Bitmap getRecommendLoadingCover(Context context) {
        // Same weak caching for the recommendation loading cover.
        if (recommendCoverRef == null || recommendCoverRef.get() == null ||recommendCoverRef.get().isRecycled()) {
            recommendCoverRef = new WeakReference<Bitmap>(decodeResourceBitmap(context, R.drawable.recommend_loading_cover));
        }
        return recommendCoverRef.get();
    }

    /**
     * @return    ロード中カバー(self_loadingcover)のDrawableの参照を返す。
     *
     * */
    public static Drawable getLoadingCoverDrawable(Context context) {
        // Created from the first caller's context resources and shared afterwards.
        if (loadingCoverDrawable == null) {
            loadingCoverDrawable = context.getResources().getDrawable(R.drawable.self_loadingcover);
        }
        return loadingCoverDrawable;
    }

    /**
     * 取得したカバーの種類を表す
     *
     */
    public enum CoverType {
        /**
         * Selects which image loadBitmapAsync fetches for an item.
         */
        COVER,
        CUSTOM_IMAGE1,
        CUSTOM_IMAGE2
    }
}
