/*
 * Runnable that, when run, passes its stored EventSender to the static EventSender.flush method.
 */
package com.sdk.event;

public class EventFlushTask implements Runnable {
    public final EventSender owner;

    public EventFlushTask(EventSender paramEventSender) {
        this.owner = paramEventSender;
    }

    @Override
    public void run() {
        EventSender.flush(this.owner);
    }
}
