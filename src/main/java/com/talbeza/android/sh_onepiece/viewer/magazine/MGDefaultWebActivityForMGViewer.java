/*
 * Web activity that makes an MGBrowserJSHandler available to page scripts under the name
 * "AndroidMagazineViewer" and sends broadcasts when it goes to the background and when it comes
 * back. onPause sends the other-app broadcast only when the activity is not finishing, and records
 * this in wasPaused. onResume sends the restart-rendering broadcast only while that flag is set,
 * then clears it, so each such pause is followed by exactly one restart broadcast. setContentsInfo
 * does nothing here.
 */
package com.talbeza.android.sh_onepiece.viewer.magazine;

import android.os.Bundle;

import com.talbeza.android.sh_onepiece.DefaultWebActivity;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.WebViewWithFooter;
import com.talbeza.android.sh_onepiece.common.ContentsInfo;
import com.talbeza.android.sh_onepiece.viewer.common.ViewerUtil;

/**
 * MGViewerから呼び出されることを前提にしたDefaultWebActivity。
 */
public class MGDefaultWebActivityForMGViewer extends DefaultWebActivity implements MGBrowser {

    //終了時以外でonPause()が呼ばれたかどうか
    public boolean wasPaused = false;

    public MGBrowserJSHandler jsHandler;
    public WebViewWithFooter webView2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView2 = (WebViewWithFooter) findViewById(R.id.default_webview_webview);
        jsHandler = new MGBrowserJSHandler(this);
        webView2.addJavascriptInterface(jsHandler, "AndroidMagazineViewer");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isFinishing()) {//Activityの終了時は除く
            ViewerUtil.sendOnChangeOtherAppBroadcast(this);
            wasPaused = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (wasPaused) {
            ViewerUtil.sendRestartRenderingBroadcast(this);
            wasPaused = false;
        }
    }

    @Override
    public void setContentsInfo(ContentsInfo info){}

}
