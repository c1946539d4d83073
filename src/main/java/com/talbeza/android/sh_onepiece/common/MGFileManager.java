package com.talbeza.android.sh_onepiece.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.util.Log;

import com.talbeza.android.sh_onepiece.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Storage of the downloaded contents and of the app's own files. Contents go to the download
 * target, one of the storage paths (the app's files directory or its directories on external
 * volumes, each ending in DIR_SUFFIX). A path given relative is taken under the download target,
 * or under the app's files directory where a method's {@code internal} flag is true.
 * The manager also watches the volumes and tells the screens, by broadcast, when the download
 * target can no longer be used.
 */
public class MGFileManager {

    /** Every storage path ends with this directory, which holds the contents. */
    public static final String DIR_SUFFIX = File.separator + "contents";
    /** The app's files directory, in which each storage path's DIR_SUFFIX directory sits. */
    public static final String SUB_DIR_SUFFIX = File.separator + "files";

    /** Broadcast when no storage can be used any more. */
    public static final String ACTION_STORAGE_UPDATE_RESULT_ERROR =
            "com.talbeza.android.sh_onepieceStorageManager.ACTION_STORAGE_UPDATE_RESULT_ERROR";
    /** Broadcast by the setting screen when the user leaves it with an unusable target. */
    public static final String ACTION_STORAGE_UPDATE_RESULT_FINISH_REQUEST =
            "com.talbeza.android.sh_onepieceStorageManager.ACTION_STORAGE_UPDATE_RESULT_FINISH_REQUEST";
    /** Broadcast when the download target is lost but another storage can be chosen. */
    public static final String ACTION_STORAGE_UPDATE_RESULT_SETTING_REQUEST =
            "com.talbeza.android.sh_onepieceStorageManager.ACTION_STORAGE_UPDATE_RESULT_SETTING_REQUEST";
    /** Broadcast when a volume was removed without being unmounted. */
    public static final String ACTION_STORAGE_BAD_REMOVAL =
            "com.talbeza.android.sh_onepieceStorageManager.ACTION_STORAGE_BAD_REMOVAL";

    /** Outcome of checking the download target. */
    public enum StorageUpdateResult {
        /** The download target can be used. */
        SUCCESS,
        /** The download target cannot be used, but another storage can: the user has to choose. */
        SETTING_REQUEST,
        /** No storage can be used. */
        ERROR
    }

    private static Context context;

    /** While the setting screen is shown it checks the storages itself, so no broadcast is sent. */
    private volatile boolean settingScreenActive = false;

    public MGFileManager(Context context) {
        MGFileManager.context = context.getApplicationContext();
        MGFileManager.context.registerReceiver(new MediaReceiver(), getStorageChangeIntentFilter());
    }

    /** Turns volume events into the storage broadcasts MainActivity listens to. */
    private class MediaReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (settingScreenActive) {
                return;
            }
            if (Intent.ACTION_MEDIA_BAD_REMOVAL.equals(intent.getAction())) {
                notifyScreens(ACTION_STORAGE_BAD_REMOVAL);
                return;
            }
            StorageUpdateResult result = updateStorage(false);
            if (result == StorageUpdateResult.ERROR) {
                notifyScreens(ACTION_STORAGE_UPDATE_RESULT_ERROR);
            } else if (result == StorageUpdateResult.SETTING_REQUEST) {
                notifyScreens(ACTION_STORAGE_UPDATE_RESULT_SETTING_REQUEST);
            }
        }
    }

    private static void notifyScreens(String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /** The storage broadcasts of this manager (and of the setting screen). */
    public static IntentFilter createStorageIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_STORAGE_UPDATE_RESULT_ERROR);
        filter.addAction(ACTION_STORAGE_UPDATE_RESULT_FINISH_REQUEST);
        filter.addAction(ACTION_STORAGE_UPDATE_RESULT_SETTING_REQUEST);
        filter.addAction(ACTION_STORAGE_BAD_REMOVAL);
        return filter;
    }

    /** The system's volume events (mounted, unmounted, removed, ejected, shared). */
    public static IntentFilter getStorageChangeIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_SHARED);
        filter.addDataScheme("file");
        return filter;
    }

    /** Tells the manager whether the download target setting screen is shown. */
    public void setSettingScreenActive(boolean active) {
        settingScreenActive = active;
    }

    /**
     * Checks the download target: SUCCESS when it can be used, SETTING_REQUEST when it cannot but
     * another storage can, ERROR when none can.
     *
     * @param createIfMissing make the target directory first when it does not exist
     */
    public StorageUpdateResult updateStorage(boolean createIfMissing) {
        String target = getDownloadTargetPath();
        if (createIfMissing) {
            new File(target).mkdirs();
        }
        if (isStorageUsable(target, true)) {
            return StorageUpdateResult.SUCCESS;
        }
        return getEnabledStoragePaths().isEmpty() ? StorageUpdateResult.ERROR : StorageUpdateResult.SETTING_REQUEST;
    }

    /** True when the download target can be used (its directory is made if missing). */
    public boolean isStorageReady() {
        return updateStorage(true) == StorageUpdateResult.SUCCESS;
    }

    // ----- storage paths ----- //

    /**
     * The chosen download target (the setting screen stores it under setting_key_download_target),
     * or the app's files directory's storage path when none was chosen.
     */
    public static String getDownloadTargetPath() {
        String path = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.setting_key_download_target), null);
        if (path == null || path.length() == 0) {
            path = context.getFilesDir().getAbsolutePath() + DIR_SUFFIX;
        }
        return path;
    }

    /** The storage types that have at least one storage path. */
    public static StorageType[] getAvailableStorageTypes() {
        List<StorageType> types = new ArrayList<StorageType>();
        for (StorageType type : StorageType.values()) {
            if (!getStoragePathsOf(type, false).isEmpty()) {
                types.add(type);
            }
        }
        return types.toArray(new StorageType[types.size()]);
    }

    /**
     * The storage paths of one type on the volumes now mounted. Their directories are made where
     * the volume allows.
     *
     * @param enabledOnly only the paths that can be written to
     */
    public static List<String> getStoragePathsOf(StorageType type, boolean enabledOnly) {
        List<String> paths = new ArrayList<String>();
        List<File> dirs = new ArrayList<File>();
        if (type == StorageType.DEFAULT) {
            dirs.add(context.getFilesDir());
        } else {
            for (File dir : context.getExternalFilesDirs(null)) {
                if (dir == null) {
                    continue;
                }
                String state = Environment.getExternalStorageState(dir);
                if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                    dirs.add(dir);
                }
            }
        }
        for (File dir : dirs) {
            String path = dir.getAbsolutePath() + DIR_SUFFIX;
            new File(path).mkdirs();
            if (enabledOnly && !isStorageUsable(path, true)) {
                continue;
            }
            paths.add(path);
        }
        return paths;
    }

    /** The storage paths of every type on the volumes now mounted. */
    public static List<String> getAllStoragePaths() {
        List<String> paths = new ArrayList<String>();
        for (StorageType type : StorageType.values()) {
            paths.addAll(getStoragePathsOf(type, false));
        }
        return paths;
    }

    /** The storage paths that can be written to. */
    public static List<String> getEnabledStoragePaths() {
        List<String> paths = new ArrayList<String>();
        for (StorageType type : StorageType.values()) {
            paths.addAll(getStoragePathsOf(type, true));
        }
        return paths;
    }

    /**
     * True when the storage path is a directory that exists (its volume is mounted) and, if
     * asked, can be written to.
     */
    public static boolean isStorageUsable(String path, boolean requireWritable) {
        File dir = new File(path);
        return dir.isDirectory() && (!requireWritable || dir.canWrite());
    }

    /**
     * The full path of a path: an absolute path as it is, a relative one under the download
     * target, or under the app's files directory when internal.
     */
    public static String toFullPath(String path, boolean internal) {
        if (path.startsWith(File.separator)) {
            return path;
        }
        String root = internal ? context.getFilesDir().getAbsolutePath() : getDownloadTargetPath();
        return root + File.separator + path;
    }

    /** A directory of that name in the app's cache directory, which the system may empty. */
    public static String getCacheDirectoryPath(String name) {
        return new File(context.getCacheDir(), name).getAbsolutePath();
    }

    /** Makes the directory (and its parents) if missing; true when it exists afterwards. */
    public static boolean ensureDirectory(String path, boolean internal) {
        File dir = new File(toFullPath(path, internal));
        return dir.isDirectory() || dir.mkdirs();
    }

    // ----- free space ----- //

    /** Bytes free for the app on the download target's volume. */
    public static long getFreeSpace() {
        return freeSpaceOf(getDownloadTargetPath());
    }

    /** True when the download target's volume has at least that many bytes free. */
    public static boolean hasFreeSpace(long size) {
        return getFreeSpace() >= size;
    }

    /** The free space of the path's volume as display text, such as "1.2 GB". */
    public static String getFreeSizeText(Context context, String path) {
        return Formatter.formatFileSize(context, freeSpaceOf(path));
    }

    /** Free bytes of the volume the path is on, measured at its nearest existing directory. */
    private static long freeSpaceOf(String path) {
        File file = new File(path);
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        return (file == null) ? 0 : file.getUsableSpace();
    }

    /** Size in bytes of a file, or of all files under a directory. */
    public static long getSize(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    // ----- files ----- //

    /** True when a file or directory exists at the path. */
    public static boolean exists(String path) {
        return new File(toFullPath(path, false)).exists();
    }

    /** The whole content of a file. */
    public byte[] readFile(String path) throws IOException {
        InputStream in = new FileInputStream(toFullPath(path, false));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copyStream(in, out, null);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Copies a file, or a directory with everything under it, into the target directory under
     * its own name; existing files there are overwritten.
     */
    public static void copy(String sourcePath, String targetDir) throws IOException {
        File source = new File(sourcePath);
        copyTo(source, new File(targetDir, source.getName()));
    }

    private static void copyTo(File source, File target) throws IOException {
        if (source.isDirectory()) {
            if (!target.isDirectory() && !target.mkdirs()) {
                throw new IOException("cannot make " + target);
            }
            File[] children = source.listFiles();
            if (children == null) {
                throw new IOException("cannot list " + source);
            }
            for (File child : children) {
                copyTo(child, new File(target, child.getName()));
            }
            return;
        }
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                copyStream(in, out, null);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /** Deletes a file, or a directory with everything under it; true when nothing is left. */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        return delete(new File(toFullPath(path, false)));
    }

    private static boolean delete(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete() || !file.exists();
    }

    /** Deletes the directory of a downloaded content. */
    public static boolean deleteContentFile(String contentId) {
        return deleteFile(toFullPath(contentId, false));
    }

    /** True for a regular file that is not empty. */
    public static boolean isValidContentsFile(String path, boolean internal) {
        File file = new File(toFullPath(path, internal));
        return file.isFile() && file.length() > 0;
    }

    /**
     * True when the content's directory holds at least one valid contents file.
     *
     * @throws IOException when the directory exists but cannot be read
     */
    public boolean checkContentFile(String contentId) throws IOException {
        File dir = new File(toFullPath(contentId, false));
        if (!dir.isDirectory()) {
            return false;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            throw new IOException("cannot list " + dir);
        }
        for (File file : files) {
            if (isValidContentsFile(file.getAbsolutePath(), false)) {
                return true;
            }
        }
        return false;
    }

    // ----- unpacking ----- //

    /**
     * Unpacks a zip archive into the target directory. Fails on an entry that would land outside
     * it, and stops (false) when the cancellable says so.
     */
    public static boolean unzipFile(String zipPath, String targetDir, MGTaskManager.Cancellable cancellable) {
        ZipInputStream zin = null;
        try {
            File dir = new File(targetDir);
            String dirPath = dir.getCanonicalPath() + File.separator;
            zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)));
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                if (cancellable != null && cancellable.isCancelled()) {
                    return false;
                }
                File out = new File(dir, entry.getName());
                if (!out.getCanonicalPath().startsWith(dirPath)) {
                    Log.e("PUBLIS", "MGFileManager::unzipFile entry outside target: " + entry.getName());
                    return false;
                }
                if (entry.isDirectory()) {
                    if (!out.isDirectory() && !out.mkdirs()) {
                        return false;
                    }
                    continue;
                }
                File parent = out.getParentFile();
                if (!parent.isDirectory() && !parent.mkdirs()) {
                    return false;
                }
                OutputStream os = new FileOutputStream(out);
                try {
                    if (!copyStream(zin, os, cancellable)) {
                        return false;
                    }
                } finally {
                    os.close();
                }
            }
            return true;
        } catch (IOException e) {
            Log.e("PUBLIS", "MGFileManager::unzipFile failed: " + zipPath, e);
            return false;
        } finally {
            closeQuietly(zin);
        }
    }

    /**
     * Unpacks a gzip file into the destination file. The source is a path, a file:// URL or a
     * file:///android_asset/ URL. Stops (false) when the cancellable says so.
     */
    public static boolean decompressFile(String source, String destination, MGTaskManager.Cancellable cancellable) {
        InputStream in = null;
        try {
            in = openSource(source);
            in = new GZIPInputStream(new BufferedInputStream(in));
            OutputStream out = new FileOutputStream(destination);
            try {
                return copyStream(in, out, cancellable);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e("PUBLIS", "MGFileManager::decompressFile failed: " + source, e);
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    private static InputStream openSource(String source) throws IOException {
        final String assetPrefix = "file:///android_asset/";
        if (source.startsWith(assetPrefix)) {
            return context.getAssets().open(source.substring(assetPrefix.length()));
        }
        if (source.startsWith("file://")) {
            return new FileInputStream(Uri.parse(source).getPath());
        }
        return new FileInputStream(source);
    }

    /** Copies the stream to its end; false when cancelled on the way. */
    private static boolean copyStream(InputStream in, OutputStream out, MGTaskManager.Cancellable cancellable) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            if (cancellable != null && cancellable.isCancelled()) {
                return false;
            }
            out.write(buffer, 0, read);
        }
        return true;
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                // nothing left to do with a stream being closed
            }
        }
    }
}
