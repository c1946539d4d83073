/*
 * Keeps two static lists of feed items split by category, plus the read guids, shared across the
 * process behind the class lock. load starts one background thread that downloads and parses the
 * feed, swaps in the new lists only on success, and then posts a change notification to the main
 * thread; saveReadIds persists the read guids and notifies at once. Read state lives in shared
 * preferences as guids joined by newlines and is loaded lazily on first request.
 */
package com.talbeza.android.sh_onepiece.news;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.SLIM;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;

/**
 * お知らせ（RSSフィード {@link SLIM#feedUrl}）の項目を取得して保持する。
 * 分類（category）が "pv" の項目は映像一覧、それ以外はお知らせ一覧に入る。
 * 読み込みが終わるたびにオブザーバーに通知する。既読の項目は guid で記録する。
 */
public final class RSSItemCache {

    private static final String PREFERENCE_NAME = "RSS";
    private static final String KEY_READ_IDS = "read_ids";
    private static final RSSItemCache INSTANCE = new RSSItemCache();

    /** 一度でも読み込みが終わっていれば true */
    public static volatile boolean initialized = false;

    /**
     * Bound to the main looper, so observers are notified on the UI thread after every load,
     * whatever thread finished the fetch.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Notifier notifier = new Notifier();
    private static ArrayList<RSSTextView.RssItem> newsItems = new ArrayList<RSSTextView.RssItem>();
    private static ArrayList<RSSTextView.RssItem> pvItems = new ArrayList<RSSTextView.RssItem>();
    /**
     * Stays null until getReadNewsIds or saveReadIds first runs; getReadNewsIds fills it from
     * preferences.
     */
    private static ArrayList<String> readIds = null;
    /**
     * Set by the first load call; before that, reading finds no saved guids and saving writes
     * nothing to disk.
     */
    private static SharedPreferences preferences = null;
    private static volatile boolean loading = false;
    private static volatile boolean error = false;

    /** 通知のためのObservable */
    private static final class Notifier extends Observable {
        void notifyChanged() {
            setChanged();
            notifyObservers();
        }
    }

    private RSSItemCache() {
    }

    public static RSSItemCache getInstance() {
        return INSTANCE;
    }

    public static void addObserver(Observer observer) {
        notifier.addObserver(observer);
    }

    public static void deleteObserver(Observer observer) {
        notifier.deleteObserver(observer);
    }

    /**
     * フィードを読み込み直す。読み込み中なら何もしない。終わったらオブザーバーに通知する。
     *
     * @param workId 作品ID（フィードはアプリで一つなので取得には使わない）
     */
    public static synchronized void load(String workId, Context context) {
        // Taken from the application context so this static field does not keep a reference to the
        // calling activity.
        if (preferences == null) {
            preferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        }
        // A second call while a fetch runs returns without starting another; its caller still gets
        // the notification from the running fetch.
        if (loading) {
            return;
        }
        loading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<RSSTextView.RssItem> news = new ArrayList<RSSTextView.RssItem>();
                final ArrayList<RSSTextView.RssItem> pv = new ArrayList<RSSTextView.RssItem>();
                // The fetch fills fresh local lists outside the lock, so readers keep seeing the
                // old lists until the swap below.
                boolean failed = !fetch(news, pv);
                synchronized (RSSItemCache.class) {
                    // On failure the previous lists are kept and only the error flag changes, so a
                    // failed reload does not empty a screen that already had items.
                    if (!failed) {
                        newsItems = news;
                        pvItems = pv;
                    }
                    error = failed;
                    loading = false;
                    initialized = true;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifier.notifyChanged();
                    }
                });
            }
        }, "RSSItemCache").start();
    }

    /** 読み込み中なら true */
    public static boolean isLoading() {
        return loading;
    }

    /** 最後の読み込みに失敗していれば true */
    public static boolean hasError() {
        return error;
    }

    /** お知らせの項目 */
    public static synchronized ArrayList<RSSTextView.RssItem> getNewsItems() {
        // Returns the shared list itself; a later successful load replaces the field rather than
        // changing this list.
        return newsItems;
    }

    /** 映像の項目 */
    public static synchronized ArrayList<RSSTextView.RssItem> getPvItems() {
        return pvItems;
    }

    /** 既読のお知らせの guid */
    public static synchronized ArrayList<String> getReadNewsIds() {
        if (readIds == null) {
            readIds = new ArrayList<String>();
            if (preferences != null) {
                // For example, saved text made of a, a newline and b yields [a, b]; an empty or
                // missing value leaves the list empty.
                String saved = preferences.getString(KEY_READ_IDS, "");
                if (saved.length() > 0) {
                    readIds.addAll(Arrays.asList(saved.split("\n")));
                }
            }
        }
        return readIds;
    }

    /** 既読のお知らせの guid を保存し、オブザーバーに通知する */
    public static synchronized void saveReadIds(ArrayList<String> ids) {
        readIds = ids;
        if (preferences != null) {
            StringBuilder sb = new StringBuilder();
            for (String id : ids) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(id);
            }
            preferences.edit().putString(KEY_READ_IDS, sb.toString()).apply();
        }
        // Observers are notified on the calling thread here, unlike after load.
        notifier.notifyChanged();
    }

    /** 未読のお知らせの数 */
    public static synchronized int getUnreadCount() {
        ArrayList<String> read = getReadNewsIds();
        int count = 0;
        // Only news items are counted, not video items. An item whose guid is not in the read list
        // counts, so for items g1, g2 and g3 with g2 read the result is 2.
        for (RSSTextView.RssItem item : newsItems) {
            if (!read.contains(item.getGuid())) {
                count++;
            }
        }
        return count;
    }

    private static boolean fetch(ArrayList<RSSTextView.RssItem> news, ArrayList<RSSTextView.RssItem> pv) {
        MGConnectionManager.MGResponse response = MGConnectionManager.connectApi(SLIM.feedUrl, null, false, false, 10000, 10000);
        // A missing response, a status other than 200 or a null body counts as failure, which
        // leaves the cached lists untouched.
        if (response == null || response.statusCode != 200 || response.body == null) {
            return false;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new ByteArrayInputStream(response.body), "UTF-8");
            RSSTextView.RssItem item = null;
            String tag = null;
            // tag holds the most recently opened element and item the entry being built; text is
            // stored only while both are set, so channel-level elements outside any item are
            // skipped.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("item".equals(tag)) {
                        item = new RSSTextView.RssItem();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("item".equals(parser.getName()) && item != null) {
                        ("pv".equals(item.getCategory()) ? pv : news).add(item);
                        item = null;
                    }
                    // Clearing tag on every end tag means text between elements, such as
                    // whitespace after </title>, is not written to a field.
                    tag = null;
                } else if (event == XmlPullParser.TEXT && item != null && tag != null) {
                    setField(item, tag, parser.getText().trim());
                }
            }
            return true;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void setField(RSSTextView.RssItem item, String tag, String text) {
        if ("title".equals(tag)) {
            item.setTitle(text);
        } else if ("description".equals(tag)) {
            item.setDescription(text);
        } else if ("link".equals(tag)) {
            item.setUrl(text);
        } else if ("pubDate".equals(tag)) {
            item.setPubDate(text);
        } else if ("author".equals(tag)) {
            item.setAuthor(text);
        } else if ("guid".equals(tag)) {
            item.setGuid(text);
        } else if ("category".equals(tag)) {
            item.setCategory(text);
        }
    }
}
