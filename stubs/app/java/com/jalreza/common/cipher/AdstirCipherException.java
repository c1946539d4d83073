// Stand-in for the AdStir SDK's cipher exception (the SDK's own class is missing here).
package com.jalreza.common.cipher;

public class AdstirCipherException extends Exception {
    public AdstirCipherException(Throwable cause) {
        super(cause);
    }
}
