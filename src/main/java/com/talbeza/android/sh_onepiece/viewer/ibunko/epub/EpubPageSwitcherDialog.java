/*
 * Shows a dialog with a slider over the book's pages and a "page / total" label, and moves
 * bookPageView to the chosen page when the slider is let go. onCreate reads the page count and the
 * current page from bookPageView, builds the layout in code and sets up the slider listener. The
 * label follows every progress change, but the page moves only when tracking stops. pageText is
 * null until onCreate runs, so showPageNumber must not be called before then.
 */
package com.talbeza.android.sh_onepiece.viewer.ibunko.epub;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.viewer.ibunko.PageSwitcherDialogInterface;
import com.talbeza.bookreader.BookPageView;

/**
 * Dialog to jump to a page of the book: a slider over the pages and the number of the chosen
 * page. The page is opened when the slider is let go.
 */
public class EpubPageSwitcherDialog extends Dialog implements PageSwitcherDialogInterface {

    public final BookPageView bookPageView;
    public TextView pageText;
    public SeekBar pageSlider;

    public EpubPageSwitcherDialog(Context context, BookPageView bookPageView) {
        super(context);
        this.bookPageView = bookPageView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A book that reports zero pages counts as one page, so the slider max (total - 1) is
        // never negative.
        final int total = Math.max(1, bookPageView.getTotalPageCount());
        int[] current = bookPageView.getCurrentPageNumbers();
        // The first number of the current spread is used, and a null or empty array falls back to
        // page 1.
        int page = current != null && current.length > 0 ? current[0] : 1;

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels; at density 2.0 the padding is 32 px.
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        pageText = new TextView(getContext());
        pageText.setGravity(Gravity.CENTER);
        layout.addView(pageText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        pageSlider = new SeekBar(getContext());
        // Progress 0 is page 1.
        pageSlider.setMax(total - 1);
        pageSlider.setProgress(page - 1);
        showPageNumber(page, total);
        pageSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 11 shows "12 / total" while dragging, before any page is loaded.
                showPageNumber(progress + 1, total);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the final position is loaded, so dragging across many pages makes one jump.
                bookPageView.goPageAtNumber(seekBar.getProgress() + 1, null);
            }
        });
        layout.addView(pageSlider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    /** Shows "page / total", e.g. "12 / 200". */
    public final void showPageNumber(int page, int total) {
        pageText.setText(page + " / " + total);
    }
}
