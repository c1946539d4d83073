package com.sdk.event;

import android.os.Handler;
import android.os.Looper;

import com.sdk.net.RequestSender;

import java.util.LinkedList;

/**
 * Sends event URLs in the order they were added, one at a time. A failure that may be retried
 * keeps its event at the head for a later flush; any other result removes it and goes on.
 */
public class EventSender {

    public interface Callback {
        void onEventSent(String url, boolean success);
    }

    private static final int ATTEMPTS = 3;
    private static final long RETRY_DELAY_MILLIS = 30000L;

    private final LinkedList<RequestSender.Request> events = new LinkedList<RequestSender.Request>();
    private final RequestSender sender;
    private final Callback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean sending = false;

    public EventSender(RequestSender sender, Callback callback) {
        this.sender = sender;
        this.callback = callback;
    }

    public void add(String url) {
        events.add(new RequestSender.Request(url, ATTEMPTS));
        handler.post(new EventFlushTask(this));
    }

    /** Sends the first event unless one is on its way. */
    public static void flush(EventSender owner) {
        if (owner.sending || owner.events.isEmpty()) {
            return;
        }
        owner.sending = true;
        owner.sender.send(owner.events.getFirst(), new EventSendCallback(owner));
    }

    /** Keeps the event just tried and flushes again later. */
    public static void keepEvent(EventSender owner) {
        owner.sending = false;
        owner.handler.postDelayed(new EventFlushTask(owner), RETRY_DELAY_MILLIS);
    }

    /** Drops the event just sent and goes on with the next. */
    public static void removeEvent(EventSender owner) {
        owner.events.poll();
        owner.sending = false;
        flush(owner);
    }

    public static Callback getCallback(EventSender owner) {
        return owner.callback;
    }
}
