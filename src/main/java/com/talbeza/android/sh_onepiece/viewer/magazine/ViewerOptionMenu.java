/*
 * Backs the magazine viewer's options menu. Items are inflated into the activity's Menu, but
 * selection arrives through a PopupOptionMenu found in the activity's layout, whose listener
 * forwards to handleMenuItem. createOptionMenu must run before prepareOptionMenu, because the
 * latter uses the popup that createOptionMenu stores. Each handled item first stops and closes the
 * viewer's control panel. It then shows the page list, opens the bookmark dialog, calls the web
 * container, posts a tweet or toggles the rotation lock.
 */
package com.talbeza.android.sh_onepiece.viewer.magazine;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.viewer.common.ActivityOrientationController;
import com.talbeza.android.sh_onepiece.viewer.common.BookMarkDialog;
import com.talbeza.android.sh_onepiece.widget.PopupOptionMenu;
import com.talbeza.android.util.ScreenUtils;

public class ViewerOptionMenu {
    public MGViewerActivity       activity;
    public Menu                   menu;
    public PopupOptionMenu        popupMenu;
    /**
     * Created in the constructor for the same activity; the rotation item toggles its lock.
     */
    public ActivityOrientationController   orientationController;

    public ViewerOptionMenu(MGViewerActivity activity, int menuId) {
        this.activity = activity;
        orientationController = new ActivityOrientationController(this.activity);
    }

    public boolean createOptionMenu(Menu menu) {
        activity.getMenuInflater().inflate(R.menu.mgviewer_option_menu, menu);
        this.menu = menu;

        // 項目の選択はポップアップメニューから受け取る
        popupMenu = (PopupOptionMenu) this.activity.findViewById(R.id.option_menu_list);
        // The listener reports every item as handled, whatever handleMenuItem returns.
        popupMenu.setMenuActionListener(new PopupOptionMenu.MenuActionListener() {
            @Override
            public boolean onMenuItemSelected(MenuItem item) {
                handleMenuItem(item);
                return true;
            }
        });
        // The tweet item is shown only if the inflated resource contains it; if it is missing,
        // nothing happens.
        MenuItem tweet = this.menu.findItem(R.id.reader_tweet);
        if(tweet != null) {
            tweet.setVisible(true);
        }
        return true;
    }

    public boolean prepareOptionMenu(Menu menu) {
        // 端末回転
        {
            // Runs on every prepare, so the rotation item is hidden whenever ScreenUtils reports
            // that the device cannot rotate.
            MenuItem rotctrl = menu.findItem(R.id.reader_rot_ctrl);
            if (rotctrl != null) {
                rotctrl.setVisible(ScreenUtils.canRotate(activity));
            }
        }
        // Landscape enables the page list entry in the popup; portrait passes false.
        boolean enableShowPageList = ScreenUtils.isLandscape(activity);
        popupMenu.updateMenu(menu,enableShowPageList);
        return false;
    }

    public boolean handleMenuItem(MenuItem item) {
        // Runs before the switch, so even an unknown item id stops the panel animation and closes
        // the panel.
        activity.viewerManager.getControlPanel().stopAnimation();

        // メニューを閉じる
        activity.viewerManager.getControlPanel().close();

        switch (item.getItemId()) {
            case R.id.reader_pages: {
                activity.viewerManager.hideMenu();
                activity.viewerManager.getControlPanel().showPageList();
                return true;
            }
            case R.id.reader_bookmark: {
                activity.viewerManager.hideMenu();
                Intent intent = new Intent();
                intent.setPackage(this.activity.getPackageName());
                intent.setClass(this.activity, BookMarkDialog.class);

                // Menu and toolbar are hidden before the dialog activity starts; its result comes
                // back tagged with request code 5.
                activity.setMenuVisible(false);
                activity.setToolbarVisible(false);

                this.activity.startActivityForResult(intent, 5);
                return true;
            }
            case R.id.reader_setting: {
                activity.viewerManager.hideMenu();
                activity.webContainer.webViewClient.callWebApi(38, 0);
                return true;
            }
            case R.id.reader_tweet: {
                activity.viewerManager.hideMenu();
                activity.webContainer.webViewClient.postTweet((String) null);
                return true;
            }
            // Unlike the other items, rotation control does not call hideMenu.
            case R.id.reader_rot_ctrl: {
                orientationController.toggleRotationLock();
                return true;
            }
            default:
                break;
        }

        // Unknown ids also return true.
        return true;
    }
}
