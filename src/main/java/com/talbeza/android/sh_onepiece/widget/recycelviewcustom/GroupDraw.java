/*
 * Holds the on-screen extent of one group of rows for CustomItemDecoration: the group id, the top
 * and height of its first visible row, the bottom of its latest row, and that row's adapter
 * position. Only bottom and position change after construction.
 */
package com.talbeza.android.sh_onepiece.widget.recycelviewcustom;

public class GroupDraw {
    public int groupId;
    public float top;
    public float bottom;
    public float height;
    public int position;

    public GroupDraw(int groupId, float top, float bottom, float height, int position) {
        this.groupId = groupId;
        this.top = top;
        this.bottom = bottom;
        this.height = height;
        this.position = position;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    public float getTop() {
        return top;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getPosition() {
        return position;
    }

    public float getBottom() {
        return bottom;
    }

    public float getHeight() {
        return height;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
