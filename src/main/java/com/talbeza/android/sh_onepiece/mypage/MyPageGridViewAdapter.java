/*
 * Adapts the my-page item list to grid cells and launches an item when it is tapped. getView
 * inflates each cell once and caches its subviews in an ItemViewHolder stored as the view's tag.
 * It then renders the title and icon, plus a badge capped at 99 that shows a plus icon above that.
 * A tap reaches GridViewItemClickListener, which passes START_ACTIVITY items to launchItem.
 * launchItem builds either a view Intent from a URL string resource or an explicit Intent carrying
 * the item's extras.
 */
package com.talbeza.android.sh_onepiece.mypage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.episode.DailyEpisodeSelectActivity;
import com.talbeza.android.sh_onepiece.preference.SettingWebViewActivity;

import java.util.List;
import java.util.Map;

public class MyPageGridViewAdapter extends ArrayAdapter<MyPageGridViewAdapter.MyPageGridViewItemData> {
    public Context context;
    public LayoutInflater inflater;
    public int layoutResId;

    public MyPageGridViewAdapter(Context context, int layoutResId, List<MyPageGridViewItemData> objects) {
        // Passes 0 as the resource id because getView inflates layoutResId itself and never uses
        // ArrayAdapter's default view.
        super(context, 0, objects);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.layoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ItemViewHolder holder;
        // A recycled view already carries its holder in its tag, so findViewById runs only for
        // newly inflated cells.
        if (view == null) {
            view = inflater.inflate(layoutResId, parent, false);
            holder = new ItemViewHolder();
            holder.titleView = (TextView) view.findViewById(R.id.item_text_view);
            holder.iconView = (ImageView) view.findViewById(R.id.item_icon_view);
            holder.badgeView = (TextView) view.findViewById(R.id.item_badge_view);
            holder.plusIconView = (ImageView) view.findViewById(R.id.item_plus_icon_view);
            view.setTag(holder);
        } else {
            holder = (ItemViewHolder) view.getTag();
        }
        MyPageGridViewItemData item = getItem(position);
        holder.titleView.setText(item.title);
        holder.iconView.setImageResource(item.iconResId);
        // For example, 150 unread shows "99" plus the plus icon, 7 shows "7" alone, and 0 or the
        // initial -1 hides both.
        if (item.badgeCount > 99) {
            holder.badgeView.setText(String.valueOf(99));
            holder.badgeView.setVisibility(View.VISIBLE);
            holder.plusIconView.setVisibility(View.VISIBLE);
        } else if (item.badgeCount > 0) {
            holder.badgeView.setText(String.valueOf(item.badgeCount));
            holder.badgeView.setVisibility(View.VISIBLE);
            holder.plusIconView.setVisibility(View.INVISIBLE);
        } else {
            holder.badgeView.setVisibility(View.INVISIBLE);
            holder.plusIconView.setVisibility(View.INVISIBLE);
        }

        // タイトルが空の項目は非表示にする
        if (holder.titleView.length() == 0) {
            view.setVisibility(View.GONE);
            view.setMinimumHeight(context.getResources().getDimensionPixelSize(R.dimen.mypage_gridview_min_height));
        } else {
            // Reset to VISIBLE because a recycled cell may have been hidden for an earlier item.
            view.setVisibility(View.VISIBLE);
        }

        return view;
    }

    public class GridViewItemClickListener implements AdapterView.OnItemClickListener {
        public GridViewItemClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            GridView gridView = (GridView) parent;
            MyPageGridViewItemData item = (MyPageGridViewItemData) gridView.getItemAtPosition(position);

            // Only START_ACTIVITY items respond to a tap; all other types are ignored.
            switch (item.type) {
            case START_ACTIVITY:
                launchItem(item);
                break;
            default:
                break;
            }
        }
    }

    private class ItemViewHolder {
        public TextView titleView;
        public ImageView iconView;
        public TextView badgeView;
        public ImageView plusIconView;
    }

    /**
     * Uses the adapter's context, which must be an Activity when a SettingWebViewActivity is
     * opened because of the cast below.
     */
    public final void launchItem(MyPageGridViewItemData item) {
        Intent intent = new Intent();
        Map<String, Object> extras = item.extras;

        // With no activityClass, a positive value under "data" is read as a string resource
        // holding a URL and opened with ACTION_VIEW.
        if (item.activityClass == null) {
            if (extras != null && extras.keySet().contains("data")) {
                // The "data" value must be an Integer, or this cast throws ClassCastException.
                int data_obj = (Integer) extras.get("data");
                if (data_obj > 0) {
                    String openUrl = context.getString(data_obj);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(openUrl));
                }
            }

        } else {
            // With an activityClass, each extra is copied by its runtime type, and values of other
            // types are skipped. Each String value also becomes the Intent data and adds
            // useExtInterface=true, so with several String extras the last one iterated sets the
            // data.
            intent.setClass(context, item.activityClass);
            if (extras != null) {
                for (Map.Entry<String, Object> entry : extras.entrySet()) {
                    if (entry.getValue() instanceof String) {
                        String openUrl = (String) entry.getValue();
                        intent.putExtra(entry.getKey(), openUrl);
                        intent.setData(Uri.parse(openUrl));
                        intent.putExtra("useExtInterface", true);
                    } else if (entry.getValue() instanceof Integer) {
                        intent.putExtra(entry.getKey(), (int) entry.getValue());
                    } else if (entry.getValue() instanceof Boolean) {
                        intent.putExtra(entry.getKey(), (boolean) entry.getValue());
                    } else if (entry.getValue() instanceof DailyEpisodeSelectActivity.FragmentKind) {
                        intent.putExtra(entry.getKey(), (DailyEpisodeSelectActivity.FragmentKind) entry.getValue());
                    }
                }
            }
        }
        context.startActivity(intent);
        // WebView画面へ遷移する場合は専用のアニメーションを使う
        if (intent.getComponent() != null
                && SettingWebViewActivity.class.getName().equals(intent.getComponent().getClassName())) {
            Activity activity = (Activity) context;
            activity.overridePendingTransition(R.anim.webview_open_animation, R.anim.webview_stay_animation);
        }
    }

    public static class MyPageGridViewItemData {
        public ItemType type;
        public Class<?> activityClass;
        public String title;
        public int iconResId;
        public Map<String, Object> extras;
        public int badgeCount;

        public MyPageGridViewItemData(ItemType type, String title, Class<?> activityClass, Map<String, Object> extras, int iconResId) {
            this.type = type;
            this.iconResId = iconResId;
            // badgeCount starts at -1, which getView treats like 0, so no badge is shown.
            badgeCount = -1;
            this.title = title;
            this.activityClass = activityClass;
            this.extras = extras;
        }
    }

    public enum ItemType {
        NONE,
        START_ACTIVITY,
        INITIALIZE_PREFERENCE,
        SHOW_VERSION,
        CATEGORY
    }
}
