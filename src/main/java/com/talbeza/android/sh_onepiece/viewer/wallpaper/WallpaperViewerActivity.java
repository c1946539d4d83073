/*
 * Shows the wallpapers of one content item, whose id comes from the CONTENT_ID intent extra.
 * onCreate opens the content, stores an adjusted copy of its info and counts the page files on
 * disk. If any of these steps fails, it finishes at once. The WallpaperView then pulls each image
 * through wallpaperViewInterface, which reads the encrypted page file and decrypts it with the
 * content key, trying the application's primary key first and then its fallback key. Key presses
 * go to the view first.
 */
package com.talbeza.android.sh_onepiece.viewer.wallpaper;

import android.os.Bundle;
import android.view.KeyEvent;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.app.CustomActivity;
import com.talbeza.android.sh_onepiece.common.ContentsInfo;
import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGNativeManager;
import com.talbeza.android.sh_onepiece.wallpaper.WallpaperView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class WallpaperViewerActivity extends CustomActivity {
    public String             contentId;
    public String             primaryKey;
    public String             fallbackKey;
    public MGContentsManager  contentsManager;
    public MGFileManager      fileManager;

    public WallpaperView      wallpaperView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper_activity);

        contentId = getIntent().getStringExtra("CONTENT_ID");

        final PBApplication app = (PBApplication) getApplication();
        primaryKey = app.getPrimaryKey();
        fallbackKey = app.getFallbackKey();
        contentsManager = app.getContentsManager();
        fileManager = app.getFileManager();

        boolean prepared = false;
        if (contentsManager.openContents(contentId)) {
            ContentsInfo ci = contentsManager.getCurrentContentsInfo();
            // The copy repeats the current fields, except that it passes 0, the content id a
            // second time, the literal ".enc" and the current time in some constructor positions.
            ContentsInfo nci = new ContentsInfo(ci.categoryId, ci.contentId, ci.name, ci.contentVersion, ci.format, ci.isMultiLanguage,
                    ci.languages, ci.isIndexViewEnabled, ci.indexViews, ci.isDaily, ci.dailyPages, ci.dailyIndexes, ci.orientation,
                    0, ci.scrollMode, ci.contentId, ".enc", ci.textSuffix, ci.jsonSuffix, ci.coverType, ci.mediumImageWidth, ci.mediumImageHeight,
                    ci.largeImageWidth, ci.largeImageHeight, new Date());
            if (contentsManager.updateContentsInfo(nci)) {
                // 存在する画像ファイルの数を壁紙の枚数とする
                int n = 0;
                // Probes page paths from index 0 upward and stops at the first missing file, so a
                // gap ends the count: with files for 0, 1 and 3, n becomes 2.
                while (fileManager.exists(contentsManager.getPagePath(n, 1))) {
                    n++;
                }
                nci.pageNum = n;
                prepared = true;
            }
        }
        // A failed open or update ends the activity before any view is set up.
        if (!prepared) {
            finish();
            return;
        }

        // Read back from the manager's current info, not from nci.
        final int wallpaperCount = contentsManager.getCurrentContentsInfo().pageNum;

        wallpaperView = (WallpaperView) findViewById(R.id.wallpaper_activity_view);
        wallpaperView.setWallpaperViewInterface(wallpaperViewInterface);
        wallpaperView.setWallpaperCount(wallpaperCount);
        wallpaperView.setManager(fileManager, contentsManager);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The view gets each key first; only keys it does not consume reach the default handling.
        if (wallpaperView.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public final WallpaperView.WallpaperViewInterface wallpaperViewInterface = new WallpaperView.WallpaperViewInterface() {
        @Override
        public InputStream getWallpaperStream(int index) {
            // Uses the same path form as the counting loop in onCreate, so valid indexes run from
            // 0 to the count minus one.
            final String path = contentsManager.getPagePath(index, 1);
            byte[] key = contentsManager.getContentKey(contentId);
            // A missing key, an unreadable file or a failed decryption each yield null instead of
            // a stream.
            if (key == null) {
                return null;
            }

            byte[] encData = null;
            try {
                encData = fileManager.readFile(path);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            // A null result with the primary key triggers one retry with the fallback key when one
            // is set. The whole decrypted image is held in memory behind the returned stream.
            // getBytes uses the platform default charset.
            byte[] data = MGNativeManager.decrypt(encData, key, primaryKey.getBytes());
            if (data == null && fallbackKey != null) {
                data = MGNativeManager.decrypt(encData, key, fallbackKey.getBytes());
            }
            return (data != null) ? new ByteArrayInputStream(data) : null;
        }

        @Override
        public InputStream getThumbnailStream(int index) {
            // Thumbnails are served from the same full decrypted image.
            return getWallpaperStream(index);
        }
    };

}
