package com.talbeza.android.sh_onepiece.episode;

import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;

/**
 * EpisodeListViewに表示する各項目データクラス
 */
public class EpisodeListItem {

  /** 巻数、話数 */
  public String volume;
  /** 紹介文 */
  public String intro;
  /** コンテンツ情報 */
  public MGOnlineContentsListItem contents;
}
