/*
 * Makes sure the reader's two font files exist under the app's private fonts directory: it copies
 * the mincho font out of the app assets and, when the gothic font is missing, asks the user before
 * downloading a zip and extracting its .otf entries with an .enc suffix. Control runs from
 * download() through the confirm dialog and a free-space check into a DownloadTask. The task's
 * callbacks in downloadTaskListener show progress, check the file size, extract the fonts and end
 * in finish(), which passes one result code to the caller's listener. The static isDownloading
 * flag is shared by every instance and blocks a second run while one is in progress.
 */
package com.talbeza.android.sh_onepiece.viewer.ibunko;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;
import android.view.Window;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.util.BookInfoUtils;
import com.talbeza.android.sh_onepiece.widget.CustomProgressDialog;
import com.talbeza.android.util.DownloadTask;
import com.google.api.client.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

//TODO: リファクタ.かなり汚い
/**
 * フォントダウンロードクラス
 */
public class DownloadFont {
    public static String FONTPATH_MINCHO = Environment.getDataDirectory().getAbsolutePath()
            + "/data/com.talbeza.android.sh_onepiece/libOTFShinGo.otf";

    private static final String LIBRARYFILE_MINCHO = "libOTFRyumin.otf.enc";
    public static String LIBRARYPATH_MINCHO = "font/libOTFRyumin.otf";
    private static final String LIBRARYFILE_GOTHIC = "libOTFShinGo.otf.enc";
    private static final String LIBRARYURL_GOTHIC = "https://fonts.example/Fonts/epub_gothic_20130802.zip";
    /**
     * Expected byte lengths: existsFontFile() treats a file as present only when its length equals
     * the matching size exactly.
     */
    private static final long LIBRARYSIZE_GOTHIC = 5093648;
    private static final String LIBRARYURL_MINCHO = LIBRARYURL_GOTHIC;
    private static final long LIBRARYSIZE_MINCHO = 9446104;
    private static final String LIBRARYFILE_ALL = "epub_gothic_20130802.zip";
    private static final String LIBRARYURL_ALL = LIBRARYURL_GOTHIC;
    private static final long LIBRARYSIZE_ALL_ZIP = 5095333;
    /**
     * The full download is checked against the zip's own length, so onResult() rejects any zip
     * whose size differs from 5095333 bytes.
     */
    private static final long LIBRARYSIZE_ALL = LIBRARYSIZE_ALL_ZIP;

    /**
     * Subdirectory of the app files directory that getFontDir() creates and returns.
     */
    public static String LIBRARYDIR = "fonts";

    public enum TYPE {
        MINCHO, GOTHIC, ALL
    }

    ;

    private final Activity activity;
    private final TYPE fontType;

    /**
     * Codes passed to onResult by this class: 0 success, 1 cancelled by the user, -4 failure
     * (mincho still missing, wrong size or extraction error), -101 not enough free space.
     */
    public interface OnDownloadListener {
        public void onResult(int mode);
    }

    private OnDownloadListener onDownloadListener = null;
    private DownloadTask downloadTask = null;
    private AlertDialog confirmDialog = null;
    private CustomProgressDialog progressDialog = null;
    /**
     * Static, so it is shared by all instances; it is set once the confirm dialog is about to open
     * and cleared on the cancel, no-space and finish paths.
     */
    public static boolean isDownloading = false;
    /**
     * Set when the progress dialog is cancelled or closed; onResult() then discards a completed
     * download and reports 1.
     */
    private boolean isCanceled = false;

    private final MGFileManager fileManager;
    private final String downloadUrl;
    private final String downloadPath;
    private final long downloadSize;

    /**
     * コンストラクタ.
     */
    public DownloadFont(Context c, TYPE type, BookInfoUtils.FileMode mode) {
        // The context must be an Activity; dialogs and assets are taken from it.
        activity = (Activity) c;
        PBApplication app = (PBApplication) activity.getApplication();
        fileManager = app.getFileManager();

        // Every requested type ends up as ALL, with a warning logged for the others, so the switch
        // below picks the zip URL, size and file name.
        if (type == TYPE.ALL) {
            fontType = type;
        } else {
            Log.w("PUBLIS", "DownloadFont:DownloadFont() does not support type(" + type
                    + "). It change to TYPE.ALL autimatically");
            fontType = TYPE.ALL;
        }

        switch (fontType) {
            case MINCHO:
                downloadUrl = LIBRARYURL_MINCHO;
                downloadSize = LIBRARYSIZE_MINCHO;
                downloadPath = getFontDir(activity).getAbsolutePath() + "/" + LIBRARYFILE_MINCHO;
                break;
            case GOTHIC:
                downloadUrl = LIBRARYURL_GOTHIC;
                downloadSize = LIBRARYSIZE_GOTHIC;
                downloadPath = getFontDir(activity).getAbsolutePath() + "/" + LIBRARYFILE_GOTHIC;
                break;
            case ALL:
            default:
                downloadUrl = LIBRARYURL_ALL;
                downloadSize = LIBRARYSIZE_ALL;
                downloadPath = getFontDir(activity).getAbsolutePath() + "/" + LIBRARYFILE_ALL;
                break;
        }
        if (c instanceof Activity) {
        }
    }

    /**
     * ファイルがあるかのチェック.
     *
     * @return true:ファイルがある / false:ファイルがない
     */
    public boolean existsFontFiles() {
        // For ALL, each single font (MINCHO and GOTHIC) must pass existsFontFile(); the first
        // missing one makes the result false.
        if (fontType == TYPE.ALL) {
            for (TYPE t : TYPE.values()) {
                if (t != TYPE.ALL && !existsFontFile(t)) {
                    return false;
                }
            }
            return true;
        } else {
            return existsFontFile(this.fontType);
        }
    }

    /**
     * ファイルがあるかのチェック.
     *
     * @return true:ファイルがある / false:ファイルがない
     */
    public final boolean existsFontFile(TYPE t) {
        File file = null;
        long size = 0;

        // Only MINCHO and GOTHIC map to a file; ALL or any other value is logged and reported as
        // absent.
        if (t == TYPE.MINCHO) {
            file = new File(getFontDir(activity), LIBRARYFILE_MINCHO);
            size = LIBRARYSIZE_MINCHO;
        } else if (t == TYPE.GOTHIC) {
            file = new File(getFontDir(activity), LIBRARYFILE_GOTHIC);
            size = LIBRARYSIZE_GOTHIC;
        } else {
            // Unknown font
            Log.e("PUBLIS", "DownloadFont:[error] Unknown font file");
            return false;
        }

        // A file of the wrong length counts as missing, e.g. a partial gothic copy of 5000000
        // bytes against the expected 5093648.
        if (!file.exists() || size != file.length()) {
            Log.e("PUBLIS", "DownloadFont:[error] Nothing file");
            return false;
        }

        return true;
    }


    /**
     * ファイルダウンロード.
     */
    public void download(final OnDownloadListener listener) {
        // Returns without calling the listener while any instance's download is still running.
        if (activity == null || isDownloading) return;

        // 明朝体のファイルチェック
        if (!existsFontFile(TYPE.MINCHO)) {
            // The mincho font comes from app assets. A wrong-size copy is deleted and rewritten.
            // Copy errors are logged and the incomplete copy is removed; the gothic check still runs.
            File file = new File(getFontDir(activity), LIBRARYFILE_MINCHO);

            // Removes a wrong-length copy first so the asset is written to a fresh file.
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream os = null;
            InputStream is = null;

            try {
                is = activity.getAssets().open(LIBRARYPATH_MINCHO);
                os = new FileOutputStream(file);
                // The third argument closes the asset stream once copying finishes; the output
                // stream is closed in the finally block.
                IOUtils.copy(is, os, true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Runs after the output stream is closed, so a copy that still fails the size
                // check is deleted rather than kept.
                if (file.exists() && !existsFontFile(TYPE.MINCHO)) {
                    file.delete();
                }
            }
        }

        // ゴシック体のファイルチェック
        if (existsFontFile(TYPE.GOTHIC)) {
            // If gothic is already present, this returns without calling the listener unless the
            // mincho font is still missing, which is reported as a failure (-4).
            if (!existsFontFile(TYPE.MINCHO)) {
                listener.onResult(-4);
            }
            return;
        }

        // From here this instance owns the run until a dialog listener or finish() clears the
        // flag; the listener is kept for the later asynchronous callbacks.
        isDownloading = true;
        onDownloadListener = listener;

        String labelInstall = activity.getResources().getString(R.string.dnfontdialog_install);
        String labelCancel = activity.getResources().getString(R.string.dnfontdialog_cancel);
        DialogInterface.OnClickListener listenerInstall = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Checks free space before starting; the download runs in DownloadTask and reports
                // back through downloadTaskListener.
                if (hasEnoughSpace(DownloadFont.this)) {
                    downloadTask = new DownloadTask(fileManager, downloadTaskListener);
                    downloadTask.execute(downloadUrl, downloadPath);
                } else {
                    // Not enough space: the caller gets -101 and an error dialog is shown.
                    onDownloadListener.onResult(-101);
                    isDownloading = false;

                    MGDialogManager.showMessageDialog(activity,
                            activity.getString(R.string.contents_downloading_error_when_internaldiskfull),
                            activity.getString(R.string.reader_ok), null);
                }

                confirmDialog = null;
            }
        };

        DialogInterface.OnClickListener listenerCancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The user declined, so the caller gets 1 and nothing is downloaded.
                onDownloadListener.onResult(1);
                confirmDialog = null;
                isDownloading = false;
            }
        };

        // The positive button carries the cancel label and runs listenerCancel, the negative
        // button carries the install label; cancelling the dialog itself only clears isDownloading
        // and does not call the listener.
        confirmDialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.dnfontdialog_text)
                .setPositiveButton(labelCancel, listenerCancel).
                        setNegativeButton(labelInstall, listenerInstall).
                        setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                isDownloading = false;
                            }
                        }).create();

        MGDialogManager.setBackKeyHandler(confirmDialog);
        MGDialogManager.trackDialog(confirmDialog, activity);
        confirmDialog.show();
        MGDialogManager.fitWindow(confirmDialog.getContext(), confirmDialog.getWindow());
    }


    /**
     * For ALL the required space is the zip size plus a fixed margin: 5095333 + 15588328 =
     * 20683661 bytes; other types would need only their download size.
     */
    public static boolean hasEnoughSpace(DownloadFont font) {
        long size;
        if (font.fontType == TYPE.ALL) {
            size = font.getZipSize() + 15588328;// ZIPサイズに余裕分を加えた必要容量
        } else
            size = font.downloadSize;
        return MGFileManager.hasFreeSpace(size);
    }


    public final long getZipSize() {
        return LIBRARYSIZE_ALL_ZIP;
    }

    public static final String getGothicFileName() {
        return LIBRARYFILE_GOTHIC;
    }

    /**
     * Callbacks from DownloadTask; each terminal path ends in finish(), which hands the result to
     * the listener saved in download().
     */
    private final DownloadTask.OnDownloadListener downloadTaskListener = new DownloadTask.OnDownloadListener() {
        @Override
        public void onPrepared() {
            // Called when the task is ready; the dialog starts indeterminate until the first
            // progress update.
            progressDialog = new CustomProgressDialog(activity);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            String msgInstallment = activity.getResources().getString(
                    R.string.dnfontdialog_downloading);
            String labelClose = activity.getResources().getString(R.string.dnfontdialog_close);
            DialogInterface.OnCancelListener listenerCancel = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Marks the run cancelled, removes the partial file and asks the task to
                    // cancel.
                    isCanceled = true;
                    MGFileManager.deleteFile(downloadPath);

                    downloadTask.cancel(false);

                    progressDialog = null;
                    isDownloading = false;
                }
            };
            // ダイアログのボタン選択用リスナー
            // 現在は、キャンセルボタン選択時の処理として「プログレスバーを隠して処理を中断」を設定しています
            DialogInterface.OnClickListener closeDialogListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling the dialog here also triggers listenerCancel above, so the close
                    // button and the back key both delete the partial file and stop the task.
                    isCanceled = true;

                    if (progressDialog != null) {
                        progressDialog.cancel();
                        progressDialog = null;
                    }
                    isDownloading = false;
                }
            };

            progressDialog.setMessage(msgInstallment);
            progressDialog.setCancelable(true);
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            progressDialog.setOnCancelListener(listenerCancel);
            // ダイアログのボタンを表示（※setOnCancelListener によるキャンセル時の処理とは別です）
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, labelClose, closeDialogListener);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            MGDialogManager.setBackKeyHandler(progressDialog);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
            MGDialogManager.fitWindow(progressDialog.getContext(), progressDialog.getWindow());
        }

        /**
         * onProgress
         * @param progress 進捗状態
         */
        @Override
        public void onProgress(int progress) {
            // The first update switches to determinate mode; values below the current one are
            // ignored, so the bar never moves back, e.g. 40 after 55 leaves 55.
            if (DownloadFont.this.progressDialog != null) {
                if (DownloadFont.this.progressDialog.isIndeterminate()) {
                    DownloadFont.this.progressDialog.setIndeterminate(false);
                }
                if (DownloadFont.this.progressDialog.getProgress() < progress) {
                    DownloadFont.this.progressDialog.setProgress(progress);
                }
            }
        }

        /**
         * ライブラリ解凍処理.
         *
         * @param download
         *            ダウンロード結果
         */
        public final synchronized void extractFont(int download) {

            // Extraction happens only for a download result of 0; any exception during it turns
            // the result into -4 before finish() runs.
            int result = download;
            FileInputStream is = null;
            ZipInputStream zis = null;
            FileOutputStream os = null;
            File file = null;

            byte[] buf = new byte[1024];
            if (result == 0) {
                try {
                    is = new FileInputStream(DownloadFont.this.downloadPath);
                    zis = new ZipInputStream(is);
                    ZipEntry ze;

                    // Walks every zip entry; only entries whose text after the last dot is exactly
                    // "otf" (case-sensitive) are written out, the rest are skipped.
                    while ((ze = zis.getNextEntry()) != null) {
                        String zeName = ze.getName();
                        String extension = null;
                        if (zeName != null) {
                            // Backslashes are converted only for finding the extension; the output
                            // file still uses the raw entry name.
                            String path = zeName.replace('\\', '/');
                            int index = path.lastIndexOf(".");
                            if (index != -1) {
                                extension = path.substring(index + 1,
                                        path.length());
                            }
                        }
                        if (extension != null && extension.compareTo("otf") ==0) {
                            int len;
                            // Each font is stored as the entry name plus ".enc", e.g. entry
                            // "libOTFShinGo.otf" becomes fonts/libOTFShinGo.otf.enc, the name
                            // existsFontFile(GOTHIC) looks for.
                            file = new File(getFontDir(activity), ze.getName() + ".enc");
                            final String canonicalPath = file.getCanonicalPath();
                            final String zipFolderPath = DownloadFont.getFontDir(activity).getCanonicalPath();
                            // Rejects entries whose resolved path leaves the fonts directory, such
                            // as "../x.otf"; the SecurityException is caught below and reported as
                            // -4.
                            if (!canonicalPath.startsWith(zipFolderPath + File.separator)) {
                                throw new SecurityException();
                            }
                            if (file.exists()) {
                                file.delete();
                            }
                            // The inner finally closes each output stream even when a write fails,
                            // before the next entry is read.
                            os = new FileOutputStream(file);
                            try {
                                while ((len = zis.read(buf)) != -1) {
                                    os.write(buf, 0, len);
                                }
                            } finally {
                                os.close();
                            }
                        }
                    }
                } catch (FileNotFoundException e) {
                    Log.e("PUBLIS", "DownloadFont:" + e.getStackTrace());
                    result = -4; // 失敗扱い
                } catch (IOException e) {
                    Log.e("PUBLIS", "DownloadFont:" + e.getStackTrace());
                    result = -4; // 失敗扱い
                }catch (SecurityException e) {
                    Log.e("PUBLIS", "DownloadFont:" + e.getStackTrace());
                    result = -4; // 失敗扱い
                } finally {

                    // A failure while closing the zip also turns the result into -4.
                    try {
                        if (zis != null) {
                            zis.close();
                        }
                    } catch (IOException e) {
                        Log.e("PUBLIS", "DownloadFont:" + e.getStackTrace());
                        result = -4; // 失敗扱い
                    }

                }
            }
            finish(result);
        }

        /**
         * onResult. ダウンロード結果を処理する
         *
         * @param result
         *            処理結果
         */
        @Override
        public void onResult(int result) {
            // Order matters: a transport error is reported first, then the exact size is checked,
            // then cancellation, and only a complete, uncancelled file is extracted.
            if (result != 0) {
                MGFileManager.deleteFile(downloadPath);
                finish(result);
                return ;
            }
            // A download whose length differs from downloadSize is deleted and reported as -4.
            if (new File(downloadPath).length() != downloadSize) {
                MGFileManager.deleteFile(downloadPath);
                finish(-4);
                return ;
            }

            if (isCanceled) {
                MGFileManager.deleteFile(downloadPath);
                finish(1);
                return ;
            }

            if (new File(downloadPath).exists()) {
                try {
                    extractFont(result);
                } finally {
                    // The zip is deleted after extraction whether it succeeded or not; only the
                    // extracted .enc files remain.
                    MGFileManager.deleteFile(downloadPath);
                }
            }
        }

        @Override
        public void onCancel() {
            // The task itself was cancelled; the partial file is removed and the caller gets 1.
            MGFileManager.deleteFile(downloadPath);
            finish(1);
        }

        // Common exit: reports the result, drops the listener reference, closes the progress
        // dialog and releases the task and the shared flag.
        public final void finish(int result) {
            onDownloadListener.onResult(result);
            onDownloadListener = null;
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            downloadTask = null;

            isDownloading = false;
        }
    };

    public static File getFontDir(Context ctx) {

        // Uses the application's files directory (getFilesDir), creating the fonts subdirectory on
        // first use.
        File cacheDir = ctx.getApplicationContext().getFilesDir();

        File fileDir = new File(cacheDir, LIBRARYDIR);

        if (!fileDir.exists())
            fileDir.mkdirs();

        return fileDir;

    }
}
