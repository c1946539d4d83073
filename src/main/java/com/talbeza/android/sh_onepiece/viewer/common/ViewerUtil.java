/*
 * Static helpers shared by the viewers. Resume pages are read and saved under the content id, with
 * a "_lookinside" suffix for trial reading, so the read and save paths must add it the same way.
 * Tap handling reads the tap-area and navigation-area sizes from preferences and compares tap
 * coordinates with the display width to pick a page direction. Other helpers build and show the ad
 * dialog, mute the music stream from the sound setting, and keep PPV cancel state in database
 * preferences. One helper decrypts an encrypted content file into a work directory, trying up to
 * three keys in turn.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.WebViewWithFooter;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGNativeManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.preference.PublisPreferenceManager;
import com.talbeza.android.sh_onepiece.viewer.ibunko.ReaderActivity;
import com.talbeza.android.sh_onepiece.viewer.ibunko.ReaderUtils;

import com.google.common.io.Files;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * それぞれのビュアー間で共通に扱えるようなユーティリティ群
 *
 */
public class ViewerUtil {


    /**
     * Result of getTapPageMoveDirection: LEFT or RIGHT for taps in the edge strips, NONE for taps
     * in the navigation margin or the middle.
     */
    public enum TapPageMoveDirection {
        NONE,
        LEFT,
        RIGHT
    }

    public enum VerticalTapPageMoveDirection {
        NONE,
        UP,
        DOWN
    }

    /**
     * getReaderMenuType only ever returns CONTENTS or INDEX; this class never produces the other
     * two values.
     */
    public enum ReaderMenuType {
        // インデックス
        INDEX,
        // 目次
        CONTENTS,
        // 読後おまけ
        READING_BONUS,
        // 空き枠
        NONE
    }

    /**
     * 指定されたcontentIdの中断ページのデータを保持したResumePageDataオブジェクトを返すメソッド。
     * @param contentIdOrBookmarkId コンテントID
     * @return レジュームページのデータを保持したオブジェクト
     */
    public static MGDatabaseManager.ResumePageData getResumePageData(MGDatabaseManager databaseManager, boolean isCurrentlyLookInside, String contentIdOrBookmarkId) {
        // Trial reading keeps its resume position under a separate key, so it never overwrites the
        // full book's position. For example, "ABC" becomes "ABC_lookinside". saveResumePageData
        // adds the same suffix.
        if (isCurrentlyLookInside) {
            contentIdOrBookmarkId += "_lookinside";
        }
        return databaseManager.getResumePageData(contentIdOrBookmarkId);

    }

    /**
     * 再描画リスタートを通知をするメソッド
     */
    public static final void sendRestartRenderingBroadcast(Context context) {
        Intent intent = new Intent();
        // Receivers must register for this exact action string to be told that rendering should
        // restart.
        intent.setAction("com.talbeza.android.sh_onepiece.ViewerUtil.ACTION_RESTART_RENDERING");
        context.sendBroadcast(intent);
    }

    /**
     * タップページ移動エリアのサイズを返す
     * @param context コンテキスト
     * @return タップページ移動エリアのサイズ
     */
    public static final int getTapPageMoveArea(final Context context, boolean isNovelContent) {
        // Inside SettingViewerActivity, the activity's own isNovel() decides and the
        // isNovelContent argument is ignored. Otherwise the argument picks the novel or the comic
        // preference key.
        boolean isSettingViewer = (context instanceof SettingViewerActivity);
        int isNovel = (isSettingViewer ? ((SettingViewerActivity) context).isNovel() : isNovelContent)
                ? R.string.setting_key_novel_tap_page_move_area
                : R.string.setting_key_comic_tap_page_move_area;
        String s = PublisPreferenceManager.getInstance().getValue(isNovel).toString();
        // The preference value is turned into text and parsed, so a non-numeric value throws
        // NumberFormatException.
        return Integer.parseInt(s);
    }

    /**
     * ナビゲーションタップ禁止エリアの境界を返す．<br/>
     * (エリア全体 - タップページ移動エリア)の2/3にマージンを加えた値を返す
     * @return ナビゲーションタップ禁止エリアの境界
     */
    public static final int getTapMoveMargin(final Context context, boolean isNovelContent) {
        int marginBottom = PublisPreferenceManager.getInstance().getMarginBottom();
        int movableArea = PublisPreferenceManager.getInstance().getNavigationAreaSize() - getTapPageMoveArea(context, isNovelContent);
        // Example: margin 20, navigation area 300 and tap area 60 give movable 240. Then 240 *
        // 0.666 = 159.84, plus 20 = 179.84, truncated to 179. A tap area larger than the
        // navigation area makes movable negative and puts the boundary below the margin.
        return (int) (marginBottom + movableArea * 0.666f);
    }

    /**
     * タップの座標位置から，ページのめくり方向を計算し返すメソッド
     */
    public static final TapPageMoveDirection getTapPageMoveDirection(Context context, float x, float y,
                                                                     boolean isNovelContent) {
        // Both values are read from preferences on every call, so a settings change applies from
        // the next tap.
        int tapPageMoveArea = getTapPageMoveArea(context, isNovelContent);
        int NavigationMoveMargin = getTapMoveMargin(context, isNovelContent);
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The right strip is measured back from this pixel width of the default display.
        int displayWidth = display.getWidth();
        // タップ位置がナビゲーション移動エリアに重なるときは何もしない
        if (y < NavigationMoveMargin) {
            return TapPageMoveDirection.NONE;
        }
        // Example with width 1080, tap area 100 and boundary 179: y 150 gives NONE. At y 500, x 50
        // gives LEFT and x 1000 gives RIGHT, since it is above 980. x 100 or x 500 gives NONE,
        // because both tests are strict.
        if (x < tapPageMoveArea) {
            return TapPageMoveDirection.LEFT;
        } else if (x > displayWidth - tapPageMoveArea) {
            return TapPageMoveDirection.RIGHT;
        } else {
            return TapPageMoveDirection.NONE;
        }
    }

    public static final void sendOnChangeOtherAppBroadcast(Context context) {
        Intent intent = new Intent();
        // Same pattern as sendRestartRenderingBroadcast but with its own action, so receivers can
        // tell the two apart.
        intent.setAction("com.talbeza.android.sh_onepiece.ViewerUtil.ACTION_ONCHANGE_OTHER_APP");
        context.sendBroadcast(intent);
    }

    /**
     * 広告オフフラグを解除
     */
    public static void resetHideAdvertisement(MGDatabaseManager databaseManager) {
        // Writing false to hide_advertisement lets ads be shown again.
        databaseManager.putBooleanPreference("hide_advertisement", false);
    }

    /**
     * 広告用のダイアログを作成する。第二引数のonlineContentsListItemがnullの場合や、Viewerごとの広告URLが取得できなかった場合にnullを返す。<br>
     * @param context コンテキスト
     * @param onlineContentsListItem 広告表示の対象となるコンテンツデータ
     * @param webViewClient ダイアログ内のwebViewWithFooterに設定するWebViewClient
     * @param cancelListener ダイアログのキャンセル時に呼び出すリスナー
     * @return 生成した広告ダイアログ
     */
    public static AlertDialog createAdDialog(
            final Context context,
            final MGOnlineContentsListItem onlineContentsListItem,
            WebViewClient webViewClient,
            DialogInterface.OnCancelListener cancelListener) {

        // Nothing is created or shown when there is no item or no ad URL, so callers must handle
        // the null.
        if (onlineContentsListItem == null) {
            return null;
        }
        String adUrl = onlineContentsListItem.getFirstTagValue(SLIM_CONFIG.TagGroupType.AD_URL_FRONT_VIEWER);

        // 妥当な広告URLが得られない場合は特に処理する必要はない
        if (adUrl == null || adUrl.isEmpty()) {
            return null;
        }

        WebViewWithFooter webView = new WebViewWithFooter(context, null);

        // 描画モード（レイヤーモード）を設定
        if (context instanceof ReaderActivity) {
            // ReaderActivityのときはHardwareモードにする
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webView.setWebViewClient(webViewClient);

        // initWebView() runs before loadPage(), so the page loads with the client set above.
        webView.initWebView();
        webView.loadPage(adUrl);

        // The caller's cancel listener also runs when the close icon added below cancels the
        // dialog.
        AlertDialog ad = new AlertDialog.Builder(context).setView(webView).setOnCancelListener(cancelListener).create();

        MGDialogManager.setBackKeyHandler(ad);
        MGDialogManager.trackDialog(ad, context);
        // The dialog is shown before its window is fitted and the close icon is added, so both act
        // on the window as displayed.
        ad.show();
        MGDialogManager.fitWindow(context, ad.getWindow());

        ImageView closeImageView = new ImageView(context);
        closeImageView.setImageResource(R.drawable.ic_close_oval);
        closeImageView.setContentDescription(context.getString(R.string.button_close));
        closeImageView.setOnClickListener(new CloseAdDialogClickListener(ad));
        // The margins are given in dp and scaled by density; for example, density 3.0 gives 54 px
        // from the right and 36 px from the top.
        float density = context.getResources().getDisplayMetrics().density;
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        iconParams.gravity = Gravity.TOP | Gravity.RIGHT;
        iconParams.rightMargin = (int) (density * 18);
        iconParams.topMargin = (int) (density * 12);
        // addContentView lays the icon over the web view in the window's top-right corner rather
        // than putting it inside the web view.
        ad.getWindow().addContentView(closeImageView, iconParams);

        // The returned dialog is already showing.
        return ad;
    }

    public static boolean isShsaFreeContent(String contentsId) {
        // Both markers are required. "SHSA01FREE" gives true; "ABC_FREE" or "SHSA01" gives false,
        // and null gives false.
        if (contentsId != null && contentsId.startsWith("SHSA") && contentsId.contains("FREE")) {
            return true;
        }
        return false;
    }

    public static boolean isFreeOrPayRights(String rightsIs) {
        // rightsIs must not be null, since contains is called on it directly. Either marker may
        // appear anywhere in the text: "X_PAY" or "FREE01" gives true.
        if (rightsIs.contains("FREE") || rightsIs.contains("PAY")) {
            return true;
        }
        return false;
    }

    /**
     * 「サウンド」プリファレンスの値が0以外かどうかを返すメソッド
     *
     * @return 0以外の場合はtrue
     */
    public static final boolean isSoundEnabled() {
        // The sound preference must hold an Integer; the cast throws ClassCastException for any
        // other type.
        return ((Integer) PublisPreferenceManager.getInstance().getValue(R.string.setting_key_sound)).intValue() != 0;
    }

    /**
     * サウンド設定に合わせて端末の音楽ストリームのミュートを切り替えるメソッド
     *
     * @param context コンテキスト
     */
    public static final void updateSoundMute(Context context) {
        // The mute applies to the device's music stream as a whole, not only to this app's sounds.
        if (!isSoundEnabled()) {
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_MUSIC, true);
        } else {
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_MUSIC,
                    false);
        }
    }

    /**
     * しおりの時刻のミリ秒以下を切り捨てる
     */
    public static final void roundBookMarkTime(final BookMarkListItem bookmarkListItem) {
        // Example: a stored time of 123456 ms is written back as 123000.
        long bookMarkTime = roundToSecond(bookmarkListItem.getBookmarkDate());
        bookmarkListItem.setBookmarkDate(Long.valueOf(bookMarkTime));
    }

    /**
     * ミリ秒以下を切り捨てた時刻を返す
     */
    public static final long roundToSecond(long time) {
        // Integer division truncates toward zero: 123456 gives 123000, and -1500 gives -1000.
        return (time / 1000) * 1000;
    }

    /**
     * 指定されたコンテンツを削除する
     * @param contentsId 削除するコンテンツID
     */
    public static void deleteDownloadContents(MGPurchaseContentsManager purchaseContentsManager, String contentsId) {
        // Once the first delete completes, the listener issues the delete a second time for the
        // same id.
        MGPurchaseContentsManager.DeleteDownloadContentsListener listener = new RetryDeleteDownloadContentsListener(purchaseContentsManager, contentsId);
        purchaseContentsManager.deleteDownloadContents(contentsId, listener);
    }

    /**
     * 指定されたコンテンツを削除する
     * @param contentsId 削除するコンテンツID
     */
    public static void deleteDownloadContentsAndClear(MGPurchaseContentsManager purchaseContentsManager, String contentsId) {
        // Runs the same delete-then-repeat-once sequence as deleteDownloadContents.
        MGPurchaseContentsManager.DeleteDownloadContentsListener listener = new RetryDeleteDownloadContentsListener(purchaseContentsManager, contentsId);
        purchaseContentsManager.deleteDownloadContents(contentsId, listener);
    }

    /**
     * 指定されたcontentIdの中断ページのデータをDBに保存するメソッド
     * @param isCurrentlyLookInside 「試し読み」で閲覧している場合はtrue
     * @param contentIdOrBookmarkId コンテントID
     */
    public static void saveResumePageData(MGDatabaseManager databaseManager, boolean isCurrentlyLookInside, String contentIdOrBookmarkId, MGDatabaseManager.ResumePageData resumePageData) {
        // A null page leaves whatever resume data is already stored for the key.
        if (resumePageData == null) {
            return;
        }
        if (isCurrentlyLookInside) {
            // Must add the same suffix as getResumePageData, or a trial read's position could not
            // be found again.
            contentIdOrBookmarkId += "_lookinside";
        }
        databaseManager.saveResumePage(contentIdOrBookmarkId, resumePageData);

    }

    public static String getCanceledPpvContentId(MGDatabaseManager databaseManager) {
        // Reads the content half of the pair written by saveCanceledPpv.
        return databaseManager.getPreference("canceled_ppv_content_id");
    }

    public static String getCanceledPpvRightsId(MGDatabaseManager databaseManager) {
        // The key is spelled "canceled_ppv_rights_is" in every read and write here, so other code
        // must use the same spelling.
        return databaseManager.getPreference("canceled_ppv_rights_is");
    }

    public static void saveCanceledPpv(MGDatabaseManager databaseManager, String contentsId, final int rightsId) {
        // The PPV rights id is stored as text under the rights key; getCanceledPpvRightsId returns
        // that text.
        databaseManager.putPreference("canceled_ppv_rights_is", String.valueOf(rightsId));
        // The content id and the rights id are saved together, and clearCanceledPpv clears them
        // together.
        databaseManager.putPreference("canceled_ppv_content_id", contentsId);
    }

    public static void clearCanceledPpv(MGDatabaseManager databaseManager) {
        // Writes null to both keys of the pair, so neither outlives the other.
        databaseManager.putPreference("canceled_ppv_rights_is", null);
        databaseManager.putPreference("canceled_ppv_content_id", null);
    }

    /** Removes the last-viewed content id; true when the removal was saved. */
    public static boolean clearLastViewedContentId(MGDatabaseManager databaseManager) {
        return databaseManager.putPreference("last_viewed_content_id", null);
    }

    public static String getCancelledRentalPpvContentId(MGDatabaseManager databaseManager) {
        // This key is spelled "cancelled" and is separate from the canceled_ppv keys above; in
        // this class it is only read and cleared, never set.
        return databaseManager.getPreference("cancelled_rental_ppv_content_id");
    }

    public static void clearCancelledRentalPpvContentId(MGDatabaseManager databaseManager) {
        databaseManager.putPreference("cancelled_rental_ppv_content_id", null);
    }

    /**
     * 表示すべき情報ページメニューを返す
     * @param onlineContentsListItem
     * @return
     */
    public static final ReaderMenuType getReaderMenuType(final MGOnlineContentsListItem onlineContentsListItem) {
        // Any item for which ReaderUtils reports no contents menu falls back to INDEX.
        if (ReaderUtils.hasContentsMenu(onlineContentsListItem)) {
            return ReaderMenuType.CONTENTS;
        }

        return ReaderMenuType.INDEX;
    }

    /** Result of {@link #extractContentFile} when the plain copy was written. */
    public static final int RESULT_SUCCESS = 0;
    /** Result of {@link #extractContentFile} when the file is missing, fails its check or cannot be decrypted. */
    public static final int RESULT_FAILURE = -1;

    /**
     * The keys a content file is decrypted with after its content key: the app key first, then
     * none, then the fallback key when there is one.
     */
    public static class ExtractOptions {
        /**
         * Either key may be null, which skips that attempt in extractContentFile.
         */
        public final String primaryKey;
        public final String fallbackKey;

        public ExtractOptions(String primaryKey, String fallbackKey) {
            this.primaryKey = primaryKey;
            this.fallbackKey = fallbackKey;
        }
    }

    /**
     * The directory plain copies of content files are written to while a viewer uses them.
     */
    public static String getWorkDirectory() {
        // A subdirectory named viewer_work inside the cache directory that MGFileManager resolves.
        return MGFileManager.getCacheDirectoryPath("viewer_work");
    }

    /**
     * @return true when the path lies inside the content directory
     */
    public static boolean isContentFile(String path, String contentDir) {
        // A plain string-prefix test, so contentDir "/books/1" also matches "/books/10/a.jpg". A
        // null path or a null directory gives false.
        return path != null && contentDir != null && path.startsWith(contentDir);
    }

    /**
     * The path of the plain copy of a content file: the file's own path under the work directory.
     */
    public static String toWorkFilePath(String path) {
        // Plain concatenation, so the two parts must meet with one separator. For example, work
        // dir "/cache/viewer_work" and path "/books/1/p.jpg" give
        // "/cache/viewer_work/books/1/p.jpg".
        return getWorkDirectory() + path;
    }

    /**
     * Writes the plain copy of a content file. The content file is the work path without the work
     * directory; it is stored encrypted under that name plus ".enc".
     *
     * @param workPath     where the copy goes, as {@link #toWorkFilePath} gives it
     * @param contentDir   the content's directory, which holds its content key
     * @param contentId    the content
     * @param checker      checks the encrypted file before it is read
     * @param workDir      the work directory the work path lies in
     * @param options      the keys to try
     * @return {@link #RESULT_SUCCESS} or {@link #RESULT_FAILURE}
     */
    public static int extractContentFile(String workPath, String contentDir, String contentId,
                                         ContentCheckUtil.ContentCheckUtilForViewer checker, String workDir, ExtractOptions options) {
        // The content path is recovered by stripping workDir, so a path outside it cannot be
        // mapped back and is refused.
        if (workPath == null || workDir == null || !workPath.startsWith(workDir)) {
            return RESULT_FAILURE;
        }
        // Example: workDir "/cache/viewer_work" and workPath "/cache/viewer_work/books/1/p.jpg"
        // give encPath "/books/1/p.jpg.enc".
        String encPath = workPath.substring(workDir.length()) + ".enc";
        try {
            // The checker is optional, and null skips the check. A failed check stops before any
            // key is loaded.
            if (checker != null && !checker.checkFile(encPath)) {
                return RESULT_FAILURE;
            }
            // Without the content key no decryption can be tried, so the encrypted file is not
            // even read.
            byte[] contentKey = MGNativeManager.loadContentKey(contentDir);
            if (contentKey == null) {
                return RESULT_FAILURE;
            }
            // The whole encrypted file is read into memory from the location toFullPath gives for
            // encPath.
            byte[] encData = Files.toByteArray(new File(MGFileManager.toFullPath(encPath, false)));
            byte[] data = null;
            // Keys are tried in the order primary, empty, fallback, and the first non-null result
            // is used. A null result from decrypt counts as a failed attempt.
            if (options != null && options.primaryKey != null) {
                data = MGNativeManager.decrypt(encData, contentKey, options.primaryKey.getBytes());
            }
            // When options is null this empty-key attempt is the only one made.
            if (data == null) {
                data = MGNativeManager.decrypt(encData, contentKey, new byte[0]);
            }
            if (data == null && options != null && options.fallbackKey != null) {
                data = MGNativeManager.decrypt(encData, contentKey, options.fallbackKey.getBytes());
            }
            // All the attempts made have failed, so nothing is written.
            if (data == null) {
                return RESULT_FAILURE;
            }
            File file = new File(workPath);
            File parent = file.getParentFile();
            // Missing parent directories are created first; if that fails, the copy cannot be
            // written.
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                return RESULT_FAILURE;
            }
            // Closing in finally releases the file even when write throws; the IOException then
            // reaches the catch below.
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return RESULT_SUCCESS;
        } catch (IOException e) {
            // Any read, directory or write error ends as RESULT_FAILURE after its stack trace is
            // printed.
            e.printStackTrace();
            return RESULT_FAILURE;
        }
    }
}
