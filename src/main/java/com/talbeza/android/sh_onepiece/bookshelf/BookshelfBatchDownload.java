package com.talbeza.android.sh_onepiece.bookshelf;

/**
 * A batch download of the shelf's books. The bookshelf screen keeps a reference
 * ({@code batchDownload}); the download itself runs as the sync manager's DOWNLOAD_CONTENT_ALL
 * sync, which the screen starts.
 */
public class BookshelfBatchDownload {
}
