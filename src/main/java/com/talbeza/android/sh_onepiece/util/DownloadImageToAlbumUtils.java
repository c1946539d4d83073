/*
 * Fetches an image over HTTP on a new thread and stores it in the shared Pictures collection
 * through MediaStore. downloadImage only starts the thread. save makes the request, creates the
 * MediaStore entry and copies the body into it, and it removes the entry again if the copy fails.
 * The caller gets no result or callback.
 */
package com.talbeza.android.sh_onepiece.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Webページから指定された画像を端末のアルバム（Pictures）に保存する
 */
public final class DownloadImageToAlbumUtils {

    private DownloadImageToAlbumUtils() {
    }

    /**
     * 画像をバックグラウンドでダウンロードしてアルバムに保存する
     *
     * @param url      画像の完全なURL
     * @param fileName 保存名にするパス（最後の "/" より後を使う）
     */
    public static void downloadImage(Context context, final String url, final String fileName) {
        // The application context's resolver is used so that the thread holds no reference to the
        // caller, such as an activity.
        final ContentResolver resolver = context.getApplicationContext().getContentResolver();
        new Thread(new Runnable() {
            @Override
            public void run() {
                save(resolver, url, fileName);
            }
        }, "DownloadImageToAlbum").start();
    }

    private static void save(ContentResolver resolver, String url, String fileName) {
        // "covers/vol1.jpg" gives "vol1.jpg"; a name without "/" is kept whole, since lastIndexOf
        // gives -1 and the substring then starts at 0.
        String name = fileName.substring(fileName.lastIndexOf('/') + 1);
        HttpURLConnection connection = null;
        Uri item = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 ends the save here, before an entry is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, connection.getContentType());
            // RELATIVE_PATH places the file under Pictures in shared storage.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            item = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (item == null) {
                return;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = resolver.openOutputStream(item);
            try {
                byte[] buffer = new byte[8192];
                int read;
                // Copies the body in 8 KB chunks until read reports the end of the stream.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            Log.e("PUBLIS", "DownloadImageToAlbumUtils: failed to save " + url, e);
            // The half-written entry is removed so that no broken image is left in the album.
            if (item != null) {
                resolver.delete(item, null, null);
            }
        } finally {
            if (connection != null) {
                // Runs on every path, including the early returns.
                connection.disconnect();
            }
        }
    }
}
