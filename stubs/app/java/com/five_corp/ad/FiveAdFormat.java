// Stand-in for the Five ad SDK (com.five_corp.ad), which is not available. It loads no ad.
package com.five_corp.ad;

/**
 * An ad format the app declares in {@link FiveAdConfig#formats}.
 */
public enum FiveAdFormat {
    CUSTOM_LAYOUT
}
