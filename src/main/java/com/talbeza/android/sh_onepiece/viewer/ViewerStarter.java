/*
 * Decides which viewer activity opens a content item and starts it, sometimes only after a font
 * download or an asynchronous ad ID lookup. openContent is the entry point: it consumes the extras
 * stored on the item, requests a content sync, stamps the last open date, makes sure fonts exist
 * and then calls openViewer. openViewer builds the intent with createViewerIntent, which picks the
 * activity through resolveViewerType and its small cache, records viewing and rental state in the
 * database and hands the intent to startViewerIntent. launchViewer builds the same intent but
 * sends it to ViewerStarterDummyActivity, which waits until the content is viewable and then calls
 * openContent.
 */
package com.talbeza.android.sh_onepiece.viewer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.collection.LruCache;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;
import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.PpvRights;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.common.WorksInfo;
import com.talbeza.android.sh_onepiece.common.connect.WorksInfoConnect;
import com.talbeza.android.sh_onepiece.sync.SyncConfig;
import com.talbeza.android.sh_onepiece.sync.SyncManager;
import com.talbeza.android.sh_onepiece.util.BookInfoUtils;
import com.talbeza.android.sh_onepiece.viewer.common.ViewerConfig;
import com.talbeza.android.sh_onepiece.viewer.common.ViewerUtil;
import com.talbeza.android.sh_onepiece.viewer.ibunko.DownloadFont;
import com.talbeza.android.sh_onepiece.viewer.ibunko.ReaderActivity;
import com.talbeza.android.sh_onepiece.viewer.ibunko.ReaderUtils;
import com.talbeza.android.sh_onepiece.viewer.magazine.MGViewerActivity;
import com.talbeza.android.sh_onepiece.viewer.wallpaper.WallpaperViewerActivity;

import java.util.Date;
import java.util.List;

/**
 * ビューワのIntentの生成、ビューワ起動待機画面の起動、ビューワの起動などを担当するクラス
 */
public class ViewerStarter {
    /**
     * Maps a content ID to the viewer type last resolved for it and holds at most three entries;
     * evicted IDs are resolved again from their file mode on the next call.
     */
    public static LruCache<String, ViewerConfig.ViewerType> viewerTypeCache = new LruCache<>(3);
    /**
     * startViewerIntent resets this to false right before starting a viewer; no other code in
     * these classes writes it.
     */
    public static boolean isLaunching = false;

    /**
     * ビューワーの起動
     */
    public static void openContent(final Context context, final MGOnlineContentsListItem item, final MGDatabaseManager db,
                            final MGContentsManager cm, SyncManager syncManager) {
        // A null item returns before any sync, date or extras change.
        if(item == null){
            return;
        }
        // The extras are captured and then cleared on the item, so this call consumes them once;
        // only the captured copy reaches openViewer, including through the asynchronous font
        // callback.
        final Bundle extras = item.getExtrasLocked();
        item.setExtrasLocked(null);
        //ビューワー起動前に同期する
        if (syncManager != null) {
            // With a null syncManager the sync request is skipped and opening continues.
            syncManager.requestSync(SyncConfig.SyncType.CONTENT, false);
        }

        Date now = new Date();
        // Normalizes the timestamp to whole seconds with ViewerUtil.roundToSecond before it is
        // stored as the last open date.
        now.setTime(ViewerUtil.roundToSecond(now.getTime()));
        db.updateLastOpenDate(item.getContentsId(), now);

        // コンテンツのファイルモードを取得
        BookInfoUtils.FileMode mode = BookInfoUtils.getFileMode(item, item.readPages);

        // The font check runs only when the file mode and the item's font info call for it;
        // otherwise the else branch opens the viewer at once.
        if (ReaderUtils.isFontRequired(mode, BookInfoUtils.getFontInfo(item))) {

            // フォント情報の取得
            DownloadFont downloadFont = new DownloadFont(context, DownloadFont.TYPE.ALL, mode);
            if(downloadFont.existsFontFiles()) {
                openViewer(context, item, extras, db, cm);
            } else {
                downloadFont.download(new DownloadFont.OnDownloadListener() {
                    @Override
                    public void onResult(int result) {
                        // Result 0 opens the viewer, 1 and -101 end silently without opening, and
                        // any other code shows the font error toast and also opens nothing.
                        switch (result){
                            case 0: {
                                openViewer(context, item, extras, db, cm);
                                break;
                            }
                            case 1: {
                                break;
                            }
                            case -101: {
                                break;
                            }
                            default: {
                                // イレギュラー時の処理
                                Toast.makeText(context, R.string.dnfont_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }

        } else {
            openViewer(context, item, extras, db, cm);
        }
    }

    /**
     * ViewerStarterDummyActivityの起動処理を呼び出す
     */
    public static void launchViewer(final Context context, final MGOnlineContentsListItem item, final Bundle extras,
                                     final MGDatabaseManager db, final MGContentsManager cm){
        // Reuses createViewerIntent so the waiting screen receives the same CONTENT_ID,
        // look-inside, streaming and start extras the viewer would; a null intent means no viewer
        // type applies, so nothing is launched.
        Intent intent = createViewerIntent(context, item, BookInfoUtils.getFileMode(item,item.readPages), extras, db, cm);
        if(intent==null){
            return;
        }
        // Keeps the extras but sends the intent to the waiting screen, which reads CONTENT_ID and
        // the start extras and later calls openContent itself.
        intent.setClass(context, ViewerStarterDummyActivity.class);
        if (intent.getBooleanExtra("IS_PPV_CONTENT", false)) {
            // 後段のViewerActivityにGDFP情報を渡す必要があるため、ContentInfoをきちんとIntentに詰める
            String crossSalesUrl = item.getFirstTagValue(SLIM_CONFIG.TagGroupType.CONTENT_KOUKOKU);
            // The cross-sales URL is stored whenever it is non-null, even if empty, while the ad
            // IDs below need a non-empty value.
            if (crossSalesUrl != null) {
                intent.putExtra("CONTENT_KOUKOKU", crossSalesUrl);
            }
            String prerollAdId = item.getFirstTagValue(SLIM_CONFIG.TagGroupType.AD_GDFP_PREROLL_OP_ANDROID);
            boolean isPreroll = false;
            if (prerollAdId != null && !prerollAdId.isEmpty()) {
                isPreroll = true;
                intent.putExtra("GOOGLE_DFP_PREROLL_ID", prerollAdId);
            }
            String topOpAdId = item.getFirstTagValue(SLIM_CONFIG.TagGroupType.AD_GDFP_TOP_OP_ANDROID);
            boolean isTopOp = false;
            if (topOpAdId != null && !topOpAdId.isEmpty()) {
                isTopOp = true;
                intent.putExtra("INTENT_GOOGLE_DFP_TOP_ID", topOpAdId);
            }
            // ContentInfoから両方のAD IDを取得できた場合はWorkDataの取得処理を行わない
            if (isPreroll && isTopOp) {
                context.startActivity(intent);
                return;
            }

            String workId = item.getExtraText4();
            if (workId == null) {
                context.startActivity(intent);
                return;
            }

            // The activity starts in both callbacks, so a failed lookup loses only the missing ad
            // IDs, never the launch.
            WorksInfoConnect.INSTANCE.requestGetWorkData(workId, new WorksInfoConnect.GetWorkDataListener() {
                @Override
                public void onSuccess(int responseCode, WorksInfo.WorkData workData) {
                    if (workData != null) {
                        // getStringExtra is null only for IDs the tags did not supply, so tag
                        // values always take precedence over work data.
                        if (intent.getStringExtra("GOOGLE_DFP_PREROLL_ID") == null) {
                            intent.putExtra("GOOGLE_DFP_PREROLL_ID", workData.getPrerollAdId());
                        }
                        if (intent.getStringExtra("INTENT_GOOGLE_DFP_TOP_ID") == null) {
                            intent.putExtra("INTENT_GOOGLE_DFP_TOP_ID", workData.getTopAdId());
                        }
                    }
                    context.startActivity(intent);
                }

                @Override
                public void onFailure(WorksInfoConnect.WorksInfoConnectResult result, int responseCode) {
                    context.startActivity(intent);
                }
            });
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * A cached type other than NONE is returned without looking at mode, so a content once
     * resolved as JPEG_VIEWER stays JPEG_VIEWER while it is cached, even if it is later called
     * with another mode. A NONE result is cached but resolved again on every call.
     */
    public static ViewerConfig.ViewerType resolveViewerType(String contentId, BookInfoUtils.FileMode mode){
        ViewerConfig.ViewerType viewerType = viewerTypeCache.get(contentId);
        if(viewerType != null && viewerType!= ViewerConfig.ViewerType.NONE){
            return viewerType;
        }
        // FileModeの序数からビューワー種別を決める
        switch (mode.ordinal()) {
            case 0:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 13:
                viewerType = ViewerConfig.ViewerType.EPUB_VIEWER;
                break;
            case 12:
                viewerType = ViewerConfig.ViewerType.JPEG_VIEWER;
                break;
            case 14:
                viewerType = ViewerConfig.ViewerType.WALLPAPER;
                break;
            default:
                viewerType = ViewerConfig.ViewerType.NONE;
                break;
        }
        viewerTypeCache.put(contentId, viewerType);
        return viewerType;
    }

    /**
     * Returns null when the type is NONE, and both callers treat null as "no viewer". extras must
     * be non-null because it is read directly; a missing START_POS becomes -1 and a missing
     * START_INDEX becomes null. cm is not read.
     */
    public static Intent createViewerIntent(Context context, MGOnlineContentsListItem item, BookInfoUtils.FileMode mode, Bundle extras, MGDatabaseManager db, MGContentsManager cm){
        String contentId = item.getContentsId();
        String workId = item.getExtraText4();

        Intent intent = new Intent();

        //ビューワー種別の判定
        ViewerConfig.ViewerType viewerType = resolveViewerType(contentId,mode);
        //ビューワー別起動パラメータの設定
        switch ( viewerType ) {
            case EPUB_VIEWER:
                intent.setClass(context, ReaderActivity.class);
                break;
            case JPEG_VIEWER:
                intent.setClass(context, MGViewerActivity.class);
                break;
            case WALLPAPER:
                intent.setClass(context, WallpaperViewerActivity.class);
                break;
            default:
                return null;
        }
        //ビューワー共通起動パラメータの設定
        intent.putExtra("CONTENT_ID", contentId);
        intent.putExtra("CONTENT_TITLE", item.getTitleFallback());
        intent.putExtra("isLookInside", extras.getBoolean("isLookInside", false));
        intent.putExtra("IsStreaming", extras.getBoolean("IsStreaming", false));
        intent.putExtra("START_INDEX", extras.getString("START_INDEX"));
        intent.putExtra("START_POS", extras.getInt("START_POS", -1));
        boolean isPpvContent = MGContentsManager.isPpvContents(contentId);
        intent.putExtra("IS_PPV_CONTENT", isPpvContent);
        boolean isPpvRentalContent = false;
        // Rental status is checked only when the item has a work ID; without one,
        // IS_PPV_RENTAL_CONTENT stays false.
        if (workId != null) {
            isPpvRentalContent = MGContentsManager.isRental(contentId);

            // 権利情報が無い場合は、レンタル切れとして記録済みのコンテンツかどうかで判定する
            if (!isPpvRentalContent) {
                // A content that openViewer recorded as a cancelled rental still counts as rental
                // when isRental reports false.
                String ppvContentId = db.getPreference("cancelled_rental_ppv_content_id");
                if (ppvContentId != null && ppvContentId.equals(contentId)) {
                    isPpvRentalContent = true;
                }
            }
        }
        intent.putExtra("IS_PPV_RENTAL_CONTENT", isPpvRentalContent);
        return intent;
    }

    /**
     * ビューワーの起動
     */
    public static void openViewer(final Context context, final MGOnlineContentsListItem item, final Bundle params, final MGDatabaseManager db, final MGContentsManager cm) {
        // A null item, or a null intent because no viewer applies, returns before any database
        // write or analytics event.
        if (item == null) {
            return;
        }
        Intent intent = createViewerIntent(context, item, BookInfoUtils.getFileMode(item,item.readPages), params, db, cm);
        if(intent==null){
            return;
        }
        // 立ち読みではない場合、ビューワー起動時の処理
        boolean isLookInside = params.getBoolean("isLookInside", false);
        // Uses the same content ID as createViewerIntent, so this normally comes from the cache
        // entry just written.
        ViewerConfig.ViewerType viewerType = resolveViewerType(item.getContentsId(), BookInfoUtils.getFileMode(item,item.readPages));
        // Only EPUB and JPEG viewers get the last-viewed, PPV and analytics bookkeeping; WALLPAPER
        // matches no case here but is still marked read below.
        switch (viewerType) {
            case EPUB_VIEWER:
            case JPEG_VIEWER:
                if (isLookInside) {
                    // Look-inside stores null as the last viewed content instead of this ID, and
                    // reports the screen view with the look_inside label.
                    db.putPreference("last_viewed_content_id", null);
                    AnalyticsConfig.action.sendScreenView("viewer",
                            "[" + item.getContentsId() + "]" + item.getTitleFallback(), "look_inside");
                } else {
                    String contentId = item.getContentsId();
                    String workId = item.getExtraText4();

                    db.putPreference("last_viewed_content_id", contentId);

                    // At most one marker is written per open. The open is skipped if the content
                    // is already the recorded cancelled rental; a rental is recorded as the
                    // cancelled rental; otherwise it is skipped if already recorded as a cancelled
                    // PPV; else saveCanceledPpv runs only when the current PPV rights belong to
                    // this same content.
                    if (MGContentsManager.isPpvContents(contentId)) {
                        String ppvContentId;
                        ppvContentId = db.getPreference("cancelled_rental_ppv_content_id");
                        if (ppvContentId != null && ppvContentId.equals(contentId)) {
                            // 記録済みなので何もしない
                        } else if (MGContentsManager.isRental(contentId)) {
                            db.putPreference("cancelled_rental_ppv_content_id", contentId);
                        } else {
                            ppvContentId = db.getPreference("canceled_ppv_content_id");
                            if (ppvContentId != null && ppvContentId.equals(contentId)) {
                                // 記録済みなので何もしない
                            } else {
                                PpvRights ppvRights = ((PBApplication) context.getApplicationContext()).getPpvManager().getCurrentPpvRights();
                                if (ppvRights != null && ppvRights.getContentId() != null && ppvRights.getContentId().equals(contentId)) {
                                    ViewerUtil.saveCanceledPpv(db, contentId, ppvRights.getId());
                                }
                            }
                        }
                    }

                    db.storeOnlineContentsListItem(item);
                    AnalyticsConfig.action.sendScreenView("viewer",
                            "[" + item.getContentsId() + "]" + item.getTitleFallback(), null);
                }
                break;
        }


        /***
         * 立ち読みではない場合、未読既読管理に登録
         */
        if(!isLookInside){
            //既読未読管理テーブルに登録
            String contentId = item.getContentsId();
            // An empty already-read list means the content was never marked, so markAlreadyRead
            // runs on the first non-preview open with its work ID, and later opens find a row and
            // skip it.
            List viewedList = db.getAlreadyReadContentIdsFor(contentId);
            if(!params.getBoolean("isLookInside", false)){
                //未読の場合のみ追加
                if(viewedList.size()==0){
                    db.markAlreadyRead(item.getContentsId(), item.getExtraText4());
                }
            }
        }


        // PPVコンテンツ以外はdummyActivityなど中継を挟まず直接ビューワへ起動
        if (!intent.getBooleanExtra("IS_PPV_CONTENT", false)) {
            startViewerIntent(context, intent, item);
            return;
        }

        // 後段のViewerActivityにGDFP情報を渡す必要があるため、ContentInfoをきちんとIntentに詰める
        String crossSalesUrl = item.getFirstTagValue(SLIM_CONFIG.TagGroupType.CONTENT_KOUKOKU);
        if (crossSalesUrl != null) {
            intent.putExtra("CONTENT_KOUKOKU", crossSalesUrl);
        }
        // Uses the same ad ID filling as launchViewer, but every path ends in startViewerIntent,
        // which also resets isLaunching.
        String prerollAdId = item.getFirstTagValue(SLIM_CONFIG.TagGroupType.AD_GDFP_PREROLL_OP_ANDROID);
        boolean isPreroll = false;
        if (prerollAdId != null && !prerollAdId.isEmpty()) {
            isPreroll = true;
            intent.putExtra("GOOGLE_DFP_PREROLL_ID", prerollAdId);
        }
        String topOpAdId = item.getFirstTagValue(SLIM_CONFIG.TagGroupType.AD_GDFP_TOP_OP_ANDROID);
        boolean isTopOp = false;
        if (topOpAdId != null && !topOpAdId.isEmpty()) {
            isTopOp = true;
            intent.putExtra("INTENT_GOOGLE_DFP_TOP_ID", topOpAdId);
        }
        // ContentInfoから両方のAD IDを取得できた場合はWorkDataの取得処理を行わない
        if (isPreroll && isTopOp) {
            startViewerIntent(context, intent, item);
            return;
        }

        String workId = item.getExtraText4();
        if (workId == null) {
            startViewerIntent(context, intent, item);
            return;
        }

        // Both callbacks start the viewer, so the launch happens whether or not work data arrives;
        // only ad IDs that are still missing are taken from it.
        WorksInfoConnect.INSTANCE.requestGetWorkData(workId, new WorksInfoConnect.GetWorkDataListener() {
            @Override
            public void onSuccess(int responseCode, WorksInfo.WorkData workData) {
                if (workData != null) {
                    if (intent.getStringExtra("GOOGLE_DFP_PREROLL_ID") == null) {
                        intent.putExtra("GOOGLE_DFP_PREROLL_ID", workData.getPrerollAdId());
                    }
                    if (intent.getStringExtra("INTENT_GOOGLE_DFP_TOP_ID") == null) {
                        intent.putExtra("INTENT_GOOGLE_DFP_TOP_ID", workData.getTopAdId());
                    }
                }
                startViewerIntent(context, intent, item);
            }

            @Override
            public void onFailure(WorksInfoConnect.WorksInfoConnectResult result, int responseCode) {
                startViewerIntent(context, intent, item);
            }
        });
    }

    /**
     * ビューワをIntent経由で起動させる
     */
    public static void startViewerIntent(Context context, Intent intent, MGOnlineContentsListItem item){
        // Clears isLaunching before startActivity; item is not read.
        isLaunching = false;
        context.startActivity(intent);
    }

    /**
     * コンテンツをオフライン環境で見ることができるか判定する。
     */
    public static boolean isViewableOffline(MGOnlineContentsListItem item, MGContentsManager cm, MGDownloadManager dm) {
        // 対象無しの場合は参照出来ないようにしておく
        if (item == null) {
            return false;
        }
        // The checks run in order. No item is never viewable, and a purchased, downloaded item
        // always is. Otherwise the content must be downloaded and its total count must pass
        // isValidTotalCount. cm is not read.
        if (item.isPurchasedAndDownloadedLocked()) {
            return true;
        }
        if (!dm.isDownloaded(item.getContentsId())) {
            return false;
        }
        boolean isAvailable = MGContentsManager.isValidTotalCount(item.getTotalCountLocked());
        if(isAvailable){
            return true;
        }
        return false;
    }

    /**
     * Always returns false, independent of any state.
     */
    public static boolean isFlagEnabled(){
        return false;
    }
}
