// Stand-in for the AdStir SDK's RSA cipher (the SDK's own class is missing here): encrypts with the
// public key given as a JSON web key (base64url modulus and exponent).
package com.jalreza.common.cipher;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;

public class AdstirRsaCipher extends AdstirCipher {
    public AdstirRsaCipher(String transformation, JsonWebKey jwk) throws AdstirCipherException {
        super(transformation);
        try {
            BigInteger modulus = new BigInteger(1, Base64.getUrlDecoder().decode(jwk.getModulus()));
            BigInteger exponent = new BigInteger(1, Base64.getUrlDecoder().decode(jwk.getExponent()));
            key = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exponent));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new AdstirCipherException(e);
        }
        initCipher();
    }
}
