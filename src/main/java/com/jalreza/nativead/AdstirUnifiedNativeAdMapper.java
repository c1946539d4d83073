/*
 * Maps an AdstirNativeAdResponse onto Google's UnifiedNativeAdMapper. The constructor copies the
 * title, description, call to action and rating. When the response carries a video ad, it also
 * builds an AdstirNativeVideoView as the media view and loads it on the UI thread. The icon and
 * images are set on it later by the mediation adapter, and clicks and impressions are passed back
 * to the response.
 */
package com.jalreza.nativead;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.jalreza.nativead.video.AdstirNativeVideoListener;
import com.jalreza.nativead.video.AdstirNativeVideoView;
import com.jalreza.nativead.video.ErrorCode;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;

/**
 * AdstirUnifiedNativeAdMapper class.
 *
 * <p>Mediation Mapping Class
 */
public class AdstirUnifiedNativeAdMapper extends UnifiedNativeAdMapper {

  public AdstirNativeAdResponse adstirNativeAdResponse;
  public AdstirNativeVideoView videoView;

  public AdstirUnifiedNativeAdMapper(AdstirNativeAdResponse response, final Context context) {
    this.adstirNativeAdResponse = response;
    setHeadline(this.adstirNativeAdResponse.getTitle());
    setBody(this.adstirNativeAdResponse.getDescription());
    setCallToAction(this.adstirNativeAdResponse.getCta());
    setStarRating(this.adstirNativeAdResponse.getRating());

    // Video or Image
    if (response.getVideo() != null && response.getVideo().isVideoAd()) {
      setHasVideoContent(true);
      videoView = new AdstirNativeVideoView(context);
      // Every video callback is empty, so video events change nothing in the mapper.
      videoView.setAdstirNativeVideoListener(
          new AdstirNativeVideoListener() {
            @Override
            public void onLoad() {}

            @Override
            public void onStart() {}

            @Override
            public void onStop() {}

            @Override
            public void onFinish() {}

            @Override
            public void onFailed(ErrorCode errorCode) {}

            @Override
            public void onStartFailed(ErrorCode errorCode) {}
          });

      // The context must be an Activity, or this cast throws; the mediation adapter passes the
      // activity it already cast.
      Activity activity = (Activity) context;
      activity.runOnUiThread(
          new Runnable() {
            @Override
            public void run() {
              videoView.load(response.getVideo());
            }
          });

      // The view is set as the media view right after load is posted, so loading may still be in
      // progress when the mapper is reported.
      setMediaView(videoView);
    } else {
      setHasVideoContent(false);
    }

    // With both overrides false, the Google SDK detects clicks and impressions itself and calls
    // handleClick and recordImpression below.
    setOverrideClickHandling(false);
    setOverrideImpressionRecording(false);
  }

  @Override
  public void handleClick(View view) {
    this.adstirNativeAdResponse.click();
  }

  @Override
  public void recordImpression() {
    this.adstirNativeAdResponse.impression();
  }
}
