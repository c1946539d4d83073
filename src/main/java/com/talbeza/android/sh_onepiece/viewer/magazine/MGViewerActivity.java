package com.talbeza.android.sh_onepiece.viewer.magazine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.app.CustomActivity;
import com.talbeza.android.sh_onepiece.common.ContentsInfo;
import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGNativeManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.sync.SyncManager;
import com.talbeza.android.sh_onepiece.util.BookInfoUtils;
import com.talbeza.android.sh_onepiece.viewer.common.BookMarkDialog;
import com.talbeza.android.sh_onepiece.viewer.common.BookMarkListItem;
import com.talbeza.android.sh_onepiece.viewer.common.ContentCheckUtil;
import com.talbeza.android.sh_onepiece.viewer.common.SettingViewerActivity;
import com.talbeza.android.sh_onepiece.viewer.common.ViewerUtil;
import com.talbeza.android.sh_onepiece.widget.PopupOptionMenu;
import com.talbeza.android.util.WindowUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * The viewer of image (JPEG) contents. It shows the downloaded content's page images one at a
 * time, decrypted as the content's files are. A tap at the side turns the page (the tap areas of
 * the viewer settings; the left one goes forward, as the books bind on the right), a tap in the
 * middle shows or hides the menu: the title bar, the page bar ({@link MGImageControlView}) and the
 * option menu ({@link ViewerOptionMenu}).
 * <p>
 * Extras: CONTENT_ID, CONTENT_TITLE, isLookInside, START_POS (a page from 0; -1 to resume where
 * the reader left off).
 */
public class MGViewerActivity extends CustomActivity implements BookMarkDialog.BookMarkDialogInterface {

    /** Request code of the bookmark screen (see ViewerOptionMenu). */
    public static final int REQUEST_BOOKMARK = 5;
    /** Web API that opens the viewer settings. */
    public static final int WEB_API_SETTING = 38;

    // gesture events of GestureHandler
    public static final int EVENT_SEEK_START = 23;
    public static final int EVENT_SEEK_MOVE = 24;
    public static final int EVENT_SEEK_END = 25;
    public static final int EVENT_TOUCH = 100;

    public String contentId;
    public String contentTitle;
    public boolean isLookInside;
    public MGOnlineContentsListItem contentsItem;
    /** Contents info of the content shown. */
    public ContentsInfo contentInfo;
    /** Full path of the content's directory. */
    public String contentDir;
    /** Directory of the plain copies of content files (see ViewerUtil.toWorkFilePath). */
    public String workDir;
    public ViewerUtil.ExtractOptions extractOptions;
    public byte[] contentKey;
    public int pageCount = 0;
    /** The page shown, from 0. */
    public int currentPage = 0;

    public MGDatabaseManager databaseManager;
    public MGFileManager fileManager;
    public MGPurchaseContentsManager purchaseContentsManager;
    public MGContentsManager contentsManager;
    public SyncManager syncManager;
    public ContentCheckUtil.ContentCheckUtilForViewer contentChecker;

    public ContentView contentView;
    public ViewerManager viewerManager;
    public final WebContainer webContainer = new WebContainer();
    public ViewerOptionMenu optionMenu;
    public MGImageControlView imageControlView;
    public LinearLayout toolbar;
    public PopupOptionMenu popupMenu;
    /** The option menu the popup list is built from. */
    public Menu menu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtil.setFullScreen(getWindow(), true);

        Intent intent = getIntent();
        contentId = intent.getStringExtra("CONTENT_ID");
        contentTitle = intent.getStringExtra("CONTENT_TITLE");
        isLookInside = intent.getBooleanExtra("isLookInside", false);

        PBApplication app = (PBApplication) getApplication();
        databaseManager = app.getDatabaseManager();
        fileManager = app.getFileManager();
        purchaseContentsManager = app.getPurchaseContentsManager();
        contentsManager = app.getContentsManager();
        syncManager = app.getSyncManager();

        contentsItem = MGContentsManager.getOnlineContentsItem(contentId);
        if (contentsItem == null || !contentsManager.openContents(contentId)) {
            finish();
            return;
        }
        contentInfo = contentsManager.getCurrentContentsInfo();
        MGContentsManager.setCurrentContentId(contentId);
        contentDir = MGFileManager.toFullPath(contentId, false);
        workDir = ViewerUtil.getWorkDirectory();
        extractOptions = new ViewerUtil.ExtractOptions(app.getPrimaryKey(), app.getFallbackKey());
        contentKey = contentsManager.getContentKey(contentId);
        contentChecker = new ContentCheckUtil.ContentCheckUtilForViewer(this, fileManager, purchaseContentsManager, contentId);
        contentChecker.setListener(new ContentCheckUtil.ContentCheckUtilForViewer.ContentCheckUtilListener() {
            @Override
            public void onNoSuchFile() {
                finish();
            }
        });

        pageCount = contentInfo.pageNum;
        if (pageCount <= 0) {
            // Without a page count in the contents info the page files are counted.
            while (MGFileManager.exists(contentsManager.getPagePath(pageCount, 1))) {
                pageCount++;
            }
        }

        BookMarkDialog.initialize(contentId, BookInfoUtils.getFileMode(contentsItem, contentsItem.readPages),
                BookInfoUtils.getCategory(contentsItem), new ArrayList<BookMarkListItem>(), this,
                purchaseContentsManager, databaseManager, syncManager);
        BookMarkDialog.loadBookMarks(contentId);

        buildViews();

        int startPage = intent.getIntExtra("START_POS", -1);
        if (startPage < 0) {
            MGDatabaseManager.ResumePageData resume = ViewerUtil.getResumePageData(databaseManager, isLookInside, contentId);
            // A content not read yet has no stored page (-1).
            startPage = (resume != null) ? Math.max(resume.getPageNumber(), 0) : 0;
        }
        showPage(startPage);
        viewerManager.hideMenu();
    }

    /**
     * Builds the screen: the page, the title bar with the menu button, the page bar and the
     * option menu list.
     */
    public final void buildViews() {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        contentView = new ContentView(this);
        root.addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        toolbar = new LinearLayout(this);
        toolbar.setOrientation(LinearLayout.HORIZONTAL);
        toolbar.setBackgroundColor(0xCC000000);
        TextView titleView = new TextView(this);
        titleView.setTextColor(Color.WHITE);
        titleView.setText(contentTitle != null ? contentTitle : contentsItem.getTitleFallback());
        toolbar.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        Button menuButton = new Button(this);
        menuButton.setText("\u22ee");
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePopupMenu();
            }
        });
        toolbar.addView(menuButton);
        root.addView(toolbar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(0xCC000000);
        TextView pageLabel = new TextView(this);
        pageLabel.setTextColor(Color.WHITE);
        pageLabel.setGravity(Gravity.CENTER);
        panel.addView(pageLabel);
        SeekBar seekBar = new SeekBar(this);
        seekBar.setMax(Math.max(pageCount - 1, 0));
        imageControlView = new MGImageControlView();
        imageControlView.viewer = this;
        imageControlView.progressOffset = 0;
        seekBar.setOnSeekBarChangeListener(imageControlView);
        panel.addView(seekBar);
        root.addView(panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        viewerManager = new ViewerManager(new ControlPanel(panel, seekBar, pageLabel));

        popupMenu = new PopupOptionMenu(this, null);
        popupMenu.setId(R.id.option_menu_list);
        popupMenu.setBackgroundColor(Color.WHITE);
        popupMenu.setVisibility(View.GONE);
        root.addView(popupMenu, new FrameLayout.LayoutParams((int) (240 * getResources().getDisplayMetrics().density),
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        setContentView(root);

        // The option menu is built on a menu of its own, as the screen has no action bar.
        optionMenu = new ViewerOptionMenu(this, R.menu.mgviewer_option_menu);
        menu = new PopupMenu(this, menuButton).getMenu();
        optionMenu.createOptionMenu(menu);
    }

    /**
     * Shows the option menu list, or hides it when it is shown.
     */
    public final void togglePopupMenu() {
        if (popupMenu.getVisibility() == View.VISIBLE) {
            popupMenu.setVisibility(View.GONE);
            return;
        }
        optionMenu.prepareOptionMenu(menu);
        popupMenu.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the page at the index (from 0); an index outside the pages is ignored.
     */
    public final void showPage(int index) {
        if (index < 0 || index >= pageCount) {
            return;
        }
        currentPage = index;
        contentView.imageView.setImageBitmap(loadPage(index));
        viewerManager.getControlPanel().update(index);
    }

    /**
     * Reads and decrypts the large image of a page: with the content key and the app key, then
     * with no assist key, then with the fallback key.
     *
     * @return the page image, or null when it cannot be read
     */
    public final Bitmap loadPage(int index) {
        String path = contentsManager.getPagePath(index, 1);
        if (path == null || contentKey == null) {
            return null;
        }
        byte[] encData;
        try {
            if (!contentChecker.checkFile(path)) {
                return null;
            }
            encData = fileManager.readFile(path);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        byte[] data = null;
        if (extractOptions.primaryKey != null) {
            data = MGNativeManager.decrypt(encData, contentKey, extractOptions.primaryKey.getBytes());
        }
        if (data == null) {
            data = MGNativeManager.decrypt(encData, contentKey, new byte[0]);
        }
        if (data == null && extractOptions.fallbackKey != null) {
            data = MGNativeManager.decrypt(encData, contentKey, extractOptions.fallbackKey.getBytes());
        }
        return (data != null) ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
    }

    /**
     * A tap on the page: at the sides it turns the page, in the middle it shows or hides the menu.
     */
    public final void handleTap(float x, float y) {
        switch (ViewerUtil.getTapPageMoveDirection(this, x, y, false)) {
            case LEFT:
                showPage(currentPage + 1);
                break;
            case RIGHT:
                showPage(currentPage - 1);
                break;
            default:
                if (toolbar.getVisibility() == View.VISIBLE) {
                    viewerManager.hideMenu();
                } else {
                    setToolbarVisible(true);
                    setMenuVisible(true);
                }
                break;
        }
    }

    /** Shows or hides the page bar. */
    public void setMenuVisible(boolean visible) {
        viewerManager.getControlPanel().setVisible(visible);
    }

    /** Shows or hides the title bar. */
    public void setToolbarVisible(boolean visible) {
        toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public int getDisplayWidth() {
        return contentView.getWidth() > 0 ? contentView.getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    public int getDisplayHeight() {
        return contentView.getHeight() > 0 ? contentView.getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BOOKMARK && resultCode == RESULT_OK && data != null) {
            showPage(data.getIntExtra("PageNo", currentPage));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (databaseManager != null && contentId != null) {
            ViewerUtil.saveResumePageData(databaseManager, isLookInside, contentId,
                    new MGDatabaseManager.ResumePageData(currentPage, 0, 0, 0, null));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (contentId != null) {
            MGContentsManager.setCurrentContentId(null);
        }
        if (SettingViewerActivity.currentActivity == this) {
            SettingViewerActivity.currentActivity = null;
        }
    }

    // BookMarkDialog.BookMarkDialogInterface

    @Override
    public boolean isBookReady() {
        return pageCount > 0;
    }

    @Override
    public BookMarkListItem getCurrentBookMark() {
        BookMarkListItem item = new BookMarkListItem();
        item.setContentId(contentId);
        item.setPage(currentPage);
        item.setBookmarkDate(Long.valueOf(new Date().getTime()));
        return item;
    }

    /**
     * The page view. Touches go to the gesture handler, which acts on them on the main thread.
     */
    public class ContentView extends FrameLayout {
        public final ImageView imageView;
        public final GestureHandler gestureHandler = new GestureHandler();

        public ContentView(Context context) {
            super(context);
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            gestureHandler.postTouchEvent((int) event.getX(), (int) event.getY(), event.getActionMasked());
            return true;
        }
    }

    /**
     * Turns the page bar's events and touches into page moves, in the order they are posted.
     */
    public class GestureHandler extends Handler {
        public GestureHandler() {
            super(Looper.getMainLooper());
        }

        /**
         * @param event EVENT_SEEK_START, EVENT_SEEK_MOVE or EVENT_SEEK_END
         * @param value the page (from 0) the page bar points at
         */
        public void postEvent(int event, int value) {
            sendMessage(obtainMessage(event, value, 0));
        }

        /**
         * @param action a MotionEvent action; only ACTION_UP counts, as a tap at (x, y)
         */
        public void postTouchEvent(int x, int y, int action) {
            if (action != MotionEvent.ACTION_UP) {
                return;
            }
            sendMessage(obtainMessage(EVENT_TOUCH, x, y));
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_SEEK_MOVE:
                case EVENT_SEEK_END:
                    if (msg.arg1 != currentPage) {
                        showPage(msg.arg1);
                    }
                    break;
                case EVENT_TOUCH:
                    handleTap(msg.arg1, msg.arg2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The page bar: the page number and the seek bar.
     */
    public class ControlPanel {
        public final View view;
        public final SeekBar seekBar;
        public final TextView pageLabel;

        public ControlPanel(View view, SeekBar seekBar, TextView pageLabel) {
            this.view = view;
            this.seekBar = seekBar;
            this.pageLabel = pageLabel;
        }

        /** Shows the page shown on the bar. */
        public void update(int page) {
            pageLabel.setText((page + 1) + " / " + pageCount);
            if (seekBar.getProgress() != page) {
                seekBar.setProgress(page);
            }
        }

        public void setVisible(boolean visible) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        /** Ends a show or hide animation of the bar where it is. */
        public void stopAnimation() {
            view.clearAnimation();
        }

        /** Hides the bar. */
        public void close() {
            setVisible(false);
        }

        /** Lets the reader pick a page from a list. */
        public void showPageList() {
            String[] pages = new String[pageCount];
            for (int i = 0; i < pageCount; i++) {
                pages[i] = String.valueOf(i + 1);
            }
            new AlertDialog.Builder(MGViewerActivity.this)
                    .setItems(pages, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showPage(which);
                        }
                    })
                    .show();
        }
    }

    /**
     * The viewer's menu: the title bar, the page bar and the option menu list.
     */
    public class ViewerManager {
        public final ControlPanel controlPanel;

        public ViewerManager(ControlPanel controlPanel) {
            this.controlPanel = controlPanel;
        }

        public ControlPanel getControlPanel() {
            return controlPanel;
        }

        /** Hides the whole menu. */
        public void hideMenu() {
            setToolbarVisible(false);
            setMenuVisible(false);
            popupMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the viewer's web API requests.
     */
    public class WebContainer {
        public final ViewerWebViewClient webViewClient = new ViewerWebViewClient();
    }

    /**
     * The web API requests of the viewer's menu.
     */
    public class ViewerWebViewClient extends WebViewClient {
        /**
         * Runs a web API; {@link #WEB_API_SETTING} opens the viewer settings, other APIs are not
         * offered by this viewer.
         */
        public void callWebApi(int api, int argument) {
            if (api != WEB_API_SETTING) {
                return;
            }
            Intent settingIntent = new Intent(MGViewerActivity.this, SettingViewerActivity.class);
            settingIntent.putExtra("data", R.xml.setting_viewer_top);
            settingIntent.putExtra("asDialog", true);
            SettingViewerActivity.currentActivity = MGViewerActivity.this;
            startActivity(settingIntent);
        }

        /**
         * Shares a text through the apps that take one.
         *
         * @param text the text, or null for the content's title
         */
        public void postTweet(String text) {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, text != null ? text : contentsItem.getTitleFallback());
            startActivity(Intent.createChooser(send, null));
        }
    }
}
