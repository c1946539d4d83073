/*
 * Lists coin history entries, appending batches as they arrive and building each row in code from
 * three text views.
 */
package com.talbeza.android.sh_onepiece.preference;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.common.CoinHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * コインの履歴の一覧のアダプタ。各行に日付・内容・増減したコイン数を表示する。
 */
public class PurchaseCoinHistoryAdapter extends BaseAdapter {

    private final Context context;
    private final List<CoinHistory> histories = new ArrayList<CoinHistory>();

    public PurchaseCoinHistoryAdapter(Context context) {
        this.context = context;
    }

    /**
     * 履歴を末尾に加える
     */
    public void addCoinHistories(List<CoinHistory> coinHistories) {
        if (coinHistories != null) {
            histories.addAll(coinHistories);
        }
        // The list is told to redraw even for a null batch, which changes no entries.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return histories.size();
    }

    @Override
    public Object getItem(int position) {
        return histories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; all three of its texts are set below, so no stale text
        // remains.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.addView(new TextView(context));
            // The middle view gets zero width and weight 1, so the description takes the free
            // space between the date and the amount.
            row.addView(new TextView(context), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            row.addView(new TextView(context));
        }
        CoinHistory history = histories.get(position);
        ((TextView) row.getChildAt(0)).setText(history.date);
        ((TextView) row.getChildAt(1)).setText(history.description);
        ((TextView) row.getChildAt(2)).setText(history.amount > 0 ? "+" + history.amount : String.valueOf(history.amount));
        return row;
    }
}
