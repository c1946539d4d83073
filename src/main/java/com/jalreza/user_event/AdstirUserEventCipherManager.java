/*
 * Manages the keys used to encrypt event data before it is sent. An RSA public key is fetched
 * once, on a background thread, from the INIT endpoint. An AES key is created locally, its encoded
 * bytes are encrypted with that RSA key, and the Base64 result is sent with each event. cryptoAES
 * encrypts the event JSON with AES and puts the IV in front of the ciphertext. The RSA key must
 * have arrived before generateCommonKey can produce the wrapped key; until then the wrapped key
 * stays empty and is retried on each later generateCommonKey call.
 */
package com.jalreza.user_event;

import android.os.Build;

import com.jalreza.common.Base64;
import com.jalreza.common.Http;
import com.jalreza.common.Log;
import com.jalreza.common.StringUtil;
import com.jalreza.common.cipher.AdstirAesCipher;
import com.jalreza.common.cipher.AdstirCipherException;
import com.jalreza.common.cipher.AdstirRsaCipher;
import com.jalreza.common.cipher.JsonWebKey;
import com.jalreza.common.endpoint.EndPoint;
import com.jalreza.common.endpoint.EndPointType;
import com.jalreza.common.endpoint.UserEventEndPoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AdstirUserEventCipherManager {
    /**
     * Base64 of the RSA-encrypted AES key; it stays empty until both ciphers exist.
     */
    public String base64EncCommonKey;
    /**
     * Prevents a second fetch from starting while one is running. It is set inside the
     * synchronized requestPublicKey and cleared by the fetch thread.
     */
    public volatile boolean loadingPublicKey;
    public AdstirAesCipher aesCipher;
    /**
     * Written by the fetch thread and read on other threads, hence volatile; this class never
     * replaces it once it is set.
     */
    public volatile AdstirRsaCipher rsaCipher;

    public static final AdstirUserEventCipherManager ourInstance = new AdstirUserEventCipherManager();

    public static AdstirUserEventCipherManager getInstance() {
        return ourInstance;
    }

    public static EndPoint endPoint = new UserEventEndPoint();

    public boolean isRsaCipherGenerated() {
        return rsaCipher != null;
    }

    public void generateCommonKey() {
        // An existing AES key is kept, and only the RSA-wrapped copy is retried while it is still
        // empty, for example when the public key arrived after the AES key was made.
        if (aesCipher != null) {
            if (StringUtil.isEmpty(base64EncCommonKey)) {
                base64EncCommonKey = encryptCommonKeyToBase64();
            }
            return;
        }
        try {
            // Creates 128-bit AES in CBC mode. If this fails, aesCipher stays null, so cryptoAES
            // throws and the next call tries again.
            aesCipher = new AdstirAesCipher("AES/CBC/PKCS5Padding", 128);
            base64EncCommonKey = encryptCommonKeyToBase64();
        } catch (AdstirCipherException e) {
            Log.d(e);
        }
    }

    public String getBase64EncCommonKey() {
        return base64EncCommonKey;
    }

    private String getPublicKeyUrl() {
        HashMap<String, String> key_value_map = new HashMap<>();
        key_value_map.put("sdk_ver", String.valueOf(21518));
        key_value_map.put("osv", Build.VERSION.RELEASE);
        key_value_map.put("device", Build.MODEL);
        key_value_map.put("uid_type", "google");

        // The query sends the SDK version, OS release and device model, and the response body is
        // parsed as a JSON web key set.
        return Http.makeURL(endPoint.get(EndPointType.INIT), key_value_map);
    }

    public synchronized void requestPublicKey() {
        // Returns at once when a key is loaded or a fetch is in flight, so repeated calls from
        // setMediaSymbol and trackEvent run at most one fetch at a time.
        if (rsaCipher != null || loadingPublicKey) {
            return;
        }
        loadingPublicKey = true;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String response = Http.getHttp(getPublicKeyUrl(), 10, Http.getUA(null));
                Log.d(response);
                if (response == null || response.length() == 0) {
                    Log.d("Public Key Not found.");
                } else {
                    try {
                        JSONObject obj = new JSONObject(response);
                        ArrayList<JsonWebKey> keyList = JsonWebKey.parseJson(obj);
                        if (keyList.isEmpty()) {
                            Log.d("Public Key Not found.");
                        } else {
                            // Only the first key in the response is used.
                            rsaCipher = new AdstirRsaCipher("RSA/ECB/OAEPWITHSHA-256ANDMGF1PADDING", keyList.get(0));
                        }
                    } catch (JSONException | AdstirCipherException e) {
                        Log.e(e);
                    }
                }
                // Cleared after a success or a logged failure, so a later call can start a new
                // fetch.
                loadingPublicKey = false;
            }
        });

        thread.start();
    }

    public String cryptoAES(String json) throws Exception {
        byte[] rawData = json.getBytes("UTF-8");
        if (aesCipher == null) {
            throw new Exception("aesCipher instance is not generated.");
        }
        byte[] cryptedData = aesCipher.doEncrypt(rawData);

        // IV is prepended to the cipher text
        byte[] iv = aesCipher.getIV();
        // The buffer holds the IV followed by the ciphertext. With a 16-byte IV and 20 bytes of
        // JSON padded to 32, it is 48 bytes long.
        byte[] crypted = new byte[iv.length + cryptedData.length];
        System.arraycopy(iv, 0, crypted, 0, iv.length);
        System.arraycopy(cryptedData, 0, crypted, iv.length, cryptedData.length);

        return Base64.encodeBytes(crypted, 16);
    }

    private String encryptCommonKeyToBase64() {
        // Returns an empty string when either cipher is missing, which generateCommonKey treats as
        // not done yet.
        if (rsaCipher == null) {
            Log.d("rsaCipher instance is not created. ");
            return "";
        }
        if (aesCipher == null) {
            Log.d("aesCipher instance is not created. ");
            return "";
        }
        // The raw bytes of the AES key are what gets encrypted with RSA.
        byte[] rawData = aesCipher.getEncoded();
        byte[] cryptedData = rsaCipher.doEncrypt(rawData);

        try {
            return Base64.encodeBytes(cryptedData, 16);
        } catch (IOException e) {
            Log.e(e);
        }
        return "";
    }
}
