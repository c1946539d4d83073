/*
 * Collects the shelf contents that open in the wallpaper viewer and lists their titles; a tap
 * starts the wallpaper viewer with that content's ID. IDs go into contentIds in the same order as
 * the titles given to the adapter, so a list position indexes straight into it. When no such
 * content is found, a short message is shown and the activity closes.
 */
package com.talbeza.android.sh_onepiece.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.app.CustomActivity;
import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.util.BookInfoUtils;
import com.talbeza.android.sh_onepiece.viewer.ViewerStarter;
import com.talbeza.android.sh_onepiece.viewer.common.ViewerConfig;
import com.talbeza.android.sh_onepiece.viewer.wallpaper.WallpaperViewerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the wallpaper contents on the device by title; a tap opens one in
 * {@link WallpaperViewerActivity}. Without any, the screen says so and closes.
 */
public class WallpaperActivity extends CustomActivity {
    /**
     * Runs parallel to the titles list: entry n is the content shown at list position n.
     */
    public final List<String> contentIds = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MGDatabaseManager databaseManager = ((PBApplication) getApplication()).getDatabaseManager();
        List<String> titles = new ArrayList<String>();
        for (MGDatabaseManager.ShelfContentsInfo info : databaseManager.getShelfContents()) {
            MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(info.contentsId);
            // A shelf entry with no online contents item has no title or file mode to check, so it
            // is skipped.
            if (item == null) {
                continue;
            }
            // The file mode, worked out from the item and its read pages, picks the viewer type
            // together with the content ID; any type other than WALLPAPER is left out.
            BookInfoUtils.FileMode mode = BookInfoUtils.getFileMode(item, item.readPages);
            if (ViewerStarter.resolveViewerType(info.contentsId, mode) != ViewerConfig.ViewerType.WALLPAPER) {
                continue;
            }
            contentIds.add(info.contentsId);
            titles.add(item.getTitleFallback());
        }
        if (contentIds.isEmpty()) {
            Toast.makeText(this, R.string.msg_there_is_no_page, Toast.LENGTH_SHORT).show();
            finish();
            // finish does not end onCreate, so the return keeps the list from being built for a
            // closing activity.
            return;
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(WallpaperActivity.this, WallpaperViewerActivity.class);
                // Passes the chosen content under the key CONTENT_ID, taken from contentIds at the
                // tapped position.
                intent.putExtra("CONTENT_ID", contentIds.get(position));
                startActivity(intent);
            }
        });
        setContentView(listView);
    }
}
