/*
 * Mutable holder for one top-screen section. setValue fills one field at a time by matching a
 * label against the R.array.section string array, and contents and works grow through addContent
 * and addWork. The Context is used only to read that array.
 */
package com.talbeza.android.sh_onepiece.store.topscreen;

import android.content.Context;

import com.talbeza.android.sh_onepiece.R;

import java.util.ArrayList;

/**
 * セクションごとに表示情報を保持するクラス
 */

public class SectionItem {
    /**
     * Must be non-null before setValue, which reads resources through it.
     */
    public Context context;

    public String title;
    public String linkUrl;
    public String imageUrl;
    public String description;
    public String type;
    public String color;
    public String scrollInterval;
    /**
     * Always zero or positive, because setValue turns bad input into 0.
     */
    public int loopCount;

    // セクションのタイトル表示を行うか
    public boolean showTitle = true;
    // セクションの説明文表示を行うか
    public boolean showDescription = true;

    public ArrayList<ContentItem> contents = new ArrayList<>();

    public ArrayList<WorkItem> works = new ArrayList<>();

    public SectionItem(Context context) {
        this.context = context;
    }

    // セクションの情報の値を設定する
    public void setValue(String label, String value) {

        // The label is compared with entries 0 to 9 in order, and the first match wins. An unknown
        // label changes nothing, and a null label throws at equals.
        String sections[] = context.getResources().getStringArray(R.array.section);

        if (label.equals(sections[0])) {
            title = value;
        } else if (label.equals(sections[1])) {
            linkUrl = value;
        } else if (label.equals(sections[2])) {
            imageUrl = value;
        } else if (label.equals(sections[3])) {
            description = value;
        } else if (label.equals(sections[4])) {
            type = value;
        } else if (label.equals(sections[5])) {
            color = value;
        } else if (label.equals(sections[6])) {
            scrollInterval = value;
        } else if (label.equals(sections[7])) {
            // Null, empty, non-numeric and negative values all give 0, so "3" gives 3 while "-2"
            // and "abc" give 0.
            int value2 = 0;
            if (value != null && ! value.isEmpty()) {
                try {
                    value2 = Integer.parseInt(value);
                    if (value2 < 0) {
                        // マイナス値は異常値扱い
                        value2 = 0;
                    }
                } catch (NumberFormatException nfex) {
                    // 数値でない場合は 0 とする
                }
            }
            loopCount = value2;
        } else if (label.equals(sections[8])) {
            // "on", "ON" and "On" give true, and any other text gives false. The value must be
            // non-null here.
            if (0 == value.compareToIgnoreCase("ON")) {
                showTitle = true;
            } else {
                showTitle = false;
            }
        } else if (label.equals(sections[9])) {
            if (0 == value.compareToIgnoreCase("ON")) {
                showDescription = true;
            } else {
                showDescription = false;
            }
        }
    }

    public ArrayList<ContentItem> getContents() {
        return contents;
    }

    public int getLoopCount() {
        return loopCount;
    }

    public String getColor() {
        return color;
    }

    public String getType() {
        return type;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }
    public ArrayList<WorkItem> getWorks() {
        return works;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public boolean isShowDescription() {
        return showDescription;
    }

    public void removeWork(WorkItem work) {
        // Removes the first equal element, and does nothing when the work is absent.
        works.remove(work);
    }

    public void addContent(ContentItem item) {
        contents.add(item);
    }

    public String getScrollInterval() {
        return scrollInterval;
    }

    public void addWork(WorkItem work) {
        works.add(work);
    }
}
