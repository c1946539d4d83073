/*
 * Full-screen white container that shows one advertisement. requestAds() starts loading a
 * FANAdvertisementView, and whichever result callback fires calls layoutAds(). That method adds
 * the loaded ad with computed margins or, on failure, the given DFP view or a local
 * AdvertisementView page. refreshAds() re-adds a loaded ad after removing it from its parent.
 */
package com.talbeza.android.sh_onepiece.viewer.ibunko;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.viewer.ibunko.amoad.DFPAdsView;

/**
 * FAN広告トップページ専用View.
 */
public class FANAdsTopView extends LinearLayout {

    private Context context;
    private String adUrl;
    private FANAdvertisementView adView;
    private boolean isAdLoaded;
    private DFPAdsView dfpAdsView;
    private MGOnlineContentsListItem contentsItem;

    /**
     * コンストラクタ.
     */
    public FANAdsTopView(Context context, MGOnlineContentsListItem contentsItem, String adUrl, DFPAdsView dfpAdsView) {
        super(context);
        this.context = context;
        this.dfpAdsView = dfpAdsView;
        this.adUrl = adUrl;
        this.contentsItem = contentsItem;
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundColor(this.context.getResources().getColor(R.color.white));
        setLayoutParams(linearLayoutParams);
    }

    public void requestAds() {
        // The load result comes back through this listener; both outcomes store the flag and lay
        // the ad out.
        adView = new FANAdvertisementView(context, adUrl, new FANAdvertisementView.OnResultListener() {
            @Override
            public void onError() {
                isAdLoaded = false;
                layoutAds();
            }

            @Override
            public void onSuccess() {
                isAdLoaded = true;
                layoutAds();
            }
        });

        adView.loadAd();
    }

    /**
     * Does nothing until an ad has loaded; detaching first lets addView() accept the same view
     * again with freshly computed margins.
     */
    public void refreshAds() {
        if (isAdLoaded) {
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            layoutAds();
        }
    }

    private void layoutAds() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        if (isAdLoaded) {
            // 20dp of vertical margin in pixels; e.g. at density 2.0 it is 40px, halved to 20px in
            // landscape.
            int marginVertical = (int) (20.0f * getResources().getDisplayMetrics().density);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Example: portrait 1080px wide at density 2.0 gives width 1080 - 80 = 1000 and
                // side margins (1080 - 1000) / 2 = 40.
                params.width = getResources().getDisplayMetrics().widthPixels - marginVertical * 2;
            } else {
                marginVertical = marginVertical / 2;
                // In landscape the ad width comes from the screen height, e.g. height 1080 gives
                // 1080 - 40 = 1040, and with width 1920 each side margin becomes (1920 - 1040) / 2
                // = 440.
                params.width = getResources().getDisplayMetrics().heightPixels - marginVertical * 2;
            }
            int marginHorizontal = (getResources().getDisplayMetrics().widthPixels - params.width) / 2;

            params.setMargins(
                    marginHorizontal,
                    marginVertical,
                    marginHorizontal,
                    marginVertical);

            addView(adView, params);
        } else {
            // Failure fallback: a supplied DFP view fills the container; otherwise a local error
            // page is loaded in a new AdvertisementView.
            if (dfpAdsView != null) {
                addView(dfpAdsView, params);
            } else {
                AdvertisementView advertisementView = new AdvertisementView(context, null);
                // Vertical-scroll contents set the shared scroll direction to false, all other
                // contents to true, before the web view is initialised.
                if (ReaderUtils.isVerticalScrollContents(contentsItem)) {
                    // scrollDirection is a static field, so this setting applies to every
                    // AdvertisementWebView.
                    AdvertisementView.AdvertisementWebView.scrollDirection = false;
                } else {
                    AdvertisementView.AdvertisementWebView.scrollDirection = true;
                }
                advertisementView.initWebView();
                advertisementView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                advertisementView.loadPage(context.getString(R.string.webview_local_error_viewer_ad_url));
                addView(advertisementView);
            }
        }
    }
}
