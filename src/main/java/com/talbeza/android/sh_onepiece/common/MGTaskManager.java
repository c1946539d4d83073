package com.talbeza.android.sh_onepiece.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.util.CoverUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background work (cover and custom image downloads) on a small thread pool, and declares
 * the listener types of the app's background requests.
 */
public class MGTaskManager {

    /** Status passed to {@link GetCoverImageListener} for a stored image. */
    public static final String STATUS_OK = "000";

    /** Asked by long work whether to stop. */
    public interface Cancellable {
        boolean isCancelled();
    }

    /** Result of a purchase or download request for a content. */
    public interface ConnectionNotifyListener {
        /** A content bought together with the requested one. */
        class SubContent {
            public final String productId;
            public final String title;
            public final String issueNumber;

            public SubContent(String productId, String title, String issueNumber) {
                this.productId = productId;
                this.title = title;
                this.issueNumber = issueNumber;
            }
        }

        /**
         * @param requestType kind of request
         * @param errorCode   0 on success
         * @return true when the listener handled the notice
         */
        boolean onConnectionNotify(int requestType, int errorCode, String contentsId, MGLightContentsListItem item,
                List<SubContent> subContents);
    }

    /** End of a contents list (or contents info) request. */
    public interface GetContentsListConnectionListener {
        void onGetContentsList(int errorCode, String message);
    }

    /** Body of a contents list request with its code (getErrorCode of the result code). */
    public interface ContentsAcquiringListener {
        void onAcquired(int errorCode, byte[] body);
    }

    /** End of an image download: the image's content id (the cover observers' key), and {@link #STATUS_OK} or the failing result code. */
    public interface GetCoverImageListener {
        void onGetCoverImage(String imagePath, String status);
    }

    /** Answer of the user contents list request. */
    public interface GetUserDependedDataConnectionListener {
        void onResponse(int httpResponseCode, byte[] body, String resultCode);
    }

    public final Context context;
    public volatile ExecutorService executor = Executors.newFixedThreadPool(2);
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MGTaskManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Downloads a cover to "tmp/&lt;contentsId&gt;" and stores its time stamp (the content's cover
     * modification time). The listener runs on the main thread.
     */
    public void downloadCoverImage(String url, String contentsId, long coverTimestamp, GetCoverImageListener listener) {
        downloadImage(url, CoverUtils.getTmpCoverPath(contentsId), contentsId, coverTimestamp, 0, listener);
    }

    /** Downloads custom image 1 to "tmp/custom_image1/&lt;contentsId&gt;" and stores its time stamp. */
    public void downloadCustomImage(String url, String contentsId, long timestamp, GetCoverImageListener listener) {
        downloadImage(url, "tmp" + File.separator + "custom_image1" + File.separator + contentsId, contentsId, timestamp, 1, listener);
    }

    /** Downloads custom image 2 to "tmp/custom_image2/&lt;contentsId&gt;" and stores its time stamp. */
    public void downloadCachedCustomImage(String url, String contentsId, long timestamp, GetCoverImageListener listener) {
        downloadImage(url, "tmp" + File.separator + "custom_image2" + File.separator + contentsId, contentsId, timestamp, 2, listener);
    }

    /**
     * Stops the pool; queued work is dropped. This manager is the application's, so later work
     * (a new main screen) runs on a new pool.
     */
    public void release() {
        executor.shutdownNow();
        executor = Executors.newFixedThreadPool(2);
    }

    /**
     * @param slot 0 cover, 1 custom image 1, 2 custom image 2
     */
    private void downloadImage(final String url, final String path, final String contentsId, final long timestamp,
            final int slot, final GetCoverImageListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                PBApplication application = (PBApplication) context;
                MGConnectionManager.MGResponse response = MGConnectionManager.download(url, path, null, false, null, null,
                        application.getFileManager(), -1, -1, false);
                final String status;
                if (MGConnectionManager.getErrorCode(response.resultCode) == 0) {
                    MGDatabaseManager databaseManager = application.getDatabaseManager();
                    if (slot == 0) {
                        CoverUtils.setCoverTimeStamp(contentsId, timestamp, databaseManager);
                    } else if (slot == 1) {
                        CoverUtils.setCustomImage1TimeStamp(contentsId, timestamp, databaseManager);
                    } else {
                        CoverUtils.setCustomImage2TimeStamp(contentsId, timestamp, databaseManager);
                    }
                    status = STATUS_OK;
                } else {
                    status = response.resultCode;
                }
                if (listener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onGetCoverImage(contentsId, status);
                        }
                    });
                }
            }
        });
    }
}
