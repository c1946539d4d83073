/*
 * Runs every GET on one worker thread, so requests finish in the order they were sent. Each
 * result, success or failure, is posted to the main thread.
 */
package com.sdk.net;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends GET requests one after another on a background thread and hands each result to its
 * callback on the main thread.
 */
public class RequestSender {

    public interface Callback {
        void onResult(SendResult result);
    }

    /** A GET of a URL; each send uses up one of its attempts. */
    public static class Request {
        public final String url;
        public int attemptsLeft;

        public Request(String url, int attempts) {
            this.url = url;
            this.attemptsLeft = attempts;
        }
    }

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void send(final Request request, final Callback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // One attempt is used up before connecting, whether the request gets an answer or
                // not; this method never checks the count.
                request.attemptsLeft--;
                // Status stays 0 when an IOException is thrown, so the result reports an error and
                // not a success.
                int status = 0;
                String error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // A non-2xx answer throws nothing here; its status is simply passed on.
                    status = connection.getResponseCode();
                    connection.disconnect();
                } catch (IOException e) {
                    error = e.toString();
                }
                final SendResult result = new SendResult(request, status, error);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        });
    }
}
