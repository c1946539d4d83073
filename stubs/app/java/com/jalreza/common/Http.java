// Stand-in for the AdStir SDK's HTTP helper (the SDK's own class is missing here): the user agent,
// GET requests and URLs with query parameters.
package com.jalreza.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.WebSettings;

import com.google.common.io.ByteStreams;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class Http {
    /** The web view's user agent; the VM's without a context. */
    public static String getUA(Context context) {
        if (context != null) {
            try {
                return WebSettings.getDefaultUserAgent(context);
            } catch (RuntimeException e) {
                Log.d(e);
            }
        }
        return System.getProperty("http.agent");
    }

    /** The body of a GET answered 2xx, or null. */
    public static String getHttp(String url, int timeoutSeconds, String userAgent) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeoutSeconds * 1000);
            connection.setReadTimeout(timeoutSeconds * 1000);
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            try {
                int status = connection.getResponseCode();
                if (status < 200 || status >= 300) {
                    return null;
                }
                InputStream in = connection.getInputStream();
                try {
                    return new String(ByteStreams.toByteArray(in), "UTF-8");
                } finally {
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.d(e);
            return null;
        }
    }

    public static String makeURL(String base, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(base).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build().toString();
    }

    /** The image at the URL, or null. */
    public static Bitmap loadBitmap(String url) {
        try {
            InputStream in = new URL(url).openStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.d(e);
            return null;
        }
    }
}
