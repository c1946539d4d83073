/*
 * Keeps one overlay text view that shows three loading or running flags and the last message. The
 * static setters store a flag and call refresh, which posts the text update to the main looper, so
 * the view's text is set on the main thread whichever thread calls them. attach must run before
 * show, which adds the view through WindowManager; hide removes it again. show, hide and toggle
 * work on the view directly rather than through the handler.
 */
package com.talbeza.android.sh_onepiece.debug_window;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * デバッグ用に、通信や同期の状態と最後のメッセージを画面の上に重ねて表示するウィンドウ。
 * 表示には {@link #attach} でContextを渡しておく必要がある（{@link DebugWindowServise} が行う）。
 */
public final class DebugWindow {

    /** アプリで一つのデバッグウィンドウ */
    public static final DebugWindow instance = new DebugWindow();

    /**
     * Static so that state set before the window is shown is kept; the next refresh displays it.
     */
    private static boolean contentsListLoading = false;
    private static boolean dependedListLoading = false;
    private static boolean syncRunning = false;

    /**
     * Bound to the main looper when the singleton is created, so every post runs on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context = null;
    private TextView textView = null;
    private boolean shown = false;
    /**
     * Starts empty, so the last line of text is blank until showMessage is called.
     */
    private String message = "";

    private DebugWindow() {
    }

    /**
     * 表示に使うContextを渡す
     */
    public void attach(Context context) {
        // The application context is kept so the overlay does not hold on to the service or
        // activity that attached it.
        this.context = context.getApplicationContext();
    }

    /**
     * ウィンドウを表示する。Contextが渡されていないか、重ねて表示する許可がなければ何もしない。
     */
    public void show() {
        // A second show while shown is ignored, so the view is never added twice.
        if (shown || context == null) {
            return;
        }
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(0x80000000);
        textView.setTextSize(10);
        // From Android O, TYPE_PHONE is no longer allowed for app overlays and
        // TYPE_APPLICATION_OVERLAY is needed instead.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // Not focusable and not touchable, so keys and touches go to whatever is beneath the
        // overlay.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        try {
            // addView throws when the app may not draw overlays; textView is reset so refresh then
            // does nothing.
            wm.addView(textView, params);
        } catch (RuntimeException e) {
            // 重ねて表示する許可がない
            textView = null;
            return;
        }
        // Set only after a successful add, so hide never removes a view that was not added.
        shown = true;
        // Fills the text at once with the stored flags and message.
        refresh();
    }

    /**
     * 表示中なら閉じ、閉じていれば表示する
     */
    public void toggle() {
        if (!shown) {
            show();
            return;
        }
        hide();
    }

    /**
     * 表示中なら閉じる
     */
    public void hide() {
        // Returning early when hidden keeps removeView from being called with a null view.
        if (!shown) {
            return;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.removeView(textView);
        textView = null;
        shown = false;
    }

    /**
     * メッセージを表示する
     */
    public void showMessage(String message) {
        // The message is kept while hidden and appears on the next show.
        this.message = message;
        refresh();
    }

    /** コンテンツリストを取得中かどうかを表示に反映する */
    public static void setContentsListLoading(boolean loading) {
        contentsListLoading = loading;
        instance.refresh();
    }

    /** 依存リストを取得中かどうかを表示に反映する */
    public static void setDependedListLoading(boolean loading) {
        dependedListLoading = loading;
        instance.refresh();
    }

    /** 同期中かどうかを表示に反映する */
    public static void setSyncRunning(boolean running) {
        syncRunning = running;
        instance.refresh();
    }

    private void refresh() {
        // The text is built when the Runnable runs, from the values current at that moment, so
        // several quick calls all end by showing the latest state.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Null when hidden or never shown; the stored values are still kept for the next
                // show.
                if (textView == null) {
                    return;
                }
                textView.setText("contents list: " + (contentsListLoading ? "loading" : "-")
                        + "\ndepended list: " + (dependedListLoading ? "loading" : "-")
                        + "\nsync: " + (syncRunning ? "running" : "-")
                        + "\n" + message);
            }
        });
    }
}
