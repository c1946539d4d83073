/*
 * Shows a full-screen ad inside a FrameLayout that hosts one FullscreenMraidWebView. When the
 * window becomes visible, the view registers a screen broadcast receiver and calls start. start
 * creates the web view and requests the Google Play id asynchronously, then runs load on the UI
 * thread. load installs the web-view callbacks and loads an HTML page built by createHTML from a
 * JSON config and the endpoint URLs. Hiding or detaching the window unregisters the receiver and
 * calls stop, which destroys the web view. The visible-area ratio is pushed into the page through
 * queueJS.
 */
package com.jalreza.fullscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;

import com.jalreza.common.Dip;
import com.jalreza.common.GooglePlayId;
import com.jalreza.common.Log;
import com.jalreza.common.VisibilityCheck;
import com.jalreza.common.endpoint.EndPoint;
import com.jalreza.common.endpoint.EndPointName;
import com.jalreza.common.endpoint.EndPointType;
import com.jalreza.common.endpoint.SwipeInterstitialEndPoint;
import com.jalreza.webview.MraidWebView;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdstirFullscreenView extends FrameLayout {
	/**
	 * The receiver exists only while the window is visible. registerReceiver replaces it and
	 * unregisterReceiver clears it.
	 */
	public BroadcastReceiver receiver;
	final public Activity activity;
	final public String origin;
	/**
	 * The generated HTML is loaded with this base, so the //-style ad tag URLs resolve to https.
	 */
	final public String baseUrl = "https://android.sdk.promo-net.example/";
	final public String mediaId;
	final public int spotNo;
	/**
	 * wv is null until start creates it and null again after stop destroys it. Every user checks
	 * for null first.
	 */
	public FullscreenMraidWebView wv;
	public VisibilityCheck mVisibilityCheck;
	/**
	 * Set by start and cleared only by stop, so repeated visibility or screen-on events start the
	 * ad at most once per cycle.
	 */
	public boolean isStart;
	public AdstirFullscreenListener listener = null;
	public String appendUA = null;
	/**
	 * Static, so every instance shares one endpoint table and follows the same current
	 * environment.
	 */
	public static SwipeInterstitialEndPoint endPoint = new SwipeInterstitialEndPoint();
	public Location location;

	/**
	 * Every method has an empty body, so a subclass overrides only the events it needs. The
	 * callbacks set in load call them.
	 */
	public static class AdstirFullscreenListener {
		// スロットがインストールされたとき
		public void init(AdstirFullscreenView view) {
		}

		public void onPresentAdScreen(AdstirFullscreenView view) {
			// バナーをタップしたとき
		}

		public void onLeaveApplication(AdstirFullscreenView view) {
			// バナーをタップして他のアプリケーションに移ったとき
		}

		public void onDismissAdScreen(AdstirFullscreenView view) {
			// バナーからアプリケーションに戻ってきたとき
		}
	}

	@SuppressWarnings("deprecation")
	public AdstirFullscreenView(Activity activity, String mediaId, int spotNo) {
		this(activity, null, mediaId, spotNo);
	}

	public AdstirFullscreenView(Context context, AttributeSet attr) {
		// The XML constructor casts the context to Activity, so inflating with a non-Activity
		// context throws ClassCastException.
		this((Activity) context, attr, null, 0);
	}

	@SuppressWarnings("deprecation")
	public AdstirFullscreenView(Activity activity, AttributeSet attr, String mediaId, int spotNo) {
		super(activity, attr);
		if (attr != null) {
			mediaId = attr.getAttributeValue(null, "media");
			// A missing spot attribute passes null to parseInt, which throws
			// NumberFormatException.
			spotNo = Integer.parseInt(attr.getAttributeValue(null, "spot"));
		}
		this.mediaId = mediaId;
		this.spotNo = spotNo;
		this.activity = activity;
		origin = activity.getPackageName();

		setBackgroundColor(getResources().getColor(android.R.color.transparent));
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// init
		CookieSyncManager.createInstance(activity);
		// Cookie syncing and acceptance are enabled before any web view exists, so the ad page can
		// keep cookies.
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().removeExpiredCookie();

		// 表示領域の割合をWebViewに通知する
		mVisibilityCheck = new VisibilityCheck(activity);
		mVisibilityCheck.setVisibilityTrackerListener(new VisibilityCheck.VisibilityTrackerListener() {
			@Override
			public void getVisibleArea(double ratio) {
				// ROUND_DOWN truncates to one decimal: 0.87 becomes 0.8 and 0.99 becomes 0.9, so
				// the page never sees a rounded-up ratio.
				BigDecimal bd = BigDecimal.valueOf(ratio).setScale(1, BigDecimal.ROUND_DOWN);
				// When no web view exists, the ratio update is dropped.
				if (wv != null) {
					wv.queueJS("setInViewRatio(" + bd.doubleValue() + ")");
				}
			}
		});
		mVisibilityCheck.addView(this, 0);
	}

	private String createHTML(Activity activity, String mediaId, int spotNo, String origin, String google_play_id, String reload_parameter, boolean isVideoSupport) {
		JSONObject config = new JSONObject();
		try {
			config.put("ver", "3.0");
			config.put("platform", "webview");
			config.put("origin", origin);
			config.put("app_id", mediaId);
			config.put("ad_spot", spotNo);
			config.put("instl", 1);
			config.put("fs", 1);
			// Orientation is read once per page build, so the config reflects the orientation at
			// load time only.
			config.put("orientation", (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? "landscape" : "portrait");
			config.put("use_sdk_ivw", 1);
			config.put("video_support", isVideoSupport ? 1 : 0);

			// device
			if (google_play_id != null) {
				config.put("id", "google");
				config.put("uid", google_play_id);
			}
			MraidWebView.mraidOn();
			config.put("mraid_type", "interstitial_portrait");
			config.put("sdk_vendor", "adstir");
			config.put("sdk_version", Integer.toString(21518));
			// Reading wv.SUPPORT needs a web view. load returns early when wv is null, so that
			// check protects this step.
			JSONArray SUPPORTED_FUNCTIONS = new JSONArray() {
				{
					for (String f : wv.SUPPORT) {
						put(f);
					}
				}
			};
			config.put("supported_functions", SUPPORTED_FUNCTIONS);
			if (reload_parameter != null) {
				config.put("reload_parameter", reload_parameter);
			}

			JSONObject attrJSON = new JSONObject();
			if (location != null) {
				attrJSON.put("lat", location.getLatitude());
				attrJSON.put("long", location.getLongitude());
				attrJSON.put("acc", location.getAccuracy());
			}
			attrJSON.put("model", Build.MODEL);
			attrJSON.put("osv", Build.VERSION.RELEASE);

			// mcc
			try {
				// The operator string is split after three digits, so "31026" gives mcc 310 and
				// mnc 26. An empty or short string, or a missing telephony service, throws inside
				// the try, and the fields are skipped. If mnc fails, mcc can still be kept.
				String simOperator = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
				if (null != simOperator) {
					attrJSON.put("mcc", Integer.parseInt(simOperator.substring(0, 3)));
					attrJSON.put("mnc", Integer.parseInt(simOperator.substring(3, simOperator.length())));
				}
			} catch (Exception e) {
			}

			config.put("attr", attrJSON);

			// Outside production, debug.url.adtag carries the environment's ad tag, so the page
			// serves from that host.
			if (EndPoint.currentEndPoint != EndPointName.PRODUCTION) {
				JSONObject url = new JSONObject();
				JSONObject debug = new JSONObject();
				url.put("adtag", endPoint.get());
				debug.put("url", url);
				config.put("debug", debug);
			}
		} catch (JSONException e) {
		}

		StringBuilder sb = new StringBuilder();
		sb.append("<!DOCTYPE HTML>\n");
		sb.append("<html lang='ja'><head>");
		sb.append("<meta charset='UTF-8'>");
		sb.append("<meta name='viewport' content='width=device-width, initial-scale=1.0'>");
		sb.append("<title>Adstir RTB</title>");
		sb.append("<style type='text/css'>html, body{ margin:0;\npadding:0;}");
		sb.append("body{ text-align: center;}</style>");
		sb.append("<script type=\"text/javascript\">window.addEventListener(\"load\", function(event){alert(\"adstir://{'function':'onLoad','parameters':[]}\");});</script>");
		sb.append("</head>\n<body>");
		sb.append("<script type=\"text/javascript\" src=\"").append(MraidWebView.gerMraidJS()).append("\"></script>");
		sb.append("<script type=\"text/javascript\">var adstir_vars = ").append(config.toString()).append(";</script>");
		// Appends the AD value verbatim, because it already holds the whole src attribute.
		sb.append("<script type=\"text/javascript\" ").append(endPoint.get(EndPointType.AD)).append("></script>");
		sb.append("</body>\n</html>");
		return sb.toString();
	}

	private int getWidth(Activity activity) {
		// Display pixels are converted to dip, so the web view is sized to the full screen.
		return Dip.pxToDip(activity, activity.getWindowManager().getDefaultDisplay().getWidth());
	}

	private int getHeight(Activity activity) {
		return Dip.pxToDip(activity, activity.getWindowManager().getDefaultDisplay().getHeight());
	}

	private boolean isConnected(ConnectivityManager cm) {
		if (cm != null) {
			try {
				NetworkInfo ni = cm.getActiveNetworkInfo();
				if (ni != null) {
					return ni.isConnected();
				}
			} catch (Exception e) {
				Log.e(e);
				// If network state cannot be read, the view treats the device as connected and
				// tries the load. A null manager or no active network returns false.
				return true; // 不明なときは通す
			}
		}
		return false;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void load(final String google_play_id, String reload_parameter) {
		if (wv == null) {
			return;
		}
		int sdkint = Build.VERSION.SDK_INT;

		wv.listener = new MraidWebView.Listener() {
			@Override
			public void openModal() {
				if (listener != null) {
					listener.onPresentAdScreen(AdstirFullscreenView.this);
				}
			}

			@Override
			public void mraidInit() {
				if (listener != null) {
					listener.init(AdstirFullscreenView.this);
				}
			}

			@Override
			public void returnApp() {
				if (listener != null) {
					listener.onDismissAdScreen(AdstirFullscreenView.this);
				}
			}

			@Override
			public void reload(String parameter) {
				// A reload from the page reenters load with its parameter and the Play id captured
				// at start.
				load(google_play_id, parameter);
			}

			@Override
			public void openOther() {
				if (listener != null) {
					listener.onLeaveApplication(AdstirFullscreenView.this);
				}
			}
		};

		// モーダルの場合リロードしない
		if (wv.isDialog()) {
			return;
		}

		if (isConnected((ConnectivityManager) getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE))) {
			// Stops the current page before the new HTML replaces it.
			wv.stop();
			String html = createHTML(activity, mediaId, spotNo, origin, google_play_id, reload_parameter, wv.isVideoSupport());
			Log.d(html);
			wv.loadHtml(baseUrl, html);
		}
	}

	private void registerReceiver() {
		// The previous receiver is removed first, so repeated visibility changes leave only one
		// registration.
		if (receiver != null) {
			activity.unregisterReceiver(receiver);
		}
		receiver = null;
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
					stop();
				} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
					final KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
					// If the screen turns on behind the lock screen, the view waits for
					// ACTION_USER_PRESENT before starting.
					if (km != null && km.inKeyguardRestrictedInputMode() == false) {
						start();
					}
				} else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
					start();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		activity.registerReceiver(receiver, filter);
	}

	private void unregisterReceiver() {
		if (receiver != null) {
			activity.unregisterReceiver(receiver);
		}
		receiver = null;
	}

	private void start() {
		// start does nothing without a positive spot number and a media id, which is the case for
		// a view built without them.
		if (spotNo <= 0) {
			return;
		}
		if (mediaId == null) {
			return;
		}
		if (isStart == true) {
			return;
		}
		isStart = true;

		if (wv == null) {
			// The web view is created only once per start and stop cycle and is sized to the
			// display in dip.
			wv = new FullscreenMraidWebView(activity, AdstirFullscreenView.this, MraidWebView.Type.inline1, getWidth(activity), getHeight(activity), false);
			wv.setMediaId(mediaId);
			wv.setSpotNo(spotNo);
			if (appendUA != null) {
				// appendUA is applied only here, so it must be set before the view becomes
				// visible.
				wv.getSettings().setUserAgentString(wv.getSettings().getUserAgentString() + " " + appendUA);
			}
			this.addView(wv);
		}

		// The Play id arrives through a callback, and runOnUiThread keeps load on the UI thread.
		// If stop ran in between, wv is null and load returns.
		GooglePlayId.getGooglePlayId(activity, new GooglePlayId.GooglePlayIdListenner() {
			@Override
			public void returnGooglePlayId(final String google_play_id) {
				try {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								load(google_play_id, null);
							} catch (Exception e) {
								Log.e(e);
							}
						}
					});
				} catch (Exception e) {
					Log.e(e);
				}
			}
		});
	}

	private void stop() {
		// The flag is cleared before teardown so that the next start can run. The web view is
		// removed only if this view is still its parent.
		isStart = false;
		if (wv != null) {
			wv.stop();
			if (wv.getParent() == this) {
				this.removeView(wv);
			}
			wv.destroy();
			wv = null;
		}
	}

	@Override
	public void onDetachedFromWindow() {
		// The receiver is removed before stopping, so a late screen event cannot restart a
		// detached view.
		unregisterReceiver();
		stop();
		super.onDetachedFromWindow();
	}

	@Override
	public void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Visibility drives the whole lifecycle. Any state other than VISIBLE tears the ad down.
		if (visibility == VISIBLE) {
			registerReceiver();
			start();
		} else {
			unregisterReceiver();
			stop();
		}
	}

	public AdstirFullscreenListener getListener() {
		return listener;
	}


	/**
	 * adstirフルスクリーンビューのリスナー
	 *
	 * @param listener
	 *            メソッド呼び出し先のリスナークラス。
	 */
	public void setListener(AdstirFullscreenListener listener) {
		this.listener = listener;
	}

	/**
	 * 端末の位置情報を設定する。
	 *
	 * @param location
	 *            位置情報。
	 */
	public void setLocation(Location location) {
		// createHTML reads the location on each page build, so a value set later applies from the
		// next load or reload.
		this.location = location;
	}
	public void setAppendUA(String appendUA) {
		this.appendUA = appendUA;
	}

}
