/*
 * Opens an EPUB whose pages are pre-rendered images and whose files are encrypted one by one. It
 * works exactly like PublisFixedLayoutEpubContainer: every constructor argument is passed on
 * unchanged, and file opening, the target name and download notices come from the parent.
 */
package com.talbeza.android.sh_onepiece.viewer.ibunko.container;

import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.util.BookInfoUtils;
import com.talbeza.android.sh_onepiece.viewer.common.ContentCheckUtil;
import com.talbeza.android.sh_onepiece.viewer.ibunko.epub.FileSystemContainerUtils;

import java.io.IOException;

/**
 * An EPUB whose pages are pre-rendered images, encrypted one file at a time like a fixed-layout
 * EPUB.
 */
public class PublisPreRenderedContainer extends PublisFixedLayoutEpubContainer {

    public PublisPreRenderedContainer(MGPurchaseContentsManager purchaseContentsManager, MGFileManager fileManager,
            String contentKey, String fallbackKey, BookInfoUtils.FileMode fileMode, String contentId,
            FileSystemContainerUtils.NotifyDownloadTargetInterface downloadTargetListener,
            ContentCheckUtil.ContentCheckUtilForViewer contentCheckUtil) throws IOException {
        // The parent builds the file-system helper for the content's directory and attaches the
        // listener and content check, so this type holds no state of its own.
        super(purchaseContentsManager, fileManager, contentKey, fallbackKey, fileMode, contentId, downloadTargetListener,
                contentCheckUtil);
    }
}
