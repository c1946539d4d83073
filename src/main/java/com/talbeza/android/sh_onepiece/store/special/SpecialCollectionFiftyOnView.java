/*
 * Shows the fifty-on (kana) title screen as a tab strip over a pager with one page per main tab
 * from SpecialCollectionConfig. VIEW_BUILDER creates the view, hands it the managers, stores the
 * first character and then calls populate. populate inflates the layout and sends a screen-view
 * event. It then builds one SpecialCollectionFiftyOnViewFragment per main tab, carrying that tab's
 * sub-tab titles and the first character, and opens the main tab whose sub-tab list holds the
 * first character. The tab listener restyles tabs and switches pages, and shares the view's
 * tabLayout and viewPager fields with populate.
 */
package com.talbeza.android.sh_onepiece.store.special;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;
import com.talbeza.android.sh_onepiece.store.StoreConfig;
import com.talbeza.android.sh_onepiece.store.StoreScreenBaseView;
import com.talbeza.android.sh_onepiece.store.StoreViewBuilder;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 50音の作品一覧。
 *
 */
public class SpecialCollectionFiftyOnView extends StoreScreenBaseView {
    /* 画面生成用のビルダー */
    public static final @NonNull StoreViewBuilder.ViewBuilder VIEW_BUILDER = new StoreViewBuilder.ViewBuilder() {
        // ファクトリ・メソッド。
        @Override
        public @NonNull StoreScreenBaseView buildView(@NonNull StoreViewBuilder.BuildViewInfo buildViewInfo) {
            // The order below matters: populate reads firstCharacter for analytics, fragment
            // arguments and preselection, so setFirstCharacter has to run before it.
            SpecialCollectionFiftyOnView instance = new SpecialCollectionFiftyOnView(buildViewInfo.getContext());
            instance.setManager(buildViewInfo.getDownloadManager(), buildViewInfo.getFileManager(), buildViewInfo.getDatabaseManager(), buildViewInfo.getPurchaseContentsManager(),
                    buildViewInfo.getDownloadServiceManager(), buildViewInfo.getTaskManager(), buildViewInfo.getNetworkConnection(), buildViewInfo.getAccountManager(),
                    buildViewInfo.getSyncManager(), buildViewInfo.getCoinManager());
            setFirstCharacter(instance, buildViewInfo.getFirstCharacter());
            populate(instance);
            return instance;
        }

        @Override
        public @NonNull StoreConfig.StoreScreenType getScreenType() {
            return StoreConfig.StoreScreenType.SPECIAL_COLLECTION_FIFTY_ON_VIEW;
        }
    };

    /**
     * Filled by populate from SpecialCollectionConfig; stays null until populate runs.
     */
    public List<SpecialCollectionConfig.CollectionFiftyOnTabTitle> tabTitles = null;
    // 50音カテゴリタブ
    public TabLayout tabLayout;
    /**
     * Looked up from the inflated layout in populate; null before that.
     */
    public NonScrollableViewPager viewPager;
    // 始めの文字の情報
    public String firstCharacter;

    public SpecialCollectionFiftyOnView(Context context) {
        super(context);
    }

    /**
     * Static so the builder can set it before populate; null or empty means no tab is preselected.
     */
    public static void setFirstCharacter(SpecialCollectionFiftyOnView view, @Nullable String firstCharacter) {
        view.firstCharacter = firstCharacter;
    }

    /**
     * Expects view.context to be an AppCompatActivity, because the pager's fragments are managed
     * by its support FragmentManager.
     */
    public static void populate(SpecialCollectionFiftyOnView view) {
        LayoutInflater layoutInflater = (LayoutInflater) view.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root drops the layout_* attributes of the XML root, so addView
        // gives the content the container's default layout params.
        @SuppressLint("InflateParams") View content = layoutInflater.inflate(R.layout.sepecial_collection_fifty_on_list_layout, null);
        view.addView(content);

        view.viewPager = (NonScrollableViewPager) content.findViewById(R.id.main_pager);
        view.tabLayout = (TabLayout) content.findViewById(R.id.main_tabs);

        // The first character goes out as the event's extra value and may be null.
        AnalyticsConfig.action.sendScreenView("feature_list", view.context.getString(R.string.special_50on_screen_title), view.firstCharacter);

        // 50音階層タブを定義する。
        view.tabTitles = SpecialCollectionConfig.getFiftyOnTabTitles();
        // The cast throws ClassCastException if the view was built with a context that is not an
        // AppCompatActivity.
        AppCompatActivity activity = (AppCompatActivity) view.context;
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // MainPagerAdapter is an inner class, so this static method has to create it through the
        // view instance.
        MainPagerAdapter pagerAdapter = view.new MainPagerAdapter(fragmentManager);

        // Every page gets the same first character but its own sub-tab title list; the fragment
        // reads both back from these argument keys in onCreate.
        for (SpecialCollectionConfig.CollectionFiftyOnTabTitle title : view.tabTitles) {
            String firstCharacter = view.firstCharacter;
            Fragment fragment = new SpecialCollectionFiftyOnViewFragment();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("key_SubTab_Titles", title.getSubTabTitles());
            bundle.putString("key_first_character", firstCharacter);
            fragment.setArguments(bundle);
            pagerAdapter.addPage(fragment, title.getTitle());
        }
        view.viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager creates one tab per adapter page from getPageTitle, so the adapter
        // must be set first.
        view.tabLayout.setupWithViewPager(view.viewPager);

        // Selects main tab i when any of its sub-tab titles equals firstCharacter. For example, if
        // it equals a sub-tab title of tab 2, tab 2 is scrolled to and shown. If several tabs
        // match, the last one wins. With no match, or a null or empty first character, the pager
        // stays on page 0.
        if (view.tabTitles != null) {
            for (int i = 0; i < view.tabTitles.size(); i++) {
                if (view.firstCharacter == null || view.firstCharacter.isEmpty()) {
                    continue;
                }
                for (String str : view.tabTitles.get(i).getSubTabTitles()) {
                    if (str.equals(view.firstCharacter)) {
                        view.tabLayout.setScrollPosition(i, 0, true);
                        view.viewPager.setCurrentItem(i);
                    }
                }
            }
        }

        // Styling waits until after preselection, because the tab that gets the selected
        // background is the one at the TabLayout's selected position at this point.
        for (int index = 0; index < view.tabTitles.size(); index++) {
            TabLayout.Tab tab = view.tabLayout.getTabAt(index);
            if (tab != null) {
                // 選択状態に合わせてタブの表示を設定する。
                boolean isCurrentTabSelected = index == view.tabLayout.getSelectedTabPosition();
                view.styleTab(tab, isCurrentTabSelected);
            }
        }

        // The listener is added after the initial styling, so the preselection above does not
        // reach it; from here on each selection change restyles the old and new tab.
        view.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // タブを選択したとき
                // 選択済み画面を表示
                updateTab(view, tab, true);
                // 作品一覧画面を表示
                getViewPager(view).setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // タブの選択を解除したとき
                // 未選択画面を表示
                updateTab(view, tab, false);

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // タブを再選択したとき
            }
        });
    }

    /**
     * On the first call for a tab this inflates its custom view; later calls reuse that view and
     * only change the text and background.
     */
    public final void styleTab(TabLayout.Tab tab, boolean isSelected) {
        LinearLayout customView = (LinearLayout) tab.getCustomView();
        if (customView == null) {
            customView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.sepecial_collection_fifty_on_custom_tab_view, null);
        }

        // get tab TextView
        TextView tabTextView = customView.findViewById(R.id.tv_custom_tab);
        // set tab text
        tabTextView.setText(tab.getText());
        // set tab background according to tab selection position
        tabTextView.setBackgroundResource(
            isSelected ? R.drawable.ic_fifty_on_tab_selected : R.drawable.ic_fifty_on_tab_unselected
        );

        // set custom view for tab item
        tab.setCustomView(customView);
    }

    // メイン・タブ用のアダプタ。
    private class MainPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * mFragments and titles are parallel lists: the page at index i has the title at index i,
         * and addPage keeps them in step.
         */
        public List<Fragment> mFragments = new ArrayList<>();
        public List<String> titles = new ArrayList<>();

        public MainPagerAdapter(@NonNull FragmentManager fm) {
            // BEHAVIOR_SET_USER_VISIBLE_HINT makes the adapter report page visibility through
            // setUserVisibleHint, not by capping lifecycle states.
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT);
        }

        public void addPage(Fragment page, String title) {
            mFragments.add(page);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragment instances built in populate instead of creating new ones per
            // position.
            return mFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * The lifecycle hooks the activity forwards to this screen do nothing here.
     */
    @Override
    public void onPause() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }


    /**
     * Static helpers that let the anonymous tab listener reach the view passed into populate.
     */
    public static void updateTab(@NonNull SpecialCollectionFiftyOnView instance, @NonNull TabLayout.Tab tab, boolean isSelected) {
        instance.styleTab(tab, isSelected);
    }

    public static NonScrollableViewPager getViewPager(@NonNull SpecialCollectionFiftyOnView instance) {
        return instance.viewPager;
    }

}
