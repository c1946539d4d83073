/*
 * Maps extended URI actions onto screens of the host main activity. Wall, any-wall and reward
 * links read query parameters and hand off to the host's coin manager. Enquete, store search,
 * special collection, search top, shelf and series links start other activities. Search result,
 * sequel, tag group, news, contents detail and home links first remove the pager sub view, call
 * isDrawerMenuOpened and dismiss the alert dialog, then change the host's own view. A boolean
 * result says whether the link was handled, and is false for a null URI or a failed parameter
 * check.
 */
package com.talbeza.android.sh_onepiece.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.talbeza.android.sh_onepiece.EnqueteActivity;
import com.talbeza.android.sh_onepiece.ExtendUriAction;
import com.talbeza.android.sh_onepiece.bookshelf.ShelfActivity;
import com.talbeza.android.sh_onepiece.external_app.ExternalAppUtils;
import com.talbeza.android.sh_onepiece.series.SeriesScreenActivity;
import com.talbeza.android.sh_onepiece.store.SearchSeriesListActivity;
import com.talbeza.android.sh_onepiece.store.SearchTopViewActivity;
import com.talbeza.android.sh_onepiece.store.StoreUtils;
import com.talbeza.android.sh_onepiece.store.special.SpecialCollectionTopActivity;

public class MainActivity$ExtendUriHandler implements ExtendUriAction.ExtendActionInterface
{
    /**
     * Host whose views, dialogs, coin manager and purchase contents manager every action uses.
     */
    public final MainActivity host;
    
    public MainActivity$ExtendUriHandler(final MainActivity host) {
        this.host = host;
    }
    
    @Override
    public boolean openAnyWallScreen(final String s) {
        if (s == null) {
            return false;
        }
        // Only the raw query string is tested. It must contain target_php anywhere, and the whole
        // query is forwarded; for example, target_php=x&y=1 is passed on unchanged.
        final String query = Uri.parse(s).getQuery();
        final MainActivity host = this.host;
        if (query != null && query.indexOf("target_php") != -1 && host instanceof Activity) {
            this.host.mCoinManager.openAnyWall(host, query);
            return true;
        }
        return false;
    }
    
    @Override
    public boolean openAuthorScreen(final String s) {
        // The URI is ignored. Only the pager sub view is removed, and the alert dialog is left
        // open, unlike the search and detail actions.
        MainActivity.removePagerSubView(this.host);
        this.host.showAuthorsList();
        return true;
    }
    
    @Override
    public boolean openEnqueteScreen(final String s) {
        if (s == null) {
            return false;
        }
        // A missing id still opens the screen, with a null enqueteId extra.
        final String queryParameter = Uri.parse(s).getQueryParameter("id");
        final Intent intent = new Intent(this.host, EnqueteActivity.class);
        intent.putExtra("isDelayLoadUri", true);
        intent.putExtra("enqueteId", queryParameter);
        this.host.startActivity(intent);
        return true;
    }
    
    @Override
    public boolean openExternalApp(final String s) {
        if (s == null) {
            return false;
        }
        final Uri parse = Uri.parse(s);
        // android_package is required. android_scheme is optional and is passed as null when
        // absent.
        final String queryParameter = parse.getQueryParameter("android_package");
        if (queryParameter == null) {
            return false;
        }
        ExternalAppUtils.launchApp(this.host, queryParameter, parse.getQueryParameter("android_scheme"));
        return true;
    }
    
    @Override
    public boolean openRewardDetailScreen(final String s) {
        if (s == null) {
            return false;
        }
        final MainActivity host = this.host;
        // Either parameter may be null, and the coin manager receives them as they are.
        final String queryParameter = Uri.parse(s).getQueryParameter("ad");
        final String queryParameter2 = Uri.parse(s).getQueryParameter("lp_id");
        if (host instanceof Activity) {
            this.host.mCoinManager.openRewardDetail(host, queryParameter, queryParameter2);
            return true;
        }
        return false;
    }
    
    @Override
    public boolean openSerialScreen(final String s) {
        // Same handling as openAuthorScreen, but for the series list. The URI is ignored.
        MainActivity.removePagerSubView(this.host);
        this.host.showSeriesList();
        return true;
    }
    
    @Override
    public void openSpecialCollectionScreen() {
        this.host.startActivity(new Intent(this.host, SpecialCollectionTopActivity.class));
    }
    
    @Override
    public void openStoreSearchSeriesScreen(final String s) {
        final Intent intent = new Intent(this.host, SearchSeriesListActivity.class);
        // The tag string is put in the uri_tag extra without parsing.
        intent.putExtra("uri_tag", s);
        this.host.startActivity(intent);
    }
    
    @Override
    public boolean openWallScreen(final String s) {
        if (s == null) {
            return false;
        }
        final MainActivity host = this.host;
        // Opens the wall only when parameter s is exactly "ca". For example, ?s=ca opens it, while
        // ?s=cb or no s returns false.
        if ("ca".equals(Uri.parse(s).getQueryParameter("s")) && host instanceof Activity) {
            this.host.mCoinManager.openWall(host);
            return true;
        }
        return false;
    }

    @Override
    public void openSearchResultScreen(String podId, String uri) {
        MainActivity.removePagerSubView(host);
        // The returned value is not used.
        host.isDrawerMenuOpened();
        MainActivity.dismissAlertDialog(host);
        host.showExtendedSearchResult(podId, uri);
    }

    @Override
    public void openSequelContentsScreen(String podId, String uri) {
        MainActivity.removePagerSubView(host);
        host.isDrawerMenuOpened();
        MainActivity.dismissAlertDialog(host);
        host.showNotifiedSequelContents(podId, uri);
    }

    @Override
    public void openTagGroupScreen(String path, String id, String origin) {
        MainActivity.removePagerSubView(host);
        host.isDrawerMenuOpened();
        MainActivity.dismissAlertDialog(host);
        host.showTagGroupProductList(path, id, origin);
    }

    /**
     * Asynchronous. The detail screen opens later, and only if a non-null URI comes back (see
     * MainActivity$ExtendUriHandler$LatestSubContentsListener).
     */
    @Override
    public void openDetailScreenBySubscriptionId(String podId) {
        // The subscription id is checked against the purchase contents manager.
        StoreUtils.requestCheckLatestSubContents(podId, host.mPurchaseContentsManager, new MainActivity$ExtendUriHandler$LatestSubContentsListener(this));
    }
    
    @Override
    public boolean openNewsListScreen() {
        MainActivity.removePagerSubView(host);
        host.isDrawerMenuOpened();
        MainActivity.dismissAlertDialog(host);
        this.host.showNewsList();
        return true;
    }
    
    @Override
    public boolean openSearchTopScreen() {
        this.host.startActivity(new Intent(this.host, SearchTopViewActivity.class));
        return true;
    }
    
    public boolean openHomeScreen() {
        // Unlike the other in-place actions, this first removes the current view. It ends by
        // resetting the pager to its default position instead of showing a new view.
        host.removeCurrentView();

        MainActivity.removePagerSubView(this.host);
        this.host.isDrawerMenuOpened();
        MainActivity.dismissAlertDialog(this.host);
        host.selectDefaultPagerPosition();
        return true;
    }

    @Override
    public boolean openShelfScreen() {
        Intent intent = new Intent(host,
                ShelfActivity.class);
        host.startActivity(intent);
        return true;
    }

    @Override
    public void openContentsDetailScreen(String s) {
        // Same preparation as the search and sequel actions, then the detail screen for id s is
        // shown.
        MainActivity.removePagerSubView(host);
        host.isDrawerMenuOpened();
        MainActivity.dismissAlertDialog(host);
        host.showContentsDetail(s);
    }

    @Override
    public boolean openSeriesScreen(String path, String tocId, String _originPath) {
        // Only tocId reaches the series screen, as KEY_WORK_ID_TOKEN. The path and _originPath
        // arguments are not used.
        Intent intent = new Intent(host,
                SeriesScreenActivity.class);
        intent.putExtra("KEY_WORK_ID_TOKEN", tocId);
        host.startActivity(intent);
        return true;
    }
}
