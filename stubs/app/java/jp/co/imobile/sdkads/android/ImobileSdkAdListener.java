// Stand-in for the i-mobile ad SDK (jp.co.imobile.sdkads.android; not served here). It has no ad:
// every started spot reports onFailed.
package jp.co.imobile.sdkads.android;

/** Events of a spot. */
public interface ImobileSdkAdListener {
    void onAdReadyCompleted();

    void onAdShowCompleted();

    void onAdCliclkCompleted();

    void onAdCloseCompleted();

    void onFailed(FailNotificationReason reason);
}
