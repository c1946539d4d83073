/*
 * Shows the storage locations that downloads can go to, lets the user pick one, and can move every
 * file from the other storages into the chosen one. Each resume, and each storage broadcast, posts
 * a CheckTargetTask. If nothing is downloading or syncing two seconds later, it rebuilds the list.
 * Otherwise it registers a ContentsObserver on the download service and purchase managers, which
 * rechecks after relevant notifications until both are idle, then unregisters and posts a refresh.
 * Picking a row validates the path, saves it as a preference and finishes. The move button leads
 * from a confirm dialog to a progress dialog and a background MoveTask, which checks the shared
 * volatile cancelRequested flag between files.
 */
package com.talbeza.android.sh_onepiece.preference;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.app.CustomActivity;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadServiceManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.ObserverNotificationInfo;
import com.talbeza.android.sh_onepiece.common.StorageType;
import com.talbeza.android.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class SettingDownloadTargetActivity extends CustomActivity {

    /**
     * Filled in onCreate; used only to persist the chosen path under setting_key_download_target.
     */
    private PublisPreferenceManager          prefManager          = null;
    private MGDownloadManager         downloadManager;
    private MGDownloadServiceManager  downloadServiceManager;
    private MGDialogManager           dialogManager;
    private MGPurchaseContentsManager purchaseContentsManager;

    // 汎用のストレージ接続変化イベントのレシーバ
    private BroadcastReceiver   storageReceiver = null;

    /**
     * Created with the activity on the main thread, so every runnable posted here runs on the UI
     * thread; onDestroy drops any still pending.
     */
    private final Handler handler = new Handler();

    /**
     * Also used as the lock object, so the UI-thread rebuild in refreshTargetList and the
     * worker-thread scan in moveAllFiles don't overlap.
     */
    private DownloadTargetItemListAdapter adapter;
    private ListView targetList = null;

    // ストレージ無効の場合に表示するダイアログ
    private AlertDialog invalidStorageDialog = null;
    /**
     * True from onResume until onPause; showInvalidStorageDialog checks it so the dialog only
     * appears while the screen is in front.
     */
    private boolean resumed = false;

    /**
     * Set by the first Back press while the current target is invalid, which is then swallowed; a
     * second press finishes the screen. Every list rebuild clears it again.
     */
    private boolean backKeyGuarded = false;

    // ファイル移動時に使用
    private AlertDialog moveConfirmDialog = null;
    private ProgressDialog progressDialog = null;
    /**
     * Volatile because MoveCancelListener writes it on the UI thread while moveAllFiles reads it
     * on the AsyncTask worker thread; moveAllFiles resets it to false at the start.
     */
    private volatile boolean cancelRequested = false;
    /**
     * Holds the label of the target row, set by moveAllFiles; it is set to null after an
     * IOException so showMoveError falls back to its generic message.
     */
    private volatile String movingTargetPath = "";

    // 監視中のオブザーバ
    private final List<ContentsObserver> contentsObservers = new ArrayList<ContentsObserver>();

    // ターゲット領域表示用のViewアイテム
    static class DownloadTargetItem {
        /**
         * Two, one per ViewType constant, matching the ordinals that getItemViewType returns.
         */
        public static final int VIEW_TYPE_COUNT = ViewType.values().length;
        private final String label;
        private final String path;
        private final Context context;
        private final ViewType viewType;
        /**
         * Rows with this flag get a running number appended to their label and are counted by
         * nextItemNumber.
         */
        private final boolean numbered;
        private final boolean enabled;

        enum ViewType {
            NamePlate,
            Item
        }

        public DownloadTargetItem(Context context, String label, String path, ViewType viewType, boolean numbered, boolean enabled) {
            this.context  = context;
            this.label    = label;
            this.path     = path;
            this.viewType = viewType;
            this.numbered = numbered;
            this.enabled  = enabled;
        }

        public String getLabel() {
            return label;
        }

        public int getViewTypeOrdinal() {
            return viewType.ordinal();
        }

        public boolean isEnabled() {
            return enabled;
        }

        public String getPath() {
            return path;
        }

        /**
         * Reuses the passed view when it is not null, otherwise inflates the layout for this row's
         * type. ListView only hands back a view of the same type, because the adapter reports
         * getItemViewType. Item rows show the label, a colour for the enabled state, the free
         * space, and a checkbox that is visible only for the current download target.
         */
        public View getView(View view) {
            switch (viewType) {
                case NamePlate: {
                    if (view == null) {
                        LayoutInflater inflater =
                            (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        view = inflater.inflate(R.layout.setting_preference_category, null);
                    }
                    final String labelText = getLabel();
                    TextView labelView = (TextView) view.findViewById(R.id.pref_title);
                    if (labelView != null && labelText != null) {
                        labelView.setText(labelText);
                    }
                } break;
                case Item: {
                    if (view == null) {
                        LayoutInflater inflater =
                            (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        view = inflater.inflate(R.layout.setting_checkmark_twolines_item, null);
                    }
                    final String labelText = getLabel();
                    final TextView labelView = (TextView) view.findViewById(android.R.id.title);
                    if (labelView != null && labelText != null) {
                        labelView.setText(labelText);
                    }
                    final boolean enableFlag = isEnabled();
                    // Looks up the same android.R.id.title view as the label, so the enabled or
                    // disabled colour is applied to the title text.
                    final TextView linkView = (TextView) view.findViewById(android.R.id.title);
                    if (linkView != null) {
                        if (enableFlag) {
                            linkView.setTextColor(context.getResources().getColor(R.color.setting_enable));
                        } else {
                            linkView.setTextColor(context.getResources().getColor(R.color.setting_disable));
                        }
                    }
                    final String targetPath = getPath();
                    {
                        final TextView dateView = (TextView) view.findViewById(R.id.freesize);
                        if (dateView != null) {
                            final String freeSize =  MGFileManager.getFreeSizeText(context, targetPath);
                            // Builds text of the form "(" + freesize label + ":" + free size +
                            // ")".
                            dateView.setText("("+context.getString(R.string.setting_download_target_freesize) + ":" + freeSize+")");
                        }
                    }
                    final String currentPath = MGFileManager.getDownloadTargetPath();
                    final CheckBox checkBox = (CheckBox) view.findViewById(R.id.setting_check_box);
                    // Compared against the live preference on every bind, so after the target
                    // changes a rebuild or rebind moves the checkmark to the right row.
                    if (getPath().equals(currentPath)) {
                        checkBox.setVisibility(View.VISIBLE);
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setVisibility(View.GONE);
                    }
                } break;

                default: Log.e("PUBLIS", "SettingDownloadTargetActivity:DownloadTargetItem#getView mViewType invalid");
            }
            return view;
        }

    }

    /**
     * Items are only appended by createListItems, so callers must call clearItems first or rows
     * will be duplicated.
     */
    private class DownloadTargetItemListAdapter extends BaseAdapter {

        private final ArrayList<DownloadTargetItem> items = new ArrayList<DownloadTargetItem>();

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public DownloadTargetItem getItem(int location) {
            return items.get(location);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns the ViewType ordinal, which is always within 0 to VIEW_TYPE_COUNT - 1, as
         * BaseAdapter expects.
         */
        public int getItemViewType(int position) {
            return items.get(position).getViewTypeOrdinal();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DownloadTargetItem item = items.get(position);
            return item.getView(convertView);
        }

        public int getViewTypeCount() {
            return DownloadTargetItem.VIEW_TYPE_COUNT;
        }

        /**
         * Rows reported disabled here can't be clicked; createListItems builds every row with
         * enabled set to true.
         */
        public boolean isEnabled(int position) {
            DownloadTargetItem item = items.get(position);
            return item.isEnabled();
        }

        public void clearItems() {
            items.clear();
        }

        /**
         * Counts the numbered rows already in the list and adds one. For example, with two
         * numbered external rows present, the next number is 3.
         */
        private int nextItemNumber() {
            int numberedItemCount = 0;
            for (DownloadTargetItem item : items) {
                // DownloadTargetItemのnumbered要素がtrueならカウント
                if (item.numbered) {
                    numberedItemCount++;
                }
            }
            return numberedItemCount + 1;
        }

        /**
         * 表示用のDownloadTargetItemオブジェクトを生成 *
         */
        public void createListItems() {

            // 利用可能なストレージタイプを取得
            StorageType[] storageTypes = MGFileManager.getAvailableStorageTypes();

            // 結果一覧を構築
            Set<String> uniquePaths = new HashSet<String>();
            for (StorageType storageType : storageTypes) {
                // Computed once per storage type before that type's rows are added, then
                // incremented for each numbered row, so the numbers run on across types.
                int counter = nextItemNumber();

                List<DownloadTargetItem> storageItems = new ArrayList<DownloadTargetItem>();
                List<String> paths;
                paths = MGFileManager.getStoragePathsOf(storageType, true);
                // The label prefix and the numbered flag come from the static maps keyed by
                // storage type.
                final String prefix = getString(storagePrefixes.get(storageType));
                final boolean numbered = storageWritableFlags.get(storageType);
                if(paths == null){
                    Log.e("PUBLIS", "SettingDownloadTargetActivity:error DownloadTargetItemListAdapter#createListItems paths = null");
                } else{
                    for (String path : paths) {
                        // DIR_SUFFIX is stripped first, then SUB_DIR_SUFFIX, so paths that differ
                        // only by these trailing suffixes share one key. Only the first such path,
                        // in storage-type order, gets a row, and that row keeps the unstripped
                        // path.
                        String uniqueKey = path;
                        // 末尾の接尾辞を取り除く
                        if (uniqueKey.endsWith(MGFileManager.DIR_SUFFIX)) {
                            uniqueKey = uniqueKey.substring(0, uniqueKey.length() - MGFileManager.DIR_SUFFIX.length());
                        }
                        // 末尾の接尾辞を取り除く
                        if (uniqueKey.endsWith(MGFileManager.SUB_DIR_SUFFIX)) {
                            uniqueKey = uniqueKey.substring(0, uniqueKey.length() - MGFileManager.SUB_DIR_SUFFIX.length());
                        }

                        // 取得したディレクトリが,既に取得済みのディレクトリと重複していないかチェック
                        if (!uniquePaths.contains(uniqueKey)) {
                            uniquePaths.add(uniqueKey);
                        } else{
                            continue;
                        }

                        // For example, a DEFAULT path gets just its prefix, while two EXTERNAL
                        // paths get the external prefix followed by 1 and 2 (or later numbers if
                        // numbered rows already exist).
                        StringBuilder labelBuffer = new StringBuilder(prefix);
                        if (numbered) {
                            labelBuffer.append(counter++);
                        }

                        final DownloadTargetItem item = new DownloadTargetItem(SettingDownloadTargetActivity.this, labelBuffer.toString(), path, DownloadTargetItem.ViewType.Item, numbered, true);
                        storageItems.add(item);
                    }
                }

                // Each type's rows are appended as a block after that type's loop, in the order
                // getAvailableStorageTypes returns.
                items.addAll(storageItems);
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.prefManager = PublisPreferenceManager.getInstance();
        PBApplication application = ((PBApplication) getApplication());
        this.downloadManager        = application.getDownloadManager();
        this.downloadServiceManager = application.getDownloadServiceManager();
        this.dialogManager          = new MGDialogManager(this);
        this.purchaseContentsManager = application.getPurchaseContentsManager();

        setContentView(R.layout.setting_download_target);
        ((TextView) findViewById(android.R.id.title)).setText(getString(R.string.setting_download_target));

        adapter = new DownloadTargetItemListAdapter();
        targetList = (ListView) findViewById(R.id.setting_download_target_item);
        targetList.setAdapter(adapter);
        // A valid choice is saved only when it differs from the current one, and the screen
        // finishes either way. An invalid choice leaves the preference alone, shows the
        // invalid-storage dialog and rebuilds the list.
        targetList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                final ListView listView = (ListView) parent;
                final DownloadTargetItem item = (DownloadTargetItem) listView.getItemAtPosition(position);
                final String currentPath = MGFileManager.getDownloadTargetPath();
                // Passing true checks against the enabled storage paths and asks isStorageUsable
                // to report a problem.
                if (checkStorageTarget(item.getPath(), true)) {
                        if (!currentPath.equals(item.getPath())) {
                            // ダウンロード先をprefManagerに保存する
                            prefManager.putValue(R.string.setting_key_download_target, item.getPath());
                            prefManager.commit();
                            Toast.makeText(getApplicationContext(), R.string.setting_download_target_target_changed, Toast.LENGTH_SHORT).show();
                        } // 現在の設定と異なる場合のみ上書きする。
                    finish();
                } else {
                    showInvalidStorageDialog();
                    // 一覧の表示を意図的に更新
                    refreshTargetList();
                    // Cleared so the next Back press is guarded afresh against the still-invalid
                    // target.
                    backKeyGuarded = false;
                }
            }
        });
        // 戻るボタン
        findViewById(R.id.setting_download_target_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 本端末のBackKeyイベントと同じ処理を行う。
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.dialogManager.dismissProgress();
        // Iterates over a copy because removeObserver removes entries from contentsObservers,
        // which would break iteration over the live list.
        for (ContentsObserver observer : new ArrayList<ContentsObserver>(contentsObservers)) {
            removeObserver(observer);
        }
        // A null token removes every pending CheckTargetTask, observer task and delayed check, so
        // none runs after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Backキーが押されたときの処理 *
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is only intercepted while the saved target fails checkStorageTarget. The first
        // press sets the guard, shows a toast and is consumed. The second sends the finish-request
        // broadcast and finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 現在の設定が有効かどうかを調べる
            if (!checkStorageTarget(MGFileManager.getDownloadTargetPath(), true)) {
                // バックキーを無効状態にするかどうかをチェックする
                if(backKeyGuarded) {
                    // 　以後はバックキーをブロックせず、終了要求を通知して終了する。
                    Context context = getApplicationContext();
                    Intent intent = new Intent("com.talbeza.android.sh_onepieceStorageManager.ACTION_STORAGE_UPDATE_RESULT_FINISH_REQUEST");
                    // setPackage limits delivery of the broadcast to receivers in this app's own
                    // package.
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                    finish();
                } else {
                    backKeyGuarded = true;
                    // バックキーのイベント化を無効化する。
                    Toast.makeText(getApplicationContext(), R.string.setting_download_target_backkey_guard_message, Toast.LENGTH_SHORT).show();
                    // Returning true consumes the key, so super.onKeyDown never sees this press.
                    return true;
                }
            }
        }
        // Reached for other keys, for a valid target, and after the guarded finish.
        return super.onKeyDown(keyCode, event);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onPause()
     */
    protected void onPause() {
        // Cleared first so an observer refresh that runs while paused won't open the
        // invalid-storage dialog.
        resumed = false;
        // ストレージ無効ダイアログが表示されていれば閉じる
        if(invalidStorageDialog != null && invalidStorageDialog.isShowing()){
            invalidStorageDialog.dismiss();
        }
        // Nulled even when the dialog wasn't showing, so the next showInvalidStorageDialog call
        // starts fresh.
        invalidStorageDialog = null;
        super.onPause();
        // レシーバの登録を解除
        if (storageReceiver != null) {
            // Pairs with the registerReceiver in onResume; each resume registers a new receiver,
            // so each pause must unregister it.
            unregisterReceiver(storageReceiver);
            storageReceiver = null;
        }
        ((PBApplication) getApplication()).getFileManager().setSettingScreenActive(false);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    protected void onResume() {
        // Each resume runs a fresh target check, since storage may have changed while the screen
        // was hidden.
        resumed = true;
        ((PBApplication) getApplication()).getFileManager().setSettingScreenActive(true);
        super.onResume();
        // ダウンロード先の再チェック
        handler.post(new CheckTargetTask(this));
        storageReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // Any storage change broadcast runs the same check as a resume.
                scheduleRefresh();
            }
        };
        registerReceiver(storageReceiver, MGFileManager.getStorageChangeIntentFilter());
    }

    /**
     * ストレージターゲットを検査する *
     */
    private boolean checkStorageTarget(String path, boolean notifyInvalid) {
        // notifyInvalid chooses between enabled and all storage paths, and is also passed to
        // isStorageUsable. The path must be in the list and be usable. Every caller in this file
        // passes true.
        final List<String> storagePathList;
        if (notifyInvalid) {
            storagePathList = MGFileManager.getEnabledStoragePaths();
        } else {
            storagePathList = MGFileManager.getAllStoragePaths();
        }

        // パスの検査
        if (!storagePathList.contains(path)) {
            return false;
        }

        // 利用可否チェック
        if (!MGFileManager.isStorageUsable(path, notifyInvalid)) {
            return false;
        }
        return true;
    }

    /**
     * Rebuilds the rows under the adapter lock and then notifies the ListView. After that, the
     * move button's state is set from the launching intent; with no extras, the button is left as
     * the layout defines it.
     */
    private void refreshTargetList() {
        synchronized (adapter) {
            adapter.clearItems();
            adapter.createListItems();
        }
        adapter.notifyDataSetChanged();

        final Button overdraw_layer = (Button) findViewById(R.id.setting_download_target_all_move);

        final Intent intent = getIntent();
        if(intent.getExtras() != null) {
            // getBoolean returns false when the key is absent. The move button is offered only if
            // the "Setting" extra is true or the "data" extra equals "Setting".
            final boolean isSettingMenu = intent.getExtras().getBoolean("Setting");

            if(!"Setting".equals(intent.getExtras().getString("data")) && !isSettingMenu) {
                // 設定画面以外からの起動時は移動ボタンを無効化する。
                overdraw_layer.setVisibility(View.INVISIBLE);
                overdraw_layer.setEnabled(false);
            } else {
                // The button needs at least two rows. For example, one row gives 1,
                // which is below 2, so the button is hidden.
                if(adapter.items.size() < 2) {
                    // 移動先の候補が足りない場合は移動ボタンを無効化する。
                    overdraw_layer.setVisibility(View.INVISIBLE);
                    overdraw_layer.setEnabled(false);
                } else {
                    overdraw_layer.setVisibility(View.VISIBLE);
                    overdraw_layer.setEnabled(true);
                    overdraw_layer.setText(R.string.setting_download_target_all_move);
                    overdraw_layer.setOnClickListener(new MoveClickListener(SettingDownloadTargetActivity.this));
                }
            }
        }
    }

    /**
     * String resource for the label prefix of each storage type. The double-brace initializer
     * fills the map once, when the class loads.
     */
    public static final Map<StorageType, Integer> storagePrefixes = new EnumMap<StorageType, Integer>(StorageType.class) {
        {
            this.put(StorageType.DEFAULT, R.string.setting_download_target_prefix_default);
            this.put(StorageType.EXTERNAL, R.string.setting_download_target_prefix_external);
        }
    };

    /**
     * createListItems uses this value as the numbered flag, so EXTERNAL rows get a running number
     * and DEFAULT rows don't.
     */
    public static final Map<StorageType, Boolean> storageWritableFlags = new EnumMap<StorageType, Boolean>(StorageType.class){
        {
            this.put(StorageType.DEFAULT, false);
            this.put(StorageType.EXTERNAL, true);
        }
    };

    /**
     * Storage broadcasts run the same check as onResume, on the handler thread.
     */
    private void scheduleRefresh() {
        handler.post(new CheckTargetTask(this));
    }

    /**
     * Shows a progress message, then checks after 2000 ms. If nothing is downloading or syncing,
     * it closes the progress and rebuilds the list. Otherwise it starts observing, and the
     * progress stays up until ObserverRefreshTask dismisses it.
     */
    private class CheckTargetTask implements Runnable {
        private final SettingDownloadTargetActivity activity;

        public CheckTargetTask(final SettingDownloadTargetActivity activity){
            this.activity = activity;
        }
        @Override
        public void run() {
            // 確認中のプログレスを表示する
            dialogManager.showProgress(null, getString(R.string.setting_download_target_checking_target), false);
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (canMoveNow()) {
                        dialogManager.dismissProgress();
                        refreshTargetList();
                        backKeyGuarded = false;
                    } else {
                        activity.startObserving();
                    }
                }
            }, 2000);
        }
    }

    /**
     * Turns manager notifications into a debounced recheck. Notifications for in-progress work are
     * ignored; any other notification, including null data, reschedules moveRunnable 500 ms later.
     */
    private class ContentsObserver implements Observer {

        private final SettingDownloadTargetActivity activity;
        // 不要な遅延リフレッシュを発生させないためにフィールドとして保持
        private final Runnable moveRunnable;
        private final Runnable refreshRunnable;

        public ContentsObserver(final SettingDownloadTargetActivity activity) {
            this.activity = activity;
            this.refreshRunnable = new ObserverRefreshTask(this);
            this.moveRunnable = new ObserverMoveTask(this);
        }

        public void update(final Observable observable, final Object data) {
            // Ignores download notifications other than DOWNLOADED, content-list notifications
            // that report no update, and image-task notifications other than TASK_END. Null data
            // or any other type is handled.
            if ( (data instanceof ObserverNotificationInfo &&
                  ((ObserverNotificationInfo)data).type == ObserverNotificationInfo.ObserverType.DOWNLOADING_OBSERVER &&
                  ((ObserverNotificationInfo)data).downloadingInfo.notifyType != ObserverNotificationInfo.DownloadingInfo.NotifyType.DOWNLOADINGINFO_DOWNLOADED)
               || (data instanceof ObserverNotificationInfo &&
                   ((ObserverNotificationInfo)data).type == ObserverNotificationInfo.ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER &&
                   !((ObserverNotificationInfo)data).contentsListInfo.updated)
               || (data instanceof ObserverNotificationInfo &&
                   ((ObserverNotificationInfo)data).type == ObserverNotificationInfo.ObserverType.GET_IMAGE_TASK_OBSERVER &&
                   ((ObserverNotificationInfo)data).getImageTaskInfo.notificationType != ObserverNotificationInfo.GetImageTaskInfo.GetImageTaskNotificationType.TASK_END)
            ) {
                return;
            }
            // 遅延して状態を確認する
            handler.removeCallbacks(moveRunnable);
            handler.postDelayed(moveRunnable, 500);
        }
    }

    /**
     * Registers a new observer with both managers, then clears download state on the next handler
     * pass. On the pass after that, it calls update(null, null), which passes the filter and
     * schedules the first check. The caller ignores the returned value.
     */
    private boolean startObserving() {
        final ContentsObserver observer = new ContentsObserver(this);

        contentsObservers.add(observer);
        downloadServiceManager.addObserver(observer);
        purchaseContentsManager.addObserver(observer);

        handler.post(new Runnable() {
            public void run() {
                clearDownloadState();
                handler.post(new Runnable() {
                    public void run() { 
                        observer.update(null, null);
                    }
                });
            }
        });
        return false;
    }

    /**
     * Unregisters from both managers; called once the work is idle, and for every remaining
     * observer in onDestroy.
     */
    private void removeObserver(final Observer observer) {
        contentsObservers.remove(observer);
        downloadServiceManager.deleteObserver(observer);
        purchaseContentsManager.deleteObserver(observer);
    }

    /**
     * Moving and refreshing wait until no download is running and the purchase manager is not
     * syncing.
     */
    private boolean canMoveNow() {
        return !downloadManager.isDownloading() && !purchaseContentsManager.isSyncing();
    }

    private void clearDownloadState() {
        this.downloadManager.clearDownloadState();
        this.purchaseContentsManager.clearContentsState();
    }

    /**
     * Shows the dialog only while resumed, while no such dialog is already showing, and while the
     * saved target still fails the check.
     */
    private void showInvalidStorageDialog() {
        // 画面が表示されているときにのみ、ダイアログを表示する。
        if (resumed && (invalidStorageDialog == null || !invalidStorageDialog.isShowing()) && !checkStorageTarget(MGFileManager.getDownloadTargetPath(), true)) {
            // 致命的なストレージ設定の場合ダイヤログを表示
            this.invalidStorageDialog = MGDialogManager.showMessageDialogWithCancel(this, getString(R.string.setting_download_target_invalid_storage), getString(R.string.dialog_ok), false, null);
            // Clearing the field on dismiss lets a later call show the dialog again.
            this.invalidStorageDialog.setOnDismissListener(new InvalidStorageDismissListener(this));
        }
    }

    // ----- ファイル移動の実装 ----- //
    private class MoveClickListener implements View.OnClickListener {
        private final SettingDownloadTargetActivity activity;

        public MoveClickListener(final SettingDownloadTargetActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            showMoveConfirmDialog();
        }
    }

    /**
     * Only the OK result starts the move; the other button just closes the dialog.
     */
    private class MoveConfirmListener implements MGDialogManager.TwinBtnAlertDlgListener {
        private final SettingDownloadTargetActivity activity;

        public MoveConfirmListener(final SettingDownloadTargetActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResult(final boolean isOk) {
            if (isOk) {
                startMoving();
            }
        }
    }

    private class MoveDialogDismissListener implements DialogInterface.OnDismissListener {
        private final SettingDownloadTargetActivity activity;

        public MoveDialogDismissListener(final SettingDownloadTargetActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDismiss(final DialogInterface dialog) {
            // Clearing the reference re-enables the guard at the top of showMoveConfirmDialog, so
            // repeated taps never stack confirm dialogs.
            moveConfirmDialog = null;
        }
    }

    private void showMoveConfirmDialog() {
        if (this.moveConfirmDialog != null) {
            return;
        }

        // 表示用のラベルを取得する。
        String label = "";
        // Every row is checked. If no row matches the current
        // target, the label stays empty.
        for (int i = 0; i < targetList.getAdapter().getCount(); i++) {
            final DownloadTargetItem item = (DownloadTargetItem) targetList.getItemAtPosition(i);
            if (item.getPath().equals(MGFileManager.getDownloadTargetPath())) {
                label = item.getLabel();
                break;
            }
        }
        // The current target's label is placed into the confirmation message.
        this.moveConfirmDialog = MGDialogManager.showTwinButtonDialog(this,
                this.getString(R.string.setting_download_target_all_move_message, label),
                this.getString(R.string.setting_download_target_yes), this.getString(R.string.setting_download_target_no),
                new MoveConfirmListener(this));
        this.moveConfirmDialog.setOnDismissListener(new MoveDialogDismissListener(this));
    }

    private class MoveProgressDismissListener implements DialogInterface.OnDismissListener {
        private final SettingDownloadTargetActivity activity;

        public MoveProgressDismissListener(final SettingDownloadTargetActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDismiss(final DialogInterface dialog) {
            progressDialog = null;
        }
    }

    /**
     * Shows a cancelable spinner whose cancel sets the cancel flag and whose dismiss clears
     * progressDialog, then runs the move on an AsyncTask.
     */
    private void startMoving() {
        // プログレスダイアログの表示
        progressDialog = MGDialogManager.createCancelableProgressDialog(this,
                this.getString(R.string.setting_download_target_moving_message), true, new MoveCancelListener(this));
        progressDialog.setOnDismissListener(new MoveProgressDismissListener(this));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        new MoveTask(this).execute();
    }

    private class MoveCancelListener implements DialogInterface.OnCancelListener {
        private final SettingDownloadTargetActivity activity;

        public MoveCancelListener(final SettingDownloadTargetActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel(final DialogInterface dialog) {
            onMoveCancelled();
        }
    }

    private void onMoveCancelled() {
        // moveAllFiles checks this flag before each file, so a copy already under way finishes
        // first.
        this.cancelRequested = true;
        // きりのいいタイミングで処理を中断するが、すぐに処理が止まるわけではない。
        MGDialogManager.showMessageDialog(this, this.getString(R.string.setting_download_target_move_cancel),
                this.getString(R.string.dialog_ok), null);
    }

    /**
     * 移動先以外のストレージのファイルをすべて移動する *
     */
    private class MoveTask extends AsyncTask<Void, Void, Boolean> {
        private final SettingDownloadTargetActivity activity;

        public MoveTask(final SettingDownloadTargetActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Download and content state are cleared before any file is copied.
            clearDownloadState();

            // 移動処理のスレッド優先度を上げる
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            return moveAllFiles();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A cancelled run that otherwise succeeded shows no completion message, because
            // onMoveCancelled already showed one.
            if (result) {
                if (!isMoveCancelled()) {
                    showMoveComplete();
                }
            } else {
                showMoveError(getMovingTargetPath());
            }
        }
    }

    /**
     * Runs on the worker thread. It finds the current target row under the adapter lock, then
     * takes every storage path other than the target as a source. Each top-level entry is copied
     * and then deleted, but only if the target's free space is at least the entry's size. The
     * result is false after a space shortage or an IOException.
     */
    private boolean moveAllFiles() {
        cancelRequested = false;
        List<String> sourceDirs = new ArrayList<String>();
        boolean succeeded = true;
        // Stays empty if no row matches the current target.
        String targetDir = "";

        synchronized (adapter) {
            for (int i = 0; i < targetList.getAdapter().getCount(); i++) {
                final DownloadTargetItem item = (DownloadTargetItem) targetList.getItemAtPosition(i);
                if (item.getPath().equals(MGFileManager.getDownloadTargetPath())) {
                    targetDir = item.getPath();
                    movingTargetPath = item.getLabel();
                    break;
                }
            }
        }

        for (String path : MGFileManager.getAllStoragePaths()) {
            if (!path.equals(MGFileManager.getDownloadTargetPath())) {
                sourceDirs.add(path);
            }
        }

        for (String sourceDir : sourceDirs) {
            final File[] files = new File(sourceDir).listFiles();
            // listFiles returns null when the source isn't a readable directory; such sources are
            // skipped.
            if (files == null) {
                continue;
            }
            for (File file : files) {
                // キャンセル要求があれば中断する
                if (cancelRequested) {
                    // Leaves only the current source directory; the next source hits this check on
                    // its first entry and stops at once.
                    break;
                }

                try {
                    // 空き容量が移動対象ファイルサイズ以上あれば移動を試みる
                    if (FileUtils.getFreeSpace(targetDir) >= MGFileManager.getSize(file)) {
                        // The delete comes after the copy, so a failed copy throws first and
                        // leaves the source entry in place.
                        MGFileManager.copy(file.getAbsolutePath(), targetDir);
                        MGFileManager.deleteFile(file.getAbsolutePath());
                    } else {
                        succeeded = false;
                        break;
                    }
                } catch (IOException ce) {
                    // Nulling the label makes showMoveError use the generic message instead of the
                    // target-specific one.
                    movingTargetPath = null;
                    succeeded = false;
                    break;
                }
            }
        }

        return succeeded;
    }

    private boolean isMoveCancelled() {
        return cancelRequested;
    }

    /**
     * Closes the spinner before the message; progressDialog may already be null if the user
     * cancelled.
     */
    private void showMoveComplete() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        MGDialogManager.showMessageDialog(this, this.getString(R.string.setting_download_target_move_complete),
                this.getString(R.string.dialog_ok), null);
    }

    private String getMovingTargetPath() {
        return movingTargetPath;
    }

    private void showMoveError(final String label) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // A null or empty label, from an IOException or from no matching row, gives the generic
        // error; otherwise the message names the target's label.
        if (label == null || "".equals(label)) {
            MGDialogManager.showMessageDialog(this,
                    this.getString(R.string.setting_download_target_move_etc_error), this.getString(R.string.dialog_ok),
                    null);
        } else {
            MGDialogManager.showMessageDialog(this,
                    this.getString(R.string.setting_download_target_move_error,
                                   label),
                                   this.getString(R.string.dialog_ok), null);
        }
    }

    /**
     * Last step of the observing cycle: it closes the progress from CheckTargetTask, rebuilds the
     * list, clears the Back guard, and shows the invalid-storage dialog unless the activity is
     * finishing.
     */
    private class ObserverRefreshTask implements Runnable {
        private final ContentsObserver observer;

        public ObserverRefreshTask(final ContentsObserver observer) {
            this.observer = observer;
        }

        // 一覧を再表示する。
        public void run() {
            dialogManager.dismissProgress();
            // リフレッシュ
            refreshTargetList();
            backKeyGuarded = false;

            // 画面が終了間際ではないことを保証
            if (!observer.activity.isFinishing()) {
                // ストレージ無効ダイアログの表示
                showInvalidStorageDialog();
            }
        }
    }

    /**
     * Clears state and returns while work is still running; the observer stays registered, so the
     * next relevant notification schedules another try. Once idle, it unregisters and posts a
     * single refresh.
     */
    private class ObserverMoveTask implements Runnable {
        private final ContentsObserver observer;

        public ObserverMoveTask(final ContentsObserver observer) {
            this.observer = observer;
        }

        @Override
        public void run() {
            clearDownloadState();
            if (!canMoveNow()) {
                return;
            }
            removeObserver(observer);
            // Removing before posting keeps a refresh at most once in the queue for this observer.
            handler.removeCallbacks(observer.refreshRunnable);
            handler.post(observer.refreshRunnable);
        }
    }

    private class InvalidStorageDismissListener implements DialogInterface.OnDismissListener {
        private final SettingDownloadTargetActivity activity;

        public InvalidStorageDismissListener(final SettingDownloadTargetActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDismiss(final DialogInterface dialog) {
            // Clearing the field lets showInvalidStorageDialog show the dialog again later.
            invalidStorageDialog = null;
        }
    }
}
