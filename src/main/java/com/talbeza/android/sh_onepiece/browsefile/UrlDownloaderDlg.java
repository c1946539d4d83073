/*
 * Shows a borderless dialog where the user types a URL, then downloads it into the folder given at
 * construction and reports the result. Pressing the button normalises the URL, builds the output
 * path, opens a progress dialog and starts a DownloadTask. The task's result callback posts a
 * message to handler, which closes the progress dialog and this dialog and tells listener whether
 * the download succeeded. setListener must be called before any download finishes, because
 * handleMessage calls listener without a null check.
 */
package com.talbeza.android.sh_onepiece.browsefile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.util.DownloadTask;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;

/**
 * Dialog that takes a URL, downloads it into folderPath with a DownloadTask and reports the
 * outcome to listener.
 */
public class UrlDownloaderDlg extends Dialog implements android.view.View.OnClickListener {
    public EditText urlEditText;
    public Button downloadButton;
    public String folderPath = "/sdcard";
    public DownloadTask downloader;
    public ProgressDialog progressDialog;
    public Resources resources;
    public Context context;

    public DownloaderDlgListener listener;

    /**
     * Message codes for handler: the download callback posts DLSUCC with the output path, or
     * DLERROR with a localized error text, as msg.obj.
     */
    public static final int DLSUCC = 1;
    public static final int MALFORMEDURL = 2;
    public static final int DLERROR = 3;

    public UrlDownloaderDlg(Context context, String folderPath) {
        super(context);
        this.folderPath = folderPath;
        this.context = context;
        this.context = context;
        this.resources = this.context.getResources();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A ColorDrawable of colour 0 is fully transparent, so only the layout's own background
        // shows.
        Drawable drawable = new ColorDrawable(0);
        this.getWindow().setBackgroundDrawable(drawable);
        setContentView(R.layout.url_downloader_dialog);
        urlEditText = (EditText) findViewById(R.id.url_dl_address);
        downloadButton = (Button) findViewById(R.id.url_dl_btn);
        downloadButton.setOnClickListener(this);
        setCanceledOnTouchOutside(true);
        MGDialogManager.trackDialog(this, context);
    }

    public void onClick(View v) {
        if (v == downloadButton) {
            String urlString = urlEditText.getText().toString();
            // An empty field makes the button do nothing: no progress dialog opens and no task
            // starts.
            if (urlString.length() == 0) return;
            if (urlString.indexOf("http://") != 0 && urlString.indexOf("https://") != 0) {
                urlString = "http://" + urlString;
            }
            // progressDialog is set only here, so it stays null until the first download starts;
            // onStop relies on that.
            progressDialog = ProgressDialog.show(this.context, "", resources.getString(R.string.folder_addr_downloading));
            // The handler is created while the dialog is constructed, so results from the download
            // thread run on that thread's looper.
            // The file keeps the last path segment of the URL as its name.
            final String fileName = urlString.substring(urlString.lastIndexOf('/') + 1);
            final String outPath = folderPath + "/" + (fileName.length() == 0 ? "download" : fileName);
            // The application object must be a PBApplication; its file manager is handed to the
            // task.
            MGFileManager fileManager = ((PBApplication) context.getApplicationContext()).getFileManager();
            // Only onResult is acted on; prepare, progress and cancel events are ignored, so the
            // progress dialog shows no percentage.
            downloader = new DownloadTask(fileManager, new DownloadTask.OnDownloadListener() {
                @Override
                public void onPrepared() {
                }

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onResult(int result) {
                    // Only a result of 0 counts as success; any other value is reported with the
                    // same generic error string, and the code itself is dropped.
                    if (result == 0) {
                        handler.sendMessage(handler.obtainMessage(DLSUCC, outPath));
                    } else {
                        handler.sendMessage(handler.obtainMessage(DLERROR, resources.getString(R.string.contents_downloading_error)));
                    }
                }

                @Override
                public void onCancel() {
                }
            });
            // Passes the normalised URL and the target path. Each click creates a new task and
            // replaces downloader and progressDialog.
            downloader.execute(urlString, outPath);
        }
    }

    // Receives the result of the download thread
    public final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // MALFORMEDURL is accepted here but leaves both dialogs open.
            switch (msg.what) {
                case DLSUCC:
                    // On success the progress dialog closes before the listener is called, and
                    // then this dialog closes; obj holds outPath.
                    getProgressDialog().dismiss();
                    listener.onDownloadFinished(true, (String) msg.obj);
                    dismiss();
                    break;
                case MALFORMEDURL:
                    break;
                case DLERROR:
                    // The error alert is built on context rather than on this dialog, and it is
                    // shown before the listener hears false with the same message and both other
                    // dialogs are dismissed.
                    showError((String) msg.obj);
                    listener.onDownloadFinished(false, (String) msg.obj);
                    getProgressDialog().dismiss();
                    dismiss();
                    break;
            }
        }
    };

    /**
     * Dismisses the progress dialog when this dialog stops. If no download was ever started,
     * progressDialog is null and the resulting NullPointerException is only logged.
     */
    public void onStop() {
        try {
            progressDialog.dismiss();
        } catch (NullPointerException e) {
            Log.w("PUBLIS", "UrlDownloaderDlg:it's already dismissed !");
        }
    }

    public void setListener(DownloaderDlgListener listener) {
        this.listener = listener;
    }

    private ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    /**
     * エラーダイアログ表示を行う
     *
     * @param message メッセージ
     */
    public final void showErrorDialog(String message) {
        // The OK button's listener is empty, so pressing it only closes the alert. The alert is
        // then registered with MGDialogManager, as this dialog is in its constructor.
        AlertDialog dlg = new AlertDialog.Builder(this.context)
                .setTitle(resources.getString(R.string.error))
                .setMessage(message)
                .setPositiveButton(resources.getString(R.string.browse_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
        MGDialogManager.trackDialog(dlg, context);
    }

    private void showError(String message) {
        showErrorDialog(message);
    }
}
