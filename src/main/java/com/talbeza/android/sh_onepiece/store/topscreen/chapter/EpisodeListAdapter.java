/*
 * Shows a list of episodes in a RecyclerView, with an optional ad row held as a null placeholder
 * at index 0. The placeholder becomes an Adstir row (view type 0) or a Five ad row (type 1) only
 * when adType matches and, for Adstir, an ad item is set; everything else is an episode row (type
 * 2). An episode counts as read when ReadingChapter matches its chapter number to currentChapter
 * or its product id is in readIds. That read state sets the free button colour and row background,
 * and drives removeReadItems. Clicks reach the OnClickItem listener with the item, which is null
 * for the ad row, and its position.
 */
package com.talbeza.android.sh_onepiece.store.topscreen.chapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.MGLightContentsListItem;
import com.talbeza.android.sh_onepiece.store.model.AdstirItem;
import com.bumptech.glide.Glide;
import com.five_corp.ad.FiveAdCustomLayout;
import com.five_corp.ad.FiveAdState;

import java.util.ArrayList;
import java.util.List;

public class EpisodeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Compared with each item's chapter number in isRead, so the current chapter always shows as
     * read.
     */
    public int currentChapter = 0;
    public boolean highlightEnabled = true;
    public Context context;

    /**
     * May hold a null placeholder at index 0 for an ad row; every other entry is an episode.
     */
    public List<MGLightContentsListItem> items = new ArrayList<>();
    /**
     * A single ad view that is moved into whichever Five ad holder binds it.
     */
    public FiveAdCustomLayout fiveAdLayout;
    public List<String> readIds;
    public OnClickItem listener;
    public AdstirItem adstirItem;
    public TypeAds adType;

    public enum TypeAds {
        NONE,
        ADSTIR,
        FIVEADS
    }
    public EpisodeListAdapter(Context context) {
        this.context = context;
    }

    /**
     * This replaces the list without a placeholder, so any ad row disappears, though adstirItem
     * and fiveAdLayout are kept.
     */
    public void setItems(List<MGLightContentsListItem> items) {
        this.items.clear();
        this.items.addAll(items);

        notifyDataSetChanged();
    }

    public void setAdstirItem(AdstirItem adstirItem) {
        this.adstirItem = adstirItem;
        notifyDataSetChanged();
    }

    public void clearFiveAdLayout(){
        this.fiveAdLayout = null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only a null entry at index 0 can be an ad. Under ADSTIR with no ad item, or with adType
        // unset, it falls back to type 2, and onBindViewHolder then skips the null item.
        if(position == 0 && items.get(position) == null){
            if(adType == TypeAds.ADSTIR){
                if(adstirItem != null){
                    return 0;
                }
            }else if(adType == TypeAds.FIVEADS){
                return 1;
            }
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MGLightContentsListItem item = items.get(position);
        if(holder instanceof MangaViewHolder && item != null) {
            MangaViewHolder mangaHolder = (MangaViewHolder)holder;
            mangaHolder.titleView.setText(item.getTitle());

            // A title split on spaces feeds two lines: "Vol 3" puts "Vol" in the title and "3" in
            // the name, and any further words are dropped.
            String[] titles = splitTitleLines(item.getTitle());
            if(titles != null) {
                mangaHolder.titleView.setText(titles[0]);
                mangaHolder.nameView.setText(titles[1]);
            } else {
                mangaHolder.titleView.setText(item.getTitle());
                mangaHolder.nameView.setText("");
            }

            boolean isReaded = isRead(readIds, item.getProductId(), item.getChapterNumber());
            // Stored on the item so that isAlreadyRead below, and other readers of the item, see
            // the latest check.
            item.setAlreadyRead(isReaded);
            // A null code or "0" means free and shows the free button; any other code shows the
            // buy button.
            if(item.getCodeLocked() != null && !item.getCodeLocked().equals("0")) {
                mangaHolder.freeButton.setVisibility(View.GONE);
                mangaHolder.buyButton.setVisibility(View.VISIBLE);
            } else {
                mangaHolder.freeButton.setVisibility(View.VISIBLE);
                mangaHolder.buyButton.setVisibility(View.GONE);

                if (item.isAlreadyRead()){
                    mangaHolder.freeLabel.setTextColor(context.getResources().getColor(R.color.light_gray));
                    // mutate() keeps the stroke colour from leaking into other views that share
                    // the same background drawable; the cast requires the background to be a
                    // GradientDrawable.
                    GradientDrawable sd = (GradientDrawable) mangaHolder.freeButton.getBackground().mutate();
                    sd.setStroke(3, context.getResources().getColor(R.color.light_gray));
                    mangaHolder.freeButton.setBackground(sd);
                }else {
                    mangaHolder.freeLabel.setTextColor(context.getResources().getColor(R.color.bg_btn_free));
                    GradientDrawable sd = (GradientDrawable) mangaHolder.freeButton.getBackground().mutate();
                    sd.setStroke(3, context.getResources().getColor(R.color.bg_btn_free));
                    mangaHolder.freeButton.setBackground(sd);
                }
            }

            mangaHolder.priceView.setText(item.getCodeLocked() + "");
            Glide.with(context)
                    .load(item.getCoverUrl())
                    .into(mangaHolder.thumbnailView);

            if(isReaded){
                mangaHolder.background.setBackgroundResource(R.drawable.series_screen_already_read_episode_selector);
            }else{
                mangaHolder.background.setBackgroundColor(Color.WHITE);
            }

        } else if(holder instanceof AdstirViewHolder && adstirItem != null){
            AdstirViewHolder adstirViewHolder = (AdstirViewHolder) holder;

            adstirViewHolder.titleView.setText(adstirItem.getTitle());
            adstirViewHolder.nameView.setText(adstirItem.getName());

            if (!TextUtils.isEmpty(adstirItem.getImageUrl())){
                Glide.with(context)
                        .load(adstirItem.getImageUrl())
                        .into(adstirViewHolder.imageView);
            }
        }else if(holder instanceof FiveAdsViewHolder) {
            if (fiveAdLayout != null) {
                FiveAdsViewHolder fiveAdsViewHolder = (FiveAdsViewHolder) holder;
                // A view can have only one parent, so the shared ad view is detached from the
                // holder it was last bound to before being added here.
                if (fiveAdLayout.getParent() != null) {
                    ((ViewGroup) fiveAdLayout.getParent()).removeView(fiveAdLayout);
                }
                fiveAdsViewHolder.container.removeAllViews();
                fiveAdsViewHolder.container.addView(fiveAdLayout);

                // The container stays hidden while the ad is in the ERROR state and is shown for
                // any other state.
                if(fiveAdLayout.getState() == FiveAdState.ERROR){
                    fiveAdsViewHolder.container.setVisibility(View.GONE);
                } else {
                    fiveAdsViewHolder.container.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types match getItemViewType: 0 is Adstir, 1 is Five ads, anything else is an
        // episode.
        if(viewType == 0){
            View view = LayoutInflater.from(context).inflate(R.layout.item_adstir, parent, false);
            return new AdstirViewHolder(view);
        }else if(viewType == 1){
            View view = LayoutInflater.from(context).inflate(R.layout.item_five_ads, parent, false);
            return new FiveAdsViewHolder(view);
        }else{
            View view = LayoutInflater.from(context).inflate(R.layout.item_episode, parent, false);
            return new MangaViewHolder(view);
        }

    }

    /**
     * Returns true when nothing is left, which includes a list that held only the ad placeholder,
     * since removeReadItems drops it too.
     */
    public boolean pruneAndCheckEmpty() {
        removeReadItems();
        return getItemCount() == 0;
    }

    /**
     * A null layout adds no placeholder and leaves any earlier fiveAdLayout in place; the row only
     * renders as an ad when adType is FIVEADS.
     */
    public void setItemsWithFiveAd(List<MGLightContentsListItem> items, FiveAdCustomLayout fiveAdLayout) {
        this.items.clear();
        if (fiveAdLayout != null){
            this.items.add(null); //Add index 0 for Five Ads item
            this.fiveAdLayout = fiveAdLayout;
        }
        this.items.addAll(items);

        notifyDataSetChanged();
    }

    public void setReadIds(List<String> readIds){
        this.readIds = readIds;
    }

    /**
     * As with the Five ad setter, a null ad item adds no placeholder and leaves the previous
     * adstirItem set.
     */
    public void setItemsWithAdstir(List<MGLightContentsListItem> items, AdstirItem adstirItem) {
        this.items.clear();
        if (adstirItem != null) {
            this.items.add(null);
            this.adstirItem = adstirItem;
        }

        this.items.addAll(items);

        notifyDataSetChanged();
    }

    public void insertAdstirItem(AdstirItem adstirItem) {
        // The placeholder is inserted only the first time an ad item arrives, so a later call or a
        // null item just refreshes the list without adding a second placeholder.
        if(this.adstirItem == null && adstirItem != null) {
            this.adstirItem = adstirItem;
            this.items.add(0, null);

            notifyItemInserted(0);
        } else {
            notifyDataSetChanged();
        }
    }

    public void setCurrentChapter(int currentChapter) {
        this.currentChapter = currentChapter;
    }

    public void setHighlightEnabled(boolean highlight) {
        this.highlightEnabled = highlight;
    }

    public void removeReadItems() {
        // Walking backwards keeps the indexes of unvisited entries valid as items are removed, and
        // the placeholder is skipped here.
        for (int i = items.size() - 1; i >= 0; --i){
            if (items.get(i) == null) continue;
            if(isRead(readIds, items.get(i).getProductId(), items.get(i).getChapterNumber())){
                notifyItemRemoved(i);
                items.remove(i);
            }
        }
        // A lone placeholder is removed so an ad is not shown over an otherwise empty list.
        if(items.size() == 1 && items.get(0) == null){
            notifyItemRemoved(0);
            items.remove(0);
        }
    }

    /**
     * Returns null for an empty title or one without a space, which makes the caller show the
     * whole title and an empty name.
     */
    public String[] splitTitleLines(String title) {
        if (TextUtils.isEmpty(title)) {
            return null;
        }

        String[] titles = null;
        if (title.contains(" ")) {
            titles = title.split(" ");
        }

        return titles;
    }

    public class FiveAdsViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout container;

        public FiveAdsViewHolder(View itemView){
            super(itemView);
            container = itemView.findViewById(R.id.rl_bg_item);
        }
    }

    public class AdstirViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public ImageView imageView;
        public TextView titleView;
        public TextView nameView;
        public RelativeLayout background;

        public AdstirViewHolder(View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.rl_bg_item);
            titleView = itemView.findViewById(R.id.tv_title);
            nameView = itemView.findViewById(R.id.tv_name);
            imageView = itemView.findViewById(R.id.img_adstir);
            background.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // For the ad row this passes the null placeholder at index 0 as the item.
            if(listener != null)
                listener.onItemClick(items.get(getAdapterPosition()), getAdapterPosition());
        }
    }

    public class MangaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public TextView nameView;
        public LinearLayout freeButton;
        public LinearLayout buyButton;
        public TextView priceView;
        public ImageView thumbnailView;
        public RelativeLayout background;
        public TextView freeLabel;
        public MangaViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            thumbnailView = itemView.findViewById(R.id.img_episode);
            nameView = itemView.findViewById(R.id.tv_name);
            buyButton = itemView.findViewById(R.id.btn_buy);
            freeButton = itemView.findViewById(R.id.btn_free);
            priceView = itemView.findViewById(R.id.tv_price);
            background = itemView.findViewById(R.id.rl_bg_item);
            freeLabel = itemView.findViewById(R.id.tv_free);
            freeButton.setOnClickListener(this);
            buyButton.setOnClickListener(this);
            background.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // NO_POSITION is returned while the holder is detached from the adapter or the layout
            // is pending, so those clicks are ignored.
            if(listener != null && position != RecyclerView.NO_POSITION)
                listener.onItemClick(items.get(position), position);

        }
    }

    /**
     * The chapter check comes first, and only then the product id lookup: with readIds ["a", "b"],
     * product "b" is read. A null or empty list leaves only the chapter check.
     */
    public final boolean isRead(List<String> readIds, String productId, int itemType) {
        if(ReadingChapter.isMatchingChapter(currentChapter, itemType)) {
            return true;
        }
        if(readIds != null && readIds.size() > 0) {
            for (String id : readIds) {
                if (id.equals(productId)){
                    return true;
                }
            }
        }
        return false;
    }

    public void setOnClickItemListener(OnClickItem listener) {
        this.listener = listener;
    }

    public interface OnClickItem{
        void onItemClick(MGLightContentsListItem item, int position);
    }

    /**
     * The ad placeholder renders as an ad only after this is set to ADSTIR or FIVEADS.
     */
    public void setAdType(TypeAds adType) {
        this.adType = adType;
    }
}
