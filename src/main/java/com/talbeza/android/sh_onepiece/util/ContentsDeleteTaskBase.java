/*
 * Deletes a list of downloaded contents on a background thread, one at a time, while a spinner
 * dialog shows. onPreExecute opens the dialog on the UI thread. doInBackground turns each
 * asynchronous delete into a blocking step by means of a latch. onPostExecute closes the dialog.
 */
package com.talbeza.android.sh_onepiece.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * ダウンロード済みコンテンツをまとめて削除するタスク。削除中は進捗ダイアログを表示する。
 * 結果は、すべて削除できたら true。
 */
public class ContentsDeleteTaskBase extends AsyncTask<Void, Void, Boolean> {

    private final Context context;
    private final MGPurchaseContentsManager manager;
    private final List<String> contentsIds;
    private final String message;
    private ProgressDialog progressDialog = null;

    public ContentsDeleteTaskBase(Context context, MGPurchaseContentsManager purchaseContentsManager,
                                  List<String> contentsIds, String message) {
        this.context = context;
        this.manager = purchaseContentsManager;
        this.contentsIds = contentsIds;
        this.message = message;
    }

    @Override
    public void onPreExecute() {
        progressDialog = MGDialogManager.createCancelableProgressDialog(context, message, false, null);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    @Override
    public Boolean doInBackground(Void... params) {
        // Without a manager or a list, nothing is deleted and the result is false.
        if (manager == null || contentsIds == null) {
            return false;
        }
        for (String contentsId : contentsIds) {
            // A fresh latch for each id makes each delete finish before the next one starts.
            final CountDownLatch done = new CountDownLatch(1);
            manager.deleteDownloadContents(contentsId, new MGPurchaseContentsManager.DeleteDownloadContentsListener() {
                @Override
                public void onDeleteDownloadContents() {
                    done.countDown();
                }
            });
            try {
                // The listener reports no outcome, so a delete counts as done as soon as its
                // callback arrives.
                done.await();
            } catch (InterruptedException e) {
                // Interruption stops the loop; ids already handled stay deleted even though the
                // result is false.
                return false;
            }
        }
        // An empty list also gives true.
        return true;
    }

    @Override
    public void onPostExecute(Boolean result) {
        // The dialog is dismissed whatever the result.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
