// Stand-in for the Five ad SDK (com.five_corp.ad), which is not available. It loads no ad.
package com.five_corp.ad;

/**
 * An ad of any format, as passed to {@link FiveAdListener}.
 */
public interface FiveAdInterface {
    FiveAdState getState();
}
