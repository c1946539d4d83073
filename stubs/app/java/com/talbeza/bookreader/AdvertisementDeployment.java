// Stand-in for the page renderer engine (com.talbeza.bookreader), which is not available.
package com.talbeza.bookreader;

/**
 * One advertisement placement: its id and the page it follows (0 before the first page,
 * negative values after the last one).
 */
public final class AdvertisementDeployment {
    public final String id;
    public final int afterPage;

    public AdvertisementDeployment(String id, int afterPage) {
        this.id = id;
        this.afterPage = afterPage;
    }
}
