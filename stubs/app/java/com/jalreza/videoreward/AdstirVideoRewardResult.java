// Stand-in for the AdStir video reward SDK's result of a shown video (the SDK's own class is
// missing here).
package com.jalreza.videoreward;

public class AdstirVideoRewardResult {
    public enum Status {
        SHOWN
    }

    public Status status;

    public void setStatus(Status status) {
        this.status = status;
    }
}
