/*
 * Handles the result of an event request for an EventSender. A failure is either kept for retry or
 * reported and removed, and a success is reported and removed. The sender's callback, if set, gets
 * the request URL and a success flag.
 */
package com.sdk.event;

import com.talbeza.android.util.CommonUtils;
import com.sdk.net.RequestSender;
import com.sdk.net.SendResult;
import com.talbeza.android.util.DebugLogger;

public class EventSendCallback
        implements RequestSender.Callback {
    public final EventSender owner;

    public EventSendCallback(EventSender paramEventSender) {
        this.owner = paramEventSender;
    }

    @Override
    public void onResult(SendResult result) {
        // A result counts as failed if it is marked as an error or is not marked as a success.
        if ((result.isError()) || (!result.isSuccess())) {
            String str = result.getErrorMessage();
            DebugLogger.startMessage("failed to send event url = ").append(CommonUtils.extractUrl(result.getRequest())).append(", reason = ").append(str).toString();
            // Retryable failures keep the event for a later attempt
            if (CommonUtils.shouldRetry(result.getRequest())) {
                EventSender.keepEvent(this.owner);
                // Returning here skips the callback and removal, so the event stays pending.
                return;
            }
            if (EventSender.getCallback(this.owner) != null) {
                String url = CommonUtils.extractUrl(result.getRequest());
                // A null URL skips only the notification; the event is still removed below.
                if (url != null) {
                    EventSender.getCallback(this.owner).onEventSent(url, false);
                }
            }
            EventSender.removeEvent(this.owner);
            return;
        }
        if (EventSender.getCallback(this.owner) != null) {
            String url = CommonUtils.extractUrl(result.getRequest());
            if (url != null) {
                EventSender.getCallback(this.owner).onEventSent(url, true);
            }
        }
        DebugLogger.startMessage("send event url = ").append(CommonUtils.extractUrl(result.getRequest())).toString();
        EventSender.removeEvent(this.owner);
    }
}
