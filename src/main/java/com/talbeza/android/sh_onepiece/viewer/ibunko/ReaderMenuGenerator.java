/*
 * Builds and refreshes a reader's options menu for an Activity. createOptionsMenu chooses between
 * two menu resources based on the PPV and restricted flags, hides items that do not apply, and
 * wires the activity's PopupOptionMenu to forward selections to onOptionsItemSelected.
 * prepareOptionsMenu lets an optional listener adjust the menu, then pushes the menu into the
 * popup along with the current orientation. createOptionsMenu must have run first, because
 * prepareOptionsMenu uses the popupMenu set there.
 */
package com.talbeza.android.sh_onepiece.viewer.ibunko;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.viewer.common.ViewerUtil;
import com.talbeza.android.sh_onepiece.widget.PopupOptionMenu;
import com.talbeza.android.util.ScreenUtils;

import java.util.EventListener;

public class ReaderMenuGenerator {

    public final Activity activity;
    public final MGOnlineContentsListItem contentsItem;
    public final boolean isRestricted;
    public final boolean isPpv;
    /**
     * Stays null when createOptionsMenu returns false for a restricted, non-PPV reader;
     * prepareOptionsMenu returns before using it on that same path.
     */
    public PopupOptionMenu popupMenu;
    public ReaderMenuListener menuListener = null;

    /**
     * メニュー関連のイベントを処理するリスナーのinterface
     */
    public interface ReaderMenuListener extends EventListener {
        /**
         * {@link Activity#onPrepareOptionsMenu Activity.onPrepareOptionsMenu()}に相当
         */
        void onMenuPrepared(Menu menu);
    }

    public ReaderMenuGenerator(Activity activity, MGOnlineContentsListItem contentsItem, boolean isRestricted, boolean isPpv) {
        this.activity = activity;
        this.contentsItem = contentsItem;
        this.isRestricted = isRestricted;
        this.isPpv = isPpv;
    }


    /**
     * {@link Activity#onCreateOptionsMenu Activity.onCreateOptionsMenu()}か、
     * もしくは独自のMenu生成トリガーから呼び出します。<br>
     * 作成したメニューで、何らかの項目が選択された時には、親Activityの
     * {@link Activity#onOptionsItemSelected onOptionsItemSelected()}が呼び出されます。<br>
     *
     * @return true: メニューを出す / false: 出さない
     */
    public boolean createOptionsMenu(Menu menu) {
        // PPV is checked before the restricted flag, so a PPV reader gets its menu even when
        // restricted.
        if (isPpv) {
            activity.getMenuInflater().inflate(R.menu.ppv_option_menu, menu);

            MenuItem settingMenu = menu.findItem(R.id.reader_setting);
            if (settingMenu != null) {
                // The setting item is shown or hidden on every creation, based only on the content
                // item.
                if (ReaderUtils.isSettingMenuHidden(contentsItem)) {
                    settingMenu.setVisible(false);
                } else {
                    settingMenu.setVisible(true);
                }
            }

            popupMenu = (PopupOptionMenu)activity.findViewById(R.id.option_menu_list);
            popupMenu.setMenuActionListener(new PopupOptionMenu.MenuActionListener() {
                @Override
                public boolean onMenuItemSelected(MenuItem item) {
                    activity.onOptionsItemSelected(item);
                    return true;
                }
            });
            return true;
        }

        if (isRestricted) {
            return false; // いわゆる制限モード
        }
        activity.getMenuInflater().inflate(R.menu.reader_option_menu, menu);

        // 無効にすべきメニューアイテムを処理
        ViewerUtil.ReaderMenuType menuType = ViewerUtil.getReaderMenuType(contentsItem);
        // Every branch hides the contents and index items, and READING_BONUS also hides the pages
        // item.
        if (menuType == ViewerUtil.ReaderMenuType.CONTENTS) {
            // findItem results are used without null checks, so reader_option_menu must define
            // these ids.
            menu.findItem(R.id.reader_contents).setVisible(false);
            menu.findItem(R.id.reader_index).setVisible(false);
        } else if (menuType == ViewerUtil.ReaderMenuType.READING_BONUS) {
            menu.findItem(R.id.reader_contents).setVisible(false);
            menu.findItem(R.id.reader_index).setVisible(false);
            menu.findItem(R.id.reader_pages).setVisible(false);
        } else if (menuType == ViewerUtil.ReaderMenuType.NONE) {
            menu.findItem(R.id.reader_contents).setVisible(false);
            menu.findItem(R.id.reader_index).setVisible(false);
        } else {
            menu.findItem(R.id.reader_contents).setVisible(false);
            menu.findItem(R.id.reader_index).setVisible(false);
        }

        // Same forwarding as in the PPV branch, so popup selections reach the activity's normal
        // item handler.
        popupMenu = (PopupOptionMenu)activity.findViewById(R.id.option_menu_list);
        popupMenu.setMenuActionListener(new PopupOptionMenu.MenuActionListener() {
            @Override
            public boolean onMenuItemSelected(MenuItem item) {
                // Reports the selection as handled whatever onOptionsItemSelected returns.
                activity.onOptionsItemSelected(item);
                return true;
            }
        });
        return true;
    }


    /**
     * {@link Activity#onPrepareOptionsMenu Activity.onPrepareOptionsMenu()}、
     * もしくは独自のMenu呼び出しトリガーから呼び出します。<br>
     * menuの内容を更新したい場合はこのタイミングで行ってください。<br>
     *
     * @return true: menuを表示する / false: 表示しない
     */
    public boolean prepareOptionsMenu(Menu menu) {
        if (isPpv) {
            if (menuListener != null) {
                menuListener.onMenuPrepared(menu);
            }
            boolean isLandscape = ScreenUtils.isLandscape(activity);
            popupMenu.updateMenu(menu, isLandscape);

            // Returns false so that the platform does not display its own menu; the items appear
            // through the updated popup instead.
            return false;
        }

        if (isRestricted) {
            // 制限モードの場合は、メニューを出さない
            return false;
        }

        MenuItem rotMenu = menu.findItem(R.id.reader_rot_ctrl);
        if (rotMenu != null) {
            // 現在の画面向きからの回転の可否に従って、メニュー項目の有効・無効を変える
            rotMenu.setVisible(ScreenUtils.canRotate(activity));
        }

        if (menuListener != null) {
            menuListener.onMenuPrepared(menu);
        }
        // Orientation is read on each call so that the popup lays itself out for the current
        // screen.
        boolean isLandscape = ScreenUtils.isLandscape(activity);
        popupMenu.updateMenu(menu, isLandscape);

        return false;
    }
}
