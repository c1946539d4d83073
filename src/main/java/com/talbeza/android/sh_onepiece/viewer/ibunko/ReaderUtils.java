package com.talbeza.android.sh_onepiece.viewer.ibunko;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGNativeManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.preference.PublisPreferenceManager;
import com.talbeza.android.sh_onepiece.util.BookInfoUtils;
import com.talbeza.android.sh_onepiece.viewer.ViewerStarter;
import com.talbeza.android.sh_onepiece.viewer.common.ViewerConfig;
import com.talbeza.android.util.MDUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Predicates on a content item that decide how the reader shows it (format, scrolling, ads,
 * menus), and the preparation of reflowable EPUB files.
 */
public final class ReaderUtils {

    /** Name of the decrypted EPUB file of reflowable content, kept in the content's directory. */
    public static final String REFLOWABLE_EPUB_FILE = "reflowable.epub";

    private ReaderUtils() {
    }

    private static BookInfoUtils.FileMode fileModeOf(MGOnlineContentsListItem item) {
        return BookInfoUtils.getFileMode(item, item.readPages);
    }

    /**
     * Whether the item is read by scrolling vertically (its page alignment tag says "vertical").
     * Such content has no seek bar, no page-turn animation and scrolls its ads vertically.
     */
    public static boolean isVerticalScrollContents(MGOnlineContentsListItem item) {
        if (item == null) {
            return false;
        }
        String direction = item.getFirstTagValue(SLIM_CONFIG.TagGroupType.PAGE_ALIGNMENT_DIRECTION);
        return ViewerConfig.ScrollDirectionType.parse(direction) == ViewerConfig.ScrollDirectionType.VERTICAL;
    }

    /** Whether the item is a comic, i.e. not a novel. */
    public static boolean isComic(MGOnlineContentsListItem item) {
        return BookInfoUtils.getCategory(item) != BookInfoUtils.Category.NOVEL;
    }

    /**
     * Whether the content is laid out as text: plain or per-file encrypted EPUB, or an EPUB3
     * novel. The same modes get the novel settings screen.
     */
    public static boolean isTextContents(BookInfoUtils.FileMode fileMode, BookInfoUtils.Category category) {
        return fileMode == BookInfoUtils.FileMode.FILEMODE_EPUB
                || fileMode == BookInfoUtils.FileMode.FILEMODE_EPUB_EACH_ENC
                || (fileMode == BookInfoUtils.FileMode.FILEMODE_EPUB3 && category == BookInfoUtils.Category.NOVEL);
    }

    /** Whether the pages are pre-rendered images (the JPEG EPUB modes). */
    public static boolean isPreRendered(MGOnlineContentsListItem item) {
        BookInfoUtils.FileMode mode = fileModeOf(item);
        return mode == BookInfoUtils.FileMode.FILEMODE_EPUB_JPEG_OMF
                || mode == BookInfoUtils.FileMode.FILEMODE_EPUB_JPEG_FIXEDLAYOUT;
    }

    /** Whether the content is one reflowable EPUB file, read as a whole from a zip. */
    public static boolean isReflowable(MGOnlineContentsListItem item) {
        BookInfoUtils.FileMode mode = fileModeOf(item);
        return mode == BookInfoUtils.FileMode.FILEMODE_EPUB
                || (mode == BookInfoUtils.FileMode.FILEMODE_EPUB3 && BookInfoUtils.getCategory(item) == BookInfoUtils.Category.NOVEL);
    }

    /** Whether a DFP preroll ad is set for the item; it is shown after the last page. */
    public static boolean hasEndAd(MGOnlineContentsListItem item) {
        return item != null && item.getFirstTagValue(SLIM_CONFIG.TagGroupType.AD_GDFP_PREROLL_OP_ANDROID) != null;
    }

    /** Whether the settings menu is hidden for the item (vertical scroll content has no settings). */
    public static boolean isSettingMenuHidden(MGOnlineContentsListItem item) {
        return isVerticalScrollContents(item);
    }

    /** Whether the reader menu offers "contents" (novels) rather than "index". */
    public static boolean hasContentsMenu(MGOnlineContentsListItem item) {
        return BookInfoUtils.getCategory(item) == BookInfoUtils.Category.NOVEL;
    }

    /** Whether no viewer can open the item's file mode. */
    public static boolean isReaderUnsupported(MGOnlineContentsListItem item) {
        return ViewerStarter.resolveViewerType(item.getContentsId(), fileModeOf(item)) == ViewerConfig.ViewerType.NONE;
    }

    /** Whether the item is a rental that is no longer owned. */
    public static boolean isExpired(MGOnlineContentsListItem item) {
        return MGContentsManager.isRental(item.getContentsId()) && !item.isCompletedLocked();
    }

    /** Whether fonts must be installed before the item can be shown: text modes with font info. */
    public static boolean isFontRequired(BookInfoUtils.FileMode mode, String fontInfo) {
        return fontInfo != null
                && (mode == BookInfoUtils.FileMode.FILEMODE_EPUB
                || mode == BookInfoUtils.FileMode.FILEMODE_EPUB_EACH_ENC
                || mode == BookInfoUtils.FileMode.FILEMODE_EPUB3);
    }

    /** Width in pixels of the tap area that turns forward, from the novel or comic setting. */
    public static int getForwardTapArea(MGOnlineContentsListItem item) {
        return getTapArea(item);
    }

    /** Width in pixels of the tap area that turns back; the same setting as the forward area. */
    public static int getBackwardTapArea(MGOnlineContentsListItem item) {
        return getTapArea(item);
    }

    private static int getTapArea(MGOnlineContentsListItem item) {
        int key = BookInfoUtils.getCategory(item) == BookInfoUtils.Category.NOVEL
                ? R.string.setting_key_novel_tap_page_move_area
                : R.string.setting_key_comic_tap_page_move_area;
        return Integer.parseInt(PublisPreferenceManager.getInstance().getValue(key).toString());
    }

    /**
     * Checks the content's files: 0 when they are complete, -1 when they are not (yet), -1000
     * when the storage is full and -1001 on another read error.
     */
    public static int checkContentState(String contentId, MGFileManager fileManager, MGPurchaseContentsManager purchaseContentsManager,
            String contentKey, String fallbackKey, BookInfoUtils.FileMode fileMode) {
        try {
            return fileManager.checkContentFile(contentId) ? 0 : -1;
        } catch (IOException e) {
            return e instanceof MDUtils.NoSpaceLeftOnDeviceException ? -1000 : -1001;
        }
    }

    /** The path of the decrypted EPUB of reflowable content. */
    public static String getReflowableEpubPath(String contentId, MGFileManager fileManager, MGPurchaseContentsManager purchaseContentsManager,
            String contentKey, String fallbackKey, BookInfoUtils.FileMode fileMode) {
        return MGFileManager.toFullPath(contentId, false) + File.separator + REFLOWABLE_EPUB_FILE;
    }

    /**
     * Writes the decrypted EPUB of reflowable content to the given path, unless it is there. The
     * content's encrypted files are tried with the content key, an empty key and the fallback key,
     * in that order, as for per-file content.
     *
     * @throws IOException when no encrypted EPUB is found or none of the keys decrypts it
     */
    public static void prepareReflowableEpub(String path, String contentId, MGFileManager fileManager,
            MGPurchaseContentsManager purchaseContentsManager, String contentKey, String fallbackKey,
            BookInfoUtils.FileMode fileMode) throws IOException {
        if (MGFileManager.exists(path)) {
            return;
        }
        String directory = MGFileManager.toFullPath(contentId, false);
        File encrypted = null;
        File[] files = new File(directory).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".enc")) {
                    encrypted = file;
                    break;
                }
            }
        }
        if (encrypted == null) {
            throw new IOException("ReaderUtils: no encrypted EPUB in " + directory);
        }
        byte[] data = fileManager.readFile(encrypted.getPath());
        byte[] decryptionKey = MGNativeManager.loadContentKey(directory);
        boolean isEpub3 = fileMode == BookInfoUtils.FileMode.FILEMODE_EPUB3;
        byte[][] keys = {contentKey != null ? contentKey.getBytes() : new byte[0], new byte[0],
                fallbackKey != null ? fallbackKey.getBytes() : null};
        byte[] epub = null;
        for (byte[] key : keys) {
            if (key == null) {
                continue;
            }
            epub = isEpub3 ? MGNativeManager.decryptEpub3(data, decryptionKey, key) : MGNativeManager.decryptEpub(data, decryptionKey, key);
            if (epub != null) {
                break;
            }
        }
        if (epub == null) {
            throw new IOException("ReaderUtils: cannot decrypt " + encrypted.getPath());
        }
        File temp = new File(path + ".tmp");
        FileOutputStream out = new FileOutputStream(temp);
        try {
            out.write(epub);
        } finally {
            out.close();
        }
        if (!temp.renameTo(new File(path))) {
            throw new IOException("ReaderUtils: cannot write " + path);
        }
    }
}
