/*
 * Feeds a RecyclerView that shows a special collection: an optional header row for the collection,
 * one row per list item, and an optional trailing error row. Callers push state through
 * replaceItems, appendItems, setCollection, setErrorMessage and setReadItemIds. getItemCount and
 * getItemViewType work out the row layout from whether collection and errorMessage are non-null,
 * and item rows subtract one from the position when the header exists. Binding loads images with
 * Glide and sizes the header image to the picture's aspect ratio. It also marks already-read items
 * and wires the share dialog, the related-information screen and item taps to the OnClickItem
 * listener.
 */
package com.talbeza.android.sh_onepiece.store;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.common.MGLightContentsListItem;
import com.talbeza.android.sh_onepiece.store.model.SpecialCollection;
import com.talbeza.android.sh_onepiece.store.special.SpecialCollectionRelatedActivity;
import com.talbeza.android.sh_onepiece.util.ShareUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

public class SpecialListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Sent with the related-information analytics event and passed as the "feature_id" extra to
     * the related screen.
     */
    public String featureId;
    /**
     * Backing rows for view type 1. The list is cleared and filled in place, never reassigned, so
     * index i sits at position i, or at i + 1 when the header is shown.
     */
    public List<MGLightContentsListItem> items = new ArrayList<>();
    /**
     * Formatted into the header's registered-stories text; it changes only through replaceItems.
     */
    public int storyCount;
    /**
     * Non-null means a header row exists at position 0 and every item row sits one position later.
     */
    public SpecialCollection collection;
    /**
     * Non-null means an extra error row follows the last item.
     */
    public String errorMessage;
    public OnClickItem onClickItemListener;
    public Context context;
    /**
     * Optional text put before the app store URL when sharing; null or empty shares only the URL.
     */
    public String shareText;
    /**
     * Ids compared with each item's product id to mark it read; null means nothing counts as read.
     */
    public List<String> readItemIds;

    public SpecialListAdapter(Context context, String featureId) {
        this.context = context;
        this.featureId = featureId;
    }

    /**
     * Copies the given elements into the adapter's own list, so later changes to the caller's list
     * do not reach the adapter, then redraws all rows.
     */
    public void replaceItems(List<MGLightContentsListItem> items, int storyCount) {
        this.items.clear();
        this.items.addAll(items);
        this.storyCount = storyCount;
        notifyDataSetChanged();
    }

    public void clearErrorMessage() {
        // Only an error row that is shown is removed. It was the last row, at the new count.
        if (this.errorMessage != null) {
            this.errorMessage = null;
            notifyItemRemoved(getItemCount());
        }
    }

    @Override
    public int getItemCount() {
        int count = items.size();

        if (collection != null) {
            count++;
        }

        if (errorMessage != null) {
            count++;
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {

        if (position == 0 && collection != null) {
            return 0;
        }

        if (position == getItemCount() - 1 && errorMessage != null) {
            return 2;
        }

        // 通常一覧
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Branches on the holder's view type, which always matches the layout that
        // onCreateViewHolder inflated for that same type.
        if (holder.getItemViewType() == 0) {
            final HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

            // タイトルと説明文
            headerHolder.titleView.setText(collection.getTitle());
            headerHolder.descriptionView.setText(collection.getDescription());

            // ヘッダー画像
            headerHolder.imageView.setImageDrawable(null);
            // Clearing the drawable just above and resetting the height to wrap-content stops a
            // recycled header from keeping the last image's size until the new load finishes.
            headerHolder.imageView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

            // Both callbacks return false, so Glide still applies the result to the ImageView
            // after the height is adjusted. DiskCacheStrategy.ALL keeps both the source and the
            // resized copy on disk.
            Glide.with(context).load(collection.getImageUrl()).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception ex, String url, Target<GlideDrawable> target, boolean isFirstResource) {
                    // 画像のロードに失敗した場合はローディング背景を表示して、画像の高さを既定値にする
                    headerHolder.imageView.setVisibility(View.VISIBLE);
                    // into(ImageView) for a drawable request creates a
                    // GlideDrawableImageViewTarget, which is what lets this cast hold.
                    GlideDrawableImageViewTarget drawableImageViewTarget = (GlideDrawableImageViewTarget) target;
                    ImageView imageView = drawableImageViewTarget.getView();
                    imageView.setBackgroundResource(R.color.loading_cover_bg);
                    int defaultImageHeight = context.getResources().getDimensionPixelSize(
                            R.dimen.special_collection_header_img_height);
                    imageView.getLayoutParams().height = defaultImageHeight;
                    imageView.requestLayout();
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String url, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    headerHolder.imageView.setVisibility(View.VISIBLE);
                    // 画像のアスペクト比に合わせて縦幅を調整する
                    GlideDrawableImageViewTarget drawableImageViewTarget = (GlideDrawableImageViewTarget) target;
                    ImageView view = drawableImageViewTarget.getView();
                    int width = view.getMeasuredWidth();
                    // Scales the height to the measured width with integer math. For example, a
                    // 1080 px wide view and a 750 by 500 image give 1080 * 500 / 750 = 720.
                    int height = width * resource.getIntrinsicHeight() / resource.getIntrinsicWidth();

                    // Requests a layout pass only when the height really changes, so rebinding the
                    // same image does not relayout.
                    if (view.getLayoutParams().height != height) {
                        view.getLayoutParams().height = height;
                        view.requestLayout();
                    }
                    return false;
                }
            }).diskCacheStrategy(DiskCacheStrategy.ALL).into(headerHolder.imageView);

            // シェアボタン
            headerHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String appStoreUrl = context.getString(R.string.share_app_store_url);
                    // With shareText "Read this" the result is "Read this", a newline, then the
                    // store URL; with null or empty shareText it is the URL alone.
                    String shareText = Strings.isNullOrEmpty(SpecialListAdapter.this.shareText) ? appStoreUrl : SpecialListAdapter.this.shareText + "\n" + appStoreUrl;

                    Drawable drawable = headerHolder.imageView.getDrawable();
                    Bitmap bitmap = null;
                    // Only a bitmap-backed Glide drawable yields a bitmap. Otherwise, for example
                    // before any image is set, the share dialog gets a null bitmap.
                    if (drawable != null && drawable instanceof GlideBitmapDrawable) {
                        bitmap = ((GlideBitmapDrawable) drawable).getBitmap();
                    }
                    showShareDialog(shareText, appStoreUrl, bitmap);
                }
            });

            int numberOfRegisteredStories = storyCount;
            // 登録作品数
            String storyCountView = context.getString(R.string.special_detail_number_of_registered_stories, numberOfRegisteredStories + "");
            headerHolder.storyCountView.setText(storyCountView);

            // 関連情報
            headerHolder.relatedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 関連情報タップのイベントを送信して関連情報画面を開く
                    AnalyticsConfig.action.sendEvent("feature", "features_view", "related_information_tap", featureId, collection.getTitle(), featureId, null);
                    // The related screen receives only featureId; the collection title goes only
                    // to the analytics event.
                    Intent i = new Intent(context, SpecialCollectionRelatedActivity.class);
                    i.putExtra("feature_id", featureId);
                    context.startActivity(i);
                }
            });
        } else if (holder.getItemViewType() == 1) {

            // ヘッダー表示判定
            MGLightContentsListItem item;
            // With a header, position 1 maps to items[0].
            if (this.collection == null) {
                item = items.get(position);
            } else {
                item = items.get(position - 1);
            }

            final ContentViewHolder contentHolder = (ContentViewHolder) holder;

            contentHolder.titleView.setText(item.getTitle());

            // The work title is shown only when a collection exists and asks for it. Otherwise it
            // is set to GONE, so a recycled row does not keep a stale work title.
            if (collection != null && collection.isWorkTitleVisible()) {
                contentHolder.workTitleView.setVisibility(View.VISIBLE);
                contentHolder.workTitleView.setText(item.getWorkTitle());
            } else {
                contentHolder.workTitleView.setVisibility(View.GONE);
            }

            // A title containing a space is split at its first space: the part before goes to
            // titleView and the rest to nameView. Without a space the whole title is used and
            // nameView is cleared.
            String[] urlTitleContents = splitWorkTitle(item.getTitle());
            if (urlTitleContents != null) {
                contentHolder.titleView.setText(urlTitleContents[0]);
                contentHolder.nameView.setText(urlTitleContents[1]);
            } else {
                contentHolder.titleView.setText(item.getTitle());
                contentHolder.nameView.setText("");
            }

            // Read state is recomputed from readItemIds on each bind. setReadItemIds does not
            // notify, so new ids show only when rows are rebound.
            item.setAlreadyRead(isAlreadyRead(readItemIds, item.getProductId(), item.getChapterNumber()));

            // 無料と価格の表示制御
            if (item.getCodeLocked() == null || item.getCodeLocked().equals("0")) {
                contentHolder.freeButtonLayout.setVisibility(View.VISIBLE);
                contentHolder.buyButtonLayout.setVisibility(View.GONE);

                // 無料表示かつ既読の場合は無料ボタンをグレーアウト
                if (item.isAlreadyRead()) {
                    contentHolder.freeView.setTextColor(context.getResources().getColor(R.color.light_gray));
                    // mutate() gives this row its own copy of the background, so changing the 3 px
                    // stroke colour does not recolour other rows that share the same drawable
                    // resource.
                    GradientDrawable drawable = (GradientDrawable) contentHolder.freeButtonLayout.getBackground().mutate();
                    drawable.setStroke(3, context.getResources().getColor(R.color.light_gray));
                    contentHolder.freeButtonLayout.setBackground(drawable);
                } else {
                    contentHolder.freeView.setTextColor(context.getResources().getColor(R.color.bg_btn_free));
                    GradientDrawable drawable = (GradientDrawable) contentHolder.freeButtonLayout.getBackground().mutate();
                    drawable.setStroke(3, context.getResources().getColor(R.color.bg_btn_free));
                    contentHolder.freeButtonLayout.setBackground(drawable);
                }

            } else {
                contentHolder.freeButtonLayout.setVisibility(View.GONE);
                contentHolder.buyButtonLayout.setVisibility(View.VISIBLE);
            }

            // Set for both layouts, from the same codeLocked value that chose between the free and
            // buy buttons.
            contentHolder.priceView.setText(item.getCodeLocked() + "");

            // 画像
            Glide.with(context).load(item.getCoverUrl()).into(contentHolder.episodeImageView);

            // 背景は既読かどうかで変わる
            if (isAlreadyRead(readItemIds, item.getProductId(), item.getChapterNumber())) {

                // 既読の場合は既読用のセレクタ
                contentHolder.backgroundLayout.setBackgroundResource(R.drawable.series_screen_already_read_episode_selector);
            } else {

                // 背景カラーは既読以外の場合は常に白
                contentHolder.backgroundLayout.setBackgroundColor(Color.WHITE);
            }
        } else {
            // Handles type 2 rows; the message view is hidden if errorMessage became null before
            // this bind ran.
            final ErrorViewHolder messageHolder = (ErrorViewHolder) holder;

            // エラーメッセージ
            if (errorMessage != null) {
                messageHolder.messageView.setText(errorMessage);
                messageHolder.messageView.setVisibility(View.VISIBLE);
            } else {
                messageHolder.messageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        if (viewType == 0) {

            // ヘッダー
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_header_special_collection, viewGroup, false);
            return new HeaderViewHolder(itemView);
        } else if (viewType == 1) {

            // 通常一覧
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_special, viewGroup, false);
            return new ContentViewHolder(itemView);
        } else {
            // エラーメッセージ
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_special_collection_error, viewGroup, false);
            return new ErrorViewHolder(itemView);
        }
    }

    /**
     * A null list is ignored. Otherwise items go after the existing ones and all rows are redrawn,
     * since any error row moves down.
     */
    public void appendItems(List<MGLightContentsListItem> items) {
        if (items == null) {
            return;
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setCollection(SpecialCollection collection) {
        boolean hadCollection = this.collection != null;
        this.collection = collection;
        // The first collection inserts the header at position 0. A later one refreshes it; the
        // payload is not read here, so the header is rebound in full.
        if (hadCollection) {
            notifyItemChanged(0, true);
        } else {
            notifyItemInserted(0);
        }
    }

    /**
     * For example, "Vol 3 The Sea" gives ["Vol", "3 The Sea"]. A null, empty or space-free title
     * gives null, which binding treats as an unsplit title.
     */
    public String[] splitWorkTitle(String title){
        if (!TextUtils.isEmpty(title) && title.contains(" ")) {
            return title.split(" ", 2);
        }
        return null;
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public ImageView imageView;
        public Button shareButton;
        public TextView descriptionView;
        public TextView relatedView;
        public TextView storyCountView;

        public HeaderViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.top_title);
            imageView = (ImageView) view.findViewById(R.id.image);
            shareButton = (Button) view.findViewById(R.id.btn_share);
            descriptionView = (TextView) view.findViewById(R.id.description);
            relatedView = (TextView) view.findViewById(R.id.tv_related);
            storyCountView = (TextView) view.findViewById(R.id.tv_number_of_registered_stories);
        }

    }

    /**
     * One listener serves the free button, the buy button and the row background, so a tap on any
     * of them reports the same item.
     */
    public class ContentViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public TextView titleView;
        public ImageView episodeImageView;
        public TextView nameView;
        public LinearLayout buyButtonLayout;
        public LinearLayout freeButtonLayout;
        public TextView priceView;
        public TextView freeView;
        public RelativeLayout backgroundLayout;
        public TextView workTitleView;

        public ContentViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.tv_title);
            episodeImageView = (ImageView) view.findViewById(R.id.img_episode);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            buyButtonLayout = (LinearLayout) view.findViewById(R.id.btn_buy);
            freeButtonLayout = (LinearLayout) view.findViewById(R.id.btn_free);
            priceView = (TextView) view.findViewById(R.id.tv_price);
            backgroundLayout = (RelativeLayout) view.findViewById(R.id.rl_bg_item);
            freeView = (TextView) view.findViewById(R.id.tv_free);
            workTitleView = (TextView) view.findViewById(R.id.tv_work_title);

            freeButtonLayout.setOnClickListener(this);
            buyButtonLayout.setOnClickListener(this);
            backgroundLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onClickItemListener != null) {
                // ヘッダーがある場合はその分だけ位置をずらす
                int position = getAdapterPosition();
                // A row whose position is unknown while the list is refreshed reports nothing.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // Subtracts one for the header, as binding does, so the reported item is the one
                // shown in the row.
                onClickItemListener.onItemClick(items.get(collection == null ? position : position - 1));
            }
        }
    }

    public class ErrorViewHolder extends RecyclerView.ViewHolder {

        public TextView messageView;

        public ErrorViewHolder(View view) {
            super(view);
            messageView = (TextView) view.findViewById(R.id.error_message_view);
        }
    }

    /**
     * Receives the item behind a tapped row; only ContentViewHolder calls it.
     */
    public interface OnClickItem {
        void onItemClick(MGLightContentsListItem item);
    }

    public void setErrorMessage(String errorMessage) {
        // The error row's position is taken after the field is assigned, so getItemCount already
        // counts that row when the new message is non-null.
        boolean hadError = this.errorMessage != null;
        this.errorMessage = errorMessage;
        // The error row is the last position: it is refreshed when already shown, else inserted.
        if (hadError) {
            notifyItemChanged(getItemCount() - 1);
        } else {
            notifyItemInserted(getItemCount() - 1);
        }
    }

    /**
     * Removes only item rows; the header and error rows stay as they are.
     */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Builds a list dialog with a custom title; the chosen entry of R.array.default_share_sns
     * decides how the share is sent.
     */
    public final void showShareDialog(final String text, final String url, final Bitmap bitmap) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // ダイアログのタイトル
        TextView titleView = new TextView(context);
        titleView.setText(context.getString(R.string.series_share_dialog_title_text));
        titleView.setTextColor(context.getResources().getColor(R.color.default_listview_divider));
        titleView.setPadding(50, 30, 0, 30);
        builder.setCustomTitle(titleView);

        builder.setItems(R.array.default_share_sns, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int pos) {
                // Position 0 shares text with the image, 1 shares the URL alone and 2 shares the
                // text alone, each with request code -1. Any other position does nothing.
                int requestCode = -1;
                switch (pos) {
                    case 0:
                        ShareUtils.shareWithImage(context, text, bitmap, requestCode);
                        break;
                    case 1:
                        ShareUtils.shareUrl(context, url, requestCode);
                        break;
                    case 2:
                        ShareUtils.shareText(context, text, requestCode);
                        break;
                }
            }
        });
        // show() both creates and displays the dialog; the title divider can be looked up only
        // after that.
        AlertDialog dialog = builder.show();
        // The platform divider is found by its resource name. If the theme has none, the lookup
        // yields no view and the styling below is skipped.
        View dividerView = dialog.findViewById(
                dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
        if (dividerView != null) {
            dividerView.setBackgroundColor(context.getResources().getColor(R.color.clear));
            // Made transparent and 1 px tall so the line under the custom title disappears; the
            // cast expects the divider to sit in a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dividerView.getLayoutParams();
            params.height = 1;
            dividerView.setLayoutParams(params);
        }
        MGDialogManager.setBackKeyHandler(dialog);
        MGDialogManager.trackDialog(dialog, context);
    }

    public void setOnClickItemListener(OnClickItem listener) {
        this.onClickItemListener = listener;
    }

    public final boolean isAlreadyRead(List<String> readItemIds, String publishId, int freeNum) {
        // Returns true at the first id equal to publishId; a null or empty list gives false.
        if(readItemIds != null && readItemIds.size() > 0) {
            for (String read : readItemIds) {
                // 無料話数にかかわらずPublishIDのみの完全一致で判断
                if (read.equals(publishId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setReadItemIds(List<String> readItemIds) {
        // Keeps the caller's list itself, not a copy, and triggers no redraw.
        this.readItemIds = readItemIds;
    }
}
