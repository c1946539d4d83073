// Stand-in for the page renderer engine (com.talbeza.bookreader), which is not available.
package com.talbeza.bookreader;

import android.view.View;

/**
 * Supplies the view shown for an advertisement placement.
 */
public interface AdvertisementViewProvider {
    View getAdvertisementView(AdvertisementDeployment deployment, int width, int height);
}
