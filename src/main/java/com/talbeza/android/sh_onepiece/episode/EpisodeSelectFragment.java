/*
 * Shows a paged episode list for one series, lets the user pick an episode, and submits it as the
 * daily-episode setting. onCreateView reads the series from the fragment arguments, wires the row,
 * scroll and button listeners, and starts a background thread that runs loadEpisodes. Scrolling to
 * the end while idle starts another thread for the next page of 50. Fetches run off the UI thread,
 * and every list and progress-bar change is posted back through runOnUiThread. A row tap records
 * selectedIndex, the complete button sends it through DailyEpisodeConnect, and
 * dailyEpisodeSettingListener either stores the returned settings and finishes the activity or
 * shows a dialog chosen by error code.
 */
package com.talbeza.android.sh_onepiece.episode;

import android.animation.Animator;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;
import com.talbeza.android.sh_onepiece.common.DailyEpisodeSettingInfo;
import com.talbeza.android.sh_onepiece.common.MGAccountManager;
import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.common.MGLightContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.connect.DailyEpisodeConnect;
import com.talbeza.android.sh_onepiece.series.LoadImageTask;
import com.talbeza.android.sh_onepiece.store.topscreen.TopUtils;
import com.talbeza.android.util.AnimationUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class EpisodeSelectFragment extends Fragment {
    
    /**
     * Measured once in onCreate; onCreateAnimator hands it to
     * AnimationUtils.createFragmentAnimator.
     */
    public int                      screenWidth;      // 画面の横幅 (ピクセル単位)
    public DailyEpisodeSelectActivity activity;
    /**
     * Backing list shared with the adapter; loadEpisodes changes it only inside a runnable posted
     * to the UI thread, clearing it for page 1 and appending for later pages.
     */
    public List<EpisodeListItem>    episodeItems      = new ArrayList<EpisodeListItem>();

    public TextView                 selectedLabel;
    public TextView                 completeButton;

    public TextView                 titleView;
    public TextView                 totalEpisodeView;
    public EpisodeSelectAdapter     adapter;
    
    public String                   userToken;
    public String                   seriesId;
    public String                   workIdToken;
    public String                   seriesTitle;
    public String                   totalEpisodeCount;
    /**
     * Stays -1 until a row is tapped, then holds that row's contents getExtraCount value, not its
     * list position; this is the number sent with the setting request.
     */
    public int                      selectedIndex     = -1;
    /**
     * 1-based number of the next page to request; loadEpisodes increments it after each non-empty
     * page, and onDestroyView resets it to 1 so a recreated view loads from the start.
     */
    public int                      pageIndex         = 1;
    /**
     * Taken from the last non-empty response; loadEpisodes stops requesting once pageIndex goes
     * past it.
     */
    public int                      totalPages        = 1;

    /**
     * Set by onScroll when the last row is on screen and cleared by the load thread, so each
     * further page needs a fresh end-of-list scroll.
     */
    public boolean                  reachedListEnd         = false;       // ユーザがリストの最後までスクロールしたか否か
    /**
     * Set by the scroll listener before it starts a load thread, and cleared by loadEpisodes once
     * the page is applied, empty, failed, or past the last page; while it is true no further load
     * thread is started.
     */
    public boolean                  loading                = false;       // ロード中か否か
    
    public MGDatabaseManager        databaseManager;
    public MGAccountManager         accountManager;
    
    public ImageView                    episodeImage;
    public ProgressBar                  progressBar;
    /**
     * Non-null while a setting request is pending; while it is showing, requestDailyEpisodeSetting
     * refuses a second request.
     */
    public Dialog                       progressDialog;
    public TextView                     errorMessageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a DailyEpisodeSelectActivity, or this cast throws ClassCastException.
        activity = (DailyEpisodeSelectActivity)getActivity();

        Display defaultDisplay = ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        defaultDisplay.getSize(size);
        screenWidth = size.x;

        databaseManager = activity.getDatabaseManager();
        accountManager = activity.getAccountManager();
        // The product code is what requestDailyEpisodeSetting later sends as the user token.
        userToken = activity.getProductCode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // エピソード一覧を表示するためのUIを生成する
        View view = inflater.inflate(R.layout.episode_select_list, container, false);

        // Arguments must be present; a missing work id token would throw at the equals call below.
        Bundle args = getArguments();
        seriesId = args.getString("KEY_SELECTED_SERIES_ID");
        workIdToken = args.getString("KEY_SELECTED_SERIES_WORK_ID_TOKEN");
        seriesTitle = args.getString("KEY_SELECTED_SERIES_TITLE");
        totalEpisodeCount = args.getString("KEY_TOTAL_EPISODE");

        adapter = new EpisodeSelectAdapter(activity, R.layout.episode_list_item, episodeItems);
		selectedLabel = (TextView)view.findViewById(R.id.selected_label);
        // The "selected" label appears only when this series is the work already stored as the
        // daily episode, and in that case the stored setting is loaded first.
        if (workIdToken.equals(databaseManager.getWorkIdToken())) {
        	databaseManager.loadDailyEpisodeSetting();
        	selectedLabel.setVisibility(View.VISIBLE);
        } else {
        	selectedLabel.setVisibility(View.INVISIBLE);
        }

        episodeImage = (ImageView)view.findViewById(R.id.episode_image);
        String iconUrl = args.getString("KEY_SERIES_IMAGE_URL");
        if (iconUrl != null && episodeImage != null) {
            // The series image loads in the background, and only when both a URL and the image
            // view exist.
            new LoadImageTask(episodeImage, null, null).execute(new String[] {iconUrl});
        }

        EpisodeSelectView listView = (EpisodeSelectView)view.findViewById(R.id.episode_list_view);
        completeButton = (TextView)view.findViewById(R.id.complete);
        Button backButton = (Button)view.findViewById(R.id.back_btn);
        titleView = (TextView)view.findViewById(R.id.episode_title);
        titleView.setText(seriesTitle);
        totalEpisodeView = (TextView)view.findViewById(R.id.total_episode);
        totalEpisodeView.setText(totalEpisodeCount);
        errorMessageView = (TextView)view.findViewById(R.id.error_message_view);
        errorMessageView.setVisibility(View.GONE);

        // AdapterにUIに表示するデータを指定する
        listView.setAdapter(adapter);
        
        // ListのセルをタップしたときにAdapterのメソッドを経由してViewのデータを変更する
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                // ボタンを押せるようにする
                completeButton.setEnabled(true);
                
                // Setting the current selected position and view to the adapter
                adapter.setSelectedItem(position, view);

                EpisodeListItem item = adapter.getItem(position);
                // The value sent on completion comes from the tapped item's contents, so the
                // adapter's row order does not affect it.
                selectedIndex = item.contents.getExtraCount();
            }
        });

        // ListViewのスクロールを検知する
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // listViewが最後まで到達しているかどうかを判定する
                if (reachedListEnd && scrollState == SCROLL_STATE_IDLE && !loading) {
                    // Setting loading here, on the UI thread before the thread starts, keeps a
                    // second idle event from launching a duplicate load of the same page.
                    loading = true;
                    
                    // 次のページをスレッド経由で読み込む
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Reset before loading so that only a later onScroll that shows the
                            // last row can trigger the next page.
                            reachedListEnd = false;
                            loadEpisodes();
                        }
                    });
                    thread.setPriority(Thread.MIN_PRIORITY);
                    thread.start();
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // While the list is still empty, the end is never flagged, so the only first-page
                // load is the one started in onCreateView.
                if (totalItemCount == 0) {
                    return;
                } else {
                    // 表示中のページの最後のエントリがリストの全体数と一致した場合のみリストの最後まで到達したとみなす
                    if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                        reachedListEnd = true;
                    }
                }
            }
        });
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled to block double submission; the error dialogs' confirm handlers and the
                // next row tap enable it again.
                completeButton.setEnabled(false);
                // APIを呼び出す非同期処理
                requestDailyEpisodeSetting(workIdToken, selectedIndex);
                // The analytics event reads the adapter's selected row, so it relies on a tap
                // having gone through setSelectedItem.
                int selectedPosition = adapter.getSelectedPosition();
                EpisodeListItem item = adapter.getItem(selectedPosition);
                String productId = item.contents.getProductId();
                AnalyticsConfig.action.sendEvent("daily_episode_first_episode", "daily_episode",
                        "complete_set_daily_episode", productId, item.contents.getTitleFallback(), null, null);
            }
        });
        
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	activity.onBackPressed();
            }
        });

        progressBar = (ProgressBar)view.findViewById(R.id.episode_select_progressbar);

        // ListViewにAdapterから最初のページのデータを取得する
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                loadEpisodes();
            }
        });
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();

        AnalyticsConfig.action.sendScreenView("daily_episode_first_episode",
        		"[" + workIdToken + "]" + seriesTitle, null);

        // レイアウトを返す
        return view;
    }
    
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // The AnimationUtils animator is used when one is created; a null result falls back to the
        // default fragment animation.
        Animator anim = AnimationUtils.createFragmentAnimator(transit, enter, getView(), screenWidth);
        if(anim != null) {
            return anim;
        }
        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    /**
     * エピソード一覧を読み込む<br>
     * ※UIスレッド以外からの呼び出し専用
     */
    private void loadEpisodes() {
        // すでに最終ページを読み込み済の場合はここで読み込みを終了する
        if (pageIndex != 1 && totalPages < pageIndex) {
            // Page 1 always passes this check because totalPages starts at 1. Example: with
            // totalPages 3, after the third page pageIndex is 4, 3 < 4 holds, and loading stops
            // here.
            loading = false;
            return;
        }

        // Activity が存在しない、または終了中の場合は処理しない
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });

        // エピソードURIマップ
        LinkedHashMap<String, String> uriMap = new LinkedHashMap<String, String>();

        // Fetch the series contents list
        PBApplication app = (PBApplication)activity.getApplication();
        MGContentsManager manager = app.getContentsManager();

        // Requests page pageIndex with 50 items per page, sorted by serial_volume ascending,
        // blocking this worker thread until it returns.
        MGContentsManager.LightContentsList list = manager.getSeriesContentsList(uriMap, seriesId, "serial_volume asc", pageIndex, 50);

        // Activity が存在しない、または終了中の場合は処理しない
        if (activity == null || activity.isFinishing()) {
            // Checked again because the activity may have started finishing during the fetch.
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });

        // A null list is treated as a failed fetch. pageIndex is left unchanged, so the next
        // end-of-list scroll retries the same page.
        if(list == null) {
            Log.w("PUBLIS", "EpisodeSelectFragment::requestSeriesContents() list is null.");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // エラーメッセージを表示
                    errorMessageView.setVisibility(View.VISIBLE);
                    completeButton.setEnabled(false);
                }
            });
            loading = false;
            return;
        }

        // アイテムリストを得る
        final List<EpisodeListItem> items = new ArrayList<EpisodeListItem>();
        // This local shadows the field, which is why the runnable below names
        // EpisodeSelectFragment.this.episodeItems explicitly.
        List<MGLightContentsListItem> episodeItems = list.getItems();

        // アイテムが存在する場合のみ処理を続行
        if (episodeItems.size() > 0) {
            // An empty page leaves totalPages and pageIndex untouched and only clears loading.
            totalPages = list.getTotalPages();
            // Captured before the increment so page 1 replaces existing rows rather than
            // appending, which avoids duplicates after the view is recreated.
            final boolean reload = (pageIndex == 1);
            pageIndex++;

            for (MGLightContentsListItem info : episodeItems) {
                // Every item is cast to MGOnlineContentsListItem; any other subtype would throw
                // ClassCastException on this worker thread.
                MGOnlineContentsListItem contents = (MGOnlineContentsListItem) info;
                EpisodeListItem item = new EpisodeListItem();
                // The bracketed part becomes the volume label and the remainder becomes the intro
                // line.
                String[] titles = divideSubtitleIfNecessary(contents.getTitleFallback());
                item.volume = titles[0];
                item.intro = titles[1];
                item.contents = contents;
                items.add(item);
            }

            // ListViewを再表示する。
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (reload) {
                        //読み直し時は既存一覧をクリア
                        EpisodeSelectFragment.this.episodeItems.clear();
                    }
                    EpisodeSelectFragment.this.episodeItems.addAll(items);
                    adapter.notifyDataSetChanged();
                    // Cleared only after the rows are applied, so no next-page thread can start
                    // before the adapter has been updated.
                    loading = false;
                }
            });
        } else {
            loading = false;
        }
    }

    /**
     * "[...]..." 形式のタイトルを括弧内とそれ以降に分割する
     */
    private String[] divideSubtitleIfNecessary(String title) {
        // Example: "[12]Dawn" gives {"12", "Dawn"}, and "Dawn" gives {"Dawn", ""}. The first '['
        // and first ']' are used, so for "]a[" substring throws, the error is logged, and both
        // halves stay null.
        String[] result = new String[2];
        if (title.contains("[") && title.contains("]")) {
            int start = title.indexOf("[");
            int end = title.indexOf("]");
            try {
                result[0] = title.substring(start + 1, end);
                result[1] = title.substring(end + 1);
            } catch (IndexOutOfBoundsException e) {
                Log.e("PUBLIS", "EpisodeSelectFragment::divideSubtitleIfNecessary() divide error.");
            }
        } else {
            result[0] = title;
            result[1] = "";
        }
        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // タグに保持している Bitmap を解放する
        if(episodeImage != null) {
            // The bitmap held in the image-data tag is recycled, and both tags are cleared so the
            // view no longer refers to it.
            Bitmap bitmap = (Bitmap) episodeImage.getTag(R.id.hadanan_image_data);
            if (bitmap != null) {
                bitmap.recycle();
                episodeImage.setTag(R.id.hadanan_image_data, null);
                episodeImage.setTag(R.id.hadanan_image_url, null);
            }
            episodeImage.setImageDrawable(null);
            episodeImage = null;
        }
        if (null != adapter) {
            // The adapter is emptied so the next view does not show stale rows.
            adapter.clear();
        }
        // Together with reload in loadEpisodes, this makes the next onCreateView refetch page 1
        // and replace the list.
        pageIndex = 1;
    }

    public final void sendCloseMyPageBroadcast() {
        Intent intent = new Intent("ACTION_CLOSE_MY_PAGE_WITH_DAILY_EPISODE_CHANGE");
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(activity.getPackageName());
        activity.sendBroadcast(intent);
    }

    /******** デイリーエピソード変更処理 ********/
    private void requestDailyEpisodeSetting(String workIdToken, int selectedIndex) {
        // A new dialog and request are created only when no progress dialog is showing, so a
        // repeated tap cannot send two requests.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = MGDialogManager.createProgressDialog(activity);
            progressDialog.show();
            DailyEpisodeConnect.getInstance().requestSetDailyEpisodeSetting(accountManager, userToken, workIdToken, selectedIndex, dailyEpisodeSettingListener);
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * onSuccess dismisses the dialog on the UI thread, then sends the close broadcast, flags the
     * top screen for refresh, records that a daily episode is set, replaces the stored settings
     * with the response, and finishes the activity.
     */
    public DailyEpisodeConnect.SetDailyEpisodeSettingListener dailyEpisodeSettingListener = new DailyEpisodeConnect.SetDailyEpisodeSettingListener() {
        @Override
        public void onSuccess(int statusCode, List<DailyEpisodeSettingInfo> responseList) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                }
            });
            sendCloseMyPageBroadcast();
            TopUtils.needsRefresh = true;
            databaseManager.putPreference("ALREADY_SET_DAILY_EPISODE", Boolean.TRUE.toString());
            // The table is cleared before the inserts so that it holds exactly the rows the server
            // returned.
            databaseManager.clearDailyEpisodeTableData2("DAILY_EPISODE_SETTING");
            for (DailyEpisodeSettingInfo e : responseList) {
                databaseManager.insertDailyEpisodeSetting(e.workIdToken, e.startDate, e.startEpisode, e.deliveryState, e.currentDownloadableEpisode);
            }
            activity.finish();
        }

        @Override
        public void onError(int errorCode) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Codes -39 and -19 keep the user on this screen and re-enable the button
                    // after confirm. Code -24 and unknown codes close the page and finish the
                    // activity after confirm. Codes -5 and -4 show the connection error dialog.
                    switch (errorCode) {
                        case -39:
                            // タイトルまたはエピソードが不整合
                            dismissProgressDialog();
                            MGDialogManager.showMessageDialog(activity, getString(R.string.invalid_episode_is_set),
                                    getString(R.string.MGV_DLG_LABEL_OK), new MGDialogManager.SingleBtnAlertDlgListener() {
                                        @Override
                                        public void onConfirm() {
                                            completeButton.setEnabled(true);
                                        }
                                    });
                            break;
                        case -19:
                            // 登録変更回数の上限
                            dismissProgressDialog();
                            MGDialogManager.showMessageDialog(activity, getString(R.string.reached_limit_of_changing_series),
                                    getString(R.string.MGV_DLG_LABEL_OK), new MGDialogManager.SingleBtnAlertDlgListener() {
                                        @Override
                                        public void onConfirm() {
                                            completeButton.setEnabled(true);
                                        }
                                    });
                            break;
                        case -24:
                            dismissProgressDialog();
                            MGDialogManager.showMaintenanceDialog(activity, new MGDialogManager.SingleBtnAlertDlgListener() {
                                        @Override
                                        public void onConfirm() {
                                            completeButton.setEnabled(true);
                                            sendCloseMyPageBroadcast();
                                            activity.finish();
                                        }
                                    });
                            break;
                        case -5:
                            dismissProgressDialog();
                            showConnectErrorDialog();
                            break;
                        case -4:
                            dismissProgressDialog();
                            showConnectErrorDialog();
                            break;
                        default:
                            dismissProgressDialog();
                            // Unknown codes are reported with MGConnectionManager's text for that
                            // code inserted into the general failure message.
                            String message = MGConnectionManager.getErrorCodeString(errorCode);
                            MGDialogManager.showMessageDialog(activity, String.format(getString(R.string.daily_episode_connection_general_failure), message),
                                    getString(R.string.MGV_DLG_LABEL_OK), new MGDialogManager.SingleBtnAlertDlgListener() {
                                        @Override
                                        public void onConfirm() {
                                            completeButton.setEnabled(true);
                                            sendCloseMyPageBroadcast();
                                            activity.finish();
                                        }
                                    });
                            break;
                    }
                }
            });
        }
    };

    private void showConnectErrorDialog() {
        // The user stays on the screen; confirming only re-enables the complete button so they can
        // retry.
        MGDialogManager.showMessageDialog(activity, getString(R.string.connect_error_msg),
                getString(R.string.MGV_DLG_LABEL_OK), new MGDialogManager.SingleBtnAlertDlgListener() {
                    @Override
                    public void onConfirm() {
                        completeButton.setEnabled(true);
                    }
                });
    }

    public boolean isProgressBarVisible() {
        // True only between the start and end of a page fetch in loadEpisodes.
        return (progressBar != null) && (progressBar.getVisibility() == View.VISIBLE);
    }
}
