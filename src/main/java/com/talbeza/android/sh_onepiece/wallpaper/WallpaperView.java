package com.talbeza.android.sh_onepiece.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the wallpapers of a content one at a time, with a row of thumbnails along the bottom.
 * A fling, the left and right keys or a tap on a thumbnail changes the wallpaper. The images come
 * from the {@link WallpaperViewInterface} as streams.
 */
public class WallpaperView extends FrameLayout {

    /**
     * Hands the view the image data of each wallpaper.
     */
    public interface WallpaperViewInterface {
        /** The full image of the wallpaper at the index, or null when it cannot be read. */
        InputStream getWallpaperStream(int index);

        /** An image to make the wallpaper's thumbnail from, or null. */
        InputStream getThumbnailStream(int index);
    }

    /** Thumbnails are decoded at 1/THUMBNAIL_SAMPLE_SIZE of the full size. */
    private static final int THUMBNAIL_SAMPLE_SIZE = 8;

    public WallpaperViewInterface wallpaperViewInterface;
    public int wallpaperCount = 0;
    public int currentIndex = 0;
    public MGFileManager fileManager;
    public MGContentsManager contentsManager;

    public final ImageView imageView;
    public final LinearLayout thumbnailRow;
    public final GestureDetector gestureDetector;

    public WallpaperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        thumbnailRow = new LinearLayout(context);
        thumbnailRow.setOrientation(LinearLayout.HORIZONTAL);
        scrollView.addView(thumbnailRow);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) < Math.abs(velocityY)) {
                    return false;
                }
                showWallpaper(velocityX < 0 ? currentIndex + 1 : currentIndex - 1);
                return true;
            }
        });
    }

    public void setWallpaperViewInterface(WallpaperViewInterface wallpaperViewInterface) {
        this.wallpaperViewInterface = wallpaperViewInterface;
    }

    /**
     * Sets how many wallpapers there are, builds their thumbnails and shows the first one.
     */
    public void setWallpaperCount(int count) {
        wallpaperCount = count;
        thumbnailRow.removeAllViews();
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            final int index = i;
            ImageView thumbnail = new ImageView(getContext());
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbnail.setImageBitmap(decode(wallpaperViewInterface != null ? wallpaperViewInterface.getThumbnailStream(i) : null,
                    THUMBNAIL_SAMPLE_SIZE));
            thumbnail.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWallpaper(index);
                }
            });
            thumbnailRow.addView(thumbnail, new LinearLayout.LayoutParams(size, size));
        }
        showWallpaper(0);
    }

    public void setManager(MGFileManager fileManager, MGContentsManager contentsManager) {
        this.fileManager = fileManager;
        this.contentsManager = contentsManager;
    }

    /**
     * Shows the wallpaper at the index; an index outside the wallpapers is ignored.
     */
    public void showWallpaper(int index) {
        if (index < 0 || index >= wallpaperCount || wallpaperViewInterface == null) {
            return;
        }
        currentIndex = index;
        imageView.setImageBitmap(decode(wallpaperViewInterface.getWallpaperStream(index), 1));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            showWallpaper(currentIndex - 1);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            showWallpaper(currentIndex + 1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private static Bitmap decode(InputStream in, int sampleSize) {
        if (in == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
