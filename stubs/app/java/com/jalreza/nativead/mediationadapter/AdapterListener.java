// Stand-in for the AdStir native ad SDK's listener of a mediation adapter (the SDK's own class is
// missing here).
package com.jalreza.nativead.mediationadapter;

public interface AdapterListener {
    void onReceived();

    void onClicked();

    void onFailed();
}
