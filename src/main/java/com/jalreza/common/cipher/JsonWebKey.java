/*
 * Reads JSON Web Keys from the "keys" array inside a response's "pk" object and keeps their order.
 * The fields n, e and kty are required, so a missing one throws JSONException and parseJson fails
 * for the whole array. The fields kid and use are optional and stay null when absent. An empty
 * array gives an empty list.
 */
package com.jalreza.common.cipher;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonWebKey {
    public String Modulus;
    public String Exponent;
    public String KeyType;
    public String KeyID;
    public String PublickKeyUse;

    public JsonWebKey(JSONObject value)
            throws JSONException {
        Modulus = value.getString("n");
        Exponent = value.getString("e");
        KeyType = value.getString("kty");
        // The has() check keeps an absent optional field from throwing.
        if (value.has("kid")) {
            KeyID = value.getString("kid");
        }
        if (value.has("use")) {
            PublickKeyUse = value.getString("use");
        }
    }

    public static ArrayList<JsonWebKey> parseJson(JSONObject responseJson)
            throws JSONException {
        ArrayList<JsonWebKey> keys = new ArrayList<JsonWebKey>();

        JSONObject responsePk = responseJson.getJSONObject("pk");
        JSONArray responsePkKeys = responsePk.getJSONArray("keys");

        for (int i = 0; i < responsePkKeys.length(); i++) {
            JSONObject key = responsePkKeys.getJSONObject(i);
            JsonWebKey jwkKey = new JsonWebKey(key);
            keys.add(jwkKey);
        }

        return keys;
    }

    public String getExponent() {
        return Exponent;
    }

    public String getKeyID() {
        return KeyID;
    }

    public String getKeyType() {
        return KeyType;
    }

    public String getModulus() {
        return Modulus;
    }

    public String getPublickKeyUse() {
        return PublickKeyUse;
    }
}
