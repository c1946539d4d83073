package com.talbeza.android.sh_onepiece.viewer.ibunko;

/**
 * Asks for one file of the content being read, on the reader's executor. While offline the file
 * is kept in the reader's pending list, which the network observer asks for again once the
 * connection is back. A refused request is reported like a failed change request (-11).
 */
public class ReaderActivity$DownloadRequestRunnable implements Runnable {

    public ReaderActivity$DownloadRequestRunnable( ReaderActivity a, String u ) {
        activity = a;
        url = u;
    }


    public final ReaderActivity activity;
    public final String url;


    @Override
    public void run() {
        String contentId = activity.getContentId();
        if ( activity.networkConnection.isOffline() ) {
            synchronized ( activity.historyList ) {
                activity.historyList.add( url );
            }
            return;
        }
        activity.notifyDownloadStart( contentId, url );
        if ( !activity.downloadManager.requestDownload( contentId, url ) ) {
            activity.notifyDownloaded( contentId, url, -11 );
        }
    }

}
