/*
 * Builds a store screen that shows special collections as tabs over a pager, with one fragment per
 * tab. The two builders create it for either the month-birthday screen or the wanted screen.
 * createView attaches the managers and then gets the tab list in one of two ways. For the birthday
 * screen it builds the list at once from SpecialCollectionConfig. For the wanted screen it fetches
 * sub-categories over the network and builds the list in the callback. populateTabs installs a
 * pager adapter, links the TabLayout to the pager and keeps each tab's custom view styled through
 * updateTabView, while failures go to the layout's error view through showError.
 */
package com.talbeza.android.sh_onepiece.store.special;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.common.connect.SpecialCollectionConnect;
import com.talbeza.android.sh_onepiece.common.connect.gson.SpecialCollectionSubCategoryForGson;
import com.talbeza.android.sh_onepiece.store.StoreConfig.StoreScreenType;
import com.talbeza.android.sh_onepiece.store.StoreScreenBaseView;
import com.talbeza.android.sh_onepiece.store.StoreViewBuilder.BuildViewInfo;
import com.talbeza.android.sh_onepiece.store.StoreViewBuilder.ViewBuilder;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * タブ付きスペシャルリスト画面のクラス
 */
public class SpecialCollectionListWithTabView extends StoreScreenBaseView {

    /**
     * Builder for the month-birthday screen; it passes its own getScreenType() so the constructor
     * uses the taller tab strip and createView takes the config-driven branch.
     */
    public static final ViewBuilder monthBirthdayBuilder = new ViewBuilder() {
        @Override
        public StoreScreenBaseView buildView(BuildViewInfo buildViewInfo) {
            return SpecialCollectionListWithTabView.createView(buildViewInfo, getScreenType());
        }

        @Override
        public StoreScreenType getScreenType() {
            return StoreScreenType.SPECIAL_COLLECTION_MONTH_BIRTHDAY_VIEW;
        }
    };

    /**
     * Builder for the wanted screen; the same path leads createView into the network branch, so
     * its tabs appear only after the reply arrives.
     */
    public static final ViewBuilder wantedBuilder = new ViewBuilder() {
        @Override
        public StoreScreenBaseView buildView(BuildViewInfo buildViewInfo) {
            return SpecialCollectionListWithTabView.createView(buildViewInfo, getScreenType());
        }

        @Override
        public StoreScreenType getScreenType() {
            return StoreScreenType.SPECIAL_COLLECTION_WANTED_VIEW;
        }
    };

    /**
     * Inflated layout holding the error view, tab strip and pager; it is added to this view at the
     * end of the constructor.
     */
    public View rootView;
    public View errorView;
    public NonScrollableViewPager viewPager;
    public TabLayout tabLayout;
    /**
     * Null until populateTabs runs, which on the wanted screen happens only after the sub-category
     * reply; each populateTabs call replaces it with a new adapter.
     */
    public SpecialTabPagerAdapter pagerAdapter;

    public SpecialCollectionListWithTabView(Context context, StoreScreenType storeScreenType) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the layout params on the XML root are not applied.
        rootView = inflater.inflate(R.layout.sepecial_collection_default_special_list_with_tab_layout, null);
        errorView = rootView.findViewById(R.id.error_view);
        tabLayout  = rootView.findViewById(R.id.tab);

        //set height
        ViewGroup.LayoutParams layoutParams = tabLayout.getLayoutParams();
        Resources r = getResources();
        // Tab strip height in dp, converted to pixels: 80 dp for month-birthday and 60 dp for
        // every other type. For example, at density 2.0, 80 dp gives 160 px, and the int cast
        // drops any fraction.
        layoutParams.height =
                (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        storeScreenType == StoreScreenType.SPECIAL_COLLECTION_MONTH_BIRTHDAY_VIEW ? 80 : 60,
                        r.getDisplayMetrics());

        // The params are set back so the new height takes part in layout.
        tabLayout.setLayoutParams(layoutParams);

        viewPager = rootView.findViewById(R.id.view_pager);

        addView(rootView);
    }

    /**
     * Only the two special types load tabs; any other type returns a view whose pager has no
     * adapter.
     */
    public static SpecialCollectionListWithTabView createView(BuildViewInfo buildViewInfo, final StoreScreenType storeScreenType ) {
        final SpecialCollectionListWithTabView view = new SpecialCollectionListWithTabView(buildViewInfo.getContext(), storeScreenType);
        view.setManager(
                buildViewInfo.getDownloadManager(),
                buildViewInfo.getFileManager(),
                buildViewInfo.getDatabaseManager(),
                buildViewInfo.getPurchaseContentsManager(),
                buildViewInfo.getDownloadServiceManager(),
                buildViewInfo.getTaskManager(),
                buildViewInfo.getNetworkConnection(),
                buildViewInfo.getAccountManager(),
                buildViewInfo.getSyncManager(),
                buildViewInfo.getCoinManager());

        // A view already marked released after setManager is returned as it is, with no tabs
        // loaded and no screen view sent.
        if(view.released) return view;

        // Birthday tabs come from local config, so populateTabs runs before createView returns.
        if(storeScreenType == StoreScreenType.SPECIAL_COLLECTION_MONTH_BIRTHDAY_VIEW){
            List<SpecialCollectionConfig.CollectionMonthBirthdayTabInfo> monthBirthdayTabInfoList = SpecialCollectionConfig.getMonthBirthdayTabs();
            List<SpecialListWithTabInfo> list = new ArrayList<>();

            for (SpecialCollectionConfig.CollectionMonthBirthdayTabInfo tabInfo : monthBirthdayTabInfoList) {
                list.add(new SpecialListWithTabInfo(tabInfo.getTitle(), tabInfo.getFeatureCategoryTokenId()));
            }
            view.populateTabs(storeScreenType, list);
            // The birthday screen title string is sent as both the second and third analytics
            // arguments.
            AnalyticsConfig.action.sendScreenView("feature_list", view.context.getString(R.string.special_birthday_screen_title), view.context.getString(R.string.special_birthday_screen_title));

        } else if(storeScreenType == StoreScreenType.SPECIAL_COLLECTION_WANTED_VIEW) {
            // Requests page 1 with up to 50 sub-categories for the fixed key; the listener runs
            // after createView has already returned the view.
            AnalyticsConfig.action.sendScreenView("feature_list", view.context.getString(R.string.special_wanted_screen_title), "ONEPIECE_PRIZE_MONEY");
            view.hideErrorView();
            SpecialCollectionConnect.getInstance().fetchSpecialSubCategory(
                    SLIM_CONFIG.appId,
                    "ONEPIECE_PRIZE_MONEY",
                    1,
                    50,
                    new SpecialCollectionConnect.GetSpecialSubCategoryListener() {
                        @Override
                        public void onSubCategoryLoaded(SpecialCollectionSubCategoryForGson subCategoryForGson) {
                            // A null reply, a missing list or an empty list all show the empty
                            // message, and no tabs are built.
                            if (subCategoryForGson == null || subCategoryForGson.feature_categories == null
                                    || subCategoryForGson.feature_categories.size() <= 0) {
                                showError(view, getHostContext(view).getString(R.string.special_top_list_empty_msg), -1);
                                return;
                            }

                            List<SpecialListWithTabInfo> list = new ArrayList<>();

                            for (SpecialCollectionSubCategoryForGson.CollectionSubCategoryInfo category : subCategoryForGson.feature_categories) {
                                list.add(new SpecialListWithTabInfo(category.name, category.category_id_token));
                            }
                            view.populateTabs(storeScreenType, list);
                        }

                        @Override
                        public void onError(int errCode) {
                            // Every error code leads to the same fetch-error message; errCode
                            // itself is not read.
                            showError(view, getListContext(view).getString(R.string.special_top_get_error), -1);
                        }
                    }
            );
        }

        return view;
    }

    /**
     * Pairs a tab label with the category token that is passed to that tab's page fragment.
     */
    public static class SpecialListWithTabInfo {
        public String title;
        public String categoryId;

        public SpecialListWithTabInfo(String title, String categoryId) {
            this.title = title;
            this.categoryId = categoryId;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * A null or empty list returns early and leaves the pager as it was. Otherwise each call
     * builds a new adapter and adds one more OnTabSelectedListener to the tab strip.
     */
    public final void populateTabs(StoreScreenType type, List<SpecialListWithTabInfo> list) {
        if(list == null || list.size() <= 0) return;

        // context must be an AppCompatActivity here; any other context makes this cast throw
        // ClassCastException.
        FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
        pagerAdapter = new SpecialTabPagerAdapter(fragmentManager);
        for(SpecialListWithTabInfo s : list) {
            // Pages are added in list order, so tab index i matches list entry i; the title
            // reaches the tab text through getPageTitle.
            pagerAdapter.addPage(SpecialCollectionListWithTabFragment.newInstance(s.getCategoryId(), null, type), s.getTitle());
        }
        // Keeps up to three pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        // This must follow setAdapter, because the tabs are created from the adapter's page
        // titles.
        tabLayout.setupWithViewPager(viewPager);

        // Initial styling pass, since the selection listener is added only afterwards; each tab is
        // compared with the currently selected position.
        for (int i = 0; i < list.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                updateTabView(tab, type, i == tabLayout.getSelectedTabPosition());
            }
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabView(tab, type, true);
                // The pager jumps to the page without a smooth scroll.
                viewPager.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabView(tab, type, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Reuses the tab's custom view or inflates a new one, then copies the tab text into it again
     * on every call. The wanted screen uses the wanted drawables, and every other type uses the
     * month-birthday ones.
     */
    public final void updateTabView(TabLayout.Tab tab, StoreScreenType screenType, boolean selected) {
        LinearLayout customView = (LinearLayout) tab.getCustomView();
        if (customView == null) {
            customView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.special_custom_tab_view, null);
        }
        TextView textView = customView.findViewById(R.id.tv_custom_tab);
        textView.setText(tab.getText());
        if (selected) {
            if( screenType == StoreScreenType.SPECIAL_COLLECTION_WANTED_VIEW) {
                textView.setBackgroundResource(R.drawable.ic_wanted_tab_selected);
            } else {
                textView.setBackgroundResource(R.drawable.ic_month_birthday_tab_selected);
            }
        } else {
            if( screenType == StoreScreenType.SPECIAL_COLLECTION_WANTED_VIEW) {
                textView.setBackgroundResource(R.drawable.ic_wanted_tab_unselected);
            } else {
                textView.setBackgroundResource(R.drawable.ic_month_birthday_unselected);
            }
        }
        // Storing the view on the tab lets later calls reuse it instead of inflating again.
        tab.setCustomView(customView);
    }

    /**
     * The lifecycle hooks do nothing for this screen.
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
     * Does nothing when the layout has no error view or the view is released.
     */
    public void hideErrorView() {
        if (errorView == null) {
            return;
        }
        if (released) {
            return;
        }

        errorView.setVisibility(View.GONE);
    }

    /**
     * Static, so the network callback can call it with the captured view. A resId of -1 means text
     * only, and the image view is left untouched.
     */
    public static void showError(SpecialCollectionListWithTabView specialCollectionListWithTabView, String s, int resId) {
        if (specialCollectionListWithTabView.errorView != null) {
            specialCollectionListWithTabView.errorView.setVisibility(View.VISIBLE);
            ((TextView) specialCollectionListWithTabView.errorView.findViewById(R.id.error_text)).setText(s);
            if (resId != -1) {
                ImageView img = specialCollectionListWithTabView.errorView.findViewById(R.id.error_image);
                img.setImageResource(resId);
                img.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Holds the fragment instances built by populateTabs; getItem returns the pre-built fragment
     * for a position rather than creating one.
     */
    private class SpecialTabPagerAdapter extends FragmentStatePagerAdapter {

        public List<Fragment> fragments = new ArrayList<>();
        public List<String> titles = new ArrayList<>();

        public SpecialTabPagerAdapter(FragmentManager fm) {
            // With BEHAVIOR_SET_USER_VISIBLE_HINT, the current page is flagged through
            // setUserVisibleHint.
            super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        }

        /**
         * The fragments and titles lists grow together, so the same index gives a page and its
         * title.
         */
        public void addPage(Fragment fragment, String title) {
            fragments.add(fragment);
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

    /**
     * Returns the view's context, the same context that getHostContext returns.
     */
    private static Context getListContext(SpecialCollectionListWithTabView view) {
        return view.context;
    }

    private static Context getHostContext(SpecialCollectionListWithTabView view) {
        return view.context;
    }
}
