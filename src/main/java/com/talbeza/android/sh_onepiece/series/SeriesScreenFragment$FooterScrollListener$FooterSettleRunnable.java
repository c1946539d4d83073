/*
 * Snaps the scroll-driven footer fully shown or fully hidden once scrolling pauses. It reads the
 * translation that the owning scroll listener last stored in scrollDelta.
 */
package com.talbeza.android.sh_onepiece.series;

/** Settles the footer fully shown or fully hidden. */
public class SeriesScreenFragment$FooterScrollListener$FooterSettleRunnable implements Runnable {
    public final SeriesScreenFragment$FooterScrollListener scrollListener;

    public SeriesScreenFragment$FooterScrollListener$FooterSettleRunnable(SeriesScreenFragment$FooterScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public void run() {
        int footerHeight = this.scrollListener.footerView.getMeasuredHeight();
        // Less than half hidden, so slide back to translation 0 (height 100, delta 30, back to 0);
        // delta 0 is already settled and skipped.
        if ((this.scrollListener.scrollDelta > 0) && (this.scrollListener.scrollDelta < (footerHeight / 2))) {
            this.scrollListener.footerView.animate().cancel();
            this.scrollListener.footerView.animate().translationY(0.0F).setDuration(200L);
            return;
        }
        // Half or more hidden, so slide fully out (delta 60 of 100 goes to 100); delta equal to
        // the height is left as is.
        if ((footerHeight / 2 <= this.scrollListener.scrollDelta) && (this.scrollListener.scrollDelta < footerHeight)) {
            this.scrollListener.footerView.animate().cancel();
            this.scrollListener.footerView.animate().translationY(footerHeight).setDuration(200L);
        }
    }
}
