/*
 * Adapts a growing list of sub-category entries to a ListView, binding each row's name text and a
 * thumbnail that Glide loads from the entry's list image URL. Entries are only ever appended
 * through addSubCategories, which triggers a redraw. Rows are recycled through a ViewHolder stored
 * in each row's tag.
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
import com.talbeza.android.sh_onepiece.common.connect.gson.SpecialCollectionSubCategoryForGson;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class SpecialCollectionCategoryListAdapter extends BaseAdapter {
    public final LayoutInflater inflater;
    public Context context;
    public List<SpecialCollectionSubCategoryForGson.CollectionSubCategoryInfo> subCategories = new ArrayList<>();

    public SpecialCollectionCategoryListAdapter(Context context) {
        super();
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Appends in arrival order with no duplicate check, so each loaded page lands after the
     * previous ones. notifyDataSetChanged makes the list query getCount again and rebind its rows.
     */
    public void addSubCategories(List<SpecialCollectionSubCategoryForGson.CollectionSubCategoryInfo> newInfos) {
        subCategories.addAll(newInfos);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return subCategories.size();
    }

    @Override
    public Object getItem(int position) {
        // An empty list yields null instead of an index exception. Once entries are present, a
        // position outside the range still throws from List.get.
        if (subCategories != null && subCategories.size() > 0) {
            return subCategories.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id is not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A recycled row already carries its ViewHolder as its tag, which avoids repeating the
        // findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.special_category_list_item, parent, false);

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SpecialCollectionSubCategoryForGson.CollectionSubCategoryInfo info = subCategories.get(position);
        if (info == null) {
            return null;
        }

        // ImageViewのレイアウト幅を指定
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(200, 200);
        // The thumbnail is forced to 200 by 200 pixels on every bind, overriding whatever size the
        // row layout gives it.
        holder.thumbnail.setLayoutParams(params);

        // タイトル
        holder.title.setText(info.name);

        // サムネイル
        Glide.with(context)
                .load(info.list_image_url)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(holder.thumbnail);

        // The Glide request above is bound to the ImageView, so when a row is recycled, Glide
        // replaces the earlier pending load for that view.
        return convertView;
    }

    /**
     * Holds the two row views, found once when the row is inflated.
     */
    private class ViewHolder {
        public ImageView thumbnail;
        public TextView title;

        public ViewHolder(View v) {
            thumbnail = (ImageView) v.findViewById(R.id.img_category);
            title = (TextView) v.findViewById(R.id.txt_category_title);
        }
    }
}
