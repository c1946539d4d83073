/*
 * Selection adapter that takes all of its state and its selection handling from
 * EpisodeListAdapter. Its getView repeats the base steps: it inflates or reuses an
 * EpisodeListItemView, binds the item with its checked state, records the cover view for clear(),
 * and picks list_selected or default_background by comparing the position with selectedPosition.
 */
package com.talbeza.android.sh_onepiece.episode;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.talbeza.android.sh_onepiece.R;

import java.util.List;

/**
 * エピソード選択用のアダプタ
 */
public class EpisodeSelectAdapter extends EpisodeListAdapter {

    /**
     * EpisodeSelectAdapter のコンストラクタ
     * @param context  コンテキスト
     * @param resource アイテムViewのリソースID
     * @param list     アイテムのリスト
     */
    public EpisodeSelectAdapter(Context context, int resource, List<EpisodeListItem> list) {
        // The inflater, layout id and cover list are all set up by the base constructor.
        super(context, resource, list);
    }

    /**
     * 指定position位置のデータを画面に表示するためのViewを取得する
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EpisodeListItemView itemView;

        // convertViewの流用か新規作成かの切り分け
        if(convertView == null) {
            itemView = (EpisodeListItemView) layoutInflater.inflate(itemLayoutResource, null);
        } else {
            itemView = (EpisodeListItemView) convertView;
        }

        // itemViewにデータを追加する
        final EpisodeListItem item = getItem(position);
        // A row counts as selected only when its position equals selectedPosition, so -1 matches
        // no row.
        boolean isSelectedItem = (position == selectedPosition);
        if (item != null) {
          itemView.bind(item, isSelectedItem);
          // clear()で画像を解放するため、カバー画像のViewを保存する
          coverImageViews.add(itemView.getCoverImageView());
        }

        // 選択状態の場合は選択状態であることを記憶し背景色をつける。
        if (isSelectedItem) {
          // Keeping selectedView on the drawn view lets setSelectedItem uncheck it later.
          selectedView = itemView;
          itemView.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.list_selected));
        } else {
            itemView.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.default_background));
        }

        return itemView;
    }
}
