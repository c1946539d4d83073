// Stand-in for the app's native decryption library (the JNI code behind MGNativeManager), which
// can't be had: it does the same job in Java with the scheme below, the one the stand-in store
// server encrypts content packages with.
package com.talbeza.android.sh_onepiece.common;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the encrypted files (".enc") of a downloaded content.
 * <p>
 * Scheme: AES-256/GCM/NoPadding with a 128-bit tag and no associated data. The AES key is
 * SHA-256 of the content key bytes followed by the assist key bytes (the app key, or none).
 * An encrypted file is the 12-byte nonce followed by the ciphertext and its tag. A wrong key
 * fails the tag check, so the caller can try the next key.
 */
final class MGNativeLibrary {

    private static final int NONCE_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private MGNativeLibrary() {
    }

    /**
     * @return the plain bytes, or null when the data is too short or the keys do not fit it
     */
    static byte[] decrypt(byte[] data, byte[] contentKey, byte[] assistKey) {
        if (data == null || contentKey == null || data.length < NONCE_LENGTH + TAG_BITS / 8) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(contentKey);
            if (assistKey != null) {
                digest.update(assistKey);
            }
            SecretKeySpec key = new SecretKeySpec(digest.digest(), "AES");
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, data, 0, NONCE_LENGTH));
            return cipher.doFinal(data, NONCE_LENGTH, data.length - NONCE_LENGTH);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
