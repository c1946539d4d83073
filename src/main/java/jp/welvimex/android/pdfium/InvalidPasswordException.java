package jp.welvimex.android.pdfium;

/**
 * Thrown by the native loader when the password is missing or wrong.
 */
public class InvalidPasswordException extends Exception {
}
