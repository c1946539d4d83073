package jp.welvimex.android.pdfium;

/**
 * Rectangle in page space, given by its four edges.
 */
public class PdfRect {
	public final double left;
	
	public final double top;
	
	public final double right;
	
	public final double bottom;
	
	public PdfRect(double left, double top, double right, double bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
