package com.talbeza.android.sh_onepiece.series;

import android.os.Handler;
import android.view.View;

import com.talbeza.android.sh_onepiece.R;

/**
 * Scroll listener that refreshes the visible tab content and slides the footer along with the
 * scroll.
 */
public class SeriesScreenFragment$FooterScrollListener implements CustomScrollView.ScrollListener {
    /** reference to outer class. */
    public final SeriesScreenFragment screenFragment;
    /** footer moved along with scrolling */
    public final View footerView;
    /** current translation of the footer */
    public int scrollDelta;
    /** set delay for every scroll */
    public Handler handler;

    public Runnable hideRunnable;

    public SeriesScreenFragment$FooterScrollListener(SeriesScreenFragment fragment) {
        screenFragment = fragment;
        // This is created in onCreateView after rootView is inflated, and footerView stays fixed
        // from then on.
        footerView = SeriesScreenFragment.getRootView(screenFragment).findViewById(R.id.footer);
        scrollDelta = 0;
        // new Handler() binds to the creating thread's looper, the UI thread here, so hideRunnable
        // runs there.
        handler = new Handler();
        hideRunnable = new SeriesScreenFragment$FooterScrollListener$FooterSettleRunnable(this);
    }

    @Override
    public void onScrolled(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        {
            // The refresh point is the scroll position of the last refresh, and switchTabs resets
            // it to 0.
            final SeriesScreenFragment self = screenFragment;
            // if scrolled less than 30px, does not refresh to reduce redraw times.
            if (Math.abs(scrollY - SeriesScreenFragment.getScrollY(self)) >= 30) {
                // judge which tab fragment is selected.
                if (SeriesScreenFragment.getEpisodeListButton(self).isEnabled()) {
                    // An enabled episode button means the volume tab is shown.
                    SeriesScreenFragment.getVolumeFragment(self).loadVisibleCovers();
                } else {
                    SeriesScreenFragment.getEpisodeFragment(self).refreshAdapter();
                }
                // set Y scroll amount in SeriesScreenFragment
                SeriesScreenFragment.setScrollY(self, scrollY);
            }
        }

        // The footer stays put when it is not visible, as for works without a footer link.
        if (footerView.getVisibility() != View.VISIBLE) {
            return;
        }
        final int footerHeight = footerView.getMeasuredHeight();
        final int dy = scrollY - oldScrollY;
        // The footer moves at half the scroll speed, down when scrolling down and up when
        // scrolling up. Integer halving truncates toward zero, so a 1 px step moves nothing. For
        // example, translation 40 and dy 30 give 40 + 15 = 55.
        scrollDelta = (int) (footerView.getTranslationY() + (dy / 2));
        // The delta is clamped to [0, footerHeight], where 0 is fully shown and footerHeight is
        // fully pushed out.
        if (scrollDelta > footerHeight) {
            scrollDelta = footerHeight;
        } else if (scrollDelta < 0) {
            scrollDelta = 0;
        }
        footerView.setTranslationY(scrollDelta);
        // Each scroll reschedules the settle step, so it runs only once scrolling pauses.
        handler.removeCallbacks(hideRunnable);
        // footer is settled 50ms after the latest scroll.
        handler.postDelayed(hideRunnable, 50);
    }

}
