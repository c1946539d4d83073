/*
 * Keeps one ViewBuilder per store screen type in a map filled by the constructor, and turns a
 * screen type plus a BuildViewInfo into a view by handing the info to that type's builder.
 * register files each builder under the type the builder reports for itself, so when two builders
 * report the same type, the one registered later replaces the other. An unregistered type yields
 * null after an error log. BuildViewInfo pairs managers fixed at construction with mutable screen
 * arguments that the caller sets before buildView; StoreViewActivity fills the managers from the
 * application.
 */
package com.talbeza.android.sh_onepiece.store;

import android.content.Context;
import android.util.Log;

import com.talbeza.android.sh_onepiece.common.CoinManager;
import com.talbeza.android.sh_onepiece.common.MGAccountManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadServiceManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGLightContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.MGTaskManager;
import com.talbeza.android.sh_onepiece.common.NetworkConnection;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.news.NewsPvListView;
import com.talbeza.android.sh_onepiece.pagerview.PagerView;
import com.talbeza.android.sh_onepiece.store.screen.ServerContentListLoader;
import com.talbeza.android.sh_onepiece.store.screen.SeriesAuthorListView;
import com.talbeza.android.sh_onepiece.store.screen.StorePullToRefreshableProductListTabView;
import com.talbeza.android.sh_onepiece.store.screen.StoreProductListView;
import com.talbeza.android.sh_onepiece.store.screen.StoreSearchSeriesListView;
import com.talbeza.android.sh_onepiece.store.screen.StoreTopView;
import com.talbeza.android.sh_onepiece.store.screen.SubContentsListView;
import com.talbeza.android.sh_onepiece.store.special.SpecialCollectionCategoryContainerView;
import com.talbeza.android.sh_onepiece.store.special.SpecialCollectionCategoryListView;
import com.talbeza.android.sh_onepiece.store.special.SpecialCollectionFiftyOnView;
import com.talbeza.android.sh_onepiece.store.special.SpecialCollectionListWithTabView;
import com.talbeza.android.sh_onepiece.store.special.SpecialCollectionTitleListView;
import com.talbeza.android.sh_onepiece.store.special.SpecialCollectionTopView;
import com.talbeza.android.sh_onepiece.sync.SyncManager;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the store screens: each screen type has one ViewBuilder, which makes the view from a
 * BuildViewInfo holding the managers and the screen's arguments.
 */
public class StoreViewBuilder {

    /** Makes the view of one screen type. */
    public interface ViewBuilder {
        /**
         * Reads from info only the arguments its screen type needs; whatever it returns, null
         * included, buildView hands back unchanged.
         */
        StoreScreenBaseView buildView(BuildViewInfo info);

        /**
         * The map key is taken once, at registration; a later change in the returned type does not
         * move the builder.
         */
        StoreConfig.StoreScreenType getScreenType();
    }

    /**
     * Created when the class is initialized, which runs every registration in the constructor; the
     * public constructor can still make further registries, each with its own map.
     */
    public static final StoreViewBuilder instance = new StoreViewBuilder();

    /**
     * An EnumMap holds at most one builder per screen type and rejects a null key, so a builder
     * whose getScreenType returns null makes register throw NullPointerException.
     */
    public final Map<StoreConfig.StoreScreenType, ViewBuilder> builders =
            new EnumMap<StoreConfig.StoreScreenType, ViewBuilder>(StoreConfig.StoreScreenType.class);

    /**
     * Reading each builder constant initializes the class that declares it. The order matters only
     * for builders that share a screen type, where the one listed later wins. A null constant
     * makes register throw NullPointerException on getScreenType.
     */
    public StoreViewBuilder() {
        register(StoreTopView.VIEW_BUILDER);
        register(ContentsDetailView.VIEW_BUILDER);
        register(StoreProductListView.VIEW_BUILDER);
        register(StoreProductListView.TITLED_LIST_BUILDER);
        register(StorePullToRefreshableProductListTabView.VIEW_BUILDER);
        register(SubContentsListView.VIEW_BUILDER);
        register(NewsPvListView.VIEW_BUILDER);
        register(StoreWebView.VIEW_BUILDER);
        register(SearchView.VIEW_BUILDER);
        register(StoreSearchSeriesListView.VIEW_BUILDER);
        register(StoreSearchSeriesListView.SEARCH_RESULT_BUILDER);
        register(SeriesAuthorListView.SERIES_LIST_BUILDER);
        register(SeriesAuthorListView.AUTHOR_LIST_BUILDER);
        register(SpecialCollectionTopView.VIEW_BUILDER);
        register(SpecialCollectionFiftyOnView.VIEW_BUILDER);
        register(SpecialCollectionListWithTabView.monthBirthdayBuilder);
        register(SpecialCollectionListWithTabView.wantedBuilder);
        register(SpecialCollectionTitleListView.fiftyListBuilder);
        register(SpecialCollectionTitleListView.monthBirthdayListBuilder);
        register(SpecialCollectionTitleListView.wantedListBuilder);
        register(SpecialCollectionTitleListView.relatedListBuilder);
        register(SpecialCollectionTitleListView.normalListBuilder);
        register(SpecialCollectionCategoryListView.viewBuilder);
        register(SpecialCollectionCategoryContainerView.viewBuilder);
    }

    /**
     * Also usable after construction to add or replace a builder; put overwrites any builder
     * already stored for the same type without notice.
     */
    public final void register(ViewBuilder builder) {
        builders.put(builder.getScreenType(), builder);
    }

    /**
     * Builds the view of a screen type.
     *
     * @return the view, or null for a type without a builder or when the builder refuses the info
     */
    public StoreScreenBaseView buildView(StoreConfig.StoreScreenType type, BuildViewInfo info) {
        // EnumMap.get returns null both for a type never registered and for a null type, so both
        // cases reach the log below.
        ViewBuilder builder = builders.get(type);
        if (builder == null) {
            // String concatenation prints a null type as "null", so the log line is written in
            // both cases.
            Log.e("PUBLIS", "StoreViewBuilder:buildView non-supported screen type : " + type);
            return null;
        }
        return builder.buildView(info);
    }

    /**
     * The managers a store screen needs, and the arguments of the screen to build. Only the
     * arguments the screen type reads need to be set.
     */
    public static class BuildViewInfo {
        /**
         * The managers are set once by the constructor and never reassigned; the getters below
         * return these same references.
         */
        public final Context context;
        public final MGDownloadManager downloadManager;
        public final MGFileManager fileManager;
        public final MGDatabaseManager databaseManager;
        public final MGPurchaseContentsManager purchaseContentsManager;
        public final MGDownloadServiceManager downloadServiceManager;
        public final MGTaskManager taskManager;
        public final NetworkConnection networkConnection;
        public final MGAccountManager accountManager;
        public final SyncManager syncManager;
        public final CoinManager coinManager;

        /**
         * Every screen argument starts unset (null, or false for the flags), except minimum, which
         * starts true, and contentsList, which starts as an empty list rather than null.
         */
        public String contentsId = null;
        public String parentContentsId = null;
        public String title = null;
        /**
         * Typed Object, so each reader casts it to what its screen expects;
         * StoreUtils.createSearchCondition, for instance, returns the SearchType itself.
         */
        public Object searchCondition = null;
        public StoreContentsArrayListCreater.ListCreateType listCreateType = null;
        public SeriesAuthorListView.ListType listType = null;
        public String categoryId = null;
        public String firstCharacter = null;
        /**
         * The only argument that defaults to true; by its setter's meaning, an info left untouched
         * describes a category of titles.
         */
        public boolean minimum = true;
        public String tagGroupName = null;
        public SLIM_CONFIG.TagGroupType tagGroupType = null;
        public Object tagData = null;
        public boolean showSubCategorySpinners = false;
        public NewsPvListView.NewsPvListType newsPvListType = null;
        public String url = null;
        public StoreScreenBaseView parentView = null;
        public String fromPage = null;
        public String excludeList = null;
        /**
         * As made by StoreUtils.createSortOption: createSortOption("created_date", "desc") yields
         * one SortOrder whose second argument is false, while any other direction, "asc" or null
         * alike, yields true.
         */
        public ServerContentListLoader.SortOrder[] sortOption = null;
        public List<String> authorList = null;
        public boolean loaded = false;
        /**
         * Starts empty, so a reader can iterate it without a null check unless setContentsList has
         * stored null.
         */
        public List<MGLightContentsListItem> contentsList = new ArrayList<MGLightContentsListItem>();
        public PagerView.PagerScrollListener pagerScrollListener = null;

        public BuildViewInfo(Context context, MGDownloadManager downloadManager, MGFileManager fileManager,
                             MGDatabaseManager databaseManager, MGPurchaseContentsManager purchaseContentsManager,
                             MGDownloadServiceManager downloadServiceManager, MGTaskManager taskManager,
                             NetworkConnection networkConnection, MGAccountManager accountManager,
                             SyncManager syncManager, CoinManager coinManager) {
            // Each reference is stored as given with no null check, so a null manager surfaces
            // only when a screen first uses it.
            this.context = context;
            this.downloadManager = downloadManager;
            this.fileManager = fileManager;
            this.databaseManager = databaseManager;
            this.purchaseContentsManager = purchaseContentsManager;
            this.downloadServiceManager = downloadServiceManager;
            this.taskManager = taskManager;
            this.networkConnection = networkConnection;
            this.accountManager = accountManager;
            this.syncManager = syncManager;
            this.coinManager = coinManager;
        }

        public Context getContext() {
            return context;
        }

        public MGDownloadManager getDownloadManager() {
            return downloadManager;
        }

        public MGFileManager getFileManager() {
            return fileManager;
        }

        public MGDatabaseManager getDatabaseManager() {
            return databaseManager;
        }

        public MGPurchaseContentsManager getPurchaseContentsManager() {
            return purchaseContentsManager;
        }

        public MGDownloadServiceManager getDownloadServiceManager() {
            return downloadServiceManager;
        }

        public MGTaskManager getTaskManager() {
            return taskManager;
        }

        public NetworkConnection getNetworkConnection() {
            return networkConnection;
        }

        public MGAccountManager getAccountManager() {
            return accountManager;
        }

        public SyncManager getSyncManager() {
            return syncManager;
        }

        public CoinManager getCoinManager() {
            return coinManager;
        }

        /** Content shown by the detail screen. */
        public void setContentsId(String contentsId) {
            this.contentsId = contentsId;
        }

        public String getContentsId() {
            return contentsId;
        }

        /** Content whose sequels or sub contents are listed. */
        public void setParentContentsId(String parentContentsId) {
            this.parentContentsId = parentContentsId;
        }

        public String getParentContentsId() {
            return parentContentsId;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        /** What a list searches for: a keyword, a tag group or a SearchView.SearchType. */
        public void setSearchCondition(Object searchCondition) {
            // Stored as given, with no check of its runtime type; a wrong type shows up only when
            // a screen casts it.
            this.searchCondition = searchCondition;
        }

        public Object getSearchCondition() {
            return searchCondition;
        }

        public void setListCreateType(StoreContentsArrayListCreater.ListCreateType listCreateType) {
            this.listCreateType = listCreateType;
        }

        public StoreContentsArrayListCreater.ListCreateType getListCreateType() {
            return listCreateType;
        }

        public void setListType(SeriesAuthorListView.ListType listType) {
            this.listType = listType;
        }

        public SeriesAuthorListView.ListType getListType() {
            return listType;
        }

        /** Feature category (or collection) whose entries a special collection list shows. */
        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public void setFirstCharacter(String firstCharacter) {
            this.firstCharacter = firstCharacter;
        }

        public String getFirstCharacter() {
            return firstCharacter;
        }

        /** True when the category holds titles rather than further sub categories. */
        public void setMinimum(boolean minimum) {
            this.minimum = minimum;
        }

        public boolean isMinimum() {
            return minimum;
        }

        public void setTagGroupName(String tagGroupName) {
            this.tagGroupName = tagGroupName;
        }

        public String getTagGroupName() {
            return tagGroupName;
        }

        public void setTagGroupType(SLIM_CONFIG.TagGroupType tagGroupType) {
            this.tagGroupType = tagGroupType;
        }

        public SLIM_CONFIG.TagGroupType getTagGroupType() {
            return tagGroupType;
        }

        public void setTagData(Object tagData) {
            this.tagData = tagData;
        }

        public Object getTagData() {
            return tagData;
        }

        public void setShowSubCategorySpinners(boolean showSubCategorySpinners) {
            this.showSubCategorySpinners = showSubCategorySpinners;
        }

        public boolean isShowSubCategorySpinners() {
            return showSubCategorySpinners;
        }

        public void setNewsPvListType(NewsPvListView.NewsPvListType newsPvListType) {
            this.newsPvListType = newsPvListType;
        }

        public NewsPvListView.NewsPvListType getNewsPvListType() {
            return newsPvListType;
        }

        /** Page (or extension URI) the screen opens. */
        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        /** Screen that opens the new one. */
        public void setParentView(StoreScreenBaseView parentView) {
            // Holding the parent screen keeps it reachable for as long as this info is reachable.
            this.parentView = parentView;
        }

        public StoreScreenBaseView getParentView() {
            return parentView;
        }

        /** Where the user came from, for analytics. */
        public void setFromPage(String fromPage) {
            this.fromPage = fromPage;
        }

        public String getFromPage() {
            return fromPage;
        }

        /** Tags whose contents a list leaves out, as made by StoreUtils.getExclude. */
        public void setExcludeList(String excludeList) {
            // For example, getExclude of ids "a" and "b" yields [["<tag name>","a"],["<tag
            // name>","b"]], where the tag name comes from the TagGroupType.
            this.excludeList = excludeList;
        }

        public String getExcludeList() {
            return excludeList;
        }

        public void setSortOption(ServerContentListLoader.SortOrder[] sortOption) {
            // The caller's array is kept, not copied, so later changes to it reach any screen that
            // reads this info.
            this.sortOption = sortOption;
        }

        public ServerContentListLoader.SortOrder[] getSortOption() {
            return sortOption;
        }

        /** Authors whose series a series list shows. */
        public void setAuthorList(List<String> authorList) {
            this.authorList = authorList;
        }

        public List<String> getAuthorList() {
            return authorList;
        }

        /** True when the list is given whole (getContentsList) and must not be loaded. */
        public void setLoaded(boolean loaded) {
            this.loaded = loaded;
        }

        public boolean isLoaded() {
            return loaded;
        }

        public void setContentsList(List<MGLightContentsListItem> contentsList) {
            // Replaces the default empty list with the caller's list itself; passing null makes
            // getContentsList return null.
            this.contentsList = contentsList;
        }

        public List<MGLightContentsListItem> getContentsList() {
            return contentsList;
        }

        public void setPagerScrollListener(PagerView.PagerScrollListener pagerScrollListener) {
            this.pagerScrollListener = pagerScrollListener;
        }

        public PagerView.PagerScrollListener getPagerScrollListener() {
            return pagerScrollListener;
        }
    }
}
