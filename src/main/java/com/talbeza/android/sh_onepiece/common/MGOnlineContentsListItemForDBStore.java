/*
 * Holds a flat, all-public snapshot of one online contents list item, for storing in a database.
 * The two methods fill the same fields in the same declaration order: setAll takes each value as
 * an argument, and copyFrom reads each value from an MGOnlineContentsListItem. Both return this,
 * so a new instance can be created and filled in one expression. Neither method checks its values,
 * so whatever the caller or item supplies is stored.
 */
package com.talbeza.android.sh_onepiece.common;

import java.util.ArrayList;
import java.util.Date;

public class MGOnlineContentsListItemForDBStore
{
    /**
     * The fields fall into the same blank-line-separated groups that setAll and copyFrom use, so a
     * new field needs a matching line in both methods, placed in the same group.
     */
    public String title;
    public String author;
    public String thumbnailUrl;
    public String publisher;
    public String label;
    public String category;
    public String code;
    public long fileSize;
    public MGOnlineContentsListItem.CustomImageInfo customImageInfo;

    public String coverUrl;
    public String contentId;
    public String seriesName;
    public int readCount;
    public String imageUrl;
    public String description;
    public String detailUrl;
    public boolean isRead;

    public String menuTitle;
    public String menuUrl;
    public String extra;

    public String source;
    public String version;
    public Date publishDate;
    public boolean isDownloaded;
    public int sortOrder;
    public Date updateDate;
    /**
     * Stored as an array, although setAll receives it as a list.
     */
    public MGOnlineContentsListItem.TagGroup[] tagGroups;
    public boolean hasTagGroups;

    public int pageCount;
    public int volumeNumber;
    public String[] genres;
    public boolean isAdult;
    public boolean isNew;
    public String[] authors;
    public String[] tags;

    public String subtitle;
    public String summary;
    public String note;
    public int status;
    public boolean isPurchased;
    public String price;
    public boolean isFree;

    /** Sets every field; list arguments are stored as arrays, or null when the list is null. */
    public MGOnlineContentsListItemForDBStore setAll(
            final String title,
            final String author,
            final String thumbnailUrl,
            final String publisher,
            final String label,
            final String category,
            final String code,
            final long fileSize,
            final MGOnlineContentsListItem.CustomImageInfo customImageInfo,
            final String coverUrl,
            final String contentId,
            final String seriesName,
            final int readCount,
            final String imageUrl,
            final String description,
            final String detailUrl,
            final boolean isRead,
            final String menuTitle,
            final String menuUrl,
            final String extra,
            final String source,
            final String version,
            final Date publishDate,
            final boolean isDownloaded,
            final int sortOrder,
            final Date updateDate,
            final ArrayList<MGOnlineContentsListItem.TagGroup> tagGroups,
            final boolean hasTagGroups,
            final int pageCount,
            final int volumeNumber,
            final ArrayList<String> genres,
            final boolean isAdult,
            final boolean isNew,
            final ArrayList<String> authors,
            final ArrayList<String> tags,
            final String subtitle,
            final String summary,
            final String note,
            final int status,
            final boolean isPurchased,
            final String price,
            final boolean isFree
    ){
        // Each argument goes straight into the field of the same name, and null references are
        // kept as null.
        this.title = title;
        this.author = author;
        this.thumbnailUrl = thumbnailUrl;
        this.publisher = publisher;
        this.label = label;
        this.category = category;
        this.code = code;
        this.fileSize = fileSize;
        this.customImageInfo = customImageInfo;

        this.coverUrl = coverUrl;
        this.contentId = contentId;
        this.seriesName = seriesName;
        this.readCount = readCount;
        this.imageUrl = imageUrl;
        this.description = description;
        this.detailUrl = detailUrl;
        this.isRead = isRead;

        this.menuTitle = menuTitle;
        this.menuUrl = menuUrl;
        this.extra = extra;

        this.source = source;
        this.version = version;
        this.publishDate = publishDate;
        this.isDownloaded = isDownloaded;
        this.sortOrder = sortOrder;
        this.updateDate = updateDate;
        // Passing a zero-length array makes toArray allocate one of the list's size. A list of
        // three tag groups gives an array of length 3, an empty list gives a length 0 array, and a
        // null list gives a null field.
        this.tagGroups = tagGroups != null ? tagGroups.toArray(new MGOnlineContentsListItem.TagGroup[0]) : null;
        // This flag is taken as passed and is not computed from tagGroups, so the two can
        // disagree.
        this.hasTagGroups = hasTagGroups;

        this.pageCount = pageCount;
        this.volumeNumber = volumeNumber;
        // Genres, authors and tags use the same null-preserving list-to-array conversion as
        // tagGroups.
        this.genres = genres != null ? genres.toArray(new String[0]) : null;
        this.isAdult = isAdult;
        this.isNew = isNew;
        this.authors = authors != null ? authors.toArray(new String[0]) : null;
        this.tags = tags != null ? tags.toArray(new String[0]) : null;

        this.subtitle = subtitle;
        this.summary = summary;
        this.note = note;
        this.status = status;
        this.isPurchased = isPurchased;
        this.price = price;
        this.isFree = isFree;

        // Returning this allows a chained call such as new
        // MGOnlineContentsListItemForDBStore().setAll(...).
        return this;
    }

    /** Copies the values to be stored from the given item. */
    public MGOnlineContentsListItemForDBStore copyFrom(final MGOnlineContentsListItem data) {
        // The item must be non-null, or this first access throws a NullPointerException. Slots are
        // filled by declaration order, not by field name. Here title receives contentsId and
        // author receives the product id, so a reader of a field gets whatever its matching item
        // member holds.
        title = data.contentsId;
        author = data.getProductId();
        thumbnailUrl = data.billingType;
        publisher = data.getParentIdLocked();
        label = data.getTitleFallback();
        category = data.getTitleSortKey();
        code = data.getCoverUrl();
        fileSize = data.getSizeBytes();
        // The image info reference is stored as returned, with no conversion.
        customImageInfo = data.getImageInfo();

        coverUrl = data.getTitle();
        contentId = data.getTitleSuffix();
        seriesName = data.getCodeLocked();
        readCount = data.getVolumeLocked();
        imageUrl = data.getIssueNumberStringLocked();
        description = data.getEditionCodeLocked();
        detailUrl = data.getOrderCode();
        isRead = data.isCompletedLocked();

        menuTitle = data.getCoverVersion();
        menuUrl = data.getSubtitle();
        extra = data.getAuthor();

        source = data.getDescription();
        version = data.getPreviewUrl();
        publishDate = data.getLastUpdateDateLocked();
        isDownloaded = data.isEnabledLocked();
        // These four values are read directly from the item's fields instead of through getters.
        sortOrder = data.sortIndex;
        updateDate = data.createdDate;
        // The item's array is assigned as is. Unlike setAll, there is no list-to-array step here,
        // so a null on the item stays null.
        tagGroups = data.tagGroups;
        hasTagGroups = data.lockedFlag;

        pageCount = data.readPages;
        volumeNumber = data.totalCount;
        // These three getters already return String arrays, so the values are stored without
        // conversion.
        genres = data.getSubTags();
        isAdult = data.isFinishedLocked();
        isNew = data.isSubscribedLocked();
        authors = data.getImageNames();
        tags = data.getFileNames();

        // The last group takes the item's extra text, count and flag values.
        subtitle = data.getExtraText1();
        summary = data.getExtraText2();
        note = data.getExtraText3();
        status = data.getExtraCount();
        isPurchased = data.isSpecial();
        price = data.getExtraText4();
        isFree =  data.isExtra();

        // Returns this, like setAll, so a copy can be chained into further calls.
        return this;
    }
}
