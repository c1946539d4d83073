/*
 * Builds the top banner block: a ViewPager backed by TopBannerAdapter, a row of radio buttons
 * marking the current item, and left and right buttons, then adds it to the StoreTopView. The
 * pages are virtual; buildBanner starts in the middle of the 1000-fold range and maps each
 * position to its radio button by modulo. setChangeBannerState runs a Timer that calls
 * scrollToNext, which moves the pager on the activity's UI thread. release cancels the timer and
 * drops listeners and references. It dereferences the arrow buttons, so buildBanner must have run
 * first.
 */
package com.talbeza.android.sh_onepiece.store.topscreen;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.store.screen.StoreTopView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * トップバナーの ViewPager を表示する View
 */
public class TopBannerView extends LinearLayout {

    public ViewPager viewPager;

    public TopBannerAdapter adapter = null;

    public Timer changeTimer = null;
    public BannerChangeTimerTask changeTask = null;

    public Button leftButton;
    public Button rightButton;

    // ラジオボタン用変数
    public RadioGroup radioGroup;
    public List<RadioButton> radioButtons;

    public Context context;
    public FragmentActivity activity;

    public LayoutInflater inflater;

    public StoreTopView storeView;

    /**
     * コンストラクタ
     * @param context Context
     */
    public TopBannerView(Context context) {
        // The superclass gets the application context, while this.context keeps the one passed in,
        // from which buildBanner takes the activity.
        super(context.getApplicationContext());

        radioButtons = new ArrayList<>();
        this.context = context;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * コンストラクタ
     * @param context Context
     * @param storeView StoreTopView
     */
    public TopBannerView(Context context, StoreTopView storeView) {
        this(context);

        // buildBanner needs storeView, so this is the constructor to use before calling it.
        this.storeView = storeView;
    }

    /**
     * storeView stays null here and must be assigned before buildBanner is called.
     */
    public TopBannerView(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);

        radioButtons = new ArrayList<RadioButton>();
        this.context = context;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 自動切り替え状態の設定
     * @param isChangeBanner true:自動で切り替えを行う
     */
    public void setChangeBannerState(boolean isChangeBanner) {
        // A timer is started only when neither the timer nor the task exists, so repeated true
        // calls never stack timers. The first change comes after 5s, then one every 5s.
        if (isChangeBanner) {
            // タイマー処理の開始

            if (changeTimer == null && changeTask == null) {
                changeTimer = new Timer();
                changeTask = new BannerChangeTimerTask(this);

                changeTimer.schedule(changeTask, 5000, 5000);
            }
        } else {
            // タイマー処理の停止

            if (changeTask != null) {
                changeTask.cancel();
                changeTask = null;
            }

            if (changeTimer != null) {
                changeTimer.cancel();
                changeTimer = null;
            }
        }
    }


    /**
     * Runs on the Timer's background thread and only delegates to scrollToNext.
     */
    private static class BannerChangeTimerTask extends TimerTask {

        public TopBannerView banner;

        public BannerChangeTimerTask(TopBannerView banner) {
            this.banner = banner;
        }

        @Override
        public void run() {

            banner.scrollToNext();
        }
    }

    /**
     * 次のページへスクロールさせる
     */
    public void scrollToNext() {
        // Does nothing until buildBanner has set activity, which happens only when the adapter is
        // created too, so adapter is non-null below.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (viewPager != null) {
                        int nextPos = viewPager.getCurrentItem() + 1;
                        // Wraps from the last virtual page to 0; with 3 items that is page 2999 to
                        // page 0.
                        if (nextPos < adapter.getCount()) {
                            viewPager.setCurrentItem(nextPos);
                        } else {
                            viewPager.setCurrentItem(0);
                        }
                    }
                }
            });
        }
    }

    /**
     * バナーのレイアウトを作成する
     */
    public View buildBanner(SectionItem section) {

        // top_banner_view.xml のロード

        RelativeLayout banner = (RelativeLayout) inflater.inflate(R.layout.top_banner_view, null);

        LinearLayout radios = (LinearLayout) banner.findViewById(R.id.top_radios);

        viewPager = (ViewPager) banner.findViewById(R.id.view_pager);

        this.leftButton = (Button) banner.findViewById(R.id.move_left_button);
        this.rightButton = (Button) banner.findViewById(R.id.move_right_button);

        // Sizes the pager with height 161 and width 360, in the same height-then-width argument
        // order the page fragments use.
        TopUtils.resizeView(this.context.getApplicationContext(), viewPager, 161f, 360f);

        // Adapter を設定して ViewPager の表示用 View を調整する
        if (section != null && context instanceof FragmentActivity) {
            activity = (FragmentActivity) this.context;
            FragmentManager childFragmentManager = activity.getSupportFragmentManager();
            // The StoreTopView's cached-data flag becomes the adapter's restoreFromLocal.
            adapter = new TopBannerAdapter(childFragmentManager, section, storeView.isCachedData());

            int count = section.getContents().size();

            // Keeps one full set of items alive on each side of the current page.
            viewPager.setOffscreenPageLimit(count);
            viewPager.setAdapter(adapter);
            // Starts in the middle of count*1000 pages: with 3 items that is page 1500, index 0,
            // matching the first radio button checked below.
            viewPager.setCurrentItem(count * 500, false);

            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Maps the virtual page to its radio button, so page 1505 with 3 items checks
                    // button 2.
                    RadioButton radio = radioButtons.get(position % count);

                    if (radio != null) {
                        radio.setChecked(true);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });


            radioGroup = new RadioGroup(this.context.getApplicationContext());
            radioGroup.setOrientation(RadioGroup.HORIZONTAL);
            radioGroup.setGravity(Gravity.CENTER);

            for (int i = 0; i < section.getContents().size(); i++) {
                RadioButton button = new RadioButton(this.context.getApplicationContext());

                // The tag holds the real index 0..count-1 and is mapped into the current block of
                // virtual pages on click.
                button.setTag(i);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RadioButton button = (RadioButton) v;
                        int position = (int) button.getTag();
                        int current = viewPager.getCurrentItem();
                        // Moves to the same item within the current block of virtual pages: with
                        // current 1504, count 3 and tag 2, it goes to 1504 - 1 + 2 = 1505.
                        viewPager.setCurrentItem(current - current % count + position);
                    }
                });

                // ボタン自身の見た目は透過
                StateListDrawable d = new StateListDrawable();
                // A state list with one empty state and no drawable hides the radio circle,
                // leaving the selector background as the button's only look.
                d.addState(new int[] {}, null);
                button.setButtonDrawable(d);
                button.setBackgroundResource(R.drawable.selector_top_banner_style_button);

                radioGroup.addView(button);
                radioButtons.add(button);
            }

            if (radioButtons.size() > 0) {
                radioButtons.get(0).setChecked(true);
            }
            radios.addView(radioGroup);

            // 左右ボタンのクリック処理

            leftButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int nextPos = viewPager.getCurrentItem() -1;

                    // Wraps from page 0 to the last virtual page.
                    if (0 <= nextPos) {
                        viewPager.setCurrentItem(nextPos);
                    } else {
                        viewPager.setCurrentItem(adapter.getCount() -1);
                    }
                }
            });

            rightButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int nextPos = viewPager.getCurrentItem() + 1;
                    // Wraps from the last virtual page back to 0.
                    if (nextPos < adapter.getCount()) {
                        viewPager.setCurrentItem(nextPos);
                    } else {
                        viewPager.setCurrentItem(0);
                    }
                }
            });
        }

        // Added even when no adapter was set up; storeView must be non-null here.
        storeView.addEffectView(banner, StoreTopView.enumViewPosition.middle);

        return banner;
    }

    /**
     * Must run only once after buildBanner: a second call fails on the already nulled buttons.
     */
    public void release() {
        if (changeTask != null) {
            changeTask.cancel();
            changeTask = null;
        }

        if (changeTimer != null) {
            changeTimer.cancel();
            changeTimer = null;
        }

        this.inflater = null;
        this.context = null;
        this.activity = null;
        this.storeView = null;

        if (viewPager != null) {
            viewPager.setOnPageChangeListener(null);
            // Detaching the adapter lets the pager drop its page fragments.
            viewPager.setAdapter(null);
            viewPager = null;
        }
        adapter = null;

        leftButton.setOnClickListener(null);
        leftButton = null;
        rightButton.setOnClickListener(null);
        rightButton = null;

        for (RadioButton radioButton : radioButtons) {
            radioButton.setOnClickListener(null);
        }
        radioButtons = null;
        radioGroup = null;
    }
}
