// Stand-in for the i-mobile ad SDK (jp.co.imobile.sdkads.android; not served here). It has no ad:
// every started spot reports onFailed.
package jp.co.imobile.sdkads.android;

/** Why a spot failed. */
public enum FailNotificationReason {
    NO_AD
}
