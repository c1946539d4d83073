package com.talbeza.android.sh_onepiece.series;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.talbeza.android.sh_onepiece.EnqueteActivity;
import com.talbeza.android.sh_onepiece.ExtendUriAction;
import com.talbeza.android.sh_onepiece.bookshelf.ShelfActivity;
import com.talbeza.android.sh_onepiece.external_app.ExternalAppUtils;
import com.talbeza.android.sh_onepiece.store.SearchSeriesListActivity;
import com.talbeza.android.sh_onepiece.store.StoreUtils;
import com.talbeza.android.sh_onepiece.store.special.SpecialCollectionTopActivity;

/** SeriesScreenUriActionの拡張uri遷移を処理するクラス */
public class SeriesScreenUriAction$1 implements ExtendUriAction.ExtendActionInterface {

    /**
     * Screens inside this series screen are queued on screen.handler with a delay of 0. Other
     * targets start activities with screen.context. A return value of true means the request was
     * handled.
     */
    public final SeriesScreenUriAction screen;

    public SeriesScreenUriAction$1(SeriesScreenUriAction screen) {
        this.screen = screen;
    }

    @Override
    public void openContentsDetailScreen(String contentsId) {
        // Queued rather than built here, so the detail screen appears after this call returns.
        screen.handler.requestContentsDetail(contentsId, 0);
    }

    @Override
    public boolean openSeriesScreen(String contentsId, String workIdToken, String contentsType) {
        // Only workIdToken reaches the new activity, under the key "KEY_WORK_ID_TOKEN".
        Intent intent = new Intent(screen.context, SeriesScreenActivity.class);
        intent.putExtra("KEY_WORK_ID_TOKEN", workIdToken);
        screen.context.startActivity(intent);
        return true;
    }

    @Override
    public void openTagGroupScreen(String tagGroupType, String sortKey, String tagGroupTitle) {
        screen.handler.requestTagGroup(tagGroupType, sortKey, tagGroupTitle, 0);
    }

    @Override
    public boolean openNewsListScreen() {
        screen.handler.requestNewsList(0);
        return true;
    }

    @Override
    public boolean openSearchTopScreen() {
        screen.handler.requestServerSearch(0);
        return true;
    }

    @Override
    public void openSpecialCollectionScreen() {
        Intent intent = new Intent(screen.context, SpecialCollectionTopActivity.class);
        screen.context.startActivity(intent);
    }

    @Override
    public boolean openAnyWallScreen(String uri) {
        if (uri == null) {
            return false;
        }
        // Handled only when the query contains "target_php" somewhere and the context is an
        // Activity. The whole query string is passed on.
        String query = Uri.parse(uri).getQuery();
        if (query != null && query.indexOf("target_php") != -1) {
            if (screen.context instanceof Activity) {
                screen.coinManager.openAnyWall((Activity) screen.context, query);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean openAuthorScreen(String param) {
        screen.handler.requestAuthors(0);
        return true;
    }

    @Override
    public void openDetailScreenBySubscriptionId(String id) {
        // Answered through SeriesScreenUriAction$1$1, which opens the detail screen only for a
        // non-null id.
        StoreUtils.requestCheckLatestSubContents(id, screen.purchaseContentsManager, new SeriesScreenUriAction$1$1(this));

    }

    @Override
    public boolean openEnqueteScreen(String param) {
        if (param == null) {
            return false;
        }
        // アンケート画面を開く
        String enqueteId = Uri.parse(param).getQueryParameter("id");
        // A missing id parameter gives a null enqueteId, which is still passed on.
        Intent intent = new Intent(screen.context, EnqueteActivity.class);
        intent.putExtra("isDelayLoadUri", true);
        intent.putExtra("enqueteId", enqueteId);
        screen.context.startActivity(intent);
        return true;
    }

    @Override
    public boolean openExternalApp(String param) {
        if (param == null) {
            return false;
        }
        // android_packageの項目が必須
        Uri uri = Uri.parse(param);
        String packageName = uri.getQueryParameter("android_package");
        if (packageName == null) {
            return false;
        }
        // android_scheme is optional and may be null.
        String scheme = uri.getQueryParameter("android_scheme");
        ExternalAppUtils.launchApp(screen.context, packageName, scheme);
        return true;
    }

    @Override
    public boolean openRewardDetailScreen(String param) {
        if (param == null) {
            return false;
        }
        // Either parameter is null when absent and is passed on as is. It is handled only when the
        // context is an Activity.
        String id = Uri.parse(param).getQueryParameter("ad");
        String lpId = Uri.parse(param).getQueryParameter("lp_id");
        if (screen.context instanceof Activity) {
            screen.coinManager.openRewardDetail((Activity) screen.context, id, lpId);
            return true;
        }
        return false;
    }

    @Override
    public boolean openSerialScreen(String param) {
        screen.handler.requestSeriesListWithTabs(0);
        return true;
    }

    @Override
    public void openStoreSearchSeriesScreen(String param) {
        // ストアサーチを開く
        Intent intent = new Intent(screen.context, SearchSeriesListActivity.class);
        intent.putExtra("uri_tag", param);
        screen.context.startActivity(intent);
    }

    @Override
    public boolean openWallScreen(String param) {
        if (param == null) {
            return false;
        }
        String service = Uri.parse(param).getQueryParameter("s");
        // Only s=ca is handled. Other values, or a context that is not an Activity, return false.
        if ("ca".equals(service)) {
            // CoinManagerの機能を使って、CA画面を開く
            if (screen.context instanceof Activity) {
                screen.coinManager.openWall((Activity) screen.context);
                return true;
            }
        }
        return false;
    }

    /**
     * screen.context must be a SeriesScreenActivity or the cast throws ClassCastException.
     */
    public boolean goBack() {
        ((SeriesScreenActivity)screen.context).onBackPressed();
        // Returns false even though the back press has already been delivered.
        return false;
    }

    @Override
    public void openSearchResultScreen(String keyword, String searchType) {
        screen.handler.requestSearch(keyword, searchType, 0);
    }

    @Override
    public void openSequelContentsScreen(String contentId, String sequelProductId) {
        screen.handler.requestSequel(contentId, sequelProductId, 0);
    }

    @Override
    public boolean openShelfScreen() {
        // ブックシェルフを開く
        Intent intent = new Intent(screen.context, ShelfActivity.class);
        screen.context.startActivity(intent);
        return true;
    }
}
