// Stand-in for the AdStir native ad SDK's ad response (the SDK is not available here). The
// stand-in ad never delivers one, so these values are empty.
package com.jalreza.nativead;

import com.google.common.io.ByteStreams;
import com.jalreza.nativead.video.AdstirNativeVideo;

import java.io.InputStream;
import java.net.URL;

/** The texts, images and tracking of one received native ad. */
public class AdstirNativeAdResponse {

    /** Gets the bytes of the icon, or hears that they couldn't be had. */
    public interface AdstirLoadIconListener {
        void onLoad(byte[] bytes);

        void onFailed();
    }

    /** Gets the bytes of the main image, or hears that they couldn't be had. */
    public interface AdstirLoadImageListener extends AdstirLoadIconListener {
    }

    private AdstirLoadIconListener iconListener;
    private AdstirLoadImageListener imageListener;

    public String getTitle() {
        return null;
    }

    public String getDescription() {
        return null;
    }

    public String getIcon() {
        return null;
    }

    public String getImage() {
        return null;
    }

    public String getCta() {
        return null;
    }

    public Double getRating() {
        return null;
    }

    public AdstirNativeVideo getVideo() {
        return null;
    }

    public void setOnLoadIconListener(AdstirLoadIconListener listener) {
        iconListener = listener;
    }

    public void setOnLoadImageListener(AdstirLoadImageListener listener) {
        imageListener = listener;
    }

    /** Downloads the icon on a worker thread for the icon listener. */
    public void getIconAsBytes() {
        download(getIcon(), iconListener);
    }

    /** Downloads the main image on a worker thread for the image listener. */
    public void getImageAsBytes() {
        download(getImage(), imageListener);
    }

    private static void download(final String url, final AdstirLoadIconListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] bytes;
                try {
                    InputStream in = new URL(url).openStream();
                    try {
                        bytes = ByteStreams.toByteArray(in);
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onFailed();
                    }
                    return;
                }
                if (listener != null) {
                    listener.onLoad(bytes);
                }
            }
        }).start();
    }

    public void impression() {
    }

    public void click() {
    }
}
