/*
 * Runs the bookshelf screen: it shows the current Bookshelf from BookshelfDB in a grid or a list,
 * lets the user swipe between shelves, search, sort, select books to add to or remove from
 * shelves, and start downloads. A full rebuild through refreshShelf first shows the empty
 * defaultShelf, then a GenerateShelfTask loads, sorts and filters a copy of the shelf off the main
 * thread and copies it back in onPostExecute. Sync, contents and data-set observers are registered
 * in onResume and removed in onPause, and they post their view work to one Handler whose delayed
 * messages debounce shelf-change checks and search refreshes. State shared across these paths
 * lives in fields such as currentShelf, searchString and shelfSnapshot, and in the static
 * ShelfState.
 */
package com.talbeza.android.sh_onepiece.bookshelf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.app.CustomActivity;
import com.talbeza.android.sh_onepiece.common.ContentsInfo;
import com.talbeza.android.sh_onepiece.common.ContentsListStatus;
import com.talbeza.android.sh_onepiece.common.DownloadPlan;
import com.talbeza.android.sh_onepiece.common.MGAccountManager;
import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadServiceManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.NetworkConnection;
import com.talbeza.android.sh_onepiece.common.ObserverNotificationInfo;
import com.talbeza.android.sh_onepiece.preference.AccountAuthActivity;
import com.talbeza.android.sh_onepiece.preference.PublisPreferenceManager;
import com.talbeza.android.sh_onepiece.store.StoreUtils;
import com.talbeza.android.sh_onepiece.sync.SyncConfig;
import com.talbeza.android.sh_onepiece.sync.SyncManager;
import com.talbeza.android.sh_onepiece.sync.SyncNotifyData;
import com.talbeza.android.sh_onepiece.util.ContentsDeleteTaskBase;
import com.talbeza.android.sh_onepiece.util.CoverUtils;
import com.talbeza.android.sh_onepiece.util.EulaTools;
import com.talbeza.android.sh_onepiece.widget.CustomProgressBarLayout;
import com.talbeza.android.sh_onepiece.widget.PopupOptionMenu;
import com.talbeza.android.util.AnimationUtils;
import com.talbeza.android.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as its own listener for the list and grid adapters, both search fields, the toolbar buttons
 * and the slide layout, so each callback lands in the shelf-state methods further down rather than
 * in separate listener objects.
 */
public class ShelfActivity extends CustomActivity implements BookListAdapter.OnButtonClickListener, AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher, BookGridAdapter.OnItemClickListener, PseudoSlideLayout.SlideAnimationListener {

    /**
     * Root of the shelf layout; setContentView swaps it with the menu, shelf-list and edit views,
     * and many checks use mainView.isShown() to tell whether the shelf itself is on screen.
     */
    public View mainView;

    public Button addButton;
    public Button deleteButton;

    public TextView shelfNameText;

    public ImageView scrollIndicatorRight;
    public ImageView scrollIndicatorLeft;

    /**
     * Toggled by the offline view-mode buttons in onClick, written to preferences and passed on to
     * pseudoSlideLayout.
     */
    public boolean contentViewModeOn = false;

    /**
     * Steps down as the guide is shown: any view-mode toggle at 2 shows the guide and sets 1, a
     * toggle that switches the mode on at 1 shows it again and sets 0, and 0 shows nothing more.
     */
    public int guideState = 0;

    public BookGridView gridView;

    public BookGridAdapter gridAdapter;

    public BookListView listView;

    public BookListAdapter listAdapter = null;

    public BookshelfListView shelfListView;

    public MenuView sortMenuView;

    public MenuView functionMenuView;

    public BookshelfEditView editView = null;

    public MGFileManager fileManager = null;
    public MGPurchaseContentsManager purchaseManager = null;
    public MGDatabaseManager databaseManager = null;
    public MGDownloadServiceManager downloadServiceManager = null;
    public MGAccountManager accountManager = null;
    public SyncManager syncManager = null;
    public NetworkConnection networkConnection = null;

    /**
     * Text shared by both search fields; an empty string means no search. GenerateShelfTask reads
     * this field in the background only when it reaches its search step, so whatever the text is
     * at that moment is applied.
     */
    public String searchString = "";

    /**
     * True between onResume and onPause; dataSetObserver drops every change while it is false.
     */
    public boolean resumed = false;

    /**
     * Copy of currentShelf taken by refreshShelf before each rebuild.
     * GenerateShelfWhenShelfChangedTask compares it with a fresh load to decide between a full
     * rebuild and a light update; when it is null that task always reports a change.
     */
    public Bookshelf shelfSnapshot = null;
    /**
     * Shelf whose books the adapters show; switchShelf and loadShelfAt replace it, and task
     * callbacks on the main thread update it in place.
     */
    public Bookshelf currentShelf;

    public View gridCloudLayout;
    public View listCloudLayout;

    public ImageView gridCloudButton;
    public ImageView listCloudButton;

    public View gridViewModeButton = null;
    public View listViewModeButton = null;

    public PseudoSlideLayout pseudoSlideLayout;

    /**
     * Handed out through the static getBatchDownload accessor below.
     */
    public BookshelfBatchDownload batchDownload = new BookshelfBatchDownload();

    public CustomProgressBarLayout progressBar;

    public EditText gridSearchText;
    public EditText listSearchText;

    public BookshelfDB bookshelfDb;

    /**
     * Empty placeholder with no id, shown while a real shelf is generated; updateShelfView never
     * marks it as searching, and refreshShelf gives it the current shelf's type first.
     */
    public Bookshelf defaultShelf;

    /**
     * Load, sort and search task currently running, or null; cancelGenerateTask cancels and clears
     * it, and startRefreshTask reads its step to decide whether to replace it.
     */
    public GenerateShelfTask generateTask = null;

    /**
     * Search-only task from startRefreshTask; starting a new one cancels the previous one.
     */
    public GenerateShelfTask refreshTask = null;

    /**
     * At most one shelf-changed comparison runs at a time, because startShelfChangedTask cancels
     * this one before creating the next.
     */
    public GenerateShelfWhenShelfChangedTask shelfChangedTask = null;

    /**
     * Created in onCreate on the main thread; message 1 re-checks the shelf after data changes and
     * message 2 reruns the search, both sent with a delay so bursts of events collapse into one
     * run.
     */
    public Handler handler;

    /**
     * Set from FLAG_DEBUGGABLE in onCreate; gates the extra function-menu entries and the genre
     * and free-order sorts.
     */
    public boolean debuggable = false;

    /**
     * These three flags each record one reason for the progress bar; hideProgress hides the bar
     * only after all three are false again.
     */
    public boolean contentUpdateProgress = false;

    public boolean syncProgress = false;

    public boolean generateListProgress = false;

    /**
     * True until the first updateCloudButton call, which is the only call that can run the
     * slide-in animation.
     */
    public boolean cloudButtonFirstShow = true;

    /**
     * Set when BookshelfDB changes while a sync runs, so the end of that sync reports success and
     * rebuilds the shelf instead of reporting no update.
     */
    public boolean syncInProgress = false;

    /**
     * Read together with syncInProgress when a sync ends; when true the visible adapter is also
     * notified before the rebuild, and both flags are reset there.
     */
    public boolean reloadPending = false;

    /**
     * Pending unused-cover deletion, cleared by its own callback, by cancelCoverDeleteTask and by
     * onPause.
     */
    public AsyncTask<Void, Void, Void> coverDeleteTask = null;
    /**
     * Unregistered and set back to null in onPause whenever it is not null.
     */
    public BroadcastReceiver receiver = null;

    public Button menuButton = null;
    /**
     * The animator flips between its closed child and the popup menu area; isPopupMenuShown tells
     * which child is current.
     */
    public ViewAnimator popupAnimator = null;
    public PopupOptionMenu popupOptionMenu = null;
    /**
     * Full-screen guard shown while the popup is open, so a touch anywhere outside the popup
     * closes it.
     */
    public View touchGuardView = null;

    /**
     * Registered on BookshelfDB only while resumed; turns database changes into one delayed
     * message 1 on the handler.
     */
    public final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Changes are dropped while paused, since onResume rebuilds the shelf anyway.
            if (!resumed) {
                return;
            }

            // Posted so the sync check and the message queue are handled on the handler's
            // main-thread looper.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // During a sync the check is skipped and only flagged; the end-of-sync branch
                    // of syncObserver then restores the scroll and starts the shelf-changed task.
                    if (isSyncing()) {
                        syncInProgress = true;
                        return;
                    }

                    // Removing the pending message restarts the 250 ms wait, so changes closer
                    // together collapse into one check; three changes 100 ms apart give a single
                    // check 250 ms after the last.
                    if (handler.hasMessages(1)) {
                        handler.removeMessages(1);
                    }
                    handler.sendMessageDelayed(handler.obtainMessage(1), 250);
                }
            });
        }

        // An invalidated data set is handled exactly like a change.
        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    /**
     * Receives the outcome of StoreUtils.startDownload from startDownload; only result code 0
     * leads to any action here.
     */
    public final StoreUtils.StartDownloadResultListener downloadResultListener = new StoreUtils.StartDownloadResultListener() {
        @Override
        public void onResult(int resultCode, MGOnlineContentsListItem item) {
            if (resultCode == 0) {
                // ダウンロード開始処理完了
                if (item.getDoActionType() == ContentsListStatus.DoActionType.START_VIEWER_STREAMING) {
                    // A streaming action opens the streaming viewer straight away.
                    StoreUtils.startStreaming(ShelfActivity.this, item);
                } else if ((item.getDoActionType() == ContentsListStatus.DoActionType.START_VIEWER_STREAMING
                        || item.getStatus() == ContentsListStatus.ContentsStatus.CONTENTS_PROGRESSIVE_DOWNLOADING)
                        && (item.isCompletedLocked() || item.isAvailableForPurchase())) {
                    // This branch is reached only when the action is not streaming, so it opens an
                    // item whose status is progressive downloading and that is completed-locked or
                    // available for purchase, passing the managers the viewer call needs.
                    StoreUtils.openContent(ShelfActivity.this, item,
                            databaseManager,
                            false,
                            fileManager,
                            purchaseManager,
                            syncManager);
                }
            }
        }
    };

    /**
     * Registered for CONTENT and MAIN_SHELF syncs; state ordinal 0 is handled as the start of a
     * sync and ordinal 1 as its end, other states are ignored.
     */
    public final Observer syncObserver = new Observer() {
        @Override
        public void update(Observable obj, Object arg) {
            // The cast assumes every notification from the sync manager carries a SyncNotifyData.
            SyncNotifyData data = (SyncNotifyData)arg;
            switch (data.state.ordinal()) {
                case 0:
                    // The start toast and the sync reason for the progress bar appear only when
                    // the start came with RESULT_OK.
                    if (data.result == SyncNotifyData.Result.RESULT_OK) {
                        Toast.makeText(ShelfActivity.this, R.string.shelf_sync_msg_start, Toast.LENGTH_SHORT).show();
                        showProgress(ProgressType.SYNC);
                    }
                    break;
                case 1:
                    SyncNotifyData.Result result = data.result;
                    int resId;
                    // The toast text is picked by the result's ordinal; -1 means no toast at all,
                    // and unlisted ordinals fall back to the generic failure text.
                    switch (result.ordinal()) {
                        case 0:
                            resId = R.string.shelf_sync_msg_success;
                            break;
                        case 1:
                            // A no-update result still reads as success when shelf data changed
                            // during the sync, because the shelf is rebuilt below in that case.
                            if (!syncInProgress && !reloadPending) {
                                resId = R.string.shelf_sync_msg_noupdate;
                            } else {
                                resId = R.string.shelf_sync_msg_success;
                            }
                            break;
                        case 3:
                            resId = R.string.shelf_sync_msg_already_started;
                            break;
                        case 4:
                            resId = -1;
                            break;
                        case 5:
                            resId = R.string.shelf_sync_msg_ng_network;
                            break;
                        default:
                            resId = R.string.shelf_sync_msg_ng;
                            break;
                    }

                    // The sync reason is cleared for every end notification, whatever the result.
                    hideProgress(ProgressType.SYNC);

                    // With a non-OK result and no data change during the sync, only the snapshot
                    // is dropped; a later shelf-changed task then has no baseline and reports a
                    // change.
                    if (result != SyncNotifyData.Result.RESULT_OK && !syncInProgress && !reloadPending) {
                        shelfSnapshot = null;
                    } else {
                        // Otherwise covers are released, the visible adapter is notified when
                        // reloadPending is set, the saved scroll is restored, and the
                        // shelf-changed task compares the snapshot with the database before both
                        // flags are reset for the next sync.
                        releaseVisibleCovers();
                        if (reloadPending) {
                            if (gridView.getVisibility() == View.VISIBLE) {
                                gridAdapter.notifyDataSetChanged();
                            } else if (listView.getVisibility() == View.VISIBLE) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                        restoreScrollPosition();
                        startShelfChangedTask();
                        syncInProgress = false;
                        reloadPending = false;
                    }

                    if (resId != -1) {
                        Toast.makeText(ShelfActivity.this, resId, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            restoreScrollPosition();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (gridView.getVisibility() == View.VISIBLE) {
                        gridAdapter.notifyDataSetChanged();
                    } else {
                        // list
                        listAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    };

    /**
     * Follows contents-list downloads reported by the purchase manager; every view change is
     * posted to the handler instead of running inside update.
     */
    public final Observer contentsObserver = new Observer() {
        // Releases covers and rebuilds the shelf with the update, edit and search flags all set.
        public final Runnable refreshAction = new Runnable() {
            @Override
            public void run() {
                releaseVisibleCovers();
                refreshShelf(true, true, true);
            }
        };

        @Override
        public void update(Observable observable, Object data) {
            ObserverNotificationInfo notificationInfo = (ObserverNotificationInfo)data;
            ObserverNotificationInfo.ObserverType type = notificationInfo.type;
            // The purchase manager also notifies other observer types; only contents-list
            // notifications are handled here.
            if (type != ObserverNotificationInfo.ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER) {
                return;
            }

            // A started download adds the content-update reason to the progress bar.
            if (notificationInfo.contentsListInfo.started) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showProgress(ProgressType.CONTENT_UPDATA);
                    }
                });
            }

            // The content-update reason is cleared when the list completes, or as soon as anything
            // is received while the current shelf holds no books, unless the purchase manager is
            // still syncing.
            if ((notificationInfo.contentsListInfo.received && currentShelf.getBookCount() == 0)
                    || notificationInfo.contentsListInfo.completed) {
                if (!purchaseManager.isSyncing()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress(ProgressType.CONTENT_UPDATA);
                        }
                    });
                }

                // Only status 7 triggers the full rebuild in refreshAction.
                if (notificationInfo.contentsListInfo.status == 7) {
                    handler.post(this.refreshAction);
                }
            }

            // On completion a running cover cleanup is cancelled and started again over the
            // finished list.
            if (notificationInfo.contentsListInfo.completed) {
                cancelCoverDeleteTask();
                deleteUnusedCovers();
            }
        }
    };

    /**
     * Handles bookshelf-update notifications: ordinal 0 adds the sync reason to the progress bar,
     * ordinal 1 clears it and reloads the visible shelf the same way the end of a sync does, and
     * any other value is only logged.
     */
    public final Observer shelfUpdateObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            ObserverNotificationInfo notificationInfo = (ObserverNotificationInfo)data;
            ObserverNotificationInfo.ObserverType type = notificationInfo.type;
            if (type != ObserverNotificationInfo.ObserverType.BOOKSHELF_UPDATE_OBSERVER) {
                return;
            }

            switch (notificationInfo.bookshelfUpdateInfo.updateType.ordinal()) {
                case 0:
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgress(ProgressType.SYNC);
                        }
                    });
                    break;
                case 1:
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress(ProgressType.SYNC);
                            releaseVisibleCovers();
                            if (gridView.getVisibility() == View.VISIBLE) {
                                gridAdapter.notifyDataSetChanged();
                            } else if (listView.getVisibility() == View.VISIBLE) {
                                listAdapter.notifyDataSetChanged();
                            }
                            restoreScrollPosition();
                            startShelfChangedTask();
                        }
                    });
                    break;
                default:
                    Log.e("PUBLIS", "ShelfActivity:BookShelfUpdateObserver#update invalid notification type :" + notificationInfo.bookshelfUpdateInfo.updateType);
            }
        }
    };

    /**
     * Both cloud buttons open AccountAuthActivity with a start-scene extra set.
     */
    public final View.OnClickListener cloudClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(ShelfActivity.this, AccountAuthActivity.class));
            intent.putExtra("intentextra_start_scene", "com-access-signin");
            startActivity(intent);
        }
    };

    public final Observer placeholderObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            ObserverNotificationInfo notificationInfo = (ObserverNotificationInfo)data;
        }
    };

    public ShelfActivity() {
        // 生成されるだけで使われないRunnable
        new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gridView.getVisibility() == View.VISIBLE) {
                            gridAdapter.notifyDataSetChanged();
                        } else {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        };
        new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateShelfView(currentShelf);
                    }
                });
            }
        };
    }

    /**
     * Swipes reach pseudoSlideLayout only on the main view, outside edit mode and while neither
     * view scrolls, so a slide cannot start during a scroll; the event always goes on to the
     * normal dispatch as well.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mainView.isShown() && (!isEditMode()) && (!gridView.isScrolling()) && (!listView.isScrolling())) {
            pseudoSlideLayout.onSlideTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Maps an offset from the current shelf to an absolute index, wrapping only inside the current
     * kind of shelf. The code counts each-series shelves from index getNormalShelfCount() and all
     * other shelves from 0, and the count of that kind must be at least 1, since % by 0 throws
     * ArithmeticException.
     */
    public final int getShelfIndexByOffset(int offset){
        int size;
        int defaultShelfVertualIndex;
        if (ShelfState.currentShelfType == Bookshelf.ShelfType.EACH_SERIES_SHELF) {
            size = bookshelfDb.getSeriesShelfCount();
            defaultShelfVertualIndex = bookshelfDb.getNormalShelfCount();
        } else {
            size = bookshelfDb.getNormalShelfCount();
            defaultShelfVertualIndex = 0;
        }

        // 同じ種類の本棚の中だけで循環させる
        offset = offset % size;
        // Relative index first, e.g. offset 5 with 4 shelves is cut to 1 above; with normal
        // shelves 0 to 3, current 3 and offset 1 this gives 4, which the range check wraps to 0.
        int vertualIndex = ShelfUtils.getCurrentShelfIndex() - defaultShelfVertualIndex + offset;
        // 負数のモジュロは使わず、if文で範囲内に収める。
        if(vertualIndex < 0){
            // With a relative index of 0 and offset -1 this yields size - 1, the last shelf of the
            // kind.
            vertualIndex = size + offset;
        } else if(vertualIndex >= size){
            vertualIndex = vertualIndex - size;
        }
        // 開始インデックスを加算して実インデックスを算出する。
        vertualIndex += defaultShelfVertualIndex;

        // For example, with 4 normal and 3 each-series shelves, current index 4 is relative 0;
        // offset -1 gives -1, wrapped to 2, and the returned index is 6.
        return vertualIndex;
    }

    /**
     * switchShelf updates the index, header and neighbour types before loadShelfAt rebuilds the
     * content at the same index.
     */
    public final void moveShelf(int offset) {
        int shelfIndex = getShelfIndexByOffset(offset);
        switchShelf(shelfIndex);
        loadShelfAt(shelfIndex);
    }

    /**
     * Routes taps from the toolbar, header and view-mode buttons by view id.
     */
    @Override
    public void onClick(View target) {
        switch (target.getId()) {
            case R.id.offline_content_view_mode_grid:
            case R.id.offline_content_view_mode_list:
                // Both view-mode buttons share one state, so both backgrounds change together.
                if (this.contentViewModeOn) {
                    this.gridViewModeButton.setBackgroundResource(R.drawable.offline_content_view_off);
                    this.listViewModeButton.setBackgroundResource(R.drawable.offline_content_view_off);
                    this.contentViewModeOn = false;
                } else {
                    this.gridViewModeButton.setBackgroundResource(R.drawable.offline_content_view_on);
                    this.listViewModeButton.setBackgroundResource(R.drawable.offline_content_view_on);
                    this.contentViewModeOn = true;
                }
                // The new mode goes to preferences and to the slide layout before any guide or
                // regeneration step.
                PublisPreferenceManager.getInstance().putValue(R.string.pref_offline_content_view_mode, Boolean.valueOf(this.contentViewModeOn));
                this.pseudoSlideLayout.setContentViewMode(this.contentViewModeOn);
                // showGuide runs before guideState changes, so at state 2 it draws the off images
                // and at state 1 the on images.
                if (this.guideState == 2) {
                    showGuide();
                    this.guideState = 1;
                    PublisPreferenceManager.getInstance().putValue(R.string.pref_book_shelf_guide_view, Integer.valueOf(1));
                    PublisPreferenceManager.getInstance().commit();
                } else if (this.contentViewModeOn && this.guideState == 1) {
                    showGuide();
                    this.guideState = 0;
                    PublisPreferenceManager.getInstance().putValue(R.string.pref_book_shelf_guide_view, Integer.valueOf(0));
                    PublisPreferenceManager.getInstance().commit();
                }
                // When the shelf is not locked the content is regenerated without reloading, with
                // the sort and search steps set; the six flags follow GenerateShelfTask's
                // parameter order.
                if (!this.purchaseManager.isShelfLocked()) {
                    this.generateTask = new ShelfActivity$ContentViewModeTask(this);
                    this.generateTask.execute(new Boolean[]{false, false, true, true, true, true});
                }
                return;
            case R.id.shelf_toolbar_btn_gridview:
            case R.id.shelf_toolbar_btn_listview:
                // Scroll goes to the top before toggling, unless a saved position exists for this
                // shelf, and the shelf is rebuilt for the newly shown view.
                setScrollPosition(0, 0);
                toggleViewMode();
                refreshShelf(true, isEditMode(), true);
                return;
            case R.id.top_btn_shelf_add:
                // Adding needs at least one selected book and no running sync; auto-sync is then
                // stopped while the shelf list is open in edit mode 1.
                if (currentShelf.getSelectedCount() == 0) {
                    showErrorDialog(R.string.shelf_msg_no_selected);
                    return;
                }
                if(checkBusy()) {
                    return;
                }
                setAutoSyncFor(true);
                showShelfList();
                this.shelfListView.setEditMode(1);
                return;
            case R.id.top_btn_shelf_delete:
                if (currentShelf.getSelectedCount() == 0) {
                    showErrorDialog(R.string.shelf_msg_no_selected);
                    return;
                }

                // On the main shelf a confirmation dialog handles the removal through its
                // listener; on other shelves the selected books are dropped and the shelf reloads
                // in mode 0 only when removeSelectedBooks returns true.
                if (isMainShelf()) {
                    MGDialogManager.showTwinButtonDialogWithCancel(this, getString(R.string.shelf_msg_main_shelf_book_delete_alert),
                            getString(R.string.reader_ok), getString(R.string.reader_cancel), true, new ShelfActivity$DeleteContentsDialogListener(this));
                    return;
                }
                if (currentShelf.removeSelectedBooks()) {
                    setShelfMode(0);
                    loadShelfAt(ShelfUtils.getCurrentShelfIndex());
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        prepareCreate();

        // Managers come from the application object before super.onCreate, so they are ready for
        // anything the base class calls during creation.
        PBApplication application = (PBApplication) getApplication();
        this.fileManager = application.getFileManager();
        this.purchaseManager = application.getPurchaseContentsManager();
        this.downloadServiceManager = application.getDownloadServiceManager();
        this.databaseManager = application.getDatabaseManager();
        this.accountManager = application.getAccountManager();
        this.syncManager = application.getSyncManager();
        this.networkConnection = application.getNetworkConnection();
        this.accountManager = application.getAccountManager();
        super.onCreate(savedInstanceState);
        // Inflated here rather than by id so the same view object can be passed to setContentView
        // again when sub-screens close.
        View mainView = getLayoutInflater().inflate(R.layout.shelf_activity, null);
        setContentView(mainView);
        this.mainView = mainView;
        this.bookshelfDb = BookshelfDB.getInstance();
        this.bookshelfDb.setDatabaseManager(this.databaseManager);
        this.defaultShelf = new Bookshelf(null, "", "", ShelfConfig.DEFAULT_SORT_TYPE, Bookshelf.ShelfType.NONE, this.bookshelfDb);
        this.addButton = (Button) findViewById(R.id.top_btn_shelf_add);
        this.addButton.setOnClickListener(this);
        this.deleteButton = (Button) findViewById(R.id.top_btn_shelf_delete);
        this.deleteButton.setOnClickListener(this);
        this.shelfNameText = (TextView) findViewById(R.id.shelfname_text);

        // Grid and list each get their own adapter over the same starting shelf; only the visible
        // one is refreshed later by updateShelfView.
        this.gridView = findViewById(R.id.shelf_grid_view);
        View gridCommonHeaderViews = getLayoutInflater().inflate(R.layout.shelf_book_gridline_header, null);
        // The header carries the grid's search field and cloud button; it is added before
        // setAdapter, and the false flag keeps it from being selectable.
        this.gridView.addHeaderView(gridCommonHeaderViews, null, false);
        Bookshelf currentShelf = findCurrentShelf();
        gridAdapter = new BookGridAdapter(this, currentShelf, this.fileManager, this.purchaseManager, this.downloadServiceManager);
        this.gridAdapter.setListener(this);
        this.gridView.setAdapter(this.gridAdapter);
        this.gridSearchText = (EditText) gridCommonHeaderViews.findViewById(R.id.shelflist_btn_search);
        this.gridSearchText.addTextChangedListener(this);
        this.gridCloudLayout = gridCommonHeaderViews.findViewById(R.id.shelflist_cloud_shelf_btn_layout);
        this.gridCloudButton = this.gridCloudLayout.findViewById(R.id.shelflist_cloud_shelf_btn);
        this.gridCloudButton.setOnClickListener(cloudClickListener);
        this.listView = findViewById(R.id.shelf_list_view);
        View listCommonHeaderViews = getLayoutInflater().inflate(R.layout.shelf_book_listitem_header, null);
        this.listView.addHeaderView(listCommonHeaderViews, null, false);
        this.listAdapter = new BookListAdapter(this, currentShelf, this.fileManager, this.purchaseManager, this.downloadServiceManager);
        this.listAdapter.setListener(this);
        this.listView.setAdapter(this.listAdapter);
        this.listSearchText = (EditText) listCommonHeaderViews.findViewById(R.id.shelflist_btn_search);
        this.listSearchText.addTextChangedListener(this);
        this.listView.setOnItemClickListener(this);
        this.listCloudLayout = listCommonHeaderViews.findViewById(R.id.shelflist_cloud_shelf_btn_layout);
        this.listCloudButton = this.listCloudLayout.findViewById(R.id.shelflist_cloud_shelf_btn);
        this.listCloudButton.setOnClickListener(cloudClickListener);
        this.scrollIndicatorLeft = (ImageView) findViewById(R.id.scroll_indicator_left);
        this.scrollIndicatorRight = (ImageView) findViewById(R.id.scroll_indicator_right);
        menuButton = (Button) findViewById(R.id.top_btn_shelf_menu);
        popupAnimator = (ViewAnimator) findViewById(R.id.popup_option_menu_animator);
        popupOptionMenu = (PopupOptionMenu) findViewById(R.id.option_menu_list);
        touchGuardView = findViewById(R.id.option_menu_area_touch_guard);
        // Synthesises a MENU key press on the decor view so the on-screen button goes through the
        // same onKeyUp path as a hardware menu key.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View rootView = getWindow().getDecorView();

                rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
                rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
            }
        });
        // Consumes every touch on the guard, closing the popup on the first down event.
        touchGuardView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    closePopupMenu();
                }
                return true;
            }
        });
        // Popup items are handed to onOptionsItemSelected as if they came from the system menu.
        popupOptionMenu.setMenuActionListener(new PopupOptionMenu.MenuActionListener() {
            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                onOptionsItemSelected(menuItem);
                return true;
            }
        });

        this.listViewModeButton = findViewById(R.id.offline_content_view_mode_list);
        this.listViewModeButton.setOnClickListener(this);

        this.gridViewModeButton = findViewById(R.id.offline_content_view_mode_grid);
        this.gridViewModeButton.setOnClickListener(this);

        // Both view-mode buttons start hidden.
        this.listViewModeButton.setVisibility(View.GONE);
        this.gridViewModeButton.setVisibility(View.GONE);

        View listViewToggle = findViewById(R.id.shelf_toolbar_btn_listview);
        listViewToggle.setOnClickListener(this);

        View gridViewToggle = listCommonHeaderViews.findViewById(R.id.shelf_toolbar_btn_gridview);
        gridViewToggle.setOnClickListener(this);

        this.pseudoSlideLayout = findViewById(R.id.bookshelf_holder);
        this.pseudoSlideLayout.setSlideAnimationListener(this);

        // Mode 0 and the stored shelf are applied before the handler exists; neither call posts to
        // it, and the observers that do post are registered only in onResume.
        setShelfMode(0);
        switchShelf(ShelfUtils.getCurrentShelfIndex());
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Message 1 starts the shelf-changed task when the shelf is visible and is a
                    // main, series or each-series shelf, or whenever the stored index now points
                    // at a shelf with another id; && binds tighter, so isShelfChanged alone is
                    // enough.
                    case 1:
                        if (ShelfActivity.this.mainView.isShown() &&
                                (isMainShelf() || isSeriesShelf() || isEachSeriesShelf())
                                || isShelfChanged()) {
                            startShelfChangedTask();
                        }
                        return;
                    // Message 2 comes from onTextChanged after the typing delay.
                    case 2:
                        startRefreshTask();
                        return;
                    default:
                        return;
                }
            }
        };
        this.progressBar = (CustomProgressBarLayout) findViewById(R.id.shelf_progress_bar);

        // デバッグビルドかどうかを確認
        try {
            // If the package lookup fails, debuggable stays false, hiding the debug menu entries.
            debuggable = (ApplicationInfo.FLAG_DEBUGGABLE == (getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e("PUBLIS", "ShelfActivity:onCreate() fail to get ApplicationInfo");
            debuggable = false;
        }
        // Starts at the top unless a saved position exists for the current shelf.
        setScrollPosition(0, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // One menu resource serves every shelf; onPrepareOptionsMenu hides items per shelf type.
        getMenuInflater().inflate(R.menu.shelf_menu_no_mybookshelf_available_seriesshelf, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Adapters release their resources once the activity is destroyed.
        this.gridAdapter.release();
        this.listAdapter.release();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Saved first so that coming back to this shelf restores the position.
        saveScrollPosition();
        if(ShelfState.currentShelfType == Bookshelf.ShelfType.SERIES_SHELF) {
            // List positions count header views; with one header, row 3 is book 2, and the second
            // argument tells getBookInfo whether a search is active.
            position = position - listView.getHeaderViewsCount();
            openSeriesShelf(currentShelf.getBookInfo(position, searchString.length() > 0).getSeriesName());
        } else if (listAdapter.isEditMode()) {
            view.findViewById(R.id.shelf_check_icon).performClick();
        } else if (searchString.length() > 0) {
            view.findViewById(R.id.shelf_read_button).performClick();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // An open popup takes the back key first.
            if(isPopupMenuShown()) {
                closePopupMenu();
                return true;
            } else if (!mainView.isShown()) {
                if (shelfListView != null && shelfListView.isShown()) {
                    // Shelf-list edit modes 0 and 4 return to the shelf and resume auto-sync, mode
                    // 1 returns without resuming it, and any other mode falls through to the
                    // default handling at the end.
                    switch (shelfListView.getEditMode()) {
                        case 0:
                        case 4:
                            shelfNameText.setText(findCurrentShelf().getName());
                            loadShelfAt(ShelfUtils.getCurrentShelfIndex());
                            setContentView(mainView);
                            setAutoSyncFor(false);
                            return true;
                        case 1:
                            shelfListView.setEditMode(0);
                            refreshShelf(true, true, true);
                            setContentView(mainView);
                            return true;
                    }
                } else if (this.editView == null || !this.editView.isShown()) {
                    // When neither the shelf list nor the edit view is shown, as with the function
                    // or sort menu, mode 0 is restored, which also resumes auto-sync, and the
                    // shelf reloads.
                    setShelfMode(0);
                    loadShelfAt(ShelfUtils.getCurrentShelfIndex());
                    setContentView(mainView);
                    return true;
                } else {
                    // The edit view backs out to the shelf list.
                    setContentView(shelfListView);
                    return true;
                }
            } else {
                // On the main view an each-series shelf goes back to the shelf index the database
                // recorded last, with the scroll reset to the top.
                if (ShelfState.currentShelfType == Bookshelf.ShelfType.EACH_SERIES_SHELF) {
                    // 各シリーズ本棚からは前の本棚に戻る
                    setScrollPosition(0,0);
                    int shelfIndex = this.bookshelfDb.getLastShelfIndex();
                    switchShelf(shelfIndex);
                    loadShelfAt(shelfIndex);
                    setAutoSyncFor(false);
                    return true;
                }

                // Otherwise the key undoes the shelf mode: modes 1 and 2 return to the function
                // menu in mode 4, modes 3 and 4 return to mode 0, and mode 0 reaches super, which
                // handles back in the usual Activity way.
                switch (listAdapter.getShelfMode()) {
                    case 0:
                        break;
                    case 1:
                    case 2:
                        setShelfMode(4);
                        setContentView(functionMenuView);
                        return true;
                    case 3:
                        setShelfMode(0);
                        loadShelfAt(ShelfUtils.getCurrentShelfIndex());
                        return true;
                    case 4:
                        setShelfMode(0);
                        loadShelfAt(ShelfUtils.getCurrentShelfIndex());
                        return true;
                    default:
                        return super.onKeyDown(keyCode, event);
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // A second menu press closes the popup; it opens only on the main view outside edit
            // mode and not on an each-series shelf.
            if (isPopupMenuShown()) {
                closePopupMenu();
            } else if(mainView.isShown() && !isEditMode() && ShelfState.currentShelfType != Bookshelf.ShelfType.EACH_SERIES_SHELF) {
                if(!isPopupMenuShown()) {
                    popupAnimator.showNext();
                }
                // The guard and popup are brought to the front so they sit above the shelf views.
                touchGuardView.setVisibility(View.VISIBLE);
                touchGuardView.bringToFront();
                popupAnimator.bringToFront();
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items can come from the popup, so it is closed before acting.
        closePopupMenu();

        switch (item.getItemId()) {
            // Refused while busy; otherwise auto-sync stops and the function menu is built on
            // first use, with later opens reusing the same view.
            case R.id.shelf_function:
                if(checkBusy()) {
                    return true;
                }
                setAutoSyncFor(true);
                if(functionMenuView == null) {
                    functionMenuView = (MenuView)getLayoutInflater().inflate(R.layout.shelf_menu_view, null);
                    // The list-level callback returns to the shelf in mode 0 and reloads it.
                    functionMenuView.setMenuList(new ArrayList<MenuData>(), new MenuView.MenuItemClickCallbackListener() {
                        @Override
                        public void onItemClick(MenuData data) {
                            setContentView(mainView);
                            setShelfMode(0);
                            loadShelfAt(ShelfUtils.getCurrentShelfIndex());
                        }
                    });
                    Resources res = getResources();

                    // Mode 1 shows the add button for picking books to add elsewhere.
                    MenuData addFunction = new MenuData(res.getString(R.string.shelf_func_title_add_books),
                            res.getString(R.string.shelf_func_desc_add_books), new MenuData.MenuItemClickListener() {
                        @Override
                        public void onClick(MenuData data) {
                            setShelfMode(1);
                            loadShelfAt(ShelfUtils.getCurrentShelfIndex());
                            setContentView(mainView);
                        }
                    });
                    functionMenuView.addMenu(addFunction);

                    // Mode 2 shows the delete button for picking books to remove.
                    MenuData deleteFunction = new MenuData(res.getString(R.string.shelf_func_title_delete_books),
                            res.getString(R.string.shelf_func_desc_delete_books), new MenuData.MenuItemClickListener() {
                        @Override
                        public void onClick(MenuData data) {
                            setShelfMode(2);
                            loadShelfAt(ShelfUtils.getCurrentShelfIndex());
                            setContentView(mainView);
                        }
                    });
                    functionMenuView.addMenu(deleteFunction);

                    // Resumes auto-sync, resets the scroll and toggles between grid and list.
                    MenuData switchViewMode = new MenuData(res.getString(R.string.shelf_func_title_switch_view),
                            res.getString(R.string.shelf_func_desc_switch_view), new MenuData.MenuItemClickListener() {
                        @Override
                        public void onClick(MenuData data) {
                            setContentView(mainView);
                            setAutoSyncFor(false);
                            setScrollPosition(0, 0);
                            toggleViewMode();
                            refreshShelf(true, isEditMode(), true);
                        }
                    });
                    functionMenuView.addMenu(switchViewMode);

                    // Resumes auto-sync and asks for confirmation before a batch download.
                    MenuData batchDownloadFunction = new MenuData(res.getString(R.string.shelf_func_title_batch_download),
                            res.getString(R.string.shelf_func_desc_batch_download), new MenuData.MenuItemClickListener() {
                        @Override
                        public void onClick(MenuData data) {
                            setAutoSyncFor(false);
                            requestBatchDownload();
                        }
                    });
                    functionMenuView.addMenu(batchDownloadFunction);

                    // The entries below exist only in debuggable builds, and their labels are
                    // literal strings rather than resources.
                    if(debuggable) {
                        MenuData setStore = new MenuData(res.getString(R.string.shelf_func_title_debug_set_store_list),
                                res.getString(R.string.shelf_func_desc_debug_set_store_list), new MenuData.MenuItemClickListener() {
                            @Override
                            public void onClick(MenuData data) {
                                setContentView(mainView);
                                ShelfConfig.checkFirstContact(ShelfActivity.this, databaseManager, accountManager, "ShelfActivity#FIRST_CONTACT_DATABASE_KEY");
                            }
                        });
                        functionMenuView.addMenu(setStore);

                        // Regenerates with sort and search only, without the load step.
                        MenuData testSyncFunction = new MenuData("\u3010\u30c6\u30b9\u30c8\u3011Sync\u30d5\u30a1\u30f3\u30af\u30b7\u30e7\u30f3\u30c6\u30b9\u30c8",
                                "Sync\u306e\u30e1\u30bd\u30c3\u30c9\u5468\u308a\u306e\u30c6\u30b9\u30c8\u3092\u5b9f\u884c\u3057\u307e\u3059", new MenuData.MenuItemClickListener() {
                            @Override
                            public void onClick(MenuData data) {
                                setContentView(mainView);
                                refreshShelf(false, false, true);
                            }
                        });
                        functionMenuView.addMenu(testSyncFunction);

                        // Starts a contents-list item sync directly.
                        MenuData backupFunction = new MenuData("\u3010\u30c6\u30b9\u30c8\u3011\u30b3\u30f3\u30c6\u30f3\u30c4\u60c5\u5831\u540c\u671f\u30d5\u30a1\u30f3\u30af\u30b7\u30e7\u30f3\u30c6\u30b9\u30c8",
                                "\u30b3\u30f3\u30c6\u30f3\u30c4\u60c5\u5831\u306e\u30d5\u30a1\u30f3\u30af\u30b7\u30e7\u30f3\u30c6\u30b9\u30c8\u3092\u5b9f\u884c\u3057\u307e\u3059\u3002Logcatw\u304a\u3054\u89a7\u304f\u3060\u3055\u3044", new MenuData.MenuItemClickListener() {
                            @Override
                            public void onClick(MenuData data) {
                                setContentView(mainView);
                                syncManager.startSync(SyncConfig.SyncType.CONTENTSLIST_CONTENTS_LIST_ITEM);
                            }
                        });
                        functionMenuView.addMenu(backupFunction);

                        // Runs 2000 ms later through the handler: auto-sync resumes, the shelf is
                        // regenerated without loading, and a CONTENT sync starts.
                        MenuData localLibraryReSyncSync = new MenuData("\u3010\u30c6\u30b9\u30c8\u3011\u672c\u68da\u3092\u540c\u671f\u3059\u308b",
                                "\u30c6\u30b9\u30c8\u5411\u3051\u6a5f\u80fd\u3067\u3059\u30022\u79d2\u5f8c\u306b\u5b9f\u884c\u3057\u307e\u3059\u3002\u30ed\u30b0\u30a4\u30f3\u3057\u3066\u3044\u306a\u3044\u5834\u5408\u306f\u30a8\u30e9\u30fc\u306b\u306a\u308a\u307e\u3059", new MenuData.MenuItemClickListener() {
                            @Override
                            public void onClick(MenuData data) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setAutoSyncFor(false);
                                        refreshShelf(false, false, true);
                                        syncManager.startSync(SyncConfig.SyncType.CONTENT);
                                    }
                                }, 2000);
                                setContentView(mainView);
                            }
                        });
                        functionMenuView.addMenu(localLibraryReSyncSync);

                        // Same delayed sequence, but starts a MAIN_SHELF sync.
                        MenuData restoreFunction = new MenuData("\u3010\u30c6\u30b9\u30c8\u3011\u3059\u3079\u3066\u306e\u672c\u68da\u3092\u540c\u671f\u3059\u308b",
                                "\u30c6\u30b9\u30c8\u5411\u3051\u6a5f\u80fd\u3067\u3059\u30022\u79d2\u5f8c\u306b\u5b9f\u884c\u3057\u307e\u3059\u3002\u30ed\u30b0\u30a4\u30f3\u3057\u3066\u3044\u308b\u5834\u5408\u306f\u30a8\u30e9\u30fc\u306b\u306a\u308a\u307e\u3059", new MenuData.MenuItemClickListener() {
                                    @Override
                                    public void onClick(MenuData data) {
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                setAutoSyncFor(false);
                                                refreshShelf(false, false, true);
                                                syncManager.startSync(SyncConfig.SyncType.MAIN_SHELF);
                                            }
                                        }, 2000);
                                        setContentView(mainView);
                                    }
                                });
                        functionMenuView.addMenu(restoreFunction);

                        // Alternates the CONTENT sync schedule between delays 10 and 300 on each
                        // tap.
                        MenuData testBackupWifiDialog = new MenuData("\u3010\u30c6\u30b9\u30c8\u3011\u672c\u68da\u540c\u671f\u9593\u9694\u3092\u5909\u66f4\u3059\u308b",
                                "\u5b9f\u884c\u3054\u3068\u306b10\u79d2\u30685\u5206\u3092\u4ea4\u4e92\u306b\u5207\u308a\u66ff\u3048\u307e\u3059", new MenuData.MenuItemClickListener() {
                            // Held per entry and starting false, so the first tap schedules 10 and
                            // the next 300.
                            private boolean shortInterval = false;

                            @Override
                            public void onClick(MenuData data) {
                                if (shortInterval) {
                                    syncManager.scheduleSync(SyncConfig.SyncType.CONTENT, 300);
                                } else {
                                    syncManager.scheduleSync(SyncConfig.SyncType.CONTENT, 10);
                                }
                                shortInterval = !shortInterval;
                                setContentView(mainView);
                            }
                        });
                        functionMenuView.addMenu(testBackupWifiDialog);

                    }
                }
                this.setContentView(functionMenuView);
                break;
            case R.id.shelf_change:
                showShelfList();
                break;
            // Refused while busy; otherwise auto-sync stops and the sort menu is built once, with
            // genre and free-order entries only in debuggable builds.
            case R.id.shelf_sort:
                if(checkBusy()) {
                    return true;
                }
                setAutoSyncFor(true);
                if(this.sortMenuView == null) {
                    this.sortMenuView = (MenuView)getLayoutInflater().inflate(R.layout.shelf_menu_view, null);
                    TextView titleTextView = (TextView)this.sortMenuView.findViewById(R.id.shelf_function_list_title);
                    titleTextView.setText(R.string.shelf_top_btn_sort);
                    this.sortMenuView.setMenuList(new ArrayList<MenuData>(), new MenuView.MenuItemClickCallbackListener() {
                        @Override
                        public void onItemClick(MenuData data) {
                            ShelfActivity.this.setContentView(mainView);
                            loadShelfAt(ShelfUtils.getCurrentShelfIndex());
                        }
                    });
                    Resources res = getResources();
                    // Last-read order is applied by its action object, then auto-sync resumes and
                    // the shelf rebuilds.
                    MenuData sortByLastRead = new MenuData(res.getString(R.string.shelf_sort_title_read),
                            res.getString(R.string.shelf_sort_desc_read), new MenuData.MenuItemClickListener() {
                        @Override
                        public void onClick(MenuData data) {
                            new ShelfActivity$SortByLastReadAction(ShelfActivity.this).onAction();
                            setAutoSyncFor(false);
                            ShelfActivity.this.setContentView(mainView);
                            refreshShelf(true, false, true);
                        }
                    });
                    sortMenuView.addMenu(Bookshelf.SortType.LAST_OPEN_DATE, sortByLastRead);

                    MenuData sortByPurchaseDate = new MenuData(res.getString(R.string.shelf_sort_title_purchase),
                            res.getString(R.string.shelf_sort_desc_purchase), new MenuData.MenuItemClickListener() {
                        @Override
                        public void onClick(MenuData data) {
                            // Purchase-date order is set on the shelf and saved to the database
                            // before the rebuild.
                            currentShelf.setSortType(Bookshelf.SortType.PURCHASED_DATE);
                            bookshelfDb.saveShelf(currentShelf);
                            setAutoSyncFor(false);
                            ShelfActivity.this.setContentView(mainView);
                            refreshShelf(true, false, true);
                        }
                    });
                    this.sortMenuView.addMenu(Bookshelf.SortType.PURCHASED_DATE, sortByPurchaseDate);

                    MenuData sortBySeries = new MenuData(res.getString(R.string.shelf_sort_title_series),
                            res.getString(R.string.shelf_sort_desc_series), new MenuData.MenuItemClickListener() {
                        @Override
                        public void onClick(MenuData data) {
                            new ShelfActivity$SortBySeriesAction(ShelfActivity.this).onAction();
                            setAutoSyncFor(false);
                            ShelfActivity.this.setContentView(mainView);
                            refreshShelf(true, false, true);
                        }
                    });
                    this.sortMenuView.addMenu(Bookshelf.SortType.SERIES, sortBySeries);

                    if (debuggable) {
                        MenuData sortByGenre = new MenuData(res.getString(R.string.shelf_sort_title_label_genre),
                                res.getString(R.string.shelf_sort_desc_label_genre), new MenuData.MenuItemClickListener() {
                            @Override
                            public void onClick(MenuData data) {
                                new ShelfActivity$SortByGenreAction(ShelfActivity.this).onAction();
                                setAutoSyncFor(false);
                                ShelfActivity.this.setContentView(mainView);
                                refreshShelf(true, false, true);
                            }
                        });
                        this.sortMenuView.addMenu(Bookshelf.SortType.GENRE, sortByGenre);

                        MenuData sortNone = new MenuData(res.getString(R.string.shelf_sort_title_free),
                                res.getString(R.string.shelf_sort_desc_free), new MenuData.MenuItemClickListener() {
                            @Override
                            public void onClick(MenuData data) {
                                // The NONE order is set on the shelf without a saveShelf call
                                // here, and the shelf rebuilds before the free-order action runs.
                                currentShelf.setSortType(Bookshelf.SortType.NONE);
                                setAutoSyncFor(false);
                                ShelfActivity.this.setContentView(mainView);
                                refreshShelf(true, false, true);
                                // Free order: search and filter are cleared too, and the shelf
                                // enters mode 3.
                                new ShelfActivity$FreeOrderAction(ShelfActivity.this).onAction();
                            }
                        });
                        this.sortMenuView.addMenu(Bookshelf.SortType.NONE, sortNone);
                    }
                }
                MenuView menuView = this.sortMenuView;
                // Highlights the entry matching the current shelf's sort type.
                menuView.setSelected(menuView.indexOf(currentShelf.getSortType()));
                setContentView(this.sortMenuView);
                break;
            // Refused while busy; otherwise the shelf list opens in edit mode 4 with auto-sync
            // stopped.
            case R.id.shelf_edit:
                if(checkBusy()) {
                    return true;
                }

                setAutoSyncFor(true);
                showShelfList();
                this.shelfListView.setEditMode(4);
                break;
            default:
                break;
        }
        // Every item counts as consumed, including unknown ids.
        return true;
    }

    /**
     * Undoes what onResume set up, so observer callbacks stop reaching this activity while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.resumed = false;
        this.purchaseManager.onActivityPause();
        this.networkConnection.pauseMonitoring();
        this.syncManager.onActivityPause();
        this.bookshelfDb.unregisterDataSetObserver(this.dataSetObserver);
        this.syncManager.removeSyncObserver(this.syncObserver, SyncConfig.SyncType.CONTENT);
        this.syncManager.removeSyncObserver(this.syncObserver, SyncConfig.SyncType.MAIN_SHELF);
        this.purchaseManager.deleteObserver(this.contentsObserver);
        this.purchaseManager.deleteObserver(this.shelfUpdateObserver);
        this.purchaseManager.deleteObserver(this.placeholderObserver);
        // Covers of the visible view are released and cover loading stops in both views.
        if (this.gridView.getVisibility() == View.VISIBLE) {
            this.gridView.releaseCovers();
        } else {
            this.listView.releaseCovers();
        }
        this.listView.stopCoverLoading();
        this.gridView.stopCoverLoading();

        hideKeyboard(this.gridSearchText);
        hideKeyboard(this.listSearchText);
        // Cancelled AsyncTasks get onCancelled instead of onPostExecute, so none of them updates
        // the shelf after the pause.
        cancelGenerateTask();
        cancelShelfChangedTask();
        if (this.coverDeleteTask != null) {
            this.coverDeleteTask.cancel(true);
            this.coverDeleteTask = null;
        }
        // The EULA observer and the dialog are kept in ShelfConfig references; each reference is
        // cleared before use so it is handled once, and a dialog still showing is dismissed.
        if (ShelfConfig.eulaObserverRef != null) {
            Observer signInListener = ShelfConfig.eulaObserverRef.get();
            ShelfConfig.eulaObserverRef = null;
            if (signInListener != null) {
                EulaTools.getInstance().deleteObserver(signInListener);
            }
        }
        if (ShelfConfig.dialogRef != null) {
            AlertDialog dialog = ShelfConfig.dialogRef.get();
            ShelfConfig.dialogRef = null;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        if(receiver != null){
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Series shelves hide the sort and function items, and the prepared menu is copied into
        // popupOptionMenu for the current orientation.
        if(mainView.isShown() && !isEditMode() && ShelfState.currentShelfType != Bookshelf.ShelfType.EACH_SERIES_SHELF) {
            if (ShelfState.currentShelfType == Bookshelf.ShelfType.SERIES_SHELF) {
                MenuItem sortItem = menu.findItem(R.id.shelf_sort);
                if (sortItem != null) {
                    sortItem.setVisible(false);
                }
                MenuItem functionItem = menu.findItem(R.id.shelf_function);
                if (functionItem != null) {
                    functionItem.setVisible(false);
                }
            } else {
                MenuItem sortItem = menu.findItem(R.id.shelf_sort);
                if (sortItem != null) {
                    sortItem.setVisible(true);
                }
                MenuItem functionItem = menu.findItem(R.id.shelf_function);
                if (functionItem != null) {
                    functionItem.setVisible(true);
                }
            }

            popupOptionMenu.updateMenu(menu, ScreenUtils.isLandscape(this));
        }

        // Returning false keeps the system options menu from opening, so only the popup is used.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;
        // Clears the purchase manager's current contents while the shelf is in front.
        this.purchaseManager.setCurrentContents((ContentsInfo) null);
        this.purchaseManager.onActivityResume();
        this.networkConnection.resumeMonitoring();
        this.syncManager.onActivityResume();
        // Registers exactly the observers that onPause removes.
        this.bookshelfDb.registerDataSetObserver(this.dataSetObserver);
        this.syncManager.addSyncObserver(this.syncObserver, SyncConfig.SyncType.CONTENT);
        this.syncManager.addSyncObserver(this.syncObserver, SyncConfig.SyncType.MAIN_SHELF);
        this.purchaseManager.addObserver(this.contentsObserver);
        this.purchaseManager.addObserver(this.shelfUpdateObserver);
        this.purchaseManager.addObserver(this.placeholderObserver);
        // Progress reasons are recomputed because syncs may have started or ended while paused.
        if (isSyncing()) {
            showProgress(ProgressType.SYNC);
        } else {
            hideProgress(ProgressType.SYNC);
        }
        if(purchaseManager.isSyncing()) {
            showProgress(ProgressType.CONTENT_UPDATA);
        } else {
            hideProgress(ProgressType.CONTENT_UPDATA);
        }

        if(resumed){
            ShelfConfig.checkFirstContact(this, this.databaseManager, this.accountManager, "ShelfActivity#FIRST_CONTACT_DATABASE_KEY");
        }

        // Login state may have changed while paused.
        updateCloudButton();
        boolean isEditMode = isEditMode();
        // The edit flag doubles as the load flag of the rebuild, and the slide position resets
        // only outside edit mode.
        refreshShelf(true, isEditMode, true);
        if(!isEditMode) {
            pseudoSlideLayout.resetPosition();
        }
        // Starts a cover cleanup on each resume and keeps its task for cancelling.
        deleteUnusedCovers();

        // A CONTENT sync starts on resume only when not editing, online, with no shelf or purchase
        // sync running and the network not busy.
        if(!ShelfState.isEditing() && !networkConnection.isOffline() && !isSyncing() && !purchaseManager.isSyncing() && !networkConnection.isBusy()){
            syncManager.startSync(SyncConfig.SyncType.CONTENT);
        }
    }

    /**
     * Monitoring starts here and is paused and resumed by onPause and onResume.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.networkConnection.startMonitoring();
        this.purchaseManager.onActivityStart();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String searchString = s.toString();
        // Both search fields feed this method; equal text returns early, which also covers
        // toggleViewMode copying the text into the other field.
        if (this.searchString.equals(searchString)) {
            return;
        }

        this.searchString = searchString;
        // 検索中のマーク表示は、即時反映する。
        pseudoSlideLayout.setSearchString(this.searchString);
        // Message 2 is restarted on every keystroke, so typing faster than one key per 100 ms runs
        // a single refresh after the last key.
        handler.removeMessages(2);
        handler.sendMessageDelayed(handler.obtainMessage(2), 100);

        // The empty placeholder is shown until the refresh task delivers the filtered shelf.
        updateShelfView(defaultShelf);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // Only the main view needs the cloud button refreshed and the slide position reset, the
        // latter outside edit mode.
        if (this.mainView == view) {
            updateCloudButton();
        }

        if (this.mainView != null && this.mainView.equals(view) && this.pseudoSlideLayout != null && !isEditMode()) {
            this.pseudoSlideLayout.resetPosition();
        }
    }

    /**
     * Returns NONE when the list holds null at that index; callers pass indexes from
     * getShelfIndexByOffset.
     */
    public final Bookshelf.ShelfType getShelfType(int virtualIndex){
        Bookshelf.ShelfType sideState = Bookshelf.ShelfType.NONE;
        Bookshelf getShelf = (Bookshelf) this.bookshelfDb.getShelfList().get(virtualIndex);
        if (getShelf != null) {
            sideState = getShelf.getShelfType();
        }
        return sideState;
    }

    /**
     * Changes the current index, header and neighbour types only; callers follow with loadShelfAt
     * or refreshShelf to rebuild the content.
     */
    public final void switchShelf(int index) {
        this.gridSearchText.clearFocus();
        this.listSearchText.clearFocus();
        // Runs before the index changes, so the saved-position check in setScrollPosition still
        // looks at the previous shelf's index.
        setScrollPosition(0, this.pseudoSlideLayout.getScrollOffset());

        // 本棚を切り替える。
        ShelfUtils.setCurrentShelfIndex(index);
        // findCurrentShelf falls back to shelf 0, so currentShelf can point to another index than
        // the one passed in.
        currentShelf = findCurrentShelf();
        // 現在の本棚の画面をつくる。
        if (currentShelf != null) {
            String shelfName = currentShelf.getName();
            // ShelfState is static, so the shelf type read by key, menu and click handlers follows
            // this assignment.
            ShelfState.currentShelfType = currentShelf.getShelfType();
            shelfNameText.setText(shelfName);
            if(currentShelf.getShelfType() == Bookshelf.ShelfType.EACH_SERIES_SHELF) {
                menuButton.setVisibility(View.GONE);
            } else {
                menuButton.setVisibility(View.VISIBLE);
            }
        }
        // Neighbour types are refreshed so the slide layout previews match the shelves on either
        // side.
        updateSideShelfTypes();
    }

    public final void setShelfMode(int nowShelfMode) {
        boolean isMoving;
        // Every mode other than 0 stops auto-sync, mode 0 resumes it, and both adapters get the
        // same mode so isEditMode can ask only the list adapter.
        if (nowShelfMode != 0) {
            isMoving = true;
        } else {
            isMoving = false;
        }
        setAutoSyncFor(isMoving);
        this.listAdapter.setShelfMode(nowShelfMode);
        this.gridAdapter.setShelfMode(nowShelfMode);
        switch (nowShelfMode) {
            // Mode 0 enables both search fields, hides add and delete, and reapplies the current
            // shelf to restore its name and menu button.
            case 0:
                this.gridSearchText.setFocusable(!isMoving);
                this.gridSearchText.setFocusableInTouchMode(!isMoving);
                this.gridSearchText.setEnabled(!isMoving);
                this.listSearchText.setFocusable(!isMoving);
                this.listSearchText.setFocusableInTouchMode(!isMoving);
                this.listSearchText.setEnabled(!isMoving);

                this.addButton.setVisibility(View.GONE);
                this.deleteButton.setVisibility(View.GONE);
                switchShelf(ShelfUtils.getCurrentShelfIndex());
                break;
            // Modes 1 and 2 hide the menu button, show add or delete respectively, and replace the
            // title with the selection prompt.
            case 1:
                this.menuButton.setVisibility(View.GONE);
                this.addButton.setVisibility(View.VISIBLE);
                this.deleteButton.setVisibility(View.GONE);
                this.shelfNameText.setText(R.string.shelf_select_item);
                this.pseudoSlideLayout.setScrollIndicatorInvisible();
                break;
            case 2:
                this.menuButton.setVisibility(View.GONE);
                this.addButton.setVisibility(View.GONE);
                this.deleteButton.setVisibility(View.VISIBLE);
                this.shelfNameText.setText(R.string.shelf_select_item);
                this.pseudoSlideLayout.setScrollIndicatorInvisible();
                break;
            // Mode 3 disables both search fields, since isMoving is true, hides all toolbar
            // buttons and shows the free-order title; only modes 0 and 3 touch the search fields.
            case 3:
                this.gridSearchText.setFocusable(!isMoving);
                this.gridSearchText.setFocusableInTouchMode(!isMoving);
                this.gridSearchText.setEnabled(!isMoving);
                this.listSearchText.setFocusable(!isMoving);
                this.listSearchText.setFocusableInTouchMode(!isMoving);
                this.listSearchText.setEnabled(!isMoving);

                this.menuButton.setVisibility(View.GONE);
                this.addButton.setVisibility(View.GONE);
                this.deleteButton.setVisibility(View.GONE);
                this.listAdapter.notifyDataSetChanged();
                this.shelfNameText.setText(R.string.shelf_sort_title_free);
                this.pseudoSlideLayout.setScrollIndicatorInvisible();
                break;
            // Mode 4 hides all three buttons and leaves the title and search fields as they were.
            case 4:
                this.menuButton.setVisibility(View.GONE);
                this.addButton.setVisibility(View.GONE);
                this.deleteButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The list adapter always receives the same mode as the grid adapter, so asking one of them is
     * enough.
     */
    public final boolean isEditMode() {
        return this.listAdapter.isEditMode();
    }

    public final boolean isMainShelf() {
        return ShelfUtils.getCurrentShelfIndex() == this.bookshelfDb.getMainShelfIndex();
    }

    /**
     * True while any of the four sync types used by this screen is running.
     */
    public final boolean isSyncing() {
        return this.syncManager.isSyncing(SyncConfig.SyncType.CONTENT)
                || this.syncManager.isSyncing(SyncConfig.SyncType.MAIN_SHELF)
                || this.syncManager.isSyncing(SyncConfig.SyncType.CONTENTSLIST_USER_DEPEND)
                || this.syncManager.isSyncing(SyncConfig.SyncType.CONTENTSLIST_CONTENTS_LIST_ITEM);
    }

    /**
     * The popup counts as shown when the animator's current child is the popup menu area.
     */
    public final boolean isPopupMenuShown() {
        return this.popupAnimator.getCurrentView().getId() == R.id.popup_option_menu_area;
    }

    public final Bookshelf findCurrentShelf() {
        Bookshelf shelf = this.bookshelfDb.getShelf(ShelfUtils.getCurrentShelfIndex());
        // 本棚が見つからない場合は先頭の本棚にする
        if (shelf == null) {
            // If index 0 is missing as well, null is returned.
            ShelfUtils.setCurrentShelfIndex(0);
            shelf = this.bookshelfDb.getShelf(ShelfUtils.getCurrentShelfIndex());
        }
        return shelf;
    }

    public final void updateCloudButton() {
        // Logged in: the cloud layouts are hidden at once on the first call or when either is
        // already hidden; otherwise the visible view's button slides out and both layouts are
        // hidden when the animation ends.
        if (this.accountManager.getLoginAccount() != null) {
            this.pseudoSlideLayout.setCloudBtnVisibility(View.GONE);
            if (cloudButtonFirstShow
                    || this.gridCloudLayout.getVisibility() != View.VISIBLE
                    || this.listCloudLayout.getVisibility() != View.VISIBLE) {
                this.gridCloudLayout.setVisibility(View.GONE);
                this.listCloudLayout.setVisibility(View.GONE);
            } else {
                final View cloudButton;
                if (this.gridView.getVisibility() == View.VISIBLE) {
                    cloudButton = this.gridCloudLayout.findViewById(R.id.shelflist_cloud_shelf_btn);
                } else {
                    cloudButton = this.listCloudLayout.findViewById(R.id.shelflist_cloud_shelf_btn);
                }
                Animation.AnimationListener animationListener = new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation target) {

                    }

                    @Override
                    public void onAnimationEnd(Animation target) {
                        if (gridCloudLayout != null) {
                            gridCloudLayout.setVisibility(View.GONE);
                        }
                        if (listCloudLayout != null) {
                            listCloudLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation target) {

                    }
                };
                // The duration is derived from 600 by AnimationUtils.defaultDuration.
                int duration = AnimationUtils.defaultDuration(600);
                Animation target = android.view.animation.AnimationUtils.loadAnimation(cloudButton.getContext(), R.anim.slide_out);
                target.setDuration((long)duration);

                AnimationUtils.setAnimationListener(target, animationListener);
                cloudButton.startAnimation(target);
            }
        } else {
            // Logged out: the layouts are hidden and the button images reset, and only the first
            // call plays the slide-in animation on the visible view's button.
            this.pseudoSlideLayout.setCloudBtnVisibility(View.GONE);
            this.gridCloudLayout.setVisibility(View.GONE);
            this.listCloudLayout.setVisibility(View.GONE);
            this.gridCloudButton.setImageResource(R.drawable.cloud_shelf_btn);
            this.listCloudButton.setImageResource(R.drawable.cloud_shelf_btn);
            if (cloudButtonFirstShow) {
                final View cloudButton;
                if (this.gridView.getVisibility() == View.VISIBLE) {
                    cloudButton = this.gridCloudButton;
                } else {
                    cloudButton = this.listCloudButton;
                }
                // スライドアニメーションを定義してセットする。
                int duration = AnimationUtils.defaultDuration(600);
                Animation target = android.view.animation.AnimationUtils.loadAnimation(cloudButton.getContext(), R.anim.slide_in);
                target.setDuration((long)duration);

                AnimationUtils.setAnimationListener(target, null);
                cloudButton.startAnimation(target);
            }
        }
        // Cleared after the first call, so no later call plays the slide-in.
        cloudButtonFirstShow = false;
    }

    public final void restoreScrollPosition() {
        // A saved entry is used once and removed before setScrollPosition, because
        // setScrollPosition ignores calls while an entry exists for the shelf.
        int shelfIndex = ShelfUtils.getCurrentShelfIndex();
        ShelfScrollPosition position = (ShelfScrollPosition) ShelfState.scrollPositions.get(shelfIndex);
        boolean gridViewShown = this.gridView.getVisibility() == View.VISIBLE;
        if (position != null) {
            // A position at an edge of the current view turns into the top-left position.
            if (position.isAtEdge(gridViewShown)) {
                ShelfState.scrollPositions.remove(Integer.valueOf(shelfIndex));
                setScrollPosition(0, 0);
            } else {
                // この位置にスクロールさせる
                int verticalLastPosition = position.getVerticalPosition();
                int horizentalLastPosition = position.getHorizontalPosition();
                ShelfState.scrollPositions.remove(Integer.valueOf(shelfIndex));
                setScrollPosition(verticalLastPosition, horizentalLastPosition);
            }
        }
        // Without a saved entry, whatever position the view already holds is applied.
        if (gridViewShown) {
            this.gridView.applyScrollPosition();
        } else {
            this.listView.applyScrollPosition();
        }
    }

    /**
     * Records the visible view's position under the current shelf index for restoreScrollPosition.
     */
    public final void saveScrollPosition() {
        int shelfIndex = ShelfUtils.getCurrentShelfIndex();
        boolean gridViewShown = this.gridView.getVisibility() == View.VISIBLE;
        ShelfScrollPosition shelfScrollPosition;
        if (gridViewShown) {
            shelfScrollPosition = this.gridView.getScrollPosition(gridViewShown);
            ShelfState.scrollPositions.put(shelfIndex, shelfScrollPosition);
        } else {
            shelfScrollPosition = listView.getScrollPosition(gridViewShown);
            ShelfState.scrollPositions.put(shelfIndex, shelfScrollPosition);
        }
    }


    // ------------------- アクション
    public final void closePopupMenu() {
        // showNext moves the animator back to its closed child, and the guard is hidden with it.
        if(isPopupMenuShown()){
            popupAnimator.showNext();
            touchGuardView.setVisibility(View.GONE);
        }
    }

    public final void showShelfList() {
        // Refused while busy; otherwise auto-sync stops, the list is built and wired on first use,
        // and each show resets it to edit mode 0 with fresh data.
        if(checkBusy()) {
            return;
        }

        setAutoSyncFor(true);
        if(this.shelfListView == null) {
            this.shelfListView = (BookshelfListView)getLayoutInflater().inflate(R.layout.shelf_listview, null);
            // The database's shelf list is handed over only when the view is created; refresh()
            // runs on every show.
            this.shelfListView.setShelfList(bookshelfDb.getShelfList());
            this.shelfListView.setShelfChangeListListener(new BookshelfListView.ShelfChangeListListener() {
                // Picking a shelf loads it, resumes auto-sync and returns to the shelf.
                @Override
                public void onShelfSelected(int position) {
                    switchShelf(position);
                    loadShelfAt(ShelfUtils.getCurrentShelfIndex());
                    setAutoSyncFor(false);
                    setContentView(mainView);
                }

                @Override
                public void onShelfEdit(Bookshelf shelf) {
                    openEditView(shelf);
                }

                @Override
                public boolean onShelvesChecked(ArrayList<Bookshelf> shelves) {
                    // Stops at the first shelf that refuses the selected books and returns false;
                    // shelves handled before it keep the books already added.
                    for (Bookshelf shelf : shelves) {
                        if (!currentShelf.addSelectedBooksTo(shelf, false)) {
                            return false;
                        }
                    }

                    // With one target the view moves to that shelf, found by id in the database
                    // list so the index matches what switchShelf expects; with several targets it
                    // moves to shelf 0.
                    if(shelves.size() == 1) {
                        // 追加先の本棚をIDで探して表示する
                        ArrayList<Bookshelf> originalShelves = bookshelfDb.getShelfList();

                        if (originalShelves == null) {
                            return false;
                        }

                        String foundShelfId = shelves.get(0).getId();
                        for (int i = 0; i < originalShelves.size(); i++) {
                            if(originalShelves.get(i).getId().equals(foundShelfId)) {
                                switchShelf(i);
                                break;
                            }
                        }
                    } else {
                        switchShelf(0);
                    }
                    setShelfMode(0);
                    loadShelfAt(ShelfUtils.getCurrentShelfIndex());
                    setContentView(ShelfActivity.this.mainView);
                    return true;
                }
            });
            shelfListView.setOnRemovedShelfListener(new BookshelfListAdapter.OnRemoveListener() {
                @Override
                public void onRemoved(int shelfId) {
                    // If the removed index was the current one, shelf 0 is shown; if it was lower,
                    // the current index moves down by one, e.g. current 3 and removed 1 give 2;
                    // higher removals change nothing.
                    int currentShelfId = ShelfUtils.getCurrentShelfIndex();
                    if(shelfId == currentShelfId) {
                        switchShelf(0);
                        loadShelfAt(0);
                    } else if(shelfId < currentShelfId){
                        currentShelfId--;
                        switchShelf(currentShelfId);
                        loadShelfAt(currentShelfId);
                    }
                }
            });
        }
        shelfListView.setEditMode(0);
        shelfListView.refresh();
        setContentView(shelfListView);

    }

    public final void deleteUnusedCovers() {
        // Deletes covers asynchronously, given the content ids from the download progress, and
        // keeps the task so it can be cancelled.
        this.coverDeleteTask = CoverUtils.deleteCoversAsync(this.bookshelfDb.getDownloadProgress().getContentIdList(), this.databaseManager, new CoverUtils.DeleteCoverListener() {
            @Override
            public void onCoversDeleted(ArrayList<String> deletedCovers) {
                // Deleted covers are removed from both adapters, and the visible adapter is
                // notified only when a deleted id is shown on the current shelf.
                ArrayList<String> ids = currentShelf.getDisplayedIdList();
                boolean removed = false;
                for (String id : deletedCovers) {
                    gridAdapter.removeCover(id);
                    listAdapter.removeCover(id);
                    if (ids.contains(id)) {
                        removed = true;
                    }
                }
                if (removed) {
                    if (gridView.getVisibility() == View.VISIBLE) {
                        gridAdapter.notifyDataSetChanged();
                    } else if (listView.getVisibility() == View.VISIBLE) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
                coverDeleteTask = null;
            }
        });
    }

    public final void toggleViewMode() {
        // The search text is copied into the field about to appear, cover loading moves to the
        // shown view, and the slide layout learns the new mode.
        if (this.gridView.getVisibility() == View.VISIBLE) {
            this.listSearchText.setText(this.gridSearchText.getText());
            this.listView.setVisibility(View.VISIBLE);
            this.gridView.setVisibility(View.GONE);
            this.listView.startCoverLoading();
            this.gridView.stopCoverLoading();
            this.pseudoSlideLayout.setViewMode(PseudoSlideLayout.ViewMode.LIST);
        } else {
            this.gridSearchText.setText(this.listSearchText.getText());
            this.listView.setVisibility(View.GONE);
            this.gridView.setVisibility(View.VISIBLE);
            this.gridView.startCoverLoading();
            this.listView.stopCoverLoading();
            this.pseudoSlideLayout.setViewMode(PseudoSlideLayout.ViewMode.GRID);
        }
        // The saved scroll is applied to the view that is now visible.
        restoreScrollPosition();
        if (!isEditMode()) {
            this.pseudoSlideLayout.resetPosition();
        }
    }

    public final void updateSideShelfTypes() {
        // 左と右の隣のシェルフを処理する。
        Bookshelf.ShelfType leftSideShelf = getShelfType(getShelfIndexByOffset(-1));
        this.pseudoSlideLayout.setLeftShelfType(leftSideShelf);
        Bookshelf.ShelfType rightSideShelf = getShelfType(getShelfIndexByOffset(1));
        this.pseudoSlideLayout.setRightShelfType(rightSideShelf);
    }

    public final void startBatchDownload() {
        // Starts a DOWNLOAD_CONTENT_ALL sync with an observer that ignores every update, then
        // shows the start toast.
        this.syncManager.startSync(SyncConfig.SyncType.DOWNLOAD_CONTENT_ALL, new Observer() {
            @Override
            public void update(Observable observable, Object data) {
            }
        });
        Toast.makeText(this, R.string.shelf_msg_batch_download_start, Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks to download every bought book that isn't on the device; once confirmed,
     * ShelfActivity$BatchDownloadConfirmListener checks the books the app knows and starts the
     * batch download only when some can be fetched.
     */
    public final void requestBatchDownload() {
        // The copy of the online contents cache is taken while holding checkLock, so it is read in
        // one pass, and the finally block releases the lock even if copying throws.
        ShelfActivity$BatchDownloadConfirmListener listener = new ShelfActivity$BatchDownloadConfirmListener();
        listener.activity = this;
        MGContentsManager.checkLock.lock();
        try {
            listener.selectedItems = new ArrayList<MGOnlineContentsListItem>(MGContentsManager.onlineContentsCache.values());
        } finally {
            MGContentsManager.checkLock.unlock();
        }
        MGDialogManager.showTwinButtonDialogWithCancel(this, getString(R.string.shelf_msg_batch_download_confirm),
                getString(R.string.reader_ok), getString(R.string.reader_cancel), true, listener);
    }

    /**
     * These static accessors let code holding only the activity reach its batch download, start it
     * and get the sync manager.
     */
    public static BookshelfBatchDownload getBatchDownload(ShelfActivity activity) {
        return activity.batchDownload;
    }

    public static void startBatchDownload(ShelfActivity activity) {
        activity.startBatchDownload();
    }

    public static SyncManager getSyncManager(ShelfActivity activity) {
        return activity.syncManager;
    }

    /**
     * Only the visible view holds covers worth releasing.
     */
    public final void releaseVisibleCovers() {
        if (this.gridView.getVisibility() == View.VISIBLE) {
            this.gridView.releaseCovers();
        } else {
            this.listView.releaseCovers();
        }
    }

    /**
     * True when the stored index now points at a shelf whose id differs from currentShelf's.
     */
    public final boolean isShelfChanged() {
        Bookshelf shelf = findCurrentShelf();
        return !this.currentShelf.getId().equals(shelf.getId());
    }

    public final boolean isSeriesShelf() {
        return this.currentShelf.getShelfType() == Bookshelf.ShelfType.SERIES_SHELF;
    }

    public final boolean isEachSeriesShelf() {
        return this.currentShelf.getShelfType() == Bookshelf.ShelfType.EACH_SERIES_SHELF;
    }

    /**
     * Cancelling with true interrupts the task if it is running.
     */
    public final void cancelCoverDeleteTask() {
        if (this.coverDeleteTask != null) {
            this.coverDeleteTask.cancel(true);
            this.coverDeleteTask = null;
        }
    }

    /**
     * Used when only the shelf's name changed, avoiding a full rebuild.
     */
    public final void updateShelfName() {
        String shelfName = this.currentShelf.getName();
        ShelfState.currentShelfType = this.currentShelf.getShelfType();
        this.shelfNameText.setText(shelfName);
    }

    public final void startShelfChangedTask() {
        cancelShelfChangedTask();
        // The index is captured now, so a later shelf switch does not change what this task loads.
        this.shelfChangedTask = new GenerateShelfWhenShelfChangedTask(ShelfUtils.getCurrentShelfIndex());
        this.shelfChangedTask.execute(new Void[]{null});
    }

    public final void startRefreshTask() {
        // Nothing runs while the shelf is locked.
        if (!this.purchaseManager.isShelfLocked()) {
            GenerateShelfTask task = this.generateTask;
            if (task != null) {
                // 検索処理中の生成タスクだけを置き換える
                if (task.getStep() != 2) {
                    // A generate task that has not reached its search step is left alone, since it
                    // will read the latest searchString itself when it gets there; only one
                    // already at step 2 is replaced.
                    return;
                }
                cancelGenerateTask();
            }
            if (this.refreshTask != null) {
                this.refreshTask.cancel(true);
                this.refreshTask = null;
            }
            cancelShelfChangedTask();
            // The six flags select the search step alone, with no load or sort.
            this.refreshTask = new ShelfActivity$RefreshSearchTask(this);
            this.refreshTask.execute(new Boolean[]{false, false, false, true, false, false});
        }
    }

    public final void openEditView(Bookshelf shelf) {
        // The edit view is built once; finishing an edit returns to the refreshed shelf list.
        if (this.editView == null) {
            this.editView = new BookshelfEditView(this);
            this.editView.setOnEditListener(new BookshelfEditView.OnEditListener() {
                @Override
                public void onEditFinished() {
                    setContentView(shelfListView);
                    shelfListView.refresh();
                }
            });
        }
        this.editView.setBookshelf(shelf);
        setContentView(this.editView);
    }

    public final void cancelGenerateTask() {
        if (this.generateTask != null) {
            this.generateTask.cancel(true);
            this.generateTask = null;
        }
    }

    public final void cancelShelfChangedTask() {
        if (this.shelfChangedTask != null) {
            this.shelfChangedTask.cancel(true);
            this.shelfChangedTask = null;
        }
    }

    public final void startDownload(String contentId) {
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentId);
        // Unknown content ids return without any message.
        if (item == null) {
            return;
        }
        // partial marks items already partly fetched or waiting; downloadable fills the first two
        // plan flags, and the outcome arrives at downloadResultListener.
        boolean partial = item.isProgressiveDownloading() || item.isDownloadWaiting() || item.isLookinsideDownloaded();
        boolean downloadable = MGContentsManager.isDownloadable(item.contentsId);
        StoreUtils.startDownload(this, item, this.purchaseManager, this.databaseManager, this.syncManager, null,
                new DownloadPlan(downloadable, downloadable, partial, false), false, true, this.fileManager, downloadResultListener,
                true, false, null, MGPurchaseContentsManager.PurchaseProcess.NONE);
    }

    public final void loadShelfAt(int index) {
        Bookshelf bookshelf = this.bookshelfDb.getShelf(index);
        // A missing shelf is logged and leaves currentShelf unchanged.
        if (bookshelf == null) {
            Log.e("PUBLIS", "ShelfActivity:generateShelf() there is no bookshelf with id = " + index);
            return;
        }
        // Sets currentShelf directly, so the header and ShelfState are not touched here.
        this.currentShelf = bookshelf;
        refreshShelf(true, false, true);
    }

    public final boolean checkBusy() {
        // Shows a wait toast and returns true when a shelf sync, a purchase sync or a busy network
        // is in progress.
        if (isSyncing() || this.purchaseManager.isSyncing() || this.networkConnection.isBusy()) {
            Toast.makeText(this, R.string.shelf_sync_msg_wait, Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }

    public final void setAutoSyncFor(boolean editing) {
        // Editing stops both MAIN_SHELF and CONTENT syncs; leaving editing schedules a CONTENT
        // sync with delay argument 30.
        ShelfState.setEditing(editing);
        if (!editing) {
            this.syncManager.scheduleSync(SyncConfig.SyncType.CONTENT, 30);
        } else {
            this.syncManager.stopSync(SyncConfig.SyncType.MAIN_SHELF);
            this.syncManager.stopSync(SyncConfig.SyncType.CONTENT);
        }
    }

    @Override
    public void onShelfReset() {
        // On the main view outside edit mode with a shelf other than an each-series one, only the
        // index moves to 0; otherwise the shelf list and modes are reset first and the main view
        // is shown.
        if (!isEditMode() && mainView.isShown() && ShelfState.currentShelfType != Bookshelf.ShelfType.EACH_SERIES_SHELF) {
            switchShelf(0);
        } else {
            if (this.shelfListView != null) {
                this.shelfListView.setEditMode(0);
            }
            setShelfMode(0);
            switchShelf(0);
            setContentView(mainView);
        }
    }

    // -------------------- Tasks --------------------
    class GenerateShelfTask extends AsyncTask<Boolean, Boolean, Void> {
        /**
         * GenerateShelfTask loads, sorts and filters a copy of currentShelf in the background; the
         * copy is made on the main thread in onPreExecute and copied back in onPostExecute, so
         * this task changes currentShelf only on the main thread. ShelfActivity$RefreshShelfTask
         * and the other tasks assigned to generateTask are subtypes.
         */
        public volatile Bookshelf shelf;
        /**
         * -1 until a step starts, then 0, 1 or 2; volatile because startRefreshTask reads it from
         * the main thread.
         */
        public volatile int step = -1;

        GenerateShelfTask() {
        }

        @Override
        public Void doInBackground(Boolean... params) {
            // Priority 1 is Thread.MIN_PRIORITY, leaving the UI thread ahead of this work.
            Thread.currentThread().setPriority(1);
            // With fewer than six flags no step runs, and onPostExecute copies back the unchanged
            // copy.
            if (params.length < 6) {
                return null;
            }

            boolean generateShelfStep0 = params[0];
            boolean defaultFlag = params[1];
            boolean generateShelfStep1 = params[2];
            boolean generateShelfStep2 = params[3];
            boolean overrideOldCloudRecord = params[4];
            boolean showGenerateListProgress = params[5];

            if (isCancelled()) {
                return null;
            }

            // The class lock lets one task of this type work at a time, so a replacement waits for
            // a cancelled predecessor to leave its current step.
            synchronized ((GenerateShelfTask.class)) {
                // Step 0 reloads the copy with defaultFlag and then updates the database.
                if (generateShelfStep0) {
                    this.step = 0;
                    this.shelf.load(defaultFlag);
                    bookshelfDb.update();
                }
                if (isCancelled()) {
                    return null;
                }
                if(isCancelled()) {
                    return null;
                }

                // Step 1 sorts the copy by its sort type.
                if (generateShelfStep1) {
                    this.step = 1;
                    this.shelf.sort();
                }
                if (isCancelled()) {
                    return null;
                }

                // Step 2 reads searchString only now and passes the task itself to applySearch.
                if (generateShelfStep2) {
                    this.step = 2;
                    this.shelf.applySearch(searchString, this);
                }
                return null;
            }
        }

        @Override
        public void onPreExecute() {
            showProgress(ProgressType.GENERATE_LIST);
            // Copying here, on the main thread, means background steps never touch the shelf the
            // adapters are showing.
            this.shelf = new Bookshelf(ShelfActivity.this.currentShelf);
        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onPostExecute(Void result) {
            hideProgress(ProgressType.GENERATE_LIST);
            // Copies the results into currentShelf and rebinds the visible adapter.
            ShelfActivity.this.currentShelf.copyFrom(this.shelf);
            updateShelfView(ShelfActivity.this.currentShelf);
        }

        public int getStep() {
            return this.step;
        }
    }

    public final void setScrollPosition(int verticalItemPosition, int horizentalItemPosition) {
        int shelfIndex = ShelfUtils.getCurrentShelfIndex();

        // 保存済みのスクロール位置がある場合はそちらを優先する
        if (ShelfState.scrollPositions.containsKey(shelfIndex)) {
            // A saved position for the current shelf takes priority, so restoreScrollPosition
            // removes it before calling here.
            return;
        }

        // Both views get the same position, so a later toggle starts from it too.
        this.gridView.setScrollPosition(verticalItemPosition, horizentalItemPosition);
        this.listView.setScrollPosition(verticalItemPosition, horizentalItemPosition);
    }

    /**
     * One value per reason for the shared progress bar, matching the three flags.
     */
    enum ProgressType {
        CONTENT_UPDATA,
        SYNC,
        GENERATE_LIST
    }

    class ContentsDeleteTask extends ContentsDeleteTaskBase {
        /**
         * Shows the deleting message from the base task while the ids are deleted.
         */
        public ContentsDeleteTask(List<String> idList) {
            super(ShelfActivity.this, purchaseManager, idList, getString(R.string.shelf_msg_main_shelf_book_deleting));
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            setShelfMode(0);
            loadShelfAt(ShelfUtils.getCurrentShelfIndex());
            // After the base handling the shelf returns to mode 0 and reloads, and a false result
            // adds a failure dialog.
            if (!result) {
                MGDialogManager.showMessageDialogWithCancel(ShelfActivity.this,
                        ShelfActivity.this.getString(R.string.shelf_msg_main_shelf_book_delete_fail),
                        ShelfActivity.this.getString(R.string.reader_ok) ,true, null);
            }
        }
    }

    /**
     * Decides off the main thread whether the database changed a shelf since refreshShelf took
     * shelfSnapshot: true leads to a full rebuild, false to a light update of name and books.
     */
    private class GenerateShelfWhenShelfChangedTask extends AsyncTask<Void, Void, Boolean> {
        public volatile Bookshelf newShelf;
        public volatile Bookshelf oldShelf;
        /**
         * Captured when the task is created, so a later switch does not change which shelf is
         * compared.
         */
        public final int shelfIndex;

        public GenerateShelfWhenShelfChangedTask(int index) {
            this.shelfIndex = index;
        }

        @Override
        public Boolean doInBackground(Void... param) {
            Thread.currentThread().setPriority(1);
            this.newShelf = bookshelfDb.getShelf(shelfIndex);
            // A missing shelf or a different id, type or sort type means a full rebuild without
            // comparing books.
            if (this.newShelf == null
                    || this.oldShelf == null
                    || !this.newShelf.getId().equals(this.oldShelf.getId())
                    || this.newShelf.getShelfType() != this.oldShelf.getShelfType()
                    || this.newShelf.getSortType() != this.oldShelf.getSortType()) {
                return true;
            }

            // The old copy is sorted so both id lists are compared in the same order.
            this.oldShelf.sort();
            ArrayList<String> oldContentsIdList = this.oldShelf.getContentIdList();
            ArrayList oldSyncStateList = ShelfUtils.getBookStateList(oldContentsIdList, this.oldShelf);
            if (isCancelled()) {
                return null;
            }

            // The new shelf is loaded fresh and the database updated before its list is read.
            this.newShelf.load(true);
            BookshelfDB tempDb = bookshelfDb;
            tempDb.update();

            this.newShelf.sort();
            ArrayList<String> newContentsIdList = this.newShelf.getContentIdList();
            // Both state lists are built from the old id list, each against its own shelf, so
            // states are compared for the same ids position by position.
            ArrayList newSyncStateList = ShelfUtils.getBookStateList(oldContentsIdList, this.newShelf);
            if (isCancelled()) {
                return null;
            }

            // A null id list also forces the full rebuild.
            if (newContentsIdList == null) {
                return true;
            }

            if (oldContentsIdList.size() != newContentsIdList.size()) {
                return true;
            }

            // False needs equal lengths, the same ids in the same order and identical states, with
            // states compared by identity through !=.
            for (int i = 0; i < newContentsIdList.size(); i++) {
                if (!oldContentsIdList.get(i).equals(newContentsIdList.get(i))) {
                    return true;
                }
                if (oldSyncStateList.get(i) != newSyncStateList.get(i)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onPreExecute() {
            showProgress(ProgressType.GENERATE_LIST);
            // The snapshot is copied on the main thread; with no snapshot oldShelf stays null and
            // the comparison returns true.
            if (shelfSnapshot != null) {
                this.oldShelf = new Bookshelf(shelfSnapshot);
            }
        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onPostExecute(Boolean result) {
            hideProgress(ProgressType.GENERATE_LIST);
            // True switches to the captured index and rebuilds fully; false only renames and
            // replaces the book list.
            if (result) {
                switchShelf(shelfIndex);
                refreshShelf(true, true, true);
            } else {
                // 本棚名が変わっていれば付け直す
                if (!this.newShelf.getName().equals(this.oldShelf.getName())) {
                    // The title is updated only when the database name differs from the
                    // snapshot's.
                    currentShelf.setName(this.newShelf.getName());
                    updateShelfName();
                }
                currentShelf.setBookList(this.newShelf.getBookList());
            }
        }
    }

    public final void updateShelfView(Bookshelf shelf) {
        // Only the visible view's adapter is rebound, so the hidden one keeps its old shelf until
        // it is shown and this runs again.
        if (gridView.getVisibility() == View.VISIBLE) {
            gridView.stopCoverLoading();
            // Searching is marked only for a real shelf with non-empty search text, and cover
            // loading is stopped around the swap.
            gridAdapter.setSearching(!shelf.equals(defaultShelf) && searchString.length() > 0);
            gridAdapter.setBookshelf(shelf);
            gridView.startCoverLoading();
            gridAdapter.notifyDataSetChanged();
            scrollIndicatorRight.setImageResource(R.drawable.naruto_grid_opt_scroll_indicator_r);
            scrollIndicatorLeft.setImageResource(R.drawable.naruto_grid_opt_scroll_indicator_l);
        } else if (listView.getVisibility() == View.VISIBLE) {
            listView.stopCoverLoading();
            listAdapter.setSearching(!shelf.equals(defaultShelf) && searchString.length() > 0);
            listAdapter.setBookshelf(shelf);
            listView.startCoverLoading();
            listAdapter.notifyDataSetChanged();
            scrollIndicatorRight.setImageResource(R.drawable.naruto_list_opt_scroll_indicator_r);
            scrollIndicatorLeft.setImageResource(R.drawable.naruto_list_opt_scroll_indicator_l);
        }

        // Neighbour previews follow the shown shelf's position.
        updateSideShelfTypes();
    }

    public final void openSeriesShelf(String seriesName) {
        // Opens the first each-series shelf whose name equals seriesName; if none matches, nothing
        // changes.
        ArrayList<Bookshelf> list = bookshelfDb.getShelfList();
        int listSize = list.size();
        for (int i = 0; i < listSize; i++) {
            Bookshelf bookshelf = list.get(i);

            // 名前が一致する各シリーズ本棚を開く
            if (bookshelf != null
                && bookshelf.getShelfType() == Bookshelf.ShelfType.EACH_SERIES_SHELF
                && bookshelf.getName().equals(seriesName)) {
                // Loads it, resumes auto-sync, shows the main view and resets the scroll unless a
                // saved position exists.
                switchShelf(i);
                loadShelfAt(i);
                setAutoSyncFor(false);
                setContentView(mainView);
                setScrollPosition(0, 0);
                return;
            }
        }
    }

    public final void refreshShelf(boolean isUpdate, boolean isEdit, boolean isCheckSearch) {
        // The placeholder takes the current shelf's type so the screen matches the shelf while it
        // is rebuilt.
        this.defaultShelf.setShelfType(this.currentShelf.getShelfType());
        updateShelfView(this.defaultShelf);
        restoreScrollPosition();
        // When the shelf is locked, only the placeholder is shown and no task starts.
        if (!this.purchaseManager.isShelfLocked()) {
            // The snapshot is loaded now and later becomes the baseline for
            // GenerateShelfWhenShelfChangedTask.
            this.shelfSnapshot = new Bookshelf(this.currentShelf);
            this.shelfSnapshot.load(true);
            cancelGenerateTask();
            cancelShelfChangedTask();
            this.generateTask = new ShelfActivity$RefreshShelfTask(this);
            // isUpdate enables the load step, isEdit is its load flag, sort and search always run,
            // and isCheckSearch is the fifth flag.
            this.generateTask.execute(new Boolean[]{isUpdate, isEdit, true, true, isCheckSearch, false});
        }
    }

    public final void showErrorDialog(int errorMessageId) {
        // Falls back to the literal text when the resource id is not found, and the dialog is
        // tracked by MGDialogManager.
        String errorMessage = "Error";
        try {
            errorMessage = getResources().getString(errorMessageId);
        } catch (Resources.NotFoundException e) {
        }
        MGDialogManager.trackDialog(new AlertDialog.Builder(this).setMessage(errorMessage).setPositiveButton(R.string.shelf_dialog_close, null).show(), this);
    }

    public final void hideKeyboard(View view) {
        // A null view is ignored.
        if (view == null) {
            return;
        }
        ((InputMethodManager)getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public final void showGuide() {
        // Shows the guide overlay next to the view-mode button of the view that is currently
        // hidden.
        final RelativeLayout guideView = (RelativeLayout)findViewById(R.id.show_content_mode_guide_layout);
        final View grayView = findViewById(R.id.guide_gray_view);
        ImageView toggleContentView = (ImageView)findViewById(R.id.offline_content_view_mode);
        ImageView guideContentView = (ImageView)findViewById(R.id.guide_content_view);
        if (this.guideState == 2) {
            toggleContentView.setImageResource(R.drawable.offline_content_view_off);
            guideContentView.setImageResource(R.drawable.book_shef_guide_view_off);
        } else {
            toggleContentView.setImageResource(R.drawable.offline_content_view_on);
            guideContentView.setImageResource(R.drawable.book_shef_guide_view_on);
        }
        float buttonPositionX = 0.0f;
        float buttonPositionY = 0.0f;
        if (this.gridView.getVisibility() == View.VISIBLE) {
            buttonPositionX = this.listViewModeButton.getX();
            buttonPositionY = this.listViewModeButton.getY();
        } else {
            buttonPositionX = this.gridViewModeButton.getX();
            buttonPositionY = this.gridViewModeButton.getY();
        }
        // Right-aligns the guide image with the toggle and places it just below; a button at x 100
        // with a 300 px guide and a 60 px toggle puts the guide at x -140.
        float guideContentViewX = buttonPositionX - (guideContentView.getDrawable().getIntrinsicWidth() - toggleContentView.getDrawable().getIntrinsicWidth());
        float guideContentViewY = toggleContentView.getDrawable().getIntrinsicHeight() + buttonPositionY;
        toggleContentView.setX(buttonPositionX);
        toggleContentView.setY(buttonPositionY);
        guideContentView.setX(guideContentViewX);
        guideContentView.setY(guideContentViewY);
        guideView.setVisibility(View.VISIBLE);
        grayView.setVisibility(View.VISIBLE);
        grayView.setFocusable(true);
        // The gray layer consumes touches and hides the guide on the first down event.
        grayView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    grayView.setVisibility(View.GONE);
                    guideView.setVisibility(View.GONE);
                }
                return true;
            }
        });
    }

    // 本棚表示しているアクティビティ自身の動作群
    @Override
    public void onBookClick(String contentId) {
        // The scroll is saved so it can be restored when the user returns.
        saveScrollPosition();

        // On a series shelf a tap opens that series' own shelf, computing and caching the series
        // name when the book has none; elsewhere the tap starts or opens the download.
        if (ShelfState.currentShelfType == Bookshelf.ShelfType.SERIES_SHELF) {
            ShelfBookInfo info = BookshelfDB.getBookInfo(contentId);
            String seriesName = info.getSeriesName();
            if (seriesName == null) {
                seriesName = ShelfUtils.getSeriesName(contentId);
                info.setSeriesName(seriesName);
            }
            openSeriesShelf(seriesName);
        } else {
            startDownload(contentId);
        }
    }

    @Override
    public void onDownloadClick(String contentId) {
        saveScrollPosition();
        // Saves the scroll before starting the download.
        startDownload(contentId);
    }

    @Override
    public void onSlideFinished(float position) {
        // A positive end position moves to the previous shelf, and zero or negative to the next.
        if(position > 0){
            moveShelf(-1);
        } else {
            moveShelf(1);
        }
    }

    @Override
    public void onSlideCancelled(float position) {
        // A cancelled slide reloads the current shelf.
        loadShelfAt(ShelfUtils.getCurrentShelfIndex());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Clears one reason and hides the bar only when all three are clear, e.g. with sync and list
     * generation running, ending generation leaves the bar shown.
     */
    public final void hideProgress(ProgressType type) {
        switch (type) {
            case SYNC:
                this.syncProgress = false;
                break;
            case CONTENT_UPDATA:
                this.contentUpdateProgress = false;
                break;
            case GENERATE_LIST:
                this.generateListProgress = false;
                break;
        }
        // While download progress entries exist, the bar stays hidden regardless of the flags.
        List list = this.bookshelfDb.getDownloadProgress().getProgressList();
        if (list == null || list.isEmpty()) {
            // コンテンツ更新、リスト生成、同期がすべて終わっていればプログレスを消す
            if (!this.contentUpdateProgress && !this.generateListProgress && !this.syncProgress) {
                this.progressBar.hide();
            }
        } else if (this.progressBar.getVisibility() == View.VISIBLE) {
            this.progressBar.hide();
        }
    }

    /**
     * Sets one reason and shows the bar only when no download progress is listed; with downloads
     * listed the bar is hidden instead.
     */
    public final void showProgress(ProgressType type) {
        switch (type) {
            case SYNC:
                this.syncProgress = true;
                break;
            case CONTENT_UPDATA:
                this.contentUpdateProgress = true;
                break;
            case GENERATE_LIST:
                this.generateListProgress = true;
                break;
        }
        List list = this.bookshelfDb.getDownloadProgress().getProgressList();
        if (list == null || list.isEmpty()) {
            if (this.progressBar.getVisibility() != View.VISIBLE) {
                this.progressBar.show();
            }
        } else if (this.progressBar.getVisibility() == View.VISIBLE) {
            this.progressBar.hide();
        }
    }

}
