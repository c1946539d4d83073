/*
 * Downloads video files into a cache subdirectory and reports results through a listener. Each URL
 * maps to a file named by Sha1.generate of the URL, so isCached, deleteFile and cache agree on the
 * location. cache runs on a new thread: it frees space if needed, reports an existing file at
 * once, or streams the URL into a temporary file that is renamed to the final name once complete.
 * sendSuccess and sendFailure post to the shared handler, so callbacks run on its thread rather
 * than the download thread.
 */
package com.jalreza.nativead.video;

import com.talbeza.android.util.DebugLogger;

import android.content.Context;
import android.os.Handler;

import com.jalreza.common.Log;
import com.jalreza.common.Sha1;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

public class AdstirNativeVideoCache {

    public static final String cacheDirName = "adstir_native_video_cache";
    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that first
     * initializes this class. That thread must have a Looper.
     */
    public static Handler handler = new Handler();

    /**
     * Returns false when the file is absent, cannot be deleted, or its path or name cannot be
     * built.
     */
    public static boolean deleteFile(Context context, String url) {
        try {
            File cacheFile = getCachePath(context);
            File file = new File(cacheFile, Sha1.generate(url));

            return file.delete();

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Any exception while building the path or name is reported as not cached.
     */
    public static boolean isCached(Context context, String url) {
        try {
            File cacheFile = getCachePath(context);
            File file = new File(cacheFile, Sha1.generate(url));

            return file.exists() ? true : false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns at once. The listener gets one success or failure callback per call, except when
     * context is null, which only logs.
     */
    public static void cache(
            final Context context,
            final String url,
            final AdstirNativeVideoCacheListener listener
    ) {
            Thread video_cache=new Thread((new Runnable() {
                @Override
                public void run() {

                    if (context == null) {
                        Log.d("NativeVideoView has already released ");
                        return;
                    }
                    // When free space is short, the whole cache is cleared before one recheck, so
                    // other cached videos are lost too.
                    if (!hasFreeSpace(context)) {
                        deleteAll(context);
                        if (!hasFreeSpace(context)) {
                            sendFailure(listener, ErrorCode.NO_FREE_SPACE);
                            return;
                        }
                    }

                    String filename;
                    try {
                        filename = getFilename(url);
                    } catch (UnsupportedEncodingException e) {
                        sendFailure(listener, ErrorCode.INCORRECT_FILE_NAME);
                        return;
                    } catch (NoSuchAlgorithmException e) {
                        sendFailure(listener, ErrorCode.INCORRECT_FILE_NAME);
                        return;
                    }
                    // The thread id in the temporary name keeps concurrent downloads of the same
                    // URL from writing to one temporary file.
                    String tmpFilename = DebugLogger.withSuffix(filename,
                            "." + Thread.currentThread().getId() + ".tmp");
                    File cacheFile = getCachePath(context);
                    File tmpFile = new File(cacheFile, tmpFilename);

                    // A leftover temporary file with this name is removed before writing.
                    if (tmpFile.exists()) {
                        tmpFile.delete();
                    }

                    File file = new File(cacheFile, filename);
                    // An existing final file counts as cached and is reported without downloading.
                    if (file.exists()) {
                        sendSuccess(file.toString(), listener);
                        return;
                    }

                    InputStream is = null;
                    BufferedInputStream bis = null;
                    FileOutputStream fos = null;
                    BufferedOutputStream bos = null;
                    try {
                        URL urlConnection = null;
                        try {
                            urlConnection = new URL(url);
                        } catch (Exception e) {
                            Log.e(e);
                            sendFailure(listener, ErrorCode.INCORRECT_URL);
                            return;
                        }
                        try {
                            is = urlConnection.openStream();
                        } catch (IOException e) {
                            Log.e(e);
                            sendFailure(listener, ErrorCode.OPEN_STREAM_ERROR);
                            return;
                        }
                        bis = new BufferedInputStream(is);
                        fos = new FileOutputStream(tmpFile);
                        bos = new BufferedOutputStream(fos);

                        // Copies in 256-byte chunks until read returns -1 at end of stream.
                        byte[] datas = new byte[256];
                        int size;
                        while ((size = bis.read(datas)) != -1) {
                            bos.write(datas, 0, size);
                        }
                        bos.flush();

                        // Writing under the temporary name and renaming at the end keeps a partial
                        // download from appearing under the final name that isCached checks.
                        File renamedFile = new File(cacheFile, filename);
                        if (!tmpFile.renameTo(renamedFile)) {
                            throw new IOException("rename failed");
                        }
                        try {
                            if (is != null) {
                                is.close();
                            }
                            bis.close();
                            fos.close();
                            bos.close();
                        } catch (Exception e) {
                            Log.e(e);
                        }
                        sendSuccess(renamedFile.getAbsolutePath(), listener);
                        return;
                    } catch (Exception e) {
                        Log.e(e);
                        try {
                            if (tmpFile.exists()) {
                                tmpFile.delete();
                            }
                        } catch (Exception ex) {
                            Log.e(ex);
                        }
                        sendFailure(listener, ErrorCode.VIDEO_CACHE_ERROR);
                        return;
                    } finally {
                        try {
                            if (is != null) {
                                is.close();
                            }
                            if (bis != null) {
                                bis.close();
                            }
                            if (fos != null) {
                                fos.close();
                            }
                            if (bos != null) {
                                bos.close();
                            }
                        } catch (Exception e) {
                            Log.e(e);
                        }
                    }
                }
            }));
            video_cache.start();
    }

    /**
     * Returns true only when every entry in the cache directory was deleted; an empty directory
     * gives true.
     */
    public static boolean deleteAll(Context context) {
        File cacheFilePath = getCachePath(context);
        File[] files = cacheFilePath.listFiles();
        int deleted = 0;
        for (File file : files) {
            if (file.delete()) {
                deleted++;
            }
        }
        return deleted == files.length;
    }

    /**
     * Uses the internal cache directory, or the external one when that is null, and creates the
     * subdirectory if missing. The mkdir result is not checked.
     */
    public static File getCachePath(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getExternalCacheDir();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(cacheDir.getAbsolutePath()).append("/").append(cacheDirName);
        File file = new File(sb.toString());
        file.mkdir();
        return file;
    }

    public static String getFilename(String url)
            throws UnsupportedEncodingException, NoSuchAlgorithmException {
        return Sha1.generate(url);
    }

    // Free space must be larger than 1 MB(MB_BORDER)
    private static final long MB_BORDER = 1048576; // 1MB

    /**
     * Measures free space on the volume of the files directory, not the cache directory.
     */
    public static boolean hasFreeSpace(Context context) {
        File filesDir = context.getFilesDir();
        long size = filesDir.getFreeSpace();

        return size > MB_BORDER;
    }

    /**
     * The listener null check runs on the handler thread, so callers may pass null to skip
     * notification.
     */
    public static void sendFailure(final AdstirNativeVideoCacheListener listener,
                                    final ErrorCode code
    ) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.cacheFailed(code);
                }
            }
        });
    }


    public static void sendSuccess(final String path, final AdstirNativeVideoCacheListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.cacheCompleted(path);
                }
            }
        });
    }
}
