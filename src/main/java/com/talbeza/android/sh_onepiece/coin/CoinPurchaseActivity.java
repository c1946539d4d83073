/*
 * Shows the coin screen: a list with an optional ad-video item, an optional reward item and one
 * item per billing product, framed by a header and a legal-link footer. initView is called from
 * onCreate and from the reload dialog; it builds the views, takes the managers from the
 * application, and fetches products either now or once the network connects. When an item's status
 * changes, onStatusChanged disables the list and starts a purchase, reward lookup or ad video; the
 * listener classes call back through the static accessors and re-enable it. Ad-watch progress for
 * each day lives in the DATE_ADSTIR and COUNT_ADSTIR preferences.
 */
package com.talbeza.android.sh_onepiece.coin;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.DefaultWebActivity;
import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;
import com.talbeza.android.sh_onepiece.app.CustomActivity;
import com.talbeza.android.sh_onepiece.common.CoinManager;
import com.talbeza.android.sh_onepiece.common.MGAccountManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.common.NetworkConnection;
import com.talbeza.android.sh_onepiece.common.ObserverNotificationInfo;
import com.talbeza.android.sh_onepiece.common.util.ActivitySettingUtils;
import com.talbeza.android.sh_onepiece.inapp_billing.BillingSkuDetail;
import com.talbeza.android.sh_onepiece.preference.AccountAuthActivity;
import com.talbeza.android.sh_onepiece.util.TimeUtils;
import com.talbeza.android.sh_onepiece.widget.CustomProgressBarLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class CoinPurchaseActivity extends CustomActivity implements CoinPurchaseListItem.OnListItemListener {
    /**
     * Shared by this activity and PurchaseListener to post callback work; Handler() binds to the
     * looper of the thread that initializes this class.
     */
    public static final Handler uiHandler = new Handler();

    /**
     * Filled by initView and null before it, so showProducts and loadCoinProducts need initView to
     * have run.
     */
    public ListView listView = null;
    /**
     * Replaced by a new adapter on every initView call; listener classes reach it through
     * listAdapterOf to disable and re-enable item actions.
     */
    public CoinPurchaseListAdapter listAdapter = null;
    /**
     * プログレスバー
     */
    public CustomProgressBarLayout progressLayout = null;
    /**
     * 商品取得エラー時のテキスト
     */
    public TextView noProductErrorText;
    /**
     * Shown for an offline start or a failed product request; noProductErrorText is shown instead
     * when the request succeeds with no products.
     */
    public TextView productErrorText;
    /**
     * databaseManager, coinManager and accountManager are taken from PBApplication in initView;
     * needShowRecommendLoginDialog null-checks all three before use.
     */
    public MGDatabaseManager databaseManager;
    public CoinManager coinManager;
    public MGAccountManager accountManager;

    /**
     * Monitoring starts in onStart, pauses in onPause and resumes in onResume, and networkObserver
     * is removed in onDestroy.
     */
    public NetworkConnection networkConnection = null;

    /** Activityで広告視聴も行う為保持.*/
    public CoinAdstirVideo adstirVideo;

    @Override
    public void onBackPressed(){
        // The visible progress overlay serves as a busy flag: Back, like the close button, is
        // ignored while a request or video is in progress.
        if (progressLayout != null && progressLayout.getVisibility() == View.VISIBLE) {
            // ぐるぐる表示中は、Back Key を無視する
            return;
        }
        super.onBackPressed();
    }

    // ログイン推奨ダイアログのリスナ
    public MGDialogManager.TripleBtnAlertDlgListenerWithCancel loginDialogListener
            = new MGDialogManager.TripleBtnAlertDlgListenerWithCancel(){
        // Opens the account screen with the sign-in start scene; if no activity can handle the
        // intent, only a stack trace is printed.
        @Override
        public void onPositive() {
            // ログインしてコイン獲得
            try{
                Intent intent = new Intent(CoinPurchaseActivity.this, AccountAuthActivity.class);
                intent.putExtra("intentextra_start_scene", "com-access-signin");
                startActivity(intent);
            }catch(ActivityNotFoundException e){
                e.printStackTrace();
            }
        }
        @Override
        public void onNegative() {
            // 今後表示しない
            if(databaseManager == null){
                // Without a database manager the refusal is not saved and the dialog can appear
                // again.
                return;
            }
            // Stores the string "true", which needShowRecommendLoginDialog reads with
            // Boolean.parseBoolean, so later checks return false.
            databaseManager.putPreference("DATA_KEY_RECOMMEND_LOGIN_DIALOG_REFUSED",
                    Boolean.toString(true));
        }
        // onNeutral and onCancel store nothing, so the dialog stays eligible for later checks.
        @Override
        public void onNeutral() {
            // 選択しなかったときは次回表示時に再度表示.
        }
        @Override
        public void onCancel() {}
    };

    /**
     * 通信状態を知るためのObserver
     */
    public Observer networkObserver = new Observer() {
        // Only a NETWORK_CONNECTION_OBSERVER notification of type NETWORK_CONNECTED is acted on;
        // data is cast without a type check, so notifiers must pass ObserverNotificationInfo. The
        // observer removes itself before loading so later connection changes do not trigger a
        // second load.
        @Override
        public void update(Observable observable, Object data) {
            // 通知情報を取得.
            ObserverNotificationInfo notificationInfo = (ObserverNotificationInfo) data;

            // 受け取った通知が今回の目的としているものかどうかチェックする.
            if (notificationInfo.type ==
                    ObserverNotificationInfo.ObserverType.NETWORK_CONNECTION_OBSERVER
                && notificationInfo.networkConnectionInfo.notifyType
                    == ObserverNotificationInfo.NetworkConnectionInfo.NotifyType.NETWORK_CONNECTED) {
                // 通信状態が通信可能になったのを確認したら、Observerを削除する.
                networkConnection.deleteObserver(this);

                // コイン商品情報を取得
                loadCoinProducts();
            }
        }
    };

    /** 商取法ボタンのリスナ */
    public View.OnClickListener tradeLawClickListener = new View.OnClickListener() {

        // Both legal-link buttons open their pages through openUrl, which shows them in
        // DefaultWebActivity.
        @Override
        public void onClick(View v) {
            openUrl(CoinPurchaseActivity.this, getString(R.string.coin_purchase_url_about_specific_trade));
        }
    };

    /** 資金決済法ボタンのリスナ */
    public View.OnClickListener fundSettlementClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            openUrl(CoinPurchaseActivity.this, getString(R.string.coin_purchase_url_about_fund_settlement));
        }
    };

    /**
     * These static accessors let the separate listener classes reach the activity's fields and
     * methods; they return the fields as they are, so they give null before initView.
     */
    public static MGDatabaseManager databaseManagerOf(CoinPurchaseActivity activity) {
        return activity.databaseManager;
    }

    public static NetworkConnection networkConnectionOf(CoinPurchaseActivity activity) {
        return activity.networkConnection;
    }

    public static CoinManager coinManagerOf(CoinPurchaseActivity activity) {
        return activity.coinManager;
    }

    public static void showRecommendLoginDialogFrom(CoinPurchaseActivity activity) {
        activity.showRecommendLoginDialog();
    }

    public static void loadCoinProductsFrom(CoinPurchaseActivity activity) {
        activity.loadCoinProducts();
    }

    public static void initViewFrom(CoinPurchaseActivity activity) {
        activity.initView();
    }

    public static CustomProgressBarLayout progressLayoutOf(CoinPurchaseActivity activity) {
        return activity.progressLayout;
    }

    public static TextView noProductErrorTextOf(CoinPurchaseActivity activity) {
        return activity.noProductErrorText;
    }

    public static TextView productErrorTextOf(CoinPurchaseActivity activity) {
        return activity.productErrorText;
    }

    public static CoinPurchaseListAdapter listAdapterOf(CoinPurchaseActivity activity) {
        return activity.listAdapter;
    }

    /**
     * Delegates to needShowRecommendLoginDialog, so each call that passes its early checks also
     * advances the recommend counter.
     */
    public static boolean shouldShowRecommendLoginDialog(CoinPurchaseActivity activity,
            CoinConfig.ShowRecommendLoginDialogType type) {
        return activity.needShowRecommendLoginDialog(type);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

        ActivitySettingUtils.applySettings(this);

        // adstirVideo must exist before any item reaches GET_COIN_BY_ADSTIR, because
        // onStatusChanged calls it directly.
        adstirVideo = new CoinAdstirVideo(this,
                getString(R.string.media_id),
                getResources().getInteger(R.integer.video_frame));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(networkConnection != null){
            // Removing the observer keeps a later connection event from calling loadCoinProducts
            // on a destroyed activity.
            networkConnection.deleteObserver(networkObserver);
        }

        if (adstirVideo != null) {
            adstirVideo.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(networkConnection != null){
            networkConnection.pauseMonitoring();
        }
        // Settings applied in onCreate are released only when the activity is finishing, not on an
        // ordinary pause.
        if(isFinishing()) {
            ActivitySettingUtils.releaseSettings(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(networkConnection != null){
            networkConnection.resumeMonitoring();
        }

        // 広告視聴ボタン表示切替
        if(listAdapter != null && databaseManager != null) {
            // The ad button is re-evaluated on each resume: no stored date, or a stored date
            // before today, enables it; a date after today disables it. On the same day, counts
            // "1" and "2" enable it, "3" disables it, and any other count leaves the adapter
            // unchanged. Example: a DATE_ADSTIR of yesterday with COUNT_ADSTIR "3" still enables
            // the button, because onStatusChanged clears the count when the ad item is next used
            // on a new day.
            final String itemDate = databaseManager.getPreference("DATE_ADSTIR");
            if (TextUtils.isEmpty(itemDate)) {
                listAdapter.setAdstirButtonEnabled(true);
            } else {
                final String key_date = TimeUtils.getToday();
                if (TimeUtils.toDateNumber(key_date) > TimeUtils.toDateNumber(itemDate)){
                    listAdapter.setAdstirButtonEnabled(true);
                } else if (TimeUtils.toDateNumber(key_date) < TimeUtils.toDateNumber(itemDate)){
                    listAdapter.setAdstirButtonEnabled(false);
                } else if(TimeUtils.toDateNumber(key_date) == TimeUtils.toDateNumber(itemDate)){
                    if(databaseManager.getPreference("COUNT_ADSTIR").equals("1")){
                        listAdapter.setAdstirButtonEnabled(true);
                    } else if(databaseManager.getPreference("COUNT_ADSTIR").equals("2")){
                        listAdapter.setAdstirButtonEnabled(true);
                    } else if(databaseManager.getPreference("COUNT_ADSTIR").equals("3")){
                        listAdapter.setAdstirButtonEnabled(false);
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if(networkConnection != null){
            networkConnection.startMonitoring();
        }
    }

    // 購入可能な商品一覧の表示
    public void showProducts(List<BillingSkuDetail> products) {
        // The adapter is reattached after the new items are set, so a fresh item list replaces any
        // earlier one.
        listView.setVisibility(View.VISIBLE);
        List<CoinPurchaseListItem> items = buildListItems(products);
        listAdapter.setItems(items);
        listView.setAdapter(listAdapter);
    }

    /**
     * Webページを開く.
     * @param url Webページのurl
     */
    public final void openWebPage(String url) {
        // Opens url in DefaultWebActivity with options carried in an "extra" bundle: external
        // interface, full screen and no footer.
        Intent intent = new Intent();
        intent.setClass(this, DefaultWebActivity.class);
        intent.setData(Uri.parse(url));
        Bundle bundle = new Bundle();
        bundle.putBoolean("useExtInterface", true);
        bundle.putBoolean("fullscreen", true);
        bundle.putBoolean("withoutFooter", true);
        intent.putExtra("extra", bundle);

        //コインについてのページの場合は戻るボタンを表示
        if(url.equals(getString(R.string.coin_purchase_url_about_coin)))
        {
            // Only an exact match with the about-coin URL resource gets showBackButton; other
            // pages open without it.
            bundle.putBoolean("showBackButton", true);
        }

        startActivity(intent);
    }

    //View関係の初期化処理.
    public final void initView() {
        // Reloads the whole layout, so a second initView call from the reload dialog discards the
        // earlier views and listeners and rebuilds them, fetching the managers again too.
        setContentView(R.layout.coin_purchase_view);

        PBApplication application = (PBApplication) getApplication();
        databaseManager = application.getDatabaseManager();
        coinManager = application.getCoinManager();
        accountManager = application.getAccountManager();
        networkConnection = application.getNetworkConnection();

        listView = (ListView) findViewById(R.id.coin_purchase_list);
        listAdapter = new CoinPurchaseListAdapter(this, R.layout.coin_purchase_listitem);
        progressLayout = (CustomProgressBarLayout)findViewById(R.id.coin_purchase_progress);
        noProductErrorText = (TextView) findViewById(R.id.purchase_coin_no_product_error_text);
        productErrorText = (TextView) findViewById(R.id.purchase_coin_product_get_err_text);

        LayoutInflater inflater = getLayoutInflater();

        // 説明[ coin_purchase_list_header.xmlを参照]
        View headerView = inflater.inflate(R.layout.coin_purchase_list_header, null);
        TextView linktoCoinAbout = (TextView) headerView.findViewById(R.id.coin_purchase_dlg_link);
        if(linktoCoinAbout != null) {
            linktoCoinAbout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUrl(CoinPurchaseActivity.this, getString(R.string.coin_purchase_url_about_coin));
                }
            });
        }

        // コインが足りない際のメッセージ
        boolean b = getIntent().getBooleanExtra("KEY_SHOW_COIN_LACK_MESSAGE", false);
        View lackMessage = headerView.findViewById(R.id.coin_lack_message);
        if(b) {
            lackMessage.setVisibility(View.VISIBLE);
        } else {
            lackMessage.setVisibility(View.GONE);
        }

        listView.addHeaderView(headerView);

        // 商取法, 資金決済法ボタン
        View footerView = inflater.inflate(R.layout.coin_purchase_list_footer, null);
        listView.addFooterView(footerView);
        Button tLawBtn = (Button) footerView.findViewById(R.id.specified_commercial_transaction_law_btn);
        tLawBtn.setOnClickListener(tradeLawClickListener);
        Button fSettleBtn = (Button) footerView.findViewById(R.id.fund_settlement_method_btn);
        fSettleBtn.setOnClickListener(fundSettlementClickListener);

        // 閉じるボタン.
        ImageButton closeBtn = (ImageButton)findViewById(R.id.coin_purchase_close_icon);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((progressLayout != null) && (progressLayout.getVisibility() == View.VISIBLE)) {
                    // ぐるぐる表示中は、Close ボタンを無視する
                    return;
                }
                finish();
            }
        });

        // デバッグ可能なビルドの場合のみボーナスコインダイアログのボタンを表示
        if (coinManager != null) {
            // The debug bonus-coin button is shown only when coinManager is set, the layout
            // contains the button and the package has the FLAG_DEBUGGABLE bit; a failed package
            // lookup counts as not debuggable.
            Button debugBonusCoinBtn = (Button) findViewById(R.id.debug_bonus_coin_dialog_btn);
            if (debugBonusCoinBtn != null) {
                boolean debuggable = true;
                try {
                    // Masking flags with FLAG_DEBUGGABLE yields the flag itself only when that bit
                    // is set, and 0 otherwise.
                    if (ApplicationInfo.FLAG_DEBUGGABLE != (getPackageManager().getPackageInfo(getPackageName(),
                            PackageManager.GET_ACTIVITIES).applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                        debuggable = false;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    Log.e("PUBLIS", "DebugCoinUtils::isDebuggable() fail to get ApplicationInfo");
                    debuggable = false;
                }
                if (debuggable) {
                    debugBonusCoinBtn.setOnClickListener(new DebugCoinUtils$BonusCoinDialogClickListener(this, coinManager));
                    debugBonusCoinBtn.setVisibility(View.VISIBLE);
                } else {
                    debugBonusCoinBtn.setVisibility(View.GONE);
                }
            }
        }

        // There are three start states: offline shows the product error and fetches nothing,
        // waiting for a connection registers networkObserver to fetch later, and otherwise
        // products are fetched now.
        if(networkConnection.isOffline()){
            // 通信状態がオフライン時はコインの獲得関連は実行しない.
            productErrorText.setVisibility(View.VISIBLE);
        } else {
            // 通信状態が通信可能かどうかチェック
            if(networkConnection.isWaitingForConnection()){
                // 接続待ちの場合は、接続後に商品情報を取得する.
                networkConnection.addObserver(networkObserver);
            } else {
                loadCoinProducts();
            }
        }
        //  ログイン推奨ダイアログを表示するかどうか
        if(needShowRecommendLoginDialog(CoinConfig.ShowRecommendLoginDialogType.OPEN_PURCHASE_COIN_SCREEN)){
            // The check above also advances the recommend counter, so the dialog appears only when
            // the counter's value before that check is a multiple of 3.
            showRecommendLoginDialog();
        }

        AnalyticsConfig.action.trackScreen("coin_product");
        AnalyticsConfig.action.sendProductView("coin_product", "商品一覧");
    }

    // ログイン推奨ダイアログ表示
    public final void showRecommendLoginDialog() {
        // The labels are the go-to-login, do-not-login and do-not-show-later strings; how each
        // choice is handled is in loginDialogListener.
        MGDialogManager.showTripleButtonDialog(this,
                getString(R.string.coin_purchase_recommend_login),
                getString(R.string.coin_purchase_recommend_login_go_to_login),
                getString(R.string.coin_purchase_recommend_login_do_not_login),
                getString(R.string.coin_purchase_recommend_login_do_not_show_later),
                true, true, loginDialogListener);
    }
    /**
     * Requires initView to have run. While the request runs, only the progress overlay shows. The
     * callback is posted to uiHandler and skipped if the activity is finishing; it hides the
     * overlay and shows exactly one of productErrorText (result not OK or a nonzero error code),
     * noProductErrorText (null or empty list) or the product list.
     */
    public final void loadCoinProducts(){
        // 読み込み中表示
        progressLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        noProductErrorText.setVisibility(View.GONE);
        productErrorText.setVisibility(View.GONE);

        // コイン商品情報を取得
        coinManager.getCoinProductInfo(new CoinManager.GetCoinProductInfoListener() {

            @Override
            public void onGetCoinProductInfo(final CoinManager.CoinManagerResponse response, final List<BillingSkuDetail> billingSkuDetails) {
                // UIスレッドで処理する
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        // 画面がすでに消えている場合はイベントを無視する
                        if (isFinishing()) {
                            return;
                        }

                        progressLayout.setVisibility(View.GONE);

                        if (response.getResult() != CoinManager.CoinManagerResult.RESULT_OK
                                || response.getErrorCode() != 0) {
                            // 商品の情報が取得できなかった場合
                            // 商品情報取得失敗を通知
                            productErrorText.setVisibility(View.VISIBLE);
                            return;
                        }

                        if (billingSkuDetails == null || billingSkuDetails.isEmpty()) {
                            // 有効な商品がない場合
                            noProductErrorText.setVisibility(View.VISIBLE);
                            return;
                        }
                        showProducts(billingSkuDetails);
                    }
                });
            }

        });
    }

    public static void openUrl(CoinPurchaseActivity coinPurchaseActivity, String s) {
        coinPurchaseActivity.openWebPage(s);
    }

    /**
     * リストアイテムを構成する。
     * @param products
     * @return ListItem
     */
    public List<CoinPurchaseListItem> buildListItems(List<BillingSkuDetail> products) {
        // Items come in a fixed order: the ad item, the care-reward item, then one item per
        // product in the given order; a null products list yields an empty list with neither
        // special item.
        List<CoinPurchaseListItem> items = new ArrayList<>();

        if (products != null) {
            // 未設定または "ON" の場合に広告視聴ボタンを表示
            String adstirSetting = databaseManager.getPreference("key_adstir_reward_on");
            boolean adstirFlag = adstirSetting == null || adstirSetting.isEmpty() || adstirSetting.equals("ON");

            //広告視聴ボタン
            if(adstirFlag) {
                // Ad and reward items carry no sku detail and are told apart by their adstirItem
                // and careRewardItem flags.
                CoinPurchaseListItem item = new CoinPurchaseListItem(null);
                item.adstirItem = true;
                item.setListener(this);
                items.add(item);
            }

            //ケアリワードボタン
            if(databaseManager.isRewardEnabled()) {
                CoinPurchaseListItem item = new CoinPurchaseListItem(null);
                item.careRewardItem = true;
                item.setListener(this);
                items.add(item);
            }

            //コインを購入ボタン
            for (BillingSkuDetail product : products) {
                CoinPurchaseListItem item = new CoinPurchaseListItem(product);
                item.setListener(this);
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Each handled status first disables the list adapter so no second action starts while one is
     * pending, and the listener classes re-enable it; other statuses are ignored.
     */
    @Override
    public void onStatusChanged(CoinPurchaseListItem item) {
        CoinPurchaseListItem.CoinPurchaseListItemStatus status = item.getStatus();
        if (status == CoinPurchaseListItem.CoinPurchaseListItemStatus.BUY_IN_COIN_PRODUCT) {

            listAdapter.setEnabled(false);

            BillingSkuDetail sku = item.getSkuDetail();
            coinManager.purchaseCoinProduct(sku, new CoinPurchaseActivity$PurchaseListener(this, item));
        } else if (status == CoinPurchaseListItem.CoinPurchaseListItemStatus.GET_COIN_BY_CAREWARD) {
            listAdapter.setEnabled(false);
            coinManager.getRewardInfo(new CoinPurchaseActivity$RewardInfoListener(this, item));
        } else if(status == CoinPurchaseListItem.CoinPurchaseListItemStatus.GET_COIN_BY_ADSTIR) {
            listAdapter.setEnabled(false);
            // A stored date other than today, including none, starts a new day: DATE_ADSTIR
            // becomes today and COUNT_ADSTIR is cleared to empty. Example: yesterday with count
            // "3" becomes today with "", so three videos remain.
            String date = TimeUtils.getToday();
            String getDate = databaseManager.getPreference("DATE_ADSTIR");
            if(!date.equals(getDate)){
                getDate = date;
                databaseManager.putPreference("DATE_ADSTIR", getDate);
                databaseManager.putPreference("COUNT_ADSTIR", "");
            }
            // The count maps to the remaining videos: empty or null gives "3", "1" gives "2" and
            // "2" gives "1"; any other value, such as "3", disables the ad button and hides the
            // overlay without showing an ad.
            String tag = databaseManager.getPreference("COUNT_ADSTIR");
            String remainingCount = "3";
            if(tag == null || tag.equals("")){
                remainingCount = "3";
            }
            else if(tag.equals("1")){
                remainingCount = "2";
            }
            else if(tag.equals("2")) {
                remainingCount = "1";
            }
            else {
                listAdapter.setAdstirButtonEnabled(false);
                listAdapter.notifyDataSetChanged();
                progressLayout.setVisibility(View.GONE);
                return;
            }
            // tag goes along so that BonusCoinListener can choose the next count once the reward
            // arrives.
            adstirVideo.confirmShowAd(remainingCount,
                    new CoinPurchaseActivity$VideoRewardListener(this, item, tag));
        }
    }

    /**
     * Returns true only when the given type is the configured CoinConfig type, all three managers
     * exist, no account is logged in, the refusal preference is not true, and the recommend count
     * read before incrementing is a multiple of 3. The count is incremented only after the earlier
     * checks pass. Example: counts 0, 1, 2 and 3 on successive eligible checks give true, false,
     * false and true.
     */
    public final boolean needShowRecommendLoginDialog(CoinConfig.ShowRecommendLoginDialogType type){
        if(CoinConfig.showRecommendLoginDialogType != type){
            return false;
        }

        if(accountManager == null || databaseManager == null || coinManager == null){
            Log.e("PUBLIS", "CoinPurchaseActivity::needShowRecommendLoginDialog managers are not set");
            return false;
        }
        // ログインがすでにされているか
        if(accountManager.getLoginAccount() != null){
            return false;
        }

        // ログインに誘導するダイアログの表示を拒否したか
        boolean refused = Boolean.parseBoolean(databaseManager.getPreference("DATA_KEY_RECOMMEND_LOGIN_DIALOG_REFUSED"));

        // Boolean.parseBoolean treats a missing preference as false, so only a stored "true", in
        // any letter case, blocks the dialog.
        if(refused){
            return false;
        }

        int lastReward = coinManager.getLoginRecommendCount();
        coinManager.incrementLoginRecommendCount();

        if((lastReward % 3) == 0){
            return true;
        }
        return false;
    }

    /**
     * Item actions arrive through onStatusChanged, so list changes need no handling here.
     */
    @Override
    public void onListChanged() {
        // 何もしない
    }

}
