/*
 * Shows a list of series, taken from a Serializable list passed under "KEY_ARGUMENT_SERIES", or
 * fetched through DailyEpisodeConnect with a progress bar when that argument is null. On a
 * successful fetch the rows are rebuilt on the UI thread and the DAILY_EPISODE_SERIES table is
 * rewritten with the new series. An adapter refresh is then posted. On a failed fetch the error
 * message is shown. The one items list is cleared and refilled in place by populateItems; that
 * same object was handed to the adapter, and the row click handler reads it. Tapping a row opens
 * EpisodeSelectFragment on the back stack, and ReloadDialogListener starts a new fetch when the
 * user answers yes.
 */
package com.talbeza.android.sh_onepiece.episode;

import android.animation.Animator;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.DailyEpisodeSeriesInfo;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.common.connect.DailyEpisodeConnect;
import com.talbeza.android.util.AnimationUtils;

import java.util.ArrayList;
import java.util.List;

public class SeriesListFragment extends Fragment {
    /**
     * Simple name of EpisodeSelectFragment, not of this class; used both as that fragment's tag
     * and as its back stack entry name.
     */
    public static final String episodeSelectTag = EpisodeSelectFragment.class.getSimpleName();

    public SeriesListAdapter adapter;
    public DailyEpisodeSelectActivity activity;
    public MGDatabaseManager databaseManager;
    public ProgressBar progressBar;

    /**
     * Pixel width of the default display, read once in onCreate and passed to
     * AnimationUtils.createFragmentAnimator.
     */
    public int screenWidth;

    public TextView errorMessageView;

    /**
     * Rows in display order; the click handler indexes this list with the adapter position, so it
     * must stay in step with the adapter.
     */
    public List<SeriesListItem> items = new ArrayList<>();

    /**
     * Receives the result of requestDailyEpisodeSeries; every view change is posted with
     * runOnUiThread, so the callbacks can arrive on another thread.
     */
    public DailyEpisodeConnect.GetDailyEpisodeSeriesListener listener = new DailyEpisodeConnect.GetDailyEpisodeSeriesListener() {
        @Override
        public void onSuccess(int statusCode, final List<DailyEpisodeSeriesInfo> list) {
            // Once the fragment is being removed nothing is done, neither view updates nor
            // database writes.
            if (isRemoving()) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    errorMessageView.setVisibility(View.GONE);
                    applySeriesList(list);
                }
            });
            // These database calls run on the callback's own thread, not in the posted Runnable,
            // so they may run before the rows are rebuilt; the table is cleared and then gets one
            // insert per series in the list.
            databaseManager.clearDailyEpisodeTableData2("DAILY_EPISODE_SERIES");
            for (DailyEpisodeSeriesInfo seriesInfo : list) {
                databaseManager.insertDailyEpisodeSeries(seriesInfo.seriesId, seriesInfo.workIdToken,
                        seriesInfo.title, seriesInfo.totalEpisodeCount, seriesInfo.imageUrl);
            }
            // The items are rebuilt first on the UI thread and the adapter is notified after, so
            // the rows show the new list.
            refreshAdapter();
        }

        @Override
        public void onError(int statusCode) {
            if (isRemoving()) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    // The rows already shown are left unchanged; only the progress bar gives way
                    // to the error text.
                    errorMessageView.setVisibility(View.VISIBLE);
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host must be a DailyEpisodeSelectActivity, or this cast throws ClassCastException.
        activity = (DailyEpisodeSelectActivity)getActivity();

        // 画面サイズの取得
        WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        Point fsize = new Point();
        disp.getSize(fsize);
        screenWidth = fsize.x;
    }

    /** このFragmentを開始/終了する時のアニメーションを指定する
     * @param transit 画面の切り替わり方を示す値
     * @param enter true＝このFragmentを開始する, false＝このFragmentを終了する
     * @param nextAnim リソースに保存されたアニメーションリソースのID
     * @return アニメーションを実行するAnimatorオブジェクト */
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // When the helper returns null the platform's default animator for nextAnim is used.
        Animator ret = AnimationUtils.createFragmentAnimator(transit, enter, getView(), screenWidth);
        if (ret != null) {
            return ret;
        } else {
            return super.onCreateAnimator(transit, enter, nextAnim);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.series_list, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.series_list_progressbar);
        // Hidden by default; shown only when a fetch is started.
        progressBar.setVisibility(View.GONE);
        List<DailyEpisodeSeriesInfo> list = new ArrayList<>();
        // A null argument means no list was passed in, so the list is fetched below; a non-null
        // one fills the rows at once with no request.
        list = (List<DailyEpisodeSeriesInfo>) getArguments().getSerializable("KEY_ARGUMENT_SERIES");

        // アイテムを追加します
        if (list == null) {
            progressBar.setVisibility(View.VISIBLE);
            // The listener later uses databaseManager and adapter, which are assigned further down
            // in this method.
            DailyEpisodeConnect.getInstance().requestDailyEpisodeSeries(listener);
        } else {
            populateItems(list);
        }

        databaseManager = activity.getDatabaseManager();
        String token = databaseManager.getWorkIdToken();
        // The token read from the database manager is handed to the adapter along with the items
        // list.
        adapter = new SeriesListAdapter(activity, token, R.layout.series_list_item, items);

        SeriesListView listView = (SeriesListView) view.findViewById(R.id.series_list_view);
        ImageButton backButton = (ImageButton) view.findViewById(R.id.back_btn);
        // エラーメッセージは初期状態では非表示
        errorMessageView = (TextView)view.findViewById(R.id.series_list_error_message_view);
        // Stays hidden until onError makes it visible.
        errorMessageView.setVisibility(View.GONE);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showEpisodeSelectFragment(SeriesListFragment.this,
                        items.get(position).seriesId,
                        items.get(position).workIdToken,
                        items.get(position).title,
                        items.get(position).totalEpisodeLabel,
                        items.get(position).imageUrl);
            }
        });

        // 戻るボタンが押されたら前の画面に戻る
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // adapter is assigned in onCreateView, so this check covers a destroy without it.
        if(adapter != null){
            adapter.clear();
        }
    }

    /**
     * Called only from the Runnable posted in onSuccess, so items is changed on the UI thread.
     */
    private void applySeriesList(List<DailyEpisodeSeriesInfo> list) {

        // アイテムを追加します
        populateItems(list);
    }

    private void refreshAdapter() {
        activity.runOnUiThread(new AdapterRefreshRunnable(this));
    }

    /**
     * Static, so it takes the fragment to reach its activity's FragmentManager; the five strings
     * go into the new fragment's arguments under fixed keys.
     */
    public static void showEpisodeSelectFragment(SeriesListFragment fragment, String seriesId,
                                                 String workIdToken, String title, String totalEpisodedLabel,
                                                 String imageUrl) {

        FragmentTransaction transaction;

        // Get transaction
        transaction = fragment.activity.getFragmentManager().beginTransaction();

        // Set the animation
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        Fragment episodeFragment = new EpisodeSelectFragment();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_SELECTED_SERIES_ID", seriesId);
        bundle.putString("KEY_SELECTED_SERIES_WORK_ID_TOKEN", workIdToken);
        bundle.putString("KEY_SELECTED_SERIES_TITLE", title);
        bundle.putString("KEY_TOTAL_EPISODE", totalEpisodedLabel);
        bundle.putString("KEY_SERIES_IMAGE_URL", imageUrl);
        episodeFragment.setArguments(bundle);
        // Replace in layout
        transaction.replace(R.id.fragment_container, episodeFragment, episodeSelectTag);
        // Adding to the back stack lets Back return to this list instead of leaving the screen.
        transaction.addToBackStack(episodeSelectTag);
        transaction.commit();
    }

    /**
     * Requires onCreateView to have run, since it uses progressBar; the result comes back through
     * listener like the first fetch.
     */
    public static void loadSeriesList(SeriesListFragment fragment){
        fragment.progressBar.setVisibility(View.VISIBLE);
        DailyEpisodeConnect.getInstance().requestDailyEpisodeSeries(fragment.listener);
    }

    /**
     * list must not be null; an empty list leaves no rows.
     */
    public final void populateItems(List<DailyEpisodeSeriesInfo> list) {
        // Cleared first so repeated calls replace the rows rather than append to them.
        items.clear();
        for (DailyEpisodeSeriesInfo sinfo : list) {
            SeriesListItem item = new SeriesListItem();
            item.seriesId = sinfo.seriesId;
            item.workIdToken = sinfo.workIdToken;
            item.title = sinfo.title;
            item.imageUrl = sinfo.imageUrl;
            // The count is put into the total_episode_label string resource, so that string's
            // format specifier must accept totalEpisodeCount's type.
            item.totalEpisodeLabel = String.format(activity.getString(R.string.total_episode_label), sinfo.totalEpisodeCount);
            items.add(item);
        }
    }

    /** APIから更新された一覧データを反映する処理 */
    public static class AdapterRefreshRunnable implements Runnable {
        /**
         * run reads fragment.adapter, so the fragment must have created its view before this runs.
         */
        public final SeriesListFragment fragment;

        public AdapterRefreshRunnable(SeriesListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            fragment.adapter.notifyDataSetChanged();
        }
    }

    /** 最新のデイリーエピソードシリーズ情報一覧を取得しなおすか否かの選択ダイアログの選択結果を受け取るリスナ */
    public static class ReloadDialogListener implements MGDialogManager.TwinBtnAlertDlgListenerWithCancel {
        /**
         * Must be set before the dialog answers; a positive result passes it straight to
         * loadSeriesList.
         */
        public SeriesListFragment fragment;

        @Override
        public void onResult(boolean isPositiveResult) {
            if (isPositiveResult) {
                SeriesListFragment.loadSeriesList(fragment);
            }
        }

        @Override
        public void onCancel() {
            // Cancelling counts as a negative answer, so no reload happens.
            onResult(false);
        }
    }
}
