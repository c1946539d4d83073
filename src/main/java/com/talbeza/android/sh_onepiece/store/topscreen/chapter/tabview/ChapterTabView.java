/*
 * Shows chapter thumbnails as a looping horizontal carousel and keeps it in step with an optional
 * ViewPager. The adapter reports five million items and maps each position modulo countChapters,
 * so the list seems endless, and setChapterTabAdapter starts near its middle. A selection reported
 * by CircleLayoutManager sets the pager page without animation. A page change in the pager snaps
 * the carousel one child left or right. centerOnLayout nudges the list after the next layout so
 * the layout manager repositions its items.
 */
package com.talbeza.android.sh_onepiece.store.topscreen.chapter.tabview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.ChapterUtils;
import com.talbeza.android.sh_onepiece.store.topscreen.HenItem;
import com.talbeza.android.sh_onepiece.store.topscreen.WorkItem;
import com.talbeza.android.sh_onepiece.store.topscreen.chapter.ChapterDataUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;

import java.util.List;

public class ChapterTabView extends RelativeLayout implements CircleLayoutManager.OnItemSelectedListener, CircleLayoutManager.OnScrollHorizontalListener {
    public FlingRecycleView recyclerView;
    /**
     * Last position reported by the layout manager; it is an adapter position and is not reduced
     * modulo countChapters.
     */
    public int selectedPosition = 0;
    public boolean isInitialScroll = true;
    public CircleLayoutManager layoutManager;
    public ViewPager viewPager;
    /**
     * Hen count for the order last given to setChapterTabAdapter; zero stops binding and
     * scrolling.
     */
    public int countChapters;
    public Interpolator smoothInterpolator;
    /**
     * Also used by FormTabView as its starting zoomScale.
     */
    public static float initialScale = 2.0f;

    public ChapterTabView(Context context) {
        super(context);
        initViews(context);
    }

    public ChapterTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ChapterTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Must be called before the carousel can show anything. With no hens it returns before
     * creating an adapter or layout manager.
     */
    public void setChapterTabAdapter(List<WorkItem> workItems, boolean reverseOrder, int itemPosition) {
        selectedPosition = 0;
        countChapters = ChapterDataUtil.countHens(workItems, reverseOrder);
        if (countChapters == 0) return;

        final ChapterTabAdapter adapter = new ChapterTabAdapter(workItems, reverseOrder);
        layoutManager = new CircleLayoutManager(0);
        // Starts at the largest multiple of countChapters not above 2,500,000, near the middle of
        // the adapter's range, plus itemPosition. With 7 chapters and itemPosition 3 that is
        // 2,499,994 + 3 = 2,499,997, which binds chapter 3 (2,499,997 mod 7).
        layoutManager.attachToRecyclerView(recyclerView, countChapters * (2500000 / countChapters) + itemPosition);
        layoutManager.setItemTransformer(new ScaleTransformer());
        layoutManager.setOnItemSelectedListener((CircleLayoutManager.OnItemSelectedListener) this);
        layoutManager.setOnScrollHorizontalListener((CircleLayoutManager.OnScrollHorizontalListener) this);
        recyclerView.setAdapter(adapter);
        // Queued after the adapter is set, so the first layout ends with the nudge.
        centerOnLayout();
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // A null pager turns off syncing in both directions, since onItemSelected also checks it.
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

                @Override
                public void onPageSelected(int position) {
                    // Compares the new page with the carousel's last selected position; equal
                    // values move nothing.
                    if (selectedPosition < position) {
                        snapToAdjacent(ChapterTabView.this, true);
                    } else if (selectedPosition > position) {
                        snapToAdjacent(ChapterTabView.this, false);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {}
            });
        }
    }

    public final void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.chapter_tab_view, this, true);
        recyclerView = view.findViewById(R.id.rcv_tabbar_manga);
        centerOnLayout();
        // Ease-out curve f(x) = 1 - (1 - x)^2: 0 gives 0, 0.5 gives 0.75 and 1 gives 1. Used by
        // scrollToChapter.
        smoothInterpolator = new Interpolator() {
            @Override
            public float getInterpolation(float x) {
                return (float) (1.0f - Math.pow(Math.abs(x - 1.0f), 2));
            }
        };
    }

    /**
     * Runs the nudge once, at the next global layout, then removes its own listener.
     */
    public void centerOnLayout() {
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // The two scrolls cancel out and leave the scroll offset unchanged.
                        recyclerView.scrollBy(1,0); //move trigger for re-position
                        recyclerView.scrollBy(-1,0);
                    }
                }
        );
    }

    @Override
    public void onItemSelected(RecyclerView recyclerView, View item, int position) {
        // Cleared only once ChapterUtils.lastReadPosition is non-zero.
        if (isInitialScroll && ChapterUtils.lastReadPosition != 0) {
            isInitialScroll = false;
        }
        // Stores the adapter position and mirrors it on the pager without a page animation.
        selectedPosition = position;
        if (viewPager != null) {
            viewPager.setCurrentItem(position, false);
        }
    }

    /**
     * Finds children whose span covers the horizontal centre and centres the next or previous
     * attached child. At either end of the attached children nothing moves.
     */
    public static void snapToAdjacent(ChapterTabView view, boolean moveForward) {
        int recycleViewWidth = view.recyclerView.getWidth();
        for (int i = 0; i < view.recyclerView.getChildCount(); i ++){
            if (view.recyclerView.getChildAt(i).getX() < (recycleViewWidth /2) &&
                    view.recyclerView.getChildAt(i).getX() + view.recyclerView.getChildAt(i).getWidth() > recycleViewWidth/2){
                if (moveForward && i + 1 < view.recyclerView.getChildCount()) {
                    view.centerOnView(view.recyclerView.getChildAt(i + 1));
                }
                else if (!moveForward && i > 0){
                    view.centerOnView(view.recyclerView.getChildAt(i -1));
                }
            }
        }
    }

    public final void centerOnView(View currentView) {
        final int itemWidth = currentView.getWidth();
        final int recycleViewWidth = recyclerView.getWidth();
        final float currentX = currentView.getX();
        // margin is a tenth of the item width. For a 1000 px list and a 100 px item at x = 700,
        // the scroll is 700 + 5 - 500 = 205, which leaves its left edge at 495. An item between
        // the two bounds is not scrolled.
        final float margin = itemWidth - 0.9f * itemWidth;
        // Scroll to position when current is in range
        if (currentX > (recycleViewWidth/2) + itemWidth / 2) {
            //right of center
            recyclerView.smoothScrollBy((int) -(recycleViewWidth / 2 - currentX - margin / 2.0f), 0);
        } else if (currentX < (recycleViewWidth /2) - itemWidth / 2 - margin / 2.0f) {
            //left of center
            recyclerView.smoothScrollBy((int) -(recycleViewWidth / 2 - (currentX + itemWidth) + margin / 2.0f), 0);
        }
    }

    @Override
    public void onScrollHorizontal(int scroll) {}

    class ChapterTabAdapter extends RecyclerView.Adapter<ChapterTabAdapter.ViewHolder> {
        public List<WorkItem> items;
        public boolean reverseOrder;
        public ChapterTabAdapter(List<WorkItem> items, boolean reverseOrder) { this.items = items; this.reverseOrder = reverseOrder; }

        @Override
        public int getItemCount() { return 5000000; }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.item_chapter_tab, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // With no chapters, the holder keeps whatever it showed before.
            if (countChapters == 0) return;
            // Wraps the adapter position onto a chapter: 2,499,997 with 7 chapters gives 3.
            position = position % countChapters;
            // Thumbnails are looked up in the order given to setChapterTabAdapter, the order
            // countChapters was counted in.
            holder.bindItem(ChapterDataUtil.getHenAt(items, position, reverseOrder));
        }

        protected class ViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener{
            public ImageView thumbnail;
            public ViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.image);
                itemView.setOnClickListener(this);
            }

            /**
             * A null hen leaves the image as it is. Glide loads the thumbnail at its original
             * size, caches the source on disk and skips the fade animation.
             */
            public void bindItem(HenItem item) {
                if (item == null) return;
                Glide.with(getContext())
                        .load(item.getThumbUrl())
                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .dontAnimate()
                        .into(thumbnail);
            }

            @Override
            public void onClick(View v) {
                // A tap scrolls the tapped item toward the centre through centerOnView.
                ChapterTabView.handleTabClick(ChapterTabView.this, v);
            }
        }
    }

    public static void handleTabClick(ChapterTabView view, View v) {
        view.centerOnView(v);
    }

    /**
     * Scrolls toward the chapter at one-based chapterPosition, measured against selectedPosition
     * mod countChapters plus one.
     */
    public void scrollToChapter(int chapterPosition) {
        if (chapterPosition < 0 || countChapters == 0) return;

        int difference = chapterPosition - ((selectedPosition % countChapters) + 1);
        if (difference == 0) {
            centerOnLayout();
            return;
        } else {
            // Wraps the distance to the shorter way round: with 10 chapters, current chapter 1 and
            // target 9, a difference of 8 exceeds 5 and becomes -2.
            int limit = (countChapters / 2);
            if (difference > limit) {
                difference = difference - countChapters;
            } else if (difference < -limit) {
                difference = countChapters + difference;
            }

            final int viewWidth = recyclerView.getWidth();
            int viewAtCenter = 0;
            // Picks the child that spans the centre; if none does, index 0 is used.
            for (int i = 0; i < recyclerView.getChildCount(); i++){
                float childX = recyclerView.getChildAt(i).getX();
                if (childX < (viewWidth / 2) && (recyclerView.getChildAt(i).getX()+ recyclerView.getChildAt(i).getWidth()) > viewWidth/2){
                    viewAtCenter = i;
                    break;
                }
            }
            // Needs two children to the right of the centre one to measure the spacing between
            // items; otherwise nothing scrolls.
            if (viewAtCenter +2 >= recyclerView.getChildCount())
                return;
            final View targetNextView = recyclerView.getChildAt(viewAtCenter + 1);
            float distanceBetween = recyclerView.getChildAt(viewAtCenter + 2).getX() - targetNextView.getX();
            int targetViewWidth = targetNextView.getWidth();
            // The target x is the next child's x plus (difference - 1) spacings. The scroll brings
            // it to the centre less half a tenth of the item width, which matches centerOnView's
            // placement for items right of centre.
            float scroll = (viewWidth / 2) - (targetNextView.getX() + distanceBetween * (difference - 1)) - (targetViewWidth - targetViewWidth * 0.9f) / 2f;
            recyclerView.smoothScrollBy((int) -scroll, 0, smoothInterpolator);
            // The queued nudge runs at the next layout.
            centerOnLayout();
        }
    }
}
