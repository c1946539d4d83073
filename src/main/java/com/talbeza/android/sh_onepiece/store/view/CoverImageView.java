/*
 * ImageView that shows one content item's cover of one CoverType, chosen by XML attribute with
 * COVER as the default. loadCover shows a loading drawable and fetches through
 * CoverUtils.loadBitmapAsync. It checks and fills CoverImageCache only when a scroll listener is
 * attached, and skips fetching while a scroll is in progress. Results are posted to the view's
 * Handler and applied only if the view still holds the same contentsId and no scroll is in
 * progress. showPlaceholder fetches without caching and resizes the view height to the cover's
 * aspect ratio.
 */
package com.talbeza.android.sh_onepiece.store.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.util.CoverImageCache;
import com.talbeza.android.sh_onepiece.util.CoverUtils;

public class CoverImageView extends ImageView {

    /**
     * Fixed at construction, so the cache key type and the download type cannot change for this
     * view.
     */
    public final CoverUtils.CoverType coverType;
    public MGOnlineContentsListItem contentsItem;
    public ListViewScrollListener scrollListener = null;
    public boolean animationEnabled = false;
    public Animator customAnimator = null;

    /**
     * new Handler() binds to the constructing thread's Looper, normally the UI thread for views,
     * so posted callbacks touch the view on that thread.
     */
    public final Handler handler = new Handler();

    public CoverImageView(Context context) {
        this(context, null);
    }

    public CoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CoverImageView);
        String typeString = a.getString(0);
        CoverUtils.CoverType type;
        // The comparison ignores case against the enum's toString, and any missing or unknown
        // value falls back to COVER.
        if (CoverUtils.CoverType.CUSTOM_IMAGE1.toString().equalsIgnoreCase(typeString)) {
            type = CoverUtils.CoverType.CUSTOM_IMAGE1;
        } else if (CoverUtils.CoverType.CUSTOM_IMAGE2.toString().equalsIgnoreCase(typeString)) {
            type = CoverUtils.CoverType.CUSTOM_IMAGE2;
        } else {
            type = CoverUtils.CoverType.COVER;
        }
        this.coverType = type;
        a.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // A runtime failure while drawing is logged, not rethrown, and triggers a fresh loadCover.
        try {
            super.onDraw(canvas);
        } catch (RuntimeException e) {
            e.printStackTrace();
            loadCover();
        }
    }

    public MGOnlineContentsListItem getContentsItem() {
        return contentsItem;
    }

    public void setAnimationEnabled(boolean flag) {
        this.animationEnabled = flag;
    }

    public void setCustomAnimator(Animator animator) {
        customAnimator = animator;
    }

    /**
     * @param scrollListener loadCoverをするViewの現在のスクロール状況を知るためのリスナー
     */
    public void setListViewScrollListener(ListViewScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public CoverImageView setContentsItem(MGOnlineContentsListItem contentItem) {
        this.contentsItem = contentItem;
        return this;
    }

    /**
     * プレースホルダを表示し、キャッシュせずに表紙を読み込んでViewの高さを表紙に合わせる
     */
    public void showPlaceholder() {
        if (contentsItem == null) {
            return;
        }

        setImageDrawable(CoverUtils.getLoadingCoverDrawable(getContext()));
        fetchCover(false, true);
    }

    public void loadCover() {
        if (contentsItem == null) {
            return;
        }

        this.setImageDrawable(null);
        // Without a scroll listener, the cache is neither read nor written.
        if (scrollListener == null) {
            // loading表紙 のための描画処理
            setImageDrawable(CoverUtils.getLoadingCoverDrawable(getContext()));
            // スクロールイベントリスナーが存在しない場合は常にDLを行う
            fetchCover(false, false);
        } else {
            final Bitmap cover = CoverImageCache.instance.get(contentsItem.contentsId, coverType);
            if (cover != null) {
                setImageBitmap(cover);
            } else {
                // loading表紙 のための描画処理
                setImageDrawable(CoverUtils.getLoadingCoverDrawable(getContext()));
                // スクロール中はDLに行かない
                if (scrollListener.isScrolling()) {
                    return;
                }
                fetchCover(true, false);
            }
        }
    }

    /**
     * {@param isCache}がtrueの場合、このメソッド内でBitmapキャッシュを行う
     *
     * @param isCache       ダウンロードした{@link Bitmap} をアプリのキャッシュとして保存する場合、true
     * @param fitImageViewSize この{@link CoverImageView} の高さをダウンロードした{@link Bitmap} の縦横比に合わせる場合、true
     */
    public final void fetchCover(final boolean isCache, final boolean fitImageViewSize) {

        // The cache write happens in the callback itself, so a result dropped during scrolling
        // below is still cached and the next loadCover finds it.
        CoverUtils.loadBitmapAsync(contentsItem, coverType, new CoverUtils.OnLoadBitmapListener() {
            @Override
            public void onBitmapLoaded(final String contentsId, final Bitmap cover) {
                if (isCache) {
                    CoverImageCache.instance.put(contentsId, coverType, cover);
                }
                getHandler(CoverImageView.this).post(new Runnable() {
                    @Override
                    public void run() {
                        // Results that arrive mid-scroll are discarded, leaving the loading
                        // drawable in place.
                        if (getScrollListener(CoverImageView.this) != null && getScrollListener(CoverImageView.this).isScrolling()) {
                            return;
                        }
                        applyBitmap(CoverImageView.this, contentsId, cover, fitImageViewSize);
                    }
                });

            }

            @Override
            public void onBitmapUnavailable(final String contentsId) {
                getHandler(CoverImageView.this).post(new Runnable() {
                    @Override
                    public void run() {
                        if (getScrollListener(CoverImageView.this) != null && getScrollListener(CoverImageView.this).isScrolling()) {
                            return;
                        }
                        applyDrawable(CoverImageView.this, contentsId, CoverUtils.getLoadingCoverDrawable(CoverImageView.this.getContext()));
                    }
                });
            }
        });
    }

    /**
     * Bitmapを viewに適用する
     *
     * @param view             適用先
     * @param contentsId       該当コンテンツID
     * @param cover            適用する Bitmap
     * @param fitImageViewSize ImageViewの高さを Bitmap の縦横比に合わせる場合 true
     */
    public static void applyBitmap(CoverImageView view, String contentsId, Bitmap cover, boolean fitImageViewSize) {
        String itemId = view.contentsItem.getContentsId();
        // The view may have been rebound to another item while the download ran, so a result for
        // any other id is ignored.
        if (itemId.equals(contentsId)) {
            if (fitImageViewSize) {
                //ImageViewの高さをコンテンツにあわせて変更
                int adjustedHeight = (int) ((float) view.getWidth() * cover.getHeight() / cover.getWidth());
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = adjustedHeight;
                view.setLayoutParams(layoutParams);
            }

            view.setImageBitmap(cover);
            view.invalidate();

            // The default is a fade from 0.2 to 1.0 alpha over 500 ms. A custom animator is
            // started as configured by the caller.
            if (view.animationEnabled) {
                if (view.customAnimator != null) {
                    view.customAnimator.start();
                } else {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, 0.2f, 1.0f);
                    animator.setDuration(500);
                    animator.start();
                }
            }
        }
    }

    public static void applyDrawable(CoverImageView view, String contentsId, Drawable drawable) {
        if (view.contentsItem == null || !view.contentsItem.contentsId.equals(contentsId)) {
            return;
        }
        // ドロワを一度クリアしてからセットする
        view.setImageDrawable(null);
        view.setImageDrawable(drawable);
    }

    public static CoverUtils.CoverType getCoverType(CoverImageView view) {
        return view.coverType;
    }

    public static ListViewScrollListener getScrollListener(CoverImageView view) {
        return view.scrollListener;
    }

    public static Handler getHandler(CoverImageView view) {
        return view.handler;
    }

    /**
     * Implemented by the host list so that covers skip downloads and updates while it scrolls.
     */
    public interface ListViewScrollListener {
        boolean isScrolling();
    }

}
