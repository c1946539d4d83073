/*
 * Draws the page position label for a page slider into a bitmap and sets it as the slider's thumb.
 * createSliderThumb reuses a view passed in or inflates a new one, renders its drawing cache, and
 * returns the view so the caller can pass it back next time.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.R;

/**
 * Utility class to handle common menu processing for JPEG viewer, EPUB viewer and Wallpaper viewer.
 *
 */
public class ViewMenuUtils {

    //  for page number slider and thumbnail images
    public enum PageNumberForm { FRACTION, PERCENT }

    public static View createSliderThumb(Context context, int currentPageNo, int pageCount, SeekBar slider, View view) {
        // Fixed to FRACTION, so page 3 of 10 is shown as "3/10".
        PageNumberForm pageNumberForm = PageNumberForm.FRACTION;
        // The drawing cache is turned on only when inflating, so a reused view is expected to come
        // from an earlier call.
        if (view == null) {
            view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.slider_thumb, null);
            view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            view.setDrawingCacheEnabled(true);
        }
        TextView textView = (TextView) view.findViewById(R.id.slider_thumb_text);
        String str;
        switch (pageNumberForm) {
            default:
            case FRACTION:
                str = new String(Integer.toString(currentPageNo) + "/" + Integer.toString(pageCount));
                break;
            case PERCENT:
                str = new String(Integer.toString(currentPageNo) + "%");
                break;
        }
        textView.setText(str);

        // Measured and laid out by hand because the label is not attached to a window, and the
        // drawing cache needs a size.
        view.measure(view.getMeasuredWidth(), view.getMeasuredHeight());
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.invalidate();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        BitmapDrawable drawable = new BitmapDrawable(view.getDrawingCache());
        // Sets the target density from the display metrics, which decides how large the bitmap is
        // drawn on this screen.
        drawable.setTargetDensity(displayMetrics);
        // Passing -1 for both page numbers hides the thumb by making it fully transparent.
        if(currentPageNo == -1 && pageCount == -1){
        	drawable.setAlpha(0);
        } else{
        	drawable.setAlpha(255);
        }

        slider.setThumb(drawable);
        slider.setThumbOffset(context.getResources().getDimensionPixelSize(R.dimen.viewer_seekbar_thumb_offset));
        // Shifting the left edge by one pixel and back leaves the bounds unchanged while laying
        // out the slider twice with the new thumb.
        slider.layout(slider.getLeft() - 1, slider.getTop(), slider.getRight(), slider.getBottom());
        slider.layout(slider.getLeft() + 1, slider.getTop(), slider.getRight(), slider.getBottom());

        return view;
    }
}
