/*
 * Wraps Android view animations and a property animator behind static helpers that share one
 * duration rule: defaultDuration turns -1 into 300 ms and passes anything else through. Each view
 * helper builds an Animation, sets its duration and routes the caller's listener through
 * setAnimationListener, which accepts a null listener, before starting it on the view. The paired
 * helpers slideViews and crossFade attach the caller's listener only to the incoming view's
 * animation. slideAndHide builds on slideViews to hide the outgoing view once that animation ends.
 */
package com.talbeza.android.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.FragmentTransaction;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.talbeza.android.sh_onepiece.R;

/**
 * アニメーションに関する共通関数
 */
public final class AnimationUtils {

    /**
     * スライド移動させてからhideViewをGONEにする
     */
    public static void slideAndHide(View hideView, View showView, int millis) {
        //スライドアニメーション終了後に非表示にする
        final View hideViewBase = hideView;
        // The listener rides on showView's animation, which has the same duration as hideView's,
        // so hideView becomes GONE when the slide ends; hideView's own animation carries no
        // listener.
        slideViews(hideView, showView, millis,
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (hideViewBase != null) {
                            hideViewBase.setVisibility(View.GONE);
                        }
                    }
                }
        );
    }

    /**
     * hideViewを自身の幅だけ左にずらしつつ、showViewをhideViewの幅だけ右からスライド移動
     *
     * @param listener showViewのアニメーション（hideViewはなし）用のリスナー
     */
    public static void slideViews(View hideView, View showView, int millis, Animation.AnimationListener listener) {

        int duration = defaultDuration(millis);

        {
            // showView starts hideView's width to the right and moves to its laid-out place;
            // widths are read now, so with a hideView not yet laid out the width is 0 and neither
            // view moves.
            TranslateAnimation translateAnim = new TranslateAnimation(
                    Animation.ABSOLUTE, hideView.getWidth(),
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0);
            translateAnim.setDuration(duration);
            translateAnim.setAnimationListener(listener);
            // The wrapper accepts a null listener and becomes the animation's listener.
            setAnimationListener(translateAnim, listener);
            showView.startAnimation(translateAnim);
        }

        {
            TranslateAnimation translateAnim = new TranslateAnimation(
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, -hideView.getWidth(),
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0);
            translateAnim.setDuration(duration);
            setAnimationListener(translateAnim, null);
            hideView.startAnimation(translateAnim);
        }
    }


    /**
     * 引数のviewに対してfade_inアニメーションを実行する
     *
     * @param millis 直接ミリ秒を指定する（-1で既定値）
     */
    public static void fadeIn(View view, int millis, Animation.AnimationListener listener) {

        int duration = defaultDuration(millis);
        Animation anim;
        // The fade comes from the R.anim.fade_in resource, but its duration is always replaced by
        // the resolved value.
        anim = android.view.animation.AnimationUtils.loadAnimation(view.getContext(), R.anim.fade_in);
        anim.setDuration(duration);
        setAnimationListener(anim, listener);
        view.startAnimation(anim);
    }

    /**
     * 引数のviewに対してfade_outアニメーションを実行する
     *
     * @param millis 直接ミリ秒を指定する（-1で既定値）
     */
    public static void fadeOut(View view, int millis, Animation.AnimationListener listener) {
        int duration = defaultDuration(millis);

        Animation anim;
        anim = android.view.animation.AnimationUtils.loadAnimation(view.getContext(), R.anim.fade_out);

        anim.setDuration(duration);
        setAnimationListener(anim, listener);
        view.startAnimation(anim);
    }

    /**
     * viewAに設定されているアニメーションをキャンセルする
     */
    public static void resetAnimation(View viewA) {
        // Does nothing when no animation is set; otherwise the animation is reset before being
        // detached from the view.
        Animation anim = viewA.getAnimation();
        if (anim == null) {
            return;
        }
        anim.reset();
        viewA.clearAnimation();
    }

    /**
     * 指定のAnimationListenerをラップしてanimationにセットする
     */
    public static void setAnimationListener(Animation animation, final Animation.AnimationListener listener) {
        // listenerがnullの場合は通知しない
        Animation.AnimationListener myListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
                if (listener != null) {
                    listener.onAnimationStart(anim);
                }
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
                if (listener != null) {
                    listener.onAnimationRepeat(anim);
                }
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                if (listener != null) {
                    listener.onAnimationEnd(anim);
                }
            }
        };
        // Replaces any listener set earlier on the animation, and leaves the animation with a
        // non-null listener even when listener is null.
        animation.setAnimationListener(myListener);
    }

    public static int defaultDuration(int duration) {
        int result;
        // Only -1 selects the 300 ms default; 0 and other negative values are passed through
        // unchanged.
        if (duration == -1) {
            result = 300;
        } else {
            result = duration;
        }
        return result;
    }

    /**
     * アニメーション終了だけを受け取るリスナー
     */
    public abstract static class AnimationEndListener implements Animation.AnimationListener {
        /** アニメーション終了時に呼ばれる */
        public abstract void onAnimationEnd();

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Forwards to the no-argument method, so subclasses implement only the end callback.
            onAnimationEnd();
        }
    }

    /**
     * fromViewをフェードアウトしつつ、toViewをフェードインして表示を切り替える
     *
     * @param millis 直接ミリ秒を指定する（-1で既定値）
     * @param listener toViewのアニメーション用のリスナー
     */
    public static void crossFade(View fromView, View toView, int millis, Animation.AnimationListener listener) {
        int duration = defaultDuration(millis);
        // fromView may be null, in which case only toView fades in; neither view's visibility is
        // changed, so hiding fromView afterwards is up to the caller.
        if (fromView != null) {
            AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeOut.setDuration(duration);
            setAnimationListener(fadeOut, null);
            fromView.startAnimation(fadeOut);
        }
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(duration);
        setAnimationListener(fadeIn, listener);
        toView.startAnimation(fadeIn);
    }

    /**
     * Fragmentの開閉時に、画面幅だけ横にスライドするAnimatorを作る
     *
     * @return 開く・閉じる以外の遷移では null
     */
    public static Animator createFragmentAnimator(int transit, boolean enter, View view, int screenWidth) {
        if (view == null) {
            return null;
        }
        float from;
        float to;
        // Opening slides the entering view in from the right (screenWidth to 0) and the exiting
        // one out to the left (0 to -screenWidth); closing mirrors this, so with 1080 the entering
        // view runs from -1080 to 0.
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
            from = enter ? screenWidth : 0;
            to = enter ? 0 : -screenWidth;
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            from = enter ? -screenWidth : 0;
            to = enter ? 0 : screenWidth;
        } else {
            return null;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", from, to);
        // Uses the 300 ms default.
        animator.setDuration(defaultDuration(-1));
        return animator;
    }
}
