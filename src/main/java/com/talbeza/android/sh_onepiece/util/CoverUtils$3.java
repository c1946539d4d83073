/*
 * Observer that waits for one list item's cover and hands it to a listener, then stops listening.
 * Notifications carry a contents id, and only one matching this item is acted on. The shared
 * placeholder is reported as unavailable and any other bitmap as loaded.
 */
package com.talbeza.android.sh_onepiece.util;

import android.graphics.Bitmap;

import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;

import java.util.Observable;
import java.util.Observer;

/**
 * カバー読み込み完了を監視するObserver
 */
public final class CoverUtils$3 implements Observer {
    public final CoverUtils.OnLoadBitmapListener listener;
    public final MGOnlineContentsListItem item;

    public CoverUtils$3(MGOnlineContentsListItem item, CoverUtils.OnLoadBitmapListener listener) {
        this.item = item;
        this.listener = listener;
    }

    @Override
    public final void update(Observable observable, Object object) {
        String changedContentsId = (String)object;
        // 通知されたカバーがこのクラスの担当するカバーでなければ何もしない
        if (this.item.getContentsId().equals(changedContentsId)) {
            // １回だけ呼び出したいので、済んだらobserverはすぐに削除する
            Bitmap bitmap = this.item.getCover();
            // A null cover means loading has not finished, so the observer stays registered and
            // waits for the next notification with this id.
            if (bitmap != null) {
                this.item.getCoverObservable().deleteObserver(this);
                if (bitmap != CoverUtils.placeholderBitmap) {
                    this.listener.onBitmapLoaded(changedContentsId, bitmap);
                } else {
                    this.listener.onBitmapUnavailable(changedContentsId);
                }
            }
        }
    }
}
