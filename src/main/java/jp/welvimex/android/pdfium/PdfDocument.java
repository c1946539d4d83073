/*
 * Wraps a native PDF document handle and caches native page handles and parsed link lists, each
 * keyed by page index. A caller opens the document with open(), then loads pages through
 * ensurePageLoaded or loadPage before using anything that needs a page handle: sizes, rendering,
 * rect conversion and link enumeration. Text methods look up per-page handles in textPageHandles
 * and fall back to empty results when none is stored. Most native calls are serialized on a static
 * lock, and close(), also reached from finalize, releases everything once.
 */
package jp.welvimex.android.pdfium;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PdfDocument implements Closeable {
	/**
	 * Static, so calls into the native library are serialized across every document instance, not
	 * just within one.
	 */
	public static final Object LOCK = new Object();

	public DocumentLoader loader;
	
	public long docHandle;
	
	public AssetManager assetManager;
	
	/**
	 * Set once in open(); it bounds isValidPageIndex and ensurePageLoaded.
	 */
	public int pageCount = 0;
	
	/**
	 * An entry exists only after loadPage has stored the handle returned for that page index.
	 */
	public final SparseArray<Long> pageHandles = new SparseArray<Long>();
	
	public final SparseArray<Long> textPageHandles = new SparseArray<Long>();
	
	public final SparseArray<Long> linkPageHandles = new SparseArray<Long>();
	
	public final ArrayList<PdfBookmark> bookmarks = new ArrayList<PdfBookmark>();

	/**
	 * Filled by getPageLinks. An empty list is stored too, so a page without links is not
	 * enumerated again.
	 */
	public final SparseArray<ArrayList<PdfLink>> pageLinks = new SparseArray<ArrayList<PdfLink>>();

	public boolean closed = false;
	
	public static PdfDocument open(@NonNull DocumentLoader loader, @Nullable String password) throws IOException, BrokenDocumentException, InvalidPasswordException {
		if (loader == null) {
			throw new IllegalArgumentException("loader is null");
		}

		final PdfDocument document = new PdfDocument();
		document.loader = loader;
		
		// A null password reaches the native loader as an empty string.
		final String pwd = password == null ? "" : password;
		
		// If the native load throws because the document is broken or the password is wrong, no
		// document is returned.
		document.docHandle = PdfiumCore.loadDocumentRandomAccess(document.loader, document.loader.getFileLength(), pwd);
		document.pageCount = PdfiumCore.getPageCount(document.docHandle);
		
        return document;
	}
	
	/**
	 * A page that is not loaded yields 0 here; this method never loads it.
	 */
	public double getPageWidth(int index) {
		Long l = pageHandles.get(index);
		if (l != null) return PdfiumCore.getPageWidth(l);
		return 0;
	}

	public double getPageHeight(int index) {
		Long l = pageHandles.get(index);
		if (l != null) return PdfiumCore.getPageHeight(l);
		return 0;
	}

	@Override
	public void close() throws IOException {
		synchronized(LOCK) {
			// The flag is set before any release, so a second close, or the finalize after an
			// explicit close, does nothing.
			if (!isClosed()) {
				closed = true;
				closeHandles();
				
				bookmarks.clear();

				// Each cached list is cleared as well, so lists handed out earlier by getPageLinks
				// become empty.
				for (int i = 0, z = pageLinks.size(); i < z; i++) {
					pageLinks.get(pageLinks.keyAt(i)).clear();
				}
				pageLinks.clear();
				
				if (assetManager != null) {
					PdfiumCore.releaseAssetFont();
				}
				
				loader.close();
				loader = null;
			}
		}
	}
	
	@Override
	public void finalize() throws Throwable {
		try {
			close();
		} finally {
			super.finalize();
		}
	}
	
	public boolean isClosed() {
		return closed;
	}
	
	public boolean isValidPageIndex(int index) {
		return index >= 0 && index < pageCount;
	}
	
	public boolean isPageLoaded(int index) {
		return pageHandles.get(index) != null;
	}
	
	public void ensurePageLoaded(int index) throws BrokenPageException {
		// An index outside 0..pageCount-1 is ignored without an exception.
		if (index >= 0 && pageCount > index) {
			if (isPageLoaded(index)) {
				return;
			}
			
			loadPage(index);
		}
	}
	
	public void loadPage(int index) throws BrokenPageException {
		synchronized(LOCK) {
			pageHandles.put(index, PdfiumCore.loadPage(docHandle, index));
		}
	}
	
	/**
	 * Releases link and text handles, then page handles, and the document handle last, so each
	 * page-level handle is released before the document it belongs to.
	 */
	public void closeHandles() {
		for (int i = 0, z = linkPageHandles.size(); i < z; i++) {
			int pageIndex = linkPageHandles.keyAt(i);
			PdfiumCore.linkCloseWebLinks(linkPageHandles.get(pageIndex));
		}
		linkPageHandles.clear();
		
		for (int i = 0, z = textPageHandles.size(); i < z; i++) {
			int pageIndex = textPageHandles.keyAt(i);
			PdfiumCore.textClosePage(textPageHandles.get(pageIndex));
		}
		textPageHandles.clear();
		
		synchronized(LOCK) {
			for (int i = 0, z = pageHandles.size(); i < z; i++) {
				int pageIndex = pageHandles.keyAt(i);
				PdfiumCore.closePage(pageHandles.get(pageIndex));
			}
		}
		pageHandles.clear();
        PdfiumCore.closeDocument(docHandle);
	}
	
	public static long getActionType(long actionHandle) {
		synchronized(LOCK) {
			return PdfiumCore.actionGetType(actionHandle);
		}
	}
	
	public static String getActionFilePath(long actionHandle) {
		synchronized(LOCK) {
			return PdfiumCore.actionGetFilePath(actionHandle);
		}
	}
	
	public String getActionUriPath(long actionHandle) {
		synchronized(LOCK) {
			return PdfiumCore.actionGetUriPath(docHandle, actionHandle);
		}
	}
	
	public long getDestPageIndex(long destHandle) {
		synchronized(LOCK) {
			return PdfiumCore.destGetPageIndex(docHandle, destHandle);
		}
	}
	
	public long getLinkDest(PdfiumLink link) {
		synchronized(LOCK) {
			return PdfiumCore.linkGetDest(docHandle, link.handle);
		}
	}
	
	public long getLinkAction(PdfiumLink link) {
		synchronized(LOCK) {
			return PdfiumCore.linkGetAction(link.handle);
		}
	}
	
	/**
	 * The PdfiumLink works as a cursor. Its start position and handle go in and come back updated,
	 * so repeated calls with the same object walk the page's links until false is returned. The
	 * page must already be loaded, otherwise unboxing the missing Long throws
	 * NullPointerException.
	 */
	public boolean enumerateLinks(int pageIndex, PdfiumLink link) {
		if (link == null) {
			return false;
		}
		
		synchronized(LOCK) {
			long pageHandle = pageHandles.get(pageIndex);
			
			int[] firstLink_start_pos = new int[]{link.startPos};
			long[] firstLinkP = new long[]{link.handle};
			boolean result = PdfiumCore.linkEnumerate(pageHandle, firstLink_start_pos, firstLinkP);
			link.startPos = firstLink_start_pos[0];
			link.handle = firstLinkP[0];
			return result;
		}
	}
	
	/**
	 * rect must hold at least four elements; the first four are overwritten.
	 */
	public void getLinkAnnotRect(PdfiumLink link, float[] rect) {
		float[] data;
		synchronized(LOCK) {
			data = PdfiumCore.linkGetAnnotRect(link.handle);
		}
		rect[0] = data[0];
		rect[1] = data[1];
		rect[2] = data[2];
		rect[3] = data[3];
	}
	
	@NonNull
	public PdfiumAction.ActionType resolveActionType(long actionHandle) {
		// The native long is narrowed to int before matching; any code other than 1 to 4 maps to
		// UNSUPPORTED_ACTION.
		switch ((int)getActionType(actionHandle)) {
			case 4: {
				return PdfiumAction.ActionType.LAUNCH_APP_OR_OPEN_FILE;
			} case 3: {
				return PdfiumAction.ActionType.URI_WEB_PAGE;
			} case 2: {
				return PdfiumAction.ActionType.ANOTHER_DOCUMENT_PAGE;
			} case 1: {
				return PdfiumAction.ActionType.CURRENT_DOCUMENT_PAGE;
			} default: {
				return PdfiumAction.ActionType.UNSUPPORTED_ACTION;
			}
		}
	}
	
	public String getPageText(int pageIndex, int startIndex, int charCount) {
		Long lTextLinkPage = textPageHandles.get(pageIndex);
		if (lTextLinkPage != null) {
			synchronized(LOCK) {
				return PdfiumCore.textGetText(lTextLinkPage, startIndex, charCount);
			}
		} else {
			return "";
		}
	}
	
	public void getTextRect(int pageIndex, int rectIndex, double[] rect) {
		Long lText = textPageHandles.get(pageIndex);
		if (lText != null) {
			double[] data;
			synchronized(LOCK) {
				data = PdfiumCore.textGetRect(lText, rectIndex);
			}
			rect[0] = data[0];
			rect[1] = data[1];
			rect[2] = data[2];
			rect[3] = data[3];
		} else {
			// Without a text handle for the page, the caller gets an all-zero rect.
			rect[3] = rect[2] = rect[1] = rect[0] = 0;
		}
	}
	
	public int countTextRects(int pageIndex, int startIndex, int charCount) {
		Long lText = textPageHandles.get(pageIndex);
		if (lText != null) {
			synchronized(LOCK) {
				return PdfiumCore.textCountRects(lText, startIndex, charCount);
			}
		}
		return 0;
	}
	
	public long findTextStart(int pageIndex, String query, long flags, int afterCharIndex) {
		synchronized(LOCK) {
			// The page must have a text handle; a missing entry throws NullPointerException when
			// unboxed.
			return PdfiumCore.textFindStart(textPageHandles.get(pageIndex), query, flags, afterCharIndex);
		}
	}
	
	public boolean findNextText(long searchHandle) {
		synchronized(LOCK) {
			return PdfiumCore.textFindNext(searchHandle);
		}
	}
	
	public int getSearchResultCount(long searchHandle) {
		synchronized(LOCK) {
			return PdfiumCore.textGetSchCount(searchHandle);
		}
	}
	
	public int getSearchResultIndex(long searchHandle) {
		synchronized(LOCK) {
			return PdfiumCore.textGetSchResultIndex(searchHandle);
		}
	}
	
	public void closeTextFind(long searchHandle) {
		synchronized(LOCK) {
			PdfiumCore.textFindClose(searchHandle);
		}
	}
	
	public void renderPageClip(int pageIndex, Bitmap bitmap, double left, double top, double right, double bottom) throws IOException {
		synchronized(LOCK) {
			// The closed check happens under the same lock that close() takes, so the document
			// cannot be released partway through a render.
			if (isClosed()) {
				throw new IOException("Document already closed.");
			}
			
			Long lPage = pageHandles.get(pageIndex);
			if (lPage != null) {
				PdfiumCore.renderClipPageToBitmap(lPage, bitmap, left, top, right, bottom);
			} else {
				throw new IllegalStateException("Page " + pageIndex + " is not loaded.");
			}
		}
	}
	
	public final void convertRectToPageSpace(int pageIndex, float[] rect) {
		synchronized(LOCK) {
			if (pageHandles.get(pageIndex) != null) {
				// When the crop-box conversion reports false, only the y values are flipped
				// against the page height. For example, with height 800, top 700 and bottom 600
				// become 100 and 200.
				if (!PdfiumCore.convertRectBasedOnCropBox(pageHandles.get(pageIndex), rect)) {
					double pageHeight = getPageHeight(pageIndex);
					rect[1] = (float)(pageHeight - rect[1]);
					rect[3] = (float)(pageHeight - rect[3]);
				}
			} else {
				throw new IllegalStateException("Page " + pageIndex + " is not loaded.");
			}
		}
	}
	
	/**
	 * Results are built once per page and then returned from the cache, including on later calls.
	 */
	public List<PdfLink> getPageLinks(int pageIndex) {
		if (pageLinks.get(pageIndex) != null) {
			return pageLinks.get(pageIndex);
		}
		
		final ArrayList<PdfLink> result = new ArrayList<PdfLink>();

		PdfiumLink pdfLink = new PdfiumLink();
		while (enumerateLinks(pageIndex, pdfLink)) {
			final long actionHandle = getLinkAction(pdfLink);
			final PdfiumAction.ActionType type = resolveActionType(actionHandle);

			String content = null;
			PdfiumAction.ActionType actionType = type;
			switch (type) {
				case ANOTHER_DOCUMENT_PAGE: {
					content = getActionFilePath(actionHandle);
					break;
				} case URI_WEB_PAGE: {
					content = getActionUriPath(actionHandle);
					break;
				} case CURRENT_DOCUMENT_PAGE: {
					// The destination's page index is stored as a decimal string.
					content = String.valueOf(getDestPageIndex(getLinkDest(pdfLink)));
					break;
				} case UNSUPPORTED_ACTION: {
					// Links without a supported action may still point to a page of this document
					final long destHandle = getLinkDest(pdfLink);
					if (destHandle != 0) {
						content = String.valueOf(getDestPageIndex(destHandle));
						actionType = PdfiumAction.ActionType.CURRENT_DOCUMENT_PAGE;
					}
					break;
				}
			}

			// Links with null or empty content are dropped. The size check runs before page-space
			// conversion and expects m[1] above m[3]. For example, [10, 200, 110, 180] gives
			// height 20 and width 100 and is kept, while a rect whose m[1] is below m[3] is
			// discarded.
			if (!TextUtils.isEmpty(content)) {
				float[] m = new float[4];
				getLinkAnnotRect(pdfLink, m);
				double height = m[1] - m[3];
				double width = m[2] - m[0];
				if (height > 0 && width > 0) {
					convertRectToPageSpace(pageIndex, m);

					PdfiumAction action = new PdfiumAction(actionType, content);
					PdfRect where = new PdfRect(m[0], m[1], m[2], m[3]);

					result.add(new PdfLink(action, where));
				}
			}
		}
		
		pageLinks.put(pageIndex, result);
		return result;
	}
}
