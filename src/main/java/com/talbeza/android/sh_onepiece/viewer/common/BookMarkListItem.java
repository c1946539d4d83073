package com.talbeza.android.sh_onepiece.viewer.common;

/**
 * A bookmark (one BOOKMARK_PAGE row) or an index entry of the viewer.
 * ex1 to ex3 hold the position inside the page; their meaning depends on the content format
 * (page index / offset / sub index, or spine / element / character offset for text).
 */
public class BookMarkListItem {
    private String contentId;
    private int page;
    private int ex1;
    private int ex2;
    private int ex3;
    private String description;
    private long bookmarkDate;
    /** Page reference, e.g. the URI of the place in an epub. */
    private String pageRef;
    /** Caption of an index entry. */
    private String title;

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    /** Page number (PAGE); -1 while the position is not known yet. */
    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getEx1() {
        return ex1;
    }

    public void setEx1(int ex1) {
        this.ex1 = ex1;
    }

    public int getEx2() {
        return ex2;
    }

    public void setEx2(int ex2) {
        this.ex2 = ex2;
    }

    public int getEx3() {
        return ex3;
    }

    public void setEx3(int ex3) {
        this.ex3 = ex3;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** Time the bookmark was made, in milliseconds (BOOKMARK_DATE). */
    public long getBookmarkDate() {
        return bookmarkDate;
    }

    public void setBookmarkDate(Long bookmarkDate) {
        this.bookmarkDate = bookmarkDate != null ? bookmarkDate.longValue() : 0L;
    }

    public String getPageRef() {
        return pageRef;
    }

    public void setPageRef(String pageRef) {
        this.pageRef = pageRef;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
