package com.talbeza.android.sh_onepiece.viewer.common;

import android.app.Activity;

import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;

import java.io.File;
import java.io.IOException;

/**
 * Checks the files of a downloaded content before a viewer reads them.
 */
public class ContentCheckUtil {

    private ContentCheckUtil() {
    }

    /**
     * The check a viewer runs on each file of the content it shows. A missing file means the
     * content was deleted or its storage went away; the listener is told once, so the viewer can
     * close.
     */
    public static class ContentCheckUtilForViewer {
        public interface ContentCheckUtilListener {
            /** A file of the content is missing. */
            void onNoSuchFile();
        }

        public final Activity activity;
        public final MGFileManager fileManager;
        public final MGPurchaseContentsManager purchaseContentsManager;
        public final String contentId;
        public ContentCheckUtilListener listener;
        /** Set once the listener has been told of a missing file. */
        public boolean notified = false;

        public ContentCheckUtilForViewer(Activity activity, MGFileManager fileManager,
                                         MGPurchaseContentsManager purchaseContentsManager, String contentId) {
            this.activity = activity;
            this.fileManager = fileManager;
            this.purchaseContentsManager = purchaseContentsManager;
            this.contentId = contentId;
        }

        public void setListener(ContentCheckUtilListener listener) {
            this.listener = listener;
        }

        /**
         * @param path a file of the content (absolute, or relative to the download target)
         * @return true when the file is there, not empty and readable
         * @throws IOException when the file is there but cannot be read
         */
        public boolean checkFile(String path) throws IOException {
            File file = new File(MGFileManager.toFullPath(path, false));
            if (!file.isFile()) {
                notifyNoSuchFile();
                return false;
            }
            if (!file.canRead()) {
                throw new IOException("cannot read " + file);
            }
            return MGFileManager.isValidContentsFile(file.getAbsolutePath(), false);
        }

        private void notifyNoSuchFile() {
            if (notified || listener == null) {
                return;
            }
            notified = true;
            if (activity == null) {
                listener.onNoSuchFile();
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onNoSuchFile();
                }
            });
        }
    }
}
