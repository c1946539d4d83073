/*
 * Chooses the bitmap to show for an online contents list item's cover, and starts a download when
 * no usable local file exists. The three render methods share one shape. If the item's in-progress
 * flag is set, they show the loading cover and arm a timeout. Otherwise they try a local file; on
 * a miss while online, they mark the item, start a task-manager download and return false. Each
 * download callback clears the mark, passes the path to observers and cancels the timeout. True
 * means bitmapInfo holds a real cover; false means it holds the loading cover.
 */
package com.talbeza.android.sh_onepiece.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.MGTaskManager;

public class CoverRenderer extends MGOnlineContentsListItem.CoverBitmapRendere {

    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs this renderer, and its timeout messages run there.
     */
    public final CoverRecoveryHandler recoveryHandler = new CoverRecoveryHandler();

    public Context context = null;
    public MGFileManager fileManager = null;
    public MGTaskManager taskManager = null;
    public MGDatabaseManager databaseManager = null;

    /**
     * The render methods read files through fileManager, stored timestamps through databaseManager
     * and start downloads through taskManager; context is used to build the loading cover.
     */
    public CoverRenderer(Context context, MGFileManager fileManager, MGTaskManager taskManager, MGPurchaseContentsManager purchaseContentsManager, MGDatabaseManager databaseManager) {
        this.context = context;
        this.fileManager = fileManager;
        this.taskManager = taskManager;
        this.databaseManager = databaseManager;
    }

    @Override
    public boolean renderCoverCached(MGOnlineContentsListItem.BitmapInfo bitmapInfo, boolean hasImageDataFailed) {
        final MGOnlineContentsListItem item = bitmapInfo.item;
        // While the item's image flag is set, as renderCover does during its download, no file is
        // read and no task is started; the 60000 ms timer clears the flag if it stays set.
        if(item.isImageFlagged()){
            // 画像取得タスク実行中はロード中の表紙を表示し、タイムアウト監視を開始する
            recoveryHandler.scheduleRecovery(60000, item);
            bitmapInfo.bitmap = CoverUtils.getSelfLoadingCover(context);
            return false;
        }

        boolean isCacheEnabled = true;
        if(item.getImageInfo() != null) {
            isCacheEnabled = item.getImageInfo().isCacheEnabled();
        }

        String customImageUrl = item.getImageInfo() != null ? item.getImageInfo().imageUrl : null;
        if (customImageUrl == null) {
            // カスタム画像未設定
            bitmapInfo.bitmap = null;
        } else if (-1 != customImageUrl.indexOf("http://") ||
                -1 != customImageUrl.indexOf("https://")) {
            // カスタム画像URL設定済み
            long receivedCoverUrlTime = 0;
            if (item.getImageInfo() != null && item.getImageInfo().imageDate != null) {
                receivedCoverUrlTime = item.getImageInfo().imageDate.getTime();
            }

            // Local stored timestamp for this content's second custom image; with no stored row it
            // stays 0.
            MGDatabaseManager.TimeStamps coverTimes = (MGDatabaseManager.TimeStamps) CoverUtils.loadTimeStamps(databaseManager).get(item.contentsId);
            long coverUrlTimestamp = 0;
            if (coverTimes != null) {
                coverUrlTimestamp = coverTimes.getCustomImage2TimeStamp();
            }

            // The local file is used only when the server's image date is not newer than the
            // stored one. E.g. imageDate 2000 ms against a stored 1500 skips the file and
            // downloads; with no imageDate and no stored row both are 0, so the file is read. An
            // earlier image-data failure also forces the download path.
            if (!hasImageDataFailed && receivedCoverUrlTime <= coverUrlTimestamp) {
                // 先にファイルを確認して無ければタスク実行
                bitmapInfo.bitmap = CoverUtils.readCustomImage2(item.contentsId, fileManager, isCacheEnabled);
            }

            if(bitmapInfo.bitmap == null){
                bitmapInfo.bitmap = CoverUtils.getSelfLoadingCover(context);
                // Offline, nothing can be fetched, so the loading cover stays and the item is not
                // marked.
                if (MGConnectionManager.isOffline()) {
                    return false;
                }
            } else {
                return true;
            }

            // Marked before the task starts; the callback undoes it with false once the download
            // reports back.
            item.checkCoverInfo(true);

            taskManager.downloadCachedCustomImage(customImageUrl, item.contentsId, receivedCoverUrlTime, new MGTaskManager.GetCoverImageListener() {
                @Override
                public void onGetCoverImage(String imagePath, String status) {
                    // Only the status string "000" counts as success; null or any other status
                    // marks the item locked, but the path is still passed on.
                    if(status == null || !"000".equals(status)){
                        item.setImageLocked(true);
                    }
                    item.checkCoverInfo(false);
                    setCoverPath(imagePath);
                    // One recovery message serves every item, so this cancels the pending timeout
                    // even if another item armed it.
                    recoveryHandler.cancelMessages(1);
                }
            }
            );

            return false;
        } else {
            // The string's contents are not used here; only the stored file for this content ID is
            // read.
            if(!hasImageDataFailed) {
                // URLでない場合はローカルの表紙ファイルを読む
                bitmapInfo.bitmap = CoverUtils.readCustomImage2(item.contentsId, fileManager, isCacheEnabled);
            }
        }

        // Reached by the no-URL case, where bitmap is null and so always yields the loading cover
        // and false, and by the non-URL file read.
        if (bitmapInfo.bitmap == null) {
            bitmapInfo.bitmap = CoverUtils.getSelfLoadingCover(context);
            return false;
        }
        return true;
    }

    @Override
    public boolean renderCoverFallback(MGOnlineContentsListItem.BitmapInfo bitmapInfo, boolean hasCoverDataFailed) {
        final MGOnlineContentsListItem item = bitmapInfo.item;
        // This path uses its own cover-loading flag, which is set before its download and cleared
        // by its callback or by the timeout.
        if(item.isCoverLoading()){
            recoveryHandler.scheduleRecovery(60000, item);
            bitmapInfo.bitmap = CoverUtils.getSelfLoadingCover(context);
            return false;
        }

        String coverUrl = item.getCoverUrl();
        if (coverUrl == null) {
            // ダウンロード用の表紙画像は用意されていない
            bitmapInfo.bitmap = null;
        } else if (-1 != coverUrl.indexOf("http://") ||
                -1 != coverUrl.indexOf("https://")) {
            // ダウンロード用の表紙画像URLがある
            if(!hasCoverDataFailed) {
                // Unlike the custom-image paths, no timestamp check is made here: any existing
                // large temporary file is used unless cover data failed before.
                bitmapInfo.bitmap = CoverUtils.readLargeTmpBitmap(item.contentsId, fileManager);
            }
            if(bitmapInfo.bitmap == null){
                bitmapInfo.bitmap = CoverUtils.getSelfLoadingCover(context);
                if (MGConnectionManager.isOffline()) {
                    return false;
                }
            } else {
                return true;
            }

            // Set before downloading so later render calls hit the guard above instead of starting
            // a duplicate task.
            item.setCoverLoading(true);

            taskManager.downloadCoverImage(item.getCoverUrl(), item.contentsId, item.getCoverModifiedTime(), new MGTaskManager.GetCoverImageListener() {
                @Override
                public void onGetCoverImage(String imagePath, String status) {
                    // A failed or missing status sets the placeholder flag; loading is cleared
                    // either way.
                    if(status == null || !"000".equals(status)){
                        item.setPlaceholderFlag(true);
                    }
                    item.setCoverLoading(false);
                    setCoverPath(imagePath);
                    recoveryHandler.cancelMessages(1);
                }
            }
            );

            return false;
        } else {
            if(!hasCoverDataFailed) {
                bitmapInfo.bitmap = CoverUtils.readTmpBitmap(item.contentsId, fileManager);
            }
        }

        if (bitmapInfo.bitmap == null) {
            bitmapInfo.bitmap = CoverUtils.getSelfLoadingCover(context);
            return false;
        }
        return true;
    }

    /**
     * Observerに表紙パスを通知する。
     */
    @Override
    public void setCoverPath(String coverPath) {
        // Each download callback ends here, so observers receive the reported path whether the
        // status was success or not.
        setChanged();
        notifyObservers(coverPath);
    }

    @Override
    public boolean renderCover(MGOnlineContentsListItem.BitmapInfo bitmapInfo, boolean hasImageDataFailed){
        final MGOnlineContentsListItem item = bitmapInfo.item;
        // Here the guarded flag is the one this method itself sets before downloading and clears
        // in its callback.
        if(item.isImageFlagged()){
            recoveryHandler.scheduleRecovery(60000, item);
            bitmapInfo.bitmap = CoverUtils.getSelfLoadingCover(context);
            return false;
        }

        boolean isCacheEnabled = true;
        if(item.getImageInfo() != null) {
            isCacheEnabled = item.getImageInfo().isCacheEnabled();
        }

        // This variant takes the URL from imageId and compares against getCustomImage1TimeStamp,
        // unlike renderCoverCached.
        String customImageUrl = item.getImageInfo() != null ? item.getImageInfo().imageId : null;
        if (customImageUrl == null) {
            // カスタム画像未設定
            bitmapInfo.bitmap = null;
        } else if (-1 != customImageUrl.indexOf("http://") ||
                -1 != customImageUrl.indexOf("https://")) {
            // カスタム画像URL設定済み
            long receivedCoverUrlTime = 0;
            if (item.getImageInfo() != null && item.getImageInfo().imageDate != null) {
                receivedCoverUrlTime = item.getImageInfo().imageDate.getTime();
            }

            MGDatabaseManager.TimeStamps coverTimes = (MGDatabaseManager.TimeStamps) CoverUtils.loadTimeStamps(databaseManager).get(item.contentsId);
            long coverUrlTimestamp = 0;
            if (coverTimes != null) {
                coverUrlTimestamp = coverTimes.getCustomImage1TimeStamp();
            }

            // Same freshness rule as renderCoverCached, compared against the first custom image's
            // stored timestamp and read from the first custom image file.
            if (!hasImageDataFailed && receivedCoverUrlTime <= coverUrlTimestamp) {
                // 先にファイルを確認して無ければタスク実行
                bitmapInfo.bitmap = CoverUtils.readCustomImage1(item.contentsId, fileManager, isCacheEnabled);
            }

            if(bitmapInfo.bitmap == null){
                bitmapInfo.bitmap = CoverUtils.getSelfLoadingCover(context);
                if (MGConnectionManager.isOffline()) {
                    return false;
                }
            }else {
                return true;
            }

            item.setImageFlag(true);

            taskManager.downloadCustomImage(customImageUrl, item.contentsId, receivedCoverUrlTime, new MGTaskManager.GetCoverImageListener() {
                @Override
                public void onGetCoverImage(String imagePath, String status) {
                    if(status == null || !"000".equals(status)){
                        // Failure here dims the item instead of locking it or setting a
                        // placeholder.
                        item.setImageDimmed(true);
                    }
                    item.setImageFlag(false);
                    setCoverPath(imagePath);
                    recoveryHandler.cancelMessages(1);
                }
            }
            );

            return false;
        } else {
            if(!hasImageDataFailed) {
                // URLでない場合はローカルの表紙ファイルを読む
                bitmapInfo.bitmap = CoverUtils.readCustomImage1(item.contentsId, fileManager, isCacheEnabled);
            }
        }

        if (bitmapInfo.bitmap == null) {
            bitmapInfo.bitmap = CoverUtils.getSelfLoadingCover(context);
            return false;
        }
        return true;
    }

    class CoverRecoveryHandler extends Handler {

        public CoverRecoveryHandler() {
        }

        // recoveryHandlerが持つメッセージ数は最大1つ
        public void scheduleRecovery(int delayMillis, MGOnlineContentsListItem onlineContentsListItem){
            // At most one message with what 1 is pending; while it waits, calls for other items
            // are dropped, and their flags get no timeout of their own.
            if (!hasMessages(1)) {
                sendMessageDelayed(Message.obtain(this, 1, onlineContentsListItem), delayMillis);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 1:
                    MGOnlineContentsListItem item = (MGOnlineContentsListItem)msg.obj;
                    Log.e("PUBLIS", "CoverRecoveryHandler::cover downloading timer is expired!! cid=" + item.contentsId);
                    // After 60000 ms without a callback, both in-progress flags are cleared so the
                    // next render tries again; the locked, dimmed and placeholder marks are left
                    // as they are, and observers are not notified.
                    if(item.isCoverLoading()){
                        item.setCoverLoading(false);
                    }
                    if(item.isImageFlagged()){
                        item.setImageFlag(false);
                    }
                    break;
            }
        }

        public void cancelMessages(int messageId){
            if (hasMessages(messageId)) {
                removeMessages(messageId);
            }
        }
    }
}
