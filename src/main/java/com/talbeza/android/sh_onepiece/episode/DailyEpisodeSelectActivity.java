/*
 * Shows one of two series screens inside R.id.fragment_container, picked by the FragmentKind that
 * the launching Intent carries under KEY_ADD_FRAGMENT. onCreate first reads the database manager,
 * account manager and work id from the application and exposes them through getters. It then
 * copies the Intent's KEY_SERIES_INFO list into fragmentArguments as KEY_ARGUMENT_SERIES and adds
 * the fragment, tagged with its class's simple name. The back key does nothing while an
 * EpisodeSelectFragment shows its progress bar. Otherwise it sets result 2 when the daily episode
 * preference is not "true".
 */
package com.talbeza.android.sh_onepiece.episode;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.app.CustomActivity;
import com.talbeza.android.sh_onepiece.common.MGAccountManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * デイリーエピソード選択画面の本体
 */
public class DailyEpisodeSelectActivity extends CustomActivity {

    /**
     * 画面のFragmentの種類
     */
    public enum FragmentKind {
        SERIES_SELECT, // 連載選択画面
        SERIES_CHANGE, // 連載変更画面
        UNKNOWN
    }

    /**
     * Each tag is the fragment class's simple name, so findFragmentByTag can look fragments up by
     * class name, as onBackPressed does for EpisodeSelectFragment.
     */
    public static final String seriesSelectFragmentTag = SeriesSelectFragment.class.getSimpleName(); // 連載選択画面のタグ
    public static final String seriesChangeFragmentTag = SeriesChangeFragment.class.getSimpleName(); // 連載変更画面のタグ
    public MGDatabaseManager databaseManager; // データベースマネージャー
    public MGAccountManager  accountManager;  // アカウントマネージャー
    public String            productCode;
    /**
     * onCreate fills this before handing it to the new fragment through setArguments.
     */
    public Bundle            fragmentArguments = new Bundle(); // Fregmentに渡す値

    public MGAccountManager getAccountManager() {
        return accountManager;
    }

    public MGDatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public String getProductCode() {
        return productCode;
    }

    @Override
    public void onBackPressed() {
        // This is null when no fragment with that tag is attached, so the checks below need the
        // null and isAdded guards.
        EpisodeSelectFragment episodeSelectFragment = (EpisodeSelectFragment) getFragmentManager().findFragmentByTag(EpisodeSelectFragment.class.getSimpleName());
        // エピソード選択画面でプログレスバー表示中の時、戻るボタンで閉じない
        if (episodeSelectFragment != null && episodeSelectFragment.isAdded() && episodeSelectFragment.isProgressBarVisible()) {
            return;
        }

        // "true".equals(...) is false for null and for any other string, so anything but exactly
        // "true" gives result 2.
        if (!Boolean.TRUE.toString().equals(databaseManager.getPreference("ALREADY_SET_DAILY_EPISODE"))) {
            setResult(2); // デイリーエピソード未設定の場合
        }

        // This is reached only when no progress bar is showing, so a running load is never left by
        // the back key.
        super.onBackPressed();
    }

    /**
     * Activityの初期化
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.series_select_fragment);

        // The managers and work id are read here, before the fragment is added, so they are
        // already set when the fragment is attached.
        databaseManager = ((PBApplication) getApplication()).getDatabaseManager();
        accountManager = ((PBApplication) getApplication()).getAccountManager();
        productCode = ((PBApplication) getApplication()).getWorkId();

        Intent intent = getIntent(); // Intentから値を取得
        FragmentKind fragmentKind = FragmentKind.UNKNOWN;
        if (intent != null) {
            // The cast assumes the caller put a FragmentKind under this key.
            fragmentKind = (FragmentKind) intent.getSerializableExtra("KEY_ADD_FRAGMENT"); // Fragmentの種類
            List<?> seriesInfo = new ArrayList<Object>();
            seriesInfo = (List<?>) intent.getSerializableExtra("KEY_SERIES_INFO");
            // The list moves to the key the fragment reads. The cast is needed because
            // putSerializable takes a Serializable, and a missing extra stores null.
            fragmentArguments.putSerializable("KEY_ARGUMENT_SERIES", (Serializable) seriesInfo); // 連載情報
        }

        // Fragmentの種類に従って表示するfragmentをセットする
        Fragment fragment;
        String fragmentTag;
        // Only SERIES_SELECT and SERIES_CHANGE create a fragment. Any other value ends the
        // activity.
        switch (fragmentKind) {
            case SERIES_SELECT:
                fragment = new SeriesSelectFragment();
                fragmentTag = seriesSelectFragmentTag;
                break;
            case SERIES_CHANGE:
                fragment = new SeriesChangeFragment();
                fragmentTag = seriesChangeFragmentTag;
                break;
            case UNKNOWN:
            default:
                Log.e("PUBLIS", "DailyEpisodeSelectActivity::onCreate() fragment kind is unknown.");
                // Returning right after finish keeps a closing activity from starting a fragment
                // transaction.
                finish();
                return;
        }

        FragmentTransaction fragmentTransaction = this.getFragmentManager().beginTransaction();
        // The arguments are attached before add and commit, so the fragment can read them when it
        // is created.
        fragment.setArguments(fragmentArguments);
        fragmentTransaction.add(R.id.fragment_container, fragment, fragmentTag);
        fragmentTransaction.commit();
    }
}
