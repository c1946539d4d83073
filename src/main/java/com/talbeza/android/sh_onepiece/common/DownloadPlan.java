package com.talbeza.android.sh_onepiece.common;

/**
 * How a content is to be downloaded, handed to the download manager with each request.
 */
public class DownloadPlan {
    /** The content is opened while it downloads (streaming, rental or PDF reading). */
    public final boolean streaming;
    /** The right to the content comes from a subscription (available and special). */
    public final boolean subscription;
    /** Files already on storage are kept and the download continues from them. */
    public final boolean resume;
    /** The request comes from inside the viewer (end page or buy dialog). */
    public final boolean fromViewer;

    public DownloadPlan(boolean streaming, boolean subscription, boolean resume, boolean fromViewer) {
        this.streaming = streaming;
        this.subscription = subscription;
        this.resume = resume;
        this.fromViewer = fromViewer;
    }
}
