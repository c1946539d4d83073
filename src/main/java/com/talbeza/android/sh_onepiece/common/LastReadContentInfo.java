package com.talbeza.android.sh_onepiece.common;

/**
 * One row of LAST_READ_CONTENTS: the content last read in a work, per content kind.
 */
public class LastReadContentInfo {
    public final String workId;
    public final int contentKind;
    public final String contentId;
    public final boolean lastPage;
    /** The content to open next (also used by callers for the series id of the read content). */
    public final String nextContentId;

    public LastReadContentInfo(String workId, int contentKind, String contentId, boolean lastPage, String nextContentId) {
        this.workId = workId;
        this.contentKind = contentKind;
        this.contentId = contentId;
        this.lastPage = lastPage;
        this.nextContentId = nextContentId;
    }

    public String getWorkId() {
        return workId;
    }

    public int getContentKind() {
        return contentKind;
    }

    public String getContentId() {
        return contentId;
    }

    /** True when the content was left on its last page. */
    public boolean isLastPage() {
        return lastPage;
    }

    public String getNextContentId() {
        return nextContentId;
    }
}
