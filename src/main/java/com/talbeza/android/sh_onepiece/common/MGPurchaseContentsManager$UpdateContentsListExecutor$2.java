/*
 * Requests the contents list page the executor currently points at, on a background thread, and
 * passes the result to the executor's paging and parsing steps on the main thread. doInBackground
 * sends the request with a value built from a manager prefix plus a random UUID and records the
 * next page to ask for. Unless the executor is stopped or the task is cancelled, onPostExecute
 * advances the executor's page state and calls parseContentsList; on failure it reports the error
 * and RESULT_NG_WITH_NETWORK. Both cancellation paths clear the current task, report error -7 with
 * the last response, and notify RESULT_OK_NOUPDATE.
 */
package com.talbeza.android.sh_onepiece.common;

import android.os.AsyncTask;

import com.talbeza.android.sh_onepiece.common.MGConnectionManager.MGResponse;
import com.talbeza.android.sh_onepiece.common.MGContentsManager.ContentsItemType;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager.ContentsManagerContentsSyncResultListener.Result;
import com.talbeza.android.sh_onepiece.common.connect.ConnectV1Contents;
import com.talbeza.android.sh_onepiece.debug_window.DebugWindow;

import java.util.UUID;

public class MGPurchaseContentsManager$UpdateContentsListExecutor$2 extends AsyncTask<Void, Void, MGResponse> {
    public final MGPurchaseContentsManager.UpdateContentsListExecutor executor;
    public final String url;
    public final boolean forceUpdate;
    /**
     * Not run here; passed unchanged to parseContentsList.
     */
    public final Runnable onFinished;

    public MGPurchaseContentsManager$UpdateContentsListExecutor$2(MGPurchaseContentsManager.UpdateContentsListExecutor executor, String url, boolean forceUpdate, Runnable onFinished) {
        this.executor = executor;
        this.url = url;
        this.forceUpdate = forceUpdate;
        this.onFinished = onFinished;
    }

    @Override
    public MGResponse doInBackground(Void... params) {
        int requestPage;
        // Priority 1 is Thread.MIN_PRIORITY, so this request yields to other threads.
        Thread.currentThread().setPriority(1);
        // The random UUID suffix makes the value different for each request.
        String ifNoneMatchStr = MGPurchaseContentsManager.getIfNoneMatchPrefix(this.executor.manager) + UUID.randomUUID().toString();
        MGResponse extResponse = ConnectV1Contents.requestContents(MGPurchaseContentsManager.UpdateContentsListExecutor.getContext(this.executor), SLIM_CONFIG.appId, this.url, SLIM_CONFIG.supportedFormats, SLIM_CONFIG.metadataTagGroup, SLIM_CONFIG.clientKeys, null, true, true, MGPurchaseContentsManager.UpdateContentsListExecutor.getRequestPage(this.executor), ifNoneMatchStr, true);
        // A null response becomes an empty one with a null resultCode, so onPostExecute never
        // dereferences null; the branch then depends on what getErrorCode returns for null.
        if (extResponse == null) {
            extResponse = new MGResponse();
            extResponse.resultCode = null;
        }
        int errorCode = MGConnectionManager.getErrorCode(extResponse.resultCode);
        // Error code 0 takes the next page from the response. Error code 11 moves one past the
        // current request page, so current page 3 gives 4. Any other code returns without setting
        // a next page.
        if (errorCode == 0) {
            requestPage = extResponse.page;
        } else if (11 != errorCode) {
            return extResponse;
        } else {
            requestPage = 1 + MGPurchaseContentsManager.UpdateContentsListExecutor.getRequestPage(this.executor);
        }
        // Only stored here; onPostExecute reads it back through getNextRequestPage.
        MGPurchaseContentsManager.UpdateContentsListExecutor.setNextRequestPage(this.executor, requestPage);
        return extResponse;
    }

    @Override
    public void onCancelled() {
        MGPurchaseContentsManager.UpdateContentsListExecutor.setCurrentTask(this.executor, null);
        MGPurchaseContentsManager.UpdateContentsListExecutor.handleError(this.executor, -7, MGPurchaseContentsManager.UpdateContentsListExecutor.getLastResponse(this.executor), null);
        MGPurchaseContentsManager.UpdateContentsListExecutor.notifySyncResult(this.executor, Result.RESULT_OK_NOUPDATE, null);
        DebugWindow.setContentsListLoading(false);
    }

    @Override
    public void onPostExecute(MGResponse extResponse) {
        MGPurchaseContentsManager.UpdateContentsListExecutor.setCurrentTask(this.executor, null);
        // The current task is cleared before this check, so it is cleared on every path, but a
        // stopped executor gets no error or result notification at all.
        if (MGPurchaseContentsManager.UpdateContentsListExecutor.isStopped(this.executor)) {
            return;
        }
        if (isCancelled()) {
            MGPurchaseContentsManager.UpdateContentsListExecutor.handleError(this.executor, -7, MGPurchaseContentsManager.UpdateContentsListExecutor.getLastResponse(this.executor), null);
            MGPurchaseContentsManager.UpdateContentsListExecutor.notifySyncResult(this.executor, Result.RESULT_OK_NOUPDATE, null);
            DebugWindow.setContentsListLoading(false);
            return;
        }
        int errorCode = MGConnectionManager.getErrorCode(extResponse.resultCode);
        if (errorCode == 0 || 11 == errorCode) {
            // Error code 11 has no body to read, so the placeholder string empty_v1_json is parsed
            // instead. Error code 0 decodes the body bytes with the platform default charset.
            String bodyMetadata = "empty_v1_json";
            if (errorCode == 0) {
                bodyMetadata = new String(extResponse.body);
            }
            // oldRequestPage is read before updateRequestPage is called, so parseContentsList
            // receives the page value from before that call along with the next page.
            int oldRequestPage = MGPurchaseContentsManager.UpdateContentsListExecutor.getRequestPage(this.executor);
            int requestPage = MGPurchaseContentsManager.UpdateContentsListExecutor.getNextRequestPage(this.executor);
            MGPurchaseContentsManager.UpdateContentsListExecutor.updateRequestPage(this.executor);
            boolean needMore = MGPurchaseContentsManager.UpdateContentsListExecutor.hasMorePages(this.executor);
            MGPurchaseContentsManager.UpdateContentsListExecutor.updatePagingState(this.executor, needMore, extResponse, requestPage);
            MGPurchaseContentsManager.UpdateContentsListExecutor.parseContentsList(this.executor, bodyMetadata, extResponse, this.forceUpdate, needMore, oldRequestPage, requestPage, ContentsItemType.TYPE_KEEP_METADATA, this.onFinished);
            return;
        }
        // Any code other than 0 or 11, including whatever getErrorCode returns for a null
        // resultCode, ends the load with RESULT_NG_WITH_NETWORK and the response attached.
        MGPurchaseContentsManager.UpdateContentsListExecutor.handleError(this.executor, errorCode, extResponse, this.forceUpdate);
        MGPurchaseContentsManager.UpdateContentsListExecutor.notifySyncResult(this.executor, Result.RESULT_NG_WITH_NETWORK, extResponse);
        // The loading flag is cleared on the cancel and failure paths; the parse path and the
        // stopped path do not clear it here.
        DebugWindow.setContentsListLoading(false);
    }
}
