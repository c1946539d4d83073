/*
 * BaseAdapter that renders coin purchase rows, each a CoinPurchaseListItem that is an ad-reward
 * item, a care-reward item or a paid product. getView reuses rows through a view holder, picks
 * texts by item kind and calls bindButton, which styles the button from the item's status and
 * attaches a click handler. Tapping an available row moves the item to the status for its kind,
 * which notifies the item's listener; for paid products the tap also sends tap and add-to-cart
 * analytics events. The enabled flags gate taps and button activity across all rows.
 */
package com.talbeza.android.sh_onepiece.coin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;

import java.util.List;

public class CoinPurchaseListAdapter extends BaseAdapter {

    /**
     * May be null until setItems is called; getCount and getItem then treat the list as empty.
     * setItems does not call notifyDataSetChanged, so the caller must.
     */
    public List<CoinPurchaseListItem> items;
    public final LayoutInflater inflater;
    public final int itemLayoutId;

    public boolean enabled = true;
    /**
     * Active state of the ad-reward row buttons; careRewardButtonEnabled plays the same role for
     * care-reward rows.
     */
    public boolean adstirButtonEnabled = true;
    public boolean careRewardButtonEnabled = true;
    public Context context;

    public CoinPurchaseListAdapter(Context context,int itemLayoutId) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemLayoutId = itemLayoutId;
    }

    public void setItems(List<CoinPurchaseListItem> items) {
        this.items = items;
    }

    public void setAdstirButtonEnabled(boolean enabled) {
        adstirButtonEnabled = enabled;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return null instead of throwing, and getView then skips binding.
        if ( items == null || position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	final CoinPurchaseViewHolder holder;
        // The row is inflated without a parent, and the holder is stored as its tag so recycled
        // rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(itemLayoutId, null);
            holder = new CoinPurchaseViewHolder();
            holder.priceText = (TextView) convertView.findViewById(R.id.coin_purchase_price);
            holder.priceDescriptionText = (TextView) convertView.findViewById(R.id.coin_purchase_price_description);
            holder.purchaseButton = (Button) convertView.findViewById(R.id.coin_purchase_btn);
            holder.saveCoinText = (TextView) convertView.findViewById(R.id.coin_purchase_save_coin);
            convertView.setTag(holder);
        } else {
            holder = (CoinPurchaseViewHolder) convertView.getTag();
        }

        final CoinPurchaseListItem item = (CoinPurchaseListItem) getItem(position);
        if (item != null) {
        	if (item.isAdstirItem() == true) {
                bindButton(context, holder.purchaseButton, item);
                // Applied after bindButton, so this adapter-wide flag overrides the active state
                // that bindButton set from the status.
                setButtonActive(holder.purchaseButton, adstirButtonEnabled);
                holder.saveCoinText.setVisibility(View.VISIBLE);
                holder.saveCoinText.setText(context.getString(R.string.title_adstir));
                holder.priceText.setVisibility(View.GONE);
                holder.priceDescriptionText.setVisibility(View.GONE);
        	} else if (item.isCareRewardItem() == true) {
                bindButton(context, holder.purchaseButton, item);
                setButtonActive(holder.purchaseButton, careRewardButtonEnabled);

                holder.saveCoinText.setVisibility(View.VISIBLE);
                holder.saveCoinText.setText(context.getString(R.string.coin_purchase_save_coin));     	
                holder.priceText.setVisibility(View.GONE);
                holder.priceDescriptionText.setVisibility(View.GONE);
        	} else {
                bindButton(context, holder.purchaseButton, item);
            	// Paid rows show the first number in the SKU description; for example, "1,200
            	// coins" gives "1,200".
            	holder.priceText.setText(item.getCoinAmount());
                // getDescription returns an empty string rather than null, so this branch runs for
                // every paid row and resets the visibilities a recycled reward row may have
                // changed.
                if (item.getDescription() != null) {
                    holder.saveCoinText.setVisibility(View.GONE);
                    holder.priceText.setVisibility(View.VISIBLE);
                    holder.priceDescriptionText.setVisibility(View.VISIBLE);
                    holder.priceDescriptionText.setText(item.getDescription() );
                }
        	}
        }

        return convertView;
    }

    static class CoinPurchaseViewHolder {
    	public TextView priceText;
    	public TextView priceDescriptionText;
    	public Button purchaseButton;
        public TextView saveCoinText;

        public CoinPurchaseViewHolder() {
        }
    }

    /**
     * Adapter-wide tap gate: when it is false, bindButton's handlers ignore clicks, while the
     * buttons keep their look.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyDataSetChanged();
    }
    
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Available items get a price label (the SKU price for paid products, a fixed string for
     * reward items) and an active button. The three in-progress statuses get a dimmed, disabled
     * button.
     */
    public final void bindButton(Context context, final Button btn, final CoinPurchaseListItem item)
    {
    	final CoinPurchaseListItem.CoinPurchaseListItemStatus status = item.getStatus();
    	if (status == CoinPurchaseListItem.CoinPurchaseListItemStatus.AVAILABE_PURCHASE) {
            
            if (item.isAdstirItem() == true) {
                btn.setText(R.string.coin_purchase_save_coin_price);
            } else if (item.isCareRewardItem() == true) {    		
                btn.setText(R.string.coin_purchase_save_coin_price);
            } else {
                btn.setText(item.getSkuDetail().getPrice());
            }
            btn.setTextSize(14);
            btn.setTextColor(context.getResources().getColor(R.color.default_thema_button_text_color));
            setButtonActive(btn, true);
        } else if (status == CoinPurchaseListItem.CoinPurchaseListItemStatus.BUY_IN_COIN_PRODUCT) {
            styleUnavailableButton(context, btn);
        } else if (status == CoinPurchaseListItem.CoinPurchaseListItemStatus.GET_COIN_BY_CAREWARD) {
            styleUnavailableButton(context, btn);
        } else if (status == CoinPurchaseListItem.CoinPurchaseListItemStatus.GET_COIN_BY_ADSTIR) {
            styleUnavailableButton(context, btn);
        }
        // getStatus maps a null status to AVAILABE_PURCHASE, so the first bind stores that default
        // and fires the listener once; later binds leave the status unchanged.
        item.setStatus(item.getStatus());
        btn.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View v) {
                // The status is checked again at tap time, so once a row has left
                // AVAILABE_PURCHASE, another tap does nothing.
                if (isEnabled() && item.getStatus() == CoinPurchaseListItem.CoinPurchaseListItemStatus.AVAILABE_PURCHASE) {
                	if (item.isAdstirItem() == true) {
                		item.setStatus(CoinPurchaseListItem.CoinPurchaseListItemStatus.GET_COIN_BY_ADSTIR);
                	} else if (item.isCareRewardItem() == true) {
                		item.setStatus(CoinPurchaseListItem.CoinPurchaseListItemStatus.GET_COIN_BY_CAREWARD);
                	} else {
                        item.setStatus(CoinPurchaseListItem.CoinPurchaseListItemStatus.BUY_IN_COIN_PRODUCT);
                        // The price is parsed from the SKU price text; for example, "$1.99"
                        // becomes 1.99, and the truncated prize of 1 is sent as the event value.
                        double price = item.getPrice();
                        AnalyticsConfig.AnalyticsActionInterface action = AnalyticsConfig.action;
                        String productId = item.getSkuDetail().getProductId();
                        int prize = (int) price;
                        action.sendEvent("coin_product", "purchase_button",
                                "purchase_button_tap", productId, null, String.valueOf(prize),
                                null);
                        AnalyticsConfig.action.sendAddToCart(item.getSkuDetail().getProductId(),
                                AnalyticsConfig.getLogLabel(prize), null, price, 1, "");
                	}
                }
            }
        });
    }

    /**
     * Used for each non-available status: the same text size and color as the active style, but
     * with a dimmed, disabled button.
     */
    public final void styleUnavailableButton(Context context, final Button btn) {
        btn.setTextSize(14);
        btn.setTextColor(context.getResources().getColor(R.color.default_thema_button_text_color));
        setButtonActive(btn, false);
        btn.setDrawingCacheEnabled(true);
        btn.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }

    /**
     * Alpha 255 is fully opaque and 100 is about 39 percent; the button must have a background
     * drawable.
     */
    public final void setButtonActive(Button btn, boolean buttonActive) {
        if (buttonActive) {
            btn.getBackground().setAlpha(255);
            btn.setEnabled(true);
        } else {
            btn.getBackground().setAlpha(100);
            btn.setEnabled(false);
        }
    }
}
