// Stand-in for the nend ad SDK (net.nend.android, video API; not served here). It has no ad:
// every load fails with 204, "no ads found".
package net.nend.android;

/** The reward of a watched video. */
public class NendAdRewardItem {
}
