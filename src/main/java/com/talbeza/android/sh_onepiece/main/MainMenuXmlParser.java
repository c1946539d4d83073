/*
 * Builds menu grid items from resource XML one start tag at a time: parseItem reads only the
 * current tag's name and attributes and never advances the parser, so the caller runs the loop and
 * calls it per start tag. Items are appended to the caller's list in document order. Each extra
 * tag writes into the extras map of the last item appended, so extras before the first item are
 * dropped.
 */
package com.talbeza.android.sh_onepiece.main;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.talbeza.android.sh_onepiece.episode.DailyEpisodeSelectActivity;
import com.talbeza.android.sh_onepiece.mypage.MyPageGridViewAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * メニューのXML（R.xml.mypage_item など）の要素を項目に変える。
 * <pre>
 * &lt;item type="START_ACTIVITY" title="@string/..." activity="クラス名" icon="@drawable/..."&gt;
 *     &lt;extra key="..." value="..." valueType="string|int|boolean|FragmentKind"/&gt;
 * &lt;/item&gt;
 * </pre>
 * title と value（int）は文字列リソースの参照も受け付ける。extra は直前の item に付く。
 */
public class MainMenuXmlParser {

    /**
     * 開始タグ一つを読んで、item なら項目を加え、extra なら最後の項目に付ける。それ以外のタグは無視する。
     */
    public static void parseItem(Context context, XmlResourceParser parser, List<MyPageGridViewAdapter.MyPageGridViewItemData> items) {
        String tag = parser.getName();
        if ("item".equals(tag)) {
            // An absent or unrecognised type attribute leaves the item as NONE; unknown names are
            // only logged.
            MyPageGridViewAdapter.ItemType type = MyPageGridViewAdapter.ItemType.NONE;
            String typeName = parser.getAttributeValue(null, "type");
            if (typeName != null) {
                try {
                    type = MyPageGridViewAdapter.ItemType.valueOf(typeName);
                } catch (IllegalArgumentException e) {
                    Log.e("PUBLIS", "MainMenuXmlParser:parseItem unknown type : " + typeName);
                }
            }
            // getAttributeResourceValue returns the default 0 when title is not a resource
            // reference, so a literal title is then read as plain text.
            int titleId = parser.getAttributeResourceValue(null, "title", 0);
            String title = titleId != 0 ? context.getString(titleId) : parser.getAttributeValue(null, "title");
            Class<?> activityClass = null;
            String className = parser.getAttributeValue(null, "activity");
            if (className != null) {
                try {
                    // The activity attribute must be a fully qualified class name; if the class is
                    // not found the item is still added with a null activity class.
                    activityClass = Class.forName(className);
                } catch (ClassNotFoundException e) {
                    Log.e("PUBLIS", "MainMenuXmlParser:parseItem unknown activity : " + className);
                }
            }
            int iconResId = parser.getAttributeResourceValue(null, "icon", 0);
            items.add(new MyPageGridViewAdapter.MyPageGridViewItemData(type, title, activityClass,
                    new HashMap<String, Object>(), iconResId));
        } else if ("extra".equals(tag) && !items.isEmpty()) {
            MyPageGridViewAdapter.MyPageGridViewItemData item = items.get(items.size() - 1);
            String key = parser.getAttributeValue(null, "key");
            String valueType = parser.getAttributeValue(null, "valueType");
            if (key == null) {
                return;
            }
            if ("int".equals(valueType)) {
                int resId = parser.getAttributeResourceValue(null, "value", 0);
                // A resource reference stores the resource id itself, not the value it points to;
                // otherwise the literal integer is parsed, with 0 as default.
                item.extras.put(key, resId != 0 ? resId : parser.getAttributeIntValue(null, "value", 0));
            } else if ("boolean".equals(valueType)) {
                item.extras.put(key, parser.getAttributeBooleanValue(null, "value", false));
            } else if ("FragmentKind".equals(valueType)) {
                item.extras.put(key, DailyEpisodeSelectActivity.FragmentKind.valueOf(parser.getAttributeValue(null, "value")));
            } else {
                int resId = parser.getAttributeResourceValue(null, "value", 0);
                item.extras.put(key, resId != 0 ? context.getString(resId) : parser.getAttributeValue(null, "value"));
            }
        }
    }
}
