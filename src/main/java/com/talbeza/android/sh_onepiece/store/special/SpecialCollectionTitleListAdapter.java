/*
 * Holds a growing list of special-collection entries and turns each one into a list row with a
 * title, optional supplementary text and a square cover image loaded by Glide. Entries arrive
 * through addItems, which appends them and tells the attached list to refresh. getCount, getItem
 * and getView all read the same items list. Rows are recycled: each row is inflated once, and its
 * child views are cached in a ViewHolder stored as the row's tag.
 */
package com.talbeza.android.sh_onepiece.store.special;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.connect.gson.SpecialCollectionDataForGson;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * スペシャルメイン画面でリスト表示に使うアダプタクラス。
 * 引数にスペシャル一覧を受け取り、それぞれのデータを表示する。
 */
public class SpecialCollectionTitleListAdapter extends BaseAdapter {
    public Context context;
    public final LayoutInflater inflater;

    // 表示するスペシャルの一覧
    public List<SpecialCollectionDataForGson.SpecialCollectionDataInfo> items = new ArrayList<>();

    /**
     * コンストラクタ
     */
    public SpecialCollectionTitleListAdapter(Context context) {
        this.context = context;
        // The inflater is fetched once from the context's system service and reused for every new
        // row that getView inflates.
        inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 表示するリストを追加する
     * @param addItems 表示するリスト
     */
    public void addItems(List<SpecialCollectionDataForGson.SpecialCollectionDataInfo> addItems) {
        items.addAll(addItems);
        // notifyDataSetChanged makes the attached list query getCount and getView again, so the
        // appended entries appear as rows.
        notifyDataSetChanged();
    }

    /**
     * アダプタに表示されるリスト全体の個数を返す
     * @return リストの個数
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * 表示するリストから取り出したSpecialCollectionDataInfoを返す
     * @return リスト中の position番目のSpecialCollectionDataInfo、
     *         該当SpecialCollectionDataInfoがない場合にはnull
     */
    @Override
    public Object getItem(int position) {
        // Out-of-range positions return null instead of throwing; with 3 entries, getItem(3) and
        // getItem(-1) both give null, which the item click listener checks for.
        return position >= 0 && position < getCount() ?
                items.get(position) : null;
    }


    /**
     * リスト中の位置をそのままIDとして返す
     * @return position
     */
    @Override
    public long getItemId(int position) {
        // IDs are plain positions, so an ID names a slot in the list rather than a particular
        // entry.
        return position;
    }

    /**
     * A recycled row arrives as a non-null view whose tag already holds its ViewHolder, so
     * findViewById runs only once for each inflated row.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            // attachToRoot is false because the list adds the row itself; the parent is passed
            // only so the row's layout parameters are resolved against it.
            view = inflater.inflate(R.layout.special_search_list_item, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        SpecialCollectionDataForGson.SpecialCollectionDataInfo specialObject = items.get(position);
        if (specialObject == null) {
            return null;
        }

        holder.titleText.setText(specialObject.title);
        // VISIBLE is set again in the else branch because a recycled row may still be GONE from a
        // previous entry that had no supplementary text.
        if (specialObject.supplementary_info == null || specialObject.supplementary_info.isEmpty()) {
            holder.supplementaryText.setVisibility(View.GONE);
        } else {
            holder.supplementaryText.setVisibility(View.VISIBLE);
            holder.supplementaryText.setText(specialObject.supplementary_info);
        }

        // LayoutParams take pixels, so the cover is 200 by 200 pixels whatever the screen density,
        // and the size is set again on every bind.
        int imgSize = 200;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imgSize, imgSize);
        holder.coverImage.setLayoutParams(lp);
        // centerCrop fills the 200-pixel square, and DiskCacheStrategy.SOURCE keeps the downloaded
        // original on disk; loading into a reused ImageView replaces the row's earlier request.
        Glide.with(context)
                .load(specialObject.list_image_url)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(holder.coverImage);

        return view;
    }
    /**
     * Empties the shared list; no change notification is sent from here.
     */
    public void clearItems() {
        items.clear();
    }
    /**
     * Caches the cover, title and supplementary views of one special_search_list_item row.
     */
    private class ViewHolder {
        public ImageView coverImage;
        public TextView titleText;
        public TextView supplementaryText;
        public ViewHolder(View v) {
            coverImage = (ImageView)v.findViewById(R.id.coverImage);
            titleText = (TextView)v.findViewById(R.id.tv_title);
            supplementaryText = (TextView)v.findViewById(R.id.tv_supplementary_info);
        }
    }
}
