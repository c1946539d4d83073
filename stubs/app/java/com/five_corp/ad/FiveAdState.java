// Stand-in for the Five ad SDK (com.five_corp.ad), which is not available. It loads no ad.
package com.five_corp.ad;

/**
 * Where an ad is in its life.
 */
public enum FiveAdState {
    NOT_LOADED,
    LOADING,
    LOADED,
    ERROR
}
