/*
 * Looks up one contents item off the UI thread through MGPurchaseContentsManager while a spinner
 * is shown. It then hands the item, or null, to a GetItemFromServerListener on the UI thread.
 */
package com.talbeza.android.sh_onepiece.store;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;

/**
 * サーバーからitemを取得するタスク
 */
public class GetItemFromServerTask extends AsyncTask<Void, Void, MGOnlineContentsListItem> {
    public Activity activity;
    public String contentsId;
    public MGPurchaseContentsManager purchaseManager;
    public GetItemFromServerListener listener;
    public ProgressDialog progressDialog;

    public GetItemFromServerTask(Activity activity, String contentsId,
                                 MGPurchaseContentsManager purchaseManager, GetItemFromServerListener listener) {
        this.activity = activity;
        this.contentsId = contentsId;
        this.listener = listener;
        this.purchaseManager = purchaseManager;
    }

    @Override
    public MGOnlineContentsListItem doInBackground(Void... params) {
        MGOnlineContentsListItem item = purchaseManager.findContentsItem(contentsId);
        // A missing item and one that StoreConfig marks unavailable both yield null, so the
        // listener cannot tell them apart.
        if (item == null || StoreConfig.isUnavailable(item)) {
            return null;
        }
        return item;
    }

    /**
     * Runs on the UI thread before doInBackground, so the dialog exists by the time onPostExecute
     * runs.
     */
    @Override
    public void onPreExecute() {
        // progressを表示
        progressDialog = MGDialogManager.createCancelableProgressDialog(activity,
                activity.getString(R.string.contents_downloading_getting_content_list), false, null);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    @Override
    public void onPostExecute(MGOnlineContentsListItem item) {
        // progress消去
        if (!activity.isFinishing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        listener.onItemReceived(item);
    }
}
