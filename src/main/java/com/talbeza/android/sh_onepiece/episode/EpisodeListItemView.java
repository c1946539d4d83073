/*
 * Row view for the episode list. After inflation it keeps references to its volume text, intro
 * text, cover image and check box, and bind copies an EpisodeListItem into them. The child fields
 * stay null until onFinishInflate runs, so bind and setChecked work only on a view inflated from a
 * layout that contains these ids. The check box shows whether the row is selected.
 */
package com.talbeza.android.sh_onepiece.episode;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.store.view.CoverImageView;

/**
 * EpisodeListViewに表示するアイテム用View
 */
public class EpisodeListItemView extends LinearLayout {

  // layout 上にある各Viewの参照を保持する。
  public CoverImageView coverImageView;
  public TextView       volumeView;
  public TextView       introView;
  public CheckBox       checkBox;

  public EpisodeListItemView(Context context) {
    super(context);
  }

  /**
   * Layout inflation calls this constructor with the XML attributes.
   */
  public EpisodeListItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public EpisodeListItemView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * カバー画像のImageViewを取得(主にEpisodeListAdapterで使用)
   */
  public ImageView getCoverImageView() {
    return coverImageView;
  }

  @Override
  public void onFinishInflate() {
    super.onFinishInflate();

    volumeView = (TextView) findViewById(R.id.episode_volume);
    introView = (TextView) findViewById(R.id.episode_intro);
    // The cast requires episode_cover_image in the layout to be a CoverImageView.
    coverImageView = (CoverImageView) findViewById(R.id.episode_cover_image);
    checkBox = (CheckBox) findViewById(R.id.episode_check);
  }

  /**
   * EpisodeListItemクラスからデータを取得しViewに設定を行う。
   * @param item 設定するデータクラス
   */
  public void bind(EpisodeListItem item,boolean isSelectedItem) {
    volumeView.setText(item.volume);
    introView.setText(item.intro);
    // Each bind turns on animation and starts loading the cover for the item's contents.
    coverImageView.setAnimationEnabled(true);
    coverImageView.setContentsItem(item.contents).loadCover();
    // The selection state is set on every bind, so a recycled row never keeps its old check.
    checkBox.setChecked(isSelectedItem);
  }

  /**
   * Viewのチェック状態を変更する
   * @param checked 真の場合checkedに設定を行う
   */
  public void setChecked(boolean checked) {
    // Changes only the check box. The adapter sets the background itself.
    checkBox.setChecked(checked);
  }
}
