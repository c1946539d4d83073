/*
 * Static helpers for the store top screen: fill a section header from a SectionItem, load its icon
 * on a background AsyncTask, open banner links through ExtensionSchemeUtils while sending an
 * analytics event, read a stream into one string, and size banner views from the screen width. The
 * network loader saves each decoded bitmap through LocalDataSaveManager under its URL, and the
 * local loader reads by that same key, so a StoreTopView showing cached data can load those icons
 * without a request.
 */
package com.talbeza.android.sh_onepiece.store.topscreen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;
import com.talbeza.android.sh_onepiece.main.ExtensionSchemeUtils;
import com.talbeza.android.sh_onepiece.store.screen.StoreTopView;
import com.talbeza.android.util.ScreenUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class TopUtils {
    /** Set when the daily episode setting changed, so the store top reloads its daily episodes. */
    public static boolean needsRefresh;

    /**
     * Hides the whole header when both texts are null; otherwise it hides each null text, starts
     * an icon load when an icon key is present, shows the border and registers the header with
     * STView.
     */
    public static void setSectionTitle(SectionItem item, LinearLayout parentView, StoreTopView STView) {

        RelativeLayout titleLayout = (RelativeLayout) parentView.findViewById(R.id.title_layout);
        // The title text comes from getImageUrl() and the subtitle text from getType().
        String title = item.getImageUrl();
        String hd_subTitle = item.getType();

        // With both null the method stops here: no icon load, no border and no effect view for
        // this section.
        if (title == null && hd_subTitle == null) {
            titleLayout.setVisibility(View.GONE);

        } else {

            // getDescription() supplies the icon key, used as the saved-data key or as the
            // download URL depending on the loader.
            String imgId = item.getDescription();
            TextView titleView = (TextView) parentView.findViewById(R.id.title_text);
            TextView hd_subTitleView = (TextView) parentView.findViewById(R.id.title_description);
            ImageView imageView = (ImageView) parentView.findViewById(R.id.title_icon);
            ImageView border = (ImageView) parentView.findViewById(R.id.title_section_border);

            if (title == null) {
                titleView.setVisibility(View.GONE);

            } else {
                titleView.setText(title);
            }

            if (hd_subTitle == null) {
                hd_subTitleView.setVisibility(View.GONE);

            } else {
                hd_subTitleView.setText(hd_subTitle);
            }

            if (imgId != null) {
                imageView.setVisibility(View.VISIBLE);
                // Cached data reads the bitmap LocalDataSaveManager saved earlier; otherwise the
                // icon is downloaded, and that download is saved for the next cached showing.
                if (STView.isCachedData()) {
                    TopLocalDataLoader imageLoader = new TopLocalDataLoader(imageView, imageView.getContext());
                    imageLoader.execute(imgId);
                } else {
                    TopImageLoader imageLoader = new TopImageLoader(imageView);
                    imageLoader.execute(imgId);
                }
            }

            border.setVisibility(View.VISIBLE);

            LinearLayout header = (LinearLayout) parentView.findViewById(R.id.title_layout_set);
            STView.addEffectView(header, StoreTopView.enumViewPosition.middle);
        }
    }

    public static void openLink(final Activity activity, final String url) {

        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // A URL with no scheme, such as a relative path or an empty string, returns here with no
        // navigation and no analytics event.
        if (scheme == null) {
            return;
        }
        // Web links are opened through the in-app web view scheme
        String openUrl;
        if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
            // The address is appended as is, without encoding; every other scheme is passed
            // through unchanged.
            openUrl = "com-access-webview://?url=" + url;
        } else {
            openUrl = url;
        }
        ExtensionSchemeUtils.handleExtensionScheme(activity, openUrl);

        // The event is sent after the hand-off and carries the original url, not the rewritten
        // one.
        AnalyticsConfig.action.sendEvent("top", "banner_view", "banner_tap", null, AnalyticsConfig.getGaQueryParam(url), url, null);
    }

    /**
     * Reads a previously saved bitmap by key on a background thread; any exception is logged and
     * gives null, which leaves the ImageView as it was.
     */
    public static class TopLocalDataLoader extends AsyncTask<String, Integer, Bitmap> {
        public ImageView imageView = null;
        public Context context = null;

        public TopLocalDataLoader(ImageView view, Context context) {
            imageView = view;
            this.context = context;
        }

        @Override
        public Bitmap doInBackground(String... params) {
            String url = params[0];
            Bitmap bitmap = null;
            try {
                LocalDataSaveManager saveManager = LocalDataSaveManager.getInstance();
                bitmap = saveManager.loadBitmap(url, context);
            } catch (Exception e) {
                Log.e(TopLocalDataLoader.class.getSimpleName(), e.getMessage(), e);
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                imageView.setTag(R.id.hadanan_image_data, bitmap);
            }
        }
    }

    /**
     * Downloads and decodes one image on a background thread; on success it shows it, tags the
     * view and saves it for later local loads.
     */
    public static class TopImageLoader extends AsyncTask<String, Integer, Bitmap> {

        public ImageView imageView = null;
        public String imageUrl = null;

        public TopImageLoader(ImageView view) {
            imageView = view;
        }

        @Override
        public Bitmap doInBackground(String... params) {

            imageUrl = params[0];
            Bitmap bitmap = null;

            InputStream in = null;
            try {
                in = openStream(imageUrl);
                // decodeStream gives null rather than throwing for data it cannot decode, so such
                // a response ends in no display and no save.
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                // MalformedURLException is an IOException too, so a bad URL is logged here;
                // runtime exceptions are not caught.
                Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }

            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {

            if (null != bitmap) {

                imageView.setImageBitmap(bitmap);
                imageView.setTag(R.id.hadanan_image_data, bitmap);
                // The save call runs on the UI thread, keyed by the same URL the download used.
                LocalDataSaveManager.getInstance().saveBitmap(imageUrl, bitmap, imageView.getContext().getApplicationContext());
            }
        }

        public final InputStream openStream(String strUrl) throws MalformedURLException, IOException {
            URL url = new URL(strUrl);
            URLConnection connection = url.openConnection();
            // User info in the URL is sent as Basic authentication
            if (!TextUtils.isEmpty(url.getUserInfo())) {
                // getBytes uses the platform default charset, and NO_WRAP keeps line breaks out of
                // the header value.
                String encoded = "Basic " + new String(Base64.encode(url.getUserInfo().getBytes(), Base64.NO_WRAP));
                connection.setRequestProperty("Authorization", encoded);
            }
            return connection.getInputStream();
        }
    }

    /**
     * Reads the stream as UTF-8 and joins its lines with no separators, so lines a and b come back
     * as ab; an empty stream gives an empty string and an IOException gives null. Closing the
     * reader also closes in.
     */
    public static String readStream(InputStream in) {
        BufferedReader reader = null;
        String resultString = null;
        try {
            StringBuilder builder = new StringBuilder();
            reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line = null;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            resultString = builder.toString();
        } catch (IOException e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return resultString;
    }

    /**
     * Makes the view screen-wide and keeps the banner's ratio: a 1080-pixel screen and
     * bannerHeight 200, bannerWidth 640 give 337.5, truncated to 337. A zero bannerWidth gives an
     * infinite float, which the int cast turns into Integer.MAX_VALUE.
     */
    public static void resizeView(Context context, final View view, final float bannerHeight, final float bannerWidth) {
        ViewGroup.LayoutParams params = view.getLayoutParams();

        int screenWidth = ScreenUtils.getScreenWidth(context);
        int newWidth = screenWidth;
        int newHeight = (int) (newWidth * bannerHeight / bannerWidth);

        params.width = newWidth;
        params.height = newHeight;
        view.setLayoutParams(params);

    }

    public static void adjustViewSize(Context context, final View view, StoreTopView.enumViewPosition position, final float bannerHeight, final float bannerWidth) {
        ViewGroup.LayoutParams params = view.getLayoutParams();

        int screenWidth = ScreenUtils.getScreenWidth(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Margins go from dp to pixels with rounding: at density 3, 9 dp is 27.5 truncated to 27
        // and 4 dp is 12.5 truncated to 12.
        int defaultMargin = (int) (9 * density + 0.5f);
        int additionalMargin = (int) (4 * density + 0.5f);
        int all;

        int newWidth = 0;
        if (position == StoreTopView.enumViewPosition.middle) {
            view.setPadding(defaultMargin, 0, defaultMargin, 0);
            all = defaultMargin + defaultMargin;
            // On a 1080-pixel screen at density 3 this leaves 1080 - 54 = 1026 pixels inside the
            // padding.
            newWidth = screenWidth - all;
        } else {
            // Left and right views each take half of the screen width
            screenWidth = screenWidth / 2;
            if (position == StoreTopView.enumViewPosition.left) {
                view.setPadding(defaultMargin, 0, additionalMargin, 0);
            } else {
                view.setPadding(additionalMargin, 0, defaultMargin, 0);
            }
            all = defaultMargin + additionalMargin;
            // With 540 per half this leaves 540 - 39 = 501 pixels inside the padding.
            newWidth = screenWidth - all;
        }

        // The height is scaled from the width inside the padding, while params.width receives the
        // full share, such as 540 for a half.
        int newHeight = (int) (newWidth * bannerHeight / bannerWidth);

        params.width = screenWidth;
        params.height = newHeight;
    }

}
