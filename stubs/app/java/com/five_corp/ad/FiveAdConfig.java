// Stand-in for the Five ad SDK (com.five_corp.ad), which is not available. It loads no ad.
package com.five_corp.ad;

import java.util.EnumSet;

/**
 * The app's settings for {@link FiveAd#initialize}.
 */
public class FiveAdConfig {
    public final String appId;
    /** The ad formats the app shows. */
    public EnumSet<FiveAdFormat> formats = EnumSet.noneOf(FiveAdFormat.class);
    /** True to receive test ads. */
    public boolean isTest = false;

    public FiveAdConfig(String appId) {
        this.appId = appId;
    }
}
