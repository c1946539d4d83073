/*
 * Connects the GlossomAds SDK to the ad spot framework as an adapter for "vrm" (rewarded) and
 * "instl" (interstitial) spots. The static init gathers zone IDs and an app ID from the configs,
 * starts the SDK on the UI thread and records the state in the shared initStatus. Each instance
 * then runs fetch, then load (a load request plus a background readiness poll), then show. SDK
 * listener callbacks are turned into the base class's onLoad, onStart, onFinished, onReward and
 * onClose events. The isFinishShow flag keeps late SDK callbacks from reporting a finished
 * playback twice.
 */
package com.jalreza.interstitial.mediationadapter;

import android.app.Activity;
import android.os.Build;

import com.jalreza.common.AdstirErrorNumber;
import com.jalreza.common.AndroidManifest;
import com.jalreza.common.Log;
import com.jalreza.common.StringUtil;
import com.jalreza.interstitial.AdstirInterstitialConfig;
import com.jalreza.interstitial.AdstirInterstitialSpot;
import com.jalreza.videoreward.AdstirVideoRewardErrorCode;
import com.jalreza.videoreward.AdstirVideoRewardResult;
import com.glossomads.listener.GlossomAdsAdAvailabilityListener;
import com.glossomads.listener.GlossomAdsAdListener;
import com.glossomads.listener.GlossomAdsAdRewardListener;
import com.glossomads.listener.GlossomAdsLoadListener;
import com.glossomads.sdk.GlossomAds;
import com.glossomads.sdk.GlossomAdsAdReward;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AdCorsa extends AdapterBase {
    public static final String NAME = "AdCorsa";
    public static HashMap<Integer, String> zoneIds = new HashMap<Integer, String>();

    /**
     * Format template with two %d and six %s placeholders; getRewardedVideoCallbackUrl returns it
     * unformatted.
     */
    public static final String REWARDED_VIDEO_CALLBACK_URL = "https://vr.rewards.example/video/reward/callback/adcorsa_sdk?spid=%d&nid=%d&user=%s&ifa=%s&rwd_id=%s&rwd_currency=%s&rwd_amount=%s&validation=%s";

    /**
     * Static and only appended to, so it collects the zone IDs from every init call that gets past
     * the status check.
     */
    public static List<String> listzoneIds = new ArrayList<String>();

    public static final String zoneIdParamStr = "zoneID";

    public static final String appIdParamStr = "appID";

    /**
     * Passed as the client options string to GlossomAds.initialize.
     */
    public static final String glossomAdsClientOptions = "adstir_ver:2.15.18";

    public static String AppId;
    public static String[] allowedTypes = new String[]{"vrm", "instl"};
    /**
     * 0 means init has not run, 1 is set once the SDK initialize has been scheduled, and 2 is set
     * only through setInitAlready.
     */
    public static int initStatus = 0;

    /**
     * Only logs availability changes; it is registered with the SDK during init.
     */
    public static GlossomAdsAdAvailabilityListener mGlossomAdsAdAvailabilityListener = new  GlossomAdsAdAvailabilityListener() {
        @Override
        public void onGlossomAdsAdAvailabilityChange(String zoneId, boolean isAvailable){
            if(isAvailable){
                Log.d("AdCorsa ad is available to show zoneId : " + zoneId);
            } else {
                Log.d("AdCorsa ad is not available now");
            }
        }
    };

    public int spot_no;
    /**
     * Reset to false in show and set to true on the first finish or skip, so later start, finish
     * or skip callbacks are ignored.
     */
    public boolean isFinishShow;

    public final int MAX_CHECK_COUNT = 10;
    public final int THREAD_SLEEP_TIME = 1000;

    /**
     * INITIALIZATION PROCESS
     */
    public static void init(final Activity activity, final ArrayList<AdstirInterstitialConfig> configs) {
        int versionCode = Build.VERSION.SDK_INT;

        // The filtered list only decides whether to go on; the loop below walks the full configs
        // list and matches on class name alone.
        ArrayList<AdstirInterstitialConfig> filteredConfigs = AdapterBase.getAvailableConfigs(configs, NAME, allowedTypes);
        if(filteredConfigs.size() == 0){
            Log.d("Skipping initialization of " + NAME);
            return;
        }

        // A second init call is skipped once the status is 1 or 2, so zone IDs are collected only
        // on the first successful pass.
        if(getInitStatus() == 1 || getInitStatus() == 2) {
            Log.d("Skipping initialization of " + NAME);
            Log.d("initialization status is " + getInitStatus());
            return;
        } else {
            // Every matching spot adds its zoneID to listzoneIds. AppId takes a spot's appID only
            // while it is still empty, so with appIDs "", "A" and "B" it ends up as "A".
            Iterator<AdstirInterstitialConfig> iterator = configs.iterator();
            while (iterator.hasNext()) {
                AdstirInterstitialConfig config = iterator.next();
                if (config.getClassName().equals(NAME)) {
                    ArrayList<AdstirInterstitialSpot> spots = config.getSpots();
                    Iterator<AdstirInterstitialSpot> spotIterator = spots.iterator();
                    while (spotIterator.hasNext()) {
                        AdstirInterstitialSpot spot = spotIterator.next();
                        String id = spot.getParam().getParameter(zoneIdParamStr);
                        listzoneIds.add(id);
                        if (StringUtil.isEmpty(AppId)) {
                            AppId = spot.getParam().getParameter(appIdParamStr);
                        }
                    }
                }
            }

            // The array is built when the runnable runs on the UI thread, so it holds whatever
            // listzoneIds contains at that moment.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String[] zoneIdarray = listzoneIds.toArray(new String[listzoneIds.size()]);
                    GlossomAds.initialize(activity, glossomAdsClientOptions, AppId, zoneIdarray);
                    GlossomAds.addAdAvailabilityListener(mGlossomAdsAdAvailabilityListener);
                }
            });
            Log.d("Initialization of " + NAME + " is successful");
            // The status becomes 1 right after scheduling, before the UI thread has actually
            // called GlossomAds.initialize.
            AdCorsa.setInitExec();
        }
    }

    public static void setInitExec() {
        initStatus = 1;
    }

    public static void setInitAlready() {
        initStatus = 2;
    }

    public static int getInitStatus() {
        return initStatus;
    }

    /**
     * FETCHING PROCESS
     */
    @Override
    public void fetch(int spotno) {
        // Status 0 means init never got past its checks, so no load is tried.
        if(AdCorsa.getInitStatus() == 0) {
            onFailed(spotno, AdstirVideoRewardErrorCode.DidNotInitialize);
            return;
        }

        try {
            this.spot_no = spotno;

            String[] activityArray = {
                    "com.glossomads.sdk.GlossomAdsFullScreen",
            };
            // Playback needs the SDK's full screen activity to be declared in the manifest;
            // without it the fetch fails as Internal.
            if(!AndroidManifest.hasActivities(activity.getApplicationContext(), activityArray)){
                Log.e("There has no definition of the " +  NAME + "'s activities in AndroidManifest.xml. Please check the manual.");
                onFailed(spotno, AdstirVideoRewardErrorCode.Internal);
                return;
            }

            load();
        } catch(Exception e){
            onFailed(spotno, AdstirVideoRewardErrorCode.UnKnown);
        }
    }

    private void load() {
        // Only one app ID is allowed across spots. With AppId "A", a spot whose appID is "B" fails
        // as InvalidSpot, while an empty AppId simply adopts the spot's value.
        if(StringUtil.isEmpty(AppId)) {
            AppId = getAppId();
        } else if (!AppId.equals(getAppId())) {
            Log.d(NAME + " is only one appID can be used.");
            onFailed(spot_no, AdstirVideoRewardErrorCode.InvalidSpot);
            return;
        }
        GlossomAds.load(getZoneId(), mGlossomAdsLoadJudgeListener);
        // Poll readiness until the ad is ready or the check count runs out
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls isReady up to MAX_CHECK_COUNT times with a THREAD_SLEEP_TIME pause between
                // tries, about 10 seconds in total, then reports UnKnown. An interrupt only prints
                // the trace and the loop continues.
                String zoneId = getZoneId();
                for(int i=0; i<MAX_CHECK_COUNT; i++) {
                    if (GlossomAds.isReady(zoneId)) {
                        onLoad(spot_no);
                        return;
                    }
                    try {
                        Thread.sleep(THREAD_SLEEP_TIME);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                onFailed(spot_no, getErrorCode(AdstirErrorNumber.UnKnown));
            }
        }).start();
    }

    /**
     * A load failure is reported as NoFill, whatever the SDK error was.
     */
    public GlossomAdsLoadListener mGlossomAdsLoadJudgeListener = new GlossomAdsLoadListener() {
        @Override
        public void onGlossomAdsLoadFail(String zoneId, GlossomAds.GlossomAdsError error) {
            onFailed(spot_no, getErrorCode(AdstirErrorNumber.NoFill));
            Log.d("Failed to load " + NAME + error);
        }

        @Override
        public void onGlossomAdsLoadSuccess(String zoneId) {
            Log.d("load " + NAME + " succeed");
            onLoad(spot_no);
        }
    };

    /**
     * PLAYBACK PROCESS
     */
    @Override
    public boolean show(int spotno) {
        // Readiness is checked again at show time. If the ad is not ready, onStartFailed gets
        // FailedToPlayback and false is returned without calling the SDK.
        String zoneId = getZoneId();
        boolean exists = GlossomAds.isReady(zoneId);
        if (exists) {
            // The reward listener is set before playback begins, so the reward result can reach
            // this instance.
            GlossomAds.setAdRewardListener(mGlossomAdsAdRewardListener);
            // Rewarded spots use the reward video call and all other types use the plain video
            // call.
            if(getType().equals("vrm")) {
                GlossomAds.showRewardVideo(zoneId, mGlossomAdsAdListener);
            } else {
                GlossomAds.showVideo(zoneId, mGlossomAdsAdListener);
            }
            isFinishShow = false;
        } else {
            // Fail to play
            onStartFailed(spotno, getErrorCode(AdstirErrorNumber.FailedToPlayback));
            return false;
        }
        return true;
    }

    public GlossomAdsAdRewardListener mGlossomAdsAdRewardListener = new GlossomAdsAdRewardListener() {
        @Override
        public void onGlossomAdsAdReward(GlossomAdsAdReward reward) {
            // On success the callback request thread starts before onReward fires. onClose follows
            // whether or not the reward was granted, so rewarded spots are closed from here.
            if (reward.success()) {
                // reward the reward item
                getRewardCallbackThread().start();
                onReward();
            } else {
                // Reward was not granted
                onRewardCanceled();
            }
            onClose();
        }
    };

    public GlossomAdsAdListener mGlossomAdsAdListener = new GlossomAdsAdListener() {
        @Override
        public void onGlossomAdsVideoPause(String zoneId) {
        }

        @Override
        public void onGlossomAdsVideoResume(String zoneId) {
        }

        @Override
        public void onGlossomAdsVideoClick(String zoneId) {
        }

        @Override
        public void onGlossomAdsVideoStart(String zoneId) {
            if(!isFinishShow) {
                onStart();
            }
        }

        @Override
        public void onGlossomAdsVideoFinish(String zoneId, boolean natural) {
            if(!isFinishShow) {
                onFinished(new AdstirVideoRewardResult());
                isFinishShow = true;
            }
        }

        @Override
        public void onGlossomAdsVideoSkip(String zoneId) {
            if(!isFinishShow) {
                onFinished(new AdstirVideoRewardResult());
                isFinishShow = true;
            }
        }

        @Override
        public void onGlossomAdsVideoClose(String zoneId) {
            // Only interstitial spots close on the video close event; rewarded spots close from
            // the reward listener instead.
            if(getType().equals("instl")) {
                onClose();
            }
        }

        @Override
        public void onGlossomAdsVideoPlayError(String zoneId, GlossomAds.GlossomAdsError error) {
            AdstirErrorNumber errorno;
            // NO_AD and NO_READY both mean nothing was ready to play, so they map to NoFill; every
            // other SDK error maps to UnKnown.
            switch (error) {
                case NO_AD:
                case NO_READY:
                    errorno = AdstirErrorNumber.NoFill;
                    break;

                default:
                    errorno = AdstirErrorNumber.UnKnown;
                    break;
            }
            onStartFailed(spot_no, getErrorCode(errorno));
        }
    };

    /**
     * CALLBACK
     */
    @Override
    public String getRewardedVideoCallbackUrl() {
        return REWARDED_VIDEO_CALLBACK_URL;
    }

    /**
     * ACTIVITY RESUME
     */
    @Override
    public void resume(Activity activity) {
        GlossomAds.onResume();
    }

    /**
     * ACTIVITY PAUSE
     */
    @Override
    public void pause() {
        GlossomAds.onPause();
    }

    /**
     * DESTROY
     */
    @Override
    public void destroy() {
        // The availability listener field is static, so setting it to null clears it for every
        // instance. The SDK is not told to remove any listener here.
        mGlossomAdsAdAvailabilityListener = null;
        mGlossomAdsAdListener = null;
        mGlossomAdsAdRewardListener = null;
        mGlossomAdsLoadJudgeListener = null;
    }

    /**
     * GETTER
     * @return the spot types this adapter supports
     */
    @Override
    public String[] getAllowedTypes() {
        return allowedTypes;
    }

    @Override
    public String getSdkKey() {
        // Looks up the static zoneIds map by the spot number stored in fetch, and returns null
        // when that key is absent.
        return zoneIds.get(spot_no);
    }

    /**
     * A missing zoneID parameter yields "" rather than null.
     */
    private String getZoneId() {
        Map<String, String> parameters = getParameters();
        if(!parameters.containsKey(zoneIdParamStr)){
            return "";
        }
        return parameters.get(zoneIdParamStr);
    }

    /**
     * A missing appID parameter yields "". In load, that empty value is adopted when AppId is
     * empty, and it triggers InvalidSpot when AppId is already set.
     */
    private String getAppId() {
        Map<String, String> parameters = getParameters();
        if(!parameters.containsKey(appIdParamStr)){
            return "";
        }
        return parameters.get(appIdParamStr);
    }
}
