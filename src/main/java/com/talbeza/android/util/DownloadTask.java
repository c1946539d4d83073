/*
 * Downloads one URL to a file path on an AsyncTask background thread and reports to a listener.
 * onPreExecute calls onPrepared, and doInBackground runs MGConnectionManager.download with
 * progress forwarded through publishProgress to onProgress. The outcome then reaches onResult, or
 * onCancel if the task was cancelled. Execution takes two string parameters, the URL then the
 * output path.
 */
package com.talbeza.android.util;

import android.os.AsyncTask;

import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGTaskManager;

/**
 * ダウンロード処理を実行するタスク クラス。
 */
public class DownloadTask extends AsyncTask<String, Integer, Integer> {

    /** ダウンロード進捗通知受け取り局所 */
    public interface OnDownloadListener {
        /** 準備完了時の動作 */
        void onPrepared();

        /**
         * 進捗通知時の動作
         *
         * @param progress
         *            進捗状態
         */
        void onProgress(int progress);

        /**
         * 実行完了時の処理
         *
         * @param result
         *            実行結果 0:成功/1:接続結果種別が-7/-1:その他のエラーまたはパラメータ不正
         */
        void onResult(int result);

        /** キャンセル時の動作 */
        void onCancel();
    }

    public final MGFileManager fileManager;
    /**
     * Cleared after onResult or onCancel, so each task reports its end at most once.
     */
    public OnDownloadListener listener = null;
    /**
     * Read when the download call is made and passed by value, so requestStop after that point
     * doesn't change the argument already passed.
     */
    public boolean stopRequested = false;

    /**
     * コンストラクタ
     */
    public DownloadTask(MGFileManager fileManager, OnDownloadListener listener) {
        super();

        // Both arguments are required; a null throws IllegalArgumentException.
        if (fileManager == null || listener == null) {
            throw new IllegalArgumentException();
        }
        this.fileManager = fileManager;
        this.listener = listener;
    }

    /*
     * ダウンロード開始前処理
     *
     * (非 Javadoc)
     *
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    public void onPreExecute() {
        if (listener != null) {
            listener.onPrepared();
        }
    }

    /*
     * バックグラウンドの実行クラス
     *
     * (非 Javadoc)
     *
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    public Integer doInBackground(String... params) {
        // パラメータチェック
        if ((params == null) || (params.length < 2)
                || (params[0] == null) || "".equals(params[0])
                || (params[1] == null) || "".equals(params[1])) {
            // Fewer than two parameters, or a null or empty URL or path, gives -1 without any
            // download.
            return -1;
        }
        String downloadUrl = params[0];
        String outPath = params[1];
        // ダウンロード＆結果取得
        MGConnectionManager.MGResponse response
                = MGConnectionManager.download(downloadUrl, outPath,
                null, false, new MGConnectionManager.DownloadProgressNotifycationListener() {
                    @Override
                    public void onProgress(int progress) {
                        publishProgress(Integer.valueOf(progress));
                    }
                }, new MGTaskManager.Cancellable() {
                    @Override
                    public boolean isCancelled() {
                        // Lets the download poll this task's cancel state.
                        return DownloadTask.this.isCancelled();
                    }
                }, fileManager, 60000, 60000, stopRequested);
        // A null response is replaced by a default one, whose null result code getErrorCode maps
        // to -4.
        if (null == response) {
            response = new MGConnectionManager.MGResponse();
        }
        // ステータスコードと成否のフラグの変換
        int resultType = MGConnectionManager.getErrorCode(response.resultCode);
        int result;
        switch (resultType) {
            case 0:
                result = 0;
                break;
            case -7:
                result = 1;
                break;
            default:
                result = -1;
        }

        return result;
    }

    /*
     * 進捗通知
     *
     * (非 Javadoc)
     *
     * @see android.os.AsyncTask#onProgressUpdate(Progress[])
     */
    @Override
    public void onProgressUpdate(Integer... values) {
        // Empty progress arrays and a cleared listener are ignored.
        if ((values == null) | (values.length < 1) || (listener == null)) {
            return;
        }
        listener.onProgress(values[0].intValue());
    }

    /*
     * 実行完了後のイベント通知
     *
     * (非 Javadoc)
     *
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    public void onPostExecute(Integer result) {
        if (listener == null) {
            return;
        }
        listener.onResult(result.intValue());
        listener = null;
    }

    /*
     * 強制終了
     *
     * (非 Javadoc)
     *
     * @see android.os.AsyncTask#onCancelled()
     */
    @Override
    public void onCancelled() {
        if (listener == null) {
            return;
        }
        listener.onCancel();
        listener = null;
    }

    /**
     * Sets the flag only; see stopRequested for when it is read.
     */
    public void requestStop() {
        stopRequested = true;
    }

}
