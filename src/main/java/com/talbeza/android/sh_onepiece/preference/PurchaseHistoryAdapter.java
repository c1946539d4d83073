/*
 * Backs the purchase history list with one HistoryItem per purchased contents ID, looking up the
 * full item through MGContentsManager each time a row is drawn. Rows are built in code by
 * createRow, and their parts are reached through view tags keyed by resource IDs. A mode field
 * switches rows between a download button and a check image. Checks live on HistoryItem, so they
 * survive row recycling. changeMode asks the owning PurchaseHistoryView to delete the checked
 * contents when leaving delete mode with confirmation.
 */
package com.talbeza.android.sh_onepiece.preference;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * 購入履歴の一覧のアダプタ。
 * 通常モードでは各行にダウンロードボタンを、削除モードではチェックを表示する。
 * 各行のViewには、進捗バー・ボタン・価格と日付・コインのアイコン・チェック・ボタンとチェックの領域を
 * R.id.purchase_history_tag_* をキーにしたタグで持たせる。
 */
public class PurchaseHistoryAdapter extends ArrayAdapter<PurchaseHistoryAdapter.HistoryItem> {

    /**
     * 一覧の一行（購入したコンテンツ）
     */
    public static class HistoryItem {
        public final String contentsId;
        public final String parentId;
        /**
         * Check state lives here rather than on the row view, because row views are recycled
         * across positions.
         */
        public boolean checked = false;

        public HistoryItem(String contentsId, String parentId) {
            this.contentsId = contentsId;
            this.parentId = parentId;
        }
    }

    /**
     * 行のViewが作られたことを受け取るリスナー
     */
    public interface OnGetViewListener {
        /**
         * Called at the end of every getView call, after the title, date, check and button are
         * set, with the row's position and view.
         */
        void onGetView(int historyPosition, View view);
    }

    private OnGetViewListener onGetViewListener = null;
    private View.OnClickListener onCheckClickListener = null;
    private PurchaseHistoryView purchaseHistoryView;
    private PurchaseHistoryView.PurchaseHistoryViewMode mode = PurchaseHistoryView.PurchaseHistoryViewMode.VIEW_MODE_NORMAL;

    public PurchaseHistoryAdapter(Context context, Collection<MGOnlineContentsListItem> publications, PurchaseHistoryView view) {
        // Resource 0 is never used, because getView is overridden and builds rows itself.
        super(context, 0, new ArrayList<HistoryItem>());
        this.purchaseHistoryView = view;
        if (publications != null) {
            for (MGOnlineContentsListItem item : publications) {
                // Every row gets the fixed parent ID "PARENT_ID_NONE"; unlike addItem, this loop
                // does not skip duplicate IDs.
                add(new HistoryItem(item.contentsId, "PARENT_ID_NONE"));
            }
        }
    }

    public void setOnGetViewListener(OnGetViewListener listener) {
        onGetViewListener = listener;
    }

    public void setOnCheckClickListener(View.OnClickListener listener) {
        onCheckClickListener = listener;
    }

    public void setPurchaseHistoryView(PurchaseHistoryView view) {
        purchaseHistoryView = view;
    }

    /**
     * コンテンツIDの行を返す。なければ null。
     */
    public HistoryItem findHistoryItem(String contentsId) {
        // Linear scan over all rows, so each lookup costs one pass; the first row with an equal ID
        // wins, and a null ID matches none.
        for (int i = 0; i < getCount(); i++) {
            HistoryItem item = getItem(i);
            if (item.contentsId.equals(contentsId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * コンテンツの行を加える（すでにあれば何もしない）
     */
    public void addItem(MGOnlineContentsListItem listItem) {
        // A contents ID that already has a row is skipped, keeping one row per ID;
        // ArrayAdapter.add notifies the list by default.
        if (findHistoryItem(listItem.contentsId) == null) {
            add(new HistoryItem(listItem.contentsId, "PARENT_ID_NONE"));
        }
    }

    /**
     * コンテンツの行を取り除く
     *
     * @return 取り除いたら true
     */
    public boolean removeItem(MGOnlineContentsListItem listItem) {
        HistoryItem item = findHistoryItem(listItem.contentsId);
        if (item == null) {
            return false;
        }
        // remove matches by HistoryItem equality, which HistoryItem does not override, so the
        // instance found above is needed rather than a new one.
        remove(item);
        return true;
    }

    /**
     * チェックされている行のコンテンツID
     */
    public List<String> getCheckedContentsIds() {
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < getCount(); i++) {
            HistoryItem item = getItem(i);
            if (item.checked) {
                ids.add(item.contentsId);
            }
        }
        return ids;
    }

    /**
     * 指定のコンテンツIDの行をチェックし、それ以外のチェックを外す
     */
    public void setCheckedContentsIds(List<String> contentsIds) {
        for (int i = 0; i < getCount(); i++) {
            HistoryItem item = getItem(i);
            // Every row is reset: a row whose ID is absent from the list is unchecked, so an empty
            // list clears all checks. The list must not be null.
            item.checked = contentsIds.contains(item.contentsId);
        }
        notifyDataSetChanged();
    }

    /**
     * チェックのImageViewが持つ行のチェックを切り替える
     */
    public void toggleCheck(ImageView checkView) {
        Object tag = checkView.getTag();
        // The tag is the HistoryItem that getView set on this check view; a view without one is
        // ignored.
        if (!(tag instanceof HistoryItem)) {
            return;
        }
        HistoryItem item = (HistoryItem) tag;
        item.checked = !item.checked;
        // Only this check view's image is updated, with no notifyDataSetChanged, so the list is
        // not redrawn.
        setCheckImage(checkView, item.checked);
    }

    /**
     * 表示モードを変える。削除モードから、確認つき（queryEditingVolume）で通常モードに戻るときは、
     * チェックした行のコンテンツを削除する。
     *
     * @return モードが変わったら true
     */
    public boolean changeMode(PurchaseHistoryView.PurchaseHistoryViewMode newMode, boolean queryEditingVolume) {
        // Switching to the current mode does nothing and returns false, so no deletion runs.
        if (newMode == mode) {
            return false;
        }
        // Deletion runs only when leaving delete mode with queryEditingVolume true and at least
        // one row checked; leaving with false keeps the contents. The checks are read here, before
        // the reset below clears them.
        if (mode == PurchaseHistoryView.PurchaseHistoryViewMode.VIEW_MODE_DELETE && queryEditingVolume) {
            List<String> checked = getCheckedContentsIds();
            if (!checked.isEmpty() && purchaseHistoryView != null) {
                purchaseHistoryView.deleteContents(checked);
            }
        }
        // Entering normal mode clears every check, which also redraws the list; entering delete
        // mode keeps the existing checks.
        if (newMode == PurchaseHistoryView.PurchaseHistoryViewMode.VIEW_MODE_NORMAL) {
            setCheckedContentsIds(new ArrayList<String>());
        }
        mode = newMode;
        return true;
    }

    /**
     * 表示モードに合わせて、ボタン（通常モード）かチェック（削除モード）を見せる
     */
    public void updateButtonAndCheck(MGOnlineContentsListItem listItem, View buttonAndCheck, Button button, ImageView checkView) {
        boolean deleteMode = mode == PurchaseHistoryView.PurchaseHistoryViewMode.VIEW_MODE_DELETE;
        button.setVisibility(deleteMode ? View.GONE : View.VISIBLE);
        checkView.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
        // The check image follows the HistoryItem's flag, not the recycled view's last image; a
        // contents ID without a row shows unchecked.
        HistoryItem item = findHistoryItem(listItem.contentsId);
        setCheckImage(checkView, item != null && item.checked);
        buttonAndCheck.setVisibility(View.VISIBLE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Rows are built only when the list has none to recycle; a recycled row keeps the tags
            // that createRow set.
            view = createRow();
        }
        HistoryItem historyItem = getItem(position);
        // The item is looked up afresh on each draw. When it is unknown, the title, date and
        // button keep whatever the recycled row showed, but the check tag and listener are still
        // updated.
        MGOnlineContentsListItem listItem = MGContentsManager.getOnlineContentsItem(historyItem.contentsId);
        TextView title = (TextView) view.findViewById(R.id.purchase_history_title);
        TextView priceDate = (TextView) view.getTag(R.id.purchase_history_tag_contents_textview_price_date);
        ImageView check = (ImageView) view.getTag(R.id.purchase_history_tag_contents_imageview_check);
        // The check view carries its current HistoryItem, which toggleCheck reads; it is set on
        // every draw because the view may come from another position.
        check.setTag(historyItem);
        // The owner's click listener receives the check view itself, whose tag is this row's
        // HistoryItem.
        check.setOnClickListener(onCheckClickListener);
        if (listItem != null) {
            title.setText(listItem.getTitleFallback());
            Date date = listItem.getLastUpdateDate();
            // The date uses the system's date format for the user's settings; a missing date
            // clears the text.
            priceDate.setText(date == null ? "" : DateFormat.getDateFormat(getContext()).format(date));
            updateButtonAndCheck(listItem, (View) view.getTag(R.id.purchase_history_tag_contents_button_and_check),
                    (Button) view.getTag(R.id.purchase_history_tag_contents_button), check);
        }
        if (onGetViewListener != null) {
            onGetViewListener.onGetView(position, view);
        }
        return view;
    }

    /**
     * Builds a row from a text column holding the title and date, the coin icon, a horizontal
     * progress bar with max 100, and a container holding the download button and the check image.
     */
    private View createRow() {
        Context context = getContext();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setId(R.id.purchase_history_title);
        TextView priceDate = new TextView(context);
        texts.addView(title);
        texts.addView(priceDate);
        // The text column and the progress bar each get zero width and weight 1, so they split the
        // free width equally.
        row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        ImageView coinIcon = new ImageView(context);
        row.addView(coinIcon);
        ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progress.setMax(100);
        row.addView(progress, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout buttonAndCheck = new LinearLayout(context);
        Button button = new Button(context);
        button.setId(R.id.purchase_history_item_btn_download);
        ImageView check = new ImageView(context);
        buttonAndCheck.addView(button);
        buttonAndCheck.addView(check);
        row.addView(buttonAndCheck);
        // Each part is stored as a tag keyed by its resource ID; this is how getView reaches the
        // price-date text, check, button and container without searching the view tree.
        row.setTag(R.id.purchase_history_tag_contents_progressbar, progress);
        row.setTag(R.id.purchase_history_tag_contents_button, button);
        row.setTag(R.id.purchase_history_tag_contents_textview_price_date, priceDate);
        row.setTag(R.id.purchase_history_tag_contents_textview_coin_icon, coinIcon);
        row.setTag(R.id.purchase_history_tag_contents_imageview_check, check);
        row.setTag(R.id.purchase_history_tag_contents_button_and_check, buttonAndCheck);
        return row;
    }

    /**
     * Uses the platform's stock checkbox images for the on and off states.
     */
    private static void setCheckImage(ImageView checkView, boolean checked) {
        checkView.setImageResource(checked ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
    }
}
