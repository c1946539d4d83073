package com.talbeza.android.sh_onepiece.store.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.MGTaskManager;
import com.talbeza.android.sh_onepiece.store.ContentsDetailView;

/**
 * Loads the preview images of a content for the detail screen and keeps them in memory: each
 * image loaded is handed to the listener in an ImageView, and can be shown again by its URL.
 */
public class PreviewRenderer implements ContentsDetailView.PreviewImageRenderer {

    /** Told on the main thread of each preview image loaded. */
    public interface PreviewLoadedListener {
        void onPreviewLoaded(String url, ImageView view);
    }

    /** Preview images by URL (and the first one also by the content's preview key). */
    public static final LruCache<String, Bitmap> previewCache = new LruCache<String, Bitmap>(16);

    public final Context context;
    public final MGFileManager fileManager;
    public final MGTaskManager taskManager;
    public final MGPurchaseContentsManager purchaseContentsManager;
    public PreviewLoadedListener previewLoadedListener = null;

    public PreviewRenderer(Context context, MGFileManager fileManager, MGTaskManager taskManager,
                           MGPurchaseContentsManager purchaseContentsManager) {
        this.context = context;
        this.fileManager = fileManager;
        this.taskManager = taskManager;
        this.purchaseContentsManager = purchaseContentsManager;
    }

    public void setPreviewLoadedListener(PreviewLoadedListener listener) {
        previewLoadedListener = listener;
    }

    /** The key the detail screen looks the content's first preview up by, e.g. "A1_preview.png". */
    public static String getPreviewKey(MGOnlineContentsListItem item) {
        String previewUrl = item.getPreviewUrl();
        StringBuilder sb = new StringBuilder(item.contentsId).append("_preview");
        if (previewUrl != null) {
            if (previewUrl.endsWith("json")) {
                sb.append(".json");
            } else if (previewUrl.endsWith("jpg")) {
                sb.append(".jpg");
            } else if (previewUrl.endsWith("png")) {
                sb.append(".png");
            }
        }
        return sb.toString();
    }

    /** Loads the content's preview images, in order. */
    @Override
    public void startPreviewLoad(final MGOnlineContentsListItem item) {
        String[] urls = item.getPreviewUrls();
        if (urls == null || urls.length == 0) {
            String previewUrl = item.getPreviewUrl();
            if (previewUrl == null || previewUrl.endsWith("json")) {
                return;
            }
            urls = new String[] {previewUrl};
        }
        for (int i = 0; i < urls.length; i++) {
            final String url = urls[i];
            final boolean first = i == 0;
            Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                    previewCache.put(url, bitmap);
                    if (first) {
                        previewCache.put(getPreviewKey(item), bitmap);
                    }
                    if (previewLoadedListener != null) {
                        ImageView view = new ImageView(context);
                        view.setImageBitmap(bitmap);
                        previewLoadedListener.onPreviewLoaded(url, view);
                    }
                }
            });
        }
    }

    /** Shows a loaded preview (by URL or preview key) in the view. */
    @Override
    public boolean tryShowPreview(String key, ImageView view) {
        Bitmap bitmap = previewCache.get(key);
        if (bitmap == null) {
            return false;
        }
        view.setImageBitmap(bitmap);
        return true;
    }
}
