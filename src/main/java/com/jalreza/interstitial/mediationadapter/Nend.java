/*
 * Adapts the nend video SDK to the mediation base class for two ad types: interstitial video
 * ("instl") and rewarded video ("vrm"). fetch checks the manifest for the SDK's activities, then
 * uses a single-thread executor to post load onto the handler's thread. load reads the spot ID and
 * API key from the parameters, builds one SDK object per type with the matching listener, starts
 * loading, and starts a polling thread that reports either a load or a timeout. The two listeners
 * turn SDK callbacks into the base class's onLoad, onFailed, onStart, onReward and onClose calls,
 * and nend error codes are mapped to adstir error numbers. show plays a loaded ad, and destroy
 * releases both SDK objects; initStatus is static and shared by every instance.
 */
package com.jalreza.interstitial.mediationadapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.jalreza.common.AdstirErrorCode;
import com.jalreza.common.AdstirErrorNumber;
import com.jalreza.common.AndroidManifest;
import com.jalreza.common.Log;
import com.jalreza.common.StringUtil;
import com.jalreza.interstitial.AdstirInterstitialConfig;
import com.jalreza.interstitial.AdstirInterstitialErrorCode;
import com.jalreza.videoreward.AdstirVideoRewardErrorCode;
import com.jalreza.videoreward.AdstirVideoRewardResult;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import net.nend.android.NendAdInterstitialVideo;
import net.nend.android.NendAdRewardItem;
import net.nend.android.NendAdRewardedActionListener;
import net.nend.android.NendAdRewardedVideo;
import net.nend.android.NendAdVideo;
import net.nend.android.NendAdVideoActionListener;

public class Nend extends AdapterBase {
	public final static String NAME = "Nend";
	/**
	 * init uses these types to filter configs, and getAllowedTypes returns them.
	 */
	public static String[] allowedTypes = new String[] { "instl", "vrm"};
	public static boolean isAllowed = true;
	/**
	 * Holds 0 until init or setInitExec sets it to 1; setInitAlready sets it to 2, and init skips
	 * when it is 1 or 2.
	 */
	public static int initStatus;
	public final static String apiKeyParamStr = "apiKey";
	public final static String spotIDParamStr = "spotID";
	public final static String REWARDED_VIDEO_CALLBACK_URL = "https://vr.ad-stir.com/video/reward/callback/nend_sdk?spid=%d&nid=%d&user=%s&ifa=%s&rwd_id=%s&rwd_currency=%s&rwd_amount=%s&validation=%s";

	/**
	 * load creates these lazily and reuses them across fetches until destroy releases them and
	 * sets them back to null.
	 */
	public NendAdRewardedVideo mNendAdRewardedVideo;
	public NendAdInterstitialVideo mNendAdInterstitialVideo;
	/**
	 * fetch sets this, and both listeners and the polling thread report events with it.
	 */
	public int spot_no;
  /**
   * With THREAD_SLEEP_TIME, the polling thread checks up to 15 times, 1000 ms apart, so a timeout
   * is reported after about 15 seconds without a loaded ad.
   */
  public final int MAX_CHECK_COUNT = 15;
  public final int THREAD_SLEEP_TIME = 1000;
  public NendAdRewardedActionListener rewardedListener;
  public NendAdVideoActionListener interstitialListener;

	/**
	 * Returns early when no config matches this adapter and its types; otherwise it only marks the
	 * status as 1 and makes no SDK call.
	 */
	public static void init(Activity activity, ArrayList<AdstirInterstitialConfig> configs){
		if(AdapterBase.getAvailableConfigs(configs, NAME, allowedTypes).size() == 0){
      Log.d("Skipping initialization of " + NAME);
			return;
		}
		if(initStatus == 1 || initStatus == 2) {
      Log.d("Skipping initialization of " + NAME);
      Log.d("initialization status is " + initStatus);
      return;
    }
		
		initStatus = 1;
		Log.d("Initialization of " + NAME + " is successful");
	}
	
	// 1:initialized  2:initialized already
	public static int getInitStatus(){
		return initStatus;
	}
	
	public static boolean isAllowedAdapter(){
    return isAllowed;
	}
	
	public Nend() {
    rewardedListener = new NendAdRewardedActionListener() {
      // Records whether onRewarded arrived since the last onLoaded, which resets it, so closing an
      // ad without a reward reports onRewardCanceled first.
      boolean get_reward = false;
      @Override
      public void onAdClicked(NendAdVideo nendAdVideo) {
      };
      @Override
      public void onClosed(NendAdVideo nendAdVideo) {
        if(!get_reward)
          onRewardCanceled();
        // A close always reports a finished result and then the close, whether or not a reward was
        // given.
        onFinished(new AdstirVideoRewardResult());
        onClose();
      }
      @Override
      public void onFailedToLoad(NendAdVideo nendAdVideo, int i) {
        AdstirErrorCode error = getAdstirErrorCode(i);
        Log.d(error.getMessage());
        onFailed(spot_no, error);
      }
      @Override
      public void onFailedToPlay(NendAdVideo nendAdVideo) {
        onStartFailed(spot_no, getErrorCode(AdstirErrorNumber.FailedToPlayback));
      }
      @Override
      public void onInformationClicked(NendAdVideo nendAdVideo) {
      }
      @Override
      public void onLoaded(NendAdVideo nendAdVideo) {
        onLoad(spot_no);
        get_reward = false;
      }
      @Override
      public void onRewarded(NendAdVideo nendAdVideo, NendAdRewardItem nendAdRewardItem) {
        // The reward callback thread starts before onReward is reported and before the flag is
        // set.
        getRewardCallbackThread().start();
        onReward();
        get_reward = true;
      }
      @Override
      public void onShown(NendAdVideo nendAdVideo) {
        onStart();
      }
    };

    interstitialListener = new NendAdVideoActionListener() {
      @Override
      public void onAdClicked(NendAdVideo nendAdVideo) {
      };

      @Override
      public void onClosed(NendAdVideo nendAdVideo) {
        onFinished(new AdstirVideoRewardResult());
        onClose();
      }

      @Override
      public void onFailedToLoad(NendAdVideo nendAdVideo, int i) {
        AdstirErrorCode error = getAdstirErrorCode(i);
        Log.d(error.getMessage());
        onFailed(spot_no, error);
      }

      @Override
      public void onFailedToPlay(NendAdVideo nendAdVideo) {
        onStartFailed(spot_no, getErrorCode(AdstirErrorNumber.FailedToPlayback));
      }

      @Override
      public void onInformationClicked(NendAdVideo nendAdVideo) {
      }

      @Override
      public void onLoaded(NendAdVideo nendAdVideo) {
        onLoad(spot_no);
      }

      @Override
      public void onShown(NendAdVideo nendAdVideo) {
        onStart();
      }
    };
  }

  /**
   * Maps a nend error code to a message and an adstir error number that starts as UnKnown. For
   * example, 204 gives "no ads found" with NoFill, 503 falls to the default branch and gives
   * "Server Error" with Internal, and 400 keeps UnKnown.
   */
  private AdstirErrorCode getAdstirErrorCode(int errorCode) {
    String message = "";
    AdstirErrorNumber errorNumber = AdstirErrorNumber.UnKnown;

    switch (errorCode) {
      case 204:
        message = "no ads found";
        errorNumber = AdstirErrorNumber.NoFill;
        break;

      case 400:
        message = "Illegal Request";
        break;

      case 600:
        message = "Nend Inner SDK Error";
        errorNumber = AdstirErrorNumber.Internal;
        break;

      case 601:
        message = "Ads Download failure";
        errorNumber = AdstirErrorNumber.NoFill;
        break;

      case 602:
        message = "Unknown Error";
        break;

      case 603:
        message = "Invalid Network";
        break;

      default:
        if (errorCode >= 500 && errorCode <= 599) {
          message = "Server Error";
          errorNumber = AdstirErrorNumber.Internal;
        } else {
          message = "Unknown Error";
        }
        break;
    }
    final String _message = message;
    final AdstirErrorNumber _errorNumber = errorNumber;
    // The int code is found by enum constant name, in the interstitial enum for "instl" and in the
    // video reward enum for any other type. Each number used here therefore needs a constant with
    // the same name in both enums, or valueOf throws IllegalArgumentException when getIntCode is
    // called.
    if (getType().equals("instl")) {
      return new AdstirErrorCode() {
        @Override
        public String getMessage() {
          return _message;
        }

        @Override
        public int getIntCode() {
          return AdstirInterstitialErrorCode.valueOf(_errorNumber.toString()).getIntCode();
        }
      };
    } else {
      return new AdstirErrorCode() {
        @Override
        public String getMessage() {
          return _message;
        }

        @Override
        public int getIntCode() {
          return AdstirVideoRewardErrorCode.valueOf(_errorNumber.toString()).getIntCode();
        }
      };
    }
  }

	@Override
	public String[] getAllowedTypes()
	{
		return allowedTypes;
	}

	@Override
	public String getRewardedVideoCallbackUrl(){
		return REWARDED_VIDEO_CALLBACK_URL;
	}

	@Override
	public String getSdkKey() {
		return "";
	}

	/**
	 * Returns an empty string when the key is absent, and load treats that as an invalid spot.
	 */
	private String getApiKey(){
		Map<String, String> params = getParameters();
		if(!params.containsKey(apiKeyParamStr)) {
			return "";
		}
		return params.get(apiKeyParamStr);
	}


	private String getSpotId(){
		Map<String, String> params = getParameters();
		if(!params.containsKey(spotIDParamStr)) {
			return "";
		}
		return params.get(spotIDParamStr);
	}

	private void load() {
		String v_spotID = getSpotId();
		String v_apiKey = getApiKey();
		int v_spotID_num;

		// A missing spot ID or API key fails with InvalidSpot before any SDK object is made.
		if(StringUtil.isEmpty(v_spotID) || StringUtil.isEmpty(v_apiKey)){
      onFailed(spot_no, getErrorCode(AdstirErrorNumber.InvalidSpot));
      return;
		}

		try {
      // A non-numeric ID such as "12a" throws NumberFormatException and also fails with
      // InvalidSpot.
      v_spotID_num = Integer.valueOf(v_spotID);
		} catch (NumberFormatException e) {
      onFailed(spot_no, getErrorCode(AdstirErrorNumber.InvalidSpot));
			return;
		}

		try {
      if(getType().equals("vrm")) {
        if (mNendAdRewardedVideo == null) {
          mNendAdRewardedVideo = new NendAdRewardedVideo(activity, v_spotID_num, v_apiKey);
          mNendAdRewardedVideo.setActionListener(rewardedListener);
        }
        mNendAdRewardedVideo.loadAd();
      } else if(getType().equals("instl")) {
        if (mNendAdInterstitialVideo == null){
          mNendAdInterstitialVideo = new NendAdInterstitialVideo(activity, v_spotID_num, v_apiKey);
          mNendAdInterstitialVideo.setActionListener(interstitialListener);
        }
        mNendAdInterstitialVideo.loadAd();
      } else {
        onFailed(spot_no, getErrorCode(AdstirErrorNumber.InvalidSpot));
      }
		} catch (NoClassDefFoundError e) {
      Log.e("Please check the document for " + NAME);
      onFailed(spot_no, getErrorCode(AdstirErrorNumber.Internal));
      return;
		} catch (Exception e) {
      Log.e(e);
      onFailed(spot_no, getErrorCode(AdstirErrorNumber.Internal));
      return;
		} catch (Error e) {
      Log.e(e);
      onFailed(spot_no, getErrorCode(AdstirErrorNumber.Internal));
      return;
		}

		// Thread for timeout
		new Thread(new Runnable() {
			@Override
			public void run() {
        // Returns on the first check where the SDK object for the current type reports loaded; a
        // "vrm" type reaching this point has a non-null rewarded object, and "instl" has a
        // non-null interstitial object.
        for(int i=0; i< MAX_CHECK_COUNT; i++) {
          if (getType().equals("vrm")) {
          	if(mNendAdRewardedVideo.isLoaded()) {
              onLoad(spot_no);
              return;
            }
          } else if(getType().equals("instl")) {
            if(mNendAdInterstitialVideo.isLoaded()) {
              onLoad(spot_no);
              return;
            }
          }

          try {
            Thread.sleep(THREAD_SLEEP_TIME);            
          }catch (InterruptedException e) {
            e.printStackTrace();
            continue;
          }
        }

        // Once every check has failed, the Timeout failure is delivered on the UI thread.
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            onFailed(spot_no, getErrorCode(AdstirErrorNumber.Timeout));
          }
        });
			}
		}).start();
	}

	@Override
	public void fetch(int spot_no) {
		this.spot_no = spot_no;

		Context appContext = activity.getApplicationContext();
		// All four nend activities must be declared in the manifest; if any is missing, the fetch
		// fails with Internal and nothing is loaded.
		if(!AndroidManifest.hasActivities(appContext, "net.nend.android.internal.ui.activities.interstitial.NendAdInterstitialActivity")
       || !AndroidManifest.hasActivities(appContext, "net.nend.android.internal.ui.activities.fullboard.NendAdFullBoardActivity")
       || !AndroidManifest.hasActivities(appContext, "net.nend.android.internal.ui.activities.video.NendAdInterstitialVideoActivity")
       || !AndroidManifest.hasActivities(appContext, "net.nend.android.internal.ui.activities.video.NendAdRewardedVideoActivity")) {
			Log.e("There has no definition of the " + NAME + "'s activity in AndroidManifest.xml. Please check the manual.");
      onFailed(spot_no, getErrorCode(AdstirErrorNumber.Internal));
			return;
		}
		
		// The no-argument Handler binds to the Looper of the thread calling fetch, so load runs on
		// that thread, and fetch must be called from a thread that has a Looper.
		Handler handler = new Handler();	
		ExecutorService executor;
		executor = Executors.newSingleThreadExecutor();

		try {
			// The executor thread only posts the load back to the handler; the SDK calls
			// themselves run on the handler's thread.
			executor.execute(new Runnable() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							load();
						}
					});
				}
			});
		} catch (RejectedExecutionException e) {
      onFailed(spot_no, getErrorCode(AdstirErrorNumber.Internal));
		}
		// shutdown lets the queued task finish and then ends the executor's thread; each fetch
		// creates a new executor.
		executor.shutdown();
	}

	@Override
	public boolean show(int spot_no) {
    try {
      if (getType().equals("vrm")) {
        if (mNendAdRewardedVideo != null && mNendAdRewardedVideo.isLoaded()) {
          mNendAdRewardedVideo.showAd(activity);
          return true;
        }
      } else {
        if (mNendAdInterstitialVideo != null && mNendAdInterstitialVideo.isLoaded()) {
          mNendAdInterstitialVideo.showAd(activity);
          return true;
        }
      }
    } catch (Exception e) {
      Log.e(e);
    }

    // Reached when the ad is not ready or showAd threw an Exception, and reported as
    // FailedToPlayback.
    onStartFailed(spot_no, getErrorCode(AdstirErrorNumber.FailedToPlayback));
    return false;
  }

	@Override
	public void pause() {

	}

	@Override
	public void resume(Activity activity) {

	}

	@Override
	public void destroy() {
    // Both objects are released whatever the type, and nulling them lets a later load create new
    // ones.
    releaseRewardVideoInstance();
    releaseInterstitialVideoInstance();
	}
	
  private void releaseRewardVideoInstance() {
    if (mNendAdRewardedVideo != null){
      mNendAdRewardedVideo.releaseAd();
      mNendAdRewardedVideo = null;
    }
  }
  
  private void releaseInterstitialVideoInstance() {
    if (mNendAdInterstitialVideo != null) {
      mNendAdInterstitialVideo.releaseAd();
      mNendAdInterstitialVideo = null;
    }
  }	

  /**
   * Marks initialization as done by this adapter, giving status 1.
   */
  public static void setInitExec(){
    initStatus = 1;
  }

  /**
   * Marks initialization as already done, giving status 2, which also makes init skip.
   */
  public static void setInitAlready(){
    initStatus = 2;
  }	
}
