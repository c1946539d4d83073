package com.talbeza.android.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip compression of small byte arrays held in memory (packed item strings).
 */
public final class CompressUtils {

    private CompressUtils() {
    }

    /**
     * Compresses the bytes into gzip format.
     * @return the gzip bytes, or null when data is null
     */
    public static byte[] compress(final byte[] data) {
        if (data == null) {
            return null;
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(32, data.length / 2));
        try {
            final GZIPOutputStream gzip = new GZIPOutputStream(out);
            try {
                gzip.write(data);
            } finally {
                // The gzip trailer is written on close, so the bytes are read after it.
                gzip.close();
            }
        } catch (IOException e) {
            // A ByteArrayOutputStream does not fail; this only wraps the checked exception.
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * Decompresses gzip bytes made by {@link #compress(byte[])}.
     * @return the original bytes, or null when data is null
     * @throws IllegalArgumentException when data is not valid gzip
     */
    public static byte[] decompress(final byte[] data) {
        if (data == null) {
            return null;
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
        try {
            final GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
            try {
                final byte[] buffer = new byte[1024];
                int read;
                while ((read = gzip.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                gzip.close();
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("not gzip data", e);
        }
        return out.toByteArray();
    }
}
