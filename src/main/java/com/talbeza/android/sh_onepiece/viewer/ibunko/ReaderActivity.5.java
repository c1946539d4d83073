package com.talbeza.android.sh_onepiece.viewer.ibunko;

import com.talbeza.android.util.DebugLogger;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;
import androidx.core.content.ContextCompat;

import com.talbeza.android.ibunko.Config;
import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.app.CustomActivity;
import com.talbeza.android.sh_onepiece.common.ChapterUtils;
import com.talbeza.android.sh_onepiece.common.LastReadContentInfo;
import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadServiceManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.NetworkConnection;
import com.talbeza.android.sh_onepiece.common.ObserverNotificationInfo;
import com.talbeza.android.sh_onepiece.common.PpvManager;
import com.talbeza.android.sh_onepiece.common.PpvRights;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.common.util.ActivitySettingUtils;
import com.talbeza.android.sh_onepiece.external_app.ExternalAppUtils;
import com.talbeza.android.sh_onepiece.series.SeriesScreenActivity;
import com.talbeza.android.sh_onepiece.store.SeriesListActivity;
import com.talbeza.android.sh_onepiece.sync.SyncConfig;
import com.talbeza.android.sh_onepiece.sync.SyncManager;
import com.talbeza.android.sh_onepiece.util.BookInfoUtils;
import com.talbeza.android.sh_onepiece.viewer.common.ActivityOrientationController;
import com.talbeza.android.sh_onepiece.viewer.common.BookMarkListItem;
import com.talbeza.android.sh_onepiece.viewer.common.ContentBuyDlg;
import com.talbeza.android.sh_onepiece.viewer.common.EndFunction;
import com.talbeza.android.sh_onepiece.viewer.common.EndFunctionUtils;
import com.talbeza.android.sh_onepiece.viewer.common.IndexDialog;
import com.talbeza.android.sh_onepiece.viewer.common.SettingViewerActivity;
import com.talbeza.android.sh_onepiece.viewer.common.ViewerUtil;
import com.talbeza.android.sh_onepiece.widget.CustomProgressBarLayout;
import com.talbeza.android.sh_onepiece.widget.TapAreaIndicator;
import com.talbeza.android.util.AnimationUtils;
import com.talbeza.android.util.ViewUtil;
import com.talbeza.bookreader.BookPageView;
import com.talbeza.bookreader.CustomViewListener;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;

public class ReaderActivity extends CustomActivity {
    /**
     * These are built with new String, so each is a distinct instance, and matching against them
     * must use equals rather than ==.
     */
    public static final String ACTION_CLOSE_ACTIVITY = new String("com.talbeza.android.sh_onepieceReaderActivity.ACTION_CLOSE_ACTIVITY");
    public static final String ACTION_DETECT_EMPTY_SPACE = new String("com.talbeza.android.sh_onepieceReaderActivity.ACTION_DETECT_EMPTY_SPACE");
    public static final String ACTION_DETECT_BAD_CONTENT = new String("com.talbeza.android.sh_onepieceReaderActivity.ACTION_DETECT_BAD_CONTENT");
    public Button actionButton;
    public String contentPath;
    public AlertDialog currentDialog;
    public boolean finishedFlag;
    public ViewAnimator viewAnimator;
    public MGOnlineContentsListItem contentsItem;
    public PBApplication application;
    public MGDatabaseManager databaseManager;
    public MGPurchaseContentsManager purchaseContentsManager;
    public MGDownloadServiceManager downloadServiceManager;
    public MGDownloadManager downloadManager;
    public NetworkConnection networkConnection;
    public PpvManager ppvManager;
    public SyncManager syncManager;
    public BookPageView bookPageView;
    public volatile EndFunctionUtils endFunctionUtils;
    public Runnable pendingRunnable;
    public Context context;
    public ActivityOrientationController orientationController;
    public View customView;
    public CustomProgressBarLayout progressBarLayout;
    public TextView pageTextView;
    public SeekBar seekBar;
    public Observer downloadObserver;
    public ProgressBar seekProgressBar;
    public BookInfoUtils.PageDirection pageDirection;
    public int shortDelay = 500;
    public int longDelay = 2000;
    public View overlayView = null;
    public TapAreaIndicator tapAreaIndicator = null;
    public boolean menuShown = false;
    public ContentBuyDlg contentBuyDialog = null;
    public PageSwitcherDialogInterface pageSwitcherDialog = null;
    public boolean isPpvContent;
    public boolean allowNativeScheme;
    public boolean pendingRestore;
    public boolean isReloading;
    public boolean contentChanged;
    public final Handler handler;
    public final HashMap<String, ImageView> imageViewCache;
    public volatile boolean isAdEnabled;
    public volatile boolean isLookInside;
    public volatile EndFunction endFunction;
    public boolean contentCheckDone;
    public CustomViewListener customViewListener;
    public ReaderMenuGenerator menuGenerator;
    public final Observer networkObserver;
    public final ArrayList<String> historyList;
    public ExecutorService executor;

    /**
     * Every path returns false. The swipe page, menu hiding and drawer closing run first, for any
     * item id, including ones not handled below.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item_) {
        showNextSwipePage();
        scheduleHideMenu();
        closeDrawerIfOpen();
        switch (item_.getItemId()) {
            case R.id.reader_reload:
                // When offline, only a toast is shown. No observer is added and no download is
                // started.
                if (MGConnectionManager.isOffline()) {
                    Toast toast = Toast.makeText(context,
                            getString(R.string.connect_error_msg), Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                }
                // If this content is already downloading, a second download is not started.
                if (downloadServiceManager.isDownloading(contentsItem.contentsId)) {
                    break;
                }
                progressBarLayout.show();
                seekProgressBar.setVisibility(View.VISIBLE);
                // While reloading, the seek bar is emptied and disabled. Only the notification
                // handled in case 1 of the observer restores its maximum, its progress and its
                // enabled state.
                seekBar.setMax(0);
                seekBar.setEnabled(false);
                reinflateMenuView();
                isReloading = true;
                // The observer is registered before startDownload below, so the first
                // notifications for this download are not missed. It is also kept in
                // downloadObserver.
                downloadServiceManager.addObserver(downloadObserver = new Observer() {
                    @Override
                    public void update(Observable observable, Object data) {
                        ObserverNotificationInfo info = (ObserverNotificationInfo) data;
                        // Every observer of the download service receives all notification types.
                        // Anything that is not a downloading notification is dropped here.
                        if (info.type != ObserverNotificationInfo.ObserverType.DOWNLOADING_OBSERVER) {
                            return;
                        }
                        ObserverNotificationInfo.DownloadingInfo downloadingInfo = info.downloadingInfo;
                        ObserverNotificationInfo.DownloadingInfo.NotifyType notifyType = downloadingInfo.notifyType;
                        // Downloads of other contents share the same service and are ignored.
                        if (!downloadingInfo.contentId.equals(
                                ReaderActivity.getContentsItem(ReaderActivity.this).contentsId)) {
                            return;
                        }
                        // 通知種別は列挙の並び順で判定する
                        switch (notifyType.ordinal()) {
                            case 0:
                                ReaderActivity.this.postDownloadingMessage(7, info.downloadingInfo);
                                break;
                            case 1:
                                // The seek bar, menu and progress layout are restored only through
                                // the handler. The postDownloadingMessage call that follows is not
                                // wrapped this way.
                                ReaderActivity.this.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        int currentPage = ReaderActivity.getCurrentIndex(ReaderActivity.this);
                                        int totalPageCount = ReaderActivity.getBookPageView(ReaderActivity.this)
                                                .getTotalPageCount();
                                        ReaderActivity.getSeekProgressBar(ReaderActivity.this).setVisibility(View.GONE);
                                        ReaderActivity.getSeekBar(ReaderActivity.this).setEnabled(true);
                                        ReaderActivity.getSeekBar(ReaderActivity.this)
                                                .setMax(Math.max(0, totalPageCount - 1));
                                        if (ReaderActivity.this.isRightToLeft()) {
                                            // In right-to-left books the seek bar runs backwards.
                                            // With 10 pages, page 3 gives progress 7, page 10
                                            // gives 0 and page 1 gives 9, which is the maximum.
                                            ReaderActivity.getSeekBar(ReaderActivity.this)
                                                    .setProgress(totalPageCount - currentPage);
                                        } else {
                                            // In left-to-right books, 1-based page numbers map to
                                            // 0-based progress. With 10 pages, page 1 gives 0 and
                                            // page 10 gives 9.
                                            ReaderActivity.getSeekBar(ReaderActivity.this).setProgress(currentPage - 1);
                                        }
                                        ReaderActivity.showViewMenu(ReaderActivity.this, currentPage);
                                        ReaderActivity.getProgressBarLayout(ReaderActivity.this).hide();
                                        ReaderActivity.setResumeSuppressed(ReaderActivity.this, false);
                                    }
                                });
                                ReaderActivity.this.postDownloadingMessage(7, info.downloadingInfo);
                                // The observer stays registered across notifications and removes
                                // itself only once the remaining count reaches 0. Here this is the
                                // observer, not the activity.
                                if (info.downloadingInfo.remainingCount == 0) {
                                    ReaderActivity.getDownloadServiceManager(ReaderActivity.this).deleteObserver(this);
                                }
                                break;
                            case 2:
                                ReaderActivity.this.postDownloadingMessage(12, info.downloadingInfo);
                                break;
                            case 3:
                                ReaderActivity.this.postDownloadingMessage(11, info.downloadingInfo);
                                break;
                            default:
                                DebugLogger.logValue("ReaderActivity:error unknown notifyType", notifyType, "PUBLIS");
                                break;
                        }
                    }
                });
                downloadManager.startDownload(contentsItem.contentsId, contentsItem.getDownloadTarget());
                break;
            case R.id.reader_index:
            case R.id.reader_contents:
                // 目次を開く
                if (bookPageView.isAnalyzing()) {
                    Toast toast = Toast.makeText(context,
                            getString(R.string.bookmark_cannot_save), Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    IndexDialog dialog = new IndexDialog(context, contentsItem, new IndexDialog.ActionCallback() {
                        @Override
                        public void notifyItemSelected(int pageId) {
                        }
                    }, syncManager);
                    dialog.setListener(new IndexDialog.EventCallback() {
                        @Override
                        public void onLoaded(boolean result) {
                        }
                    });
                    // Failures while showing the dialog close the viewer instead of propagating
                    // from the menu callback.
                    try {
                        dialog.show();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        closeViewer();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        closeViewer();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                        closeViewer();
                    } catch (InflateException e) {
                        e.printStackTrace();
                        closeViewer();
                    }
                }
                break;
            case R.id.reader_rot_ctrl:
                // Screen Rotation
                orientationController.toggleRotationLock();
                break;

            case R.id.reader_bookmark:
                // Bookmark
                if (bookPageView.isAnalyzing()) {
                    Toast toast = Toast.makeText(context,
                            getString(R.string.bookmark_cannot_save), Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    Intent intent = new Intent();
                    intent.setPackage(getPackageName());
                    intent.setClass(this, EpubBookMarkDialog.class);
                    try {
                        startActivityForResult(intent, 0);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        closeViewer();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        closeViewer();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                        closeViewer();
                    } catch (InflateException e) {
                        e.printStackTrace();
                        closeViewer();
                    }
                }
                break;

            case R.id.reader_setting:
                // 設定
                if (bookPageView.isAnalyzing()) {
                    Toast toast = Toast.makeText(context,
                            getString(R.string.bookmark_cannot_save), Toast.LENGTH_SHORT);
                    toast.show();
                    // When refused, this returns before the second scheduleHideMenu call further
                    // down.
                    return false;
                }

                Intent settingIntent = new Intent();

                settingIntent.setClass(this, SettingViewerActivity.class);

                EnumSet<BookInfoUtils.FileMode> keyFileModes = EnumSet.of(
                        BookInfoUtils.FileMode.FILEMODE_EPUB,
                        BookInfoUtils.FileMode.FILEMODE_EPUB_EACH_ENC
                );

                // EPUB and EPUB_EACH_ENC use the novel settings, and the fixed-layout family uses
                // the fixed-layout settings. EPUB3 picks between them by category, and all other
                // modes use the generic settings.
                BookInfoUtils.FileMode fileMode = BookInfoUtils.getFileMode(contentsItem, contentsItem.readPages);
                if (keyFileModes.contains(fileMode)) {
                    settingIntent.putExtra("data", R.xml.setting_viewer_epub_novel_top);
                } else if (fileMode == BookInfoUtils.FileMode.FILEMODE_EPUB_FIXEDLAYOUT
                        || fileMode == BookInfoUtils.FileMode.FILEMODE_EPUB_OMF
                        || fileMode == BookInfoUtils.FileMode.FILEMODE_EPUB_TEXT_FIXEDLAYOUT
                        || fileMode == BookInfoUtils.FileMode.FILEMODE_EPUB_JPEG_OMF
                        || fileMode == BookInfoUtils.FileMode.FILEMODE_EPUB_JPEG_FIXEDLAYOUT
                        ) {
                    settingIntent.putExtra("data", R.xml.setting_viewer_epub_fixedlayout_top);
                } else if (fileMode == BookInfoUtils.FileMode.FILEMODE_EPUB3) {
                    if (BookInfoUtils.getCategory(contentsItem) == BookInfoUtils.Category.NOVEL) {
                        settingIntent.putExtra("data", R.xml.setting_viewer_epub_novel_top);
                    } else {
                        settingIntent.putExtra("data", R.xml.setting_viewer_epub_fixedlayout_top);
                    }
                } else {
                    settingIntent.putExtra("data", R.xml.setting_viewer_top);
                }

                settingIntent.putExtra("asDialog", true);
                settingIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                try {
                    startActivity(settingIntent);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    closeViewer();
                    // Each failure exits with break, which skips the scheduleHideMenu call after
                    // launch.
                    break;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    closeViewer();
                    break;
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                    closeViewer();
                    break;
                } catch (InflateException e) {
                    e.printStackTrace();
                    closeViewer();
                    break;
                }

                scheduleHideMenu();
                break;

            case R.id.share:
                String content_name = this.contentsItem.getTitleFallback();
                Bitmap thumbnail = this.contentsItem.getCoverBitmapNoFallback();
                String url = getString(R.string.share_app_store_url_for_viewer)
                        + contentsItem.contentsId;
                // 文言は固定のものと動的に入れ替わるものとがあるため以下の様に生成する
                String dynamicWord = DebugLogger.join(getString(R.string.share_msg_start),
                        content_name, getString(R.string.share_msg_end));
                String dynamicMsg = DebugLogger.join(dynamicWord, "\n", url);
                final String msgText = dynamicMsg;
                final Context ctx = this;

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                TextView shareTitle = new TextView(ctx);

                shareTitle.setText(getString(R.string.series_share_dialog_title_text));
                shareTitle.setTextColor(ContextCompat.getColor(ctx, R.color.dark_text_color_primary));
                shareTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                // The padding is in sp units scaled to pixels and truncated by the int cast. A
                // scaledDensity of 2.0 gives 48 on the left and 32 at the top and bottom.
                shareTitle.setPadding((int) (24 * getResources().getDisplayMetrics().scaledDensity)
                        , (int) (16 * getResources().getDisplayMetrics().scaledDensity)
                        , 0
                        , (int) (16 * getResources().getDisplayMetrics().scaledDensity));

                builder.setCustomTitle(shareTitle);

                builder.setItems(R.array.default_share_sns, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ExternalAppUtils.share(ctx, thumbnail, msgText);
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.show();
                // The title divider is looked up by resource name and may not exist, hence the
                // null check.
                View dividerView = alertDialog.findViewById(alertDialog.getContext().getResources()
                        .getIdentifier("android:id/titleDivider", null, null));
                if (dividerView != null) {
                    dividerView.setBackgroundColor(ContextCompat.getColor(
                            this, R.color.dividers));
                }
                // Style and size are applied to the dialog that show() returned.
                MGDialogManager.applyDialogStyle(alertDialog);
                MGDialogManager.applyDialogSize(alertDialog, this);

                break;
            case R.id.reader_tweet:
                ExternalAppUtils.share(context, null, "twitter");
                scheduleHideMenu();
                break;
            case R.id.reader_pages:
                showPageSwitcherDialog();
                break;
            case R.id.all_tale:
                String seriesTitle = contentsItem.getExtraText1();
                String workToken = contentsItem.getExtraText4();
                Intent listIntent = new Intent();
                listIntent.setClass(this, SeriesListActivity.class);
                listIntent.putExtra("title", seriesTitle);
                listIntent.putExtra("KEY_WORK_ID_TOKEN", workToken);
                listIntent.putExtra("from_content_id",
                        contentsItem.contentsId);
                listIntent.putExtra("from_content_title", contentsItem.getTitleFallback());
                listIntent.putExtra("from_viewer", true);
                boolean inPPVContent = isPpvContent;
                // The PPV flag is passed only for PPV content that cannot be purchased.
                if (inPPVContent && !contentsItem.isAvailableForPurchase()) {
                    listIntent.putExtra("viewing_ppv_content", true);
                }
                // Request code 1 marks the series list. The bookmark dialog uses 0.
                startActivityForResult(listIntent, 1);

                break;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();

        // This is set on every pause, before the finishedFlag check.
        this.isAdEnabled = true;

        // These are paused before the early return, so each resume call in onResume is always
        // matched.
        purchaseContentsManager.pause();
        networkConnection.pauseMonitoring();
        syncManager.pauseSync();

        // After finishedFlag is set, the managers above are still paused. Bookmark checks,
        // last-read saving, finishing cleanup and the Config flush are all skipped.
        if (this.finishedFlag) {
            return;
        }
        if (pageSwitcherDialog != null) {
            pageSwitcherDialog.dismiss();
            pageSwitcherDialog = null;
        }

        if (tapAreaIndicator != null) {
            tapAreaIndicator.dismiss();
            tapAreaIndicator = null;
        }

        if (endFunction != null) {
            endFunction.pause();
        }

        // If contentsItem is not set yet, the close message is tried once more on a later loop
        // pass. If it is still null then, nothing is sent.
        if (contentsItem != null) {
            sendCloseMessage();
        } else {
            // A Handler built without arguments posts to the looper of the calling thread.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (contentsItem != null) {
                        sendCloseMessage();
                    }
                }
            });
        }

        // Bookmarks are checked only when content sync is off.
        if (!syncManager.isSyncEnabled(SyncConfig.SyncType.CONTENT)) {
            // ローカルに保存されている作品の場合，ブックマークに不正が無いか確認する。その後保存
            ArrayList<BookMarkListItem> bookmarkList = EpubBookMarkDialog.getBookMarks();
            if (bookmarkList != null && bookmarkList.size() != 0) {
                // page_pos が -1 のものは存在してはならない
                boolean noMinusOneExist = true;
                // The first pass only detects entries with page position -1.
                for (BookMarkListItem item : bookmarkList) {
                    if (item.getPagePosition() == -1) {
                        noMinusOneExist = false;  // あったらダメ
                    }
                }

                // 以下どこか一つでも不正アリ
                if (!noMinusOneExist) {
                    List<BookMarkListItem> remove_list = new ArrayList<>();
                    Iterator<BookMarkListItem> iterator = bookmarkList.iterator();
                    // The second pass removes them through the iterator. The list is written back
                    // only when at least one entry was removed.
                    while (iterator.hasNext()) {
                        BookMarkListItem item = iterator.next();
                        boolean evidence = (item.getPagePosition() == -1) ? true : false;
                        if (!evidence) {
                            continue;
                        } else {
                            remove_list.add(item);
                            iterator.remove();
                        }
                    }
                    EpubBookMarkDialog.setBookMarks(bookmarkList);
                }
            }
        }

        requestAcsBookmark2();

        if (executor != null) {
            // shutdownNow interrupts running tasks. The field is nulled so the null check here
            // still holds on the next pause.
            executor.shutdownNow();
            executor = null;
        }

        // historyList is cleared under its own monitor, so any other access must lock the same
        // object.
        synchronized (ReaderActivity.this.historyList) {
            historyList.clear();
        }

        networkConnection.deleteObserver(networkObserver);

        if (customView != null) {
            customViewListener.onHideCustomView();
        }

        if (contentsItem != null) {
            boolean isInBookshelf = contentCheckDone;
            String nextTokenOfEpisodeType;
            if (endFunctionUtils != null) {
                nextTokenOfEpisodeType = endFunctionUtils.getNextContentId();
            } else {
                nextTokenOfEpisodeType = null;
            }
            final String currentToken = getContentId();

            boolean isEpisodeType = isSharedPaidContent(currentToken);
            // Shared paid content is recorded as an episode, and everything else as a volume.
            int contentKind = isEpisodeType
                    ? SeriesScreenActivity
                    .ContentKind.EPISODE.getValue()
                    : SeriesScreenActivity
                    .ContentKind.VOLUME.getValue();
            contentPath = databaseManager.getAppData("APPDATA_KEY_WORK_ID_OF_VIEWING_CONTENT");
            // Without a stored work id, no last-read record is written at all. The failure is only
            // logged.
            if (contentPath == null) {
                Log.e("PUBLIS", "ReaderActivity:saveLastReadContentsInfoToDB() workId is null.");
            } else {
                String loginId = nextTokenOfEpisodeType;
                // When the next id is empty, episode-type content falls back to its first file
                // name. This applies only when the file name array is non-null and non-empty.
                if (TextUtils.isEmpty(nextTokenOfEpisodeType)
                        && isEpisodeType
                        && contentsItem.getFileNames() != null
                        && 0 < contentsItem.getFileNames().length) {
                    // 次のIDが取得できなかった場合の対応
                    loginId = contentsItem.getFileNames()[0];
                }
                if (isSharedPaidContent(contentsItem.contentsId)) {
                    boolean isMonoColor =
                            SLIM_CONFIG.keywords.contains(contentsItem.getExtraText4());
                    String value = isMonoColor + "";
                    // The value is the text "true" or "false". MONO_COLOR is written only when it
                    // differs from the stored value, while IS_LAST_WORK_TOKEN_COLOR below is
                    // written every time.
                    if (!value.trim().equals(databaseManager.getAppData("MONO_COLOR"))) {
                        databaseManager.setAppData("MONO_COLOR",
                                value);
                    }
                    contentsItem.getExtraCount();
                    ChapterUtils.lastReadUpdated = true;

                    databaseManager.saveWorkColor(currentToken,
                            isMonoColor,
                            contentsItem.getExtraCount());
                    databaseManager.setAppData("IS_LAST_WORK_TOKEN_COLOR", value);

                    // In the shared paid branch, the record is also kept in the static
                    // ChapterUtils field, and lastReadUpdated is set before saving. The record is
                    // keyed by extra text 4 instead of the stored work id.
                    ChapterUtils.mLastReadContentInfoUtils = new LastReadContentInfo(
                            contentsItem.getExtraText4(),
                            contentKind,
                            currentToken,
                            isInBookshelf,
                            loginId);
                    databaseManager.saveLastReadContentInfo(
                            ChapterUtils.mLastReadContentInfoUtils);
                } else {
                    final LastReadContentInfo lInfo = new LastReadContentInfo(
                            contentPath, contentKind, contentsItem.contentsId, isInBookshelf, loginId);

                    databaseManager.saveLastReadContentInfo(lInfo);
                }
            }
        }

        // Downloaded files, viewing records and rights are cleared only when the activity is
        // finishing, never on an ordinary pause.
        if (this.isFinishing()) {
            ViewerUtil.resetViewerState(databaseManager);
            dismissLoadingDialog();

            // ダウンロードファイルの削除
            String closingContentsId = getContentId();
            // Downloaded files are deleted only for look-inside content that also carries flag 24.
            if (isLookInside && contentsItem != null && contentsItem.hasFlag(24)) {
                downloadManager.deleteDownloadedFiles(closingContentsId);
            }

            // PPV 終了処理
            if (isPpvContent) {
                purchaseContentsManager.setEndFunctionUtils((EndFunctionUtils) null);
                if (allowNativeScheme) {
                    String contentID = ViewerUtil.getBonusViewingContentId(databaseManager);
                    // The bonus viewing id is cleared only when it belongs to the content being
                    // closed. A record for some other content is left in place.
                    if (contentID != null && contentID.equals(closingContentsId)) {
                        ViewerUtil.clearBonusViewingContentId(databaseManager);
                    }
                } else {
                    String contentID = ViewerUtil.getPpvViewingContentId(databaseManager);
                    // Only when the recorded PPV id matches the closing content is PPV viewing
                    // ended and any current rights released.
                    if (contentID != null && contentID.equals(closingContentsId)) {
                        ViewerUtil.clearPpvViewingContentId(databaseManager);
                        ViewerUtil.finishPpvViewing(databaseManager);
                        PpvRights ppvRights = ppvManager.getCurrentRights();
                        if (ppvRights != null) {
                            int rightsId = ppvRights.getRightsId();
                            ppvManager.releaseRights(rightsId,
                                    new PpvManager.ActionCallback() {
                                        @Override
                                        public void onFinished() {

                                        }

                                        @Override
                                        public void onExpired() {

                                        }
                                    });
                        }
                    }
                }
                if (this.contentsItem != null) {
                    this.contentsItem.isAvailableForPurchase();
                    this.contentsItem.clearTemporaryState();
                }
                // This runs for all PPV content, whichever of the two branches above was taken.
                ViewerUtil.releaseViewingContent(purchaseContentsManager, closingContentsId);
            }

            // Animations are cancelled before each image is released, and the cache is emptied
            // afterwards.
            for (ImageView iv : imageViewCache.values()) {
                AnimationUtils.cancelAnimation(iv);
                ViewUtil.releaseImage(iv);
            }
            imageViewCache.clear();
            // 設定画面が静的に保持している参照を解放する
            SettingViewerActivity.heldReference = null;

            ActivitySettingUtils.clearActivity(this);

            System.gc();

        }

        // This runs on every pause except the early return for finishedFlag.
        Config.getInstance().flush();

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return menuGenerator.prepareMenu(menu);
    }

    @Override
    public void onResume() {
        // Resumed in the same order that onPause paused them. The resume process runs only after
        // they are active again.
        super.onResume();
        purchaseContentsManager.resume();
        networkConnection.resumeMonitoring();
        syncManager.resumeSync();
        executeResumeProcess2();
    }

}
