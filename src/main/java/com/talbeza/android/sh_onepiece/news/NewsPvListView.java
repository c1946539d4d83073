/*
 * Shows either the news list or the PV list held by RSSItemCache in a ListView. Tapping an item
 * opens it as an extension scheme, as a titled web view pushed as a child screen, or as a video
 * activity. VIEW_BUILDER creates the view, hands it the managers and parent, and calls
 * showRssItems. showRssItems registers rssObserver on the cache and starts a load when the cache
 * is uninitialized or in error; the observer then redraws the list or shows an error. While
 * visible and enabled, the view registers its own ExtendUriAction with UriAction so web-view
 * requests come back to openTitledWebView. Hiding, detaching, releasing or pushing a child removes
 * that registration.
 */
package com.talbeza.android.sh_onepiece.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talbeza.android.sh_onepiece.ExtendUriAction;
import com.talbeza.android.sh_onepiece.IntroVideoActivity;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.UriAction;
import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;
import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.main.ExtensionSchemeUtils;
import com.talbeza.android.sh_onepiece.store.ImplExtendActionInterfaceStoreScreenBaseView;
import com.talbeza.android.sh_onepiece.store.StoreConfig;
import com.talbeza.android.sh_onepiece.store.StoreScreenBaseView;
import com.talbeza.android.sh_onepiece.store.StoreUtils;
import com.talbeza.android.sh_onepiece.store.StoreViewBuilder;
import com.talbeza.android.sh_onepiece.store.StoreWebView;
import com.talbeza.android.sh_onepiece.widget.CustomProgressBarLayout;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class NewsPvListView extends StoreScreenBaseView {

    /**
     * Chooses which cache lists feed the screen: NEWS_LIST uses news items plus the saved read
     * ids, PV_LIST uses PV items with no read ids.
     */
    public static enum NewsPvListType {
        NEWS_LIST,
        PV_LIST;
    }

    /**
     * Sends web-view open requests to openTitledWebView, so the page is pushed as a child of this
     * list; returning true reports the request as handled.
     */
    private class NewsPvListViewExtendUriAction extends ExtendUriAction {

        public NewsPvListViewExtendUriAction(Context context) {
            super(context);
        }

        @Override
        public boolean openWebView(String url) {
            openTitledWebView(url);
            return true;
        }
    }

    /**
     * Builder for the NEWS_PV_LIST_VIEW screen type: it configures a new view and fills it from
     * whatever the cache currently holds.
     */
    public static final StoreViewBuilder.ViewBuilder VIEW_BUILDER = new StoreViewBuilder.ViewBuilder() {
        public StoreScreenBaseView buildView(StoreViewBuilder.BuildViewInfo buildViewInfo) {
            StoreScreenBaseView retView = new NewsPvListView(buildViewInfo.getContext());
            ((NewsPvListView) retView).setActionEnabled(true);
            retView.setManager(buildViewInfo.getDownloadManager(), buildViewInfo.getFileManager(),
                    buildViewInfo.getDatabaseManager(), buildViewInfo.getPurchaseContentsManager(),
                    buildViewInfo.getDownloadServiceManager(), buildViewInfo.getTaskManager(),
                    buildViewInfo.getNetworkConnection(), buildViewInfo.getAccountManager(),
                    buildViewInfo.getSyncManager(), buildViewInfo.getCoinManager());
            ((NewsPvListView) retView).setParentView(buildViewInfo.getParentView());
            ArrayList<RSSTextView.RssItem> rssItems = null;
            ArrayList<String> rssTexts = null;
            ((NewsPvListView) retView).listType = buildViewInfo.getNewsPvListType();
            if (buildViewInfo.getNewsPvListType() == NewsPvListType.NEWS_LIST) {
                rssItems = RSSItemCache.getNewsItems();
                rssTexts = RSSItemCache.getReadNewsIds();
            }
            else {
                // The PV list passes null read ids; the click handler skips read tracking when the
                // list is null.
                rssItems = RSSItemCache.getPvItems();
            }
            ((NewsPvListView) retView).showRssItems(rssItems, rssTexts, buildViewInfo.getTitle());
            return retView;
        }

        public StoreConfig.StoreScreenType getScreenType() {
            return StoreConfig.StoreScreenType.NEWS_PV_LIST_VIEW;
        }
    };

    public NewsPvListType listType;
    public final TextView titleView;
    public final ListView listView;
    public String listTitle;
    public ArrayList<RSSTextView.RssItem> rssItems;
    public NewsPvListAdapter adapter;
    public Toast toast = null;
    public final CustomProgressBarLayout progressBar;
    public final ImageButton backButton;
    /**
     * Gates registerExtendAction; it defaults to true and the builder sets it to true again.
     */
    public boolean actionEnabled = true;
    /**
     * Records whether extendUriAction is currently in UriAction's list, so repeated register and
     * unregister calls do nothing.
     */
    public boolean actionRegistered = false;
    /**
     * Keeps rssObserver from being added to RSSItemCache more than once; it is reset on detach so
     * a later showRssItems adds it again.
     */
    public boolean observerRegistered = false;
    public NewsPvListViewExtendUriAction extendUriAction;
    public final LinearLayout rootLayout;
    public ImplExtendActionInterfaceStoreScreenBaseView extendActionInterface;
    public final Context context;

    /**
     * Inflates news_pv_list with no parent, keeps references to its widgets and adds it to this
     * view. The back button finishes the host activity when the context is a NewsListActivity;
     * otherwise it is made INVISIBLE, which keeps its space in the layout.
     */
    public NewsPvListView(Context context) {
        super(context);
        super.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));
        this.context = context;
        LayoutInflater inflater = (LayoutInflater)this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootLayout = (LinearLayout)inflater.inflate(
                R.layout.news_pv_list, null);
        titleView = (TextView)rootLayout
                .findViewById(R.id.news_pv_list_title);
        listView = (ListView)rootLayout.findViewById(R.id.news_pv_list);
        progressBar = (CustomProgressBarLayout)rootLayout.findViewById(R.id.news_pv_progress_bar);
        backButton = (ImageButton) rootLayout.findViewById(R.id.news_pv_back_button);
        if (this.context instanceof NewsListActivity) {
            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((NewsListActivity) context).finish();
                }
            });

        } else {
            backButton.setVisibility(View.INVISIBLE);
        }

        this.addView(rootLayout);
    }

    // Handles a back press on this view and the child views stacked on it.
    public boolean handleBack() {
        // With no child views this falls back to super.goBack. Otherwise it returns false when
        // back is blocked or disabled. A first child that is not a StoreWebView is handled by
        // goBack. A web view first goes back in its own history, and only when it cannot is the
        // child removed, unless it is marked non-removable.
        if (!childViews.isEmpty()) {
            if (!backBlocked && canGoBack() && isBackEnabled()) {
                if (!childViews.isEmpty()) {
                    StoreScreenBaseView v = childViews.get(0).getView();
                    if (v != null && !(v instanceof StoreWebView)) {
                        return goBack();
                    }
                }

                if (!childViews.isEmpty()) {
                    StoreScreenBaseView v = childViews.get(0).getView();
                    if (v.canGoBack()) {
                        v.goBack();
                    }
                    else {
                        ChildViewInfo viewInfo = childViews.get(0);
                        if (!viewInfo.isRemovable()) {
                            return false;
                        }
                        ViewGroup parentView = viewInfo.getParentView();
                        View childView = viewInfo.getView();
                        childViews.remove(viewInfo);
                        // When the removed child was the last one, it slides down out of sight,
                        // the parent is restored and shown, and this view is made visible.
                        // Otherwise the next child at index 0 is revealed.
                        if (childViews.isEmpty()) {
                            // 自分が最後なら、アニメーションを表示し、親を表示する．
                            int height = getHeight();
                            Animation pAnimation = new TranslateAnimation(0, 0, 0, 0);
                            // Moves the child from its place down by the view height, for example
                            // 800 px for an 800 px tall view, over 300 ms. The parent animation
                            // covers zero distance and only matches the timing.
                            Animation cAnimation = new TranslateAnimation(0, 0, 0, height);
                            pAnimation.setDuration(200 + 100);
                            cAnimation.setDuration(200 + 100);
                            childView.startAnimation(cAnimation);
                            parentView.startAnimation(pAnimation);
                            parentView.removeView(childView);
                            parentView.setVisibility(VISIBLE);

                            restoreParent(parentView, 0);
                            // Going through the overridden setVisibility re-registers the URI
                            // action that was dropped when the child was pushed.
                            this.setVisibility(View.VISIBLE);
                        }
                        else {
                            childViews.get(0).getView().setVisibility(View.VISIBLE);
                        }
                    }
                }
                return true;
            }
            return false;
        }
        return super.goBack();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterExtendAction();
        RSSItemCache.deleteObserver(rssObserver);
        observerRegistered = false;
    }

    @Override
    public void setVisibility(int visible) {
        super.setVisibility(visible);
        if (visible == View.VISIBLE) {
            registerExtendAction();
        } else {
            unregisterExtendAction();
        }
    }

    /**
     * Only child views are stopped; the URI action registration is left as it is.
     */
    @Override
    public void onStop() {
        stopChildViews();
    }

    @Override
    public void onResume() {
        // Resuming re-registers only when this view is showing, matching the
        // setVisibility rule.
        if (getVisibility() == View.VISIBLE) {
            registerExtendAction();
        }
        resumeChildViews();
    }

    @Override
    public void releaseResources() {
        releaseChildViews();
        unregisterExtendAction();
    }

    /**
     * Does nothing when the action is not registered.
     */
    public final void unregisterExtendAction() {
        if (!actionRegistered) {
            return;
        }
        actionRegistered = false;
        UriAction.extendInterfaces.remove(extendUriAction);
    }

    /**
     * Does nothing when disabled or already registered. On first registration it creates the
     * extend-action interface and URI action from the managers given by setManager, so setManager
     * must have run first; later registrations reuse the same objects.
     */
    public final void registerExtendAction() {
        if (!actionEnabled) {
            return;
        }

        if (!actionRegistered) {
            if (extendActionInterface == null) {
                // extendActionInterface 生成
                extendActionInterface = new ImplExtendActionInterfaceStoreScreenBaseView(this,
                        fileManager, purchaseContentsManager, databaseManager, downloadManager, downloadServiceManager,
                        taskManager, networkConnection, accountManager, syncManager, coinManager);
                extendActionInterface.setListener(extendActionListener);
                extendUriAction = new NewsPvListViewExtendUriAction(getContext());
                extendUriAction.setManagers(purchaseContentsManager, databaseManager, downloadManager, downloadServiceManager,
                        fileManager, accountManager, syncManager, coinManager);
                extendUriAction.setExtendActionInterface(extendActionInterface);
            }
            actionRegistered = true;
            UriAction.registerExtendInterface(extendUriAction);
        }
    }

    public void setActionEnabled(boolean enabled) {
        actionEnabled = enabled;
    }

    /**
     * A request for NEWS_PV_LIST_VIEW is reported as handled without opening anything, so this
     * screen never stacks a copy of itself. Any other type is built and pushed as a child.
     */
    public final ImplExtendActionInterfaceStoreScreenBaseView.ExtendActionStoreScreenBaseViewListener extendActionListener = new ImplExtendActionInterfaceStoreScreenBaseView.ExtendActionStoreScreenBaseViewListener() {
        public boolean openScreen(StoreConfig.StoreScreenType screenType, StoreViewBuilder.BuildViewInfo buildViewInfo) {
            if (screenType == StoreConfig.StoreScreenType.NEWS_PV_LIST_VIEW) {
                return true;
            }
            StoreScreenBaseView view = StoreViewBuilder.instance.buildView(screenType, buildViewInfo);
            pushView(view);
            return true;
        }
    };

    /**
     * Runs when RSSItemCache notifies its observers. It hides the spinner shown by
     * requestRssItems, then shows the error message or rebuilds the list for listType under the
     * last listTitle.
     */
    public final Observer rssObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            progressBar.hide();
            if (RSSItemCache.hasError()) {
                showErrorMessage();
            } else {
                ArrayList<RSSTextView.RssItem> rssItems = null;
                ArrayList<String> rssTexts = null;
                if (listType == NewsPvListType.NEWS_LIST) {
                    rssItems = RSSItemCache.getNewsItems();
                    rssTexts = RSSItemCache.getReadNewsIds();
                }
                else {
                    rssItems = RSSItemCache.getPvItems();
                }
                showRssItems(rssItems, rssTexts, listTitle);
            }
        }
    };

    /**
     * Whitens the list area and shows an empty-list message: "no item found" while online, a
     * download error while offline.
     */
    public final void showErrorMessage() {
        ViewGroup viewGroup = (ViewGroup) rootLayout
                .findViewById(R.id.news_pv_list_layout);
        viewGroup.setBackgroundColor(Color.WHITE);
        int messageId = !MGConnectionManager.isOffline() ? R.string.no_item_found_in_news_pv_list
                : R.string.CONTENTS_DOWNLOAD_ERROR;
        StoreUtils.showEmptyListMessage(context, listView, context
                .getString(messageId));
    }

    /**
     * Does nothing while offline. Otherwise it starts a load unless one is already running and
     * shows the progress bar in both cases; rssObserver hides it again.
     */
    public final void requestRssItems(String listTitle) {
        if (!MGConnectionManager.isOffline()) {
            if (!RSSItemCache.isLoading()) {
                RSSItemCache.load(listTitle, context);
            }
            progressBar.show();
        }
    }

    // NewsPvListViewからのWebView表示
    public final void openTitledWebView(String url) {
        // Builds a STORE_WEBVIEW_WITH_TITLE screen for the URL. When that is a StoreWebView, its
        // title is hidden and the page listener is attached. The view is pushed whatever its type.
        StoreViewBuilder.BuildViewInfo buildViewInfo = new StoreViewBuilder.BuildViewInfo(
                context, downloadManager, fileManager, databaseManager, purchaseContentsManager, downloadServiceManager,
                taskManager, networkConnection, accountManager, syncManager, coinManager);
        buildViewInfo.setUrl(url);

        StoreScreenBaseView view = StoreViewBuilder.instance.buildView(
                StoreConfig.StoreScreenType.STORE_WEBVIEW_WITH_TITLE,  buildViewInfo);
        if (view instanceof StoreWebView) {
            StoreWebView webView = (StoreWebView)view;
            webView.setShowTitle(false);
            webView.setOnLoadPageFinishListener(new StoreWebView.OnLoadPageFinishListener() {
                // Every new navigation rearms these flags, so at most one screen view is sent per
                // navigation, and none for a page that reported an error.
                public boolean needsAnalytics = true;
                public boolean hasError = false;

                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri uri = Uri.parse(url);
                    // Links with the "com-access-webview" scheme are never loaded by the web view
                    // themselves; the address in their "url" parameter is loaded instead.
                    if (uri.getScheme() != null && uri.getScheme().equals("com-access-webview")) {
                        String targetUrl = uri.getQueryParameter("url");
                        if (targetUrl != null) {
                            needsAnalytics = true;
                            hasError = false;
                            view.loadUrl(targetUrl);
                        }
                        return true;
                    }
                    // Returning true stops the web view from loading .m3u8 URLs, and nothing here
                    // opens them elsewhere.
                    if (url.endsWith(".m3u8")) {
                        return true;
                    }
                    needsAnalytics = true;
                    hasError = false;
                    return false;
                }

                // Marks the current navigation as failed so onPageFinished skips analytics.
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    hasError = true;
                }

                public void onPageFinished(WebView view, String url) {
                    if (!hasError && needsAnalytics) {
                        AnalyticsConfig.action.sendScreenView(
                                "webview", view.getTitle(), url);
                        needsAnalytics = false;
                    }
                }
            });
        }
        pushView(view);
    }

    public void setTitleText(int resourceId) {
        titleView.setText(resourceId);
    }

    /**
     * Keeps the items and title for the observer and the click handler, and adds the observer
     * once. It requests a load when the cache was never initialized or has an error. The list is
     * built from the items passed in, which rssObserver replaces after a load finishes.
     */
    public void showRssItems(ArrayList<RSSTextView.RssItem> rssItems,
            final ArrayList<String> rssItemTexts, String listTitle) {
        this.rssItems = rssItems;
        this.listTitle = listTitle;
        if (!observerRegistered) {
            observerRegistered = true;
            RSSItemCache.addObserver(rssObserver);
        }
        if (!RSSItemCache.initialized) {
            requestRssItems(listTitle);
        }
        boolean failed = false;
        if (RSSItemCache.hasError()) {
            requestRssItems(listTitle);
            // failed is true only when the cache has an error and no load is running after the
            // request. Because requestRssItems starts nothing while offline, being offline with an
            // errored cache leads to the error message.
            failed = !RSSItemCache.isLoading();
        }
        if (failed) {
            showErrorMessage();
            return;
        }
        adapter = new NewsPvListAdapter(context,
                R.layout.news_pv_listitem, rssItems, rssItemTexts);
        listView.setAdapter(adapter);
        listView.setEnabled(true);
        listView.setDividerHeight(context.getResources()
                .getDimensionPixelSize(R.dimen.default_listview_divider_height));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Reads the field rather than the parameter, so clicks use the items from the
                // latest showRssItems call.
                ArrayList<RSSTextView.RssItem> items = NewsPvListView.this.rssItems;
                // The PV list has no list of read items
                if (rssItemTexts != null) {
                    boolean read = false;
                    // Linear search by guid: a guid is appended and saved only when it is not
                    // already present, so this path never adds duplicates.
                    for (String rssItemText : rssItemTexts) {
                        if (rssItemText.equals(items.get(position).getGuid())) {
                            read = true;
                            break;
                        }
                    }
                    if (!read) {
                        rssItemTexts.add(items.get(position).getGuid());
                        RSSItemCache.saveReadIds(rssItemTexts);
                    }
                }
                // Redraws the rows after the read ids may have changed.
                adapter.notifyDataSetChanged();
                // Stop here when the URL was handled as an extension scheme
                if (actionEnabled && ExtensionSchemeUtils.handleExtensionScheme(context,
                        items.get(position).getUrl())) {
                    return;
                }
                // Items in the "article" and "get_coin" categories open in the titled web view;
                // any other category is treated as a video.
                if(items.get(position).getCategory().equals("article") || items.get(position).getCategory().equals("get_coin")){
                    openTitledWebView(items.get(position).getUrl());
                }
                else {
                    openVideo(items.get(position));
                }
            }
        });
        listView.requestFocus();
    }

    public final void openVideo(final RSSTextView.RssItem rssItem) {
        String videoUrl = null;
        String videoId = rssItem.getUrl();
        if (videoId.indexOf("v=") == -1) {
            // One Toast is reused; cancelling it before showing it again keeps repeated taps from
            // queueing messages.
            if (toast == null) {
                toast = Toast.makeText(
                        context,
                        context.getResources().getString(
                                R.string.video_url_failed), Toast.LENGTH_LONG);
            } else {
                toast.cancel();
                toast.setText(context.getResources()
                        .getString(R.string.video_url_failed));
            }
            toast.show();
            videoId = null;
        } else {
            String[] param = videoId.split("v=");
            param = param[param.length - 1].split("&");
            StringBuilder videoIdBuilder = new StringBuilder();
            for (int i = 0; i < param[0].length(); i++) {
                if (param[0].charAt(i) != '\u0020') {
                    videoIdBuilder.append(param[0].charAt(i));
                }
            }
            videoId = videoIdBuilder.toString();
        }
        videoUrl = videoId;
        // 動画（Intro動画画面）
        if (videoUrl != null) {
            Intent intent = new Intent(null,
                    Uri.parse("ytv://" + videoUrl), context,
                    IntroVideoActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Every push is animated and passes no explicit parent view.
     */
    @Override
    public boolean pushView(StoreScreenBaseView view) {
        return pushViewWithAnimation(view, true, null);
    }

    @Override
    public boolean pushViewWithAnimation(StoreScreenBaseView view, boolean isAnimation,
            ViewGroup parentView) {
        // The child slides up from one view-height below into place while the parent stays put.
        // After a successful push the covered list drops its URI action so the child screen
        // handles requests.
        int height = this.getHeight();
        Animation childAnim = new TranslateAnimation(0, 0, height, 0);
        Animation parentAnim = new TranslateAnimation(0, 0, 0, 0);
        boolean success = addChildView(view, isAnimation, parentView, isAnimation, childAnim, parentAnim);
        if (success) {
            unregisterExtendAction();
        }
        return success;
    }
}
