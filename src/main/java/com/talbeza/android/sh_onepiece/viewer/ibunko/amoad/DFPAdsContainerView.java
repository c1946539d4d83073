/*
 * Shows a full-screen ad as the middle page of a three-page ViewPager that has a blank page on
 * each side, so the reader can swipe past the ad in either direction. Loading tries the FAN
 * placement first and falls back to the DFP unit when FAN fails or no placement is set. A
 * successful load attaches its view to adContainer and calls showContainer, and a failure sets
 * adFailed and hides the container. The adFailed and adShown flags gate the show, spread-mode and
 * swipe paths. Swiping off the ad page reports message 26 or 27 to the handler and usually hides
 * the container again.
 */
package com.talbeza.android.sh_onepiece.viewer.ibunko.amoad;

import com.talbeza.android.util.DebugLogger;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.preference.PublisPreferenceManager;
import com.talbeza.android.sh_onepiece.viewer.ibunko.FANAdvertisementView;
import com.talbeza.android.sh_onepiece.viewer.ibunko.ReaderActivity;
import com.talbeza.bookreader.BookPageView;

import java.util.ArrayList;

public class DFPAdsContainerView extends RelativeLayout {
    public final Context context;
    public Handler handler;
    public ViewPager viewPager;
    public PublisPreferenceManager preferenceManager = null;
    public String adUnitId  = null;
    public RelativeLayout adContainer;
    public DFPAdsView dfpAdsView;
    public FANAdvertisementView fanAdView;
    public boolean fanAdLoaded;
    public String fanPlacementId;
    /**
     * Starts true, so showContainer, updateSpreadMode and readDoubleSpreadSetting do nothing until
     * a FAN or DFP load succeeds.
     */
    public boolean adFailed = true;
    /**
     * Set only by showContainer. It stops a second success callback from resetting the pager while
     * the ad is already shown.
     */
    public boolean adShown = false;
    public boolean doubleSpread;
    public long touchDownTime;

    /**
     * Reports a swipe through one of two callbacks depending on visibility, so one swipe is
     * handled once and not twice.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            if (getVisibility() == VISIBLE) {
                handlePageSwipe();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Unused
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Unlike onPageSelected, this path runs only while the container is hidden. Both paths
            // read the current item, so they report the same page.
            if (state == ViewPager.SCROLL_STATE_SETTLING && getVisibility() != VISIBLE) {
                handlePageSwipe();
            }
        }
    };

    /**
     * Ad loading starts before the pager exists, so load callbacks can fire while the constructor
     * is still building the pages.
     */
    public DFPAdsContainerView(Context context, Handler handler, String unitId, final AdsViewTapListener onTapListener, MGOnlineContentsListItem item, BookPageView pageView, String placementId) {
        super(context);
        this.context = context;
        this.handler = handler;
        preferenceManager = PublisPreferenceManager.getInstance();
        adUnitId = unitId;

        adContainer = new RelativeLayout(this.context);
        adContainer.setBackgroundColor(context.getResources().getColor(R.color.white));

        this.fanPlacementId = placementId;

        /* 広告のロック表示に対してのタップ処理 */
        adContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Returning true for ACTION_DOWN is what lets this non-clickable container
                        // receive the matching ACTION_UP. Without it the tap check below would
                        // never run.
                        touchDownTime = event.getEventTime();
                        return true;
                    case MotionEvent.ACTION_UP:
                        // A press shorter than 150 ms counts as a tap, for example down at 1000 ms
                        // and up at 1120 ms gives 120. The cast below requires the host activity
                        // to be a ReaderActivity.
                        if(Math.abs(touchDownTime - event.getEventTime()) < 150) {
                            onTapListener.onTap(event);
                            ReaderActivity context = (ReaderActivity)getContext();
                            context.closeDrawerIfOpen();
                            if(context.isMainMenuShown()) {
                                context.hideMainMenu();
                            } else {
                                context.showMainMenu();
                            }
                        }
                        return false;
                }
                return false;
            }
        });

        // FAN takes priority. The DFP unit is loaded here only when no placement id is given,
        // otherwise only from FAN's onError.
        if(!TextUtils.isEmpty(fanPlacementId)) {
            loadFanAd();
        } else if(!TextUtils.isEmpty(adUnitId)) {
            loadDfpAd();
        }

        viewPager = new ViewPager(context);
        addView(viewPager, new ViewPager.LayoutParams());

        CustomPagerAdapter adapter = new CustomPagerAdapter();

        RelativeLayout empty1 = new RelativeLayout(context);
        RelativeLayout empty2 = new RelativeLayout(context);

        // Page order is blank, ad, blank. handlePageSwipe relies on indexes 0 and 2 being the
        // neighbours of ad page 1.
        adapter.addPage(empty1);
        adapter.addPage(adContainer);
        adapter.addPage(empty2);

        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(adapter);

        // Jumps to the ad page without animation, so the reader never sees a blank page first.
        viewPager.setCurrentItem(1, false);
    }

    /** FAN.広告の読み込み **/
    public void loadFanAd() {
        fanAdView = new FANAdvertisementView(context, fanPlacementId, new FANAdvertisementView.OnResultListener() {
            @Override
            public void onSuccess() {
                adFailed = false;
                fanAdLoaded = true;
                addFanAdView();
                showContainer();

            }

            @Override
            public void onError() {
                fanAdLoaded = false;
                // Falls back to DFP when a unit id exists. Only when there is no fallback is the
                // load marked failed.
                if (!TextUtils.isEmpty(adUnitId)) {
                    loadDfpAd();
                } else {
                    adFailed = true;
                    hideContainer();
                }
            }
        });
        fanAdView.loadAd();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int nowOrientation = newConfig.orientation;
        readDoubleSpreadSetting(nowOrientation);

        // The old DFP view is detached because loadDfpAd below builds and adds a new DFPAdsView.
        adContainer.removeView(dfpAdsView);

        if(fanAdLoaded) {
            // A view with a parent cannot be added again, so the FAN view is detached before
            // addFanAdView re-adds it with params for the new orientation.
            if(fanAdView.getParent() != null) {
                ((ViewGroup)fanAdView.getParent()).removeView(fanAdView);
            }
            addFanAdView();
        }

        // Reloads DFP only when a DFP view was created before, so a FAN-only setup makes no DFP
        // request.
        if (!TextUtils.isEmpty(adUnitId) && dfpAdsView != null) {
            loadDfpAd();
        }
    }

    /**
     * Centres the FAN view between side margins. With density 2 the margin is 40 px, so a
     * 1080-px-wide portrait screen gives width 1000 and side margins of 40. In landscape the
     * margin halves to 20 and the width follows the shorter screen side, so a 2340x1080 screen
     * gives width 1040 and side margins of (2340-1040)/2 = 650.
     */
    public final void addFanAdView() {
        RelativeLayout.LayoutParams layoutParams = DebugLogger.createLayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, RelativeLayout.CENTER_IN_PARENT);
        final float scale = getResources().getDisplayMetrics().density;
        int margin = (int) (20 * scale);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.width = getResources().getDisplayMetrics().widthPixels - 2 * margin;
        } else {
            margin /= 2;
            layoutParams.width = getResources().getDisplayMetrics().heightPixels - 2 * margin;
        }
        int leftRightMargin = (getResources().getDisplayMetrics().widthPixels - layoutParams.width) / 2;
        layoutParams.setMargins(leftRightMargin, margin, leftRightMargin, margin);

        adContainer.addView(fanAdView, layoutParams);
    }

    public void showContainer() {
        if (adFailed) {
            return;
        }

        if (adShown) {
            return;
        }
        // Resets to the middle page before becoming visible, because the last swipe may have left
        // the pager on a blank page.
        viewPager.setCurrentItem(1, false);
        setVisibility(VISIBLE);
        adShown = true;

        int nowOrientation = getResources().getConfiguration().orientation;
        readDoubleSpreadSetting(nowOrientation);
    }

    public void updateSpreadMode() {
        if (adFailed) {
            return;
        }

        int nowOrientation = getResources().getConfiguration().orientation;
        readDoubleSpreadSetting(nowOrientation);
    }

    public void hideContainer() {
        // Cleared even when already hidden, so the next successful load can show the container
        // again.
        adShown = false;

        if (getVisibility() == VISIBLE) {
            viewPager.setCurrentItem(1, false);
            setVisibility(GONE);
        }
    }

    /**
     * Each call builds a new DFPAdsView. The view is attached to adContainer only in onSuccess, so
     * a failed load adds nothing.
     */
    public final void loadDfpAd() {
        // AdContainerViewに DFPAdsView を置く
        dfpAdsView = new DFPAdsView(context, adUnitId,
                new DFPAdsView.OnLoadListener() {
                    @Override
                    public void onSuccess() {
                        adFailed = false;
                        adContainer.addView(dfpAdsView);
                        showContainer();
                    }

                    @Override
                    public void onError() {
                        adFailed = true;
                        hideContainer();
                    }
                }, false);

        RelativeLayout.LayoutParams layoutParams = DebugLogger.createLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, ALIGN_PARENT_START);
        dfpAdsView.setLayoutParams(layoutParams);
        /* ここで表示すれば、Adの読み込みまで表示させなくできる */
        dfpAdsView.hideWebView();

        dfpAdsView.loadPublisherAd();
    }

    public final void readDoubleSpreadSetting(int orientation) {
        if (adFailed) {
            return;
        }

        // A stored value of 0 turns double-spread off, and any other value turns it on.
        int spreadSetting = (int) preferenceManager.getValue(R.string.setting_key_doublespread);
        if (spreadSetting == 0) {
            doubleSpread = false;
        } else {
            doubleSpread = true;
        }
    }

    public void handlePageSwipe() {
        // Page 0 sends message 26 and page 2 sends message 27. The ad page sends nothing.
        switch (viewPager.getCurrentItem()) {
            case 0:
                handlePageTurn(26);
                break;

            case 2:
                handlePageTurn(27);
                break;

            case 1:
            default:
                // Nothing
                break;
        }
    }

    public final void handlePageTurn(final int moveFlag) {
        if (handler != null) {
            // Report the page move to the handler
            handler.sendEmptyMessage(moveFlag);
        }

        // Only message 26 in landscape double-spread mode keeps the container. Every other case
        // hides it and clears adShown, so the next successful load can show it again.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && doubleSpread
                && moveFlag == 26) {
            // In landscape double-spread mode, snap back to the ad page
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(1, true);
                }
            });
        } else {
            setVisibility(GONE);
            adShown = false;
        }
    }

    /**
     * Serves a fixed list of page views. Each view is its own key object, which is why
     * isViewFromObject compares identity.
     */
    private class CustomPagerAdapter extends PagerAdapter {

        public ArrayList<View> views = new ArrayList<>();

        public CustomPagerAdapter() {
        }

        public void addPage(View page) {
            views.add(page);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast holds because all three pages added in the constructor are RelativeLayouts.
            container.removeView((RelativeLayout) object);
        }
    }

    public interface AdsViewTapListener {
        void onTap(MotionEvent event);
    }
}
