package com.talbeza.android.sh_onepiece.store.topscreen.chapter;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.common.LastReadContentInfo;
import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGLightContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGTaskManager;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.store.topscreen.WorkItem;
import com.talbeza.android.sh_onepiece.util.GeneralWebApiParamCreater;

import java.util.List;

/**
 * Fetches a page the same way loadPage does, but fires no callbacks. It also seeds a last-read
 * record from the result.
 */
public class LoadingDataServer$3 extends AsyncTask<Void, Void, List<MGLightContentsListItem>> {

    public LoadingDataServer server;
    public List items;
    public int index;
    public boolean reverse;

    @Override
    public List<MGLightContentsListItem> doInBackground(Void... params) {
        // Checks the server's current prefetchTask field, not this instance.
        if (this.server.prefetchTask.isCancelled()) return null;
        WorkItem henItem = ChapterDataUtil.findWorkAt(this.items, this.index, this.reverse);
        final String title = ChapterDataUtil.getWorkTitle(this.reverse, henItem);
        if (title == null) return null;
        final MGConnectionManager.MGResponse apiResponse = MGConnectionManager.requestWebApi(SLIM_CONFIG.appId, "serial_volume", GeneralWebApiParamCreater.createParams(this.server.buildRequestParams(this.index, this.items, this.reverse)), title);
        if (apiResponse == null)
            return null;
        int openApiError = MGConnectionManager.getErrorCode(apiResponse.resultCode);
        // Any failure returns null, and onPostExecute then does nothing; unlike loadPage, no error
        // is reported.
        if (openApiError == 0) {
            if (this.server.context != null) {
                final Context applicationContext = this.server.context.getApplicationContext();
                if (applicationContext != null && applicationContext instanceof PBApplication) {
                    return ((PBApplication) applicationContext).getPurchaseContentsManager()
                            .createLightContentsListTask(apiResponse.body, (MGTaskManager.Cancellable) null).getResult();
                }
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(List<MGLightContentsListItem> list) {
        if (list != null && !this.server.prefetchTask.isCancelled() && list.size() > 0) {
            // An existing cache entry for this index is kept.
            if (this.server.getCache(this.reverse).get(this.index) == null) {
                this.server.getCache(this.reverse).put(this.index, list);
            }
            long thumbCID = PBApplication.getCurrentChapter();
            // Values above 700 are shifted down by 700 before the comparison with episode numbers:
            // 705 becomes 5, while 700 stays 700.
            if (thumbCID > 700L) {
                thumbCID -= 700L;
            }
            for (int i = 0; i < list.size(); i++) {
                MGLightContentsListItem item = list.get(i);
                // Acts only on items whose episode is the last opened one or episode 1.
                if (item != null && (item.getChapterNumber() == thumbCID || item.getChapterNumber() == 1)) {
                    final LoadingDataServer server = this.server;
                    final boolean reverse = this.reverse;
                    final Context applicationContext2 = server.context.getApplicationContext();
                    MGDatabaseManager databaseManager = ((PBApplication) applicationContext2).getDatabaseManager();
                    if (databaseManager != null) {
                        // The direction selects the key, and the record is always stored in slot
                        // 0.
                        String comicModId = reverse ? "ONE_PIECE_V2_COLOR" : "WORK_0000000000000225";
                        LastReadContentInfo lastReadContent = databaseManager.getLastReadContents2(comicModId, 0);
                        // A record is written only when none exists yet and the item carries a
                        // last-read id. For episode 1 the item's own content id replaces that id.
                        if (lastReadContent == null && !TextUtils.isEmpty(item.getExtraText4())) {
                            String contentID = item.getExtraText4();
                            if (item.getChapterNumber() == 1) {
                                contentID = item.getContentsId();
                            }
                            LastReadContentInfo info = new LastReadContentInfo(comicModId, 0, item.getContentsId(), false, contentID);
                            databaseManager.updateLastReadContentsSafe2(info);
                        }
                    }
                }
            }
        }
    }
}
