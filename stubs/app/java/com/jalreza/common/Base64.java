// Stand-in for the AdStir SDK's Base64 encoder (the SDK's own class is missing here). The option
// 16 asks for the URL-safe alphabet, which the SDK's callers use for query parameters.
package com.jalreza.common;

import java.io.IOException;

public class Base64 {
    public static final int URL_SAFE = 16;

    public static String encodeBytes(byte[] bytes, int options) throws IOException {
        if (bytes == null) {
            throw new IOException("nothing to encode");
        }
        return (options & URL_SAFE) != 0
                ? java.util.Base64.getUrlEncoder().encodeToString(bytes)
                : java.util.Base64.getEncoder().encodeToString(bytes);
    }
}
