package com.talbeza.android.sh_onepiece;

import com.talbeza.android.util.DebugLogger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;
import com.talbeza.android.sh_onepiece.coin.CoinConfig;
import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.main.ExtensionSchemeUtils;
import com.talbeza.android.sh_onepiece.news.NewsListActivity;
import com.talbeza.android.sh_onepiece.permission.PermissionConfig;
import com.talbeza.android.sh_onepiece.util.DownloadImageToAlbumUtils;
import com.talbeza.android.sh_onepiece.util.PermissionUtils;
import com.talbeza.android.util.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.UUID;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewWithFooter extends LinearLayout {

    /**
     * Static, so it is shared by every instance in the process. Only the first instance
     * constructed deletes cacheDir, and later instances leave alone the files that live instances
     * have put there.
     */
    private static boolean cacheCleanupPending = true;

    /**
     * The temporary cache directory to store caches to render. WebViewWithFooter may delete all
     * files under this directory at any timing.
     */
    private final String cacheDir = MGFileManager.getCacheDirectoryPath("webview_with_footer_cache");

    /**
     * 警告ダイアログ表示中にダイアログを二重で開かないためのフラグ。
     */
    protected boolean alertShowing = false;

    /**
     * ネットワークエラー発生時に警告ダイアログを表示するか否か
     */
    private boolean showErrorDlg = false;

    /**
     * 画面が前面にあるか否か（setActive で設定する）
     */
    private boolean active = true;

    /**
     * ページ読み込み中フラグ
     */
    protected boolean pageLoading = false;

    /**
     * Set once the local error page has finished loading. The next onPageFinished that sees it
     * true clears history, so back cannot return to the error page. resetHistory clears it again.
     */
    protected boolean errorUrlLoaded = false;
    private boolean capturing = false; // カメラ撮影の同時並列起動を防ぐフラグ
    /**
     * Defaults to a string resource. It is compared by equals with the current URL and with each
     * finished URL, so it must match the URL exactly as the WebView reports it.
     */
    protected String localErrorUrl;

    protected WebView webView;
    private WebSettings webSettings;
    private ImageView backwardButton;
    private ImageView forwardButton;
    protected ImageView reloadButton;
    private final FrameLayout footerBackground;
    private ImageView closeButton;
    /**
     * Created on the constructing thread. Runnables posted through it travel as messages with what
     * 0, so removeMessages(0) cancels a pending reveal from showWebViewDelayed.
     */
    private final Handler handler = new Handler();

    // エラー時にエラーページとエラーダイアログを表示するか否か
    private boolean enableErrorAction = true;

    protected Context context;
    /**
     * The WebView never holds this client directly. It only receives the events that
     * ExtendWebViewClient forwards, and every forward checks it for null first.
     */
    protected volatile WebViewClient externalWebViewClient;
    /**
     * Holds the decompressed HTML from the last .gz load. It is deleted on the next loadPage and
     * in release.
     */
    private String tempFilePath = null;
    private String capturedImagePath; // カメラ撮影の一時ファイル
    private BroadcastReceiver captureReceiver; // 撮影結果を待つレシーバ
    /**
     * Written by startCameraCapture before the capture starts, and read later by the background
     * decode in handleCaptureResult.
     */
    private ScaleParams scaleParams; // URLのscaleパラメータから取得したスケール情報を保持する

    /**
     * WebViewフッタークラスコンストラクター (レイアウトXMLからのインフレートに対応)
     * @param context 親コンテキスト
     * @param attrs AttributeSet
     */
    public WebViewWithFooter(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        // The error URL is read before the client is installed, so error handling can compare
        // against it from the first load onward.
        localErrorUrl = this.context.getString(R.string.webview_local_error_url);

        // インフレーター
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without a parent and then added to this view by createWebView.
        View view = inflater.inflate(R.layout.webview_with_footer, null);
        // createWebView adds the inflated tree as this layout's child and returns its WebView. It
        // runs inside the constructor, so an override would run before any subclass fields are
        // initialised.
        webView = createWebView(view);
        // The internal client is always installed. External behaviour is attached through
        // setWebViewClient and reached by forwarding.
        WebViewClient webViewClient = new ExtendWebViewClient(this.context);
        webView.setWebViewClient(webViewClient);
        // デフォルト実装のWebChromeClientを設定
        WebChromeClient webChromeClient = new WebChromeClient();
        webView.setWebChromeClient(webChromeClient);
        webSettings = webView.getSettings();
        webSettings.setLightTouchEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        // Appends " mSyncWeb" to the default agent, so servers can tell requests from this view
        // apart from the plain browser.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " mSyncWeb");
        // Chooses the cache mode from the connection state before anything is loaded.
        updateCacheMode();

        // For HTML5 web applications
        webSettings.setAppCacheEnabled(true);
        // The directory is created before its path is handed to the app cache.
        String cachePath = MGFileManager.toFullPath("cache", true);
        MGFileManager.ensureDirectory(cachePath, true);
        webSettings.setAppCachePath(cachePath);

        // ローカルストレージを利用するための設定
        webSettings.setDomStorageEnabled(true);

        // スクロールバーのスタイル設定
        setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
        setClickable(true);

        // Clears the cache, including files on disk, each time an instance is built.
        webView.clearCache(true);

        // スクロールバーをコンテンツ上に重ねて表示する
        webView.setVerticalScrollbarOverlay(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        //ズーム値の調整
        webSettings.setUseWideViewPort(true);
        // JSから呼び出すインターフェースを登録
        webView.addJavascriptInterface(new JSHandler(), "JSHandler");

        //フッターの設定
        webSettings.setDisplayZoomControls(false);
        reloadButton = (ImageView) view.findViewById(R.id.webview_with_footer_reload_btn);
        // The listener reacts to raw touch events and does not check the action. The guard skips a
        // reload while a page is loading or while the error page is shown. Returning false leaves
        // the event unconsumed.
        reloadButton.setOnTouchListener(new View.OnTouchListener() {
             @Override
             public boolean onTouch(View v, MotionEvent event) {
                 if (!pageLoading && !isShowingLocalErrorUrl()) {
                     reload();
                 }
                 return false;
             }
         }
        );

        backwardButton = (ImageView) view.findViewById(R.id.webview_with_footer_backward_btn);
        backwardButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The guard turns a tap on a disabled arrow into a no-op. The arrow's image itself
                // is switched by updateBackButton.
                if (webView.canGoBack()){
                    webView.goBack();
                }
                return false;
            }
        });

        forwardButton = (ImageView) view.findViewById(R.id.webview_with_footer_forward_btn);
        forwardButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (webView.canGoForward()){
                    webView.goForward();
                }
                return false;
            }
        });
        footerBackground = (FrameLayout)view.findViewById(R.id.footer_background);
        closeButton = (ImageView) view.findViewById(R.id.webview_with_footer_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through the host activity's own back handling. With any other
                // context type, the button does nothing.
                if (context instanceof NewsListActivity) {
                    ((NewsListActivity)context).onKeyDown(KeyEvent.KEYCODE_BACK, null);
                } else if (context instanceof DefaultWebActivity) {
                    ((DefaultWebActivity)context).onBackPressed();
                }
            }
        });

        // This runs at the end of construction, before any loadPage can put a file into cacheDir.
        if (cacheCleanupPending) {
            // Runs at most once per process because the static flag is then cleared.
            MGFileManager.deleteFile(cacheDir);
            cacheCleanupPending = false;
        }
    }

    /**
     * 画面が前面にあるかどうかを設定する。前面にない間はネットワークエラーの警告ダイアログを表示しない。
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * エラー時に表示するローカルのエラーページのURLを設定する
     */
    public void setLocalErrorUrl(String url) {
        this.localErrorUrl = url;
    }

    /**
     * Returns false once the WebView is released, because getCurrentUrl returns null then.
     */
    public boolean isShowingLocalErrorUrl() {
        String url = getCurrentUrl();
        return url != null && url.equals(localErrorUrl);
    }

    public void pauseWebView() {
        webView.onPause();
    }

    /**
     * 「戻る」ボタンの画像を変更する
     */
    protected void updateBackButton() {
        // canGoBack changes with every navigation, so this is called again after each load call
        // and on page start and finish.
        if (webView.canGoBack()) {
            backwardButton.setImageResource(R.drawable.webview_backward_btn);
        } else {
            backwardButton.setImageResource(R.drawable.webview_backward_off_btn);
        }
    }

    /**
     * 「進む」ボタンの画像を変更する
     */
    protected void updateForwardButton() {
        if (webView.canGoForward()) {
            forwardButton.setImageResource(R.drawable.webview_forward_btn);
        } else {
            forwardButton.setImageResource(R.drawable.webview_forward_off_btn);
        }
    }

    public void stopLoading () {
        webView.stopLoading();
    }

    /*
     * setterまとめ
     */

    public void setEnableErrorAction(boolean enable) {
        this.enableErrorAction = enable;
    }

    @Override
    public void setFocusable(boolean focusable) {
        // Focus settings are applied to both the inner WebView and this layout, so key input
        // reaches the page.
        webView.setFocusable(focusable);
        super.setFocusable(focusable);
    }

    @Override
    public void setFocusableInTouchMode(boolean focusable) {
        webView.setFocusableInTouchMode(focusable);
        super.setFocusableInTouchMode(focusable);
    }

    public void setFooterVisibility(int visibility) {
        // Looks up the same footer view that hideFooter reaches through footerBackground. Any View
        // visibility constant is accepted.
        findViewById(R.id.footer_background).setVisibility(visibility);
    }

    /**
     * WebViewのコンテンツの初期ズーム率を指定します
     */
    public void setInitialScale(int scale) {
        webView.setInitialScale(scale);
    }

    @Override
    public void setLayerType(int layerType, Paint paint) {
        webView.setLayerType(layerType, paint);
    }

    public void setOnTouchListenerToWebView(View.OnTouchListener onTouchListener) {
        if(webView != null) {
            webView.setOnTouchListener(onTouchListener);
        }
    }
    /**
     * WebViewの幅と高さを親に合わせます
     */
    public void setRawWebViewLayout() {
        // Replaces the WebView's layout params so that it fills the parent in both directions.
        webView.setLayoutParams(new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * ネットワークエラー発生時に警告ダイアログを表示するか否かを設定します
     */
    public void setShowErrorDlg(boolean showErrorDlg) {
        this.showErrorDlg = showErrorDlg;
    }

    /**
     * ExtendWebViewClientから各処理を転送するWebViewClientを設定します
     * @param client WebViewClient
     */
    public void setWebViewClient(WebViewClient client) {
        this.externalWebViewClient = client;
    }

    public void setWebViewHeightWrapContent() {
        // Keeps full width but sizes height to the content, for use where this view sits inside a
        // scrolling parent.
        webView.setLayoutParams(new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * WebView.freeMemory()を呼び出します。
     */
    public void freeMemory() {
        if (webView == null) {
            return;
        }
        webView.freeMemory();
    }

    /**
     * WebViewが表示するURLを返します
     * @return 表示中のURLの文字列、表示がない場合はnull
     */
    public String getCurrentUrl() {
        if (webView != null) {
            return webView.getUrl();
        } else {
            return null;
        }
    }
    public WebSettings getWebSettings() {
        return webSettings;
    }


    /*
     * ライフサイクルイベントハンドリング系
     */

    public void release() {
        // The receiver is unregistered first, so a late capture result cannot run
        // handleCaptureResult on a torn-down view. Resetting capturing allows a later capture.
        if (captureReceiver != null) {
            context.unregisterReceiver(captureReceiver);
            captureReceiver = null;
            capturing = false;
        }
        if (tempFilePath != null) {
            MGFileManager.deleteFile(tempFilePath);
            tempFilePath = null;
        }
        // A second call to release stops here, because the receiver and temp file were already
        // cleared.
        if (webView == null) {
            return;
        }
        // Cancels any pending reveal before the WebView is destroyed. The Runnable also checks for
        // null.
        handler.removeMessages(0);
        webView.stopLoading();
        // Detaching the client before destroy stops further page callbacks from reaching
        // ExtendWebViewClient.
        webView.setWebViewClient(null);
        webView.freeMemory();
        webView.clearCache(false);
        webView.setWebChromeClient(null);
        webView.destroy();
        // Once webView is null, getCurrentUrl, freeMemory, reload, showWebViewDelayed and the
        // capture callback turn into no-ops.
        webView = null;
    }

    public void resumeWebView() {
        webView.onResume();
    }

    /*
     * WebView階層へたれ流しメソッド
     */

    /**
     * webViewのリロードとキャッシュの更新を行う
     */
    public void reload() {
        if (webView != null) {
            // Also undoes the cache-first mode that onReceivedError may have left, so the reload
            // retries the network when online.
            updateCacheMode();
            webView.reload();
        }
    }

    private void updateCacheMode() {
        // Offline, the cached copy is used when present. Online, the WebView's normal cache rules
        // apply.
        if(MGConnectionManager.isOffline()) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
    }

    /**
     * フッタを隠す。
     */
    public void hideFooter() {
        footerBackground.setVisibility(View.GONE);
    }

    public void initWebView() {
    }

    /**
     * WebViewをviewにattachします。
     *
     * @param view
     *            view containts WebView
     * @return attached WebView
     */
    public WebView createWebView(View view) {
        // The inflated view fills this layout. The footer lives inside the inflated layout, not as
        // a separate child.
        this.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        return (WebView)view.findViewById(R.id.webview_with_footer_webview);
    }

    /**
     * WebViewにURLを指定する
     */
    public void loadPage(String url) {
        // Each new load discards the previous decompressed file, so at most one temp HTML file
        // exists per instance.
        if (tempFilePath != null) {
            MGFileManager.deleteFile(tempFilePath);
            tempFilePath = null;
        }
        if (url.endsWith(".gz")) {
            boolean isOnline = url.startsWith("http://") || url.startsWith("https://");
            if (isOnline) {
                throw new IllegalArgumentException("WebViewWithFooter:Online gzip file has not been supported yet");
            }
            if (MGFileManager.ensureDirectory(cacheDir, true)) {
                // gzファイルを展開し、キャッシュディレクトリにHTMLファイルとして保存する
                String fileName = UUID.randomUUID().toString() + ".html";
                String decompressedFile = cacheDir + File.separatorChar + fileName;
                if (!MGFileManager.decompressFile(url, decompressedFile, null)) {
                    decompressedFile = null; // file extraction failure
                }
                tempFilePath = decompressedFile;
            } // (else) file access failure
            url = tempFilePath != null ? "file://" + tempFilePath : localErrorUrl;
        }

        updateCacheMode();
        webView.loadUrl(url);
        // The buttons reflect history at the moment of the call. Page start and finish update them
        // again.
        updateBackButton();
        updateForwardButton();
    }

    /**
     * WebView に javascript インターフェースを追加する
     * @param object
     * @param name
     */
    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    /**
     * Sends postData as the request body. Unlike loadPage, it has no gzip handling and does not
     * delete a previous temp file.
     */
    public void postPage (String url, byte[] postData) {
        updateCacheMode();
        webView.postUrl(url, postData);
        updateBackButton();
        updateForwardButton();
    }

    public void showErrorDialog (String title, String message) {
        //ネットワークエラーの警告ダイアログを表示する
        if (!alertShowing && showErrorDlg && active) {
            AlertDialog dialog = new AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // ダイアログOKボタン押下時、ダイアログ表示中フラグを解除する
                    alertShowing = false;
                }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    alertShowing = false;
                }
            })
            .create();
            MGDialogManager.setBackKeyHandler(dialog);
            MGDialogManager.trackDialog(dialog, context);
            alertShowing = true;
            dialog.show();
        }
    }
    
    /**
     * WebView のキャッシュを消去します
     * 
     * @param includeDiskFiles
     *            trueの場合はディスク上のキャッシュファイルも消去します。
     */
    public void clearCache(boolean includeDiskFiles) {
        webView.clearCache(includeDiskFiles);
    }
    
    /**
     * WebView の履歴をリセットする
     * 
     */
    public void resetHistory() {
        // Clearing history turns both arrows off. The flag is reset because the error page is no
        // longer in the back list.
        webView.clearHistory();
        updateBackButton();
        updateForwardButton();
        // エラーURLの履歴をクリアしたのでエラーURLのロードフラグも初期化
        errorUrlLoaded = false;
    }

    /**
     * 指定ミリ秒後にWebViewを表示する
     * @param delayMs
     */
    public void showWebViewDelayed(int delayMs) {
        if (webView != null) {
            // A new call cancels the earlier pending reveal, so only the latest delay counts.
            if(handler.hasMessages(0)) {
                handler.removeMessages(0);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // ハンドラが走った時にnullになっていた場合は無視
                    if (webView == null) {
                        return;
                    }
                    webView.setVisibility(View.VISIBLE);
                }
            }, delayMs);
        }
    }

    /**
     * Non-static, so it reads and updates the enclosing view's flags, buttons and WebView
     * directly.
     */
    protected class ExtendWebViewClient extends WebViewClient {

        private final Context context;

        public ExtendWebViewClient (Context context) {
            this.context = context;
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            // Resubmits a form on reload without asking the user.
            resend.sendToTarget();
        }

        /**
         * Trace: when the error page finishes, resetHistory clears errorUrlLoaded, and then it is
         * set true. When the next normal page finishes, errorUrlLoaded is true, so history is
         * cleared again and the flag drops to false.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // エラーURL以外ならリロードボタンの画像を元に戻す
            if (!url.equals(localErrorUrl)) {
                reloadButton.setImageResource(R.drawable.webview_reload_icon);
            }

            pageLoading = false;
            updateBackButton();
            updateForwardButton();

            // エラーURLを表示後の初回の正常遷移のときは履歴をクリアするという処理
            if (errorUrlLoaded || url.equals(localErrorUrl)) {
                resetHistory();
                if (url.equals(localErrorUrl)) {
                    // エラーURLのロードフラグをオンにして、次から正常表示したときにエラーURLの履歴をクリアするようにする
                    errorUrlLoaded = true;
                }
            }
            if (externalWebViewClient != null) {
                externalWebViewClient.onPageFinished(view,  url);
            }
            // Reveals the view 500 ms after every finish. This undoes the INVISIBLE set in
            // onReceivedError.
            showWebViewDelayed(500);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // リロードボタンの画像(グレー)へ変更
            reloadButton.setImageResource(R.drawable.webview_reload_off_icon);

            // ページ読み込み中フラグを立てる
            pageLoading = true;
            // The history buttons are refreshed at page start as well, since the back list can
            // already have changed at this point.
            updateBackButton();
            updateForwardButton();
            if (externalWebViewClient != null) {
                externalWebViewClient.onPageStarted(view, url, favicon);
            }
        }

        /**
         * The first failure on a page switches the WebView to cache-first mode and reloads, so a
         * page seen before can still show. Only a failure while already in cache-first mode runs
         * the error handling below. The next reload, loadPage or postPage calls updateCacheMode,
         * which puts the mode back to match the connection state.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            // The view is hidden on every error, so a failed page is not shown. It stays hidden
            // until a later onPageFinished or the disabled-action branch calls showWebViewDelayed.
            WebViewWithFooter.this.webView.setVisibility(View.INVISIBLE);
            // キャッシュ優先モードかどうか
            boolean cacheMode = webView.getSettings().getCacheMode() == WebSettings.LOAD_CACHE_ELSE_NETWORK;
            if (!cacheMode) {
            // キャッシュリロード
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                webView.reload();
            } else {
                // cache reloadでもダメなのでエラー処理を行う
                // ページ読み込み中フラグを下ろす
                pageLoading = false;
                
                // The external client hears only about the final failure, not the first failure
                // that triggered the cache retry.
                if (externalWebViewClient != null) {
                    externalWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
                }

                // With error actions off, the view is just revealed after 500 ms and keeps
                // whatever the WebView shows.
                if (!enableErrorAction) {
                    showWebViewDelayed(500);
                } else {
                    //エラーページを表示
                    WebViewWithFooter.this.webView.loadUrl(localErrorUrl);

                    // エラーダイアログ表示
                    String message = new String(String.format(context
                            .getString(R.string.contents_downloading_error), errorCode));
                    // The error page load above leads to onPageFinished with localErrorUrl, which
                    // sets errorUrlLoaded. The dialog title is null.
                    showErrorDialog(null, message);
                }
            }
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,
                String realm) {
            // When an external client exists, it alone decides how to answer the auth request.
            if (externalWebViewClient != null) {
                externalWebViewClient.onReceivedHttpAuthRequest(view, handler, host, realm);
            } else {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            /*
             * BEGIN アクセス解析
             */
            if(!url.startsWith("file:///data/data/")) {
                AnalyticsConfig.action.sendEvent("webview", "link", view.getUrl(), view.getTitle(), url,
                           null);
            }
            /*
             * END アクセス解析
             */
            
            // input://file を含むURLなら、カメラ撮影を開始する
            if (handleInputFileUrl(url)) {
                return true;
            }
            
            // コイン通知イベントの場合
            if (url.startsWith("com-access-coin://notifyevent")) {
                // The domain check runs only when the list is non-empty. A coin URL from an
                // allowed domain is not consumed here and falls through to the later handlers.
                if (!CoinConfig.emptyList.isEmpty()) {
                    Uri orgUri = Uri.parse(view.getOriginalUrl());
                    String orgHost = orgUri.getHost();
                    // CoinConfig.emptyListで設定されたドメインかどうかチェック
                    boolean isValidCoinDomain = false;
                    for (String domain : CoinConfig.emptyList) {
                        // With a list entry "example.com", the host "example.com" or
                        // "a.example.com" passes but "badexample.com" fails. With ".example.com",
                        // only subdomains pass.
                        if (orgHost != null && (orgHost.equals(domain)
                                || orgHost.endsWith(domain.startsWith(".") ? domain : "." + domain))) {
                            isValidCoinDomain = true; 
                            break;
                        }
                    }
                    // 設定したドメインでない場合は処理済みとして終了
                    if (!isValidCoinDomain) {
                        DebugLogger.logWarning("WebViewWithFooter:shouldOverrideUrlLoading(). It did not correspond to specify a valid domain. host=",
                                orgHost, "PUBLIS");
                        return true; // true = プログラムが処理した
                    }
                }
            }

            // 画像をアルバムにダウンロード
            if (url.startsWith("com-access-img-dl://") == true) {
                Uri data = Uri.parse(url);
                String imgUrl = data.getQueryParameter("url");
                if (imgUrl == null) { // 画像URLが存在しない
                    return true; // 受け取ったコマンドの処理は済んでいる
                }

                Uri orgUrl = Uri.parse(view.getOriginalUrl());
                Uri.Builder builder = orgUrl.buildUpon();
                String urlStr;
                
                if (orgUrl.toString().endsWith("/")) {
                    // 元URLが/で終わる場合はそのまま画像のパスを追加する
                    urlStr = builder.appendEncodedPath(imgUrl).toString();
                } else {
                    // 元URLのパスからファイル名を取り除き、画像のパスを追加する
                    String schemeName = orgUrl.getScheme();
                    String authority = orgUrl.getAuthority();
                    String path = orgUrl.getPath();
                    Uri.Builder baseUrlBuilder = new Uri.Builder();
                    baseUrlBuilder.scheme(schemeName);
                    baseUrlBuilder.encodedAuthority(authority);
                    // The segment after the last slash is cut off. An empty path gives lastIndexOf
                    // -1, so substring(0, 0) yields "". This branch rebuilds the URL without the
                    // page's query or fragment.
                    baseUrlBuilder.path(path == null ? "" : path.substring(0, path.lastIndexOf('/') + 1));
                    urlStr = baseUrlBuilder.appendEncodedPath(imgUrl).toString();
                }

                // Passes both the resolved absolute URL and the raw url parameter as given.
                DownloadImageToAlbumUtils.downloadImage(context, urlStr, imgUrl);

                return true; // コマンド処理済みなのでtrueで終わる
            }

            // The external client sees only URLs that the built-in schemes did not consume.
            if (externalWebViewClient != null) {
                if (externalWebViewClient.shouldOverrideUrlLoading(view, url)) {
                    return true;
                }
            }

            // The fallback's result decides whether the WebView loads the URL.
            return ExtensionSchemeUtils.handleExtensionScheme(context, url);
        }
    }

    protected boolean handleInputFileUrl (String url) {
        if (!url.contains("input://file")) {
            return false;
        }

        // 権限を確認し、許可されたらカメラ撮影を開始する
        PermissionUtils.checkPermission(context, PermissionConfig.CAMERA_PERMISSIONS,
                new PermissionUtils.CheckPermissionListener() {
                    @Override
                    public void onGranted() {
                        startCameraCapture(url);
                    }

                    @Override
                    public void cancel() {
                    }
                });

        // Returns true at once, before permission is known. The capture starts later, and only if
        // permission is granted. Denial does nothing further.
        return true;
    }

    private void handleCaptureResult(Intent intent) {
        // カメラアプリが返却したレスポンスコードの確認
        int resultCode = intent.getIntExtra("WebViewWithFooter#CAPTURE_IMAGE_RESULT_CODE_EXTRA", Activity.RESULT_CANCELED);
        // The local copy gives the background task this capture's path.
        String capturedImagePath = this.capturedImagePath;

        // カメラアプリが失敗で返ってきた場合
        if (resultCode != Activity.RESULT_OK) {
            // 一時ファイルを削除して終了
            MGFileManager.deleteFile(capturedImagePath);
            capturing = false;
            return;
        }

        // 画像ファイルを非同期でロードしてJSのコールバックをコール
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                String base64 = null;
                Bitmap bitmap = null;
                try {
                    // ファイルからデコードして縮小かけたBitmapオブジェクトを作成
                    bitmap = BitmapUtils.decodeFileScaled(capturedImagePath, scaleParams.width, scaleParams.height);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                // 一時ファイルを削除
                MGFileManager.deleteFile(capturedImagePath);
                
                // デコードしたBitmapオブジェクトからBase64生成
                if (bitmap != null) {
                    ByteArrayOutputStream baos = null;
                    try {
                        baos = new ByteArrayOutputStream();
                        // The quality value is ignored for lossless PNG.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        baos.flush();
                        baos.close();
                        // NO_WRAP keeps the output on one line, which the single-line javascript:
                        // call below needs.
                        base64 = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } finally {
                        if (baos != null) {
                            try {
                                baos.flush();
                                baos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    
                    // 使ったら破棄
                    bitmap.recycle();
                }
                return base64;
            }

            @Override
            protected void onPostExecute(String base64) {
                super.onPostExecute(base64);
                // Cleared on the main thread in every outcome, which allows the next capture.
                capturing = false;
                if (TextUtils.isEmpty(base64)) {
                    showToast(getResources().getString(R.string.camera_message_error));
                    return;
                }
                if (webView == null) {
                    // 既に破棄されている
                    return;
                }
                // The base64 alphabet has no quote characters, so the data URI stays inside the
                // single-quoted JavaScript literal.
                webView.loadUrl("javascript:msync.callback.imageCaptured('data:image/png;base64," + base64 + "')");
            }
            
        }.execute();
    }
    
    private void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
    
    /**
     * カメラを起動し、撮影した写真からエンコードした画像データのコールバックをJSで取得することを指令する
     * @param url inputタグのsrc属性に指定されたURL
     * @return 常にtrue
     */
    protected boolean startCameraCapture(String url) {
        // The flag blocks a second capture while one is still in progress, from the permission
        // grant until onPostExecute.
        if (capturing) {
            return true;
        }
        
        capturing = true;
        Uri uri = Uri.parse(url);
        
        // URLで指定されているscaleパラメータの抽出
        ScaleParams params = new ScaleParams();
        // Example: scale=640x480 gives 640 and 480. A missing scale, "640", or a non-number leaves
        // 0, and "640x-1" gives -1. Each of these fails the check below, shows a toast and starts
        // no camera.
        String scale = uri.getQueryParameter("scale");
        if (scale != null) {
            // widthとheightの指定がある場合のみ、それらを利用したBase64のエンコード
            String sizes[] = scale.split("x");
            if (sizes.length == 2) {
                try {
                    params.width = Integer.parseInt(sizes[0]);
                    params.height = Integer.parseInt(sizes[1]);
                } catch (NumberFormatException e) {
                    // 指定形式が不正
                    DebugLogger.logError("WebViewWithFooter: getScaleParams url format is not correct: ", url, "PUBLIS");
                }
            }
        }
        scaleParams = params;
        
        // スケール情報の有効性とカメラの有無のチェック
        if (scaleParams.width < 1 || scaleParams.height < 1) {
            showToast(getResources().getString(R.string.camera_message_error));
            capturing = false;
        } else if (Camera.getNumberOfCameras() <= 0) {
            showToast(getResources().getString(R.string.camera_message_error));
            capturing = false;
        } else {
            // 撮影画像の保存ディレクトリを作成
            File dir = new File(MGFileManager.toFullPath("camera", true));
            if (!dir.exists()) {
                // Creates only a single directory level, and the result is not checked. A failure
                // shows up as the createNewFile exception below.
                dir.mkdir();
            }
            
            // 現在時刻をファイル名にした画像ファイルを作成
            String filename = System.currentTimeMillis() + ".png";
            File photoFile = new File(dir, filename);
            String path = null;
            try {
                photoFile.createNewFile();
                path = photoFile.getPath();
            } catch (IOException e) {
                e.printStackTrace();
            }
            capturedImagePath = path;
            // The path stays null when file creation threw, which is reported as a camera error.
            if (TextUtils.isEmpty(capturedImagePath)) {
                showToast(getResources().getString(R.string.camera_message_error));
                capturing = false;
            } else {
                // 撮影結果を受け取るレシーバを登録
                IntentFilter intentFilter = CaptureImageActivity.getIntentFilter();
                // The receiver unregisters itself on the first matching broadcast, so each capture
                // is handled once. Clearing captureReceiver keeps release from unregistering it
                // again.
                BroadcastReceiver br = new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        
                        // 受け取ったらこのレシーバは登録解除
                        context.unregisterReceiver(this);
                        captureReceiver = null;
                        
                        // 受け取ったintentからカメラアプリの処理結果を取得
                        handleCaptureResult(intent);
                    }
                };
                captureReceiver = br;
                // The receiver is registered before the activity starts, so the result broadcast
                // cannot arrive before anything is listening.
                context.registerReceiver(br, intentFilter);
                
                // カメラアプリを立ち上げ(このタスクでやるべきことはこれで終わり)
                Uri localUri = Uri.parse("file://" + capturedImagePath);
                Intent intent = new Intent(context, CaptureImageActivity.class);
                intent.setData(localUri);
                context.startActivity(intent);
            }
        }
        
        return true;
    }
    
    // 撮影画像を縮小するサイズ
    private class ScaleParams {
        int width = 0;
        int height = 0;
    }
    /**
     * Registered with the WebView under the name "JSHandler". It declares no methods.
     */
    private class JSHandler {
    }
}
