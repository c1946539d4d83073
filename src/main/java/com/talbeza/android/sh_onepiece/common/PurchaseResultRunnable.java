/*
 * Handles a coin checkout result on the thread the manager's handler posts to. It looks up the
 * item and buy info, removes the buy info from the manager, and converts the returned light items
 * into SubContent entries for listeners. When the item no longer exists it only notifies the proxy
 * listener. Otherwise the switch on resultCode either returns after notifying the multi-checkout
 * listener or showing the coin-lack dialog, or picks a message for a dialog. Confirming or
 * cancelling that dialog then reports the result, starts a download or notifies the proxy
 * listener. Most branches differ by whether the manager holds a multi-checkout id list.
 */
package com.talbeza.android.sh_onepiece.common;

import android.app.Activity;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;
import com.talbeza.android.sh_onepiece.coin.CoinLackDialog;
import com.talbeza.android.sh_onepiece.viewer.common.ViewerUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * コインチェックアウトの結果をメインスレッドで処理するためのクラスです。
 */
public class PurchaseResultRunnable implements Runnable {
    public final PurchaseNotifyListener parent;
	public final String contentId;
    /**
     * Raw list of MGLightContentsListItem from the checkout response; it may be null, for example
     * when the auth retry fails.
     */
    public final List contentList;
    /**
     * Already converted from the response string by MGConnectionManager.getErrorCode.
     */
    public final int resultCode;

    public PurchaseResultRunnable(PurchaseNotifyListener parent, String contentId, List contentList, int resultCode) {
        this.parent = parent;
        this.contentId = contentId;
        this.contentList = contentList;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        final MGPurchaseContentsManager manager = parent.manager;
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentId);
        // Kept in a local because it is removed from the manager just below, and later branches
        // such as the download start still read its fields.
        MGPurchaseContentsManager.BuyContentsInfo buyContentsInfo = MGPurchaseContentsManager.getBuyContentsInfo(manager, contentId);
        MGTaskManager.ConnectionNotifyListener proxyListener = null;
        if (buyContentsInfo == null) {
            proxyListener = null;
        } else {
            proxyListener = buyContentsInfo.notifyListener;
        }
        // 課金中止
        manager.removeBuyContentsInfo(contentId);

        // proxyListener を呼び出す時のパラメータで使用する contentList(MGTaskManager.ConnectionNotifyListener.SubContent のリスト)
        List<MGTaskManager.ConnectionNotifyListener.SubContent> listenerContentList = null;
        // listenerContentList stays null when contentList is null, and an empty contentList gives
        // an empty list.
        if (contentList != null) {
            listenerContentList = new ArrayList<MGTaskManager.ConnectionNotifyListener.SubContent>();
            for (MGLightContentsListItem lightItem : (List<MGLightContentsListItem>)contentList) {
                listenerContentList.add(new MGTaskManager.ConnectionNotifyListener.SubContent(lightItem.getProductId(), lightItem.getTitle(), lightItem.getIssueNumberStringLocked()));
            }
        }

        // 購入したコンテンツ情報があるかどうか
        if (item == null) {
            // Without an item there is nothing to show, so the proxy listener alone is told, with
            // requestId -1, and no dialog appears.
            if (proxyListener != null){
                if (contentList != null && contentList.size() != 0) {
                    // A one-element list outside multi-checkout is passed as the single added
                    // item. Any other case passes the SubContent list instead.
                    if (contentList.size() == 1 && MGPurchaseContentsManager.getMultiCheckoutContentIds(manager) == null) {
                        // 単話チェックアウトの場合
                        proxyListener.onConnectionNotify(0, -1, contentId, (MGLightContentsListItem) contentList.get(0), null);
                    } else {
                        proxyListener.onConnectionNotify(0, -1, contentId, null, listenerContentList);
                    }
                } else {
                    proxyListener.onConnectionNotify(0, -1, contentId, null, null);
                }
            }
            return;
        }

        // Every path that reaches the dialog assigns this. Cases that finish on their own return
        // before it.
        String errMessage;
        switch (resultCode) {
            // With a multi-checkout list, 6 resets and refreshes the volumes and reports the
            // SubContent list. Without one, it falls through to -31 and then to default.
            case 6:
                if (MGPurchaseContentsManager.getMultiCheckoutContentIds(manager) != null) {
                    parent.resetItemsState(MGPurchaseContentsManager.getMultiCheckoutContentIds(manager));
                    MGPurchaseContentsManager.getVolumeRefresher(manager).refresh();
                    if (MGPurchaseContentsManager.getMultiCheckoutListener(manager) != null) {
                        MGPurchaseContentsManager.getMultiCheckoutListener(manager).onConnectionNotify(
                                0, resultCode, null, null, listenerContentList);
                    }
                    return;
                }
                // fall through
            case -31:
                // Same handling as 6, except that the multi-checkout listener gets a null list
                // instead of the SubContent list.
                if (MGPurchaseContentsManager.getMultiCheckoutContentIds(manager) != null) {
                    parent.resetItemsState(MGPurchaseContentsManager.getMultiCheckoutContentIds(manager));
                    // マルチチェックアウトの複数話用のチェックアウト呼び出しの時
                    MGPurchaseContentsManager.getVolumeRefresher(manager).refresh();
                    if (MGPurchaseContentsManager.getMultiCheckoutListener(manager) != null) {
                        MGPurchaseContentsManager.getMultiCheckoutListener(manager).onConnectionNotify(
                                0, resultCode, null, null, null);
                    }
                    return;
                }
                // fall through
            default:
                // Reached directly by codes not listed in this switch, or by 6 and -31 when there
                // is no multi-checkout list. The message is the failure text formatted with the
                // item title.
                errMessage = String.format(manager.context.getString(R.string.content_fail_purchase), item.getTitle());
                if (MGPurchaseContentsManager.getMultiCheckoutContentIds(manager) != null
                        && MGPurchaseContentsManager.getMultiCheckoutListener(manager) != null) {
                    MGPurchaseContentsManager.getMultiCheckoutListener(manager).onConnectionNotify(
                            0, resultCode, null, null, listenerContentList);
                }
                break;
            // In multi-checkout the message is empty and the listener is told at once, while
            // single checkout shows the already-purchased text. Either way the dialog's confirm
            // only notifies the proxy listener in the multi-checkout case.
            case -26:
                //すべて既に購入済みの時はここに来る
                if (MGPurchaseContentsManager.getMultiCheckoutContentIds(manager) != null) {
                    MGPurchaseContentsManager.getVolumeRefresher(manager).refresh();
                    if (MGPurchaseContentsManager.getMultiCheckoutListener(manager) != null) {
                        MGPurchaseContentsManager.getMultiCheckoutListener(manager).onConnectionNotify(
                                0, resultCode, null, null, listenerContentList);
                    }
                    errMessage = "";
                } else {
                    errMessage = String.format(manager.context.getString(R.string.content_already_purchased), item.getTitle());
                }
                break;
            case -28:
                // The coin-lack dialog is skipped when there is no buy info or the purchase came
                // from the look-inside viewer; those cases fall back to the plain lack-of-coin
                // message.
                if (buyContentsInfo != null
                        && buyContentsInfo.purchaseProcess != MGPurchaseContentsManager.PurchaseProcess.FROM_LOOKINSIDE_VIEWER) {
                    // Captured as finals for the anonymous listener, because proxyListener and
                    // listenerContentList are reassigned locals and cannot be read inside it
                    // directly.
                    final Activity top = MGPurchaseContentsManager.getActivity(manager);
                    final MGTaskManager.ConnectionNotifyListener proxyListener2 = proxyListener;
                    final List listenerContentList2 = listenerContentList;
                    CoinLackDialog.CoinLackDialogClickListener listenerCoinLack = new CoinLackDialog.CoinLackDialogClickListener() {
                        @Override
						public void onFreeCoinSelected() {
                            // Each of the three callbacks removes the activity from the coin-lack
                            // set first, so the dialog can be shown for it again later.
                            if (top != null) {
                            	MGPurchaseContentsManager.getCoinLackDialogActivities(manager).remove(top);
                            }

                            // キャンセル
                            manager.removeBuyContentsInfo(contentId);
                            // Choosing free coins cancels the purchase by reporting -7, then opens
                            // the coin wall on the current top activity.
                            MGPurchaseContentsManager.notifyPurchaseResult(manager, -7, item, null, proxyListener2);
                            MGPurchaseContentsManager.getCoinManager(manager)
                                    .openWall(MGPurchaseContentsManager.getActivity(manager));
                            // Actionログ通知
                            String label = MGContentsManager.isEpisode(PurchaseResultRunnable.this.contentId) ?
                                    "confirm_shortage_of_coin_for_episode" :
                                    "confirm_shortage_of_coin";
                            AnalyticsConfig.action.sendEvent(label, "free_bonus_coin_tap", item.getProductId(), item.getTitle(), null, null);
                        }

                        @Override
						public void onCancelled() {
                            if (top != null) {
                            	MGPurchaseContentsManager.getCoinLackDialogActivities(manager).remove(top);
                            }
                            
                            // キャンセル
                            manager.removeBuyContentsInfo(contentId);
                            MGPurchaseContentsManager.notifyPurchaseResult(manager, -7, item, null, proxyListener2);
                            // Actionログ通知
                            String label = MGContentsManager.isEpisode(PurchaseResultRunnable.this.contentId) ?
                                    "confirm_shortage_of_coin_for_episode" :
                                    "confirm_shortage_of_coin";
                            AnalyticsConfig.action.sendEvent(label, "cancel", item.getProductId(), item.getTitle(), null, null);
                        }

                        @Override
						public void onPurchaseSelected() {
                            if (top != null) {
                            	MGPurchaseContentsManager.getCoinLackDialogActivities(manager).remove(top);
                            }

                            // Proceeding reports the -28 result itself. It uses the same
                            // single-versus-multi split as the main dialog, but in the multi path
                            // it also tells the multi-checkout listener.
                            if (contentList != null && contentList.size() != 0) {
                                if (contentList.size() == 1 && MGPurchaseContentsManager.getMultiCheckoutContentIds(manager) == null) {
                                    // 単話チェックアウトの場合
                                    MGPurchaseContentsManager.notifyPurchaseResult(manager, resultCode, item, (MGLightContentsListItem) contentList.get(0), proxyListener2);
                                } else {
                                    parent.resetItemsState(MGPurchaseContentsManager.getMultiCheckoutContentIds(manager));
                                    if (proxyListener2 != null) {
                                        proxyListener2.onConnectionNotify(0, resultCode, item.contentsId, null, listenerContentList2);
                                    }

                                    if (MGPurchaseContentsManager.getMultiCheckoutListener(manager) != null) {
                                        MGPurchaseContentsManager.getMultiCheckoutListener(manager).onConnectionNotify(0, resultCode, contentId, null, null);
                                    }
                                }
                            } else {
                                MGPurchaseContentsManager.notifyPurchaseResult(manager, resultCode, item, null, proxyListener2);
                            }
                            // Actionログ通知
                            String label = MGContentsManager.isEpisode(PurchaseResultRunnable.this.contentId) ?
                                    "confirm_shortage_of_coin_for_episode" :
                                    "confirm_shortage_of_coin";
                            AnalyticsConfig.action.sendEvent(label, "proceed_to_purchase_coin", item.getProductId(), item.getTitle(), null, null);
                        }
                    };

                    // コイン不足ダイアログを表示する
                    if (top != null && !MGPurchaseContentsManager.getCoinLackDialogActivities(manager).contains(top)) {
                        // Shown only when there is an activity and it is not already showing this
                        // dialog; otherwise the purchase is cancelled right away with -7.
                        boolean isSpecialItem = item.isSpecial();
                        MGDialogManager.showCoinLackDialog(top, listenerCoinLack, isSpecialItem);
                        MGPurchaseContentsManager.getCoinLackDialogActivities(manager).add(top);
                    } else {
                        manager.removeBuyContentsInfo(contentId);
                        MGPurchaseContentsManager.notifyPurchaseResult(manager, -7, item, null, proxyListener);
                    }
                    return;
                }
                // Plain lack-of-coin message for purchases that do not get the coin-lack dialog.
                errMessage = manager.context.getString(R.string.contents_purchase_error_lack_of_coin);
                break;
            // Only multi-checkout returns early here. In single checkout the price-changed message
            // goes to the dialog, and confirming it reports the result through
            // notifyPurchaseResult.
            case -27:
                if (MGPurchaseContentsManager.getMultiCheckoutContentIds(manager) == null) {
                    //単話チェックアウトのときの金額変更時はここに来る
                    errMessage = manager.context.getString(R.string.contents_purchase_error_coin_price_changed);
                } else {
                    parent.resetItemsState(MGPurchaseContentsManager.getMultiCheckoutContentIds(manager));
                    // マルチチェックアウトの複数話用のチェックアウト呼び出しの時
                    MGPurchaseContentsManager.getVolumeRefresher(manager).refresh();
                    if (MGPurchaseContentsManager.getMultiCheckoutListener(manager) != null) {
                        MGPurchaseContentsManager.getMultiCheckoutListener(manager).onConnectionNotify(
                                0, resultCode, null, null, listenerContentList);
                    }
                    return;
                }
                break;
            // Success shows the purchased message. In multi-checkout, each listed volume that is
            // not yet completed is stamped with the current date before the refresh and listener
            // call.
            case 0:
                errMessage = String.format(manager.context.getString(R.string.content_purchased), item.getTitle());
                if (MGPurchaseContentsManager.getMultiCheckoutContentIds(manager) != null) {
                    for (String volumeId : (List<String>) MGPurchaseContentsManager.getMultiCheckoutContentIds(manager)) {
                        MGOnlineContentsListItem volume = MGContentsManager.getOnlineContentsItem(volumeId);
                        if (volume != null && volume.isCompletedLocked() == false) {
                            manager.setPurchasedDate(volumeId, new Date());
                        }
                    }
                    // マルチチェックアウト(まとめ買い)のチェックアウト呼び出しの時
                    MGPurchaseContentsManager.getVolumeRefresher(manager).refresh();
                    if (MGPurchaseContentsManager.getMultiCheckoutListener(manager) != null) {
                       MGPurchaseContentsManager.getMultiCheckoutListener(manager).onConnectionNotify(0, resultCode, null, null, null);
                    }
                }
                // パブリの購入データを消す
                manager.clearPurchaseData();
                // Success still goes on to the dialog, and the download or notification happens
                // only after it is confirmed or cancelled.
                break;
        }

        // The top activity is read again here rather than reused, because the -28 branch's top
        // exists only inside that case.
        final Activity top = MGPurchaseContentsManager.getActivity(manager);
        final String toastMessage = errMessage;
        final MGTaskManager.ConnectionNotifyListener proxyListener3 = proxyListener;
        final List listenerContentList3 = listenerContentList;
        
        // The cancelable dialog routes every dismissal through onConfirm, so the result is always
        // delivered exactly as if OK were pressed.
        MGDialogManager.showMessageDialogWithCancel(top, toastMessage, manager.context.getString(R.string.MGV_DLG_LABEL_OK), true, new MGDialogManager.SingleBtnAlertDlgListenerWithCancel() {
        	@Override
			public void onConfirm() {
                // Three cases follow: failures report the result, success starts the download or
                // notifies the proxy listener, and -26 only notifies the proxy in multi-checkout.
                if (resultCode != -26) {
                    if (resultCode != 0) {
                        if (contentList != null && contentList.size() != 0) {
                            if (contentList.size() == 1 && MGPurchaseContentsManager.getMultiCheckoutContentIds(manager) == null) {
                                // 単話チェックアウトの場合
                                MGPurchaseContentsManager.notifyPurchaseResult(manager, resultCode, item, (MGLightContentsListItem) contentList.get(0), proxyListener3);
                            } else {
                                parent.resetItemsState(MGPurchaseContentsManager.getMultiCheckoutContentIds(manager));
                                // マルチチェックアウトの複数話用のチェックアウト呼び出しの時
                                if (proxyListener3 != null) {
                                    proxyListener3.onConnectionNotify(0, resultCode, item.contentsId, null, listenerContentList3);
                                }
                            }
                        } else {
                            MGPurchaseContentsManager.notifyPurchaseResult(manager, resultCode, item, null, proxyListener3);
                        }
                    } else if (buyContentsInfo != null) {
                        // On success the order-check listener gets the first chance, with type
                        // BILLING. A download starts only when there is no such listener or it
                        // returns false, and it uses the plan type and resume flag saved in the
                        // buy info.
                        if (buyContentsInfo.checkOrderListener == null
                                || !buyContentsInfo.checkOrderListener.onCheckOrder(resultCode,
                                        MGPurchaseContentsManager.OnCheckOrderNotifyListener.CheckOrderType.BILLING, null)) {
                            // ダウンロードの開始／更新
                            MGPurchaseContentsManager.getDownloadManager(manager).startDownload(item.contentsId, false,
                            	buyContentsInfo.notifyListener, new DownloadPlan(
                                	buyContentsInfo.downloadPlanType, item.isAvailableAndSpecial(),
                                	buyContentsInfo.resumeDownload, false), true);
                        }
                    } else if (proxyListener3 != null) {
                        // Success without buy info has nothing to download, so the proxy listener
                        // is told directly, with the same single-versus-list split as above.
                        if (contentList != null && contentList.size() != 0) {
                            if (contentList.size() == 1 && MGPurchaseContentsManager.getMultiCheckoutContentIds(manager) == null) {
                                // 単話チェックアウトの場合(listenerContentListがnull)
                                proxyListener3.onConnectionNotify(0, resultCode, item.contentsId, (MGLightContentsListItem) contentList.get(0), null);
                            } else {
                                proxyListener3.onConnectionNotify(0, resultCode, item.contentsId, null, listenerContentList3);
                            }
                        } else {
                            proxyListener3.onConnectionNotify(0, resultCode, item.contentsId, null, null);
                        }
                    }
                } else {
                    if (MGPurchaseContentsManager.getMultiCheckoutContentIds(manager) != null) {
                        if (proxyListener3 != null) {
                            proxyListener3.onConnectionNotify(0, resultCode, item.contentsId, null, listenerContentList3);
                        }
                    }
                }
            }

			// Cancelling the dialog is treated the same as confirming it.
			@Override
			public void onCancel() {
				this.onConfirm();
			}
        });
    }
}
