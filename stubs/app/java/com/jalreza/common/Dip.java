// Stand-in for the AdStir SDK's unit helper (the SDK's own class is missing here): converts
// between dp and pixels with the screen's density.
package com.jalreza.common;

import android.content.Context;

public class Dip {
    public static int dipToPx(Context context, int dip) {
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }

    public static int pxToDip(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}
