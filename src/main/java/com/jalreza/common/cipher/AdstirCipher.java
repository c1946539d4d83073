/*
 * Wraps a javax.crypto Cipher, chosen by transformation string, for encryption. The key field must
 * be set before initCipher puts the cipher in encrypt mode. After that, doEncrypt encrypts one
 * whole message per call. Setup failures are wrapped in AdstirCipherException, while encryption
 * failures are logged and return null.
 */
package com.jalreza.common.cipher;

import com.jalreza.common.Log;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public abstract class AdstirCipher {

    public Key key;
    public Cipher cipher;

    public AdstirCipher(String transformation)
            throws AdstirCipherException {
        try {
            cipher = Cipher.getInstance(transformation);
        }catch (NoSuchAlgorithmException e) {
            throw new AdstirCipherException(e);
        }catch (NoSuchPaddingException e) {
            throw new AdstirCipherException(e);
        }
    }

    public void initCipher() throws AdstirCipherException {
        // If either field is null this only logs, and the cipher stays uninitialized.
        if (cipher != null && key != null) {
            try {
                cipher.init(Cipher.ENCRYPT_MODE, key);
            } catch (InvalidKeyException e) {
                throw new AdstirCipherException(e);
            }
        } else {
            Log.d("cipher or key instance is null. cipher do not init.");
        }
    }

    /**
     * Synchronized because the single Cipher instance holds state; doFinal resets it so the next
     * call starts a new message.
     */
    public synchronized byte[] doEncrypt(byte[] plainTextByte){
        byte[] encryptedText = null;
        try {
            encryptedText = cipher.doFinal(plainTextByte);
        } catch (BadPaddingException e) {
            Log.e(e);
        } catch (IllegalBlockSizeException e) {
            Log.e(e);
        }
        return encryptedText;
    }

    public byte[] getEncoded(){
        return key.getEncoded();
    }

    public byte[] getIV(){
        return cipher.getIV();
    }
}
