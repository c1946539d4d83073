// Stand-in for the AdStir SDK's MRAID web view (the SDK's own class is missing here). It shows the
// ad page it is given, but the SDK's MRAID bridge and its script aren't here: it offers no MRAID
// function, no video and no expanded dialog, and the page never calls back into it.
package com.jalreza.webview;

import android.app.Activity;
import android.widget.FrameLayout;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;

public class MraidWebView extends WebView {

    public enum Type {
        inline1
    }

    /** What the ad page asks of the app. */
    public interface Listener {
        void openModal();

        void mraidInit();

        void returnApp();

        void reload(String parameter);

        void openOther();
    }

    /** The MRAID functions offered to the page. */
    public static final String[] SUPPORT = new String[0];

    public static boolean mraid = false;

    public final Activity activity;
    public final FrameLayout adstir;
    public final Type viewType;
    public final int defaultW;
    public final int defaultH;
    public Listener listener;
    public String mediaId;
    public int spotNo;

    public MraidWebView(Activity activity, FrameLayout adstir, Type viewType, int defaultW, int defaultH, boolean isTransparent) {
        super(activity);
        this.activity = activity;
        this.adstir = adstir;
        this.viewType = viewType;
        this.defaultW = defaultW;
        this.defaultH = defaultH;
        getSettings().setJavaScriptEnabled(true);
        if (isTransparent) {
            setBackgroundColor(0);
        }
    }

    public static void mraidOn() {
        mraid = true;
    }

    /** The URL of the MRAID script the ad page includes. */
    public static String gerMraidJS() {
        return "mraid.js";
    }

    public static String getSDKVersion() {
        return "2.15.18";
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public void setSpotNo(int spotNo) {
        this.spotNo = spotNo;
    }

    public boolean isDialog() {
        return false;
    }

    public boolean isVideoSupport() {
        return false;
    }

    public void loadHtml(String baseUrl, String data) {
        loadDataWithBaseURL(baseUrl, data, "text/html", "UTF-8", null);
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    public void queueJS(String script) {
        evaluateJavascript(script, null);
    }

    public void stop() {
        stopLoading();
    }

    /** Asks the owner to load the ad again with the page's parameter. */
    public void reload(String parameter) {
        if (listener != null) {
            listener.reload(parameter);
        }
    }

    /** The page's call to hand the spot to a mediated network; the stand-in page never makes it. */
    public void awakeNative(JSONArray json) throws JSONException {
    }

    public void clearAdapter() {
    }

    /** Takes the size in pixels that the page asks for. */
    public void size(int width, int height) {
        setLayoutParams(new FrameLayout.LayoutParams(width, height));
    }
}
