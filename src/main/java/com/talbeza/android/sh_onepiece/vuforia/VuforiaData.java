package com.talbeza.android.sh_onepiece.vuforia;

/**
 * One AR target from the store top page: its name, the URL of its zip and the version of that
 * zip. Stored with Gson in the downloaded-data preference.
 */
public class VuforiaData {
    public String targetName;
    public String url;
    public int timestamp;

    public VuforiaData(String targetName, String url, int timestamp) {
        this.targetName = targetName;
        this.url = url;
        this.timestamp = timestamp;
    }

    public String getTargetName() {
        return targetName;
    }

    public String getUrl() {
        return url;
    }

    public int getTimestamp() {
        return timestamp;
    }
}
