/*
 * Holds a width and height in dp together with the activity needed to convert them, and returns
 * either the stored values or their pixel equivalents.
 */
package com.jalreza.common;

import android.app.Activity;

/**
 * DPI毎のサイズを出す
 */
public class DisplaySize {
    public static final int PIXEL = 1;
    
    public int width = 0;
    public int height = 0;

    public Activity activity;
    
    public DisplaySize(Activity activity, int w, int h) {
      this.activity = activity;
      width = w;
      height = h;
    }
    
    /**
     * Only PIXEL converts, using Dip.dipToPx with the stored activity. Any other unit value
     * returns the stored height unchanged, and the same rule applies to getWidth.
     */
    public int getHeight(int unit) {
      if (unit == PIXEL) {
        return Dip.dipToPx(activity, height);
      }
      else {
        return height;
      }
    }
    
    public int getWidth(int unit) {
      if (unit == PIXEL) {
        return Dip.dipToPx(activity, width);
      }
      else {
        return width;
      }
    }
}
