package com.sdk.net;

/**
 * The outcome of one request: the HTTP status it got, or the error that stopped it.
 */
public class SendResult {
    private final RequestSender.Request request;
    private final int status;
    private final String errorMessage;

    public SendResult(RequestSender.Request request, int status, String errorMessage) {
        this.request = request;
        this.status = status;
        this.errorMessage = errorMessage;
    }

    public RequestSender.Request getRequest() {
        return request;
    }

    /** The request got no answer. */
    public boolean isError() {
        return errorMessage != null;
    }

    /** The server answered 2xx. */
    public boolean isSuccess() {
        return status >= 200 && status < 300;
    }

    public String getErrorMessage() {
        return errorMessage != null ? errorMessage : "HTTP " + status;
    }
}
