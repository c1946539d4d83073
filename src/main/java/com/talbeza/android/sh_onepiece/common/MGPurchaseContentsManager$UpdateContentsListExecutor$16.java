/*
 * Removes each missing contents item from the in-memory online cache and then deletes those ids
 * from the database, all inside one write transaction. An item is skipped if it is excluded from
 * deletion or is a key of the executor's depended or retained item maps. operate hands its work to
 * the database manager's runWriteTransaction, so the cache edits and the deleteContentIds call
 * both happen inside that transaction's execute callback.
 */
package com.talbeza.android.sh_onepiece.common;

import android.database.sqlite.SQLiteDatabase;

import com.talbeza.android.sh_onepiece.common.MGDatabaseManager.WriteTransactinableRunner;
import com.talbeza.android.sh_onepiece.common.OnlineContentsItemCache.CacheOperator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MGPurchaseContentsManager$UpdateContentsListExecutor$16 implements MGContentsManager.ContentsListOperationRunner {
    /**
     * Enclosing executor, used here only to reach its database manager and the shared depended and
     * retained item maps with their locks.
     */
    public final MGPurchaseContentsManager.UpdateContentsListExecutor executor;

    public MGPurchaseContentsManager$UpdateContentsListExecutor$16(MGPurchaseContentsManager.UpdateContentsListExecutor executor) {
        this.executor = executor;
    }

    @Override
    public int operate(final List<MGOnlineContentsListItem> missingItemList) {
        // Returns how many contents were removed. Returns -1 as soon as an item is absent from the
        // online cache; removals already made to the in-memory cache stay, and deleteContentIds
        // is not called.
        return MGPurchaseContentsManager.UpdateContentsListExecutor.getDatabaseManager(this.executor).runWriteTransaction(new WriteTransactinableRunner() {
            @Override
            public int execute(SQLiteDatabase writebleDB) {
                // Ids removed from the cache and later passed to deleteContentIds; its size is the
                // return value.
                List<String> updateableContentsList = new ArrayList();
                List<String> cacheKeys = new ArrayList();
                // Each lock is held only while its keys are copied, and the two maps are never
                // locked together, so a key added to either map after its copy is not seen by this
                // pass.
                synchronized (MGPurchaseContentsManager.UpdateContentsListExecutor.getDependedItemsLock(MGPurchaseContentsManager$UpdateContentsListExecutor$16.this.executor)) {
                    cacheKeys.addAll(MGPurchaseContentsManager.UpdateContentsListExecutor.getDependedItems(MGPurchaseContentsManager$UpdateContentsListExecutor$16.this.executor).keySet());
                }
                synchronized (MGPurchaseContentsManager.UpdateContentsListExecutor.getRetainedItemsLock(MGPurchaseContentsManager$UpdateContentsListExecutor$16.this.executor)) {
                    cacheKeys.addAll(MGPurchaseContentsManager.UpdateContentsListExecutor.getRetainedItems(MGPurchaseContentsManager$UpdateContentsListExecutor$16.this.executor).keySet());
                }
                for (MGOnlineContentsListItem missingItem : missingItemList) {
                    MGOnlineContentsListItem item = MGContentsManager.onlineContentsCache.get(missingItem.contentsId);
                    if (item == null) {
                        return -1;
                    }
                    String contentsId = item.contentsId;
                    // The anonymous CacheOperator below captures this final copy.
                    final String contentsIdCopy = contentsId;
                    // For example, with missing ids A and B where B is a key of the retained items
                    // map, only A is removed from the cache and listed for deletion, B stays
                    // cached, and the method returns 1.
                    if (!MGContentsManager.isDeletionExcluded(contentsIdCopy) && !cacheKeys.contains(contentsIdCopy)) {
                        MGContentsManager.onlineContentsCache.upDateState(new CacheOperator() {
                            @Override
                            public void apply(Map<String, MGOnlineContentsListItem> defaultCache, Map<String, MGOnlineContentsListItem> extraCache) {
                                // Only the default cache map is changed; the extra cache map is
                                // left as it is.
                                defaultCache.remove(contentsIdCopy);
                            }
                        });
                        updateableContentsList.add(contentsIdCopy);
                    }
                }
                int deleteContentsCount = updateableContentsList.size();
                // With nothing to delete, the transaction is not marked successful,
                // deleteContentIds is not called, and the method returns 0.
                if (deleteContentsCount > 0) {
                    MGPurchaseContentsManager.UpdateContentsListExecutor.getDatabaseManager(MGPurchaseContentsManager$UpdateContentsListExecutor$16.this.executor).deleteContentIds(writebleDB, updateableContentsList);
                    // Marked successful only after deleteContentIds returns, so an exception
                    // thrown there skips this line.
                    writebleDB.setTransactionSuccessful();
                }
                return deleteContentsCount;
            }
        });
    }
}
