/*
 * Hosts an ad layout inside a full-size, centred, white LinearLayout and takes every touch itself,
 * passing only taps to the ad. loadAd builds the ad layout at 300dp wide and adds it once the SDK
 * reports a load. dispatchTouchEvent records where a press starts. It swallows moves under 20
 * pixels and passes larger moves on as a drag. A release within 20 pixels of the press counts as a
 * tap: it calls tapListener and sends a down and up pair, moved into the ad's coordinates by
 * translateToAdEvent.
 */
package com.talbeza.android.sh_onepiece.viewer.ibunko.fivead;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.talbeza.android.sh_onepiece.R;
import com.five_corp.ad.FiveAdCustomLayout;
import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdListener;

/**
 * Five広告を表示し、タップを広告に転送するViewです。
 */
public class FiveAdvertisementView extends LinearLayout{

	public interface CallBackViewTapListener {
		public void onTap();
	}

    public FiveAdCustomLayout adLayout;
    public Context context;
    public LinearLayout.LayoutParams layoutParams;
    public CallBackViewTapListener tapListener;
    public String adId;
    /**
     * Press position and down time from the last accepted ACTION_DOWN; both the move and up checks
     * measure against them.
     */
    public float touchDownX = 0f;
    public float touchDownY = 0f;
    public long downTime = 0;
    /**
     * Set on the first move past the threshold so the move is rewritten as a down only once per
     * gesture.
     */
    public boolean dragStarted = false;

	public FiveAdvertisementView(Context context, String adId, CallBackViewTapListener tapListener) {
        super(context);
        this.context = context;
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(layoutParams);
        this.setGravity(Gravity.CENTER);
        this.setBackgroundColor(this.context.getResources().getColor(R.color.white));
        this.adId = adId;
        this.tapListener = tapListener;
	}

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {


        // Until the ad has loaded and been created, touches go straight to the normal LinearLayout
        // handling.
        if (adLayout != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A down whose down time matches the stored one is not recorded again and falls
                // through to super.
                if (downTime != event.getDownTime()) {
                    downTime = event.getDownTime();
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    dragStarted = false;
                    // A new press is consumed without calling super.
                    return true;
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Example: a press at (100,100) moving to (115,100) is within 20 on both axes and
                // is swallowed. Moving to (125,100) passes the threshold.
                if (Math.abs(touchDownX - event.getX()) >= 20f || Math.abs(touchDownY - event.getY()) >= 20f) {
                    // スクロール中
                    if (dragStarted == false) {
                        // The real down never reached super, so the first far move is presented as
                        // a down to give super a gesture start.
                        event.setAction(MotionEvent.ACTION_DOWN);
                        dragStarted = true;
                    }
                    return super.dispatchTouchEvent(event);
                } else {
                    // 動きが小さすぎて何も起きない
                    return true;
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (Math.abs(touchDownX - event.getX()) < 20f && Math.abs(touchDownY - event.getY()) < 20f) {
                    // スクロールされていないのでタップ扱い
                    tapListener.onTap();

                    // The event is temporarily rewritten to ACTION_DOWN and back to ACTION_UP so
                    // the ad sees a full press. Only the translated copies are recycled, never the
                    // original event.
                    event.setAction(MotionEvent.ACTION_DOWN);
                    MotionEvent adEvent = translateToAdEvent(event);
                    adLayout.dispatchTouchEvent(adEvent);
                    if (adEvent != event) adEvent.recycle();
                    event.setAction(MotionEvent.ACTION_UP);
                    adEvent = translateToAdEvent(event);
                    adLayout.dispatchTouchEvent(adEvent);
                    if (adEvent != event) adEvent.recycle();
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Returns true for every non-null event, so child views, including the ad layout, get touches
     * only through the explicit forwarding above.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev != null) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 広告作成
     */
    public void loadAd() {
    	if(adId != null){
			// Converted with the screen density, so at a density of 2.0 the 300dp width becomes
			// 600px.
			int adWidthInDp = 300;

			int adWidthInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adWidthInDp, getResources().getDisplayMetrics());
	        this.adLayout = new FiveAdCustomLayout(this.context, adId, adWidthInPx);
	        this.adLayout.setListener(new FiveAdListener() {

	            @Override
	            public void onFiveAdLoad(FiveAdInterface adInterface) {
	                // The ad view is attached only after a successful load, so touches before that
	                // take the path for a missing ad layout.
	                FiveAdvertisementView.this.addView(FiveAdvertisementView.this.adLayout);
	            }

	            @Override
	            public void onFiveAdRecover(FiveAdInterface adInterface) {
	            }

	            @Override
	            public void onFiveAdError(FiveAdInterface adInterface, ErrorCode errorCode) {
	            }

	            @Override
	            public void onFiveAdClick(FiveAdInterface adInterface) {
	            }

	            @Override
	            public void onFiveAdClose(FiveAdInterface adInterface) {
	            }

	            @Override
	            public void onFiveAdReplay(FiveAdInterface adInterface) {
	                Log.e("FiveAdvertismentView", "onFiveAdReplay");
	            }

	            @Override
	            public void onFiveAdStart(FiveAdInterface adInterface) {
	            }

	            @Override
	            public void onFiveAdPause(FiveAdInterface adInterface) {
	            }

	            @Override
	            public void onFiveAdResume(FiveAdInterface fiveAdInterface) {
	            }

	            @Override
	            public void onFiveAdImpressionImage(FiveAdInterface fiveAdInterface) {
	            }

	            @Override
	            public void onFiveAdViewThrough(FiveAdInterface fiveAdInterface) {
	            }

	            @Override
	            public void onFiveAdStall(FiveAdInterface fiveAdInterface) {
	            }

	        });
	        this.adLayout.loadAdAsync();
    	}
    }

    /**
     * Builds a copy using screen-raw coordinates minus the ad's on-screen origin, for example raw
     * (400,900) with the ad at (60,700) gives (340,200). Returns the original event unchanged when
     * there is no ad layout, which is why callers compare before recycling.
     */
    public final MotionEvent translateToAdEvent(MotionEvent oriEv) {
        MotionEvent ret = oriEv;
        if (adLayout != null) {
            int adLocation[] = new int[2];
            adLayout.getLocationOnScreen(adLocation);

            ret = MotionEvent.obtain(oriEv.getDownTime(), oriEv.getEventTime(), oriEv.getAction(), oriEv.getRawX()-adLocation[0], oriEv.getRawY()-adLocation[1], oriEv.getMetaState());
        }
        return ret;
    }

}
