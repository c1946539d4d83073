package com.talbeza.android.sh_onepiece;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGTaskManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads content packages one at a time, in the order asked, and unpacks each into its
 * content directory. A package is a zip; its entries become the files of the directory.
 * <p>
 * Every event goes to the request's {@link IMGDownloadManager}: progress while the package
 * arrives (0 to 90 percent) and while it is unpacked (90 to 100), a start-file and a
 * finish-file event for each unpacked file, and one end event with the result: 0, -7 when
 * stopped, -11 when the connection was lost (the request can be made again to resume), or the
 * failing code.
 */
public class MGDownloadService extends Service {

    /** End code of a stopped download. */
    public static final int RESULT_CANCELLED = -7;
    /** End code of a download stopped by a lost connection. */
    public static final int RESULT_SUSPENDED = -11;
    /** End code of a package that is not a readable zip. */
    public static final int RESULT_BROKEN_PACKAGE = -1002;

    private static final int NOTIFY_DOWNLOADING = 0;
    private static final int NOTIFY_DOWNLOADED = 1;
    private static final int NOTIFY_START_FILE = 2;
    private static final int NOTIFY_FINISH_FILE = 3;

    /** Share of the progress bar taken by the transfer; the rest is unpacking. */
    private static final int TRANSFER_SHARE = 90;

    /** One request. */
    private static final class Job implements MGTaskManager.Cancellable {
        String contentId;
        /** Package URL, or null when the package came as data. */
        String url;
        byte[] data;
        int offset;
        int length;
        long size;
        String targetDir;
        String packageName;
        boolean withAuth;
        boolean resume;
        boolean keepPackage;
        IMGDownloadManager callback;
        volatile int progress;
        volatile boolean stopped;
        volatile boolean deleteFiles;

        @Override
        public boolean isCancelled() {
            return stopped;
        }
    }

    /** Waiting requests, in order. Guarded by itself, as is {@link #current}. */
    private final LinkedList<Job> queue = new LinkedList<Job>();
    private Job current;
    /** One thread: a task takes the queue's head when it runs. */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    private final IMGDownloadService.Stub binder = new IMGDownloadService.Stub() {

        /**
         * Queues a package download.
         *
         * @param paramString1 content id
         * @param paramString2 package URL (a store path or a full URL)
         * @param paramLong    package size in bytes if known (checked against the free space), else 0
         * @param paramString3 content directory
         * @param paramString4 file name of the package in the content directory while it is unpacked
         * @param paramBoolean1 send the account's session token
         * @param paramBoolean2 keep the files already in the directory (resume); else it is emptied first
         * @param paramInt     1 puts the request at the head of the queue, 0 at its end
         * @return 0 when queued, 1 when that content is already queued or downloading
         */
        @Override
        public int startDownload(String paramString1, String paramString2, long paramLong, String paramString3, String paramString4,
                boolean paramBoolean1, IMGDownloadManager paramIMGDownloadManager, boolean paramBoolean2, int paramInt) {
            Job job = new Job();
            job.contentId = paramString1;
            job.url = paramString2;
            job.size = paramLong;
            job.targetDir = paramString3;
            job.packageName = paramString4;
            job.withAuth = paramBoolean1;
            job.callback = paramIMGDownloadManager;
            job.resume = paramBoolean2;
            return enqueue(job, paramInt == 1);
        }

        /**
         * Queues the unpacking of a package already in hand.
         *
         * @param paramString1 content id
         * @param paramArrayOfByte bytes holding the package
         * @param paramInt1    offset of the package in the bytes
         * @param paramString2 content directory
         * @param paramString3 file name the package is written to in the content directory
         * @param paramBoolean1 keep the files already in the directory; else it is emptied first
         * @param paramBoolean2 keep the package file after unpacking
         * @param paramInt2    1 puts the request at the head of the queue, 0 at its end
         * @param paramInt3    length of the package in the bytes
         * @return as {@link #startDownload}
         */
        @Override
        public int startDownloadWithData(String paramString1, byte[] paramArrayOfByte, int paramInt1, String paramString2, String paramString3,
                boolean paramBoolean1, IMGDownloadManager paramIMGDownloadManager, boolean paramBoolean2, int paramInt2, int paramInt3) {
            Job job = new Job();
            job.contentId = paramString1;
            job.data = paramArrayOfByte;
            job.offset = paramInt1;
            job.length = paramInt3;
            job.size = paramInt3;
            job.targetDir = paramString2;
            job.packageName = paramString3;
            job.resume = paramBoolean1;
            job.callback = paramIMGDownloadManager;
            job.keepPackage = paramBoolean2;
            return enqueue(job, paramInt2 == 1);
        }

        /**
         * Stops a content's download. A queued request is dropped at once and ends with -7; a
         * running one ends with -7 as soon as its thread sees the stop.
         *
         * @param paramBoolean delete the content directory once stopped
         * @return 0 when it was queued, 1 when it was running, -1 when it was not there
         */
        @Override
        public int stopDownload(String paramString, boolean paramBoolean) {
            Job dropped = null;
            int remaining;
            synchronized (queue) {
                if (current != null && current.contentId.equals(paramString)) {
                    current.deleteFiles = paramBoolean;
                    current.stopped = true;
                    return 1;
                }
                for (Iterator<Job> it = queue.iterator(); it.hasNext(); ) {
                    Job job = it.next();
                    if (job.contentId.equals(paramString)) {
                        it.remove();
                        dropped = job;
                        break;
                    }
                }
                remaining = queue.size();
            }
            if (dropped == null) {
                return -1;
            }
            if (paramBoolean) {
                MGFileManager.deleteFile(dropped.targetDir);
            }
            report(dropped, null, NOTIFY_DOWNLOADED, RESULT_CANCELLED, dropped.progress, remaining);
            return 0;
        }

        /** True while the content's package is being downloaded or unpacked. */
        @Override
        public boolean checkDownload(String paramString) {
            synchronized (queue) {
                return current != null && current.contentId.equals(paramString);
            }
        }

        /** True when the content's request waits in the queue. */
        @Override
        public boolean checkQueued(String paramString) {
            synchronized (queue) {
                for (Job job : queue) {
                    if (job.contentId.equals(paramString)) {
                        return true;
                    }
                }
                return false;
            }
        }

        /**
         * True when a file (a path in the content directory) of the content being downloaded or
         * queued is already unpacked.
         */
        @Override
        public boolean checkDownloadFile(String paramString1, String paramString2) {
            Job job = find(paramString1);
            return job != null && new File(job.targetDir, paramString2).isFile();
        }

        /**
         * Fills the list with the content ids of the running and queued requests, in order. A
         * callback given takes the place of theirs.
         *
         * @return the number of ids
         */
        @Override
        public int listDownloads(IMGDownloadManager paramIMGDownloadManager, List<String> paramList) {
            for (Job job : jobs(paramIMGDownloadManager)) {
                paramList.add(job.contentId);
            }
            return paramList.size();
        }

        /**
         * Fills the list with a Bundle per running and queued request: "contentId" (String),
         * "progress" (int) and "running" (boolean). A callback given takes the place of theirs.
         *
         * @return the number of bundles
         */
        @Override
        public int listDownloadItems(IMGDownloadManager paramIMGDownloadManager, List paramList) {
            Job running;
            synchronized (queue) {
                running = current;
            }
            for (Job job : jobs(paramIMGDownloadManager)) {
                Bundle item = new Bundle();
                item.putString("contentId", job.contentId);
                item.putInt("progress", job.progress);
                item.putBoolean("running", job == running);
                paramList.add(item);
            }
            return paramList.size();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        List<Job> dropped;
        synchronized (queue) {
            dropped = new ArrayList<Job>(queue);
            queue.clear();
            if (current != null) {
                current.stopped = true;
            }
        }
        for (Job job : dropped) {
            report(job, null, NOTIFY_DOWNLOADED, RESULT_CANCELLED, job.progress, 0);
        }
        worker.shutdown();
        super.onDestroy();
    }

    private int enqueue(Job job, boolean first) {
        synchronized (queue) {
            if (find(job.contentId) != null) {
                return 1;
            }
            if (first) {
                queue.addFirst(job);
            } else {
                queue.addLast(job);
            }
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                runNext();
            }
        });
        return 0;
    }

    /** The running or queued request of a content, or null. */
    private Job find(String contentId) {
        synchronized (queue) {
            if (current != null && current.contentId.equals(contentId)) {
                return current;
            }
            for (Job job : queue) {
                if (job.contentId.equals(contentId)) {
                    return job;
                }
            }
            return null;
        }
    }

    /** The running request and the queued ones, in order; each takes the callback if one is given. */
    private List<Job> jobs(IMGDownloadManager callback) {
        List<Job> jobs = new ArrayList<Job>();
        synchronized (queue) {
            if (current != null) {
                jobs.add(current);
            }
            jobs.addAll(queue);
            if (callback != null) {
                for (Job job : jobs) {
                    job.callback = callback;
                }
            }
        }
        return jobs;
    }

    /** Runs the request at the head of the queue, if any. */
    private void runNext() {
        Job job;
        synchronized (queue) {
            job = queue.poll();
            if (job == null) {
                return;
            }
            current = job;
        }
        int result;
        try {
            result = run(job);
        } catch (RuntimeException e) {
            Log.e("PUBLIS", "MGDownloadService: download of " + job.contentId + " failed", e);
            result = RESULT_BROKEN_PACKAGE;
        }
        int remaining;
        synchronized (queue) {
            current = null;
            remaining = queue.size();
        }
        if (result == RESULT_CANCELLED && job.deleteFiles) {
            MGFileManager.deleteFile(job.targetDir);
        }
        report(job, null, NOTIFY_DOWNLOADED, result, result == 0 ? 100 : job.progress, remaining);
    }

    /** Fetches (or writes) the package and unpacks it; returns the end code. */
    private int run(final Job job) {
        File dir = new File(job.targetDir);
        if (!job.resume) {
            MGFileManager.deleteFile(dir.getAbsolutePath());
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return -1001;
        }
        if (job.size > 0 && !MGFileManager.hasFreeSpace(job.size)) {
            return -1000;
        }
        progress(job, 0);
        File packageFile = new File(dir, job.packageName);
        if (job.url != null) {
            MGConnectionManager.MGResponse response = MGConnectionManager.download(job.url, packageFile.getAbsolutePath(), null,
                    job.withAuth, new MGConnectionManager.DownloadProgressNotifycationListener() {
                        @Override
                        public void onProgress(int progress) {
                            progress(job, progress * TRANSFER_SHARE / 100);
                        }
                    }, job, ((PBApplication) getApplication()).getFileManager(), -1, -1, job.stopped);
            if ("L08".equals(response.resultCode)) {
                return job.stopped ? RESULT_CANCELLED : RESULT_SUSPENDED;
            }
            int code = MGConnectionManager.getErrorCode(response.resultCode);
            if (code != 0) {
                return code;
            }
        } else if (!write(job, packageFile)) {
            return -1001;
        }
        if (job.stopped) {
            return RESULT_CANCELLED;
        }
        int result = unpack(job, packageFile, dir);
        if (!job.keepPackage) {
            packageFile.delete();
        }
        return result;
    }

    /** Writes a package given as data into its file. */
    private static boolean write(Job job, File packageFile) {
        try {
            OutputStream out = new FileOutputStream(packageFile);
            try {
                out.write(job.data, job.offset, job.length);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            Log.e("PUBLIS", "MGDownloadService: cannot write " + packageFile, e);
            return false;
        }
    }

    /**
     * Unpacks the package into the directory, entry by entry, with a start-file and a
     * finish-file event for each file.
     */
    private int unpack(Job job, File packageFile, File dir) {
        long total = packageFile.length();
        ZipInputStream zin = null;
        try {
            CountingInputStream counter = new CountingInputStream(new FileInputStream(packageFile));
            zin = new ZipInputStream(new BufferedInputStream(counter));
            String dirPath = dir.getCanonicalPath() + File.separator;
            boolean any = false;
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                if (job.stopped) {
                    return RESULT_CANCELLED;
                }
                File out = new File(dir, entry.getName());
                if (!out.getCanonicalPath().startsWith(dirPath)) {
                    Log.e("PUBLIS", "MGDownloadService: entry outside the content directory: " + entry.getName());
                    return RESULT_BROKEN_PACKAGE;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (!parent.isDirectory() && !parent.mkdirs()) {
                    return -1001;
                }
                report(job, entry.getName(), NOTIFY_START_FILE, 0, job.progress, 0);
                OutputStream os = new FileOutputStream(out);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = zin.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                } finally {
                    os.close();
                }
                any = true;
                if (total > 0) {
                    progress(job, TRANSFER_SHARE + (int) (counter.count * (100 - TRANSFER_SHARE) / total));
                }
                report(job, entry.getName(), NOTIFY_FINISH_FILE, 0, job.progress, 0);
            }
            return any ? 0 : RESULT_BROKEN_PACKAGE;
        } catch (IOException e) {
            Log.e("PUBLIS", "MGDownloadService: cannot unpack " + packageFile, e);
            return MGFileManager.hasFreeSpace(1024 * 1024) ? RESULT_BROKEN_PACKAGE : -1000;
        } finally {
            if (zin != null) {
                try {
                    zin.close();
                } catch (IOException e) {
                    // nothing left to do with a stream being closed
                }
            }
        }
    }

    /** Sends a progress event when the percentage went up. */
    private void progress(Job job, int progress) {
        if (progress < job.progress || (progress == job.progress && progress != 0)) {
            return;
        }
        job.progress = Math.min(progress, 100);
        int remaining;
        synchronized (queue) {
            remaining = queue.size();
        }
        report(job, null, NOTIFY_DOWNLOADING, 0, job.progress, remaining);
    }

    private static void report(Job job, String fileName, int notifyType, int errorCode, int progress, int remaining) {
        IMGDownloadManager callback = job.callback;
        if (callback == null) {
            return;
        }
        try {
            callback.onDownloadNotify(job.contentId, fileName, notifyType, errorCode, progress, remaining);
        } catch (RemoteException e) {
            Log.w("PUBLIS", "MGDownloadService: callback of " + job.contentId + " is gone", e);
            job.callback = null;
        }
    }

    /** Counts the bytes read through it, for the unpacking progress. */
    private static final class CountingInputStream extends FilterInputStream {
        long count;

        CountingInputStream(InputStream in) {
            super(in);
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            if (b != -1) {
                count++;
            }
            return b;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int n = super.read(b, off, len);
            if (n > 0) {
                count += n;
            }
            return n;
        }

        @Override
        public long skip(long n) throws IOException {
            long skipped = super.skip(n);
            count += skipped;
            return skipped;
        }
    }
}
