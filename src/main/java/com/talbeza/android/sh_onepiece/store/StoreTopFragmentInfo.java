package com.talbeza.android.sh_onepiece.store;

/**
 * Argument of a store page of the main pager: the screen the page shows.
 */
public class StoreTopFragmentInfo {
    public final StoreConfig.StoreScreenType screenType;

    public StoreTopFragmentInfo(StoreConfig.StoreScreenType screenType) {
        this.screenType = screenType;
    }

    public StoreConfig.StoreScreenType getScreenType() {
        return screenType;
    }
}
