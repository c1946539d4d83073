package jp.welvimex.android.pdfium;

import java.io.IOException;

/**
 * Source of the document bytes; the native loader reads through it on demand.
 */
public interface DocumentLoader {
	/**
	 * Full length of the document in bytes.
	 */
	long getFileLength();
	
	// Called once by PdfDocument.close.
	void close() throws IOException;
}
