/*
 * Looks up one contents item by id on a background thread while a spinner progress dialog is
 * shown, then hands the result to callbacks. onPreExecute creates and shows the dialog on the UI
 * thread, doInBackground asks the purchase contents manager for the item, and onPostExecute
 * dismisses the dialog and passes the same value to both the GetItemFromServerListener and the
 * GetContentFromServerListener when they are set. A null result means the item was not found or
 * StoreConfig marks it unavailable.
 */
package com.talbeza.android.sh_onepiece.series;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.store.StoreConfig;

public class GetItemFromServerTask extends AsyncTask<Void, Void, MGOnlineContentsListItem> {
    /**
     * Second callback, assigned through the public contentListener field; it receives the same
     * result as listener.
     */
    public interface GetContentFromServerListener {
        void onContentFetched(MGOnlineContentsListItem item);
    }
    
    public MGPurchaseContentsManager purchaseContentsManager;
    public Activity activity;
    public String contentId;
    public GetItemFromServerListener listener;
    public ProgressDialog progressDialog;
    public GetContentFromServerListener contentListener;
    
    public GetItemFromServerTask(
        Activity activity,
        String contentId,
        MGPurchaseContentsManager purchaseContentsManager,
        GetItemFromServerListener listener
    ) {
        this.activity = activity;
        this.contentId = contentId;
        this.listener = listener;
        this.purchaseContentsManager = purchaseContentsManager;
    }
    
    @Override
    public MGOnlineContentsListItem doInBackground(Void... arg0) {
        MGOnlineContentsListItem content = purchaseContentsManager.findContentsItem(contentId);
        // Unavailable items are reported as null, the same as missing ones.
        if (content != null && !StoreConfig.isUnavailable(content)) {
            return content;
        }
        return null;
    }

    @Override
    public void onPreExecute() {
        progressDialog = MGDialogManager.createCancelableProgressDialog(activity,
                activity.getString(R.string.contents_downloading_getting_content_list), false, null);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    @Override
    public void onPostExecute(MGOnlineContentsListItem result) {
        // The dismissal is skipped while the activity is finishing, but the callbacks below still
        // run.
        if (!activity.isFinishing()) {
            progressDialog.dismiss();
        }
        if (listener != null) {
            listener.onItemFetched(result);
        }
        if (contentListener != null) {
            contentListener.onContentFetched(result);
        }
    }
}
