/*
 * Shows an ad page inside the footer web view, supplying its own web view and client. The web view
 * swallows long presses. After an over-scroll on the axis chosen by the shared scrollDirection
 * flag, it reports touch events as unhandled. The client keeps the loading field in step with page
 * loads; while it is true, navigations go straight to the web view. Otherwise link taps are
 * logged, coin links are filtered by domain, image downloads are resolved, and other links go to
 * the external client or the extension-scheme handler. The outer view ignores touches itself.
 */
package com.talbeza.android.sh_onepiece.viewer.ibunko;

import com.talbeza.android.util.DebugLogger;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.WebViewWithFooter;
import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;
import com.talbeza.android.sh_onepiece.coin.CoinConfig;
import com.talbeza.android.sh_onepiece.main.ExtensionSchemeUtils;
import com.talbeza.android.sh_onepiece.util.DownloadImageToAlbumUtils;

public class AdvertisementView extends WebViewWithFooter
{

    public static class AdvertisementWebView extends WebView
            implements View.OnLongClickListener
    {

        @Override
        public boolean onLongClick(View view)
        {
            // Returning true marks every long press as handled, so no other long-press action
            // follows from it.
            return true;
        }

        @Override
        public void onOverScrolled(int i, int j, boolean flag, boolean flag1)
        {
            super.onOverScrolled(i, j, flag, flag1);
            // flag is clampedX and flag1 is clampedY; scrollDirection true watches the horizontal
            // edge and false the vertical one. A clamp on the watched axis sets overScrolled and
            // clears touchTime, so the next touch event stamps its time. Any other scroll clears
            // overScrolled.
            if(!scrollDirection ? !flag1 : !flag)
            {
                overScrolled = false;
                return;
            } else
            {
                overScrolled = true;
                touchTime = 0L;
                return;
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent motionevent)
        {
            // Events within 10 ms of the stamped time are dropped without reaching the web view;
            // for example, stamp 5000 drops an event at 5008.
            if(Math.abs(motionevent.getEventTime() - touchTime) < 10L)
                return false;
            // The first event after an over-scroll stamps touchTime.
            if(overScrolled && touchTime == 0L)
                touchTime = motionevent.getEventTime();
            // Action 0 is ACTION_DOWN: a new gesture clears the over-scroll state, as does a
            // second pointer on the next check.
            if(overScrolled && motionevent.getAction() == 0)
                overScrolled = false;
            if(motionevent.getPointerCount() >= 2)
                overScrolled = false;
            // The web view always sees the event, even when it is then reported as unhandled.
            super.onTouchEvent(motionevent);
            // While over-scrolled the event is reported as unhandled; otherwise touchTime is reset
            // and the event counts as consumed.
            if(overScrolled)
            {
                return false;
            } else
            {
                touchTime = 0L;
                return true;
            }
        }

        /**
         * The flag is static, so it applies to every AdvertisementWebView at once.
         */
        public static void setScrollDirection(boolean flag)
        {
            scrollDirection = flag;
        }

        public static boolean scrollDirection = false;
        public boolean overScrolled;
        public long touchTime;


        /**
         * Each constructor starts with no over-scroll and registers the view as its own long-click
         * listener.
         */
        public AdvertisementWebView(Context context)
        {
            super(context);
            overScrolled = false;
            touchTime = 0L;
            setOnLongClickListener(this);
        }

        public AdvertisementWebView(Context context, AttributeSet attributeset)
        {
            super(context, attributeset);
            overScrolled = false;
            touchTime = 0L;
            setOnLongClickListener(this);
        }

        public AdvertisementWebView(Context context, AttributeSet attributeset, int i)
        {
            super(context, attributeset, i);
            overScrolled = false;
            touchTime = 0L;
            setOnLongClickListener(this);
        }
    }

    /**
     * Switches loading on in onPageStarted and off in onPageFinished; that flag decides whether
     * shouldOverrideUrlLoading handles links at all.
     */
    private class AdsExtendWebViewClient extends WebViewWithFooter.ExtendWebViewClient
    {

        @Override
        public void onPageFinished(final WebView view, String url)
        {

            // Any page but the local error page gets the normal reload icon back.
            if(!url.equals(localErrorUrl))
            {
                reloadButton.setImageResource(R.drawable.webview_reload_icon);
            }

            pageLoading = false;

            updateBackButton(); // フッター状態の復元
            updateForwardButton(); // フッタのボタン状態を復元

            // After the local error page, the next normal page clears the history, as in
            // WebViewWithFooter. resetHistory clears errorUrlLoaded, so the flag is set after it.
            if(errorUrlLoaded || url.equals(localErrorUrl))
            {
                resetHistory();

                if(url.equals(localErrorUrl))
                {
                    errorUrlLoaded = true;
                }
            }
            // The external client hears about the finished page after the history has been
            // handled.
            if(externalWebViewClient != null)
            {
                externalWebViewClient.onPageFinished(view, url);
            }

            showWebViewDelayed(500);

            // Clearing loading here switches link handling in shouldOverrideUrlLoading back on.
            setLoading(AdvertisementView.this, false);
        }

        @Override
        public void onPageStarted(WebView webview, String url, Bitmap favicon)
        {

            //(通信中のみ有効。接続状態の時、かつローディング完了後はfalse。)
            setLoading(AdvertisementView.this, true);
            // The reload icon stays in its off state until onPageFinished restores it; after the
            // local error page it is not restored.
            reloadButton.setImageResource(R.drawable.webview_reload_off_icon);
            // Navigationメニュー表示通信中のみ
            pageLoading = true;
            updateBackButton(); // フッター状態の復元
            updateForwardButton(); // フッタのボタン状態を復元
            //読み込み開始データを外部リスナーにも伝える。
            if(externalWebViewClient != null)
            {
                externalWebViewClient.onPageStarted(webview, url, favicon);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // While loading is true, from construction or onPageStarted until onPageFinished,
            // false is returned. The web view then loads the URL itself, with no logging or scheme
            // handling.
            if(!getLoading(AdvertisementView.this))
            {

                // ファイルスキームのときは記録しない
                if(!url.startsWith("file:///data/data/"))
                {
                    String attr1 = "webview";
                    String attr2 = "link";
                    String originUrl = view.getUrl();
                    String title = view.getTitle();
                    String destinationUrl = url;
                    Long attr6 = null;
                    AnalyticsConfig.action.sendEvent(attr1, attr2, originUrl, title, destinationUrl, attr6);
                }
                // A URL that handleInputFileUrl takes skips every other step and returns true.
                if(!handleInputFileUrl(url))
                {
                    boolean validUrl = false;
                    // 特定ドメイン以外のreturn用intentを無効化する
                    if(url.startsWith("com-access-coin://notifyevent") && !CoinConfig.emptyList.isEmpty())
                    {
                        String host = Uri.parse(view.getOriginalUrl()).getHost();
                        for(String adAddress : CoinConfig.emptyList)
                        {
                            if(host == null || !(host.equals(adAddress) || host.endsWith(adAddress.startsWith(".") ? adAddress : "." + adAddress)))
                                continue;
                            validUrl = true;
                            break;
                        }

                        if(!validUrl)
                        {
                            DebugLogger.d("WebViewWithFooter:shouldOverrideUrlLoading(). It did not correspond to specify a valid domain. host=", host, "PUBLIS");
                            // Returning true drops the URL, so the refused notification goes
                            // nowhere.
                            return true;
                        }
                    }
                    // The url query parameter is resolved against the original page's directory
                    // before the image is downloaded.
                    if(url.startsWith("com-access-img-dl://"))
                    {
                        Uri uri = Uri.parse(url);
                        String finalUrl = uri.getQueryParameter("url");
                        if(finalUrl != null)
                        {
                            Uri originalUrl = Uri.parse(view.getOriginalUrl());
                            Uri newUrl;
                            // originalUrlがディレクトリの場合
                            if(originalUrl.toString().endsWith("/"))
                            {
                                newUrl = originalUrl.buildUpon().appendEncodedPath(finalUrl).build();
                            } else
                            {
                                String scheme = originalUrl.getScheme();
                                String authority = originalUrl.getAuthority();
                                String path = originalUrl.getPath();
                                Uri.Builder builder = new Uri.Builder();
                                builder.scheme(scheme);
                                builder.encodedAuthority(authority);
                                // originalUrlのpathにファイル名も含まれている場合、その部分を削除して新たなpathとする
                                if(!path.endsWith("/"))
                                {
                                    // A path with no slash at all gives lastIndexOf -1 and so an
                                    // empty path.
                                    path = path.substring(0, path.lastIndexOf('/') + 1);
                                }
                                builder.path(path);
                                newUrl = builder.appendEncodedPath(finalUrl).build();
                            }
                            DownloadImageToAlbumUtils.downloadImage(context, newUrl.toString(), finalUrl);
                        }
                    } else if(externalWebViewClient == null || !externalWebViewClient.shouldOverrideUrlLoading(view, url))
                    {
                        return ExtensionSchemeUtils.handleExtensionScheme(context, url);
                    }
                }
                // Every other case handled here, including a finished image download, stops the
                // web view from loading the URL.
                return true;
            }
            return false;
        }

        public AdsExtendWebViewClient(Context context)
        {
            super(context);
        }
    }


    public AdvertisementView(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        // loading starts true, so link handling stays off until the first page finishes.
        loading = true;
        // Installs the ad client, whose callbacks drive the loading flag set above.
        webView.setWebViewClient(new AdsExtendWebViewClient(context));
    }

    // 広告表示用のAdvertisementWebViewを生成して返す
    @Override
    public WebView createWebView(View view)
    {
        AdvertisementWebView advertisementwebview = new AdvertisementWebView(context, null);
        // -1 in both dimensions is MATCH_PARENT, so the ad web view fills this view.
        addView(advertisementwebview, new android.widget.LinearLayout.LayoutParams(-1, -1));
        return advertisementwebview;
    }

    // 広告表示ではタッチへの動作を不要とするため、タッチイベントを無効化する
    @Override
    public boolean onTouchEvent(MotionEvent motionevent)
    {
        // Returning false leaves every touch on this outer view unhandled; the inner web view
        // still handles its own events.
        return false;
    }

    /**
     * Static accessors through which the client reads and writes the outer view's loading flag;
     * setLoading returns the value it set.
     */
    public static boolean getLoading(AdvertisementView advertisementView)
    {
        return advertisementView.loading;
    }

    public static boolean setLoading(AdvertisementView advertisementView, boolean adLoading)
    {
        return advertisementView.loading = adLoading;
    }

    public boolean loading;
}
