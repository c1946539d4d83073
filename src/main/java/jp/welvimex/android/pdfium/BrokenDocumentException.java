package jp.welvimex.android.pdfium;

/**
 * Thrown by the native loader when the document cannot be parsed.
 */
public class BrokenDocumentException extends Exception {
}
