package jp.welvimex.android.pdfium;

/**
 * One match found by PdfTextSearcher, with its surrounding text and rects.
 */
public class PdfTextSearchResult {
	public final String query;
	
	public final String context;
	
	public final int pageIndex;
	
	public final PdfRect[] rects;
	
	// Position among all results of the search, across pages.
	public final int index;
	
	public PdfTextSearchResult(String query, String context, int pageIndex, PdfRect[] rects, int index) {
		this.query = query;
		this.context = context;
		this.pageIndex = pageIndex;
		this.rects = rects;
		this.index = index;
	}
}
