/*
 * Runs the resume-latest-contents step when the dialog queue reaches it. If MGContentsManager
 * already holds the item for contentsId, it goes straight to the resume dialog or, for PPV items
 * that need it, to a rights check. Otherwise it shows a cancellable loading dialog. It then either
 * waits for the running contents list load to finish or, if none is running, fetches the item in
 * the background. The observer falls back to that fetch when the finished list still lacks the
 * item. Every path that ends without a dialog marks LATEST_VIEWED_CONTENT done so later dialogs
 * are not blocked.
 */
package com.talbeza.android.sh_onepiece.main;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.ObserverNotificationInfo;

import java.util.Observable;
import java.util.Observer;

public class MainActivity$44 implements MainDialogManager.ShowDialogInterface {

    public final MainActivity       activity;
    public final String             contentsId;
    public final boolean            bypassPurchaseCheck;
    public final MainDialogManager  dialogManager;

    public MainActivity$44(MainActivity mainActivity, String id, boolean bypassFlag, MainDialogManager manager) {
        activity = mainActivity;
        contentsId = id;
        bypassPurchaseCheck = bypassFlag;
        dialogManager = manager;
    }

    // MainDialogManager.ShowDialogInterface
    public void show() {
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentsId);
        if (item != null) {
            // Skips the rights check when the contents are not PPV, the check is bypassed, no PPV
            // info exists or the item is completed-locked; for example, a PPV item with info, not
            // locked and not bypassed goes to checkPpvRights. The same test is repeated for the
            // loaded item and the observed item.
            if (!MGContentsManager.isPpvContents(contentsId) || bypassPurchaseCheck || item.getPpvInfo() == null || item.isCompletedLocked()) {
                MainActivity.showResumeDialog(activity, item, bypassPurchaseCheck);
            } else {
                MainActivity.checkPpvRights(activity, item);
            }
        } else {
            // Fetches the single item off the UI thread; both the direct path and the observer
            // fallback use it, so it is built before the observer.
            final AsyncTask<Void, Void, MGOnlineContentsListItem> loadTask = new AsyncTask<Void, Void, MGOnlineContentsListItem>() {
                public MGOnlineContentsListItem doInBackground(Void... params)
                {
                    // 1 is Thread.MIN_PRIORITY, which keeps the fetch behind UI work.
                    Thread.currentThread().setPriority(1);
                    return MainActivity.getPurchaseContentsManager(activity).fetchOnlineContentsListItem(contentsId);
                }

                public void onPostExecute(MGOnlineContentsListItem loadedItem) {
                    // Each early exit releases the queue slot with setDialogWaiting(false) so
                    // lower-priority dialogs can still show.
                    if (isCancelled()) {
                        dialogManager.setDialogWaiting(MainDialogConfig.MainDialogType.LATEST_VIEWED_CONTENT, false);
                        return;
                    }
                    // When the activity is finishing the progress dialog is left as is; only the
                    // queue slot is released.
                    if (activity.isFinishing()) {
                        dialogManager.setDialogWaiting(MainDialogConfig.MainDialogType.LATEST_VIEWED_CONTENT, false);
                        return;
                    }
                    MainActivity.dismissProgressDialog(activity);
                    // A null result means the item could not be fetched, so the step ends without
                    // a dialog.
                    if (loadedItem == null)
                    {
                        dialogManager.setDialogWaiting(MainDialogConfig.MainDialogType.LATEST_VIEWED_CONTENT, false);
                        return;
                    }
                    if (!MGContentsManager.isPpvContents(contentsId) || bypassPurchaseCheck || loadedItem.getPpvInfo() == null || loadedItem.isCompletedLocked()) {
                        MainActivity.showResumeDialog(activity, loadedItem, bypassPurchaseCheck);
                    } else {
                        MainActivity.checkPpvRights(activity, loadedItem);
                    }
                }

            };
            // Waits for the contents list load already in progress instead of starting a parallel
            // fetch.
            final Observer contentsObserver = new Observer()
            {
                public void update(Observable observable, Object obj)
                {
                    ObserverNotificationInfo info = (ObserverNotificationInfo)obj;
                    if (info.type == com.talbeza.android.sh_onepiece.common.ObserverNotificationInfo.ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER)
                    {
                        ObserverNotificationInfo.ContentsListReceivedInfo receivedInfo = info.contentsListInfo;
                        // Partial notifications are ignored; only a completed list triggers the
                        // lookup.
                        if (receivedInfo != null && receivedInfo.completed)
                        {
                            // Unregisters first so the completion is handled once.
                            MainActivity.getPurchaseContentsManager(activity).deleteObserver(this);
                            if (activity.isFinishing()) {
                                dialogManager.setDialogWaiting(MainDialogConfig.MainDialogType.LATEST_VIEWED_CONTENT, false);
                                return;
                            }
                            MGOnlineContentsListItem listItem = MGContentsManager.getOnlineContentsItem(contentsId);
                            if (listItem != null)
                            {
                                MainActivity.dismissProgressDialog(activity);
                                if (!MGContentsManager.isPpvContents(contentsId) || bypassPurchaseCheck || listItem.getPpvInfo() == null || listItem.isCompletedLocked()) {
                                    MainActivity.showResumeDialog(activity, listItem, bypassPurchaseCheck);
                                } else {
                                    MainActivity.checkPpvRights(activity, listItem);
                                }
                            } else {
                                // The finished list lacks the item, so it is fetched directly; the
                                // progress dialog stays up until onPostExecute dismisses it.
                                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                            }
                        }
                    }
                }
            }
            ;
            String message = activity.getString(R.string.MSG_LOADING);
            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
            {
                // Cancelling stops whichever route is active, drops the stored progress dialog
                // reference and releases the queue slot.
                public void onCancel(DialogInterface dialog) {
                    loadTask.cancel(true);
                    MainActivity.getPurchaseContentsManager(activity).deleteObserver(contentsObserver);
                    MainActivity.setProgressDialog(activity, (ProgressDialog)null);
                    dialogManager.setDialogWaiting(MainDialogConfig.MainDialogType.LATEST_VIEWED_CONTENT, false);
                }
            };
            // Shown before the load starts so the cancel listener covers the whole wait.
            MainActivity.showProgressDialog(activity, message, true, cancelListener);
            // Chooses between joining the running list load and fetching the single item.
            if (MainActivity.getPurchaseContentsManager(activity).isContentsListLoading()) {
                MainActivity.getPurchaseContentsManager(activity).addObserver(contentsObserver);
            } else {
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }
    }
}
