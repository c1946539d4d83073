// Stand-in for the nend ad SDK (net.nend.android, video API; not served here). It has no ad:
// every load fails with 204, "no ads found".
package net.nend.android;

/** Events of a video ad. */
public interface NendAdVideoActionListener {
    void onLoaded(NendAdVideo video);

    void onFailedToLoad(NendAdVideo video, int errorCode);

    void onFailedToPlay(NendAdVideo video);

    void onShown(NendAdVideo video);

    void onClosed(NendAdVideo video);

    void onAdClicked(NendAdVideo video);

    void onInformationClicked(NendAdVideo video);
}
