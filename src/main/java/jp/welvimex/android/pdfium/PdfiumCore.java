/*
 * Static JNI bindings to the native PDF library. The static initializer loads the library and runs
 * nativeInit once, when the class is first initialized and before any binding runs. Documents,
 * pages, text pages, searches, links and actions are passed as long handles. Callers release them
 * through the matching close methods.
 */
package jp.welvimex.android.pdfium;

import android.graphics.Bitmap;

import java.io.IOException;

public class PdfiumCore {
	static {
		// If the library cannot be loaded, UnsatisfiedLinkError is thrown and the class cannot be
		// initialized.
		System.loadLibrary("jnibpspdfium");
		
		nativeInit();
	}
	
	public static native void nativeInit();

	public static native long loadDocumentRandomAccess(DocumentLoader loader, long fileSize, String password) throws IOException, BrokenDocumentException, InvalidPasswordException;
	
	public static native int getPageCount(long docPtr);
	
	public static native long loadPage(long docPtr, int pageIndex) throws BrokenPageException;
	
	public static native double getPageWidth(long pagePtr);
	
	public static native double getPageHeight(long pagePtr);
	
	public static native void closeDocument(long docPtr);

	/**
	 * The four doubles give the clip region of the page that is drawn into the bitmap.
	 */
	public static native void renderClipPageToBitmap(long pagePtr, Bitmap bitmap, double clipOriginX, double clipOriginY, double clipOriginRight, double clipOriginBottom) throws IOException;
	
	public static native void closePage(long pagePtr);
	
	public static native void releaseAssetFont();
	
	// Text Extraction
	public static native long textFindStart(long textPage, String searchClause, long flags, int textStartIndex);
	
	public static native int textGetSchCount(long pageTextSearchPtr);
	
	public static native void textClosePage(long pageTextPtr);
	
	public static native String textGetText(long pageTextPtr, int startIndex, int charCount);
	
	public static native int textGetSchResultIndex(long pageTextSearchPtr);
	
	public static native double[] textGetRect(long pageTextPtr, int rectIndex);
	
	public static native void textFindClose(long pageTextSearchPtr);
	
	public static native boolean textFindNext(long pageTextSearchPtr);
	
	public static native int textCountRects(long pageTextPtr, int startIndex, int charCount);
	
	// Link Extraction
	public static native boolean linkEnumerate(long pageLinkPtr, int[] startPos, long[] linkHandle);
	
	public static native String actionGetFilePath(long actionHandle);
	
	public static native void linkCloseWebLinks(long pageLinkPtr);
	
	public static native long actionGetType(long actionHandle);
	
	public static native long destGetPageIndex(long docHandle, long destHandle);

	public static native long linkGetAction(long linkHandle);
	
	public static native long linkGetDest(long docHandle, long linkHandle);

	public static native String actionGetUriPath(long docHandle, long actionHandle);
	
	public static native float[] linkGetAnnotRect(long linkAnnot);
	
	/**
	 * Returns false when no conversion was applied; PdfDocument then flips the y values itself
	 * using the page height.
	 */
	public static native boolean convertRectBasedOnCropBox(long pagePtr, float[] m);
}
