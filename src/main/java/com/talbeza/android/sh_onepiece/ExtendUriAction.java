/*
 * Implements the extended URI actions. Each open method either declines by returning false, starts
 * an activity directly, calls the host's ExtendActionInterface, or queues a message on ExtHandler.
 * ExtHandler's handleMessage opens the screen on the constructing thread's looper and then drops
 * other queued messages of most types. Opening a book goes through OpenViewerTask: it classifies
 * the content in the background, then opens an episode, full content or a look-inside copy, and
 * uses observers and a connection listener to finish, pause or fail the request as downloads
 * report back. The viewerTask field allows only one such task at a time, the task and the handler
 * share progressDialog and toast, and the show-viewer listener hears onViewerClosed on the closing
 * paths. setManagers must run before the manager-backed actions, because every manager field stays
 * null until then.
 */
package com.talbeza.android.sh_onepiece;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.talbeza.android.sh_onepiece.coin.CoinAdstirVideo;
import com.talbeza.android.sh_onepiece.coin.CoinBonusEventTools;
import com.talbeza.android.sh_onepiece.coin.CoinPurchaseActivity;
import com.talbeza.android.sh_onepiece.common.CoinHistory;
import com.talbeza.android.sh_onepiece.common.CoinInfo;
import com.talbeza.android.sh_onepiece.common.CoinManager;
import com.talbeza.android.sh_onepiece.common.ContentsInfo;
import com.talbeza.android.sh_onepiece.common.ContentsListStatus;
import com.talbeza.android.sh_onepiece.common.MGAccountManager;
import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadServiceManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGLightContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.MGTaskManager;
import com.talbeza.android.sh_onepiece.common.ObserverNotificationInfo;
import com.talbeza.android.sh_onepiece.game.GameStarter;
import com.talbeza.android.sh_onepiece.permission.PermissionConfig;
import com.talbeza.android.sh_onepiece.preference.AccountAuthActivity;
import com.talbeza.android.sh_onepiece.preference.InquiryForm;
import com.talbeza.android.sh_onepiece.preference.OpinionBox;
import com.talbeza.android.sh_onepiece.store.SeriesBrowseActivity;
import com.talbeza.android.sh_onepiece.store.SeriesCommon;
import com.talbeza.android.sh_onepiece.store.SpecialCollectionActivity;
import com.talbeza.android.sh_onepiece.store.StoreConfig;
import com.talbeza.android.sh_onepiece.store.StoreUtils;
import com.talbeza.android.sh_onepiece.store.special.SpecialCollectionListActivity;
import com.talbeza.android.sh_onepiece.store.special.SpecialCollectionRelatedActivity;
import com.talbeza.android.sh_onepiece.sync.SyncManager;
import com.talbeza.android.sh_onepiece.util.PermissionUtils;
import com.talbeza.android.sh_onepiece.viewer.ibunko.ReaderUtils;
import com.talbeza.android.sh_onepiece.vuforia.VuforiaActivity;
import com.talbeza.android.sh_onepiece.wallpaper.WallpaperActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CountDownLatch;

/**
 * UriActionの拡張アクションの実装。
 */
public class ExtendUriAction implements UriAction.UriActionExtendInterface {
    /**
     * Runs every UI action queued by the open methods on the looper of the thread that built it,
     * which is the thread running the ExtendUriAction constructor, since the no-argument Handler
     * constructor binds to the current thread's Looper. Message.what selects the case in
     * handleMessage, and obj carries a URI string, a content id, or a SparseArray built by
     * OpenViewerTask.
     */
    public class ExtHandler extends Handler {
        /**
         * Message codes. Each send method below sets one of them as Message.what, and cancelAll
         * drops queued messages for a subset of them.
         */
        private static final int HANDLE_VIEWER = 0;
        private static final int HANDLE_START_CONTENTS = 1;
        private static final int HANDLE_TOAST = 2;
        private static final int HANDLE_SHOW_WALLPAPER = 3;
        private static final int HANDLE_SHOW_GAMES = 4;
        private static final int HANDLE_WEBVIEW = 5;
        private static final int HANDLE_VIDEO = 6;
        private static final int HANDLE_STORE_CONTENT = 7;
        private static final int HANDLE_SERIAL = 8;
        private static final int HANDLE_AUTHOR = 9;
        private static final int HANDLE_MARKET = 10;
        private static final int HANDLE_WALL = 11;
        private static final int HANDLE_REWARD_DETAIL = 12;
        private static final int HANDLE_ANYWALL = 13;
        private static final int HANDLE_ENQUETE = 14;
        private static final int HANDLE_DETAIL_BY_SUBSCRIPTION_ID = 15;
        private static final int HANDLE_EXTERNAL_APP = 16;
        private static final int HANDLE_STORE_SEARCH_SERIES = 17;
        private static final int HANDLE_OPEN_VUFORIA   = 18;
        private static final int HANDLE_BROWSER_Udid   = 19;
        private static final int HANDLE_REFRESH   = 20;

        @Override
        public void handleMessage(Message aMessage) {
            // The finally clause runs cancelAll after every message, whether it was handled or
            // skipped, so other queued messages of the types cancelAll names are dropped. For
            // example, two openSerialScreen calls queued back to back open only the first serial
            // screen.
            try {
                switch (aMessage.what) {
                case HANDLE_TOAST:
                    // Messages without a String payload are ignored, but the finally clause still
                    // runs.
                    if (aMessage.obj == null || !(aMessage.obj instanceof String)) {
                        break;
                    }

                    // 古いトーストはキャンセルしてから表示する
                    if (toast != null) {
                        toast.cancel();
                    }

                    // The new toast is kept in the shared field so that the next toast message can
                    // cancel it before showing its own text.
                    toast = Toast.makeText(context, (String) aMessage.obj, Toast.LENGTH_LONG);
                    toast.show();
                    break;
                case HANDLE_OPEN_VUFORIA:
                    if (aMessage.obj == null || !(aMessage.obj instanceof String)) {
                        break;
                    }
                    // The payload is a full URI, and its url and id query parameters are read
                    // here. Either one is null when absent, and the activity extras are then null
                    // as well.
                    final Uri url = Uri.parse((String) aMessage.obj);
                    final String paramUrl = url.getQueryParameter("url");
                    final String paramId = url.getQueryParameter("id");
                    // The activity starts only after the camera permission is granted. If it is
                    // refused, cancel does nothing and no screen opens.
                    PermissionUtils.checkPermission(context, PermissionConfig.CAMERA_PERMISSIONS, new PermissionUtils.CheckPermissionListener() {
                                        @Override
                                        public void onGranted() {
                                            Intent i = new Intent(context, VuforiaActivity.class);
                                            i.putExtra("url", paramUrl);
                                            i.putExtra("id", paramId);
                                            context.startActivity(i);
                                        }
                                        @Override
                                        public void cancel() {

                                        }
                                    });
                    break;
                case HANDLE_SHOW_WALLPAPER:
                    Intent intent = new Intent();
                    intent.setClass(context, WallpaperActivity.class);
                    context.startActivity(intent);
                    break;
                case HANDLE_SHOW_GAMES:
                    // The list of game class names is loaded from resources once and cached in
                    // GameStarter.gameList for later messages.
                    if (GameStarter.gameList == null) {
                        GameStarter.gameList = context.getResources().getStringArray(R.array.game_list);
                    }
                    String[] games = GameStarter.gameList;
                    // arg1 indexes the list, and an index at or past its length is ignored.
                    // openGame always sends index 0, so with a non-empty list the first entry is
                    // started.
                    if (games.length <= aMessage.arg1) {
                        break;
                    }
                    Intent gameIntent = new Intent();
                    // setClassName resolves the resource string as an activity class name inside
                    // this context's package.
                    gameIntent.setClassName(context, games[aMessage.arg1]);
                    context.startActivity(gameIntent);
                    break;
                case HANDLE_WEBVIEW:
                    if (aMessage.obj == null || !(aMessage.obj instanceof String)) {
                        break;
                    }
                    // The withoutHeader and useExtInterface flags reach BrowserStarter through
                    // this bundle, while the URI string itself is what gets opened.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("withoutHeader", true);
                    bundle.putBoolean("useExtInterface", true);
                    BrowserStarter.open(context, (String) aMessage.obj, BrowserStarter.BrowserType.DEFAULT, bundle);
                    break;
                case HANDLE_BROWSER_Udid:
                    if (aMessage.obj == null || !(aMessage.obj instanceof String)) {
                        break;
                    }
                    // Same bundle as the web-view case plus withUdid. Among the callers in this
                    // class, only openMinigame queues this code.
                    bundle = new Bundle();
                    bundle.putBoolean("withoutHeader", true);
                    bundle.putBoolean("useExtInterface", true);
                    bundle.putBoolean("withUdid", true);
                    BrowserStarter.open(context, (String) aMessage.obj, BrowserStarter.BrowserType.DEFAULT, bundle);
                    break;
                // The string itself is unused; it only has to be present for the search top to open.
                case HANDLE_REFRESH:
                    if (aMessage.obj == null || !(aMessage.obj instanceof String)) {
                        break;
                    }
                    if (actionListener != null) {
                        actionListener.openSearchTopScreen();
                    }
                    break;
                case HANDLE_VIDEO:
                    if (aMessage.obj == null || !(aMessage.obj instanceof String)) {
                        break;
                    }
                    Uri youtubeUri = Uri.parse((String) aMessage.obj);
                    String videoId = youtubeUri.getQueryParameter("v");
                    if(videoId != null && videoId.length() != 0) {
                        Intent yt = new Intent();
                        yt.setClass(context, IntroVideoActivity.class);
                        yt.setData(Uri.parse("ytv://" + videoId));
                        context.startActivity(yt);
                    }
                    break;
                case HANDLE_STORE_CONTENT:
                    // The SparseArray comes from requestOpenContent: key 0 holds the contents item
                    // and key 1 the boxed look-inside flag. Any other payload type is ignored.
                    if(!(aMessage.obj instanceof SparseArray)) {
                        break;
                    }
                    SparseArray data1 = (SparseArray) aMessage.obj;
                    MGOnlineContentsListItem item = (MGOnlineContentsListItem) data1.get(0);
                    boolean isLookInside = ((Boolean) data1.get(1)).booleanValue();
                    // After StoreUtils.openContent returns, the show-viewer listener gets
                    // onViewerClosed through notifyShowViewer.
                    StoreUtils.openContent(context, item, databaseManager, isLookInside, fileManager, purchaseManager, syncManager);
                    notifyShowViewer(ExtendUriAction.this);
                    break;
                case HANDLE_START_CONTENTS:
                    if (!(aMessage.obj instanceof SparseArray)) {
                        break;
                    }
                    // Same payload layout, built by requestStartViewer. This path calls
                    // StoreUtils.openContents instead of openContent and passes a different set of
                    // managers.
                    SparseArray data2 = (SparseArray) aMessage.obj;
                    MGOnlineContentsListItem item2 = (MGOnlineContentsListItem) data2.get(0);
                    boolean isLookInside2 = ((Boolean) data2.get(1)).booleanValue();
                    StoreUtils.openContents(context, item2, databaseManager, purchaseManager, syncManager, isLookInside2);
                    notifyShowViewer(ExtendUriAction.this);
                    break;

                case HANDLE_VIEWER:
                    // openStoreContent queues this code with a content id. A null payload fails
                    // the instanceof test and is ignored.
                    if (!(aMessage.obj instanceof String)) {
                        break;
                    }
                    // onViewerClosed is reported only when a listener is present to open the
                    // detail screen.
                    if (actionListener != null) {
                        actionListener.openContentsDetailScreen((String) aMessage.obj);
                        notifyShowViewer(ExtendUriAction.this);
                    }
                    break;

                case HANDLE_SERIAL:
                    if(!(aMessage.obj instanceof String)) {
                        break;
                    }
                    // The boolean results of the listener calls are ignored in this and the other
                    // delegating cases.
                    if(actionListener != null) {
                        actionListener.openSerialScreen((String) aMessage.obj);
                    }
                    break;

                case HANDLE_AUTHOR:
                    if(!(aMessage.obj instanceof String)) {
                        break;
                    }
                    if(actionListener != null) {
                        actionListener.openAuthorScreen((String) aMessage.obj);
                    }
                    break;

                case HANDLE_MARKET:
                    if (aMessage.obj == null || !(aMessage.obj instanceof String)) {
                        break;
                    }
                    // The string is opened with an ACTION_VIEW intent. When no installed app can
                    // handle it, the exception is only printed and nothing opens.
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse((String) aMessage.obj));
                    try {
                        context.startActivity(intent2);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;

                case HANDLE_WALL:
                      // The wall, reward detail, any-wall, enquete, external app and store series
                      // cases only forward the URI string to the matching listener method, and
                      // skip it when there is no listener.
                      if(aMessage.obj == null || !(aMessage.obj instanceof String)) {
                          break;
                      }
                      if(actionListener != null) {
                          actionListener.openWallScreen((String) aMessage.obj);
                      }
                      break;

                case HANDLE_REWARD_DETAIL:
                    if(aMessage.obj == null || !(aMessage.obj instanceof String)) {
                        break;
                    }
                    if(actionListener != null) {
                        actionListener.openRewardDetailScreen((String) aMessage.obj);
                    }
                    break;

                case HANDLE_ANYWALL:
                    if(aMessage.obj == null || !(aMessage.obj instanceof String)) {
                        break;
                    }
                    if(actionListener != null) {
                        actionListener.openAnyWallScreen((String) aMessage.obj);
                    }
                    break;

                case HANDLE_ENQUETE:
                    if(aMessage.obj == null || !(aMessage.obj instanceof String)) {
                        break;
                    }
                    if(actionListener != null) {
                        actionListener.openEnqueteScreen((String) aMessage.obj);
                    }
                    break;

                case HANDLE_DETAIL_BY_SUBSCRIPTION_ID:
                    if (!(aMessage.obj instanceof String)) {
                        break;
                    }
                    // Queued by openDetailScreenBySubscriptionId. As in the viewer case,
                    // onViewerClosed is reported only when a listener exists.
                    if (actionListener != null) {
                        actionListener.openDetailScreenBySubscriptionId((String) aMessage.obj);
                        notifyShowViewer(ExtendUriAction.this);
                    }
                    break;

                case HANDLE_EXTERNAL_APP:
                    if(aMessage.obj == null || !(aMessage.obj instanceof String)) {
                        break;
                    }
                    if(actionListener != null) {
                        actionListener.openExternalApp((String) aMessage.obj);
                    }
                    break;

                case HANDLE_STORE_SEARCH_SERIES:
                    if(aMessage.obj == null || !(aMessage.obj instanceof String)) {
                        break;
                    }

                    if (actionListener != null) {
                        actionListener.openStoreSearchSeriesScreen((String) aMessage.obj);
                    }
                    break;

                // Unknown codes are ignored, but cancelAll still runs in the finally clause.
                default:
                    break;
                }
            }

            finally {
                cancelAll();
            }
        }

        /**
         * Removes queued messages for fourteen of the twenty-one codes. Queued wall, reward
         * detail, any-wall, enquete, external app, store series and browser-with-udid messages
         * stay in the queue.
         */
        public void cancelAll(){
            cancelMessages(HANDLE_VIEWER);
            cancelMessages(HANDLE_START_CONTENTS);
            cancelMessages(HANDLE_TOAST);
            cancelMessages(HANDLE_SHOW_WALLPAPER);
            cancelMessages(HANDLE_SHOW_GAMES);
            cancelMessages(HANDLE_WEBVIEW);
            cancelMessages(HANDLE_VIDEO);
            cancelMessages(HANDLE_STORE_CONTENT);
            cancelMessages(HANDLE_SERIAL);
            cancelMessages(HANDLE_AUTHOR);
            cancelMessages(HANDLE_MARKET);
            cancelMessages(HANDLE_DETAIL_BY_SUBSCRIPTION_ID);
            cancelMessages(HANDLE_OPEN_VUFORIA);
            cancelMessages(HANDLE_REFRESH);
        }

        /**
         * The send methods share one pattern: obtain a pooled Message bound to this handler, set
         * what and the payload, and queue it delay milliseconds ahead. Every caller in this class
         * passes 0.
         */
        public void sendOpenBook(String aContentsId, int aDelay){
            Message message = Message.obtain(this);
            message.what = HANDLE_VIEWER;
            message.obj = aContentsId;
            sendMessageDelayed(message, aDelay);
        }

        /**
         * contents must follow the layout that handleMessage unboxes: the item at key 0 and a
         * Boolean at key 1.
         */
        public void sendStoreContent(SparseArray<Object> contents, int delay) {
            Message message1 = Message.obtain(this);
            message1.what = ExtHandler.HANDLE_STORE_CONTENT;
            message1.obj = contents;
            sendMessageDelayed(message1, delay);
        }

        public void sendContentsAction(SparseArray<Object> contents, int delay) {
            Message message2 = Message.obtain(this);
            message2.what = ExtHandler.HANDLE_START_CONTENTS;
            message2.obj = contents;
            sendMessageDelayed(message2, delay);
        }

        public void sendDetailBySubscription(String productId, int delay) {
            Message message = Message.obtain(this);
            message.what = ExtHandler.HANDLE_DETAIL_BY_SUBSCRIPTION_ID;
            message.obj = productId;
            sendMessageDelayed(message, delay);
        }

        public void sendSerial(String uri, int delay) {
            Message message = Message.obtain(this);
            message.what = ExtHandler.HANDLE_SERIAL;
            message.obj = uri;
            sendMessageDelayed(message, delay);
        }

        public void sendAuthor(String uri, int delay) {
            Message message = Message.obtain(this);
            message.what = ExtHandler.HANDLE_AUTHOR;
            message.obj = uri;
            sendMessageDelayed(message, delay);
        }

        /**
         * Callers only queue the text; handleMessage creates and shows the Toast on this handler's
         * thread.
         */
        public void sendToast(String msg, int delay) {
            Message message3 = Message.obtain(this);
            message3.what = ExtHandler.HANDLE_TOAST;
            message3.obj = msg;
            sendMessageDelayed(message3, delay);
        }

        /**
         * Queues the market code, which opens the string with ACTION_VIEW. openMarket is the
         * caller in this class.
         */
        public void sendView(String uri, int delay) {
            Message message4 = Message.obtain(this);
            message4.what = ExtHandler.HANDLE_MARKET;
            message4.obj = uri;
            sendMessageDelayed(message4, delay);
        }

        public void sendVideo(String uri, int delay) {
            Message message5 = Message.obtain(this);
            message5.what = ExtHandler.HANDLE_VIDEO;
            message5.obj = uri;
            sendMessageDelayed(message5, delay);
        }

        public void sendWebView(String uri, int delay) {
            Message message6 = Message.obtain(this);
            message6.what = ExtHandler.HANDLE_WEBVIEW;
            message6.obj = uri;
            sendMessageDelayed(message6, delay);

        }

        /**
         * Carries no payload, because the wallpaper case reads nothing from the message.
         */
        public void sendWallpaper(int delay) {
            Message message7 = Message.obtain(this);
            message7.what = ExtHandler.HANDLE_SHOW_WALLPAPER;
            sendMessageDelayed(message7, delay);
        }

        public void sendExternalApp(String uri, int delay) {
            Message message = Message.obtain(this);
            message.what = ExtHandler.HANDLE_EXTERNAL_APP;
            message.obj = uri;
            sendMessageDelayed(message, delay);
        }

        /**
         * removeMessages affects only messages queued on this handler with that what code. The
         * hasMessages test skips the call when none are queued.
         */
        public void cancelMessages(int message){
            if (this.hasMessages(message)) {
                this.removeMessages(message);
            }
        }

        /**
         * The game index travels in arg1, not obj, and handleMessage reads it from there.
         */
        public void sendGame(int game, int delay) {
            Message message8 = Message.obtain(this);
            message8.what = ExtHandler.HANDLE_SHOW_GAMES;
            message8.arg1 = game;
            sendMessageDelayed(message8, delay);

        }

        public void sendWall(String uri, int delay) {
            Message message = Message.obtain(this);
            message.what = ExtHandler.HANDLE_WALL;
            message.obj = uri;
            sendMessageDelayed(message, delay);
        }

        public void sendRewardDetail(String uri, int delay) {
            Message message = Message.obtain(this);
            message.what = ExtHandler.HANDLE_REWARD_DETAIL;
            message.obj = uri;
            sendMessageDelayed(message, delay);
        }

        public void sendAnyWall(String uri, int delay) {
            Message message = Message.obtain(this);
            message.what = ExtHandler.HANDLE_ANYWALL;
            message.obj = uri;
            sendMessageDelayed(message, delay);
        }

        public void sendEnquete(String uri, int delay){
            Message message = Message.obtain(this);
            message.what = ExtHandler.HANDLE_ENQUETE;
            message.obj = uri;
            sendMessageDelayed(message, delay);
        }

        public void sendStoreSearchSeries(String uri, int delay) {
            Message message = Message.obtain(this);
            message.what = ExtHandler.HANDLE_STORE_SEARCH_SERIES;
            message.obj = uri;
            sendMessageDelayed(message, delay);
        }

        public void sendVuforia(String uri, int delay) {
            Message message = Message.obtain(this);
            message.what = ExtHandler.HANDLE_OPEN_VUFORIA;
            message.obj = uri;
            sendMessageDelayed(message, delay);
        }

        public void sendBrowserWithUdid(String uri, int delay) {
            Message message = Message.obtain(this);
            message.what = ExtHandler.HANDLE_BROWSER_Udid;
            message.obj = uri;
            sendMessageDelayed(message, delay);
        }
        public void sendRefresh(String uri, int delay) {
            Message message = Message.obtain(this);
            message.what = ExtHandler.HANDLE_REFRESH;
            message.obj = uri;
            sendMessageDelayed(message, delay);
        }
    }
    /**
     * Runs one open-viewer request. doInBackground classifies the content into a result code, and
     * onPostExecute picks the episode, full-content or look-inside path. The observers and
     * connectionListener then end the request when a download completes, pauses or fails. While
     * the task is held in viewerTask, openViewer refuses new requests.
     */
    final class OpenViewerTask extends AsyncTask<Void, Long, Long> {
        public final Context context;
        public final int startPos;           // URIに指定された、ビューア初期位置
        /**
         * Set on the background thread for every non-failure code and read by onPostExecute once
         * the result is delivered.
         */
        public MGOnlineContentsListItem resultItem = null;
        public final String contentsId;      // タスク開始時点ではID
        public final String startIndex;      // 開始指定ページのindex

        public final int reqType;            // URIに指定されたreqtype

        // ダウンロード処理進捗表示用
        public final DownloadProgressDialogHandler progressHandler = new DownloadProgressDialogHandler();

        // ダウンロード処理中の対象コンテンツ。
        public MGOnlineContentsListItem contentsItem = null;

        // 立ち読み指定があったかどうか
        public boolean lookInside = false;

        /**
         * ダウンロード状況の通知を受けるObserver
         */
        public final Observer downloadObserver = new Observer() {
            // Registered with the download service and purchase managers only while the progress
            // dialog is up: showDialog adds it and the dialog's dismiss listener removes it. A
            // null notice, or a contentsId that MGContentsManager cannot resolve, throws
            // NullPointerException instead of returning.
            public void update(Observable observable, Object data) {
                ObserverNotificationInfo info = (ObserverNotificationInfo) data;

                if (info == null) {
                    throw new NullPointerException(
                        "OpenViewerTask#mDownloadDialogObserver#update : ObserverNotificationInfo is null");
                }

                MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentsId);

                if (item == null) {
                    throw new NullPointerException(
                        "OpenViewerTask#mDownloadDialogObserver#update : MGOnlineContentsListItem is null");
                }

                // Dispatch uses enum ordinals. Ordinal 1 notices carry downloadingInfo, ordinal 2
                // notices carry statusChangedInfo, and any other ordinal is ignored.
                int observerType = info.type.ordinal();
                if (observerType == 1) {
                    // contentsIdに対応するコンテンツ以外は無視。
                    ObserverNotificationInfo.DownloadingInfo downloadingInfo = info.downloadingInfo;
                    if (! downloadingInfo.contentId.equals(contentsId)) {
                        return;
                    }

                    // notifyType ordinal 1 is the branch that checks errorCode. -11 queues the
                    // suspend toast and keeps waiting, any other non-zero code ends the task as a
                    // failure, and 0 starts the viewer with the resolved item.
                    int notifyType = downloadingInfo.notifyType.ordinal();
                    if (notifyType == 1) {
                        // 一時停止ダウンロードなのでダウンロード再開されるのを待つ
                        if (downloadingInfo.errorCode == -11) {
                            handler.sendToast(context.getString(R.string.suspend_download_will_retry_when_upconnoction), 0);
                            return;
                        }
                        if (downloadingInfo.errorCode != 0) {
                            onLoadFailed();
                            return;
                        }
                        // contentsItem must be set before requestStartViewer, because that method
                        // copies it into the handler payload.
                        contentsItem = item;
                        requestStartViewer();
                        return;
                    }

                    // Ordinals 0 and 3 only move the progress bar. updateProgress ignores values
                    // lower than the one already shown.
                    if (notifyType == 0 || notifyType == 3) {
                        // ダウンロードダイアログの進捗を更新
                        progressHandler.updateProgress(item.getProgressLocked());
                    }
                } else if (observerType == 2) {
                    // Status-change notices for other contents are skipped.
                    if (! info.statusChangedInfo.contentsId.equals(contentsId)) {
                        return;
                    }
                    // The item opens through the store-content path once its status matches filter
                    // 384, or filter 64 when it is a comic or magazine. Otherwise the notice is
                    // ignored and the observer keeps waiting.
                    if (item.matchesStatusFilterLocked(384)
                            || (item.isComicOrMagazineLocked() && item.matchesStatusFilterLocked(64))) {
                        contentsItem = item;
                        requestOpenContent();
                    }
                }
            }
        };

        /**
         * ダウンロード完了通知を受けるObserver
         */
        public final Observer finishObserver = new Observer() {
            // Acts only while contentsItem is set and the notice names that same content. Once
            // finishTask clears contentsItem, every notice is ignored.
            public void update(Observable observable, Object data) {
                ObserverNotificationInfo info = (ObserverNotificationInfo) data;

                ObserverNotificationInfo.DownloadingInfo downloadInfo = info.downloadingInfo;
                if (contentsItem != null && contentsItem.contentsId.equals(downloadInfo.contentId)) {
                    // The finish-file branch runs only while ready is true. A contents info with
                    // no pages sets ready to false, so later finish-file notices for this item are
                    // skipped.
                    if (ready && downloadInfo.notifyType == ObserverNotificationInfo.DownloadingInfo.NotifyType.DOWNLOADINGINFO_DOWNLOAD_FINISH_FILE) {
                        // 開こうとしているコンテンツのファイルのダウンロードが完了.
                        ContentsInfo ci = databaseManager.getContentsInfo(contentsItem.contentsId);
                        // Missing contents info is fetched once. If the fetch fails or the fetched
                        // file cannot be read, the task ends as a failure.
                        if (ci == null) {
                            // downloadContentsInfo reports success as a boolean. On success, the
                            // info is read back with MGDownloadManager.readContentsInfo instead of
                            // being fetched from the database again.
                            if (downloadManager.downloadContentsInfo(contentsItem)) {
                                ContentsInfo fetchedInfo = MGDownloadManager.readContentsInfo(contentsItem.contentsId);
                                if (fetchedInfo != null) {
                                    ci = fetchedInfo;
                                } else {
                                    // コンテンツ情報の取得に失敗
                                    onLoadFailed();
                                    return;
                                }
                            } else {
                                // コンテンツ情報の取得に失敗
                                onLoadFailed();
                                return;
                            }
                        }

                        // A zero page count leaves this observer registered, so a later DOWNLOADED
                        // notice for the item can still start the viewer through the checks below.
                        if (ci.pageNum == 0) {
                            ready = false;
                            return;
                        }
                        requestStartViewer();
                        return;
                    }
                    // The three DOWNLOADED checks split on errorCode: 0 starts the viewer, -11
                    // ends the task with the suspend toast, and any other non-zero value ends it
                    // as a failure. For example, DOWNLOADED with errorCode 5 passes the first two
                    // checks and reaches onLoadFailed.
                    if (downloadInfo.notifyType == ObserverNotificationInfo.DownloadingInfo.NotifyType.DOWNLOADINGINFO_DOWNLOADED && downloadInfo.errorCode == 0) {
                        requestStartViewer();
                        return;
                    }
                    if (downloadInfo.notifyType == ObserverNotificationInfo.DownloadingInfo.NotifyType.DOWNLOADINGINFO_DOWNLOADED && downloadInfo.errorCode == -11) {
                        // 一時停止ダウンロードなのでコネクションが再開されるのを待つ
                        onDownloadSuspended();
                        return;
                    }
                    if (downloadInfo.notifyType == ObserverNotificationInfo.DownloadingInfo.NotifyType.DOWNLOADINGINFO_DOWNLOADED && downloadInfo.errorCode != 0) {
                        // エラーによりダウンロード失敗
                        onLoadFailed();
                    }
                }
            }
        };

        // 通信の終了・エラーの通知を受ける
        public final MGTaskManager.ConnectionNotifyListener connectionListener =
                new MGTaskManager.ConnectionNotifyListener() {
                    // Passed to StoreUtils.prepareLookInside and prepareDownload. Returns true
                    // only when it has handled an error for the current contentsItem: -11 ends the
                    // task as suspended and any other non-zero code ends it as failed. A success
                    // code, a different content, or no current item returns false and leaves the
                    // task running.
                    @Override
                    public boolean onConnectionNotify(int aRequestType, int aErrorNo, String aContentsId, MGLightContentsListItem aItem,
                                     List<MGTaskManager.ConnectionNotifyListener.SubContent> aSubContentsList) {
                        if (contentsItem == null || !aContentsId.equals(contentsItem.contentsId)) {
                            return false;
                        }

                        // ダウンロード失敗をトーストで出し、ダウンロードダイアログも除去する
                        if (aErrorNo == -11) {
                            onDownloadSuspended();
                            return true;
                        }
                        if (aErrorNo != 0) {
                            onLoadFailed();
                            return true;
                        }
                        return false;
                    }
                };


        /**
         * startPos is the parsed start index, or -1 when the index is absent or non-numeric.
         * startIndex keeps the raw string.
         */
        public OpenViewerTask(Context aContext, String aContentsId, int aStartPos, String aStartIndex, int aReqType) {
            super();
            context = aContext;
            contentsId = aContentsId;
            startPos = aStartPos;
            reqType = aReqType;
            startIndex = aStartIndex;
        }

        @Override
        public void onCancelled() {
            // Runs instead of onPostExecute after cancel. Clearing viewerTask lets the next
            // openViewer start a new task, and the listener gets onViewerClosed.
            viewerTask = null;
            notifyShowViewer(ExtendUriAction.this);
        }

        @Override
        public void onPreExecute() {
            // The spinner is kept in the outer progressDialog field so that onPostExecute can
            // dismiss it. Cancelling it calls cancel(true), which interrupts doInBackground.
            // viewerTask is checked first because it may already be null.
            progressDialog = MGDialogManager.createCancelableProgressDialog(context,
                    context.getString(R.string.contents_downloading_getting_content_list), true,
                    new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            if (viewerTask == null) {
                                return;
                            }
                            viewerTask.cancel(true);
                        }
                    });
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        public Long doInBackground(Void... aUnused) {
            // Result codes: -1 failure, 0 extra content, 1 DRM-free or owned content, 2
            // look-inside not yet downloaded, 3 look-inside already downloaded, 4 series episode.
            // The latch is released by a runnable posted 500 ms ahead on the outer handler, and
            // the finally block waits on it. Every return, early ones included, therefore arrives
            // at least 500 ms after the task started.
            final CountDownLatch l = new CountDownLatch(1);

            // 最低500ms経過してから結果を返す
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    l.countDown();
                }
            }, 500);

            try {
                // An unknown id, a cleared or cancelled task, or an item that StoreConfig excludes
                // fails at once with -1.
                MGOnlineContentsListItem item = purchaseManager.findContentsItem(contentsId);

                if (item == null || viewerTask == null || viewerTask.isCancelled() || StoreConfig.isExcluded(item)) {
                    return -1L;
                }

                // DRMを解除したフリーコンテンツかどうかを判定
                ArrayList<String> list = (ArrayList<String>) databaseManager.getCurrentDownloadableContentIds();
                boolean DRMFree = false;

                if (list != null && list.size() > 0) {
                    if (contentsId != null && list.contains(contentsId)) {
                        if (contentsId.contains("FREE") && contentsId.contains("SHSA")) {
                            DRMFree = true;
                        }
                    }
                }

                // Series episodes go to seriesCommon unless they are DRM-free, and they need a
                // non-null getExtraText4. A DRM-free episode falls through to the later checks.
                if (MGContentsManager.isEpisode(item.contentsId) && DRMFree == false) {
                    if (item.getExtraText4() == null) {
                        return -1L;
                    }
                    resultItem = item;
                    return 4L;
                }

                // Extra items open as full content with code 0, whatever their purchase state.
                if (item.isExtra()) {
                    resultItem = item;
                    return 0L;
                }

                // Owned means completed or subscribed. reqtype 1 skips this branch, so a purchased
                // item requested with reqtype 1 moves on to the expiry and look-inside checks, and
                // fails with -1 when it has no look-inside.
                if (DRMFree || ((item.isCompletedLocked() || item.isSubscribed()) && reqType != 1)) {
                    resultItem = item;
                    return 1L;
                }
                // Expiry is checked only after the extra, DRM-free and owned cases, so items
                // matched by those cases open whatever ReaderUtils.isExpired would return.
                if (ReaderUtils.isExpired(item)) {
                    return -1L;
                }
                // 立ち読み後、ダウンロード済みの場合
                if (item.hasLookInside() && item.getStatus() == ContentsListStatus.ContentsStatus.LOOKINSIDE_DOWNLOADED) {
                    resultItem = item;
                    return 3L;
                } else if (item.hasLookInside()) {
                    // 立ち読み可能だが未ダウンロードの場合
                    resultItem = item;
                    return 2L;
                }

                return -1L;
            } finally {
                try {
                    // An interrupt from cancel(true) ends the wait early and is only printed. The
                    // value computed in the try block is still returned, but a cancelled task gets
                    // onCancelled instead of onPostExecute.
                    l.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPostExecute(Long aLong) {
            // The spinner from onPreExecute is dismissed for every result.
            progressDialog.dismiss();

            // Code 4 needs seriesCommon, which exists only when setManagers() ran with an
            // Activity context. Without it, a series episode is reported as a load failure.
            if (aLong == -1L || (aLong == 4L && seriesCommon == null)) {
                handler.sendToast(context.getString(R.string.end_function_error_fail_content_load), 0);

                viewerTask = null;
                if (showViewerListener != null) {
                    showViewerListener.onViewerClosed();
                }
                return;
            }

            // Code 4 hands the episode to seriesCommon and clears viewerTask here. Codes 0 to 3
            // leave the clearing to startContent or to the download callbacks it sets up.
            if (aLong == 4L) {
                viewerTask = null;
                seriesCommon.openEpisode(resultItem.contentsId, null);
            } else if (aLong == 0L) {
                // Codes 0 and 1 open the full content and codes 2 and 3 the look-inside version.
                // All four pass isSharable as true, which startContent stores as IsStreaming.
                startContent(resultItem, false, true, startPos, startIndex);
            } else if (aLong == 1L) {
                startContent(resultItem, false, true, startPos, startIndex);
            } else if (aLong == 2L) {
                startContent(resultItem, true, true, startPos, startIndex);
            } else if (aLong == 3L) {
                startContent(resultItem, true, true, startPos, startIndex);
            }
        }

        /**
         * ビューア起動処理
         */
        public final void startContent(MGOnlineContentsListItem item, final boolean isLookInside, boolean isSharable, int viewerStartPos, String aStartIndex) {
            // The field copy is the flag that requestStartViewer and requestOpenContent later send
            // to the handler.
            lookInside = isLookInside;     // フィールドにも保存
            // The viewer options go into the item's extras bundle before the item is handed to
            // StoreUtils, so they travel with the item.
            item.getExtras().putInt("START_POS", viewerStartPos);
            item.getExtras().putString("START_INDEX", aStartIndex);
            item.getExtras().putBoolean("isLookInside", isLookInside);
            item.getExtras().putBoolean("IsStreaming", isSharable);

            if (isLookInside) {
                // A true result from prepareLookInside ends the request here. The task is cleared
                // and the listener gets onViewerClosed without any viewer opening from this
                // method.
                if (StoreUtils.prepareLookInside(context, item, purchaseManager, databaseManager, syncManager, connectionListener,
                        isSharable, item.isComicOrMagazineLocked(), true, fileManager, false)) {
                    viewerTask = null;

                    if (showViewerListener != null) {
                        showViewerListener.onViewerClosed();
                    }
                    return;
                }
            }

            if (!isLookInside) {
                // On the full-content path, a true return ends the request in the same way. On
                // false, the callback decides: result 1 or 2 ends the request with onViewerClosed,
                // and any other result continues with the status test below.
                if (StoreUtils.prepareDownload(context, item, purchaseManager, databaseManager, syncManager, connectionListener,
                        isSharable, item.isComicOrMagazineLocked(), true, true, fileManager, new StoreUtils.StartDownloadResultListener() {
                            @Override
                            public void onResult(int result, MGOnlineContentsListItem downloadStartedContent) {
                                if (result == 1 || result == 2) {
                                    viewerTask = null;
                                    notifyShowViewer(ExtendUriAction.this);
                                    return;
                                }

                                // Items matching status filter 22 get the progress dialog and are
                                // opened later by the observers. Other items open now.
                                if (downloadStartedContent.matchesStatusFilterLocked(22)) {
                                    startDownloadProgress(downloadStartedContent, isLookInside);
                                } else {
                                    StoreUtils.openContent(context, downloadStartedContent, databaseManager, isLookInside, fileManager, purchaseManager, syncManager);
                                    notifyShowViewer(ExtendUriAction.this);
                                }
                                // viewerTask is cleared on every callback path, including the one
                                // that leaves a download dialog up, so a new openViewer is not
                                // blocked while the download runs.
                                viewerTask = null;
                            }
                        }, MGPurchaseContentsManager.PurchaseProcess.NORMAL)) {
                    viewerTask = null;

                    if (showViewerListener != null) {
                        showViewerListener.onViewerClosed();
                    }
                    return;
                }
            }

            if (isLookInside) {
                // After look-inside preparation, the same filter-22 test applies, and the task is
                // cleared in either case.
                if (item.matchesStatusFilterLocked(22)) {
                    progressHandler.showDialog();
                } else {
                    StoreUtils.openContent(context, item, databaseManager, isLookInside, fileManager, purchaseManager, syncManager);
                    notifyShowViewer(ExtendUriAction.this);
                }

                viewerTask = null;
            }
        }

        /**
         * ビューアの起動をハンドラに依頼するメソッド。
         */
        public final void requestStartViewer() {
            // The payload is built before finishTask because finishTask sets contentsItem to null,
            // and the other order would queue a null item. Key 0 holds the item and key 1 the
            // look-inside flag, as handleMessage expects.
            SparseArray<Object> datas = new SparseArray<Object>();
            datas.put(0, contentsItem);
            datas.put(1, lookInside);

            finishTask();

            // finishTask has already removed finishObserver and queued the dialog dismissal, so
            // this queued message is the last step of the request.
            handler.sendContentsAction(datas, 0);
        }

        /**
         * コンテンツを開く処理をハンドラに依頼するメソッド。
         */
        public final void requestOpenContent() {
            // Same order as requestStartViewer, but it queues the store-content code, which opens
            // the item with StoreUtils.openContent.
            SparseArray<Object> datas2 = new SparseArray<Object>();
            datas2.put(0, contentsItem);
            datas2.put(1, lookInside);

            finishTask();

            handler.sendStoreContent(datas2, 0);
        }

        /**
         * Gate for the finish-file branch of finishObserver; it starts out false.
         */
        public boolean ready = false;

        /**
         * ダウンロード進捗ダイアログを表示する。
         */
        public void startDownloadProgress(MGOnlineContentsListItem aItem, boolean aIsLookInside){
            // showDialog also registers downloadObserver, which drives the bar and ends the
            // request when the download reports back.
            progressHandler.showDialog();
        }

        /**
         * 読み込み失敗時の後処理。
         */
        public void onLoadFailed() {
            // Cleans up first, then queues the failure toast and reports onViewerClosed. Because
            // handleMessage runs cancelAll after each message, a toast queued behind another
            // pending message can be dropped before it shows.
            finishTask();
            handler.sendToast(context.getString(R.string.end_function_error_fail_content_load), 0);
            notifyShowViewer(ExtendUriAction.this);
        }

        /**
         * ダウンロード一時停止時の後処理。
         */
        public void onDownloadSuspended() {
            // Same cleanup as onLoadFailed, but with the suspend toast and without notifying the
            // show-viewer listener.
            finishTask();
            handler.sendToast(context.getString(R.string.suspend_download_will_retry_when_upconnoction), 0);
        }

        /**
         * Shared cleanup for the observer and listener exits. It removes finishObserver from the
         * download service manager. The dismissal it posts to the dialog handler fires the dismiss
         * listener, which removes downloadObserver from both managers.
         */
        public final void finishTask() {
            // メンバ変数を空にする
            contentsItem = null;
            // リスナを登録解除する
            downloadServiceManager.deleteObserver(finishObserver);
            // ダウンロードダイアログも消す
            progressHandler.dismissDialog();
            // タスクの終了を宣言する
            viewerTask = null;
        }

        /**
         * コンテンツのダウンロードを開始したあと、進捗ダイアログを処理するためのハンドラ
         */

        private class DownloadProgressDialogHandler extends Handler {

            /**
             * ダウンロードの進捗を表示するためのダイアログ。
             * 初期状態に存在せず、ダウンロードを開始する直前に作成される。
             */
            public ProgressDialog dialog = null;

            /**
             * 進捗ダイアログを初期化し、進捗ダイアログを表示するメソッド。
             */
            public final void showDialog() {
                // Posted at the front of this handler's queue, so it runs before any dismissal or
                // progress update already queued here. The dialog is built once and reused, and
                // each show resets the bar to 0 and registers downloadObserver with both managers.
                this.postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog == null) {
                            dialog = MGDialogManager.createCancelableProgressDialog(context,
                                    context.getString(R.string.end_function_prepare_downloading), true,
                                    new DialogInterface.OnCancelListener() {
                                        public void onCancel(DialogInterface dialog) {
                                            // Cancelling stops the download of the id the task was
                                            // started with. The dismissal that follows a cancel
                                            // then unregisters the observer.
                                            downloadManager.cancelDownload(contentsId);
                                        }
                            });
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                public void onDismiss(DialogInterface dialog) {
                                    // This listener is where downloadObserver is unregistered.
                                    // Nulling the field makes the next showDialog build a new
                                    // dialog.
                                    downloadServiceManager.deleteObserver(downloadObserver);
                                    purchaseManager.deleteObserver(downloadObserver);
                                    progressHandler.dialog = null;
                                }
                            });
                            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            // The bar runs from 0 to 100, and updateProgress values are compared
                            // on that scale.
                            dialog.setMax(100);
                        }

                        dialog.setProgress(0);
                        dialog.show();
                        downloadServiceManager.addObserver(downloadObserver);
                        purchaseManager.addObserver(downloadObserver);
                    }
                });
            }

            /**
             * 進捗ダイアログを消すメソッド。
             */
            public void dismissDialog() {
                // Uses a plain post, so it runs after runnables already queued on this handler,
                // including a showDialog that was posted earlier.
                this.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
            }

            /**
             * 進捗ダイアログの進捗を更新するメソッド。
             * @param aProgress 新しい進捗値
             */
            public void updateProgress(final int aProgress) {
                this.post(new Runnable() {
                    @Override
                    public void run() {
                        // Progress only moves forward, and only on a visible dialog. For example,
                        // with the bar at 40 an update to 30 is skipped and one to 55 is applied;
                        // updates that arrive before showDialog has run are dropped.
                        if (dialog != null && dialog.isShowing() && dialog.getProgress() < aProgress) {
                            dialog.setProgress(aProgress);
                        }
                    }
                });
            }
        }
    }
    /**
     * notifyShowViewer and the failure branches call onViewerClosed. Nothing in this class calls
     * onViewerHidden.
     */
    public interface ShowViewerInterface {
        void onViewerClosed();
        void onViewerHidden();
    }

    /**
     * Screen-opening callbacks supplied by the host through setExtendActionInterface.
     * openStoreSearch, openWorksScreen, openBookShelf and openNews return the listener's boolean,
     * while the handler ignores the results of the screens it opens.
     */
    public interface ExtendActionInterface {
        /** 検索トップ画面を開く */
        boolean openSearchTopScreen();
        /** 検索結果画面を開く */
        void openSearchResultScreen(String search, String wording);
        /** コンテンツ詳細画面を開く */
        void openContentsDetailScreen(String contentsId);
        /** 作品（シリーズ）画面を開く */
        boolean openSeriesScreen(String uri, String workIdToken, String sort);
        /** 本棚を開く */
        boolean openShelfScreen();
        /** 特集コレクション（データ検索）の画面を開く */
        void openSpecialCollectionScreen();
        /** 続刊の一覧を開く */
        void openSequelContentsScreen(String itemId, String wording);
        /** タググループの作品一覧を開く */
        void openTagGroupScreen(String tagGroupName, String tagValue, String wording);
        boolean openSerialScreen(String aUri);
        boolean openAuthorScreen(String aUri);
        boolean openWallScreen(String aUri);
        boolean openRewardDetailScreen(String aUri);
        boolean openAnyWallScreen(String aUri);
        boolean openEnqueteScreen(String aUri);
        void openDetailScreenBySubscriptionId(String aUri);
        boolean openExternalApp(String aUri);
        void openStoreSearchSeriesScreen(String aUri);
        /** お知らせ一覧を開く */
        boolean openNewsListScreen();
    }

    private interface PrepareToShowFreeEpisodeListener {
    }

    /**
     * Used to start activities, fetch strings and build dialogs. setManagers and the bonus-coin
     * notice behave differently when it is an Activity.
     */
    public final Context context;

    /**
     * The last toast shown by the handler, cancelled before the next one appears.
     */
    public Toast toast;

    /**
     * Shown by OpenViewerTask.onPreExecute and dismissed in onPostExecute. openViewer keeps a
     * second task from overwriting it by refusing to start while viewerTask is set.
     */
    public ProgressDialog progressDialog = null;

    /**
     * Created in the constructor, so its messages run on the thread that constructed this object.
     */
    public final ExtHandler handler;

    /**
     * Non-null while an open-viewer request is running, and openViewer returns early while it is
     * set. The task's terminal branches and finishTask set it back to null.
     */
    public AsyncTask<Void, Long, Long> viewerTask = null;

    /**
     * May stay null. Most delegating paths check it and either skip the action or return false
     * when it is missing.
     */
    public ExtendActionInterface actionListener = null;


    /**
     * Used by the actions and by OpenViewerTask. These stay null until setManagers runs, so that
     * call must come before openViewer, openLastBook or openAccountAuthScreen.
     */
    public MGPurchaseContentsManager purchaseManager;
    public MGDatabaseManager databaseManager;
    public MGDownloadManager downloadManager;
    public MGDownloadServiceManager downloadServiceManager;
    public MGFileManager fileManager;
    public MGAccountManager accountManager;
    public SyncManager syncManager;
    /**
     * This stays null unless setManagers() runs with an Activity context.
     */
    public SeriesCommon seriesCommon = null;
    public CoinManager coinManager;
    /**
     * Receives onViewerClosed when a viewer request ends. setShowViewerListener also passes it on
     * to seriesCommon.
     */
    public ShowViewerInterface showViewerListener = null;

    public void setExtendActionInterface(ExtendActionInterface aListener) {
        actionListener = aListener;
    }

    /**
     * ビューアを閉じたことを通知する際に呼ばれる
     */
    public static void notifyShowViewer(ExtendUriAction action) {
        // Takes the instance explicitly, and the inner classes pass ExtendUriAction.this. A null
        // listener makes the call do nothing.
        if (action.showViewerListener != null) {
            action.showViewerListener.onViewerClosed();
        }
    }

    /**
     * 直前に使用した電子書籍を開く
     */
    @Override
    public boolean openLastBook(String destination) {
        String contentsId = databaseManager.getLastOpenedContentId();

        if (contentsId == null) {
            // 存在しない場合は感知しない
            return false;
        }

        // destination is passed on so that openViewer can read its reqtype. The null start index
        // makes the viewer start position -1.
        return openViewer(destination, contentsId, null);
    }

    @Override
    public boolean openNetAd(String contents, String host) {
        return false;
    }

    @Override
    public boolean openWallpaper(String contents) {
        // The contents argument is ignored, and the wallpaper screen opens through the handler.
        handler.sendWallpaper(0);
        return true;
    }

    @Override
    public boolean openGame(String contents, String host) {
        // Always requests the first game in the resource list, whatever contents and host hold.
        handler.sendGame(0, 0);
        return true;
    }

    @Override
    public boolean openContentsList(String destination) {
        return false;
    }

    @Override
    public boolean openPvList(String destination) {
        return false;
    }

    @Override
    public boolean openStoreContent(String destination, String loginProducts) {
        // loginProducts is used as the contents id and opens the contents detail screen, not the
        // viewer.
        handler.sendOpenBook(loginProducts, 0);
        return true;
    }

    @Override
    public boolean openStoreSearch(String destination, String word,
                                   String sort) {
        // A null word opens the search top and returns the listener's result. Otherwise sort is
        // passed as the second argument of openSearchResultScreen and the method returns true.
        if(word == null) {
            return actionListener.openSearchTopScreen();
        } else {
            actionListener.openSearchResultScreen(word, sort);
        }
        return true;
    }

    @Override
    public boolean openViewer(String destination, String contentsId, String startIndex) {

        // One request at a time: while a task is running, further calls return true without
        // starting anything.
        if (viewerTask != null) {
            return true;
        }

        // startIndex is parsed into the numeric start position, which is -1 when absent or
        // non-numeric; for example 12 gives 12 and abc gives -1. The raw string is passed on as
        // well.
        Integer viewerStartPos = -1;
        if(startIndex != null) {
            try {
                viewerStartPos = Integer.valueOf(startIndex);
            } catch(NumberFormatException e) {
                e.printStackTrace();
                viewerStartPos = -1;
            }
        }

        // reqtype comes from the destination URI's query and defaults to 0. Only the value 1
        // changes doInBackground's result, by skipping the owned-content branch.
        String reqtype = Uri.parse(destination).getQueryParameter("reqtype");
        if (reqtype == null) {
            reqtype = "0";
        }

        // viewerTask is assigned before execute because doInBackground treats a null viewerTask as
        // cancelled, and the spinner's cancel listener reaches the task through this field.
        viewerTask = new OpenViewerTask(context, contentsId, viewerStartPos, startIndex, Integer.valueOf(reqtype));
        viewerTask.execute((Void) null);
        return true;
    }

    @Override
    public boolean openDial(String destination) {
        return false;
    }

    @Override
    public boolean openMailer(String destination) {
        return false;
    }

    @Override
    public boolean openItunes(String destination) {
        return false;
    }

    @Override
    public boolean openYoutube(String destination) {
        return false;
    }

    @Override
    public boolean openAccountAuthScreen(String aUri) {
        // When an account is already signed in, only an already-signed-in message dialog appears,
        // and the result is still true.
        if (accountManager.getLoginAccount() != null) {
            MGDialogManager.showMessageDialog(context, context.getString(R.string.already_signin),
                    context.getString(R.string.MGV_DLG_LABEL_OK), null);
            return true;
        }


        Intent intent = new Intent();
        intent.setClass(context, AccountAuthActivity.class);
        intent.putExtra("intentextra_start_scene", "com-access-signin");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The email query parameter is forwarded even when absent, in which case the extra is
        // null.
        Uri uri = Uri.parse(aUri);
        String email = uri.getQueryParameter("email");

        intent.putExtra("email", email);

        // A missing activity is only printed, and the method still returns true.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public boolean openOpinionBox(String destination) {
        Intent intent = new Intent(context, OpinionBox.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean openInquiryForm(String destination) {
        // category comes from the destination query and is null when absent.
        String category = Uri.parse(destination).getQueryParameter("category");
        Intent intent = new Intent(context, InquiryForm.class);
        intent.putExtra("category_id", category);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean openRegisterScreen(String aUri) {
        Intent intent = new Intent(context, AccountAuthActivity.class);
        intent.putExtra("intentextra_start_scene", "com-access-register");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean openCoinPurchaseScreen(String aUri) {
        Intent intent = new Intent(context, CoinPurchaseActivity.class);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * The handler is created here, which binds it to the constructing thread's looper. The
     * managers arrive later through setManagers.
     */
    public ExtendUriAction(Context context) {
        this.context = context;
        handler = new ExtHandler();
    }

    @Override
    public boolean openSerialScreen(String aUri) {
        handler.sendSerial(aUri, 0);
        return true;
    }

    @Override
    public boolean openAuthorScreen(String aUri) {
        handler.sendAuthor(aUri, 0);
        return true;
    }

    @Override
    public boolean openMarket(String destination) {
        handler.sendView(destination, 0);
        return true;
    }

    @Override
    public boolean openWorksSearchScreen(String aUri) {
        Intent seriesList = new Intent(context, SeriesBrowseActivity.class);
        seriesList.putExtra("show_search_bar", true);

        Uri uri = Uri.parse(aUri);
        // initial is forwarded only when present and non-empty; otherwise no series_initial extra
        // is set.
        String initial = uri.getQueryParameter("initial");
        if (initial != null && !initial.isEmpty()) {
            seriesList.putExtra("series_initial", initial);
        }

        try {
            context.startActivity(seriesList);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean openWorksScreen(String aUri) {
        // Without a listener false is returned. Otherwise the work_id and sort values from the URI
        // are passed and the listener's result is returned.
        if (actionListener == null) {
            return false;
        }

        Uri uri = Uri.parse(aUri);
        String paramTitle = uri.getQueryParameter("work_id");
        String sort = uri.getQueryParameter("sort");
        return actionListener.openSeriesScreen(aUri, paramTitle, sort);
    }

    @Override
    public boolean openReward(String aUri) {
        // openReward and openWallScreen both queue the wall code, so they act the same way.
        handler.sendWall(aUri, 0);
        return true;
    }

    @Override
    public boolean openWallScreen(String aUri) {
        handler.sendWall(aUri, 0);
        return true;
    }

    @Override
    public boolean openRewardVideo(String aUri, String spotId, String unitValue, String aAdId) {
        // An empty or null unitValue returns false before any ad is loaded. Otherwise it is parsed
        // as an int and passed to CoinAdstirVideo along with the ad id.
        if (TextUtils.isEmpty(unitValue)) {
            return false;
        }
        int value = Integer.parseInt(unitValue);
        if (context != null) {
            CoinAdstirVideo coinAdstirVideo = new CoinAdstirVideo(context, aAdId, value);
            // Each call gets its own transparent progress dialog. It is shown on onStart when not
            // already visible and dismissed on onStop, and onReward does nothing here.
            final Dialog mProgressDialog = MGDialogManager.createCustomThemeProgressDialog(context);
            mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            coinAdstirVideo.loadAdstirVideo(new CoinAdstirVideo.CallBackVideoRewardListener() {
                @Override
                public void onStart() {
                    if(mProgressDialog != null && !mProgressDialog.isShowing()){
                        mProgressDialog.show();
                    }
                }

                @Override
                public void onStop() {
                    if(mProgressDialog != null){
                        mProgressDialog.dismiss();
                    }
                }

                @Override
                public void onReward() {

                }
            });
        }
        return true;
    }

    @Override
    public boolean openAdStirAdExchangeVideo(String aUri) {
        if (context != null) {
            // Same dialog handling as openRewardVideo, but the whole URI goes to loadRewardedVideo
            // and there is no unit value check.
            CoinAdstirVideo coinAdstirVideo = new CoinAdstirVideo(context);
            final Dialog mProgressDialog = MGDialogManager.createCustomThemeProgressDialog(context);
            mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            coinAdstirVideo.loadRewardedVideo(aUri, new CoinAdstirVideo.CallBackVideoRewardListener() {
                @Override
                public void onStart() {
                    if(mProgressDialog != null && !mProgressDialog.isShowing()){
                        mProgressDialog.show();
                    }
                }

                @Override
                public void onStop() {
                    if(mProgressDialog != null){
                        mProgressDialog.dismiss();
                    }
                }

                @Override
                public void onReward() {

                }
            });
        }
        return true;
    }

    @Override
    public boolean openRewardDetailScreen(String aUri) {
        handler.sendRewardDetail(aUri, 0);
        return true;
    }

    @Override
    public boolean openAnyWallScreen(String aUri) {
        handler.sendAnyWall(aUri, 0);
        return true;
    }

    @Override
    public boolean openEnqueteScreen(String aUri) {
        handler.sendEnquete(aUri, 0);
        return true;
    }

    @Override
    public boolean openDetailScreenBySubscriptionId(String aUri) {
        handler.sendDetailBySubscription(aUri, 0);
        return true;
    }

    @Override
    public boolean openVideo(String destination) {
        handler.sendVideo(destination, 0);
        return true;
    }

    @Override
    public boolean openWebView(String destination) {
        handler.sendWebView(destination, 0);
        return true;
    }

    @Override
    public boolean openExternalApp(String aUri) {
        handler.sendExternalApp(aUri, 0);
        return true;
    }

    @Override
    public boolean openBrowser(String destination) {
        return false;
    }

    @Override
    public boolean notifyCustomEventCompleteForBonusCoin(final String aTag, final String aCode, final String aName) {
        // Granting needs an Activity; any other context logs an error and returns false.
        if (!(context instanceof Activity)) {
            Log.e("PUBLIS",
                    "ExtendUriAction:notifyCustomEventCompleteForBonusCoin() mContext is not Activity");
            return false;
        }
        final Activity activity = (Activity) context;

        // A missing code or name counts as handled: true is returned and no coin is granted.
        if (aCode == null || aCode.isEmpty() || aName == null || aName.isEmpty()) {
            return true;
        }

        // The tag is not passed to grantBonusCoin and is kept only for the retry call.
        CoinBonusEventTools.instance.grantBonusCoin(
                activity,
                coinManager,
                null,
                aCode,
                aName,
                new CoinManager.NotificationForBonusCoinListener() {
                    @Override
                    public void onNotificationForBonusCoin(CoinManager.CoinManagerResponse response, CoinInfo coinInfo, List<CoinHistory> coinHistories) {
                        // An offline failure resends the same notice a few seconds later, while the
                        // activity stays open.
                        if (response.getResult()== CoinManager.CoinManagerResult.RESULT_FAILED_OFFLINE && !activity.isFinishing()) {
                            // オフラインで失敗した場合は再試行
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Each retry runs this method again, so it can schedule
                                    // another retry 5000 ms later for as long as the result stays
                                    // offline.
                                    notifyCustomEventCompleteForBonusCoin(aTag, aCode, aName);
                                }
                            }, 5000);
                        }
                    }
                }
        );
        return true;
    }

    @Override
    public boolean openNews(String uri) {
        // False when there is no listener or when the listener declines to open the news list.
        if (actionListener == null || !actionListener.openNewsListScreen()) {
            return false;
        }

        return true;
    }

    //本棚へ
    @Override
    public boolean openBookShelf(String destination) {
        // Returns the listener's result, or false when there is no listener.
        if (actionListener == null) {
            return false;
        }

        if (!actionListener.openShelfScreen()) {
            return false;
        }

        return true;
    }

    @Override
    public boolean openSearchTop(String aUri) {
        // The search top URI opens the search top screen through the handler; the URI is only
        // checked for presence.
        handler.sendRefresh(aUri, 0);
        return true;
    }

    //キーワード検索
    @Override
    public boolean openDataSearch(String destination) {
        // Returns true even when no listener is set and nothing opens.
        if (actionListener != null) {
            actionListener.openSpecialCollectionScreen();
        }
        return true;
    }

    // 特殊コレクション画面へ遷移
    @Override
    public boolean openCollectionSpecial(String featureCategoryTokenId) {
        // featureCategoryTokenId goes in the FEATURE_ID extra with SINGLE_TOP. The method returns
        // false whether or not the activity started.
        Intent intent = new Intent(context, SpecialCollectionActivity.class);
        intent.putExtra("FEATURE_ID", featureCategoryTokenId);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    //特集コレクション画面へ遷移
    @Override
    public boolean openCollectionRelated(String destination, String featureCategoryTokenId) {
        // featureCategoryTokenId goes in the feature_id extra, and destination is not used.
        Intent intent = new Intent(context, SpecialCollectionRelatedActivity.class);
        intent.putExtra("feature_id", featureCategoryTokenId);
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean openStoreSequelContent(String destination,
                                          String loginProducts, String contentsName) {
        if(actionListener != null) {
            // loginProducts and contentsName become the item id and the wording of the sequel
            // list. True is returned even when there is no listener.
            actionListener.openSequelContentsScreen(loginProducts, contentsName);
        }
        return true;
    }

    @Override
    public boolean openStoreSearchSeriesScreen(String aUri) {
        handler.sendStoreSearchSeries(aUri, 0);
        return true;
    }

    // 特集コレクション一覧画面へ遷移
    @Override
    public boolean openSpecialCollectionList(String destination, String tagGroupName, String featureCategoryTokenId, String isMinimum, String firstCharacter) {
        // All four values go in as string extras, null ones included.
        Intent intent = new Intent(context, SpecialCollectionListActivity.class);
        intent.putExtra("extra_tag_group_name", tagGroupName);
        intent.putExtra("extra_feature_category_token_id", featureCategoryTokenId);
        intent.putExtra("extra_is_minimum", isMinimum);
        intent.putExtra("extra_first_character", firstCharacter);
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean openStoreTag(String url, String tagGroupName, String tagName, String featureCategoryTokenId) {
        if (actionListener != null) {
            // tagName is passed as the tag value and featureCategoryTokenId as the wording.
            actionListener.openTagGroupScreen(tagGroupName, tagName, featureCategoryTokenId);
        }
        return true;
    }

    @Override
    public boolean openMinigame(String destiantion) {
        // An empty or null destination returns false. Any other destination opens the browser with
        // the withUdid flag through the handler.
        if (TextUtils.isEmpty(destiantion)) {
            return false;
        }

        handler.sendBrowserWithUdid(destiantion, 0);
        return true;
    }
    @Override
    public boolean openVuforiaScreen(String destiantion) {
        // The handler later parses this string as a URI and reads its url and id parameters after
        // the camera permission check.
        if (TextUtils.isEmpty(destiantion)) {
            return false;
        }
        handler.sendVuforia(destiantion, 0);
        return true;
    }

    /**
     * 各Actionの中で必要なManagerを保持する。
     */
    public void setManagers(MGPurchaseContentsManager purchaseContentsManager, MGDatabaseManager databaseManager,
                             MGDownloadManager downloadManager, MGDownloadServiceManager downloadServiceManager,
                             MGFileManager fileManager, MGAccountManager accountManager, SyncManager syncManager,
                             CoinManager coinManager) {
        // Must run before any manager-backed action. Calling it again replaces every manager and,
        // with an Activity context, builds a new seriesCommon.
        this.purchaseManager = purchaseContentsManager;
        this.databaseManager = databaseManager;
        this.downloadManager = downloadManager;
        this.downloadServiceManager = downloadServiceManager;
        this.fileManager = fileManager;
        this.accountManager = accountManager;
        this.syncManager = syncManager;
        this.coinManager = coinManager;

        // Activityのcontextがあるときのみインスタンス作成
        if (context instanceof Activity) {
            seriesCommon = new SeriesCommon((Activity)context, this.databaseManager, this.purchaseManager,
                    this.syncManager, this.downloadServiceManager, this.downloadManager, this.fileManager, this.coinManager, null);
            // seriesCommon receives the current showViewerListener here, so the listener may be
            // set before or after this call.
            seriesCommon.setShowViewerListener(showViewerListener);
        }
    }

    public void setShowViewerListener(ShowViewerInterface aListener) {
        this.showViewerListener = aListener;

        // Forwarding keeps seriesCommon in step when the listener changes after setManagers.
        if (this.seriesCommon != null) {
            this.seriesCommon.setShowViewerListener(this.showViewerListener);
        }
    }
}
