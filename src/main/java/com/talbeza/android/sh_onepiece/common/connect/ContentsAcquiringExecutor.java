package com.talbeza.android.sh_onepiece.common.connect;

import com.talbeza.android.sh_onepiece.common.MGAccountManager;
import com.talbeza.android.sh_onepiece.common.MGTaskManager;

/**
 * Base of the contents list requests: holds the account manager, the listener and the common
 * parameters (order, cover size, page). A subclass sends its request in {@link #execute()}.
 */
public abstract class ContentsAcquiringExecutor {
    /** Must be set before execute; without it the request fails through the listener. */
    public MGAccountManager accountManager;
    public MGTaskManager.ContentsAcquiringListener listener;
    public String order;
    public int contentWidth;
    public int contentHeight;
    public int page = 1;
    public int perPage;

    public ContentsAcquiringExecutor(Void ignore) {
    }

    /** Sends the request; the answer goes to the listener. Always returns 0. */
    public abstract int execute();

    public void setListener(MGTaskManager.ContentsAcquiringListener listener) {
        this.listener = listener;
    }

    public MGTaskManager.ContentsAcquiringListener getListener() {
        return listener;
    }

    public void setCommonParams(String order, int contentWidth, int contentHeight) {
        this.order = order;
        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;
    }

    /** Sets order and page, then sends the request. */
    public void acquireContents(String order, int page, int perPage) {
        this.order = order;
        this.page = page;
        this.perPage = perPage;
        execute();
    }

    public String getOrder() {
        return order;
    }

    public int getContentWidth() {
        return contentWidth;
    }

    public int getContentHeight() {
        return contentHeight;
    }

    public int getPage() {
        return page;
    }

    public int getPerPage() {
        return perPage;
    }

    /** Tells the listener (if any) that no request could be sent: code -1 and no body. */
    public void notifyError() {
        if (listener != null) {
            listener.onAcquired(-1, null);
        }
    }
}
