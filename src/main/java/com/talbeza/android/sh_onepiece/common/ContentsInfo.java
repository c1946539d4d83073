package com.talbeza.android.sh_onepiece.common;

import java.util.ArrayList;
import java.util.Date;

/**
 * One row of DOWNLOAD_LIST: how a downloaded content is laid out on storage and shown.
 */
public class ContentsInfo {
    /** Category id; DOWNLOAD_LIST has no column for it, so rows read back hold null. */
    public String categoryId;
    public String contentId;
    public String name;
    /** CVER */
    public String contentVersion;
    public int format;
    /** LANGUAGE "MULTI,…"; languages holds the codes after the marker. */
    public boolean isMultiLanguage;
    public ArrayList<String> languages;
    /** INDEXVIEW "ENABLE,…" */
    public boolean isIndexViewEnabled;
    public ArrayList<Integer> indexViews;
    /** DAILYPAGE / DAILYINDEX "DAILY,…" */
    public boolean isDaily;
    public ArrayList<Integer> dailyPages;
    public ArrayList<Integer> dailyIndexes;
    public int orientation;
    /** PAGE_NUM */
    public int pageNum;
    public int scrollMode;
    public String imageFileName;
    public String imageSuffix;
    public String textSuffix;
    public String jsonSuffix;
    public int coverType;
    public int mediumImageWidth;
    public int mediumImageHeight;
    public int largeImageWidth;
    public int largeImageHeight;
    /** DOWNLOADED_DATE */
    public Date downloadedDate;
    /** LOOKINSIDE: the stored copy is the trial ("look inside") part. */
    public boolean isLookInside;
    /** -1 when not set. */
    public int permissionHead = -1;
    public int permissionTail = -1;
    /** Old page number to page index, used when resume pages and bookmarks are migrated; null when unknown. */
    public int[] pageMap;

    public ContentsInfo(String categoryId, String contentId, String name, String contentVersion, int format,
            boolean isMultiLanguage, ArrayList<String> languages, boolean isIndexViewEnabled,
            ArrayList<Integer> indexViews, boolean isDaily, ArrayList<Integer> dailyPages,
            ArrayList<Integer> dailyIndexes, int orientation, int pageNum, int scrollMode, String imageFileName,
            String imageSuffix, String textSuffix, String jsonSuffix, int coverType, int mediumImageWidth,
            int mediumImageHeight, int largeImageWidth, int largeImageHeight, Date downloadedDate) {
        this.categoryId = categoryId;
        this.contentId = contentId;
        this.name = name;
        this.contentVersion = contentVersion;
        this.format = format;
        this.isMultiLanguage = isMultiLanguage;
        this.languages = languages;
        this.isIndexViewEnabled = isIndexViewEnabled;
        this.indexViews = indexViews;
        this.isDaily = isDaily;
        this.dailyPages = dailyPages;
        this.dailyIndexes = dailyIndexes;
        this.orientation = orientation;
        this.pageNum = pageNum;
        this.scrollMode = scrollMode;
        this.imageFileName = imageFileName;
        this.imageSuffix = imageSuffix;
        this.textSuffix = textSuffix;
        this.jsonSuffix = jsonSuffix;
        this.coverType = coverType;
        this.mediumImageWidth = mediumImageWidth;
        this.mediumImageHeight = mediumImageHeight;
        this.largeImageWidth = largeImageWidth;
        this.largeImageHeight = largeImageHeight;
        this.downloadedDate = downloadedDate;
    }
}
