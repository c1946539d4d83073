/*
 * Keeps MGOnlineContentsListItem objects keyed by order id in several maps: a total map, a
 * ten-entry LRU cache, pending and cached maps, and optional saved and temporary maps whose
 * references get replaced or set to null. The Map methods here all forward to getXmap(), which
 * picks the temporary map when it and the saved map both exist, the saved map when only it exists,
 * and the total map otherwise. A usual order is saveList or reloadSavedList to snapshot the total
 * map, prepareTempCache to copy that snapshot, the move methods to feed the saved map, and
 * restoreSaveList to copy it back and drop it.
 */
package com.talbeza.android.sh_onepiece.common;

import android.util.Log;

import androidx.collection.LruCache;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 *
 * MGOnlineContentsListItemをキャッシュするクラス。
 * {@link #mTotalOnlineContentsItemList} 全てのMGOnlineContentsListItemを保持する。<br>
 * {@link #mSavedOnlineContentsItemList} 退避したMGOnlineContentsListItemを保持する。<br>
 * <br>
 *
 * Mapとしての操作は、退避リストがある間は一時リスト(無ければ退避リスト)に対して、
 * それ以外は全体リストに対して行う。
 *
 */
public class OnlineContentsItemCache implements  Map<String, MGOnlineContentsListItem>{
    /** 全ての{@link MGOnlineContentsListItem}を保持する。 */
    public final Map<String /*orderId*/, MGOnlineContentsListItem> mTotalOnlineContentsItemList = new HashMap<>();

    /** MGOnlineContentsListItemのLRUキャッシュ(最大10件) */
    public final LruCache<String /*contentsUuid*/, MGOnlineContentsListItem> mOnlineContentsListItemLruCache = new LruCache<>(10);

    /** 保留中のMGOnlineContentsListItemを保持 */
    public final Map<String /*orderId*/, MGOnlineContentsListItem> mPendingOnlineContentsListItemMap = new HashMap<String, MGOnlineContentsListItem>();

    /** キャッシュ中のMGOnlineContentsListItemを保持 */
    public final Map<String /*orderId*/, MGOnlineContentsListItem> mCachedOnlineContentsListItemMap = new HashMap<String, MGOnlineContentsListItem>();

    /** 一時キャッシュリスト */
    public volatile Map<String /*orderId*/, MGOnlineContentsListItem> mTempOnlineContentsListItemList = null;
    /** 退避したコンテンツリスト */
    public volatile Map<String, MGOnlineContentsListItem> mSavedOnlineContentsItemList = null;

    /**
     * キャッシュからコンテンツ状態を更新する際の共通インターフェース
     */
    public interface CacheOperator {
        /**
         * Called from upDateState with the live total map and the live saved map, not copies;
         * cacheItems is null whenever no saved list exists, so implementations must check it.
         */
        public void apply(Map<String, MGOnlineContentsListItem> totalItems,
                Map<String, MGOnlineContentsListItem> cacheItems);
    }

    /**
     * 退避リストの複製から一時キャッシュリストを準備するメソッド
     */
    public void prepareTempCache() {
        // Without a saved list any earlier temporary map is left as it was.
        if (mSavedOnlineContentsItemList == null) {
            // 置き換えるデータが無いため早期リターンする。
            Log.e("PUBLIS", "OnlineContentsItemCache:prepareTempCacheFromSavedList mSavedOnlineContentsItemList is null");
            return;
        }
        // The copy is a new HashMap holding the same item objects, so adding or removing keys in
        // the temporary map leaves the saved map alone, but changing an item's state is seen
        // through both; from now on getXmap returns this map.
        mTempOnlineContentsListItemList = new HashMap<>(mSavedOnlineContentsItemList);
    }

    /**
     * 一時的なメモリキャッシュにデータをいれるメソッド
     * @param orderId
     * @param item
     */
    public MGOnlineContentsListItem putTempItem(final String orderId, final MGOnlineContentsListItem item) {
        // A null return means either no temporary map exists or the key was new, so callers cannot
        // tell those cases apart.
        if (mTempOnlineContentsListItemList == null) {
            //必要データが無い為処理をせず早期リターンする
            Log.e("PUBLIS", "OnlineContentsItemCache:putTempCacheItem mTempOnlineContentsItemList is null");
            return null;
        }
        return mTempOnlineContentsListItemList.put(orderId, item);
    }

    /**
     * lruCacheからデータを取得するメソッド
     * @param orderId
     */
    public MGOnlineContentsListItem getLruItem(final String orderId) {
        // LruCache.get marks the entry as most recently used and throws NullPointerException for a
        // null key.
        return mOnlineContentsListItemLruCache.get(orderId);
    }

    /**
     * lruCacheにデータをいれるメソッド
     * @param orderId
     */
    public void putLruItem(final String orderId, final MGOnlineContentsListItem item) {
        // The cache was sized as 10 with the default size of one per entry, so an eleventh
        // distinct key evicts the least recently used entry; null keys or values throw.
        mOnlineContentsListItemLruCache.put(orderId, item);
    }

    /**
     * orderIdをキーにlruCacheの要素を置き換える。
     * @param orderId
     */
    public void replaceLruItem(String orderId, MGOnlineContentsListItem item){
        mOnlineContentsListItemLruCache.remove(orderId);
        mOnlineContentsListItemLruCache.put(orderId, item);
    }

    /**
     * lruCacheを初期化する。
     */
    public void clearLru() {
        // Empties the LRU cache only; the total, saved, temporary, pending and cached maps are
        // untouched.
        mOnlineContentsListItemLruCache.evictAll();
    }

    /**
     * orderIdをキーにlruCacheを消す。
     * @param orderId
     */
    public MGOnlineContentsListItem removeLruItem(String orderId){
        return  mOnlineContentsListItemLruCache.remove(orderId);
    }

    /** lruCacheの件数を取得 */
    public int getLruSize() {
        return mOnlineContentsListItemLruCache.size();
    }

    /**
     *
     * 保留中のMGOnlineContentsListItemを保存する。
     *
     * @param orderId
     */
    public MGOnlineContentsListItem putPendingItem(final String orderId,
                                                                    final MGOnlineContentsListItem item
    ) {
        return mPendingOnlineContentsListItemMap.put(orderId, item);
    }
    public MGOnlineContentsListItem getAndRemovePendingItem(final String orderId) {
        // Returns null when the order id was never pending or was already moved to the saved map.
        return mPendingOnlineContentsListItemMap.remove(orderId);
    }

    /**
     *
     * 保留中のMGOnlineContentsListItemを退避リストへ移す。
     *
     * @param orderId
     */
    public void movePendingToSaved(final String orderId
    ) {
        // Only an item present in the pending map can move; with no saved list the method returns
        // and the item stays pending.
        MGOnlineContentsListItem item = mPendingOnlineContentsListItemMap.get(orderId);
        if (item == null){
            return;
        }
        //件数が上限に達していて新規のキーなら移さない
        if (mSavedOnlineContentsItemList != null) {
            // size() < 10000 caps the saved map at 10000 keys, while an existing key can always be
            // overwritten; for example, with 10000 saved keys a new order id stays in pending, but
            // an already saved one is replaced and removed from pending.
            if(mSavedOnlineContentsItemList.size() < 10000 || mSavedOnlineContentsItemList.containsKey(orderId)) {
                mSavedOnlineContentsItemList.put(orderId, item);
                mPendingOnlineContentsListItemMap.remove(orderId);
                return ;
            }
        }
    }

    /**
     *
     * キャッシュ中のMGOnlineContentsListItemを退避リストへ移す。
     *
     * @param orderId
     */
    public void moveCachedToSaved(final String orderId){
        // Same rule as movePendingToSaved, but taken from the cached map; when the move is refused
        // the item stays cached.
        MGOnlineContentsListItem item = mCachedOnlineContentsListItemMap.get(orderId);
        if (item == null){
            return;
        }
        //件数が上限に達していて新規のキーなら移さない
        if (mSavedOnlineContentsItemList != null) {
            if(mSavedOnlineContentsItemList.size() < 10000 || mSavedOnlineContentsItemList.containsKey(orderId)) {
                mSavedOnlineContentsItemList.put(orderId, item);
                mCachedOnlineContentsListItemMap.remove(orderId);
                return ;
            }
        }
    }

    /**
     *
     * lruCacheのMGOnlineContentsListItemを退避リストにも保存する。
     *
     * @param orderId
     */
    public void moveLruToSaved(final String orderId){
        // get also marks the entry as most recently used; unlike the other move methods the item
        // is copied, so it stays in the LRU cache.
        MGOnlineContentsListItem item = mOnlineContentsListItemLruCache.get(orderId);
        if (item == null){
            return;
        }
        //件数が上限に達していて新規のキーなら保存しない
        if (mSavedOnlineContentsItemList != null) {
            if(mSavedOnlineContentsItemList.size() < 10000 || mSavedOnlineContentsItemList.containsKey(orderId)) {
                mSavedOnlineContentsItemList.put(orderId, item);
                return ;
            }
        }
    }

    /**
     * 退避リストを消す
     */
    public void clearSaved() {
        // With the reference gone getXmap falls back to the total map, but the temporary map is
        // kept and becomes active again if saveList later creates a new saved map, unless
        // clearTemp is called.
        mSavedOnlineContentsItemList = null;
    }

    /**
     * 一時キャッシュリストを消す
     */
    public void clearTemp() {
        // While a saved list exists, Map operations now go to the saved map itself.
        mTempOnlineContentsListItemList = null;
    }

    /**
     * 全体リストにMGOnlineContentsListItemを保存し、必要なら退避リストにも保存する。
     *
     * @param orderId
     * @param item
     */
    public MGOnlineContentsListItem putAndSaveTotalItem(final String orderId, final MGOnlineContentsListItem item, boolean isConsiderAsDownloaded) {
        // Both maps are keyed by orderId. The previous total entry for that key is returned.
        MGOnlineContentsListItem mgOnlineContentsListItem = mTotalOnlineContentsItemList.put(orderId, item);
        // Only a new key is added to the saved map here; an existing saved entry is kept, unlike
        // the move methods, which overwrite it.
        if (isConsiderAsDownloaded
                && mSavedOnlineContentsItemList != null
                && !mSavedOnlineContentsItemList.containsKey(orderId)){
            mSavedOnlineContentsItemList.put(orderId, item);
        }
        return mgOnlineContentsListItem;
    }

    /** 全体リストを消す */
    public void clearTotal() {
        mTotalOnlineContentsItemList.clear();
    }

    /** 全体リストを退避し、退避リストの複製で全体リストを作り直す */
    public void reloadSavedList(){
        // saveList runs first so the saved map holds the current total items; the total map is
        // then refilled with new objects from the copy constructor, so the two maps no longer
        // share item instances.
        saveList();
        mTotalOnlineContentsItemList.clear();
        Set<String> orderIdList = mSavedOnlineContentsItemList.keySet();
        for (String orderId :  orderIdList){
            MGOnlineContentsListItem item = mSavedOnlineContentsItemList.get(orderId);
            MGOnlineContentsListItem deepCopyItem = new MGOnlineContentsListItem(item);
            mTotalOnlineContentsItemList.put(orderId, deepCopyItem);
        }
    }
    /** 退避リストの内容で全体リストを戻し、退避リストを破棄するメソッド */
    public void restoreSaveList(){
        try {
            // A null or empty saved list leaves the total map as it is, yet the finally block
            // still drops the saved list, so an empty snapshot is discarded without clearing
            // total.
            if (mSavedOnlineContentsItemList == null || mSavedOnlineContentsItemList.isEmpty()) {
                return;
            }
            mTotalOnlineContentsItemList.clear();
            // The total map takes the same item objects the saved map held, without copying them.
            mTotalOnlineContentsItemList.putAll(mSavedOnlineContentsItemList);
        } finally {
            // 退避リストを破棄
            mSavedOnlineContentsItemList = null;
        }
    }

    /** mTotalOnlineContentsItemListの内容を退避リストにコピーするメソッド */
    public void saveList(){
        // An existing saved map is cleared and reused rather than replaced, so a view obtained
        // earlier through getXmap or upDateState sees the new contents.
        if(mSavedOnlineContentsItemList == null){
            mSavedOnlineContentsItemList = new HashMap<>();
        }else{
            mSavedOnlineContentsItemList.clear();
        }
        mSavedOnlineContentsItemList.putAll(mTotalOnlineContentsItemList);
    }

    /**
     * キャッシュ中のリストから条件を満たすものだけを残す。
     */
    public void filterCachedListItems(){
        // Matches go into a work map and the cached map is rebuilt afterwards, because removing
        // from a HashMap while iterating its entry set would throw
        // ConcurrentModificationException; each value must be non-null, since getStatusInfo is
        // called on it.
        Map<String, MGOnlineContentsListItem> saveMapWorkBox = new HashMap<>();
        Set<Entry<String, MGOnlineContentsListItem>> cachedCollection = mCachedOnlineContentsListItemMap.entrySet();
        for (Entry<String, MGOnlineContentsListItem> entry : cachedCollection) {
            MGOnlineContentsListItem item = entry.getValue();
            if (item.getStatusInfo() != null) {
                if(item.isSpecial()){
                    // The rebuilt map keeps each item's orderId key, with both a non-null status
                    // info and isSpecial() required to keep an item.
                    saveMapWorkBox.put(entry.getKey(), item);
                }
            }
        }
        mCachedOnlineContentsListItemMap.clear();
        mCachedOnlineContentsListItemMap.putAll(saveMapWorkBox);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // Only keys are printed; the temporary, pending, cached and LRU contents are left out.
        sb.append("mTotalOnlineContentsItemList: ").append(mTotalOnlineContentsItemList.keySet().toString()).append("\n");
        if (mSavedOnlineContentsItemList!=null){
            sb.append("mSavedOnlineContentsItemList: ").append(mSavedOnlineContentsItemList.keySet().toString()).append("\n");
        } else{
            sb.append("mSavedOnlineContentsItemList: ").append("null").append("\n");
        }
        return sb.toString();
    }

    @Override
    public void clear() {
        // Clears only the map getXmap selects at this moment, for example the temporary map while
        // it and the saved map exist.
        getXmap().clear();
    }

    @Override
    public boolean containsKey(Object key) {
        return getXmap().containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return getXmap().containsValue(value);
    }

    @Override
    public Set<Entry<String, MGOnlineContentsListItem>> entrySet() {
        // Like keySet and values, this returns a live view of whichever map was selected at call
        // time, and it stays bound to that map if the selection later changes.
        return getXmap().entrySet();
    }

    @Override
    public boolean isEmpty() {
        return getXmap().isEmpty();
    }

    @Override
    public Set<String> keySet() {
        return getXmap().keySet();
    }

    @Override
    public void putAll(Map<? extends String, ? extends MGOnlineContentsListItem> map) {
        getXmap().putAll(map);
    }

    @Override
    public int size() {
        return getXmap().size();
    }

    @Override
    public Collection<MGOnlineContentsListItem> values() {
        return getXmap().values();
    }

    public final Map<String, MGOnlineContentsListItem> getXmap(){
        // Selection: saved null gives total; saved set and temporary null gives saved; both set
        // gives temporary. A temporary map with no saved list is ignored.
        if(hasSavedItems()){
            return mTempOnlineContentsListItemList == null ?
                    mSavedOnlineContentsItemList : mTempOnlineContentsListItemList;
        }else{
            return mTotalOnlineContentsItemList;
        }
    }

    @Override
    public MGOnlineContentsListItem get(Object key) {
        return getXmap().get(key);
    }

    @Override
    public MGOnlineContentsListItem put(String key, MGOnlineContentsListItem value) {
        // Writes to the selected map only; putAndSaveTotalItem is the way to reach the total map
        // while a saved list exists.
        return getXmap().put(key, value);
    }

    @Override
    public MGOnlineContentsListItem remove(Object key) {
        return getXmap().remove(key);
    }

    /** 引数をキーにtotalリストから取得 */
    public MGOnlineContentsListItem getTotalItem(Object key) {
        // Reads the total map even while getXmap points at the saved or temporary map.
        return mTotalOnlineContentsItemList.get(key);
    }

    /** totalリストの件数を取得 */
    public int getTotalCount(){
        return mTotalOnlineContentsItemList.size();
    }
    /** 退避リストがあるかを返す */
    public boolean hasSavedItems() {
        return mSavedOnlineContentsItemList != null;
    }

    /**
     * totalリストと退避リストを渡してoperatorを実行する。
     */
    public void upDateState(CacheOperator operator) {
        // The operator runs at once on the live maps; nothing is copied or written back
        // afterwards.
        operator.apply(mTotalOnlineContentsItemList, mSavedOnlineContentsItemList);
    }

    public void  putCachedAll(
            final Map<String /*orderId*/, MGOnlineContentsListItem> orderItemMap) {
        // HashMap.putAll throws NullPointerException for a null map; matching keys are
        // overwritten.
        mCachedOnlineContentsListItemMap.putAll(orderItemMap);
    }
    public void clearCached(){
        mCachedOnlineContentsListItemMap.clear();
    }

    public MGOnlineContentsListItem  putCachedItem(final String orderId,
                                                                final MGOnlineContentsListItem item) {
        return mCachedOnlineContentsListItemMap.put(orderId, item);
    }
    public MGOnlineContentsListItem getCachedItem(String orderId){
        return mCachedOnlineContentsListItemMap.get(orderId);
    }
    public Set<String> getCachedKeyset(){
        // A live key view: removing from it removes cached items, and clearCached or
        // filterCachedListItems changes it.
        return mCachedOnlineContentsListItemMap.keySet();
    }

    public MGOnlineContentsListItem getPendingItem(String orderId){
        return mPendingOnlineContentsListItemMap.get(orderId);
    }

    public void clearPending(){
        mPendingOnlineContentsListItemMap.clear();
    }


} // end class OnlineContentsItemCache
