/*
 * Fragment for one main fifty-on tab that shows a row of sub-tabs over a nested pager. It reads
 * its sub-tab titles and first character from saved state, or else from the arguments set by
 * SpecialCollectionFiftyOnView. onViewCreated then builds one SpecialCollectionListWithTabFragment
 * per sub-tab title and opens the sub-tab that equals the first character. Saved state uses the
 * same keys as the arguments, so both sources restore the same fields.
 */
package com.talbeza.android.sh_onepiece.store.special;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.store.StoreConfig;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 作品一覧の表示フラグメントクラス
 *
 */
public class SpecialCollectionFiftyOnViewFragment extends Fragment {
    /**
     * Null when neither saved state nor arguments carry the list; onViewCreated then builds no
     * sub-tabs.
     */
    public List<String> subTabTitles;
    public String firstCharacter;

    // サブ・タブ用。
    public TabLayout tabLayout;
    public NonScrollableViewPager viewPager;
    public SpecialTabPagerAdapter pagerAdapter;

    /*
     *　Fragment が作成される時に呼ばれる
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence over the arguments.
        if (savedInstanceState != null) {
            // App復帰で再構成された時
            subTabTitles = savedInstanceState.getStringArrayList("key_SubTab_Titles");
            firstCharacter = savedInstanceState.getString("key_first_character");
        } else if (getArguments() != null) {
            // 通常の遷移で再構成された時
            subTabTitles = getArguments().getStringArrayList("key_SubTab_Titles");
            firstCharacter = getArguments().getString("key_first_character");
        }

        // 各マネージャを取得する(戻り値は使用しない)
        PBApplication app = (PBApplication)getContext().getApplicationContext();
        if (app != null) {
            app.getDownloadManager(); // * ダウンロード管理(MGDownloadManager)インスタンスを取得
            app.getFileManager(); // * ファイル管理(MGFileManager)インスタンスを取得
            app.getDatabaseManager(); // * DB管理(MGDatabaseManager)インスタンスを取得
            app.getPurchaseContentsManager(); // * MGPurchaseContentsManagerのインスタンスの取得
            app.getDownloadServiceManager(); // * ダウンロードサービス管理(MGDownloadServiceManager)インスタンスを取得
            app.getTaskManager(); // * タスク管理(MGTaskManager)を取得
            app.getSyncManager(); // * SyncManagerのインスタンスの取得
            app.getNetworkConnection(); // * NetworkConnectionのインスタンス取得
            app.getAccountManager(); // * MGAccountManagerのインスタンスの取得
            app.getCoinManager(); // * CoinManagerのインスタンス取得
        }
    }

    /*
     * Fragmentのレイアウトを配置する
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container.
        View view = inflater.inflate(R.layout.special_collection_fifty_on_list_with_tab_layout, container, false);
        return view;
    }

    /*
     * この時点で表示されているデータを保存する
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The copy gives putStringArrayList the ArrayList it requires, whatever List
        // implementation subTabTitles holds.
        outState.putStringArrayList("key_SubTab_Titles", new ArrayList<>(subTabTitles));
        // An empty first character is not saved, so after a restore it reads back as null and no
        // sub-tab is preselected.
        if (firstCharacter != null && !firstCharacter.isEmpty()) {
            outState.putString("key_first_character", firstCharacter);   // 始めの文字
        }
    }

    /*
     * 画面再構成を行う
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        tabLayout = (TabLayout) view.findViewById(R.id.tab);
        viewPager = (NonScrollableViewPager) view.findViewById(R.id.view_pager);

        // With no sub-tab titles nothing is built, and the inflated tab strip and pager stay
        // empty.
        if (subTabTitles != null && subTabTitles.size() > 0) {
            // The child fragment manager is used because these pages are nested inside this
            // fragment.
            pagerAdapter = new SpecialTabPagerAdapter(getChildFragmentManager());
            for (int i = 0; i < subTabTitles.size(); i++) {
                // The sub-tab title is passed as the list's first character, the category id is
                // null, and the fifty-on screen type makes the list fragment build the fifty-on
                // list view.
                Fragment fragment = SpecialCollectionListWithTabFragment.newInstance(null, subTabTitles.get(i), StoreConfig.StoreScreenType.SPECIAL_COLLECTION_FIFTY_ON_VIEW);
                pagerAdapter.addPage(fragment, subTabTitles.get(i));
            }
            // Fixed mode with fill gravity spreads all sub-tabs evenly across the width, with no
            // scrolling.
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            viewPager.setAdapter(pagerAdapter);

            tabLayout.setupWithViewPager(viewPager);

            if (subTabTitles != null) {
                for (int i = 0; i < subTabTitles.size(); i++) {
                    // Exact match only. For example, with titles [A, B, C] and first character B,
                    // index 1 is scrolled to and shown.
                    if (firstCharacter != null && firstCharacter.equals(subTabTitles.get(i))) {
                        tabLayout.setScrollPosition(i, 0, true);
                        viewPager.setCurrentItem(i);
                    }
                }
            }
        }
    }

    private class SpecialTabPagerAdapter extends FragmentStatePagerAdapter {
        public List<Fragment> fragments = new ArrayList<>();
        public List<String> titles = new ArrayList<>();

        public SpecialTabPagerAdapter(@NonNull FragmentManager fm) {
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT);
        }

        public void addPage(Fragment page, String title) {
            fragments.add(page);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
