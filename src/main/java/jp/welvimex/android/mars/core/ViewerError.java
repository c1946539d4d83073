/*
 * Exception that carries one ErrorCodeType, which maps integer codes to named constants. fromCode
 * turns a raw code into a constant and falls back to OTHER_ERROR when no constant matches.
 */
package jp.welvimex.android.mars.core;

import androidx.annotation.NonNull;

/**
 * エラーコードを保持するExceptionクラスです。
 */
public class ViewerError extends Exception{
	
    public enum ErrorCodeType {
        OUT_OF_MEMORY(0x01),
        INTERNAL_ERROR(999),
        OPEN_FAILED(0x03e8),
        FRAME_TERMINATED(0x834),
        EPUB_BROKEN_FILE(0x0bb8),
        EPUB_BROKEN_CONTAINER(0x0bb9),
        EPUB_BROKEN_OPF(0x0bba),
        EPUB_BROKEN_NAV(0x0bbb),
        JNI_IO_EXCEPTION(0x1388),
        INVALID_CFI(0x2328),
        NO_PAGE_EXISTS(0x2329),
        GUARDIAN_BROKEN_FILE(9250),
        GUARDIAN_LICENSE_NOT_PROVIDED(9251),
        GUARDIAN_INVALID_KEY(9252),
        UNKNOWN_FILE_FORMAT(0x270f),
        OTHER_ERROR(-1);

        /**
         * コード
         */
		public final int code;

        private ErrorCodeType(int code) {
            this.code= code;
        }

        @NonNull
        public static ErrorCodeType fromCode(int code) {
            // Zero is rejected outright rather than falling through to OTHER_ERROR.
            if (code == 0) {
                throw new IllegalArgumentException();
            }

            // Linear scan in declaration order; since every code is distinct, at most one constant
            // can match, so fromCode(42) gives OTHER_ERROR.
            for (ErrorCodeType e : values()) {
                if (e.code == code) {
                    return e;
                }
            }
            return OTHER_ERROR;
        }
    }

    /**
     * エラーコード
     */
    public final ErrorCodeType errorCodeType;

    /**
     * コンストラクタ
     * 
     * @param errorCodeType エラーコード
     */
    public ViewerError(@NonNull ErrorCodeType errorCodeType) {
        // The message is built from the constant's name, and the cause is null; a null argument
        // fails here with NullPointerException.
        super("errorCodeType = " + errorCodeType.name(), null);
        this.errorCodeType= errorCodeType;
    }
}
