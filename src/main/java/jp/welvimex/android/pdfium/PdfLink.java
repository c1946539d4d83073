package jp.welvimex.android.pdfium;

/**
 * A link on a page: what it does and where it sits.
 */
public class PdfLink {
	public final PdfiumAction action;
	
	public final PdfRect rect;
	
	public PdfLink(PdfiumAction action, PdfRect rect) {
		this.action = action;
		this.rect = rect;
	}
}
