/*
 * Builds a horizontally looping strip of banner images from a section's content items and scrolls
 * it automatically. bindSection parses and clamps the section's scroll interval, sizes every image
 * from the shortest item height, loads it with Glide, routes taps to openUrl, and then schedules a
 * fixed-rate TimerTask. Each tick runs on the Timer's background thread and only posts a Runnable
 * to scrollHandler, so scrollTo and scrollBy run on the handler's thread. onDetachedFromWindow
 * cancels the timer and the task. onAttachedToWindow reschedules a wrapper around the last tick
 * task with the saved period.
 */
package com.talbeza.android.sh_onepiece.store.topscreen;

import com.talbeza.android.util.DebugLogger;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.main.ExtensionSchemeUtils;
import com.talbeza.android.sh_onepiece.util.DebugUtils;
import com.talbeza.android.sh_onepiece.widget.HorizontalLoopScrollView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * サービストップ画面スクロールバナーの表示制御クラス
 */
public class ScrollBannerView extends HorizontalLoopScrollView {
    /**
     * Bound to the looper of the thread that constructs the view, which is where the posted scroll
     * steps run.
     */
    public Handler scrollHandler = new Handler();
    public Timer scrollTimer = null;
    public TimerTask scrollTask = null;
    // Last scheduled scroll task and its period, used to start scrolling again when reattached.
    private TimerTask scrollTickTask = null;
    private int scrollTickSpan = 0;

    // スクロール速度
    public int scrollSpeed = 0;

    public ScrollBannerView(Context context) {
        super(context, null, 0);
    }

    public ScrollBannerView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public ScrollBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * バナーセクションを展開する
     * @param recentBannerSection 最新のバナーセクション情報
     * @param useCache true の場合は実行中のタイマーを停止してから展開する
     */
    public void bindSection(SectionItem recentBannerSection, boolean useCache) {

        // セクションがnullの場合は表示できない
        if (recentBannerSection == null) {
            return;
        }

        List<ContentItem> contentItems = recentBannerSection.getContents();
        // コンテンツがnullの場合は表示できない
        if (contentItems == null) {
            return;
        }



        try {
            // Integer.valueOf throws NumberFormatException for null as well as non-numeric text,
            // so a missing interval gives speed 0, and no timer is started further down.
            scrollSpeed = Integer.valueOf(recentBannerSection.getScrollInterval());
        } catch (NumberFormatException e) {
            Log.e("PUBLIS", "ScrollBannerItem:onBindViewHolder() VIEW_TYPE_SCROLL_BANNER NumberFormatException");
            scrollSpeed = 0;
        }

        // Clamps to 0..100, so "250" becomes 100 and "-5" becomes 0.
        if (scrollSpeed < 0) {
            scrollSpeed = 0;
        } else if (scrollSpeed > 100) {
            scrollSpeed = 100;
        }

        // A new row is built on every call and only replaces the shown one when setChildViewGroup
        // runs below.
        LinearLayout contents = new LinearLayout(getContext());
        contents.setOrientation(LinearLayout.HORIZONTAL);
        // With useCache the running timer, the task and the saved tick are all dropped, so a new
        // task is scheduled below. Without it, an existing scrollTask keeps running and no second
        // one is created.
        if (useCache) {
            contents.removeAllViews();
            if (scrollTimer != null) {
                scrollTimer.cancel();
                scrollTimer = null;
            }
            if (scrollTask != null) {
                scrollTask.cancel();
                scrollTask = null;
            }
            scrollTickTask = null;
        }

        // 複数コンテンツ画像の中から最小の高さを取得
        int minimumHeight = 0;
        // Keeps the smallest item height, so heights 300, 210 and 350 give 210. Zero counts as
        // unset, so a zero height can be replaced by the next item.
        for (final ContentItem item : contentItems) {
            if (minimumHeight == 0) {
                minimumHeight = item.getHeight();
            } else if(minimumHeight > item.getHeight()) {
                minimumHeight = item.getHeight();
            }
        }
        // 最小の高さから表示高さを算出
        int dptoViewHeight = (int) (minimumHeight / 1.75f);
        // The row height is the minimum divided by 1.75 in dp, so 210 gives 120dp.
        for(final ContentItem item:contentItems) {
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.scroll_banner_item_view, null, false);
            ImageView contentImage = (ImageView) contentView.findViewById(R.id.scroll_banner_image);

            // The width keeps the item's aspect ratio: a 300x600 item at a row height of 120 gets
            // (120/300)*600 = 240dp.
            ViewGroup.LayoutParams param = contentImage.getLayoutParams();
            // dptoViewHeightの横幅を算出
            int dptoViewWidth = (int) (((float) dptoViewHeight / (float) item.getHeight()) * item.getWidth());

            // Converts dp to pixels for the display; 240dp at density 2.0 gives 480px.
            param.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dptoViewWidth, getResources().getDisplayMetrics());
            param.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dptoViewHeight, getResources().getDisplayMetrics());

            contentImage.setLayoutParams(param);

            // The decoded source is cached on disk and scaled with fitCenter inside the sized
            // view.
            Glide.with(contentImage.getContext())
                    .load(DebugUtils.buildGlideUrl(item.getImageUrl()))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .fitCenter()
                    .into(contentImage);

            contentImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item.getLinkUrl() != null) {
                        // パラメータの抽出
                        String url = item.getLinkUrl();
                        if (url != null) {
                            Uri uri = Uri.parse(url);
                            String param = uri.getQueryParameter("ga");
                            if (param != null) {
                                if (param.equals("")) {
                                }
                            }
                        }
                    }
                    // Every tap ends here; openUrl itself logs and returns when the link is null.
                    openUrl(item.getLinkUrl());
                }
            });
            contents.addView(contentView);
        }
        setChildViewGroup(contents);
        // スクロールタイマーを開始
        if (0 != scrollSpeed) {
            if (scrollTimer == null) {
                scrollTimer = new Timer("ScrollBannerTimer");
            }
            if (scrollTask == null) {
                double scrollDots;
                // dotsPerSend is the pixel count of scrollSpeed millimetres, used as pixels per
                // second. At 320 xdpi, speed 10 gives about 126px.
                float dotsPerSend = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, (float) scrollSpeed, getResources().getDisplayMetrics());

                // Step is dotsPerSend/100 rounded up, so 126 gives 2px. Below 1px per second the
                // floor gives 0, and the check below raises it to 1.
                if (dotsPerSend < 1.0) {
                    scrollDots = Math.floor(dotsPerSend / 100.0);
                } else {
                    scrollDots = Math.ceil(dotsPerSend / 100.0);
                }

                int scrollToDots = (int)scrollDots;

                if (scrollToDots < 1) {
                    scrollToDots = 1;
                }

                // The period is chosen so that step/period keeps the speed: 1000/126*2 rounds to
                // 16ms per 2px step.
                int scrollSpan = Math.round(1000.0f / (float)dotsPerSend * scrollToDots);
                final int scrollStep = scrollToDots;
                // The scroll pauses while the user touches the strip. At the right end it jumps
                // back to getLoopResetX instead of stepping.
                scrollTask = new TimerTask() {
                    @Override
                    public void run() {
                        scrollHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isTouching()) {
                                    return;
                                }
                                if (isAtRightEnd()) {
                                    scrollTo(getLoopResetX(), 0);
                                } else {
                                    scrollBy(scrollStep, 0);
                                }
                            }
                        });
                    }
                };
                // The first tick fires immediately, and the fixed-rate schedule keeps the average
                // speed even when ticks run late.
                scrollTimer.scheduleAtFixedRate(scrollTask, 0, scrollSpan);
                // Saved so that a detach followed by an attach can resume at the same speed.
                scrollTickTask = scrollTask;
                scrollTickSpan = scrollSpan;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This only acts after a detach has nulled the timer while a tick is saved; on the first
        // attach after bindSection the timer already exists. The old task is wrapped because a
        // cancelled TimerTask cannot be scheduled again.
        if (scrollTimer == null && scrollTickTask != null) {
            final TimerTask tick = scrollTickTask;
            scrollTask = new TimerTask() {
                @Override
                public void run() {
                    tick.run();
                }
            };
            scrollTimer = new Timer("ScrollBannerTimer");
            scrollTimer.scheduleAtFixedRate(scrollTask, 0, scrollTickSpan);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // scrollTickTask and scrollTickSpan are deliberately kept, so that onAttachedToWindow can
        // restart the scrolling.
        if (scrollTimer != null) {
            scrollTimer.cancel();
            scrollTimer = null;
        }
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * バナーで指定されたURLを処理
     * @param targetUrl 指定したURL
     */
    public final void openUrl(final String targetUrl) {
        // openUrl is also called directly from every banner tap.
        if(targetUrl == null) {
            Log.e("PUBLIS", "ScrollBannerItem:requestExtensionScheme() url is null.");
            return;
        }
        final Uri inputUri = Uri.parse(targetUrl);

        String scheme = inputUri.getScheme();
        // A link with no scheme, such as a relative path, cannot be routed and is dropped.
        if(scheme == null) {
            Log.e("PUBLIS", "ScrollBannerItem:requestExtensionScheme() url format is not valid.");
            return;
        }
        // バナーURLからのスキームを設定する
        String url;
        // The scheme is compared case-insensitively. http and https links become the url parameter
        // of the in-app webview scheme; any other scheme is passed on unchanged.
        if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
            url = DebugLogger.concat("com-access-webview://?url=", targetUrl);
        } else {
            url = targetUrl;
        }

        ExtensionSchemeUtils.handleExtensionScheme(getContext(), url);
    }
}
