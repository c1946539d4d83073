/*
 * Downloads a bitmap from a URL on a background thread and shows it in an ImageView, setting the
 * view's height to fit. doInBackground records the URL and decodes the stream, and onPostExecute
 * sizes the layout, then stores the bitmap and the URL as view tags.
 */
package com.talbeza.android.sh_onepiece.series;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talbeza.android.sh_onepiece.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

    public ImageView imageView;
    public Integer width;
    public Integer height;

    public String imageUrl;

    public LoadImageTask(ImageView imageView, Integer width, Integer height) {
        this.imageView = imageView;
        this.width = width;
        this.height = height;
    }

    @Override
    public Bitmap doInBackground(String... url) {
        try {
            URL bitmapUrl = new URL(url[0]);

            imageUrl = url[0];
            InputStream in = bitmapUrl.openConnection().getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Any URL or I/O failure yields null, and onPostExecute then leaves the view untouched.
        return null;
    }

    @Override
    public void onPostExecute(Bitmap result) {
        if (result == null) {
            return;
        }

        int scaleWidth = width == null ? imageView.getWidth() : width;
        // Without a fixed height, the height keeps the bitmap's aspect ratio against the width: a
        // 600x400 bitmap in a 300-pixel-wide view gives 300*400/600 = 200.
        int scaleHeight = height == null ? (int) ((float) scaleWidth * result.getHeight() / result.getWidth()) : height;

        // Only the height is written back; the width value only feeds the ratio.
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.height = scaleHeight;
        imageView.setLayoutParams(layoutParams);

        imageView.setImageBitmap(result);
        imageView.setTag(R.id.hadanan_image_data, result);
        imageView.setTag(R.id.hadanan_image_url, imageUrl);
    }
}
