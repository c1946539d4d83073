/*
 * An ImageView that downloads its image from a URL on a new thread and sets it through a Handler.
 * The constructor starts the download at once. Once the bitmap is set, the listener switches the
 * view to FIT_START with adjusted bounds. Detaching releases the bitmap and drops pending posts,
 * and a later reattach starts a fresh download.
 */
package com.jalreza.nativead.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.jalreza.common.Http;

public class ImageViewAsync extends ImageView {

    /**
     * Handler() binds to the Looper of the thread that constructs the view, so construction needs
     * a thread with a Looper, normally the main thread.
     */
    public Handler handler = new Handler();
    public Runnable runnable;

    public Bitmap bitmap;
    public String imageUrl;

    public ImageDownloadListener listener = null;

    private boolean detached = false;

    private void setOnDownloadListener(ImageDownloadListener listener) {
        this.listener = listener;
    }

    //固定画像URLを表示する
    public ImageViewAsync(Context context, String imageUrl) {
        super(context);
        this.imageUrl = imageUrl;
        this.listener = new ImageDownloadListener() {
            @Override
            public void onDownloadSuccess(ImageViewAsync imageView) {
                imageView.setScaleType(ImageView.ScaleType.FIT_START);
                imageView.setAdjustViewBounds(true);
            }
        };
        loadImage();
    }

    // バックグラウンドで画像をダウンロード・表示する
    private void loadImage() {

        runnable = new Runnable() {
            @Override
            public void run() {
                // 画像を読み込み
                bitmap = Http.loadBitmap(imageUrl);

                // 読み込んだ画像をImageViewに設定
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setImageBitmap(bitmap);
                        listener.onDownloadSuccess(ImageViewAsync.this);
                    }
                });
            }
        };

        // Each load starts a new thread. release does not stop it; it only removes a post-back
        // that is still pending.
        new Thread(runnable).start();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag makes only a reattach after a detach download again, since the constructor
        // already started the first download.
        if (detached) {
            detached = false;
            loadImage();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        release();
        detached = true;
        super.onDetachedFromWindow();
    }

    /**
     * Dropping pending posts keeps a finished download from setting an image after release. Then
     * the held bitmap is recycled and the image cleared.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        this.setImageBitmap(null);
    }

    // ImageViewのプロパティを変更するリスナー
    interface ImageDownloadListener {
        void onDownloadSuccess(ImageViewAsync imageView);
    }
}
