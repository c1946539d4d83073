/*
 * Shows the my-page screen: coin balances, a coin purchase button, an optional free-coin button, a
 * grid of menu items read from an XML resource, and the app version. onCreate parses the entries
 * into the items list and builds adapter from it. updateNewsBadge is called from onResume and from
 * rssObserver on each RSSItemCache notification; it writes the unread count into the news entry
 * and redraws the grid, so it needs both fields set. onResume shows cached coin values at once,
 * then asks CoinManager for fresh ones while progressBar is visible. The observer and a broadcast
 * receiver that closes the screen are registered in onCreate and removed in onDestroy.
 */
package com.talbeza.android.sh_onepiece.mypage;

import com.talbeza.android.util.DebugLogger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.main.MainMenuXmlParser;
import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;
import com.talbeza.android.sh_onepiece.app.CustomActivity;
import com.talbeza.android.sh_onepiece.coin.CoinPurchaseActivity;
import com.talbeza.android.sh_onepiece.common.CoinInfo;
import com.talbeza.android.sh_onepiece.common.CoinManager;
import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.RewardInfo;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.common.util.ActivitySettingUtils;
import com.talbeza.android.sh_onepiece.news.RSSItemCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MyPageActivity extends CustomActivity {
    /** RSSの更新イベントを受け取るオブザーバ */
    public final Observer rssObserver = new Observer() {
        // Called by RSSItemCache on each change; registered in onCreate and removed in onDestroy.
        @Override
        public void update(Observable observable, Object obj) {
            updateNewsBadge();
        };
    };

    /**
     * Menu entries parsed from R.xml.mypage_item and also the adapter's backing list, so
     * updateNewsBadge can edit an entry in place and then notify the adapter.
     */
    public List<MyPageGridViewAdapter.MyPageGridViewItemData> items;
    public MyPageGridViewAdapter adapter;
    /**
     * Assigned in onResume right after the coin request is sent; the coin callback hides it.
     */
    public ProgressBar progressBar;
    /**
     * Kept so onDestroy can unregister it; it is set back to null there so unregister runs at most
     * once.
     */
    public BroadcastReceiver receiver;

    /**
     * The close button and the broadcast receiver both call this, so both leave with the my-page
     * close animation; 0 means no enter animation for the screen revealed underneath.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.mypage_close_animation);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mypage_layout);
        // The observer is added before the load starts, so notifications from this load reach
        // updateNewsBadge; the cache is reloaded only when online.
        RSSItemCache.addObserver(rssObserver);
        if (!MGConnectionManager.isOffline()) {
            RSSItemCache.load(((PBApplication) getApplication()).getWorkId(), this);
        }
        // Declared final so the free-coin click handler below can use it.
        final CoinManager coinManager = ((PBApplication) getApplication()).getCoinManager();
        ImageButton closeButton = (ImageButton) findViewById(R.id.mypage_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {    //ユーザがExitボタンを押した場合
            @Override
            public void onClick(View v) {
                MyPageActivity.this.finish();
            }
        });
        LinearLayout coinPurchaseButton = (LinearLayout) findViewById(R.id.mypage_coin_purchase_button);
        coinPurchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MyPageActivity.this, CoinPurchaseActivity.class);
                MyPageActivity.this.startActivity(intent);
            }
        });
        LinearLayout freeCoinButton = (LinearLayout) findViewById(R.id.mypage_save_coin_button);
        MGDatabaseManager managedDbManager = ((PBApplication) getApplication()).getDatabaseManager();
        // 条件を満たす場合は無料コインボタンを購入ボタンの横に表示する
        if (managedDbManager != null && managedDbManager.isRewardEnabled() && freeCoinButton != null) {
            LinearLayout.LayoutParams backButtonLayoutParams = (LinearLayout.LayoutParams) coinPurchaseButton.getLayoutParams();
            backButtonLayoutParams.leftMargin = 0;
            backButtonLayoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.button_horizontal_margin);
            coinPurchaseButton.setLayoutParams(backButtonLayoutParams);
            freeCoinButton.setVisibility(View.VISIBLE);
        }
        // The wall URL and user parameters come from the reward info, so a click fetches it before
        // anything opens.
        freeCoinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // リワード情報を取得してからウォールを開く
                coinManager.getRewardInfo(new CoinManager.GetRewardInfoListener() {

                    @Override
                    public void onGetRewardInfo(CoinManager.CoinManagerResponse response, RewardInfo rewardInfo) {
                        // A non-OK result or missing reward info only logs, and the wall is not
                        // opened.
                        if (response.getResult() == CoinManager.CoinManagerResult.RESULT_OK && rewardInfo != null) {
                            String wallUrl = rewardInfo.getAd().getCaReward().getOfferwallUrl();
                            // A null or empty wall URL ends the click with a log entry.
                            if (wallUrl == null || wallUrl.isEmpty()) {
                                Log.e("PUBLIS", "MyPageActivity::getRewardInfoFromServerIfNecessary() wallUrl is null.");
                                return;
                            }
                            // Appends user_id, crypt and dpid as query parameters, URL-encoded by
                            // Uri.Builder. For example, a wall URL ending in /wall becomes
                            // /wall?user_id=U&crypt=H&dpid=V.
                            String openWallUrl = Uri.parse(wallUrl).buildUpon()
                                    .appendQueryParameter("user_id", rewardInfo.getAd().getCaReward().getUserId())
                                    .appendQueryParameter("crypt", rewardInfo.getAd().getCaReward().getHashedUserId())
                                    .appendQueryParameter("dpid", rewardInfo.getValue()).build().toString();
                            coinManager.openRewardWall(openWallUrl, MyPageActivity.this);
                        } else {
                            Log.e("PUBLIS", "MyPageActivity::initView. onGetRewardInfo() response.getCoinManagerResult() != RESULT_OK");
                        }
                    }
                });
            }
        });
        // Entries go into a temporary list that is assigned to items after parsing; on a parse or
        // IO error, the entries read before it stay in the list.
        ArrayList<MyPageGridViewAdapter.MyPageGridViewItemData> items_tmp = new ArrayList<>();
        Resources resources = getResources();
        XmlResourceParser xmlResourceParser = null;

        try {
            // getXml throws NotFoundException for a missing resource. The catch leaves the parser
            // null, so parsing is skipped and the failure is logged.
            xmlResourceParser = resources.getXml(R.xml.mypage_item);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        if (xmlResourceParser == null) {
            Log.e("PUBLIS", "MyPageXmlParser:parseXml fail to create adapter");
        } else {
            try {
                int eventType;
                // Every START_TAG event seen by this loop is handed to
                // MainMenuXmlParser.parseItem, which fills items_tmp; other events are skipped.
                while ((eventType = xmlResourceParser.next()) != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            MainMenuXmlParser.parseItem(MyPageActivity.this, xmlResourceParser, items_tmp);
                            break;
                        default: // 何もしない
                            break;
                    }
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                Log.e("PUBLIS", "MyPageXmlParser:parseXml catch XmlPullParserException : " + e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("PUBLIS", "MyPageXmlParser:parseXml catch IOException : " + e.getMessage());
            } finally {
                // Runs on success and on error, so the resource parser is always closed once it
                // was obtained.
                xmlResourceParser.close();
            }
        }
        items = items_tmp;

        // Unless serverConnectionType equals 5, the last parsed entry is removed; for example, 6
        // parsed entries leave 5 shown.
        if (SLIM_CONFIG.serverConnectionType != 5) {
            // 最後の項目を表示しない
            items.remove(items.size() - 1);
        }

        adapter = new MyPageGridViewAdapter(this, R.layout.mypage_gridview_item, items);

        // Cast to MyPageGridView, whose onMeasure sizes the grid to hold every row.
        GridView gridView = (MyPageGridView) findViewById(R.id.mypage_grid_view);
        gridView.setAdapter(adapter);
        // The inner-class listener is bound to this adapter; it launches START_ACTIVITY items and
        // ignores other types.
        gridView.setOnItemClickListener(adapter.new GridViewItemClickListener());
        // バージョン名を表示
        try {
            String versionName = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionName;
            // The label is the version prefix resource followed directly by versionName; for
            // example, a prefix "Ver." and "2.1.0" give "Ver.2.1.0".
            String versionLabel = getResources().getString(R.string.mypage_version_label) + versionName;
            TextView tv = (TextView) findViewById(R.id.version_label);
            tv.setText(versionLabel);
        } catch (PackageManager.NameNotFoundException e) {
            // getMessage may return null, so a fixed text is logged in that case.
            String msg = e.getMessage() != null ? e.getMessage() : "Not found GET_META_DATA";
            DebugLogger.log(DebugLogger.begin("MyPageActivity::"), msg, "PUBLIS");
        }
        // 日替わりエピソードの変更通知を受けたらマイページを閉じる
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only this action is in the filter; a matching broadcast finishes the screen
                // through the overridden finish.
                if (intent.getAction().equals("ACTION_CLOSE_MY_PAGE_WITH_DAILY_EPISODE_CHANGE")) {
                    MyPageActivity.this.finish();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_CLOSE_MY_PAGE_WITH_DAILY_EPISODE_CHANGE");
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(receiver, intentFilter);
        // 画面表示をトラッキング
        AnalyticsConfig.action.trackScreen("mypage");
        // Settings applied here are released in onPause, and only when the activity is finishing.
        ActivitySettingUtils.applySettings(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the observer stops RSSItemCache from calling updateNewsBadge on a destroyed
        // screen.
        RSSItemCache.deleteObserver(rssObserver);
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A plain pause, such as another screen opening on top, keeps the settings; they are
        // released only on the way out.
        if (isFinishing()) {
            ActivitySettingUtils.releaseSettings(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CoinManager coinManager = ((PBApplication) getApplication()).getCoinManager();
        if (coinManager != null) {
            // 保持しているコイン情報を先に表示しておく
            CoinInfo coinInfo = coinManager.getCachedCoinInfo();
            // null means nothing is cached yet, and the labels keep their current text until the
            // request returns.
            if (coinInfo != null) {
                TextView totalCoinTextView = (TextView) findViewById(R.id.mypage_total_coin_value);
                TextView chargeCoinTextView = (TextView) findViewById(R.id.mypage_charged_coin_value);
                TextView bonusCoinTextView = (TextView) findViewById(R.id.mypage_bonus_coin_value);
                TextView freeCoinTextView = (TextView) findViewById(R.id.mypage_free_coin_value);
                totalCoinTextView.setText(coinInfo.getTotalCoin());
                chargeCoinTextView.setText(coinInfo.getChargedCoin());
                // The bonus value gets a limit suffix from resources; the total value is never
                // size-adjusted.
                bonusCoinTextView.setText(coinInfo.getBonusCoin() + getString(R.string.mypage_bonus_coin_limit));
                // Text size follows the length of the value string, not its numeric value.
                int digitCount = coinInfo.getChargedCoin().length();
                adjustCoinTextSize(chargeCoinTextView, digitCount);
                digitCount = coinInfo.getBonusCoin().length();
                adjustCoinTextSize(bonusCoinTextView, digitCount);
                freeCoinTextView.setText(getString(R.string.mypage_free_chakra_format, coinInfo.getFreeCoin()));
                digitCount = coinInfo.getFreeCoin().length();
                adjustCoinTextSize(freeCoinTextView, digitCount);
            }
            // 最新のコイン情報を取得
            coinManager.requestCoinInfo(new CoinManager.GetCoinInfoListener() {
                @Override
                public void onGetCoinInfo(CoinManager.CoinManagerResponse response, CoinInfo coinInfo) {
                    if (response == null || coinInfo == null) {
                        Log.e("PUBLIS", "MyPageActivity::loadCoinInfo onGetCoinInfo null");
                    } else {
                        // Fresh values replace the shown ones only when the result is OK and
                        // errorCode is 0; any other outcome just hides the progress bar.
                        if (response.getResult() == CoinManager.CoinManagerResult.RESULT_OK && response.getErrorCode() == 0) {
                            TextView totalCoinTextView = (TextView) findViewById(R.id.mypage_total_coin_value);
                            TextView chargeCoinTextView = (TextView) findViewById(R.id.mypage_charged_coin_value);
                            TextView bonusCoinTextView = (TextView) findViewById(R.id.mypage_bonus_coin_value);
                            TextView freeCoinTextView = (TextView) findViewById(R.id.mypage_free_coin_value);
                            totalCoinTextView.setText(coinInfo.getTotalCoin());
                            chargeCoinTextView.setText(coinInfo.getChargedCoin());
                            bonusCoinTextView.setText(coinInfo.getBonusCoin() + getString(R.string.mypage_bonus_coin_limit));
                            int digitCount = coinInfo.getChargedCoin().length();
                            adjustCoinTextSize(chargeCoinTextView, digitCount);
                            digitCount = coinInfo.getBonusCoin().length();
                            adjustCoinTextSize(bonusCoinTextView, digitCount);
                            freeCoinTextView.setText(getString(R.string.mypage_free_chakra_format, coinInfo.getFreeCoin()));
                            digitCount = coinInfo.getFreeCoin().length();
                            adjustCoinTextSize(freeCoinTextView, digitCount);
                            progressBar.setVisibility(View.GONE);
                        } else {
                            // コインデータ取得エラー
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }
            });
            // Made visible after the request is sent; the callback above hides it on success and
            // on error.
            progressBar = (ProgressBar) findViewById(R.id.coin_info_loading_progress);
            progressBar.setVisibility(View.VISIBLE);
        }
        // The badge is refreshed on each resume as well as on RSS notifications.
        updateNewsBadge();
        //ScrollViewの先頭を表示する
        final ScrollView scrollView = (ScrollView) findViewById(R.id.mypage_scroll_view);
        // Posted so the scroll to the top runs after the pending layout pass.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                ScrollView scrollView = (ScrollView) findViewById(R.id.mypage_scroll_view);
                scrollView.scrollTo(0, 0);
            }
        });
    }

    /**
     * Picks the size by digit count. Under 6 digits uses the normal size, 6 to 7 the small size,
     * and 8 to 9 the smaller size; 10 or more leaves the size unchanged. For example, "1234567"
     * has 7 digits and gets the small size.
     */
    public final void adjustCoinTextSize(TextView valueText, int digitCount) {
        if (digitCount < 6) {
            valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.mypage_coin_value_text_size));
        } else if (digitCount < 8) {
            valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.mypage_coin_value_text_size_small));
        } else if (digitCount < 10) {
            valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.mypage_coin_value_text_size_more_small));
        }
    }

    /**ニュース項目の未読数バッジを更新する*/
    public final void updateNewsBadge() {
        // Only the first entry whose title equals the news label gets the count. If none matches,
        // the grid is still redrawn.
        int newBadge = RSSItemCache.getUnreadCount();
        for (MyPageGridViewAdapter.MyPageGridViewItemData item : items) {
            if (getString(R.string.mypage_news_label).equals(item.title)) {
                item.badgeCount = newBadge;
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }
}
