/*
 * Adapts the public items list into drawer rows, where each ItemInfo's type decides three things:
 * whether the row is clickable, which of two layouts it uses, and how its text is filled. The
 * caller fills items, inflater and context directly before the list is shown, since there is no
 * constructor and none of them is null-checked. getView inflates a layout only when no recycled
 * view is passed, then rebinds the title text. The first bound SHOW_VERSION row reads the app
 * version from PackageManager and caches it in appVersion.
 */
package com.talbeza.android.sh_onepiece.main;

import com.talbeza.android.util.DebugLogger;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.R;

import java.util.List;

public class MainDrawerAdapter extends BaseAdapter {
    /**
     * Row kinds; isEnabled and convertItemInfoToViewType switch on these values, so a new kind
     * needs a case in both.
     */
    enum ItemType {
        NONE,              // なし
        START_ACTIVITY,    // Activity起動
        INITIALIZE_PREFERENCE, // アプリ設定情報を初期化
        SHOW_VERSION,      // バージョン情報
        CATEGORY           // カテゴリー
    }

    static class ItemInfo {
        public ItemType type;   // アイテム種別
        public String text;     // 表示文言
    }

    public List<ItemInfo> items; // アイテムリスト
    public LayoutInflater inflater; // LayoutInflater
    public Context context;         // Context
    /**
     * Null until a SHOW_VERSION row is first bound; if the version lookup fails it stays null and
     * is tried again on the next bind.
     */
    public String appVersion;   // アプリバージョン

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Rejects positions outside the list, e.g. with three items position 3 or -1 is logged and
        // gives null.
        if (position < 0 || position >= getCount()) {
            DebugLogger.log("MainDrawerAdapter:getItem() invalid position : ", position, "PUBLIS");
            return null;
        }
        return items.get(position);
    }

    public ItemInfo getItemInfo2(int position) {
        Object item = getItem(position);
        // Funnels every failure into one null result, so callers need a single null check.
        if (item == null || (!(item instanceof ItemInfo))) {
            DebugLogger.log("MainDrawerAdapter:getItemInfo() fail to get item info. position : ", position, "PUBLIS");
            return null;
        }
        return (ItemInfo)item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only START_ACTIVITY and INITIALIZE_PREFERENCE rows are clickable; CATEGORY has no case
        // here and reaches the final return false, as do rows whose info is missing.
        ItemInfo info = getItemInfo2(position);
        if (info == null || info.type == null) {
            DebugLogger.log("MainDrawerAdapter:isEnabled() fail to get item type. position : ", position, "PUBLIS");
            return false;
        }
        switch (info.type) {
            case START_ACTIVITY:    // Activity Start
            case INITIALIZE_PREFERENCE: // Initialize setting
                return true;
            case NONE:
            case SHOW_VERSION:
                return false;
        }
        return false;
    }

    /**
     * Maps a type to a layout index: 0 for the normal item layout, 1 for the category layout, -1
     * for NONE or a missing type; inflateView switches on the same numbers.
     */
    private int convertItemInfoToViewType(ItemInfo info) {
        if (info == null || info.type == null) {
            Log.e("PUBLIS", "MainDrawerAdapter:convertItemInfoToViewType() invalid item info");
            return -1;
        }
        switch (info.type) {
            case START_ACTIVITY:
            case INITIALIZE_PREFERENCE:
            case SHOW_VERSION:
                return 0;
            case CATEGORY:
                return 1;
        }
        Log.e("PUBLIS", "MainDrawerAdapter:convertItemInfoToViewType() non supported item type : " + info.type);
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        ItemInfo info = getItemInfo2(position);
        return convertItemInfoToViewType(info);
    }

    @Override
    public int getViewTypeCount() {
        // Must cover the indices 0 and 1 from convertItemInfoToViewType so the ListView keeps
        // recycled rows apart by layout.
        return 2; // normal + category
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled view already has the layout of this row's view type, so only the text below
        // needs binding; inflateView gives null for type -1, which makes getView return null.
        if (view == null) {
            int viewType = getItemViewType(position);
            view = inflateView(viewType, position);
            if (view == null) {
                DebugLogger.log("MainDrawerAdapter:getView() fail to inflate view. position : ", position, "PUBLIS");
                return null;
            }
        }
        ItemInfo info = getItemInfo2(position);
        if (info == null || info.type == null) {
            DebugLogger.log("MainDrawerAdapter:getView() fail to get item type. position : ", position, "PUBLIS");
            return view;
        }
        TextView titleView = (TextView)view.findViewById(R.id.item_title);
        if (titleView == null) {
            DebugLogger.log("MainDrawerAdapter:getView() titleView is null. position : ", position, "PUBLIS");
            return view;
        }
        if (info.type == ItemType.SHOW_VERSION) {
            if (appVersion == null) {
                String packageName = context.getPackageName();
                PackageManager pManager = context.getPackageManager();
                String versionName = null;
                try {
                    PackageInfo packageInfo = pManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
                    versionName = packageInfo.versionName;
                } catch (PackageManager.NameNotFoundException nnfe) {
                    nnfe.printStackTrace();
                }
                appVersion = versionName;
            }
            // Joins title and version with a space, e.g. "Version" and "1.2.0" give "Version
            // 1.2.0"; a null part becomes empty text, so a failed lookup shows "Version ".
            titleView.setText(String.format("%s %s"
                    , (info.text != null ? info.text : "")
                    , (appVersion != null ? appVersion : "")));
            return view;
        }
        titleView.setText(info.text);
        return view;
    }

    private View inflateView(int viewType, int position) {
        View view = null;
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.main_drawer_list_item, null);
                break;
            case 1:
                view = inflater.inflate(R.layout.main_drawer_list_category, null);
                break;
            default:
                Log.e("PUBLIS", "MainDrawerAdapter:inflateView() non supported view type : " + viewType + " position : " + position);
        }
        return view;
    }
}
