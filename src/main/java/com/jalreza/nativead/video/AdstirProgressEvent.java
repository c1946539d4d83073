/*
 * Extends AdstirMediaEvent with a time offset and an executed flag. The parser fills the offset
 * from quartile arithmetic, explicit progress offsets or the impression delay.
 */
package com.jalreza.nativead.video;

public class AdstirProgressEvent extends AdstirMediaEvent {

    public int offset;
    public boolean executed = false;

    public AdstirProgressEvent(String name, String url, int offset) {
        super(name, url);
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public boolean isExecuted() {
        return executed;
    }

    public void setExecuted(boolean executed) {
        this.executed = executed;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
