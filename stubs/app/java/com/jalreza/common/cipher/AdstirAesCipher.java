// Stand-in for the AdStir SDK's AES cipher (the SDK's own class is missing here): a new random key
// of the given size, ready to encrypt.
package com.jalreza.common.cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;

public class AdstirAesCipher extends AdstirCipher {
    public AdstirAesCipher(String transformation, int keySize) throws AdstirCipherException {
        super(transformation);
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(keySize);
            key = generator.generateKey();
        } catch (NoSuchAlgorithmException e) {
            throw new AdstirCipherException(e);
        }
        initCipher();
    }
}
