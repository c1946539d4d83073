/*
 * Observer that waits for one item's custom image 1 and hands it to a listener, then unregisters
 * from the item's cover observable. Only notifications whose contents id matches this item count.
 * The shared placeholder is reported as unavailable, any other bitmap as loaded.
 */
package com.talbeza.android.sh_onepiece.util;

import android.graphics.Bitmap;

import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;

import java.util.Observable;
import java.util.Observer;

/**
 * カスタムイメージ1の読み込み完了を監視するObserver
 */
public final class CoverUtils$4 implements Observer {
    public final CoverUtils.OnLoadBitmapListener listener;
    public final MGOnlineContentsListItem item;

    public CoverUtils$4(MGOnlineContentsListItem item, CoverUtils.OnLoadBitmapListener listener) {
        this.item = item;
        this.listener = listener;
    }

    @Override
    public final void update(Observable observable, Object object) {
        String changedContentsId = (String)object;
        // 通知されたカバーがこのクラスの担当するカバーでなければ何もしない
        if (this.item.getContentsId().equals(changedContentsId)) {
            // １回だけ呼び出したいので、済んだらobserverはすぐに削除する
            Bitmap bitmap = this.item.getCustomImage1();
            // While the image is still null the observer stays registered and waits for the next
            // notification with this id.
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
