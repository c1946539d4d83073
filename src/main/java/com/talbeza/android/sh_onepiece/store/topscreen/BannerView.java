/*
 * Builds a banner section for the top screen. createView inflates a grid, sets it to two columns
 * and adds one cell per ContentItem of the section. Each cell is built by the nested BannerChild,
 * which loads its image asynchronously and opens the item's link when the image is tapped. The
 * banner type comes from sectionItem.getColor(): "small" puts two items per row at half the screen
 * width, and any other value lets an item span both columns. Each cell's image view and
 * touch-effect position are handed to the StoreTopView, so storeTopView must be non-null, via the
 * three-argument constructor, whenever the section has contents.
 */
package com.talbeza.android.sh_onepiece.store.topscreen;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.store.screen.StoreTopView;
import com.talbeza.android.util.ScreenUtils;

import java.util.ArrayList;

/**
 * トップ画面のバナー表示用Viewのクラス
 */

public class BannerView extends LinearLayout {

    public final LayoutInflater inflater;         // XMLファイルからViewオブジェクトを作るのを手伝うインスタンス
    /**
     * The caller's context, kept as passed, while the superclass gets the application context.
     * This one is passed to each BannerChild, so taps only open links when it is an Activity.
     */
    public Context context;
    public StoreTopView storeTopView = null;

    public BannerView(Context context) {
        super(context.getApplicationContext());
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public BannerView(Context context, StoreTopView storeTopView) {
        this(context);
        this.storeTopView = storeTopView;
    }

    /**
     * 指定されたSectionItemオブジェクトの内容に従ってViewオブジェクトを作成し、返します。
     */
    public View createView(SectionItem sectionItem) {

        // Inflated with no parent, so the root's XML layout params are not applied here; the
        // caller attaches the returned view.
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.banner_view, null);

        // 2列のグリッドにする
        int columnCount = 2;
        GridLayout child = (GridLayout) view.findViewById(R.id.banner_grid_layout);
        child.setColumnCount(columnCount);

        // The link URL doubles as a marker here. It is null-checked first, so sections without a
        // link keep the default background.
        if (sectionItem.getLinkUrl() != null && sectionItem.getLinkUrl().equals("bottom_banner")) {
            // 下部バナーの場合のみ背景色をレイアウトに適用する
            child.setBackgroundColor(0xffeeeeef);
        }

        TopUtils.setSectionTitle(sectionItem, view, storeTopView);

        // バナーの種類
        String bannerType = sectionItem.getColor();

        ArrayList<ContentItem> contents = sectionItem.getContents();

        final int CONTENT_SIZE = contents.size();

        // Row counter for the "small" layout. It advances only after a right-column item, so items
        // 0 and 1 go to row 0 and items 2 and 3 to row 1. For example, i = 3 takes row k = 1 and
        // column 1, then k becomes 2.
        int k = 0; // 2列グリッド対応のため
        for (int i = 0; i < CONTENT_SIZE; ++i) {
            ContentItem item = contents.get(i);

            BannerView.BannerChild cv = new BannerChild(context, storeTopView.isCachedData());
            View child1 = cv.bindItem(item);
            storeTopView.addImageView(cv.getImageView());
            GridLayout.LayoutParams childParams = new GridLayout.LayoutParams();

            // Recomputed on every pass because the "small" branch below halves it in place.
            int width = ScreenUtils.getScreenWidth(context.getApplicationContext());

            int columnSpan = 1;
            int row = i;
            int column = 0;

            // With a 1080 px screen, a small banner cell gets 540 px and lands in column 0 for
            // even i and column 1 for odd i.
            if (bannerType.equals("small")) {
                // 1列あたりの横幅
                width = (width / columnCount);
                // 列と行の位置
                row = k;
                if (i % 2 != 0) {
                    column = 1;
                    (k)++;
                }
            } else {
                // Non-small items fill both columns and keep row = i, so each one sits on its own
                // row.
                columnSpan = columnCount;
            }
            childParams.width = width;
            childParams.columnSpec = GridLayout.spec(column, columnSpan);
            childParams.rowSpec = GridLayout.spec(row, 1);

            float scale = this.getResources().getDisplayMetrics().density;
            // Converts dp to px, rounding to nearest. At density 3.0 this gives 9 dp → 27 px, 4 dp
            // → 12 px and 8 dp → 24 px.
            final int GRID_MARGIN = (int) (9 * scale + 0.5f); // 項目間の隙間

            int horizontalMargin = (int) (4 * scale + 0.5f);
            int verticalMargin = 0;
            final int BOTTOM_MARGIN = (int) (8 * scale + 0.5f);

            if (bannerType.equals("small")) {

                if (column == 0) {
                    /* 左列の場合、外側(左)の余白を大きくとる */
                    child1.setPadding(GRID_MARGIN, verticalMargin, horizontalMargin, verticalMargin);
                } else {
                    /* 右列の場合、外側(右)の余白を大きくとる */
                    child1.setPadding(horizontalMargin, verticalMargin, GRID_MARGIN, verticalMargin);
                }
                // The height keeps the image's aspect ratio over the width left after padding. For
                // example, 540 − (27 + 12) = 501 px, and a 300×200 image gives 501·200/300 = 334
                // px. Float division means a width of 0 gives Infinity, which casts to
                // Integer.MAX_VALUE.
                int widthMinusPadding = width - (GRID_MARGIN + horizontalMargin);
                childParams.height = (int) ((float) widthMinusPadding * item.getHeight() / item.getWidth());

            } else if (bannerType.equals("medium")) {
                // Medium banners use the full screen width with no padding, so the height follows
                // the image ratio across the whole width.
                int widthMinusPadding = width;
                childParams.height = (int) ((float) widthMinusPadding * item.getHeight() / item.getWidth());
            } else {
                // Any other type lets the cell size itself from its content.
                childParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }


            childParams.bottomMargin = BOTTOM_MARGIN;       // 現状は大小は同じ大きさの余白

            child1.setLayoutParams(childParams);
            child.addView(child1);

            // touch effectの対象と位置情報の登録
            if (columnSpan == 2) {
                // A span of 2 only occurs for non-small items because columnCount is 2. Small
                // items are registered as left or right by their column.
                storeTopView.addEffectView(child1, StoreTopView.enumViewPosition.middle);
            } else if (column == 0) {
                storeTopView.addEffectView(child1, StoreTopView.enumViewPosition.left);
            } else if (column == 1) {
                storeTopView.addEffectView(child1, StoreTopView.enumViewPosition.right);
            }
        }
        return view;
    }

    /**
     * One banner cell. It remembers the link of the item last bound, and clicks only act when it
     * was constructed with an Activity context.
     */
    private static class BannerChild extends LinearLayout implements View.OnClickListener {
        public final LayoutInflater inflater;
        public Activity activity = null;
        public ImageView imageView;
        public TextView summaryView;
        public String linkUrl = null;
        public boolean useLocalData = false;

        public BannerChild(Context context, boolean useLocalData) {
            super(context);
            this.useLocalData = useLocalData;
            if (context instanceof Activity) {
                activity = (Activity) context;
            }
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Leaves activity null and useLocalData false, so a cell made this way ignores taps and
         * loads images through TopImageLoader.
         */
        public BannerChild(Context context, AttributeSet attrs) {
            super(context, attrs);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * 各部品にitemの内容を表示
         */
        public View bindItem(ContentItem item) {
            View view = inflater.inflate(R.layout.banner_child, null);

            // 画像表示エリア
            imageView = (ImageView) view.findViewById(R.id.banner_image);
            // Only the image carries the click listener, so taps on the caption area do nothing.
            imageView.setOnClickListener(this);

            // キャプション表示用のTextView
            summaryView = (TextView) view.findViewById(R.id.banner_summary);
            summaryView.setText(item.getSummary());
            // The text is set first and then hidden when it is null or empty, so an empty caption
            // takes no space in the cell.
            if (item.getSummary() == null || item.getSummary().length() == 0) {
                summaryView.setVisibility(GONE);
            }

            linkUrl = item.getLinkUrl();

            // 画像を非同期的に取得して表示する
            if (useLocalData) {
                // useLocalData comes from storeTopView.isCachedData(). When it is set,
                // TopLocalDataLoader is used with the application context; otherwise
                // TopImageLoader is used. Both are started with execute on the image URL.
                new TopUtils.TopLocalDataLoader(imageView, imageView.getContext().getApplicationContext()).execute(item.getImageUrl());
            } else {
                new TopUtils.TopImageLoader(imageView).execute(item.getImageUrl());
            }

            return view;
        }

        @Override
        public void onClick(View v) {
            if (activity == null) {
                return;
            }
            if (linkUrl != null) {
                TopUtils.openLink(activity, linkUrl);
            }
        }

        public ImageView getImageView() {
            // Null until bindItem has run; createView calls this right after bindItem.
            return imageView;
        }
    }
}
