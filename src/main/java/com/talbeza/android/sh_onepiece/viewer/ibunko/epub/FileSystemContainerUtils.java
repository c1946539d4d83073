/*
 * Decrypts the .enc files under a content directory and queues the ones that cannot be read yet
 * for download through a listener. openFile holds the lock and calls decryptFile. decryptFile
 * returns data only when the listener reports the .enc name as downloadable and the content
 * checker accepts the file. When there is no data, openFile adds the name to pendingTargets
 * through addDownloadTarget, which asks the listener to download the oldest queued name.
 * handleDownloadNotify then reacts to connection changes and finished downloads by dropping the
 * finished name and requesting the next one. pendingTargets and lastNotifiedTarget are shared
 * state, changed by the locked callers shown.
 */
package com.talbeza.android.sh_onepiece.viewer.ibunko.epub;

import android.util.Log;

import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGNativeManager;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.util.BookInfoUtils;
import com.talbeza.android.sh_onepiece.viewer.common.ContentCheckUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.concurrent.locks.ReentrantLock;

/**
 * encファイルの復号とダウンロード対象の管理を、ロックで同期して行うクラスです。
 */
public class FileSystemContainerUtils {
    public static interface PublisFileSystemContainerInterface {
        public String getTargetName();
        
        public boolean handleDownloadNotify(DownloadNotifyType notifyType, String targetName);
    }
    
    public static enum DownloadNotifyType {
        FINISH_DOWNLOAD,
        DISCONNECT,
        CONNECTED,
        FAIL_CHANGE_REQUEST
    }
    
    /**
     * Taken by openFile, handleDownloadNotify, both setters and getLastTarget, so queue changes
     * made while reading never interleave with those made by download notices.
     */
    public final transient ReentrantLock lock = new ReentrantLock();
    
    public final transient MGPurchaseContentsManager purchaseContentsManager;
    public final transient MGFileManager fileManager;
    
    public final transient String contentKey;
    public final transient String fallbackKey;
    public final transient String directoryPath;
    public final transient boolean isEpub3;
    /**
     * Loaded once in the constructor and passed as the first key to every native decrypt call.
     */
    public final transient byte[] decryptionKey;
    
    public transient volatile NotifyDownloadTargetInterface notifyDownloadTargetListener = null;
    public transient volatile ContentCheckUtil.ContentCheckUtilForViewer contentCheckUtil;
    
    /**
     * New names go to the front and the back is the one requested, so downloads run oldest first;
     * each name appears once.
     */
    public final transient LinkedList<String> pendingTargets = new LinkedList<String>();
    /**
     * Name of the last target sent to startDownload, kept so the same request is not sent twice;
     * null means the next call resends.
     */
    public transient volatile String lastNotifiedTarget = null;

    public FileSystemContainerUtils(MGPurchaseContentsManager purchaseContentsManager, MGFileManager fileManager,
            String contentKey, String fallbackKey, String directoryPath, BookInfoUtils.FileMode fileMode) throws IOException {
        this.purchaseContentsManager = purchaseContentsManager;
        this.fileManager = fileManager;
        this.contentKey = contentKey;
        this.fallbackKey = fallbackKey;
        this.directoryPath = directoryPath;
        this.isEpub3 = fileMode == BookInfoUtils.FileMode.FILEMODE_EPUB3;
        
        // An IOException from loading the key propagates out of the constructor, so no instance
        // exists without a key.
        decryptionKey = MGNativeManager.loadContentKey(this.directoryPath);
    }
    
    /**
     * 各種リスナーフィールドを解除してnullを設定します。
     */
    public void clearListeners() {
        this.setNotifyDownloadTargetListener(null);
        this.setContentCheckUtil(null);
    }
    
    /**
     * 暗号化を判定してencファイルを復号します。
     * @param fileName
     * @return byte[] 復号対象でない場合はnull
     * @throws IOException ファイルの取得、及び復号に失敗した場合に発生する例外です。
     */
    public final byte[] decryptFile(String fileName) throws IOException {
        String encFilePath = directoryPath + File.separatorChar
                + fileName + ".enc";
        
        // Any other case ends with null at the end of the method, and openFile takes null to mean
        // the file is not available.
        if (notifyDownloadTargetListener != null
                && notifyDownloadTargetListener.isDownloadable(fileName + ".enc")) {
            // Stays false when there is no checker or the check throws, so an unchecked file
            // yields null instead of decrypted bytes.
            boolean b = false;
            if (contentCheckUtil == null) {
                Log.w("PUBLIS", "FileSystemContainerUtils::mContentCheckUtil is null");
            } else {
                try {
                    b = contentCheckUtil.checkFile(encFilePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (!b) {
                return null;
            }
            
            byte[] encfile = fileManager.readFile(encFilePath);
            
            // A listed file that cannot be read is a hard failure rather than a null result.
            if (encfile == null) {
                throw new IOException(String.format("FileSystemContainerUtils::# cannot load encfile", encfile));
            }
            
            // 復号してみて無理ならstrippingで復号する。
            byte[] b_decryption;
            if (isEpub3) {
                b_decryption = MGNativeManager.decryptEpub3(encfile, decryptionKey, contentKey.getBytes());
            } else {
                b_decryption = MGNativeManager.decryptEpub(encfile, decryptionKey, contentKey.getBytes());
            }
            if (b_decryption != null) {
                return b_decryption;
            }
            
            // Keys are tried in a fixed order, stopping at the first non-null result: contentKey,
            // then a zero-length key, then fallbackKey when it is set.
            byte[] emptyContentKey = new byte[0];
            byte[] strippedDecryptedContents = null;
            if (isEpub3) {
                strippedDecryptedContents = MGNativeManager.decryptEpub3(encfile, decryptionKey, emptyContentKey);
            } else {
                strippedDecryptedContents = MGNativeManager.decryptEpub(encfile, decryptionKey, emptyContentKey);
            }
            if (strippedDecryptedContents == null) {
                // strippingにも失敗していて、fallbackKeyがnullでない場合はfallbackKeyで復号を試みる
                if (fallbackKey != null) {
                    if (isEpub3) {
                        strippedDecryptedContents = MGNativeManager.decryptEpub3(encfile, decryptionKey, fallbackKey.getBytes());
                    } else {
                        strippedDecryptedContents = MGNativeManager.decryptEpub(encfile, decryptionKey, fallbackKey.getBytes());
                    }
                }
            }
            // Reached only when every key tried returned null.
            if (strippedDecryptedContents == null) {
                throw new IOException(String.format("FileSystemContainerUtils::# cannot decrypt encfile", strippedDecryptedContents));
            }
            return strippedDecryptedContents;
        }
        
        return null;
    }
    
    /**
     * ファイルを開きます。開けない場合はダウンロード対象に追加して例外を投げます。
     * @param fileName
     * @return InputStream
     * @throws IOException
     */
    public InputStream openFile(String fileName) throws IOException {
        lock.lock();
        try {
            // Decryption runs under the lock, so a FINISH_DOWNLOAD notice cannot change the queue
            // halfway through an open.
            byte[] decryptionData = decryptFile(fileName);
            // ローカルに既に存在するか？
            if (decryptionData != null) {
                return new ByteArrayInputStream(decryptionData);
            } else if (fileName != null && fileName.length() != 0 && !isDownloadable(fileName + ".enc")) {
                addDownloadTarget(fileName + ".enc");
            }
            throw new IOException("not exist open target file");
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * ダウンロード対象をキューの先頭に追加し、キュー末尾の対象のダウンロードを要求します。
     * @param targetName 追加する対象。nullの場合は追加しない
     * @return ダウンロード要求中の対象がある場合はtrue
     */
    public final boolean addDownloadTarget(String targetName) {
        // Duplicates are skipped, so asking for one missing file repeatedly keeps its place in the
        // queue.
        if (pendingTargets == null) {
            return false;
        }
        if (targetName != null) {
            if (!pendingTargets.contains(targetName)) {
                pendingTargets.addFirst(targetName);
            }
        }
        // The name stays queued even with no listener, and a later CONNECTED notice requests it.
        if (notifyDownloadTargetListener == null) {
            Log.w("PUBLIS", "FileSystemContainerUtils::NotifyDownloadTargetListener is null");
            return false;
        }
        // Target Queue が空でなければ File Download を実行する
        if (pendingTargets.isEmpty()) {
            return false;
        }
        try {
            // Example: opening a and then b leaves [b, a], so a is requested. When a finishes it
            // is removed, leaving [b], and b is requested.
            String nowTarget = pendingTargets.getLast();
            // 前回にダウンロード要求を送ったターゲットと同じ場合は、要求を送らずtrueを返す。
            if (!nowTarget.equals(lastNotifiedTarget)) {
                lastNotifiedTarget = nowTarget;
                notifyDownloadTargetListener.startDownload(nowTarget);
            }
            return true;
        } catch (NoSuchElementException e) {
            return false;
        }
    }
    
    /**
     * 引数のファイル名についてリスナーに問い合わせます。
     * @param targetName
     * @return リスナーがtrueを返した場合はtrue
     */
    public final boolean isDownloadable(String targetName) {
        if (targetName == null || targetName.length() == 0) {
            return false;
        }
        if (notifyDownloadTargetListener == null) {
            Log.w("PUBLIS", "FileSystemContainerUtils::mNotifyDownloadTargetListener is null");
            return false;
        }
        return notifyDownloadTargetListener.isDownloadable(targetName);
    }
    
    /**
     * ダウンロードに関する通知を処理します。ダウンロード完了の場合は対象をキューから外し、
     * 次にダウンロード対象ファイルがある場合は開始します。
     * @param notifyType
     * @param downloadAndExtractedFileName
     * @return 完了したファイルがキューから外された場合はtrue
     */
    public boolean handleDownloadNotify(DownloadNotifyType notifyType, String downloadAndExtractedFileName) {
        lock.lock();
        try {
            // CONNECTED only re-sends, DISCONNECT and FAIL_CHANGE_REQUEST only reset, and
            // FINISH_DOWNLOAD is the only case that can return true.
            switch (notifyType) {
                case CONNECTED:
                    // コネクションが上がった場合、キューにダウンロードタスクがあれば通知する
                    addDownloadTarget(null);
                    break;
                case DISCONNECT:
                case FAIL_CHANGE_REQUEST:
                    // 通信が切れたor変更要求に失敗したので、現在のダウンロード要求を次回再送できるようにする
                    lastNotifiedTarget = null;
                    break;
                case FINISH_DOWNLOAD:
                    // The name leaves the queue only once the listener reports it as downloadable.
                    // Otherwise it stays and is requested again on a later trigger.
                    if (isDownloadable(downloadAndExtractedFileName)) {
                        if (pendingTargets != null) {
                            boolean notifyComplete = pendingTargets.remove(downloadAndExtractedFileName);
                            // Called even when nothing was removed, so a name that is still queued
                            // but has not yet been sent gets requested.
                            addDownloadTarget(null);
                            return notifyComplete;
                        }
                    }
                    break;
            }
            return false;
        } finally {
            lock.unlock();
        }
    }
    
    public void setNotifyDownloadTargetListener(NotifyDownloadTargetInterface notifyInterface) {
        lock.lock();
        try {
            notifyDownloadTargetListener = notifyInterface;
        } finally {
            lock.unlock();
        }
    }
    
    public void setContentCheckUtil(ContentCheckUtil.ContentCheckUtilForViewer contentCheckUtil) {
        lock.lock();
        try {
            this.contentCheckUtil = contentCheckUtil;
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * Returns the name that addDownloadTarget requests, or null when the queue is empty.
     */
    public String getLastTarget() {
        lock.lock();
        try {
            if (pendingTargets.isEmpty()) {
                return null;
            }
            return pendingTargets.getLast();
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * Implemented by the download side. isDownloadable decides whether decryptFile reads a file
     * and whether openFile queues it, and startDownload receives the oldest queued name.
     */
    public static interface NotifyDownloadTargetInterface {
        public void startDownload(String targetName);
        public boolean isDownloadable(String targetName);
    }
}
