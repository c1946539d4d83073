/*
 * Decides whether a contents sync may start, starts one, and records a sync request to be handled
 * later. The two checks take the shared checkLock and then the manager's own sync lock object.
 * startSync holds syncLock and that lock object across its whole check-and-mark step, so the
 * syncing mark is set under both locks. While the request flag set by requestSync is on, both
 * checks report false.
 */
package com.talbeza.android.sh_onepiece.common;

import com.talbeza.android.sh_onepiece.common.connect.UserContentsListConnect;

/*
 * MGPurchaseContentsManager
 * 内部のアクセスレベルがpublicのインナークラスをこのファイルに定義する。
 */
public class MGPurchaseContentsManager$20 implements  MGPurchaseContentsManager.ContentsManagerToolsForSync {
	public MGPurchaseContentsManager$20(MGPurchaseContentsManager outer) {
		this.outer = outer;
	}

	public final MGPurchaseContentsManager outer;
	@Override
	public boolean isSyncable() {
		// A pending sync request decides the answer before any lock is taken.
		if(MGPurchaseContentsManager.getSyncStatus(outer).isSyncRequested()) {
			return false;
		}
		// Locks are always taken in the order checkLock, then the manager's sync lock object.
		MGContentsManager.checkLock.lock();
		try {
			synchronized (MGPurchaseContentsManager.getSyncLock(outer))
			{
				if (outer.isSyncing()) {
					return false;
				}
			}
		}
		finally
		{
			MGContentsManager.checkLock.unlock();
		}
		return true;
	}

	@Override
	public boolean canStartSync() {
		if(MGPurchaseContentsManager.getSyncStatus(outer).isSyncRequested()) {
			return false;
		}
		MGContentsManager.checkLock.lock();
		try {
			synchronized (MGPurchaseContentsManager.getSyncLock(outer))
			{
				if (outer.isSyncing()) {
					return false;
				}
			}
		}
		finally
		{
			MGContentsManager.checkLock.unlock();
		}
		return true;
	}

	@Override
	public boolean startSync( final MGPurchaseContentsManager.ContentsManagerContentsSyncResultListener listener ) {
		MGContentsManager.syncLock.lock();
		boolean syncStarted;
		try {
			synchronized (MGPurchaseContentsManager.getSyncLock(outer)) {
				// When the check fails, the listener gets RESULT_NG with no response, and false is
				// returned.
				boolean syncable = isSyncable();
				syncStarted = false;
				if (!syncable) {
					listener.onSyncResult(MGPurchaseContentsManager.ContentsManagerContentsSyncResultListener.Result.RESULT_NG, null);
					return false;
				}

				if (!outer.isSyncing()) {
					// すでに同期中でなければ今回の同期開始に応じてマーク
					outer.markSyncStarted();
					// The manager is marked as syncing before the posted runnable runs, so a
					// caller that comes in later sees isSyncing and is refused.
					MGPurchaseContentsManager.getHandler(outer).post( new MGPurchaseContentsManager$20$1(this) );
					syncStarted = true;
				}
			}
		}
		finally
		{
			MGContentsManager.syncLock.unlock();
		}

		(new UserContentsListConnect( MGPurchaseContentsManager.getContext(outer), MGPurchaseContentsManager.getAppDataStore(outer), outer.userId ))
				.connect( new MGPurchaseContentsManager$20$2(this, syncStarted, listener) );
		// When the check passed, the contents list connection is made outside the locks and its
		// callback receives syncStarted; true is returned even if this call did not mark the sync.
		return true;
	}

	@Override
	public boolean requestSync(MGPurchaseContentsManager.ContentsManagerContentsSyncResultListener listener) {
		// コンテンツ同期結果通知リスナーを保持しておく
		MGPurchaseContentsManager.setSyncResultListener(outer, listener);

		// 同期リクエスト開始
		MGPurchaseContentsManager.getSyncStatus(outer).setSyncRequested(true);

		// This only stores the listener and raises the request flag; a later
		// MGPurchaseContentsManager$21 run delivers a result to this stored listener and clears
		// it.
		return true;
	}
}
