/*
 * ArrayAdapter that draws EpisodeListItem rows as EpisodeListItemView views and tracks one
 * selected row. The selection is held in selectedPosition and selectedView. setSelectedItem moves
 * the check mark and highlight from the old view to the new one, and getView applies both again
 * each time a row is drawn or recycled. The cover ImageView of each bound row is kept in
 * coverImageViews, so clear() can drop their drawables together with the data.
 */
package com.talbeza.android.sh_onepiece.episode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.talbeza.android.sh_onepiece.R;

import java.util.ArrayList;
import java.util.List;

/**
 * EpisodeListViewのアダプタ
 */
public class EpisodeListAdapter extends ArrayAdapter<EpisodeListItem> {

    public LayoutInflater  layoutInflater;        // レイアウトインフレーター
    public int             itemLayoutResource;    // アイテムViewのリソースID
    /**
     * -1 means no row is selected, because adapter positions start at 0.
     */
    public int             selectedPosition = -1; // 選択中のアイテムポジション
    /**
     * This is the view last marked as selected. The next setSelectedItem call unchecks it and
     * restores its background.
     */
    public EpisodeListItemView selectedView     = null; // 選択中のView
    public List<ImageView> coverImageViews;       // カバーImageViewのリスト。clear()で画像を解放するために保持する。

    /**
     * EpisodeListAdapter のコンストラクタ
     * @param context  コンテキスト
     * @param resource アイテムViewのリソースID
     * @param list     アイテムのリスト
     */
    public EpisodeListAdapter(Context context, int resource, List<EpisodeListItem> list) {
        super(context, resource, list);

        this.layoutInflater     = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemLayoutResource = resource;
        this.coverImageViews    = new ArrayList<ImageView>();
    }

    public int getSelectedPosition() {
      return selectedPosition;
    }

    /**
     * 指定ポジションの項目を選択状態にする
     * @param position 選択するポジション
     * @param view 選択Viewを保持する
     */
    public void setSelectedItem(int position, View view) {
      // すでに選択済みの場合は何もしない
      if (selectedPosition == position) {
        // Choosing the same position again returns early, even when a different view is passed.
        return;
      }
      // The position is stored before the view is checked for null, so a null view still changes
      // the selection. The row then gets its highlight from getView when it is drawn next.
      selectedPosition = position;
      // 選択していたViewのチェックを外す
      if (null != selectedView) {
        selectedView.setChecked(false);
        // Example: selecting 3 and then 5 unchecks the view for row 3 and gives it
        // default_background, then checks the view for row 5 and gives it list_selected.
        selectedView.setBackgroundColor(selectedView.getContext().getResources().getColor(R.color.default_background));
      }
      if (null != view) {
        selectedView = (EpisodeListItemView) view;
        // Viewのチェックを行い背景色をつける
        selectedView.setChecked(true);
        selectedView.setBackgroundColor(selectedView.getContext().getResources().getColor(R.color.list_selected));
      }
    }

    /**
     * 全要素を削除
     */
    @Override
    public void clear() {
        // super.clear removes the items. The cover drawables are released afterwards.
        super.clear();

        for (ImageView coverImageView : coverImageViews) {
            // A null drawable drops this view's reference to its cover image.
            coverImageView.setImageDrawable(null);
        }
        coverImageViews.clear();
    }

    /**
     * 指定position位置のデータを画面に表示するためのViewを取得する
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EpisodeListItemView itemView;

        // convertViewの流用か新規作成かの切り分け
        if(convertView == null) {
            // The inflated layout root must be an EpisodeListItemView, or this cast throws
            // ClassCastException.
            itemView = (EpisodeListItemView) layoutInflater.inflate(itemLayoutResource, null);
        } else {
            // A recycled view may still carry another row's check mark and background; both are
            // set again below.
            itemView = (EpisodeListItemView) convertView;
        }

        // itemViewにデータを追加する
        final EpisodeListItem item = getItem(position);
        // Example: with selectedPosition 2, only the row at position 2 is bound as checked. With
        // -1, no row is.
        boolean isSelectedItem = (position == selectedPosition);
        if (item != null) {
          itemView.bind(item,isSelectedItem);
          // clear()で画像を解放するため、カバー画像のViewを保存する
          coverImageViews.add(itemView.getCoverImageView());
        }

        // 選択状態の場合は選択状態であることを記憶し背景色をつける。
        if (isSelectedItem) {
          // Recording the view here keeps selectedView on the view that now shows the selected
          // row, so the next setSelectedItem unchecks the right one.
          selectedView = itemView;
          itemView.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.list_selected));
        } else {
          // The explicit reset clears any highlight a recycled view kept from its earlier row.
          itemView.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.default_background));
        }

        return itemView;
    }
}
