// Stand-in for the AdStir SDK's MRAID banner view (the SDK's own class is missing here): there is
// no ad server, so the banner stays empty and its listener hears nothing.
package com.jalreza.webview;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdstirMraidView extends FrameLayout {

    /** The banner sizes, in dp. */
    public enum AdSize {
        Size320x50(320, 50), Size320x100(320, 100), Size300x250(300, 250);

        private final int width;
        private final int height;

        AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth(Activity activity) {
            return width;
        }

        public int getHeight(Activity activity) {
            return height;
        }
    }

    public interface Listener {
        void onLeaveApplication(AdstirMraidView mraidView);
    }

    private Listener listener;

    public AdstirMraidView(Activity activity, String mediaId, int spotNo, AdSize size, long interval) {
        super(activity);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
