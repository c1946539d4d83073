/*
 * Shows one web page inside the app, set up by the "extra" bundle (header, footer, orientation,
 * full screen, back button, POSTed device id) and by the intent data URI, which must be present. A
 * nested WebViewClient routes custom-scheme links, HLS streams and links to outside domains, and
 * tracks one screen view per navigation. When useExtInterface is on, the page can open a store
 * screen over itself through extendActionWebViewListener, cross-fading from the web layout. Back
 * presses first go to that screen and then remove it. The lifecycle methods forward to the
 * managers taken from PBApplication and to the store screen, if one is shown.
 */
package com.talbeza.android.sh_onepiece;

import com.talbeza.android.util.DebugLogger;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;
import com.talbeza.android.sh_onepiece.app.CustomActivity;
import com.talbeza.android.sh_onepiece.coin.CoinAdstirVideo;
import com.talbeza.android.sh_onepiece.common.CoinManager;
import com.talbeza.android.sh_onepiece.common.ContentsInfo;
import com.talbeza.android.sh_onepiece.common.MGAccountManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadServiceManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.MGTaskManager;
import com.talbeza.android.sh_onepiece.common.NetworkConnection;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.common.util.ActivitySettingUtils;
import com.talbeza.android.sh_onepiece.main.ExtensionSchemeUtils;
import com.talbeza.android.sh_onepiece.main.MainActivity;
import com.talbeza.android.sh_onepiece.store.ContentsDetailView;
import com.talbeza.android.sh_onepiece.store.StoreConfig;
import com.talbeza.android.sh_onepiece.store.StoreScreenBaseUseDownloadView;
import com.talbeza.android.sh_onepiece.store.StoreScreenBaseView;
import com.talbeza.android.sh_onepiece.store.StoreViewBuilder;
import com.talbeza.android.sh_onepiece.sync.SyncManager;
import com.talbeza.android.sh_onepiece.widget.CustomProgressBarLayout;
import com.talbeza.android.util.AnimationUtils;
import com.talbeza.android.util.ImageViewUtil;
import com.talbeza.android.util.MDUtils;
import com.talbeza.android.util.WindowUtil;

import java.security.NoSuchAlgorithmException;

/**
 * WebViewを使う画面で共有できそうなものの変わりやすいところをbundleで渡せるようにして作ってみたもの<br>
 * <br>
 */
public class DefaultWebActivity extends CustomActivity {
	/** ログ用URL 本番 */
    private static final String LOG_URL_PRODUCTION = "https://log.example/v2play/log_top/index.php";
    /** ログ用URL テスト */
    private static final String LOG_URL_TEST = "https://log.example/v2stg/log_top/index.php";
    /** ログ用URL */
    public static final String LOG_URL = SLIM_CONFIG.serverConnectionType == 1 ? LOG_URL_PRODUCTION : LOG_URL_TEST;

	public TextView titleView = null;
    public CustomProgressBarLayout progressBarLayout = null;
    public WebViewWithFooter webView = null;
    public Uri uri;
	public boolean useExtInterface = false;
	public CoinManager coinManager;
	public ViewGroup webViewLayout = null;
	public View currentView = null;
	/**
	 * Registered in UriAction only between onResume and onPause, and only when useExtInterface is
	 * set.
	 */
	public ExtendUriAction extendUriAction;
	public ImplExtendActionInterfaceWebView extendActionInterface;
	public MGDownloadManager downloadManager;
	public MGDownloadServiceManager downloadServiceManager;
	public MGDatabaseManager databaseManager;
	public MGFileManager fileManager;
	public MGTaskManager taskManager;
	public MGPurchaseContentsManager purchaseContentsManager;
	public NetworkConnection networkConnection = null;
	public MGAccountManager accountManager;
	public SyncManager syncManager;

	/**
	 * Set only when the bundle carries invalidLaunchBrowserDomains. While it is set, every link
	 * whose host does not end with a listed entry leaves the WebView for an outside app.
	 */
	public boolean hasInvalidLaunchDomains = false;
    public String[] invalidLaunchBrowserDomains = null;
    public final WebViewClient webViewClient = new ExtendWebViewClint();

    private class ExtendWebViewClint extends WebViewClient {
    	/**
    	 * One screen view is sent per navigation: shouldOverrideUrlLoading sets this flag, and
    	 * onPageFinished clears it once the view is sent.
    	 */
    	public boolean pageTrackPending = true;
    	/**
    	 * A page that reported an error is not tracked. The flag is reset on each new in-app
    	 * navigation.
    	 */
    	public boolean hasLoadError = false;

    	@Override
		public void onPageFinished(WebView view, String url) {
			// The progress bar and title are updated for every finished page, including failed
			// ones, before the tracking checks.
			progressBarLayout.hide();
			String title = view.getTitle();
	        titleView.setText(title);

	        if (hasLoadError) {
	            return;
	        }

	        if (!pageTrackPending) {
	            return;
	        }

	        AnalyticsConfig.action.sendScreenView("webview", title, url);
	        pageTrackPending = false;
		}

		@Override
		public void onPageStarted (WebView view, String url, Bitmap favicon) {
			progressBarLayout.show();
		}

		@Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            this.hasLoadError = true;
        }

		@Override
		public boolean shouldOverrideUrlLoading (WebView view, String url) {
			Uri uri = Uri.parse(url);
			if (uri.getScheme() != null && uri.getScheme().equals("com-access-webview")) {
				String parameter = uri.getQueryParameter("url");
				if (parameter != null && isWebScheme(Uri.parse(parameter).getScheme())) {
                    this.pageTrackPending = true;
                    this.hasLoadError = false;
                    view.loadUrl(parameter);
                }
				return true;
			}

			// Only URLs that literally end in .m3u8 go to StreamingViewActivity, so a URL such as
			// a.m3u8?x=1 falls through to the checks below.
			if (url.endsWith(".m3u8")) {
			    Intent intent = new Intent(getApplicationContext(), StreamingViewActivity.class);
	            intent.putExtra("url", url);
	            startActivity(intent);
	            return true;
	        }

            if(hasInvalidLaunchDomains) {
                // 起動NGのドメイン
                String targetDomain = uri.getHost();
                boolean isInvalidLaunchDomain = false;
                for(String domain : invalidLaunchBrowserDomains) {
                    if(targetDomain != null && targetDomain.endsWith(domain)) {
                        isInvalidLaunchDomain = true;
                        break;
                    }
                }
                // 起動NG以外のドメインは外部ブラウザで開く
                if (!isInvalidLaunchDomain) {
                    view.stopLoading();
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    view.getContext().startActivity(intent);
                    return true;
                }
            }
			// Returning false lets the WebView load the link itself, and the reset flags make the
			// next finished page count as a new screen.
			this.pageTrackPending = true;
            this.hasLoadError = false;
			return false;
		}

		private boolean isWebScheme(String scheme) {
			return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
		}
	}

    /**
     * Callbacks from ImplExtendActionInterfaceWebView that let the page open a store screen or
     * another in-app URI.
     */
    public final ImplExtendActionInterfaceWebView.ExtendActionWebViewListener extendActionWebViewListener = new ImplExtendActionInterfaceWebView.ExtendActionWebViewListener() {

        @Override
        public void openScreen(StoreConfig.StoreScreenType screenType, StoreViewBuilder.BuildViewInfo buildViewInfo) {

            // Only one store screen can be shown at a time; a second request is ignored until
            // onBackPressed clears currentView.
            if (currentView != null) {
                return;
            }

            FrameLayout defaultWebView = (FrameLayout) DefaultWebActivity.this.findViewById(R.id.default_webview_layout);
            StoreScreenBaseView view = StoreViewBuilder.instance.buildView(screenType, buildViewInfo);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            DebugLogger.addView(-1, -1, defaultWebView, view);
            currentView = view;
            Animation.AnimationListener animationListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The page is hidden and the screen is shown at the end. In between,
                    // onBackPressed treats "both visible" as a switch in progress.
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (webViewLayout != null) {
                        webViewLayout.setVisibility(View.GONE);
                    }
                    if (currentView != null)
                        currentView.setVisibility(View.VISIBLE);
                    MainActivity.firstTimeFlag = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            };
            // The web layout and the new screen fade across in 300 ms. The listener hides the web
            // layout at the end, which is the state onBackPressed checks for.
            AnimationUtils.crossFade(webViewLayout, currentView, 300, animationListener);
        }

        @Override
        public void openUri(String url) {
            // The intent comes from the page URL through ExtensionSchemeUtils and starts without a
            // transition animation.
            Intent intent = ExtensionSchemeUtils.createIntent((Context) DefaultWebActivity.this, url, (String) null);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }

    };

    /**
     * If set before onResume builds the interface, this object is used instead of creating a new
     * ImplExtendActionInterfaceWebView.
     */
    public ImplExtendActionInterfaceWebView pendingExtendActionInterface = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    setContentView(R.layout.default_webview_activity);

	    // The managers must be read here, before onStart and onResume, which call them without
	    // null checks.
	    PBApplication pbApplication = (PBApplication)this.getApplication();
	    databaseManager = pbApplication.getDatabaseManager();
	    fileManager = pbApplication.getFileManager();
        purchaseContentsManager = pbApplication.getPurchaseContentsManager();
	    downloadManager = pbApplication.getDownloadManager();
	    downloadServiceManager = pbApplication.getDownloadServiceManager();
	    networkConnection = pbApplication.getNetworkConnection();
	    accountManager = pbApplication.getAccountManager();
	    taskManager = pbApplication.getTaskManager();
	    syncManager = pbApplication.getSyncManager();
	    coinManager = pbApplication.getCoinManager();
	    ActivitySettingUtils.applySettings(this);

	    boolean withoutHeader = false;
		boolean withoutFooter = false;
		boolean layerTypeHardware = false;
		boolean withUdid = false;
		boolean showBackButton = false;

		Intent intent = getIntent();
		uri = intent.getData();

		// The intent's own useExtInterface value holds only when there is no bundle; a bundle
		// replaces it, and a missing key in the bundle means false.
		useExtInterface = intent.getBooleanExtra("useExtInterface", false);
		extendUriAction = new ExtendUriAction(this);

		Bundle extra = intent.getBundleExtra("extra");
		if (extra != null) {
		    useExtInterface = extra.getBoolean("useExtInterface");
		    WindowUtil.setFullScreen(getWindow(), extra.getBoolean("fullscreen", false));

		    // The orientation is requested only when the key is present, so otherwise the activity
		    // keeps its default.
		    if (extra.containsKey("screenOrientation"))
		        setRequestedOrientation(extra.getInt("screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));

            if(extra.getStringArray("invalidLaunchBrowserDomains")!=null) {
                this.hasInvalidLaunchDomains = true;
                this.invalidLaunchBrowserDomains = extra.getStringArray("invalidLaunchBrowserDomains");
            }
            withoutHeader = extra.getBoolean("withoutHeader", false);
		    withoutFooter = extra.getBoolean("withoutFooter", false);
		    withUdid = extra.getBoolean("withUdid", false);
		    layerTypeHardware = extra.getBoolean("layerTypeHardware", false);
		    showBackButton = extra.getBoolean("showBackButton", false);
		}

		webViewLayout = (ViewGroup) findViewById(R.id.default_webview_webview_layout);
		titleView = (TextView)findViewById(R.id.default_webview_title);
		progressBarLayout = (CustomProgressBarLayout)findViewById(R.id.default_webview_progress_bar);
        webView = (WebViewWithFooter)findViewById(R.id.default_webview_webview);
        webView.setShowErrorDlg(false);
        // This client is a new instance; it is not the same object as the webViewClient field.
        webView.setWebViewClient(new ExtendWebViewClint());
        // URL読み込み開始
		if (withUdid) {
		    String account = accountManager.getLoginAccount();
		    StringBuilder sb = DebugLogger.newBuilder("udid=");
	        String deviceId;
	        // Device id by API level. Below O it comes from getCurrentDeviceId. On O–P it comes from
	        // getOldDeviceId, saved once as "old_device_id". Above P a saved "old_device_id" wins
	        // over getCurrentDeviceId, which is not saved.
	        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
	            deviceId = ((PBApplication) getApplicationContext()).getCurrentDeviceId();
	        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
	            // 保存済みのIDがなければ取得して保存する
	            deviceId = databaseManager.getPreference("old_device_id");
	            if (deviceId == null) {
	                deviceId = ((PBApplication) getApplicationContext()).getOldDeviceId();
	                databaseManager.putPreference("old_device_id", deviceId);
	            }
	        } else {
	            deviceId = databaseManager.getPreference("old_device_id");
	            if (deviceId == null) {
	                deviceId = ((PBApplication) getApplicationContext()).getCurrentDeviceId();
	            }
	        }
	        sb.append(deviceId);

		    if (account != null) {
		        String code = accountManager.getAccountId();
		        try {
                    account = hashWithSalt(account);
                    code = hashWithSalt(code);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    // If hashing fails, onCreate stops here: no page is loaded, and the header,
                    // footer, layer and back-button settings below are not applied.
                    return;
                }
                DebugLogger.append(sb, "&account=", account, "&code=", code);
		    }

		    String query = sb.toString();

		    // The body bytes use the platform default charset.
		    webView.postPage(uri.toString(), query.getBytes());
        } else {
        	webView.loadPage(uri.toString());
        }
        if (withoutHeader) {
            findViewById(R.id.default_webview_title_background).setVisibility(View.GONE);
        }
        if (withoutFooter) {
            webView.hideFooter();
        }
        if (layerTypeHardware) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        // The back button runs the same path as the system back key, so it closes the store screen
        // before closing the activity.
        if (showBackButton) {
            Button backButton = (Button) DefaultWebActivity.this.findViewById(R.id.back_btn);
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DefaultWebActivity.this.onBackPressed();

                }
            });
        }
	}

	@Override
	public void onDestroy() {
	    // The store screen is released here as well, since a screen still shown at destroy is
	    // never removed by onBackPressed.
	    webView.release();
	    if (currentView != null && currentView instanceof StoreScreenBaseView) {
	        final StoreScreenBaseView screenBaseView = (StoreScreenBaseView) currentView;
	        screenBaseView.releaseResources();
	    }

	    super.onDestroy();
	}

    @Override
    public void onPause () {
        super.onPause ();

        // Leaving the log page (case-insensitive URL match with LOG_URL) sets
        // CoinAdstirVideo.rewardGranted. uri must be non-null here.
        if (uri.toString().equalsIgnoreCase(LOG_URL)) {
            CoinAdstirVideo.rewardGranted = true;
        }

        purchaseContentsManager.onActivityPause();

        networkConnection.pauseMonitoring();

        syncManager.onActivityPause();

        webView.pauseWebView();

		if (useExtInterface) {
			// This undoes the registerExtendInterface call in onResume, so UriAction holds the
			// interface only while this activity is in the foreground.
			UriAction.extendInterfaces.remove(extendUriAction);
		}
		webView.setActive(false);

		if (currentView != null && currentView instanceof StoreScreenBaseView) {
            final StoreScreenBaseView screenBaseView = (StoreScreenBaseView)currentView;
            screenBaseView.onPause();
        }

		// Settings applied in onCreate are released only when the activity is really closing, not
		// on every pause.
		if(isFinishing()) {
		    ActivitySettingUtils.releaseSettings(this);
        }
    }

	@Override
    public void onResume() {
        super.onResume();
        // The current contents are cleared on each resume.
        setContentsInfo(null);

        purchaseContentsManager.onActivityResume();
        networkConnection.resumeMonitoring();
        syncManager.onActivityResume();

        webView.resumeWebView();

        if (useExtInterface) {
        	// The interface and the managers are wired only on the first resume; later resumes
        	// just register it again.
        	if (extendActionInterface == null) {
        		extendActionInterface = pendingExtendActionInterface == null ? new ImplExtendActionInterfaceWebView(DefaultWebActivity.this, fileManager, purchaseContentsManager, databaseManager, downloadManager, downloadServiceManager, taskManager, networkConnection, accountManager, syncManager, coinManager) : pendingExtendActionInterface;
        		extendActionInterface.setListener(extendActionWebViewListener);
        	    extendUriAction.setManagers(purchaseContentsManager, databaseManager, downloadManager, downloadServiceManager, fileManager, accountManager, syncManager, coinManager);
        		extendUriAction.setExtendActionInterface(extendActionInterface);
        	}
        	UriAction.registerExtendInterface(extendUriAction);
		}

        if (currentView != null && currentView instanceof StoreScreenBaseView) {
            final StoreScreenBaseView screenBaseView = (StoreScreenBaseView)currentView;
            screenBaseView.onResume();
        }
    }

	@Override
    public void onStart() {
        super.onStart();

        networkConnection.startMonitoring();

        purchaseContentsManager.onActivityStart();

        if (currentView != null && currentView instanceof StoreScreenBaseView) {
            final StoreScreenBaseView screenBaseView = (StoreScreenBaseView)currentView;
            screenBaseView.onStart();
        }
    }

	/**
	 * Does nothing before onCreate has set purchaseContentsManager.
	 */
	public void setContentsInfo(ContentsInfo info) {
        if (purchaseContentsManager == null) {
            return;
        }
        purchaseContentsManager.setCurrentContents(info);
    }

	@Override
	public void finish() {
        super.finish();
        // Runs after every finish, so each close of this screen plays the close animation.
        overridePendingTransition(0, R.anim.webview_close_animation);
    }

    @Override
    public void onBackPressed() {
        // With no store screen shown, back behaves as usual.
        if (currentView == null) {
            super.onBackPressed();
            return;
        }

        // 画面切り替えのアニメーション中は戻らない
        boolean backgroundScreen = currentView.getVisibility() == View.VISIBLE && webViewLayout.getVisibility() == View.VISIBLE;
        if (backgroundScreen) {
            return;
        }

        // The store screen's own history is used up first; only after that is the screen itself
        // removed.
        if (currentView instanceof ContentsDetailView)  {
            final StoreScreenBaseUseDownloadView screenBaseView = (ContentsDetailView)currentView;
            if (screenBaseView.canGoBack()) {
                screenBaseView.goBack();
                return;
            }
        } else if (currentView instanceof StoreScreenBaseView) {
            final StoreScreenBaseView screenBaseView = (StoreScreenBaseView)currentView;
            if (screenBaseView.canGoBack()) {
                screenBaseView.goBack();
                return;
            }
        }

        // Removing the screen frees its images and resources and shows the web layout again, so a
        // later openScreen call can show a new screen.
        FrameLayout defaultWebView = (FrameLayout)findViewById(R.id.default_webview_layout);
        defaultWebView.removeView(currentView);
        if (currentView instanceof ViewGroup) {
            ImageViewUtil.releaseImages((ViewGroup) currentView);
        }
        if (currentView instanceof StoreScreenBaseView) {
            ((StoreScreenBaseView) currentView).releaseResources();
        }
        currentView = null;
        webViewLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Appends a fixed suffix to the value, takes the SHA-256 digest of its default-charset bytes,
     * and returns it as hex. The same input always gives the same string, which lets the server
     * compare values without seeing them.
     */
    public final String hashWithSalt(final String unsalted) throws NoSuchAlgorithmException {
        return MDUtils.toHexString(MDUtils.digest((unsalted + "SALT_PLACEHOLDER").getBytes(), "SHA-256"));
    }
}
