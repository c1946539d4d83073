/*
 * Builds the bottom menu of the top screen and routes taps on its four buttons. Episode change,
 * coin purchase and help each start an activity. The save-coin button asks the CoinManager for
 * reward info and opens an offer wall URL built from it. createView must run before any click,
 * since it assigns the button fields that onClick compares against and the coinManager the
 * save-coin branch uses. It also casts the stored context to MainActivity and registers four
 * effect views with storeTopView, so both must be in place.
 */
package com.talbeza.android.sh_onepiece.store.topscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.coin.CoinPurchaseActivity;
import com.talbeza.android.sh_onepiece.common.CoinManager;
import com.talbeza.android.sh_onepiece.common.RewardInfo;
import com.talbeza.android.sh_onepiece.episode.DailyEpisodeSelectActivity;
import com.talbeza.android.sh_onepiece.main.MainActivity;
import com.talbeza.android.sh_onepiece.mypage.HelpAndInquiryActivity;
import com.talbeza.android.sh_onepiece.store.screen.StoreTopView;

/**
 * トップ画面下部のメニュー（エピソード変更・コイン購入・コインを貯める・ヘルプ）に使うViewクラスです。
 */

public class BottomMenuView extends LinearLayout implements View.OnClickListener {

    public final LayoutInflater inflater;         // XMLファイルからViewオブジェクトを作るのを手伝うインスタンス

    public StoreTopView storeTopView = null;
    // View内の要素
    public LinearLayout changeEpisodeButton;       // エピソード変更
    public LinearLayout buyCoinButton;             // コイン購入
    public LinearLayout saveCoinButton;            // コインを貯める
    public Context context;
    public LinearLayout helpButton;                // ヘルプとお問い合わせ
    public CoinManager coinManager;

    public BottomMenuView(Context context) {
        // The superclass gets the application context, while the field keeps the caller's context
        // for starting activities and for the MainActivity cast in createView.
        super(context.getApplicationContext());
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public BottomMenuView(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public BottomMenuView(Context context, StoreTopView storeTopView) {
        this(context);
        this.storeTopView = storeTopView;
    }

    /**
     * 指定されたSectionItemオブジェクトの内容に従ってViewオブジェクトを作成し、返します。
     */
    public View createView(SectionItem ignored) {
        // XMLファイルからViewオブジェクトを作成
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.bottom_menu_view, null);

        // Requires the stored context to be a MainActivity, otherwise the cast throws
        // ClassCastException.
        coinManager = ((PBApplication) ((MainActivity) context).getApplication()).getCoinManager();

        // レイアウトの初期化
        changeEpisodeButton = (LinearLayout) view.findViewById(R.id.change_daily_episode_button);
        buyCoinButton = (LinearLayout) view.findViewById(R.id.buy_coin_button);
        saveCoinButton = (LinearLayout) view.findViewById(R.id.save_coin_button);
        helpButton = (LinearLayout) view.findViewById(R.id.help_button);

        // リスナーの設定
        changeEpisodeButton.setOnClickListener(this);
        buyCoinButton.setOnClickListener(this);
        saveCoinButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);

        // Touch effectの対象と位置情報
        View effectView1 = view.findViewById(R.id.bottom_menu_button_1);
        View effectView2 = view.findViewById(R.id.bottom_menu_button_2);
        View effectView3 = view.findViewById(R.id.bottom_menu_button_3);
        View effectView4 = view.findViewById(R.id.bottom_menu_button_4);
        for (View v : new View[]{effectView1, effectView2, effectView3, effectView4}) {
            storeTopView.addEffectView(v, StoreTopView.enumViewPosition.middle);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Matches by identity against the views assigned in createView, so taps on views from an
        // earlier inflation no longer match any branch.
        if (v == changeEpisodeButton) {
            // エピソード変更画面を開く
            if (context instanceof Activity) {
                Intent intent = new Intent(context, DailyEpisodeSelectActivity.class);
                intent.putExtra("KEY_ADD_FRAGMENT", DailyEpisodeSelectActivity.FragmentKind.SERIES_CHANGE);
                ((Activity) context).startActivity(intent);
            }
        } else if (v == buyCoinButton) {
            // コインを購入
            if (context instanceof Activity) {
                Intent intent = new Intent(context, CoinPurchaseActivity.class);
                ((Activity) context).startActivity(intent);
            }
        } else if (v == saveCoinButton) {
            if (context instanceof Activity) {
                // Runs asynchronously. The wall is opened only in the callback, and only when the
                // result is RESULT_OK and rewardInfo is non-null.
                coinManager.getRewardInfo(new CoinManager.GetRewardInfoListener() {
                    @Override
                    public void onGetRewardInfo(CoinManager.CoinManagerResponse response, RewardInfo rewardInfo) {
                        if (response.getResult() == CoinManager.CoinManagerResult.RESULT_OK && rewardInfo != null) {
                            String wallUrl;
                            wallUrl = rewardInfo.getAd().getCaReward().getOfferwallUrl();
                            // A missing or empty wall URL is logged and nothing opens.
                            if (wallUrl == null || wallUrl.isEmpty()) {
                                Log.e("PUBLIS", "BottomMenuView::getRewardInfoFromServerIfNecessary() wallUrl is null.");
                                return;
                            }
                            // Keeps the wall URL's existing query and appends user_id, crypt and
                            // dpid, with each value URL-encoded by Uri.Builder.
                            Uri uri = Uri.parse(wallUrl).buildUpon()
                                    .appendQueryParameter("user_id", rewardInfo.getAd().getCaReward().getUserId())
                                    .appendQueryParameter("crypt", rewardInfo.getAd().getCaReward().getHashedUserId())
                                    .appendQueryParameter("dpid", rewardInfo.getValue())
                                    .build();

                            // Passes the stored context, which is the Activity checked above.
                            coinManager.openRewardWall(uri.toString(), context);
                        } else {
                            Log.e("PUBLIS", "BottomMenuView::initView. onGetRewardInfo() response.getCoinManagerResult() != RESULT_OK");
                        }
                    }
                });
            }
        } else if (v == helpButton) {
            if (context instanceof Activity) {
                Intent intent = new Intent(context, HelpAndInquiryActivity.class);
                ((Activity) context).startActivity(intent);
            }
        }
    }
}
