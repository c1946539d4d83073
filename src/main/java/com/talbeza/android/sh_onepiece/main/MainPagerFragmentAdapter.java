/*
 * Supplies the pages of a looping view pager from pagerInfos, one PagerFragment per position.
 * getItem finds the builder for each page's FragmentType in MainPagerFragmentConfig.builders and
 * hands it every shared manager together with the page's argument, then records the result in the
 * fragments map, which destroyItem clears again. selectedPosition marks the single page that is
 * selected and holds scrollListener: selectPage moves that mark between live fragments and
 * notifies pagerListener, while getItem applies it to a page created after the switch.
 * restoreState discards fragments, so pages are not restored from saved state here.
 */
package com.talbeza.android.sh_onepiece.main;

import com.talbeza.android.util.DebugLogger;

import android.content.Context;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talbeza.android.sh_onepiece.common.CoinManager;
import com.talbeza.android.sh_onepiece.common.MGAccountManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadServiceManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.MGTaskManager;
import com.talbeza.android.sh_onepiece.common.NetworkConnection;
import com.talbeza.android.sh_onepiece.pagerview.PagerFragment;
import com.talbeza.android.sh_onepiece.pagerview.PagerView;
import com.talbeza.android.sh_onepiece.sync.SyncManager;
import com.uphyca.android.loopviewpager.FragmentStatePagerAdapter;

import java.util.List;

public class MainPagerFragmentAdapter extends FragmentStatePagerAdapter {

    /**
     * 選択ページの切り替わりを受け取るリスナー
     */
    public interface PagerListener {
        void onPageSelected(int position);
    }

    /**
     * Null until setPagerListener is called; selectPage skips the callback while it is null.
     */
    public PagerListener pagerListener = null; // 選択ページが変わったときに通知するリスナ

    /**
     * -1 means nothing is selected yet; getItem compares new pages against it, so a page built
     * after it was selected still gets selected.
     */
    public int selectedPosition = -1; // Pager View内で選択状態（表示対象）のFragmentのposition
    public final Context context;
    public final FragmentManager fragmentManager;        // Pager Viewが使用するFragmentManager
    public final List<MainConfig.PagerInfo> pagerInfos;              // Pager View 内のPageの情報
    // 各Fragmentクラスが使用する各種テーブル操作等へのアクセサ用インスタンス群
    public final MGDownloadManager downloadManager;
    public final MGDownloadServiceManager downloadServiceManager;
    public final MGDatabaseManager databaseManager;
    public final MGFileManager fileManager;
    public final MGPurchaseContentsManager purchaseContentsManager;
    public final MGTaskManager taskManager;
    public final MGAccountManager accountManager;
    public final SyncManager syncManager;
    public final CoinManager coinManager;
    public final NetworkConnection networkConnection;
    public final String pagerKey;
    public final ViewGroup container;
    public final PagerView.PagerScrollListener scrollListener; // 選択中のFragmentにセットするスクロールのリスナ

    // Fragmentインスタンス群を管理するリスト
    public final SparseArray<PagerFragment> fragments = new SparseArray<PagerFragment>();

    public MainPagerFragmentAdapter(
            final Context context
            , final FragmentManager fm
            , final MGDownloadManager downloadManager
            , final MGDownloadServiceManager downloadServiceManager
            , final MGDatabaseManager databaseManager
            , final MGFileManager fileManager
            , final MGPurchaseContentsManager purchaseContentsManager
            , final MGTaskManager taskManager
            , final MGAccountManager accountManager
            , final SyncManager syncManager
            , final CoinManager coinManager
            , final NetworkConnection networkConnection
            , final String pagerKey
            , final ViewGroup container
            , final List<MainConfig.PagerInfo> pagerInfos
            , final PagerView.PagerScrollListener scrollListener) {

        super(fm);
        this.context = context;
        this.fragmentManager = fm;
        this.downloadManager = downloadManager;
        this.downloadServiceManager = downloadServiceManager;
        this.databaseManager = databaseManager;
        this.fileManager = fileManager;
        this.purchaseContentsManager = purchaseContentsManager;
        this.taskManager = taskManager;
        this.accountManager = accountManager;
        this.syncManager = syncManager;
        this.coinManager = coinManager;
        this.networkConnection = networkConnection;
        this.pagerKey = pagerKey;
        this.container = container;
        this.pagerInfos = pagerInfos;
        this.scrollListener = scrollListener;
    }

    @Override
    public int getCount() {
        // A null pagerInfos counts as zero pages, so every bounds check in this class then rejects
        // all positions.
        return (pagerInfos == null ? 0 : pagerInfos.size());
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // Instead of reusing saved page state, every fragment this FragmentManager holds, not only
        // pager pages, is removed in one committed transaction; null entries in the list are
        // skipped.
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            // 各フラグメント情報を削除に行く
            FragmentTransaction trans = fragmentManager.beginTransaction();
            for (Fragment fragment : fragments) {
                if (fragment == null) {
                    Log.w("PUBLIS", "MainPagerFragmentAdapter:restoreState skip call remove. fragment is null.");
                    continue;
                }
                trans.remove(fragment);
            }
            trans.commit();
        }
    }

    @Override
    public PagerFragment getItem(int position) {

        // 情報取得/作成
        PagerFragment fragment = null;
        if (position < 0 || position >= getCount()) {
            DebugLogger.log("MainPagerFragmentAdapter:getItem invalid position : ", position, "PUBLIS");
            return null;
        }
        MainPagerFragmentBuilder.BuildFragmentInfo buildInfo = pagerInfos.get(position).fragmentInfo;

        // インスタンス作成
        if (buildInfo == null) {
            Log.e("PUBLIS", "MainPagerFragmentBuilder:buildPagerViewFragment buildFragmentInfo is null");
        } else {
            // Looks up the factory by the page's FragmentType; MainPagerFragmentConfig registers
            // only the StoreFragment builder, so NONE or an unregistered type logs and leaves
            // fragment null.
            MainPagerFragmentBuilder.FragmentBuilder builder = MainPagerFragmentConfig.builders.get(buildInfo.type);
            if (builder != null) {
                fragment = builder.buildFragment(
                        downloadManager
                        , downloadServiceManager
                        , databaseManager
                        , fileManager
                        , purchaseContentsManager
                        , taskManager
                        , accountManager
                        , syncManager
                        , coinManager
                        , networkConnection
                        , pagerKey
                        , container
                        , buildInfo.argument);
            } else {
                Log.e("PUBLIS", "MainPagerFragmentBuilder:buildPagerViewFragment non-supported fragment : " + buildInfo.type);
            }
        }


        if (fragment == null) {
            DebugLogger.log("MainPagerFragmentAdapter:getItem fail to create PagerViewFragment instance. position : ", position, "PUBLIS");
            return null;
        }

        // Overwrites any entry left at this position, keeping one live fragment per page.
        fragments.put(position, fragment);

        // 選択中ページの場合のみ、Fragmentの表示処理を行う
        if (this.selectedPosition == position) {
            fragment.setScrollListener(this.scrollListener);
            fragment.select(position);
        }
        return fragment;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Replaces the superclass's teardown using its inherited fields: the fragment's state is
        // saved at its position after padding mSavedState with nulls, e.g. a list of size 2 and
        // position 4 gets three nulls to reach size 5; its slot in mFragments is cleared and its
        // removal is queued on the pending transaction, which is started on demand.
        Fragment fragment = (Fragment) object;
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // リストをFragmentが無いサイズまで拡張
        while (mSavedState.size() <= position) {
            // Add NULL
            mSavedState.add(null);
        }
        mSavedState.set(position, mFragmentManager.saveFragmentInstanceState(fragment));
        mFragments.set(position, null);
        mCurTransaction.remove(fragment);
        // Keeps the local map in step, so getFragment returns null for this page until getItem
        // rebuilds it.
        fragments.remove(position);
    }

    public final PagerFragment getFragment(final int position) {
        if (position < 0 || position >= getCount()) {
            DebugLogger.log("MainPagerFragmentAdapter:getFragment invalid position : ", position, "PUBLIS");
            return null;
        }
        return fragments.get(position);
    }


    /**
     * Switches the selected page in a fixed order: detach and deselect the old fragment, record
     * the new position, notify pagerListener, then attach the scroll listener to the new fragment
     * and select it.
     */
    public void selectPage(final int position) {
        if (position < 0 || position >= getCount()) {
            DebugLogger.log("MainPagerFragmentAdapter:setSelectFragments invalid position : ", position, "PUBLIS");
            return;
        }
        // 同じページが選択済みの場合は何もしない
        if (this.selectedPosition == position) {
            return;
        }

        // 現在選択中ページの処理
        if (this.selectedPosition >= 0 && this.selectedPosition < getCount()) {
            // The old page may already be destroyed, in which case there is nothing to deselect.
            PagerFragment f = getFragment(this.selectedPosition);
            if (f != null) {
                // Listenerの紐付け解除
                f.setScrollListener(null);
                f.deselect();
                f.resetScroll();
            }
        }

        // 新しくページ表示処理を行う
        this.selectedPosition = position;
        // The listener fires even when the new page has no fragment yet; getItem selects it once
        // it is built.
        if (this.pagerListener != null) {
            this.pagerListener.onPageSelected(position);
        }
        PagerFragment newSelectFragment = getFragment(position);
        if (newSelectFragment != null) {
            // Listenerの登録
            newSelectFragment.setScrollListener(this.scrollListener);
            newSelectFragment.select(this.selectedPosition);
        }
    }

    public void setPagerListener(PagerListener listener) {
        this.pagerListener = listener;
    }

    /**
     * Returns null while nothing is selected, since -1 fails getFragment's bounds check.
     */
    public PagerFragment getCurrentFragment() {
        return getFragment(this.selectedPosition);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position < 0 || position >= getCount()) {
            DebugLogger.log("MainPagerFragmentAdapter:getPageTitle invalid position : ", position, "PUBLIS");
            return null;
        }
        // stringResId must be a valid string resource; getString throws otherwise.
        return this.context.getString(this.pagerInfos.get(position).stringResId);
    }
}
