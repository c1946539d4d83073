/*
 * Turns actions parsed from in-app URIs into navigation. Each open method does one of four things:
 * starts an Activity from the held CustomActivity, hands a store screen type plus a BuildViewInfo
 * to the optional listener, forwards a URI string to the listener, or delegates to CoinManager or
 * ExternalAppUtils. Every BuildViewInfo built here carries the same activity and managers injected
 * through the constructor. Listener-based actions do nothing until setListener supplies a
 * listener, yet several of them still return true.
 */
package com.talbeza.android.sh_onepiece;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.talbeza.android.sh_onepiece.app.CustomActivity;
import com.talbeza.android.sh_onepiece.common.CoinManager;
import com.talbeza.android.sh_onepiece.common.MGAccountManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadServiceManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.MGTaskManager;
import com.talbeza.android.sh_onepiece.common.NetworkConnection;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.external_app.ExternalAppUtils;
import com.talbeza.android.sh_onepiece.news.NewsPvListView;
import com.talbeza.android.sh_onepiece.series.SeriesScreenActivity;
import com.talbeza.android.sh_onepiece.store.SearchSeriesListActivity;
import com.talbeza.android.sh_onepiece.store.SearchView;
import com.talbeza.android.sh_onepiece.store.StoreConfig;
import com.talbeza.android.sh_onepiece.store.StoreContentsArrayListCreater;
import com.talbeza.android.sh_onepiece.store.StoreUtils;
import com.talbeza.android.sh_onepiece.store.StoreViewBuilder;
import com.talbeza.android.sh_onepiece.store.screen.ContentListLoadingParams;
import com.talbeza.android.sh_onepiece.store.screen.ServerContentListLoader;
import com.talbeza.android.sh_onepiece.store.screen.StoreProductListView;
import com.talbeza.android.sh_onepiece.store.special.SpecialCollectionTopActivity;
import com.talbeza.android.sh_onepiece.sync.SyncManager;

public class ImplExtendActionInterfaceWebView
  implements ExtendUriAction.ExtendActionInterface
{
  public final CustomActivity activity;
  public final MGAccountManager accountManager;
  public final MGDatabaseManager databaseManager;
  public final MGDownloadManager downloadManager;
  public final MGDownloadServiceManager downloadServiceManager;
  public final MGFileManager fileManager;
  public final MGPurchaseContentsManager purchaseManager;
  public final MGTaskManager taskManager;
  public final NetworkConnection networkConnection;
  public final SyncManager syncManager;
  public final CoinManager coinManager;
  /**
   * Starts as null and may be replaced at any time. Every listener-based method checks it on each
   * call, so actions taken before it is set are silently dropped.
   */
  public ExtendActionWebViewListener listener = null;
  
  public ImplExtendActionInterfaceWebView(CustomActivity paramCustomActivity, MGFileManager paramMGFileManager, MGPurchaseContentsManager paramMGPurchaseContentsManager, MGDatabaseManager paramMGDatabaseManager, MGDownloadManager paramMGDownloadManager, MGDownloadServiceManager paramMGDownloadServiceManager, MGTaskManager paramMGTaskManager, NetworkConnection paramNetworkConnection, MGAccountManager paramMGAccountManager, SyncManager paramSyncManager, CoinManager paramCoinManager)
  {
    this.activity = paramCustomActivity;
    this.fileManager = paramMGFileManager;
    this.purchaseManager = paramMGPurchaseContentsManager;
    this.databaseManager = paramMGDatabaseManager;
    this.downloadManager = paramMGDownloadManager;
    this.downloadServiceManager = paramMGDownloadServiceManager;
    this.taskManager = paramMGTaskManager;
    this.networkConnection = paramNetworkConnection;
    this.accountManager = paramMGAccountManager;
    this.syncManager = paramSyncManager;
    this.coinManager = paramCoinManager;
  }
  
  /**
   * Builds a new info object on each call, so the setters one screen applies never leak into
   * another screen's info.
   */
  public final StoreViewBuilder.BuildViewInfo createBuildViewInfo()
  {
    return new StoreViewBuilder.BuildViewInfo(this.activity, this.downloadManager, this.fileManager, this.databaseManager, this.purchaseManager, this.downloadServiceManager, this.taskManager, this.networkConnection, this.accountManager, this.syncManager, this.coinManager);
  }
  
  public void setListener(ExtendActionWebViewListener paramExtendActionWebViewListener)
  {
    this.listener = paramExtendActionWebViewListener;
  }
  
  /**
   * Returns true even when no listener is set, so the caller treats the action as handled either
   * way.
   */
  @Override
  public boolean openShelfScreen()
  {
    if (this.listener != null) {
      this.listener.openUri("com-access-bookshelf://");
    }
    return true;
  }
  
  /**
   * For a query of ad=A1&lp_id=L9, A1 and L9 are passed to openRewardDetail; a missing parameter
   * arrives as null. A null URI returns false.
   */
  @Override
  public boolean openRewardDetailScreen(String paramString)
  {
    if (paramString == null) {
      return false;
    }
    CustomActivity localCustomActivity = this.activity;
    // The ad value must be read before paramString is overwritten with the lp_id value on the next
    // line.
    String str = Uri.parse(paramString).getQueryParameter("ad");
    paramString = Uri.parse(paramString).getQueryParameter("lp_id");
    // Returns false without opening anything when the held object is not an Activity.
    if ((localCustomActivity instanceof Activity))
    {
      this.coinManager.openRewardDetail(localCustomActivity, str, paramString);
      return true;
    }
    return false;
  }
  
  @Override
  public boolean openSeriesScreen(String paramString1, String paramString2, String paramString3)
  {
    // A null work id returns false and starts nothing.
    if (paramString2 == null) {
      return false;
    }
    Intent localIntent = new Intent(this.activity, SeriesScreenActivity.class);
    localIntent.putExtra("KEY_WORK_ID_TOKEN", paramString2);
    this.activity.startActivity(localIntent);
    return true;
  }
  
  @Override
  public void openStoreSearchSeriesScreen(String paramString)
  {
    // The raw tag string is forwarded under "uri_tag" without any null check.
    Intent localIntent = new Intent(this.activity, SearchSeriesListActivity.class);
    localIntent.putExtra("uri_tag", paramString);
    this.activity.startActivity(localIntent);
  }
  
  @Override
  public boolean openNewsListScreen()
  {
    StoreViewBuilder.BuildViewInfo localBuildViewInfo = createBuildViewInfo();
    localBuildViewInfo.setNewsPvListType(NewsPvListView.NewsPvListType.NEWS_LIST);
    if (this.listener != null) {
      this.listener.openScreen(StoreConfig.StoreScreenType.NEWS_PV_LIST_VIEW, localBuildViewInfo);
    }
    return true;
  }
  
  @Override
  public boolean openAuthorScreen(String paramString)
  {
    if (this.listener != null) {
      this.listener.openUri(paramString);
    }
    return true;
  }
  
  /**
   * Unlike openShelfScreen, this returns false when no listener is set.
   */
  @Override
  public boolean openSearchTopScreen()
  {
    StoreViewBuilder.BuildViewInfo localBuildViewInfo = createBuildViewInfo();
    if (this.listener != null)
    {
      this.listener.openScreen(StoreConfig.StoreScreenType.STORE_SERVER_SEARCH_VIEW, localBuildViewInfo);
      return true;
    }
    return false;
  }
  
  @Override
  public boolean openWallScreen(String paramString)
  {
    // Only a query with s=ca opens the wall; a missing or different s, or a null URI, returns
    // false.
    if ((paramString != null) && ("ca".equals(Uri.parse(paramString).getQueryParameter("s"))))
    {
      CustomActivity localCustomActivity = this.activity;
      if ((localCustomActivity instanceof Activity))
      {
        this.coinManager.openWall(localCustomActivity);
        return true;
      }
    }
    return false;
  }
  
  @Override
  public boolean openAnyWallScreen(String paramString)
  {
    if (paramString == null) {
      return false;
    }
    // The whole raw query string is forwarded, not a single parameter. It must contain
    // "target_php" somewhere. For example, a query of target_php=x&y=1 is passed to openAnyWall
    // unchanged. A URI without a query returns false.
    String str = Uri.parse(paramString).getQuery();
    CustomActivity localCustomActivity = this.activity;
    if (str != null)
    {
      if (str.indexOf("target_php") == -1) {
        return false;
      }
      if ((localCustomActivity instanceof Activity))
      {
        this.coinManager.openAnyWall(localCustomActivity, str);
        return true;
      }
    }
    return false;
  }
  
  public boolean openStoreScreen()
  {
    if (this.listener != null) {
      this.listener.openUri("com-access-store://");
    }
    return true;
  }
  
  @Override
  public void openDetailScreenBySubscriptionId(String paramString)
  {
    // Asynchronous: the detail screen opens only when the callback later delivers a non-null
    // contents id. Otherwise nothing happens, and no result reaches the caller.
    StoreUtils.requestCheckLatestSubContents(paramString, this.purchaseManager, new StoreUtils.RequestCheckLatestSubContentsListener()
    {
      @Override
      public void onLatestSubContents(String paramAnonymousString)
      {
        if (paramAnonymousString == null) {
          return;
        }
        ImplExtendActionInterfaceWebView.this.openContentsDetailScreen(paramAnonymousString);
      }
    });
  }
  
  @Override
  public boolean openExternalApp(String paramString)
  {
    if (paramString == null) {
      return false;
    }
    Uri localUri = Uri.parse(paramString);
    // Example: a query of android_package=P&android_scheme=S launches P with S. Without
    // android_package it returns false. A missing android_scheme is passed on as null.
    paramString = localUri.getQueryParameter("android_package");
    if (paramString == null) {
      return false;
    }
    ExternalAppUtils.launchApp(this.activity, paramString, localUri.getQueryParameter("android_scheme"));
    return true;
  }
  
  @Override
  public boolean openEnqueteScreen(String paramString)
  {
    if (paramString == null) {
      return false;
    }
    // A missing id still starts the enquete activity, with a null "enqueteId" extra.
    paramString = Uri.parse(paramString).getQueryParameter("id");
    Intent localIntent = new Intent(this.activity, EnqueteActivity.class);
    localIntent.putExtra("enqueteId", paramString);
    this.activity.startActivity(localIntent);
    return true;
  }
  
  @Override
  public boolean openSerialScreen(String paramString)
  {
    if (this.listener != null) {
      this.listener.openUri(paramString);
    }
    return true;
  }
  
  @Override
  public void openContentsDetailScreen(String paramString)
  {
    StoreViewBuilder.BuildViewInfo localBuildViewInfo = createBuildViewInfo();
    localBuildViewInfo.setContentsId(paramString);
    if (this.listener != null) {
      this.listener.openScreen(StoreConfig.StoreScreenType.CONTENTS_DETAIL_VIEW, localBuildViewInfo);
    }
  }
  
  @Override
  public void openSequelContentsScreen(String paramString1, String paramString2)
  {
    StoreViewBuilder.BuildViewInfo localBuildViewInfo = createBuildViewInfo();
    // Shows the sequels notified for the given parent contents id, with the given title as the
    // heading, using a title-type search condition.
    localBuildViewInfo.setListCreateType(StoreContentsArrayListCreater.ListCreateType.NOTIFIED_SEQUEL_CONTENTS);
    localBuildViewInfo.setParentContentsId(paramString1);
    localBuildViewInfo.setTitle(paramString2);
    localBuildViewInfo.setSearchCondition(StoreUtils.createSearchCondition(SearchView.SearchType.TITLE));
    if (this.listener != null) {
      this.listener.openScreen(StoreConfig.StoreScreenType.CONTENTS_LIST_VIEW_WITH_TITLE, localBuildViewInfo);
    }
  }
  
  @Override
  public void openSearchResultScreen(String paramString1, String paramString2)
  {
    StoreViewBuilder.BuildViewInfo localBuildViewInfo = createBuildViewInfo();
    // The condition string is stored as a plain Object, exactly as received.
    localBuildViewInfo.setSearchCondition((Object)paramString1);
    localBuildViewInfo.setTitle(paramString2);
    if (this.listener != null) {
      this.listener.openScreen(StoreConfig.StoreScreenType.STORE_SERVER_EXNTENDED_SEARCH_RESULT_VIEW, localBuildViewInfo);
    }
  }
  
  @Override
  public void openSpecialCollectionScreen()
  {
    Intent localIntent = new Intent(this.activity, SpecialCollectionTopActivity.class);
    this.activity.startActivity(localIntent);
  }
  
  @Override
  public void openTagGroupScreen(String paramString1, String paramString2, String paramString3)
  {
    // An unknown group name makes fromName throw. The exception is logged and the method returns
    // without opening any screen.
    SLIM_CONFIG.TagGroupType localTagGroupType;
    try
    {
      localTagGroupType = SLIM_CONFIG.TagGroupType.fromName(paramString1);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      return;
    }
    ServerContentListLoader.SortOrder[] arrayOfSortOrder = StoreConfig.DEFAULT_SORT_ORDERS;
    // New-arrival sorting applies only to a STORE_FRONT group whose tag equals "New" ignoring
    // case; "new" qualifies, for example. Every other case keeps the default orders. For a
    // STORE_FRONT group the tag must therefore be non-null.
    if ((localTagGroupType.equals(SLIM_CONFIG.TagGroupType.STORE_FRONT)) && (paramString2.equalsIgnoreCase("New"))) {
      arrayOfSortOrder = StoreConfig.NEW_ARRIVAL_SORT_ORDERS;
    }
    // Uses the product-list build info, which also carries the loading parameters (group type, tag
    // and sort orders), instead of createBuildViewInfo.
    StoreViewBuilder.BuildViewInfo localBuildViewInfo = new StoreProductListView.StoreProductListViewBuildInfo(this.activity, this.downloadManager, this.fileManager, this.databaseManager, this.purchaseManager, this.downloadServiceManager, this.taskManager, this.networkConnection, this.accountManager, this.syncManager, this.coinManager, new ContentListLoadingParams(localTagGroupType, paramString2, null, null, arrayOfSortOrder, 50));
    localBuildViewInfo.setListCreateType(StoreContentsArrayListCreater.ListCreateType.TAGGROUP);
    localBuildViewInfo.setTagGroupType(localTagGroupType);
    localBuildViewInfo.setTagData((Object)paramString2);
    localBuildViewInfo.setTitle(paramString3);
    if (this.listener != null) {
      this.listener.openScreen(StoreConfig.StoreScreenType.PROGRESSIVE_PRODUCT_LIST_VIEW, localBuildViewInfo);
    }
  }
  
  /**
   * Implemented by the host screen: openScreen receives a store screen type with its build info,
   * and openUri receives a raw URI string such as the store or bookshelf scheme.
   */
  public abstract interface ExtendActionWebViewListener
  {
    public abstract void openScreen(StoreConfig.StoreScreenType paramStoreScreenType, StoreViewBuilder.BuildViewInfo paramBuildViewInfo);
    
    public abstract void openUri(String paramString);
  }
}
