/*
 * Overlays a RecyclerView with one bitmap per visible group of rows, then shades rows whose
 * adapter item is read or selected. On each onDrawOver call, visible children are folded into
 * GroupDraw records keyed by the item's page index. Each record's placement is worked out from its
 * on-screen extent, the per-group values stored with putHeight, and the last scroll delta, and the
 * bitmap stored with putBitmap under the same index is drawn there. Callers fill heights and
 * bitmaps before drawing; a group with no bitmap, or whose stored value is 5 or less, is not
 * drawn. The paint, the scroll listener and the drift offsets persist between frames.
 */
package com.talbeza.android.sh_onepiece.widget.recycelviewcustom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talbeza.android.sh_onepiece.store.topscreen.WorkItem;
import com.talbeza.android.sh_onepiece.viewer.magazine.MGChapterAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Draws one bitmap per visible group of rows over the list, then tints rows whose item is read
 * or selected. Stored heights and bitmaps are keyed by the decimal string of an index, e.g. "3".
 */
public class CustomItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Shared by all three drawing steps; its colour is set again before each rectangle or bitmap
     * is drawn, so the colour left from one step doesn't carry into the next.
     */
    public Paint paint = new Paint();
    public HashMap<String, Bitmap> bitmaps = new HashMap<>();
    public float textSize;
    public Context context;
    public WorkItem workItem;
    /**
     * Keyed like the bitmaps; getCumulativeHeight sums these values and the sums are compared with
     * adapter positions, so each value acts as the row count of a group.
     */
    public HashMap<String, Integer> heights = new HashMap<>();
    /**
     * Set on the first draw; it also serves as the flag that the scroll listener has been
     * registered.
     */
    public RecyclerView recyclerView;
    /**
     * Width of the last bitmap drawn, updated each time one is drawn.
     */
    public float bitmapWidth;
    public boolean listFlag;
    /**
     * Last vertical scroll delta reported by the listener; it is never reset, so it keeps the
     * direction of the most recent scroll.
     */
    public int scrollOffset = 0;
    /**
     * Drift in pixels of a bitmap taller than the list, one per direction; the opposite one is
     * zeroed on every frame spent in a direction, so a change of direction restarts the drift from
     * 0.
     */
    public int upOffset = 0, downOffset = 0;

    public CustomItemDecoration(Context context, float textSize, WorkItem workItem, boolean listFlag) {
        this.textSize = textSize;
        this.context = context;
        this.workItem = workItem;
        this.listFlag = listFlag;
        paint.setColor(Color.argb(0xFF, 0xEE, 0xEE, 0xEE));
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
    }

    public void putHeight(String key, int height) {
        heights.put(key, height);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        bitmaps.put(key, bitmap);
    }

    public HashMap<String, Bitmap> getBitmaps() {
        return bitmaps;
    }

    /**
     * Returns 0 for an index with no stored value, so missing groups count as empty in sums.
     */
    public final int getItemHeight(int position) {
        if (heights.containsKey(String.valueOf(position))) {
            return heights.get(String.valueOf(position));
        } else {
            return 0;
        }
    }

    /**
     * Sums stored values for indexes 0 through position inclusive; with 3 stored for index 0 and 4
     * for index 1, position 1 gives 7, and an index without a value adds 0.
     */
    public final int getCumulativeHeight(int position) {
        int height = 0;
        for (int i = 0; i <= position; i++) {
            height += getItemHeight(i);
        }
        return height;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        onDrawOver(c, parent);
        // Registered once, on the first frame, because the list is only known from the draw call.
        if (recyclerView == null) {
            recyclerView = parent;
            recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    CustomItemDecoration.this.scrollOffset = dy;
                }
            });
        }
        int childCount = parent.getChildCount();

        //表示中のアイテムをグループごとにまとめる
        ArrayList<GroupDraw> groupDraws = new ArrayList<>();
        // Children are visited in index order; each is matched by page index to an existing
        // GroupDraw by a linear search, so the list holds at most one record per group id.
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            int top = view.getTop();
            int height = view.getHeight();
            int position = parent.getChildAdapterPosition(view);
            int groupId;
            // Rows whose adapter isn't an MGChapterAdapter, or whose item is null, fall into group
            // 0.
            if (parent.getAdapter() instanceof MGChapterAdapter) {
                if (((MGChapterAdapter) parent.getAdapter()).getItem(position) != null) {
                    groupId = ((MGChapterAdapter) parent.getAdapter()).getItem(position).getPageIndex();
                    ((MGChapterAdapter) parent.getAdapter()).getItem(position).getPageIndex();
                } else {
                    groupId = 0;

                }
            } else {
                groupId = 0;
            }
            GroupDraw groupDraw = null;
            for (GroupDraw draw : groupDraws) {
                if (draw.getGroupId() == groupId) {
                    groupDraw = draw;
                }
            }
            int itemCount;
            if (groupDraw == null) {
                // itemCount gets the same page index as groupId; a record is only created when
                // that index lies within the list from workItem.getHens(listFlag), so rows of an
                // out-of-range page get no bitmap.
                if (parent.getAdapter() instanceof MGChapterAdapter) {
                    if (((MGChapterAdapter) parent.getAdapter()).getItem(position) != null) {
                        itemCount = ((MGChapterAdapter) parent.getAdapter()).getItem(position).getPageIndex();
                    } else {
                        itemCount = 0;
                    }
                } else {
                    itemCount = 0;
                }
                if (itemCount >= 0 && itemCount < workItem.getHens(listFlag).size()) {
                    // A new record starts with the row's top and height and a bottom of 0; the
                    // bottom is only set once a second row of the same group follows.
                    groupDraws.add(new GroupDraw(groupId, top, 0, height, position));
                }
            } else {
                // Later rows extend the group downward and move its position forward, so after the
                // loop position is the adapter position of the group's last child visited.
                groupDraw.setBottom(top + height);
                groupDraw.setPosition(position);
            }
        }
        //bitmapを描画
        for (GroupDraw groupDraw : groupDraws) {
            int groupId = groupDraw.getGroupId();
            Bitmap bitmap = null;
            if (bitmaps.containsKey(String.valueOf(groupId))) {
                bitmap = bitmaps.get(String.valueOf(groupId));
            }
            // Skips groups without a bitmap and groups whose stored value is 5 or less.
            if (bitmap == null || getItemHeight(groupDraw.getGroupId()) <= 5) continue;
            float y;
            // The centre line is parent.getHeight()/2 - bitmap.getHeight()/2 in integer
            // arithmetic; with a 1000 px list and a 400 px bitmap it is 300. While the group's
            // first row is at or below that line, the bitmap rides on the group's top.
            if (groupDraw.getTop() >= parent.getHeight() / 2 - bitmap.getHeight() / 2 &&
                    parent.getHeight() / 2 - bitmap.getHeight() / 2 >= 0) {
                y = groupDraw.getTop();
                if (groupDraw.getGroupId() > 0) {
                    // For a group after the first, once its last visited position reaches the end
                    // of the earlier groups (sum for indexes 0..groupId-1, minus 1), the bitmap is
                    // pushed two row heights below the group's top.
                    if (groupDraw.getPosition() >= getCumulativeHeight(groupDraw.getGroupId() - 1) - 1
                            && groupDraw.getTop() + groupDraw.getHeight() * 2 >= parent.getHeight() / 2 - bitmap.getHeight() / 2) {
                        y = groupDraw.getTop() + groupDraw.getHeight() * 2;
                    }
                }
            } else {
                // Otherwise the group top has passed the centre line, or the bitmap is taller than
                // the list, and the bitmap is pinned at the centre before the adjustments below.
                y = parent.getHeight() / 2 - bitmap.getHeight() / 2;
                // A later group whose last position is past the end of earlier groups by at most
                // childCount rows, and whose top plus two rows is still at or below the centre,
                // keeps the two-row offset below its top.
                if (groupDraw.getGroupId() > 0 &&
                        groupDraw.getPosition() > getCumulativeHeight(groupDraw.getGroupId() - 1) - 1 &&
                        groupDraw.getPosition() <= getCumulativeHeight(groupDraw.getGroupId() - 1) - 1 + childCount &&
                        groupDraw.getTop() + groupDraw.getHeight() * 2 >= parent.getHeight() / 2 - bitmap.getHeight() / 2) {
                    y = groupDraw.getTop() + groupDraw.getHeight() * 2;
                } else if (groupDraw.getPosition() == getCumulativeHeight(groupDraw.getGroupId()) - 1) {
                    if (y >= groupDraw.getBottom() - bitmap.getHeight() - groupDraw.getHeight() * 2 &&
                            (getItemHeight(groupDraw.getGroupId()) - 4) * groupDraw.getHeight() >= bitmap.getHeight()) {
                        y = groupDraw.getBottom() - bitmap.getHeight() - groupDraw.getHeight() * 2;
                    }
                } else if (y >= groupDraw.getBottom() - bitmap.getHeight() && groupDraw.getBottom() - bitmap.getHeight() > 0) {
                    y = groupDraw.getBottom() - bitmap.getHeight();
                }
                // A group too short to hold the bitmap with four rows to spare, and shorter than
                // the list, keeps the bitmap at least one row above its bottom.
                if ((getItemHeight(groupDraw.getGroupId()) - 4) * groupDraw.getHeight() < bitmap.getHeight() && getItemHeight(groupDraw.getGroupId()) * groupDraw.getHeight() < parent.getHeight()) {
                    if (y >= groupDraw.getBottom() - bitmap.getHeight() - groupDraw.getHeight()) {
                        y = groupDraw.getBottom() - bitmap.getHeight() - groupDraw.getHeight();
                    }
                }
            }

            //scroll for tall bitmap
            if (y == parent.getHeight() / 2 - bitmap.getHeight() / 2) {
                if (bitmap.getHeight() > parent.getHeight()) {
                    // A positive last dy lowers y by the down offset, 5 more per frame, until y is
                    // -600 and the bitmap's bottom meets the list bottom; zero or a negative dy
                    // raises y toward 0, where its top meets the list top.
                    if (scrollOffset > 0) {
                        upOffset = 0;
                        //down
                        int down;
                        if (downOffset < (bitmap.getHeight() - parent.getHeight()) / 2) {
                            downOffset = downOffset + 5;
                            down = downOffset;
                        } else {
                            down = (bitmap.getHeight() - parent.getHeight()) / 2;
                        }
                        y = y - down;
                    } else {
                        downOffset = 0;
                        //up
                        int up;
                        if (upOffset < (bitmap.getHeight() - parent.getHeight()) / 2) {
                            upOffset = upOffset + 5;
                            up = upOffset;
                        } else {
                            up = (bitmap.getHeight() - parent.getHeight()) / 2;
                        }
                        y = y + up;
                    }
                }
            }

            // 16 dp converted to pixels for the screen's density; the bitmap and its backing
            // rectangle are drawn 6 px left of it.
            float marginRight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());

            // The same range check as when grouping, against the list from
            // workItem.getHens(listFlag).
            if (groupDraw.getGroupId() >= 0 && groupDraw.getGroupId() < workItem.getHens(listFlag).size()) {
                bitmapWidth = bitmap.getWidth();
                paint.setColor(Color.argb(0xFF, 0xEE, 0xEE, 0xEF));
                float x1 = marginRight - 6;
                float y1 = y;
                float x2 = bitmapWidth + marginRight - 6;
                float y2 = y + bitmap.getHeight();
                // A filled rectangle of the bitmap's size goes down first, so transparent pixels
                // of the bitmap show this near-white colour instead of the rows beneath.
                c.drawRect(x1, y1, x2, y2, paint);
                paint.setColor(Color.argb(0xFF, 0xB3, 0x8B, 0x0B));
                c.drawBitmap(bitmap, marginRight - 6, y, paint);
            }
        }

        // The second pass shades each visible row whose item is already read or selected. It is
        // skipped when the adapter holds one item or none.
        int lastPos = parent.getAdapter().getItemCount();
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(view);
            boolean enableColor;
            // Positions at or past the adapter's item count are also skipped.
            if (lastPos > 1 && position < lastPos) {
                if (parent.getAdapter() instanceof MGChapterAdapter) {
                    if (((MGChapterAdapter) parent.getAdapter()).getItem(position) != null) {
                        enableColor = ((MGChapterAdapter) parent.getAdapter()).getItem(position).isAlreadyRead()
                                || ((MGChapterAdapter) parent.getAdapter()).getItem(position).isSelected();
                    } else {
                        enableColor = false;
                    }
                } else {
                    enableColor = false;
                }
                if (enableColor) {
                    view = parent.getChildAt(i);
                    // A mostly transparent dark grey drawn over the row's full bounds after the
                    // bitmaps, so it also tints any bitmap overlapping the row.
                    paint.setColor(Color.argb(0x16, 0x25, 0x25, 0x25));
                    c.drawRect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom(), paint);
                }
            }
        }

    }
}
