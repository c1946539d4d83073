/*
 * Downloads the user's depended-contents list on a background thread and rebuilds the executor's
 * shared depended item map from it. $16 reads the keys of that same map to keep those ids from
 * being deleted. doInBackground clears the map, connects through UserContentsListConnect, and
 * streams the JSON through UserContentsDependedListParser. It keeps dependable items that have
 * children, adds one entry per child id, and publishes all of them under the map's lock.
 * onPostExecute then either tells the handler to proceed or reports the error; cancellation
 * reports -7 and RESULT_OK_NOUPDATE.
 */
package com.talbeza.android.sh_onepiece.common;

import com.talbeza.android.util.DebugLogger;

import android.os.AsyncTask;

import com.talbeza.android.sh_onepiece.common.MGConnectionManager.MGResponse;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager.ContentsManagerContentsSyncResultListener.Result;
import com.talbeza.android.sh_onepiece.common.MGTaskManager.GetUserDependedDataConnectionListener;
import com.talbeza.android.sh_onepiece.common.connect.UserContentsListConnect;
import com.talbeza.android.sh_onepiece.common.util.UserContentsJsonTools.UserContentsDependedListParser;
import com.talbeza.android.sh_onepiece.common.util.UserContentsJsonTools.UserContentsDependedListParser.UserContentsDependedItem;
import com.talbeza.android.sh_onepiece.debug_window.DebugWindow;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MGPurchaseContentsManager$UpdateContentsListExecutor$8 extends AsyncTask<Void, Void, MGResponse> {
    public final MGPurchaseContentsManager.UpdateContentsListExecutor executor;

    public MGPurchaseContentsManager$UpdateContentsListExecutor$8(MGPurchaseContentsManager.UpdateContentsListExecutor executor) {
        this.executor = executor;
    }

    @Override
    public MGResponse doInBackground(Void... params) {
        Thread.currentThread().setPriority(1);
        // The map stays empty for the whole request because putAll is reached only after a
        // successful parse; a failed request or parse leaves it empty.
        synchronized (MGPurchaseContentsManager.UpdateContentsListExecutor.getDependedItemsLock(this.executor)) {
            MGPurchaseContentsManager.UpdateContentsListExecutor.getDependedItems(this.executor).clear();
        }
        final MGResponse responseRef = new MGResponse();
        // responseRef is read as soon as connect returns, so this relies on onResponse having run
        // by then, or else resultCode stays null. The HTTP status is not stored; only the body and
        // the error code string are.
        new UserContentsListConnect(MGPurchaseContentsManager.UpdateContentsListExecutor.getContext(this.executor), MGPurchaseContentsManager.UpdateContentsListExecutor.getDatabaseManager(this.executor), MGPurchaseContentsManager.UpdateContentsListExecutor.getContentsManager(this.executor).userId).connect(new GetUserDependedDataConnectionListener() {
            @Override
            public void onResponse(int httpResponseCode, byte[] responseBytes, String errorCodeStr) {
                responseRef.body = responseBytes;
                responseRef.resultCode = errorCodeStr;
            }
        });
        // A connection error returns responseRef itself, carrying the error code string for
        // onPostExecute.
        if (MGConnectionManager.getErrorCode(responseRef.resultCode) != 0) {
            return responseRef;
        }
        // LinkedHashMap keeps the parser's order, so parent entries come before the child entries
        // added below.
        Map<String, UserContentsDependedItem> allDependableItemMap = new LinkedHashMap();
        UserContentsDependedListParser listParser;
        try {
            listParser = new UserContentsDependedListParser(responseRef.body);
            while (listParser.hasNext()) {
                UserContentsDependedItem item = listParser.next();
                // A null item, like any parse exception, returns an empty MGResponse whose
                // resultCode is null.
                if (item == null) {
                    return new MGResponse();
                }
                // An item is kept only if it is dependable and lists at least one child id; a
                // dependable item with no children is dropped.
                if (true == item.dependable && !item.childContentsIds.isEmpty()) {
                    allDependableItemMap.put(item.contentsId, item);
                }
            }
            listParser.close();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return new MGResponse();
        } catch (JsonIOException e2) {
            e2.printStackTrace();
            return new MGResponse();
        } catch (IOException e3) {
            e3.printStackTrace();
            return new MGResponse();
        }
        // The loop iterates over a copy of the keys because it puts new entries into
        // allDependableItemMap, and iterating its keySet directly would throw
        // ConcurrentModificationException.
        List<String> allDependableItemIDList = new ArrayList();
        allDependableItemIDList.addAll(allDependableItemMap.keySet());
        // Add an entry for each child contents id, copied from its parent item
        for (String dependableItemId : allDependableItemIDList) {
            UserContentsDependedItem item2 = (UserContentsDependedItem) allDependableItemMap.get(dependableItemId);
            if (item2 != null) {
                // A parent without purchaseInfo adds no child entries.
                if (item2.purchaseInfo != null) {
                    for (String referencedItemId : item2.childContentsIds) {
                        // A child that is already present, either as its own item or from an
                        // earlier parent, keeps that entry. For example, if parents P1 and P2 both
                        // list C, C copies P1's fields.
                        if (!allDependableItemMap.containsKey(referencedItemId)) {
                            // The child entry takes the parent's fields and purchaseInfo, gets an
                            // empty child list, and records the parent's id.
                            allDependableItemMap.put(referencedItemId, new UserContentsDependedItem(referencedItemId, item2.productId, item2.title, item2.contentsType, item2.publishDate, item2.price, item2.status, item2.version, item2.purchaseInfo, item2.dependable, new ArrayList(0), dependableItemId, item2.metadata, null, null, false, false));
                        }
                    }
                }
            }
        }
        synchronized (MGPurchaseContentsManager.UpdateContentsListExecutor.getDependedItemsLock(this.executor)) {
            // Added in one putAll under the lock, so readers that take the same lock see the new
            // entries all at once rather than one by one.
            MGPurchaseContentsManager.UpdateContentsListExecutor.getDependedItems(this.executor).putAll(allDependableItemMap);
        }
        return responseRef;
    }

    @Override
    public void onCancelled() {
        MGPurchaseContentsManager.UpdateContentsListExecutor.setCurrentTask(this.executor, null);
        MGPurchaseContentsManager.UpdateContentsListExecutor.handleError(this.executor, -7, MGPurchaseContentsManager.UpdateContentsListExecutor.getLastResponse(this.executor), null);
        MGPurchaseContentsManager.UpdateContentsListExecutor.notifySyncResult(this.executor, Result.RESULT_OK_NOUPDATE, null);
        DebugWindow.setDependedListLoading(false);
    }

    @Override
    public void onPostExecute(MGResponse extResponse) {
        MGPurchaseContentsManager.UpdateContentsListExecutor.setCurrentTask(this.executor, null);
        // The current task is cleared before this check on every path, but a stopped executor gets
        // no further notification.
        if (MGPurchaseContentsManager.UpdateContentsListExecutor.isStopped(this.executor)) {
            return;
        }
        if (isCancelled()) {
            MGPurchaseContentsManager.UpdateContentsListExecutor.handleError(this.executor, -7, MGPurchaseContentsManager.UpdateContentsListExecutor.getLastResponse(this.executor), null);
            MGPurchaseContentsManager.UpdateContentsListExecutor.notifySyncResult(this.executor, Result.RESULT_OK_NOUPDATE, null);
            DebugWindow.setDependedListLoading(false);
            return;
        }
        int errCode = MGConnectionManager.getErrorCode(extResponse.resultCode);
        if (errCode == 0) {
            // On success the handler is told to proceed with true, and no sync result is notified
            // from here.
            MGPurchaseContentsManager.UpdateContentsListExecutor.getHandler(this.executor).proceed(true);
            return;
        }
        DebugLogger.logError("MGPurchaseContentsManager:startGetUserDependedContentsIdList onPostExecute() Bad response: ", errCode, "PUBLIS");
        MGPurchaseContentsManager.UpdateContentsListExecutor.handleError(this.executor, errCode, extResponse, false);
        // Unlike the contents list task in $2, a failure here passes false to handleError and
        // reports RESULT_NG rather than RESULT_NG_WITH_NETWORK, with no response attached.
        MGPurchaseContentsManager.UpdateContentsListExecutor.notifySyncResult(this.executor, Result.RESULT_NG, null);
        DebugWindow.setDependedListLoading(false);
    }
}
