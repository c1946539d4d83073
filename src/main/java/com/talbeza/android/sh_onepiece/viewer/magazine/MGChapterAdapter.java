/*
 * Feeds a RecyclerView with content items and picks one of three row layouts for each entry. A
 * null entry becomes a loading row, and a non-null entry becomes a volume row or an episode row
 * depending on showLockedItems. appendItems, replaceItems and insertItemAtTop change the list and
 * notify the view of the change. Volume rows show or hide connector icons by comparing the volume
 * ids of neighbouring entries. Binding also works out read state from currentChapterIndex and
 * readChapterIds, so these should be set before rows are bound. A click on a non-null item clears
 * every item's selected flag, redraws all rows and passes the item and its adapter position to the
 * registered listener.
 */
package com.talbeza.android.sh_onepiece.viewer.magazine;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.MGLightContentsListItem;
import com.talbeza.android.sh_onepiece.store.topscreen.chapter.ReadingChapter;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class MGChapterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    public Context context;
    public OnClickItemContentAdapter itemClickListener;

    /**
     * May hold null entries, which stand for loading rows (view type 2); an index in this list is
     * the row's adapter position.
     */
    public List<MGLightContentsListItem> items = new ArrayList<>();
    /**
     * May stay null; isChapterAvailable then falls back to the current-chapter check alone.
     */
    public List<String> readChapterIds;

    /**
     * True gives every non-null entry the volume layout (type 0), and false gives it the episode
     * layout (type 1).
     */
    public boolean showLockedItems;
    public  String currentContentId;
    /**
     * Compared with each item's chapter number through ReadingChapter.isMatchingChapter when read
     * state is worked out during binding.
     */
    public int currentChapterIndex = 0;

    public boolean readingEnabled = true;

    public MGChapterAdapter(Context context, boolean showLockedItems, String currentContentId) {
        this.context = context;
        this.showLockedItems = showLockedItems;
        this.currentContentId = currentContentId;
    }

    /**
     * Notifies only the new range, which starts at the old size, so existing rows are not rebound:
     * with 10 rows plus 5 new ones, positions 10 to 14 are notified.
     */
    public void appendItems(List<MGLightContentsListItem> items) {
        int appendFrom = this.items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(appendFrom, items.size());
    }

    /**
     * Refills the adapter's own list instead of keeping the caller's list, then rebinds every row.
     */
    public void replaceItems(List<MGLightContentsListItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Stores the reference itself, so later changes the caller makes to that list show up on the
     * next bind.
     */
    public void setReadChapterIds(List<String> readChapterIds){
        this.readChapterIds = readChapterIds;
    }

    @Override
    public int getItemCount() {
        return items == null? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 2 for a null entry and otherwise 0 or 1 from showLockedItems; these numbers must
        // match the cases in onCreateViewHolder.
        MGLightContentsListItem currentItem = items.get(position);

        if (currentItem == null){
            return 2;
        } else {
            return !showLockedItems ? 1 : 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if(holder instanceof ViewStubMenu){

            final ViewStubMenu viewStub = (ViewStubMenu)holder;

            if (items != null && items.size() > 0) {
                final MGLightContentsListItem item = items.get(position);

                if(item != null) {

                    // Returns null when the title has no space; for "Vol 3" the first part goes to
                    // titleView and the second to nameView.
                    String[] volume = splitTitle(item.getTitle());
                    if (volume != null) {
                        viewStub.titleView.setText(volume[0]);
                        viewStub.nameView.setText(volume[1]);
                    } else {
                        viewStub.titleView.setText(item.getTitle());
                        viewStub.nameView.setText("");
                    }

                    // Glide loads the cover asynchronously into the recycled ImageView.
                    Glide.with(context)
                            .load(item.getCoverUrl())
                            .centerCrop()
                            .into(viewStub.chapterIcon);

                    // Connector lines are hidden where a neighbour belongs to the same volume
                    if (items != null && items.size() > 0 && position < items.size()) {
                        // Row 0 looks only at the row below; when it is the only row, neither icon
                        // is set, so it keeps whatever visibility the recycled view had.
                        if (position == 0) {

                            if (items.size() > 1) {
                                MGLightContentsListItem dataOne = items.get(position);
                                MGLightContentsListItem dataTwo = items.get(position + 1);

                                // With volume ids 5 and 5 at positions 0 and 1, the top icon shows
                                // and the bottom icon hides.
                                if (dataTwo != null && dataOne.getVolumeId() == dataTwo.getVolumeId()) {
                                    viewStub.topIcon.setVisibility(View.VISIBLE);
                                    viewStub.bottomIcon.setVisibility(View.GONE);
                                } else {
                                    viewStub.topIcon.setVisibility(View.VISIBLE);
                                    viewStub.bottomIcon.setVisibility(View.VISIBLE);
                                }
                            }
                        } else if (position >= getItemCount() - 1) {
                            MGLightContentsListItem dataOne = items.get(position);
                            MGLightContentsListItem dataTwo = items.get(position - 1);

                            // The last row looks only at the row above: with the same volume id
                            // the top icon hides and the bottom icon shows, and otherwise both
                            // show.
                            if (dataOne.getVolumeId() == dataTwo.getVolumeId()) {
                                viewStub.topIcon.setVisibility(View.GONE);
                                viewStub.bottomIcon.setVisibility(View.VISIBLE);
                            } else {
                                viewStub.topIcon.setVisibility(View.VISIBLE);
                                viewStub.bottomIcon.setVisibility(View.VISIBLE);
                            }

                        } else {
                            MGLightContentsListItem dataOne = items.get(position);
                            MGLightContentsListItem dataTwo = items.get(position - 1);
                            MGLightContentsListItem dataThree = items.get(position + 1);

                            // A middle row compares with both neighbours: ids 4,5,5 show the top
                            // icon and hide the bottom, 5,5,5 hide both, 5,5,6 hide the top and
                            // show the bottom, and 4,5,6 show both.
                            if (dataOne.getVolumeId() == dataTwo.getVolumeId() || (dataThree != null && dataOne.getVolumeId() == dataThree.getVolumeId())) {
                                if (dataOne.getVolumeId() != dataTwo.getVolumeId()) {
                                    viewStub.topIcon.setVisibility(View.VISIBLE);
                                    viewStub.bottomIcon.setVisibility(View.GONE);
                                } else if (dataThree == null || dataOne.getVolumeId() != dataThree.getVolumeId()) {
                                    viewStub.topIcon.setVisibility(View.GONE);
                                    viewStub.bottomIcon.setVisibility(View.VISIBLE);
                                } else {
                                    viewStub.topIcon.setVisibility(View.GONE);
                                    viewStub.bottomIcon.setVisibility(View.GONE);
                                }
                            } else {
                                viewStub.topIcon.setVisibility(View.VISIBLE);
                                viewStub.bottomIcon.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    // Marks only the row whose contents id equals currentContentId; INVISIBLE
                    // keeps the divider's space in the layout.
                    viewStub.dividerView.setVisibility(item.getContentsId().equals(currentContentId) ? View.VISIBLE : View.INVISIBLE);

                }

                // The listener is attached even when the item is null, but it acts only for a
                // non-null item.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (item !=null){
                            // Read at click time, so it reflects inserts made since the row was
                            // bound.
                            int clickedPosition = viewStub.getAdapterPosition();
                            // Clears the selected flag on every item before the full redraw; this
                            // adapter never sets the clicked item's flag itself.
                            clearSelections(MGChapterAdapter.this);
                            notifyDataSetChanged();

                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(item, clickedPosition);
                            }
                        }
                    }
                });

                // Worked out again on each bind and written back into the item, so it follows
                // changes to currentChapterIndex or readChapterIds once the rows are rebound.
                boolean readThisChapter = isChapterAvailable(readChapterIds, item.getContentsId(), item.getChapterNumber());
                item.setAlreadyRead(readThisChapter);
            }

        } else if(holder instanceof ViewStubMenuEpisode){

            final ViewStubMenuEpisode viewStub = (ViewStubMenuEpisode)holder;
            final MGLightContentsListItem item = items.get(position);

            if (item != null) {
                // Both the divider and the selection marker show only for items whose selected
                // flag is set.
                viewStub.dividerView.setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
                viewStub.selectedView.setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);

                viewStub.titleView.setText(item.getTitle());

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int clickedPosition = viewStub.getAdapterPosition();
                        clearSelections(MGChapterAdapter.this);
                        notifyDataSetChanged();

                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(item, clickedPosition);
                        }
                    }
                });
            }

        } else if(holder instanceof LoadingViewHolder){
            final LoadingViewHolder loadingView = (LoadingViewHolder)holder;
            // Loading rows bind nothing else, and only keep their spinner indeterminate.
            loadingView.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {

        // Stays null for any view type other than 0, 1 or 2.
        RecyclerView.ViewHolder holder = null;

        switch (type) {
            case 0:

                View viewMain = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_stub_menu_volumes, parent, false);
                holder = new ViewStubMenu(viewMain);

                break;
            case 1:

                View viewEpisode = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_stub_menu_episode, parent, false);
                holder = new ViewStubMenuEpisode(viewEpisode);

                break;
            case 2:

                View viewLoading = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_loading, parent, false);
                holder = new LoadingViewHolder(viewLoading);

                break;

            default:

                break;
        }

        return holder;
    }

    public void setCurrentChapterIndex(int currentChapterIndex){
        this.currentChapterIndex = currentChapterIndex;
    }

    public void insertItemAtTop(MGLightContentsListItem item){
        // Moves every existing position up by one; notifyItemInserted(0) lets the view shift the
        // rows instead of rebinding all of them.
        this.items.add(0, item);
        notifyItemInserted(0);
    }

    public void setReadingEnabled(boolean enabled){
        this.readingEnabled = enabled;
    }

    /**
     * Returns true when the chapter number matches currentChapterIndex, or when clickedChapterId
     * equals an entry of readChapterIds compared with equals; otherwise it returns false.
     */
    public boolean isChapterAvailable(List<String> readChapterIds, String clickedChapterId, int chapterIndex){

        int currentChapterIndex = this.currentChapterIndex;
        boolean readingEnabled = this.readingEnabled;

        if (ReadingChapter.isMatchingChapter(currentChapterIndex, chapterIndex)){
            return true;
        }

        if (readChapterIds != null && readChapterIds.size() > 0){

            for(String chapterId : readChapterIds){
                if (chapterId.equals(clickedChapterId))
                    return true;
            }
        }

        return false;
    }

    /**
     * Null loading placeholder entries are skipped.
     */
    public static void clearSelections(MGChapterAdapter adapter) {
        for (MGLightContentsListItem item : adapter.items) {
            if (item != null) item.setSelected(false);
        }
    }

    /**
     * Holds the views of the volume layout: title, name, cover, the top and bottom connector
     * icons, and the divider for the current content.
     */
    public class ViewStubMenu extends RecyclerView.ViewHolder{

        public TextView  titleView;
        public TextView  nameView;

        public ImageView topIcon;
        public ImageView bottomIcon;
        public ImageView chapterIcon;
        public View dividerView;

        public ViewStubMenu(View v) {
            super(v);
            titleView = v.findViewById(R.id.tv_title);
            nameView  = v.findViewById(R.id.tv_name);
            topIcon = v.findViewById(R.id.iv_top);
            ImageView midIcon = v.findViewById(R.id.iv_mid);
            bottomIcon = v.findViewById(R.id.iv_bot);
            dividerView = v.findViewById(R.id.view_divider_left);
            chapterIcon = v.findViewById(R.id.iv_icon_chapter);
        }
    }

    /**
     * Holds the views of the episode layout: title, divider and selection marker.
     */
    public class ViewStubMenuEpisode extends RecyclerView.ViewHolder{

        public TextView titleView;
        public View dividerView;
        public View selectedView;

        public ViewStubMenuEpisode(View v) {
            super(v);
            dividerView = v.findViewById(R.id.view_episode_divider_left);
            titleView = v.findViewById(R.id.tv_title_episode);
            selectedView = v.findViewById(R.id.view_selected);
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    public MGLightContentsListItem getItem(int position){
        // Returns null for a negative or out-of-range position or an empty list, and also for a
        // null loading entry at a valid position.
        return (items != null && items.size() > 0
                && position >= 0 && position < items.size())
                ? items.get(position)
                : null;
    }

    public String[] splitTitle(String volume){
        // Splits on every single space, so "Vol 3 Extra" gives three parts and the bind shows only
        // the first two; two spaces in a row give an empty part.
        if (!TextUtils.isEmpty(volume) && volume.contains(" ")) {
            return volume.split(" ");
        } else {
            return null;
        }
    }

    /**
     * The position passed is the row's adapter position at the time of the click.
     */
    public interface OnClickItemContentAdapter {
        void onItemClick(MGLightContentsListItem item, int position);
    }

    public void setItemClickListener(OnClickItemContentAdapter itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
