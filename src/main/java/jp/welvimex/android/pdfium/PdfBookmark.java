package jp.welvimex.android.pdfium;

/**
 * An outline entry of a document.
 */
public class PdfBookmark {
}
