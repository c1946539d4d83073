/*
 * Holds the static list of pages for the main screen pager, filled once when the class loads. Each
 * PagerInfo pairs a toolbar title string resource with the info MainPagerFragmentBuilder needs to
 * build that page's fragment.
 */
package com.talbeza.android.sh_onepiece.main;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.store.StoreConfig;
import com.talbeza.android.sh_onepiece.store.StoreTopFragmentInfo;

import java.util.ArrayList;
import java.util.List;

public class MainConfig {

    /**
     * Immutable pair; both fields are set only in the constructor.
     */
    static class PagerInfo {
        public final int stringResId;
        public final MainPagerFragmentBuilder.BuildFragmentInfo fragmentInfo;

        public PagerInfo(int _stringResId, MainPagerFragmentBuilder.BuildFragmentInfo _fragmentInfo) {
            stringResId = _stringResId;
            fragmentInfo = _fragmentInfo;
        }
    }

    public static final List<PagerInfo> pagerInfoList;

    static {
        pagerInfoList = new ArrayList<PagerInfo>();

        // ショップ画面(トップ)
        StoreTopFragmentInfo topFragmentInfo = new StoreTopFragmentInfo(
                StoreConfig.StoreScreenType.STORE_TOP_VIEW);
        MainPagerFragmentBuilder.BuildFragmentInfo fragmentTopInfo = new MainPagerFragmentBuilder.BuildFragmentInfo(
                MainPagerFragmentConfig.FragmentType.STORE_FRAGMENT, topFragmentInfo);
        // The list holds this single entry: the store top screen, titled by store_toolbar_top.
        pagerInfoList.add(new PagerInfo(R.string.store_toolbar_top, fragmentTopInfo));

    }

}
