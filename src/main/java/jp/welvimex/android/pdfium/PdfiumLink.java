package jp.welvimex.android.pdfium;

/**
 * Link iterator state for PdfDocument.enumerateLinks; a new instance starts at the first link.
 */
public class PdfiumLink {
	public int startPos;
	
	// Native link handle, updated on every enumerateLinks call.
	public long handle;
}
