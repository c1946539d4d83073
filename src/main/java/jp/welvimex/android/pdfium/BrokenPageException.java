package jp.welvimex.android.pdfium;

/**
 * Thrown by the native loader when a single page cannot be loaded.
 */
public class BrokenPageException extends Exception {
}
