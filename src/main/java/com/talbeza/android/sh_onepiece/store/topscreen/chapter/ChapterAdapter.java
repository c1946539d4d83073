/*
 * Drives a view pager with a fixed, very large page count whose pages cycle through the chapters
 * reported by the store top view, so swiping keeps wrapping around. Each page is a new
 * ChapterFragment given its pager position, the chapter index derived from it, and the shared
 * chapter bar, app bar, view and work items.
 */
package com.talbeza.android.sh_onepiece.store.topscreen.chapter;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.talbeza.android.sh_onepiece.store.screen.StoreTopView;
import com.talbeza.android.sh_onepiece.store.topscreen.ChapterbarView;
import com.talbeza.android.sh_onepiece.store.topscreen.WorkItem;
import com.google.android.material.appbar.AppBarLayout;

import java.util.List;

public class ChapterAdapter extends FragmentStatePagerAdapter {
    public ChapterbarView chapterBar;
    public AppBarLayout appBar;
    public StoreTopView storeTopView;

    public List<WorkItem> workItems;

    public ChapterAdapter(FragmentManager fm, ChapterbarView chapterBar
            , AppBarLayout appBar, StoreTopView storeTopView) {
        // Behaviour flag 0 is the pager adapter's legacy mode, which signals page visibility
        // through user-visible hints.
        super(fm, 0);

        this.chapterBar = chapterBar;
        this.appBar = appBar;
        this.storeTopView = storeTopView;
    }

    public void setWorkItems(List<WorkItem> workItems) {
        this.workItems = workItems;
        // Fragments get the work items only when getItem creates them, so the refresh is what lets
        // new pages see the new list.
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int i) {
        // With no chapters there is no page to make, and this return also keeps the modulo below
        // from dividing by zero.
        if(storeTopView.getChapterCount() == 0) return null;
        // Position wraps onto a chapter: with 3 chapters, page 7 shows chapter 7 % 3 = 1.
        return new ChapterFragment(i, i%storeTopView.getChapterCount(), chapterBar, appBar, storeTopView, workItems);
    }

    @Override
    public int getCount() {
        // Positions run from 0 to 4,999,999, and each one maps back onto a real chapter through
        // the modulo in getItem.
        return 5000000;
    }

    // 保存されたFragmentの状態は破棄する
    @Override
    public Parcelable saveState() {
        Bundle bundle = (Bundle) super.saveState();
        if (bundle != null) {
            // Pages rebuilt after restore start fresh, while the rest of the bundle is kept; a
            // null bundle is returned unchanged.
            bundle.putParcelableArray("states", null);
        }
        return bundle;
    }
}
