// Stand-in for Google Analytics v4 (play-services-analytics), which no served registry has. It sends nothing.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the fields that go with every hit. {@link #send} drops the hit.
 */
public class Tracker {

    private final Map<String, String> fields = new HashMap<String, String>();

    /** Sets a field by its parameter name; null removes it. */
    public void set(String key, String value) {
        if (value == null) {
            fields.remove(key);
        } else {
            fields.put(key, value);
        }
    }

    public void setAppId(String appId) {
        set("&aid", appId);
    }

    public void setAppName(String appName) {
        set("&an", appName);
    }

    public void setAppVersion(String appVersion) {
        set("&av", appVersion);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void setTitle(String title) {
        set("&dt", title);
    }

    public void setPage(String page) {
        set("&dp", page);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    /** Sends a hit built by one of the {@link HitBuilders}: here it goes nowhere. */
    public void send(Map<String, String> hit) {
    }
}
