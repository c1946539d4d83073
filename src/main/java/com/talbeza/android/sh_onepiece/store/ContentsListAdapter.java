/*
 * Backs a store product list view in which each row shows one online contents item with its cover,
 * progress bar, title, subtitle, price button and preview button, while search index entries
 * render as plain header rows. Before drawing a row, getView swaps in the item held by the
 * MGContentsManager registry. It then wires click listeners that resolve the item from the
 * registry first, then the online cache, and last through a network fetch via fetchContents. Rows
 * whose ids are in pendingIds have their buttons disabled until the fetch callback redraws the
 * list. The released flag, set by release, makes fetch callbacks, subscription observers and the
 * redraw handler stop acting.
 */
package com.talbeza.android.sh_onepiece.store;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.ContentsListStatus;
import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.common.MGLightContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.MGTaskManager;
import com.talbeza.android.sh_onepiece.common.ObserverNotificationInfo;
import com.talbeza.android.sh_onepiece.store.view.CoverImageView;
import com.talbeza.android.sh_onepiece.store.view.StoreProductListItemView;
import com.talbeza.android.sh_onepiece.sync.SyncManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ContentsListAdapter extends BaseAdapter {
    /**
     * Rows in display order; the list can also hold SearchIndexContentsItem and
     * MGLightContentsListItem entries, since setItems and addItems add those subtypes.
     */
    public final List<MGOnlineContentsListItem> items = new ArrayList<MGOnlineContentsListItem>();
    public final Context context;
    public final MGPurchaseContentsManager purchaseContentsManager;
    public final LayoutInflater layoutInflater;

    public StoreCommon.OnPriceButtonClickedListener priceButtonListener = null;
    public StoreListViewAdapter.OnListSelectedListener listSelectedListener = null;
    public StoreCommon.OnLookInsideButtonClickedListener lookInsideListener = null;
    public CoverImageView.ListViewScrollListener scrollListener = null;
    /**
     * Contents ids with a fetch in flight. fetchContents adds an id before the request and removes
     * it in the callback, and getView disables both buttons of any row whose id is listed.
     */
    public final ArrayList<String> pendingIds = new ArrayList<String>();
    /**
     * Once true, fetch callbacks, the subscription observer and AdapterHandler return without
     * touching the list or showing dialogs.
     */
    public boolean released = false;
    /**
     * The single connection error dialog: showErrorDialog replaces it and release dismisses it.
     */
    public AlertDialog dialog = null;

    // 一覧の再描画を遅延実行するためのHandler
    public AdapterHandler adapterHandler = new AdapterHandler();

    /**
     * Takes the inflater from the context's system services once, so getView can inflate rows
     * without looking it up each time.
     */
    public ContentsListAdapter(final Context context, SyncManager syncManager, final MGPurchaseContentsManager purchaseContentsManager) {
        super();
        this.context = context;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.purchaseContentsManager = purchaseContentsManager;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(final int position) {
        return getContentsItem(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    /**
     * Builds one row. A recycled view is reused only when its id is the product row id, so any
     * other view, including a recycled index header, is replaced by a newly inflated product row.
     * For a position past the end, the view is returned with no content set.
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        if (view == null || view.getId() != R.id.store_list_item) {
            view = layoutInflater.inflate(R.layout.store_product_list_item, null);
        }

        MGOnlineContentsListItem item = getContentsItem(position);
        if (item == null) {
            return view;
        }

        // 検索インデックス項目の場合はインデックス表示にする
        if (item instanceof SearchIndexContentsItem && ((SearchIndexContentsItem) item).isIndex()) {
            // A header needs the index layout, so any view whose id differs is replaced by a newly
            // inflated one.
            if (view.getId() != R.id.search_index_text) {
                view = layoutInflater.inflate(R.layout.search_index_text, null);
            }

            // 表示項目の設定
            SearchIndexContentsItem searchItem = (SearchIndexContentsItem) item;
            TextView itemValue = (TextView) view.findViewById(R.id.search_index_text);
            itemValue.setText(searchItem.getIndexText());

            // The header is disabled and given the category background, and no click listener is
            // attached to it.
            view.setEnabled(false);
            view.setBackgroundColor(context.getResources().getColor(R.color.search_category_area_background));

            return view;
        }


        // Uses the registry's copy of the item, which may carry newer status or progress, and
        // writes it back into items so later lookups and the click handlers below see the same
        // object.
        final MGOnlineContentsListItem updatedItem = MGContentsManager.getOnlineContentsItem(item.contentsId);
        if (updatedItem != null) {
            item = updatedItem;
            replaceItem(position, updatedItem);
        }

        final StoreProductListItemView productListItem = (StoreProductListItemView) view;

        // 画像表示
        productListItem.coverImageView.setListViewScrollListener(scrollListener);
        productListItem.coverImageView.setContentsItem(item).loadCover();

        // 読み込み進捗表示
        if (item.checkLocked(new MGOnlineContentsListItem.ContentsStatusCheckable() {
            @Override
            public boolean check(MGOnlineContentsListItem target) {
                // 進捗を表示する状態か判定
                switch (target.getStatus().ordinal()) {
                    // The progress bar is shown only for the status ordinals listed here, and
                    // every other status hides it. Because ordinals follow declaration order,
                    // adding or reordering status constants changes which rows show progress.
                    case 3:
                    case 6:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        return true;
                    default:
                        return false;
                }
            }
        })) {
            productListItem.progressBar.setVisibility(View.VISIBLE);
            productListItem.progressBar.setProgress(item.getProgressLocked());
        } else {
            productListItem.progressBar.setVisibility(View.GONE);
        }

        StoreUtils.setIconImage(productListItem.iconImageView, item);

        // タイトル表示
        productListItem.titleTextView.setText(item.getTitleFallback());

        // サブタイトル表示
        productListItem.subtitleTextView.setText(item.getSubtitle());

        // 定期購読期限表示
        productListItem.subscriptionDateView.setVisibility(View.GONE);
        // 自動更新購読の項目には、購読情報の更新時に再描画するためのobserverを用意
        final MGOnlineContentsListItem.AutoRenewable autoRenewInfo;
        final Observer autoRenewObserver;
        // Only auto-renewable items get renewal info and an observer, and both go to
        // updatePriceButton; every other item passes null for both.
        if (item.isAutoRenewable()) {
            autoRenewInfo = StoreUtils.getAutoRenewable(item);
            final MGOnlineContentsListItem targetItem = item;
            autoRenewObserver  = new Observer() {
                @Override
                public void update(Observable observable, Object data) {
                    // Ignores every notification except a subscription-info update whose id list
                    // contains this row's contents id. A null at any step also means the
                    // notification is ignored.
                    if (data == null) return;
                    if (!(data instanceof ObserverNotificationInfo)) return;

                    ObserverNotificationInfo info = (ObserverNotificationInfo)data;
                    if (info.type != ObserverNotificationInfo.ObserverType.UPDATE_SUBSCRIPTION_INFO_OBSERVER) return;

                    ObserverNotificationInfo.UpdateSubscriptionInfo updateInfo = info.updateSubscriptionInfo;
                    if (updateInfo == null) return;

                    List<String> updatedContentIdList = updateInfo.contentsIds;
                    if (updatedContentIdList == null) return;
                    if (!updatedContentIdList.contains(targetItem.contentsId)) return;
                    // observerは一度通知を受けたら消す
                    purchaseContentsManager.deleteObserver(this);
                    // The observer removes itself before this check, so it acts on at most one
                    // notification. A redraw is then scheduled with zero delay, but only while the
                    // adapter is live and the item still has auto-renew info. That redraw runs
                    // getView again, which creates a new observer for the row.
                    if (!released && StoreUtils.getAutoRenewableById(targetItem.contentsId) != null) {
                        adapterHandler.postUpdateDelayed(0L);
                    }
                }
            };
        } else {
            autoRenewInfo = null;
            autoRenewObserver = null;
        }
        StoreUtils.updatePriceButton(context, productListItem.priceButton, productListItem.subscriptionDateView, item, StoreUtils.ScreenType.SCREEN_TYPE_PRODUCTLIST, autoRenewInfo, purchaseContentsManager, autoRenewObserver);

        // 4文字以上ならフォントサイズを小さくする
        final Button priceButton = (Button) productListItem.priceButton;
        // Short labels keep the larger size: a 3-character label such as 100 gets 14sp, while a
        // 5-character label such as 1,000 drops to 10sp.
        if (priceButton.getText().length() < 4) {
            priceButton.setTextSize(14.0F);
        } else {
            priceButton.setTextSize(10.0F);
        }

        // Drawableの有無でgravityを切り替える
        Drawable[] priceButtonDrawable = priceButton.getCompoundDrawables();
        // The four entries are the left, top, right and bottom compound drawables. With none set,
        // the label is centred both ways; otherwise only vertical centring is applied.
        if (priceButtonDrawable[0] == null && priceButtonDrawable[1] == null && priceButtonDrawable[2] == null && priceButtonDrawable[3] == null) {
            priceButton.setGravity(Gravity.CENTER);
        } else {
            // Drawableがある場合は縦中央寄せ
            priceButton.setGravity(Gravity.CENTER_VERTICAL);
        }

        // チラ読みボタン
        StoreUtils.updateFreePreviewButton(context, productListItem.lookInsideButton, item, StoreUtils.ScreenType.SCREEN_TYPE_PRODUCTLIST);

        boolean isTouchable = true;

        // A row without an overlay view is always touchable. With an overlay,
        // StoreConfig.isUnavailable decides whether it is shown over the row.
        if (productListItem.overlayView != null) {
            if (StoreConfig.isUnavailable(item)) {
                productListItem.overlayView.setVisibility(View.VISIBLE);
                productListItem.overlayView.bringToFront();
                // リスナー設定しない
                isTouchable = false;
            } else {
                productListItem.overlayView.setVisibility(View.GONE);
                isTouchable = true;
            }
        }

        // All three listeners are cleared because rows are recycled; a reused view would otherwise
        // keep the handlers set for its previous item.
        if (isTouchable == false) {
            // 非タッチ化
            productListItem.setOnClickListener(null);
            productListItem.priceButton.setOnClickListener(null);
            productListItem.lookInsideButton.setOnClickListener(null);
        } else {
            final MGOnlineContentsListItem targetItem = item;

            // 各アイテムにタップ時の動作を設定
            productListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (listSelectedListener == null) {
                        return;
                    }
                    // The item is resolved again at tap time because the registry may have gained
                    // it after the row was drawn. A plain online item that is still unregistered
                    // is added to the registry before the listener receives it. Any other type is
                    // passed on as it was drawn.
                    MGOnlineContentsListItem infoItem = MGContentsManager.getOnlineContentsItem(targetItem.contentsId);
                    if (infoItem != null) {
                        listSelectedListener.onListSelected(infoItem);
                    } else if (targetItem.getTypeName().equals("OnlineContentsListItem")
                            && MGContentsManager.getOnlineContentsItem(targetItem.contentsId) == null) {
                        MGContentsManager.addContents(targetItem);
                        listSelectedListener.onListSelected(targetItem);
                    } else {
                        listSelectedListener.onListSelected(targetItem);
                    }
                }
            });

            // 購入ボタンタップ時・チラ読みボタンタップ時の動作を設定
            // 取得中の項目はボタンを無効化する
            if (pendingIds.contains(item.contentsId)) {
                // While a fetch for this id is running, the buttons stay disabled across redraws.
                // The callback's notifyDataSetChanged rebuilds the row after pendingIds has
                // dropped the id.
                disableButtons(context, productListItem.priceButton, productListItem.lookInsideButton);
            } else {
                productListItem.priceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (priceButtonListener == null) {
                            return;
                        }
                        // On a price tap the item is looked up in this order: the registered item,
                        // then the online cache, then a plain online item as drawn; only other
                        // item types lead to a network fetch. Items found outside the registry go
                        // through openItem, so they are registered before the listener runs.
                        final MGOnlineContentsListItem boughtItem = MGContentsManager.getOnlineContentsItem(targetItem.contentsId);
                        if (boughtItem != null) {
                            priceButtonListener.onPriceButtonClicked(boughtItem, StoreUtils.ScreenType.SCREEN_TYPE_PRODUCTLIST);
                        } else {
                            final MGOnlineContentsListItem consumedItem = MGContentsManager.onlineContentsCache.getCachedItem(targetItem.contentsId);
                            if (consumedItem != null) {
                                openItem(consumedItem);
                                priceButtonListener.onPriceButtonClicked(consumedItem, StoreUtils.ScreenType.SCREEN_TYPE_PRODUCTLIST);
                            } else {
                                if (targetItem.getTypeName().equals("OnlineContentsListItem")) {
                                    openItem(targetItem);
                                    priceButtonListener.onPriceButtonClicked(targetItem, StoreUtils.ScreenType.SCREEN_TYPE_PRODUCTLIST);
                                } else {
                                    // Disabling right away stops a second tap from starting a
                                    // duplicate fetch before a redraw can see the id in
                                    // pendingIds.
                                    disableButtons(context, productListItem.priceButton, productListItem.lookInsideButton);

                                    fetchContents(targetItem.contentsId, new onReceivedContentListener() {
                                        @Override
                                        public void onContentReceived(int errorCode, final MGOnlineContentsListItem contentsItem) {
                                            if (released) {
                                                return;
                                            }

                                            // Redrawing restores the row's buttons whether the
                                            // fetch succeeded or failed, because fetchContents has
                                            // already removed the id from pendingIds.
                                            notifyDataSetChanged();

                                            if (errorCode == 0 && contentsItem != null) {
                                                // position was captured when the row was drawn.
                                                // replaceItem swaps only while the entry there still
                                                // has the same contents id, so a list that changed
                                                // in the meantime is left as it is.
                                                replaceItem(position, contentsItem);

                                                if (priceButtonListener == null) {
                                                    return;
                                                }

                                                openItem(contentsItem);
                                                priceButtonListener.onPriceButtonClicked(contentsItem, StoreUtils.ScreenType.SCREEN_TYPE_PRODUCTLIST);
                                            } else {
                                                // A success code that arrives without an item still
                                                // counts as a failure; turning 0 into -1 keeps the
                                                // dialog from being given the success code.
                                                if(errorCode == 0) {
                                                    errorCode = -1;
                                                }
                                                showErrorDialog(ContentsListAdapter.this, errorCode);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                });

                // Follows the same lookup order as the price button, including the fetch and error
                // path, but reports to lookInsideListener.
                productListItem.lookInsideButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (lookInsideListener == null) {
                            return;
                        }
                        final MGOnlineContentsListItem boughtItem = MGContentsManager.getOnlineContentsItem(targetItem.contentsId);
                        if (boughtItem != null) {
                            lookInsideListener.onLookInsideButtonClicked(boughtItem, StoreUtils.ScreenType.SCREEN_TYPE_PRODUCTLIST);
                        } else {
                            final MGOnlineContentsListItem consumedItem = MGContentsManager.onlineContentsCache.getCachedItem(targetItem.contentsId);
                            if (consumedItem != null) {
                                openItem(consumedItem);
                                lookInsideListener.onLookInsideButtonClicked(consumedItem, StoreUtils.ScreenType.SCREEN_TYPE_PRODUCTLIST);
                            } else {
                                if (targetItem.getTypeName().equals("OnlineContentsListItem")) {
                                    openItem(targetItem);
                                    lookInsideListener.onLookInsideButtonClicked(targetItem, StoreUtils.ScreenType.SCREEN_TYPE_PRODUCTLIST);
                                } else {
                                    disableButtons(context, productListItem.priceButton, productListItem.lookInsideButton);

                                    fetchContents(targetItem.contentsId, new onReceivedContentListener() {
                                        @Override
                                        public void onContentReceived(int errorCode, final MGOnlineContentsListItem contentsItem) {
                                            if (released) {
                                                return;
                                            }

                                            notifyDataSetChanged();

                                            if (errorCode == 0 && contentsItem != null) {
                                                replaceItem(position, contentsItem);

                                                if (lookInsideListener == null) {
                                                    return;
                                                }

                                                openItem(contentsItem);
                                                lookInsideListener.onLookInsideButtonClicked(contentsItem, StoreUtils.ScreenType.SCREEN_TYPE_PRODUCTLIST);
                                            } else {
                                                if(errorCode == 0) {
                                                    errorCode = -1;
                                                }
                                                showErrorDialog(ContentsListAdapter.this, errorCode);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
            }
        }

        return view;
    }

    /**
     * Replaces every row and redraws; an empty list leaves the adapter with no rows.
     */
    public void setItems(final List<SearchIndexContentsItem> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing rows without checking ids, so an id added twice shows as two
     * rows.
     */
    public void addItems(final List<MGLightContentsListItem> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public List<MGOnlineContentsListItem> getItems() {
        return new ArrayList<MGOnlineContentsListItem>(items);  // 新しいArrayListに格納して返す
    }

    /**
     * Only the first row with a matching contents id takes the new issue number; when nothing
     * matches, nothing is redrawn.
     */
    public void updateItem(final MGLightContentsListItem newItem) {
        for (MGOnlineContentsListItem item : items) {
            if (item.contentsId.equals(newItem.contentsId)) {
                item.setIssueNumberLocked(newItem.getIssueNumberStringLocked());
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Checks the bounds so that getItem and getView get null instead of an exception for positions
     * such as -1 or getCount().
     */
    public MGOnlineContentsListItem getContentsItem(final int position) {
        if (position >= 0 && position < getCount()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    /**
     * Empties the rows without calling notifyDataSetChanged.
     */
    public void clear() {
        if (items == null) {
            return;
        }
        items.clear();
    }

    /**
     * Each background is mutated before its alpha is lowered to 100 of 255, so the dimming changes
     * this button's drawable only and not the state shared by other drawables loaded from the same
     * resource. The preview button's background resource is set again first.
     */
    public final void disableButtons(final Context context, final Button priceButton, final Button lookInsideButton) {
        priceButton.setOnClickListener(null);
        priceButton.getBackground().mutate().setAlpha(100);
        priceButton.setEnabled(false);

        lookInsideButton.setOnClickListener(null);
        lookInsideButton.setBackgroundResource(R.drawable.ibbutton_preview);
        lookInsideButton.setTextColor(context.getResources().getColor(R.color.look_inside_button_text_color_disabled));
        lookInsideButton.getBackground().mutate().setAlpha(100);
        lookInsideButton.setEnabled(false);
    }

    private interface onReceivedContentListener {
        void onContentReceived(final int errorCode, final MGOnlineContentsListItem contentsItem);
    }

    /**
     * When offline, reports -12 at once and leaves pendingIds and the network alone.
     */
    public final void fetchContents(final String contentsId, final onReceivedContentListener listener) {
        if (MGConnectionManager.isOffline()) {
            if (listener == null) {
                return;
            }
            listener.onContentReceived(-12, null);
            return;
        }

        // The id is listed before the request starts and removed as the first step of the
        // callback, before the listener runs, so any redraw the listener triggers sees the row as
        // no longer pending. The item handed over is whatever the registry holds after the
        // request, which can be null.
        pendingIds.add(contentsId);
        purchaseContentsManager.requestContentsList(contentsId, new MGTaskManager.GetContentsListConnectionListener() {
            @Override
            public void onGetContentsList(int errorCode, String errorMsg) {
                pendingIds.remove(contentsId);
                if (listener == null) {
                    return;
                }
                final MGOnlineContentsListItem contentsItem = MGContentsManager.getOnlineContentsItem(contentsId);
                listener.onContentReceived(errorCode, contentsItem);
            }
        });
    }

    public void setPriceButtonListener(final StoreCommon.OnPriceButtonClickedListener listener) {
        priceButtonListener = listener;
    }

    public void setListSelectedListener(final StoreListViewAdapter.OnListSelectedListener listener) {
        listSelectedListener = listener;
    }

    public void setLookInsideListener(final StoreCommon.OnLookInsideButtonClickedListener listener) {
        lookInsideListener = listener;
    }

    public void setScrollListener(final CoverImageView.ListViewScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * Makes late callbacks and queued redraws do nothing, and closes any visible error dialog.
     */
    public void release() {
        released = true;

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Registers the item with MGContentsManager unless an item with the same id is already there,
     * so an existing entry is never replaced. Items whose button status is READ are checked
     * without the lock. All others are checked under checkLock, which is released before
     * addContents runs.
     */
    public final void openItem(final MGOnlineContentsListItem item) {
        if (item.getDownloadButtonStatus() == ContentsListStatus.ButtonStatus.READ) {
            if (MGContentsManager.getOnlineContentsItem(item.contentsId) == null) {
                MGContentsManager.addContents(item);
            }
        } else {
            // 既に登録済みのものを上書きしないようロックして確認する
            final String contentsId = item.contentsId;
            MGOnlineContentsListItem contentsItem = null;
            MGContentsManager.checkLock.lock();
            try {
                contentsItem = MGContentsManager.getOnlineContentsItem(contentsId);
            } finally {
                MGContentsManager.checkLock.unlock();
            }
            if (contentsItem == null) {
                MGContentsManager.addContents(item);
            }
        }
    }

    /**
     * Returns the previous entry when it was swapped. Returns null when the position is out of
     * range, or when the slot holds null or an item with a different contents id.
     */
    public MGOnlineContentsListItem replaceItem(final int position, MGOnlineContentsListItem contentsItem) {
        if (position >= 0 && position < items.size()) {
            // 置換対象を取得して同一判定
            MGOnlineContentsListItem originalItem = items.get(position);
            if (originalItem != null && originalItem.contentsId.equals(contentsItem.contentsId)) {
                return items.set(position, contentsItem);
            }
        }
        return null;
    }

    /**
     * Keeps at most one error dialog on screen: a visible one is dismissed before the new one is
     * shown, and the new one is stored so release can close it.
     */
    public static void showErrorDialog(ContentsListAdapter adapter, int errorCode) {
        if(adapter.dialog != null && adapter.dialog.isShowing()) {
            adapter.dialog.dismiss();
        }
        adapter.dialog = MGDialogManager.showConnectionErrorDialog(adapter.context, errorCode, (MGDialogManager.SingleBtnAlertDlgListener) null);
    }

    /**
     * Built with the no-argument Handler constructor, so its messages run on the looper of the
     * thread that created the adapter.
     */
    private class AdapterHandler extends Handler {
        private static final int MSG_UPDATE_CONTENTS_LIST = 1;

        /**
         * Removing pending messages first merges bursts of requests: several calls made within the
         * delay produce a single redraw, timed from the latest call.
         */
        public void postUpdateDelayed(long delayMilis) {
            removeMessages(MSG_UPDATE_CONTENTS_LIST);
            sendEmptyMessageDelayed(MSG_UPDATE_CONTENTS_LIST, delayMilis);
        }

        @Override
        public void handleMessage(Message msg) {
            // A redraw message still queued when release runs is dropped here.
            if (released) {
                return;
            }

            switch(msg.what) {
                case MSG_UPDATE_CONTENTS_LIST:
                    notifyDataSetChanged();
                    break;
                default:
                    Log.e("PUBLIS", "ContentsListAdapter:AdapterHandler#handleMessage() invalid message : " + msg.what);
                    break;
            }
        }
    }
}
