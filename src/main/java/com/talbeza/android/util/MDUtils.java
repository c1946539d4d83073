/*
 * Computes a message digest with a named algorithm and turns bytes into lowercase hex text; it
 * also declares an IOException for a write target with no space left.
 */
package com.talbeza.android.util;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * メッセージダイジェストに関する共通関数
 */
public final class MDUtils {

    private MDUtils() {
    }

    /**
     * 書き込み先の空き容量が足りないことを表す例外
     */
    public static class NoSpaceLeftOnDeviceException extends IOException {
        public NoSpaceLeftOnDeviceException(String message) {
            super(message);
        }
    }

    /**
     * 指定アルゴリズムでダイジェストを計算する
     */
    public static byte[] digest(byte[] data, String algorithm) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance(algorithm).digest(data);
    }

    /**
     * バイト列を小文字の16進文字列にする
     */
    public static String toHexString(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Shifting a negative byte copies its sign bit into the high bits, and the 0x0f mask
            // keeps only the nibble, so the byte 0xA5 gives 'a' here and '5' below.
            sb.append(Character.forDigit((b >> 4) & 0x0f, 16));
            sb.append(Character.forDigit(b & 0x0f, 16));
        }
        return sb.toString();
    }
}
