package com.talbeza.android.sh_onepiece.viewer.ibunko.container;

import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.util.BookInfoUtils;
import com.talbeza.android.sh_onepiece.viewer.common.ContentCheckUtil;
import com.talbeza.android.sh_onepiece.viewer.ibunko.epub.FileSystemContainerUtils;
import com.talbeza.bookreader.container.EpubPublicationContainer;

import java.io.IOException;
import java.io.InputStream;

/**
 * An EPUB whose files are encrypted one by one (".enc") in the content's download directory.
 * A file that is not there yet is queued for download through the listener, and opening it fails
 * until the download notice arrives.
 */
public class PublisFixedLayoutEpubContainer extends EpubPublicationContainer
        implements FileSystemContainerUtils.PublisFileSystemContainerInterface {

    public final FileSystemContainerUtils utils;

    /**
     * @param contentKey     key tried first to decrypt the files
     * @param fallbackKey    key tried last, may be null
     * @throws IOException when the content's directory cannot be read
     */
    public PublisFixedLayoutEpubContainer(MGPurchaseContentsManager purchaseContentsManager, MGFileManager fileManager,
            String contentKey, String fallbackKey, BookInfoUtils.FileMode fileMode, String contentId,
            FileSystemContainerUtils.NotifyDownloadTargetInterface downloadTargetListener,
            ContentCheckUtil.ContentCheckUtilForViewer contentCheckUtil) throws IOException {
        utils = new FileSystemContainerUtils(purchaseContentsManager, fileManager, contentKey, fallbackKey,
                MGFileManager.toFullPath(contentId, false), fileMode);
        utils.setNotifyDownloadTargetListener(downloadTargetListener);
        utils.setContentCheckUtil(contentCheckUtil);
    }

    @Override
    public InputStream openFile(String path) throws IOException {
        return utils.openFile(path);
    }

    @Override
    public String getTargetName() {
        return utils.getLastTarget();
    }

    @Override
    public boolean handleDownloadNotify(FileSystemContainerUtils.DownloadNotifyType notifyType, String targetName) {
        return utils.handleDownloadNotify(notifyType, targetName);
    }
}
