/*
 * Kinds of URL, used as keys in each environment's map.
 */
package com.jalreza.common.endpoint;

public enum EndPointType {
    AD, INIT, INCENTIVE, TRANSITION, IMPRESSION, ADTAG, ON_LOAD, FAIL_LOAD, FAIL_PLAY, CLOSE, FINISH, FAIL_INCENTIVE
}
