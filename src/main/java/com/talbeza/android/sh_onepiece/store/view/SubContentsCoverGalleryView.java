package com.talbeza.android.sh_onepiece.store.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.talbeza.android.sh_onepiece.common.MGAccountManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.MGTaskManager;

/**
 * A horizontal row of the covers of a bulk-buying content's sub contents. The covers are loaded
 * while the row is bound and let go when it is unbound.
 */
public class SubContentsCoverGalleryView extends HorizontalScrollView {
    public MGDatabaseManager databaseManager;
    public MGTaskManager taskManager;
    public MGPurchaseContentsManager purchaseContentsManager;
    public MGAccountManager accountManager;
    public MGFileManager fileManager;
    public MGOnlineContentsListItem.V2StyleSubContents[] subContents = null;
    public final LinearLayout coverLayout;

    public SubContentsCoverGalleryView(Context context) {
        this(context, null);
    }

    public SubContentsCoverGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        coverLayout = new LinearLayout(context);
        coverLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(coverLayout);
    }

    public void setManager(MGDatabaseManager databaseManager, MGTaskManager taskManager,
                           MGPurchaseContentsManager purchaseContentsManager, MGAccountManager accountManager,
                           MGFileManager fileManager) {
        this.databaseManager = databaseManager;
        this.taskManager = taskManager;
        this.purchaseContentsManager = purchaseContentsManager;
        this.accountManager = accountManager;
        this.fileManager = fileManager;
    }

    /** Shows one cover place per sub content and loads the covers. */
    public void setSubContents(MGOnlineContentsListItem.V2StyleSubContents[] subContents) {
        this.subContents = subContents;
        coverLayout.removeAllViews();
        int width = (int) (80 * getResources().getDisplayMetrics().density);
        int height = (int) (120 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < subContents.length; i++) {
            ImageView cover = new ImageView(getContext());
            cover.setScaleType(ImageView.ScaleType.FIT_CENTER);
            cover.setContentDescription(subContents[i].title);
            coverLayout.addView(cover, new LinearLayout.LayoutParams(width, height));
        }
        bindCovers();
    }

    /** Loads the covers. */
    public void bindCovers() {
        if (subContents == null) {
            return;
        }
        for (int i = 0; i < subContents.length && i < coverLayout.getChildCount(); i++) {
            ImageView cover = (ImageView) coverLayout.getChildAt(i);
            if (subContents[i].coverUrl != null) {
                Glide.with(getContext()).load(subContents[i].coverUrl).into(cover);
            }
        }
    }

    /** Lets go of the covers. */
    public void unbindCovers() {
        for (int i = 0; i < coverLayout.getChildCount(); i++) {
            ImageView cover = (ImageView) coverLayout.getChildAt(i);
            Glide.clear(cover);
            cover.setImageDrawable(null);
        }
    }
}
