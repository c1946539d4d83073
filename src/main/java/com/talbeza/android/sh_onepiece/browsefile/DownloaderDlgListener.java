package com.talbeza.android.sh_onepiece.browsefile;

/**
 * URLダウンロードダイアログの結果を受け取るリスナー
 */
public interface DownloaderDlgListener {
    /**
     * @param success 成功したら true
     * @param message 成功なら保存したファイルのパス、失敗ならエラーメッセージ
     */
    void onDownloadFinished(boolean success, String message);
}
