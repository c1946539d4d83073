/*
 * Shows one feature category screen: a header with a back control and a title, and below it either
 * a plain title list or a list of sub-categories, chosen by the isMinimum flag of the build info.
 * It is created through the static viewBuilder, which copies the managers in and then calls
 * buildContent. Tapping a sub-category builds another container of the same screen type for that
 * sub-category and pushes it, so categories can nest as deep as the server data goes. The pushed
 * container's back control calls goBack on the container that pushed it.
 */
package com.talbeza.android.sh_onepiece.store.special;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;
import com.talbeza.android.sh_onepiece.common.connect.gson.SpecialCollectionSubCategoryForGson;
import com.talbeza.android.sh_onepiece.store.BaseSearchProgressView;
import com.talbeza.android.sh_onepiece.store.StoreConfig;
import com.talbeza.android.sh_onepiece.store.StoreScreenBaseView;
import com.talbeza.android.sh_onepiece.store.StoreViewBuilder;

/**
 * 特集カテゴリのヘッダーとリストを表示するコンテナ
 */
public class SpecialCollectionCategoryContainerView extends StoreScreenBaseView
    implements SpecialCollectionCategoryListView.SpecialCategoryListItemClickListener {
    /**
     * Receives back taps from the header. It stays null until setTopNavigationBarListener is
     * called, and a tap while it is null does nothing.
     */
    public TopNavigationBarListener topNavigationBarListener;

    public SpecialCollectionCategoryContainerView(Context context) {
        super(context);
    }

    public void setTopNavigationBarListener(TopNavigationBarListener listener) {
        topNavigationBarListener = listener;
    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    /**
     * Inflates the header layout and wires up the back control and the title. It then builds the
     * child list through StoreViewBuilder, using a fresh BuildViewInfo that carries this view's
     * managers and the incoming category id. Finally it appends the child to the layout and the
     * layout to this view. The managers must already be set, which viewBuilder does before calling
     * here.
     */
    public void buildContent(StoreViewBuilder.BuildViewInfo info) {
        LinearLayout view = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.special_category_view, null);

        View backView = view.findViewById(R.id.tv_back);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topNavigationBarListener != null) {
                    topNavigationBarListener.onBack();
                }
            }
        });

        TextView titleView = (TextView) view.findViewById(R.id.tv_header_title);
        titleView.setText(info.getTitle());
        StoreViewBuilder.BuildViewInfo buildViewInfo = new StoreViewBuilder.BuildViewInfo(getContext(), downloadManager, fileManager, databaseManager, purchaseContentsManager,
                downloadServiceManager, taskManager, networkConnection, accountManager, syncManager, coinManager);
        buildViewInfo.setCategoryId(buildViewInfo.getCategoryId());

        BaseSearchProgressView subView;
        // A minimum category shows its titles directly, and any other category shows
        // sub-categories. Only the second branch registers this container for item taps, so
        // onSubCategoryClick is reached only from the category list.
        if (info.isMinimum()) {
            buildViewInfo.setCategoryId(info.getCategoryId());
            SpecialCollectionTitleListView listView =
                    (SpecialCollectionTitleListView) StoreViewBuilder.instance.buildView(StoreConfig.StoreScreenType.SPECIAL_COLLECTION_NORMAL_LIST_VIEW, buildViewInfo);
            subView = listView;
        } else {
            buildViewInfo.setCategoryId(info.getCategoryId());
            SpecialCollectionCategoryListView categoryListView =
                    (SpecialCollectionCategoryListView) StoreViewBuilder.instance.buildView(StoreConfig.StoreScreenType.SPECIAL_COLLECTION_CATEGORY_LIST_VIEW, buildViewInfo);
            subView = categoryListView;
            categoryListView.setCategoryItemClickListener(this);
        }

        view.addView(subView);

        // One screen-view event is sent per build, keyed by the title and category id of the
        // incoming info.
        AnalyticsConfig.action.sendScreenView("feature_list", info.getTitle(), info.getCategoryId());
        addView(view);
    }

    /**
     * 特集カテゴリリスト内のアイテムがタップされた時の動作
     */
    @Override
    public void onSubCategoryClick(SpecialCollectionSubCategoryForGson.CollectionSubCategoryInfo info) {
        // Each tap creates a new BuildViewInfo from this view's managers and copies the tapped
        // item's token, name and minimum flag into it. The next level therefore picks its own list
        // type from the item's is_minimum value.
        StoreViewBuilder.BuildViewInfo buildViewInfo = new StoreViewBuilder.BuildViewInfo(getContext(), downloadManager, fileManager, databaseManager, purchaseContentsManager,
                downloadServiceManager, taskManager, networkConnection, accountManager, syncManager, coinManager);

        buildViewInfo.setCategoryId(info.category_id_token);
        buildViewInfo.setTitle(info.name);
        buildViewInfo.setMinimum(info.is_minimum);

        // The cast below holds because this screen type is built by viewBuilder of this class. The
        // listener is attached after buildContent has already run, which works because it is only
        // read when the back control is tapped.
        final StoreScreenBaseView view = StoreViewBuilder.instance.buildView(StoreConfig.StoreScreenType.SPECIAL_COLLECTION_CATEGORY_CONTAINER_VIEW, buildViewInfo);
        ((SpecialCollectionCategoryContainerView) view).setTopNavigationBarListener(new TopNavigationBarListener() {
            @Override
            public void onBack() {
                goBack();
            }
        });
        // Hands the new level to pushView; the back listener set above later calls goBack on this
        // container.
        pushView(view, true, null, false);
    }

    public interface TopNavigationBarListener {
        void onBack();
    }

    // 実際にViewを構築するViewBuilder
    public static final StoreViewBuilder.ViewBuilder viewBuilder = new StoreViewBuilder.ViewBuilder() {
        @Override
        public StoreConfig.StoreScreenType getScreenType() {
            return StoreConfig.StoreScreenType.SPECIAL_COLLECTION_CATEGORY_CONTAINER_VIEW;
        }

        // setManager must run before buildContent, because buildContent reads the manager fields
        // to create the child's BuildViewInfo.
        @Override
        public StoreScreenBaseView buildView(StoreViewBuilder.BuildViewInfo info) {
            SpecialCollectionCategoryContainerView view = new SpecialCollectionCategoryContainerView(info.getContext());
            view.setManager(info.getDownloadManager(), info.getFileManager(), info.getDatabaseManager(), info.getPurchaseContentsManager(),
                    info.getDownloadServiceManager(), info.getTaskManager(), info.getNetworkConnection(), info.getAccountManager(), info.getSyncManager(), info.getCoinManager());
            view.buildContent(info);
            return view;
        }
    };
}
