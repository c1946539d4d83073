package com.talbeza.android.sh_onepiece.bookshelf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.talbeza.android.sh_onepiece.R;

/**
 * The frame holding the shelf views. A horizontal drag moves its content with the finger, as if
 * the neighbouring shelf were pulled in: dropped past a third of the width it slides out and the
 * listener moves to that shelf, else it slides back. It is fed the screen's touch events through
 * {@link #onSlideTouchEvent}; a side whose shelf type is NONE cannot be slid to.
 */
public class PseudoSlideLayout extends FrameLayout {

    /** Hears the end of a slide. */
    public interface SlideAnimationListener {
        /**
         * The content slid out.
         *
         * @param position where the drag ended; positive when dragged to the right
         */
        void onSlideFinished(float position);

        /** The content slid back without changing the shelf. */
        void onSlideCancelled(float position);

        /** The shelves were reset to the first one. */
        void onShelfReset();
    }

    /** Which shelf view is shown. */
    public enum ViewMode {
        GRID,
        LIST
    }

    private SlideAnimationListener listener;
    private ViewMode viewMode = ViewMode.GRID;
    private Bookshelf.ShelfType leftShelfType = Bookshelf.ShelfType.NONE;
    private Bookshelf.ShelfType rightShelfType = Bookshelf.ShelfType.NONE;
    private boolean contentViewMode = false;
    private String searchString = "";
    private int cloudBtnVisibility = View.GONE;

    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean tracking = false;
    private boolean sliding = false;
    private float offset = 0f;
    private ValueAnimator animator;

    public PseudoSlideLayout(Context context) {
        this(context, null);
    }

    public PseudoSlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSlideAnimationListener(SlideAnimationListener listener) {
        this.listener = listener;
    }

    public void setViewMode(ViewMode viewMode) {
        this.viewMode = viewMode;
    }

    /** Whether the offline content view mode is on. */
    public void setContentViewMode(boolean contentViewMode) {
        this.contentViewMode = contentViewMode;
    }

    /** The search string the shelf is filtered by. */
    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    /** Visibility of the cloud shelf button while sliding. */
    public void setCloudBtnVisibility(int visibility) {
        this.cloudBtnVisibility = visibility;
    }

    /** Type of the shelf to the left; NONE when there is none to slide to. */
    public void setLeftShelfType(Bookshelf.ShelfType type) {
        this.leftShelfType = type;
        updateIndicator(R.id.scroll_indicator_left, type);
    }

    /** Type of the shelf to the right; NONE when there is none to slide to. */
    public void setRightShelfType(Bookshelf.ShelfType type) {
        this.rightShelfType = type;
        updateIndicator(R.id.scroll_indicator_right, type);
    }

    private void updateIndicator(int id, Bookshelf.ShelfType type) {
        View indicator = findIndicator(id);
        if (indicator != null) {
            indicator.setVisibility(type != Bookshelf.ShelfType.NONE ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private View findIndicator(int id) {
        View view = findViewById(id);
        return view != null ? view : getRootView().findViewById(id);
    }

    /** Hides the scroll indicators until the side shelves are set again. */
    public void setScrollIndicatorInvisible() {
        View left = findIndicator(R.id.scroll_indicator_left);
        if (left != null) {
            left.setVisibility(View.INVISIBLE);
        }
        View right = findIndicator(R.id.scroll_indicator_right);
        if (right != null) {
            right.setVisibility(View.INVISIBLE);
        }
    }

    /** How far the content is slid now, in pixels (0 at rest). */
    public int getScrollOffset() {
        return (int) offset;
    }

    /** Puts the content back in place at once. */
    public void resetPosition() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        tracking = false;
        sliding = false;
        setOffset(0f);
    }

    /**
     * Follows a touch event of the screen. A drag that is mostly horizontal, toward a side with a
     * shelf, slides the content; the release finishes or cancels the slide.
     *
     * @return true while a slide is going on
     */
    public boolean onSlideTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (animator != null) {
                    return false;
                }
                downX = ev.getRawX();
                downY = ev.getRawY();
                tracking = true;
                sliding = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) {
                    return false;
                }
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                if (!sliding) {
                    Bookshelf.ShelfType target = dx > 0 ? leftShelfType : rightShelfType;
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) * 2 && target != Bookshelf.ShelfType.NONE) {
                        sliding = true;
                    } else if (Math.abs(dy) > touchSlop) {
                        tracking = false;
                    }
                }
                if (sliding) {
                    setOffset(dx);
                }
                return sliding;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasSliding = sliding;
                tracking = false;
                sliding = false;
                if (wasSliding) {
                    finishSlide(ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(offset) > getWidth() / 3f);
                }
                return wasSliding;
            default:
                return sliding;
        }
    }

    private void finishSlide(final boolean out) {
        final float position = offset;
        float end = out ? Math.signum(position) * getWidth() : 0f;
        animator = ValueAnimator.ofFloat(position, end);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                setOffset(0f);
                if (listener == null) {
                    return;
                }
                if (out) {
                    listener.onSlideFinished(position);
                } else {
                    listener.onSlideCancelled(position);
                }
            }
        });
        animator.start();
    }

    private void setOffset(float value) {
        offset = value;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationX(value);
        }
    }
}
