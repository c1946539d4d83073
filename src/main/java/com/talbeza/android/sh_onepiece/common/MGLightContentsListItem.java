package com.talbeza.android.sh_onepiece.common;

/**
 * An item of a light contents list (the episodes of a series as the store lists them). It is an
 * online contents item with the episode's place in the series and the reader's read mark.
 */
public class MGLightContentsListItem extends MGOnlineContentsListItem {
    /**
     * Volume the episode is collected in; neighbouring episodes of one volume share it.
     */
    public volatile int volumeId;
    /**
     * Number of the episode in its series.
     */
    public volatile int chapterNumber;
    /**
     * Title of the work (series) the episode belongs to.
     */
    public volatile String workTitle;
    /**
     * Whether the reader has read the episode, as the list showing it last worked out.
     */
    public volatile boolean alreadyRead = false;

    /**
     * A light item with the data of the given item (status shared as the copy constructor does).
     * A light item given keeps its light data.
     */
    public MGLightContentsListItem(final MGOnlineContentsListItem item) {
        super(item);
        if (item instanceof MGLightContentsListItem) {
            final MGLightContentsListItem light = (MGLightContentsListItem) item;
            this.volumeId = light.volumeId;
            this.chapterNumber = light.chapterNumber;
            this.workTitle = light.workTitle;
            this.alreadyRead = light.alreadyRead;
        }
    }

    public MGLightContentsListItem(final MGOnlineContentsListItem item, final int volumeId, final int chapterNumber,
                                   final String workTitle) {
        super(item);
        this.volumeId = volumeId;
        this.chapterNumber = chapterNumber;
        this.workTitle = workTitle;
    }

    @Override
    public String getTypeName() {
        return "LightContentsListItem";
    }

    public int getVolumeId() {
        return volumeId;
    }

    public int getChapterNumber() {
        return chapterNumber;
    }

    public String getWorkTitle() {
        return workTitle;
    }

    public boolean isAlreadyRead() {
        return alreadyRead;
    }

    public void setAlreadyRead(final boolean alreadyRead) {
        this.alreadyRead = alreadyRead;
    }

    /** Index of the hen (chapter group) a viewer's chapter list shows the item under. */
    private int pageIndex;

    public void setPageIndex(final int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * The contents item whose data this light item shows. A light item is made from a whole
     * online contents item and carries all of its data, so this is the item itself.
     */
    public MGOnlineContentsListItem getContentInfo() {
        return this;
    }
}
