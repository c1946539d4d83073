/*
 * Background thread that searches pages startPage through endPage, inclusive, for query. Each
 * match becomes a result holding surrounding text and highlight rects; it is passed to the
 * callback at once and collected, and the whole array is delivered at the end. The document and
 * callback are held weakly, and the search stops when it is cancelled or when either one has been
 * collected. All fields, including the results list, must be set before start().
 */
package jp.welvimex.android.pdfium;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PdfTextSearcher extends Thread {
	public interface SearchCallback {

		boolean onResultFound(PdfTextSearchResult result);
		void onSearchStart(String query);
		void onSearchResults(PdfTextSearchResult[] results);
	}

	public WeakReference<PdfDocument> documentRef;
	
	public WeakReference<SearchCallback> callbackRef;
	
	public int startPage;
	
	public int endPage;
	
	public String query;
	
	public int contextLength;
	
	public ArrayList<PdfTextSearchResult> results;
	
	public int resultCounter = 0;
	
	public volatile boolean cancelled;
	
	public final void searchPage(int pageIndex) throws BrokenPageException {
		final PdfDocument document = documentRef.get();
		final SearchCallback callback = callbackRef.get();
		if (document == null || callback == null) {
			cancel();
			return;
		}
		
		document.ensurePageLoaded(pageIndex);
		
		final long searchHandle = document.findTextStart(pageIndex, query, 0, 0);
		
		while (document.findNextText(searchHandle)) {
			if (isCancelled()) {
				document.closeTextFind(searchHandle);
				return;
			}

			final int resultTextIndex = document.getSearchResultIndex(searchHandle);
			final int resultCharCount = document.getSearchResultCount(searchHandle);
			
			// Context window example: with contextLength 20, a match at index 50 and a query of
			// length 5, text is read from index 30 for 45 characters. A match at index 20 or below
			// starts the window at 0.
			final int textStart = resultTextIndex > contextLength ? resultTextIndex - contextLength : 0;
			final int queryLength = query.length();
			final String context = document.getPageText(pageIndex, textStart, queryLength + (contextLength * 2));
			
			final int rectCount = document.countTextRects(pageIndex, resultTextIndex, resultCharCount);
			final PdfRect[] rectList = new PdfRect[rectCount];
			for (int i = 0; i < rectCount; i++) {
				double[] rectCoords = new double[4];
				document.getTextRect(pageIndex, i, rectCoords);
				rectList[i] = new PdfRect(rectCoords[0], rectCoords[1], rectCoords[2], rectCoords[3]);
			}
			
			final PdfTextSearchResult result = new PdfTextSearchResult(query, context, pageIndex, rectList, resultCounter++);
			results.add(result);
			// Returning false from the callback stops the search. The next loop pass sees the
			// cancellation, closes the search handle and returns.
			if (!callback.onResultFound(result)) {
				cancel();
			}
		}
		document.closeTextFind(searchHandle);
	}

	public boolean isCancelled() {
		return cancelled;
	}
	
	public boolean canContinue() {
		return !isCancelled() && documentRef.get() != null && callbackRef.get() != null;
	}
	
	public void cancel() {
		cancelled = true;
	}
	
	@Override
	public void run() {
		if (query != null && !query.isEmpty() && canContinue()) {
			callbackRef.get().onSearchStart(query);
			
			for (int i = startPage; i <= endPage; i++) {
				// A cancelled or orphaned search returns without calling onSearchResults.
				if (!canContinue()) {
					clearReferences();
					return;
				}
				try {
					// A page that fails to load is skipped, and the search moves on to the next
					// page.
					searchPage(i);
				} catch (BrokenPageException e) {
				}
			}
			final SearchCallback callback = callbackRef.get();
			if (callback != null) {
				callback.onSearchResults(results.toArray(new PdfTextSearchResult[results.size()]));
			}
		}
		// The delivered array is a separate copy from toArray, so clearing the results afterwards
		// does not empty it.
		clearReferences();
	}

	public void clearReferences() {
		results.clear();
		callbackRef.clear();
		documentRef.clear();
	}
}
