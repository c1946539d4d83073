/*
 * Provides the bar above the content list. It relays button taps and the show-read switch to an
 * OnClickChapterBar listener and keeps a few list settings: sort direction, mono flag, ad type and
 * whether the minigame may open. Every constructor inflates the layout into this view and wires
 * the listeners. setManager then connects an MGDatabaseManager, which stores the mono flag and
 * restores the switch from preferences. Search and minigame act on their own by starting an
 * activity or a browser; the other buttons only do something once a listener is set.
 * setChapterStatus sets the icons and enabled state of the next and previous buttons.
 */
package com.talbeza.android.sh_onepiece.store.topscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.talbeza.android.sh_onepiece.BrowserStarter;
import com.talbeza.android.sh_onepiece.DefaultWebActivity;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.store.special.SpecialCollectionTopActivity;
import com.talbeza.android.sh_onepiece.store.topscreen.chapter.EpisodeListAdapter;

/**
 * コンテンツ一覧画面のトップにあるバー
 */
public class ChapterbarView extends LinearLayout implements View.OnClickListener {

    public MGDatabaseManager databaseManager;
    // ViewやButton
    public ImageButton bookmarkButton;
    public ImageButton sortButton;
    public ImageButton nextButton;
    public ImageButton previousButton;
    public ImageButton searchButton;
    public ImageButton chakuraChargeButton;
    public ImageButton minigameButton;
    public SwitchCompat switchStatus;
    public TextView completeReadingText;

    /**
     * Written to preferences as "true" or "false" when setManager or setMono runs.
     */
    public boolean monoColor = true; // モノクロか、それ以外か
    /**
     * Flipped only when a listener exists, so the flag never changes without onSort being told.
     */
    public boolean sortReversed = false; // 逆順ソートしているか
    public boolean minigameEnabled; // ミニゲームを開けるか否か
    public OnClickChapterBar listener;
    public EpisodeListAdapter.TypeAds typeAds = EpisodeListAdapter.TypeAds.FIVEADS;

    public ChapterbarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public ChapterbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ChapterbarView(Context context) {
        super(context);
        initViews(context);
    }

    public boolean isMonoColor() {
        return monoColor;
    }

    /**
     * スイッチ（既読・未読を切り替え）の状態を返す
     */
    public boolean isShowReadChecked() {
        // Falls back to true, the same checked state initViews gives the switch.
        if (switchStatus == null) {
            return true;
        }
        return switchStatus.isChecked();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bookmark:
                if (listener != null) listener.onBookmark();
                break;
            case R.id.btn_sort:
                if (listener != null) {
                    // Toggled before onSort so the listener can read the new direction through
                    // isSortReversed.
                    sortReversed = !sortReversed;
                    listener.onSort();
                }
                break;
            case R.id.btn_next:
                if (listener != null) listener.onNext();
                break;
            case R.id.btn_previous:
                if (listener != null) listener.onPrevious();
                break;
            case R.id.btn_search:
                // Works without a listener.
                sendAnalytics("show_view", "search", null, null);
                Intent intent = new Intent(getContext(), SpecialCollectionTopActivity.class);
                getContext().startActivity(intent);
                break;
            case R.id.btn_chakura_charge:
                if (listener != null) listener.onChakuraCharge();
                break;
            case R.id.btn_open_minigame:
                // False until setMinigameEnabled(true) is called, so taps are ignored by default.
                if (!minigameEnabled) {
                    break;
                }
                // イベントログ送出
                sendAnalytics("get_coin", "get_coin_once_a_day", null, null);
                // These three flags are passed through to BrowserStarter. This is the last case,
                // so no break is needed.
                Bundle bundle = new Bundle();
                bundle.putBoolean("withoutHeader", true);
                bundle.putBoolean("useExtInterface", true);
                bundle.putBoolean("withUdid", true);
                BrowserStarter.open(getContext(), DefaultWebActivity.LOG_URL, BrowserStarter.BrowserType.DEFAULT, bundle);
        }
    }

    public void setManager(MGDatabaseManager manager) {
        // Stored first because setMono writes through it. If the restored value differs from the
        // current state, setChecked fires the switch listener, which notifies the listener, if one
        // is set, and writes the value back.
        this.databaseManager = manager;
        setMono(monoColor);
        boolean on = databaseManager.getBooleanPreference("SWITCH_KEY_SHOW_READ_CONTENT", true);
        switchStatus.setChecked(on);
    }

    /**
     * Requires setManager to have run, since it writes through databaseManager right away.
     */
    public void setMono(boolean mono) {
        if (mono) {
            databaseManager.putPreference("MONO_COLOR", "true");
        } else {
            databaseManager.putPreference("MONO_COLOR", "false");
        }
        monoColor = mono;
    }

    /**
     * Changes the bookmark button's transparency only; it stays clickable either way.
     */
    public void setStatusContinueButton(boolean mBack) {
        if (mBack)
            bookmarkButton.setAlpha(1f);
        else
            bookmarkButton.setAlpha(.5f);
    }

    /**
     * Notifies the listener on every call, even when the type is unchanged.
     */
    public void setTypeAds(EpisodeListAdapter.TypeAds typeAds) {
        this.typeAds = typeAds;
        if (listener != null) {
            listener.onTypeAdsChanged(typeAds);
        }
    }

    /**
     * ビューの各イベントが通知されるリスナーオブジェクトを設定します。
     */
    public void setmOnClickChapterBar(OnClickChapterBar listener) {
        this.listener = listener;
    }

    public boolean isSortReversed() {
        return sortReversed;
    }

    public final void initViews(final Context context) {
        // Attaches to this view, so the returned view is this ChapterbarView and all buttons are
        // looked up inside it.
        View view = LayoutInflater.from(context).inflate(R.layout.chapter_top_bar, this, true);
        bookmarkButton = (ImageButton) view.findViewById(R.id.btn_bookmark);
        sortButton = (ImageButton) view.findViewById(R.id.btn_sort);
        nextButton = (ImageButton) view.findViewById(R.id.btn_next);
        previousButton = (ImageButton) view.findViewById(R.id.btn_previous);
        searchButton = (ImageButton) view.findViewById(R.id.btn_search);
        chakuraChargeButton = (ImageButton) view.findViewById(R.id.btn_chakura_charge);
        minigameButton = (ImageButton) view.findViewById(R.id.btn_open_minigame);
        switchStatus = (SwitchCompat) view.findViewById(R.id.switch_status);
        // Checked before the change listener is attached, so this initial state notifies no one.
        switchStatus.setChecked(true);
        completeReadingText = (TextView) view.findViewById(R.id.tv_complete_reading);


        bookmarkButton.setOnClickListener(this);
        sortButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        chakuraChargeButton.setOnClickListener(this);
        minigameButton.setOnClickListener(this);
        switchStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference and the analytics event are only written when a listener is set,
                // so early switch changes are not saved.
                if (listener != null) {
                    listener.onShowReadChanged(isChecked);
                    sendAnalytics("list_action", "switch_show_already_read", null, String.valueOf(isChecked)); // 「既読作品を非表示にする」チェックを切り替え
                    if (databaseManager != null) {
                        databaseManager.putBooleanPreference("SWITCH_KEY_SHOW_READ_CONTENT", isChecked);
                    }
                }

            }
        });
        // Starts the counter at zero. The format string gets ints here and Strings in
        // setCountText, so its specifiers must accept both.
        String numCompQuiz = String.format(getContext().getString(R.string.count_chapter), 0, 0).toString();
        completeReadingText.setText(numCompQuiz);
    }

    public void setCountText(final String current, final String total) {
        // post runs the update on the UI thread, so this may be called from a background thread.
        completeReadingText.post(new Runnable() {
            @Override
            public void run() {
                String numCompQuiz = String.format(getContext().getString(R.string.count_chapter), current, total).toString();
                completeReadingText.setText(numCompQuiz);
            }
        });
    }

    /**
     * TOP enables only next, CENTER enables both, BOTTOM enables only previous and OTHER disables
     * both. TOP_ALL and TOP_CHAPTER only touch the previous button.
     */
    public void setChapterStatus(StatusChapter k) {
        switch (k) {
            case TOP: {
                nextButton.setImageResource(R.drawable.top_menu_ic_next);
                previousButton.setImageResource(R.drawable.top_menu_ic_back);
                nextButton.setEnabled(true);
                previousButton.setEnabled(false);
                break;
            }
            case CENTER: {
                nextButton.setImageResource(R.drawable.top_menu_ic_next);
                previousButton.setImageResource(R.drawable.top_menu_on_ic_back);
                nextButton.setEnabled(true);
                previousButton.setEnabled(true);
                break;
            }
            case BOTTOM: {
                nextButton.setImageResource(R.drawable.top_menu_off_ic_next);
                previousButton.setImageResource(R.drawable.top_menu_on_ic_back);
                nextButton.setEnabled(false);
                previousButton.setEnabled(true);
                break;
            }
            case OTHER: {
                nextButton.setImageResource(R.drawable.top_menu_off_ic_next);
                previousButton.setImageResource(R.drawable.top_menu_ic_back);
                nextButton.setEnabled(false);
                previousButton.setEnabled(false);
                break;
            }
            case TOP_ALL: {
                previousButton.setImageResource(R.drawable.top_menu_ic_back);
                previousButton.setEnabled(false);
                break;
            }
            case TOP_CHAPTER: {
                previousButton.setImageResource(R.drawable.top_menu_on_ic_back);
                previousButton.setEnabled(true);
                break;
            }
            default: {
                break;
            }
        }
    }

    public final void sendAnalytics(String category, String action, String label, String value) {
        // Passes value before label in sendEvent's argument order.
        AnalyticsConfig.action.sendEvent(category, action, value, label, null, null);
    }

    public void setMinigameEnabled(boolean minigameEnabled) {
        this.minigameEnabled = minigameEnabled;
    }

    public EpisodeListAdapter.TypeAds getTypeAds() {
        return typeAds;
    }

    /**
     * タイトルの状態
     */
    public static enum StatusChapter {TOP, CENTER, BOTTOM, OTHER, TOP_ALL, TOP_CHAPTER}

    /**
     * The bar calls every method except onShowReadChanged and onTypeAdsChanged from button taps.
     * Those two are called by the switch and by setTypeAds.
     */
    public interface OnClickChapterBar {

        void onBookmark();

        void onChakuraCharge();

        void onSort();

        void onNext();

        void onPrevious();

        /**
         * スイッチが変更された
         *
         * @param checked スイッチの状態
         */
        void onShowReadChanged(boolean checked);

        /**
         * 広告タイプが変更された
         */
        void onTypeAdsChanged(EpisodeListAdapter.TypeAds typeAds);
    }

}
