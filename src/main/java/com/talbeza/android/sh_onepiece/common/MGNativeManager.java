package com.talbeza.android.sh_onepiece.common;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;

/**
 * Decryption of the files of downloaded contents, done by the app's native library.
 * <p>
 * Each entry point takes the encrypted bytes of one file, the content key (the bytes of the
 * content directory's {@link #CONTENT_KEY_FILE}) and an assist key (the app key as bytes, an
 * empty array, or a fallback key), and returns the plain bytes, or null when the keys do not
 * fit. Callers try their keys in turn until one gives a result.
 */
public class MGNativeManager {

    /** File of a content's directory holding its content key, as the package brings it. */
    public static final String CONTENT_KEY_FILE = "content.key";

    private MGNativeManager() {
    }

    /** A page or image file (image and wallpaper contents, layers of image contents). */
    public static byte[] decrypt(byte[] data, byte[] contentKey, byte[] assistKey) {
        return MGNativeLibrary.decrypt(data, contentKey, assistKey);
    }

    /** A file of an EPUB content (and layers of other contents). */
    public static byte[] decryptEpub(byte[] data, byte[] contentKey, byte[] assistKey) {
        return MGNativeLibrary.decrypt(data, contentKey, assistKey);
    }

    /** A file of an EPUB 3 content. */
    public static byte[] decryptEpub3(byte[] data, byte[] contentKey, byte[] assistKey) {
        return MGNativeLibrary.decrypt(data, contentKey, assistKey);
    }

    /**
     * The content key of a content directory: the bytes of its {@link #CONTENT_KEY_FILE}.
     *
     * @return the key, or null when the file cannot be read
     */
    public static byte[] loadContentKey(String contentDirectory) {
        File file = new File(contentDirectory, CONTENT_KEY_FILE);
        if (!file.isFile()) {
            return null;
        }
        try {
            return Files.toByteArray(file);
        } catch (IOException e) {
            return null;
        }
    }
}
