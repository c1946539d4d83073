/*
 * Shows a Facebook Audience Network native ad inside a white, full-width frame and reports the
 * load result through OnResultListener. loadAd starts an asynchronous load; when the current ad
 * arrives, inflateAdLayout builds the ad layout, fills it from the ad's metadata and registers it
 * for interaction. For video creatives, dispatchTouchEvent and onInterceptTouchEvent together
 * rewrite the touch stream. Drags pass to the superclass, while a tap is replayed straight into
 * the ad layout as a DOWN/UP pair. The gesture fields carry state between successive touch events.
 */
package com.talbeza.android.sh_onepiece.viewer.ibunko;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbeza.android.sh_onepiece.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import java.util.ArrayList;
import java.util.List;

public class FANAdvertisementView extends FrameLayout {
	public Context context;
	public String placementId;
	public NativeAd nativeAd;
	public OnResultListener resultListener;
	public LinearLayout adLayout;
	/**
	 * Position of the DOWN that began the current gesture; MOVE and UP are measured against it
	 * with a 20-pixel threshold on each axis.
	 */
	public float downX = 0;
	public float downY = 0;
	/**
	 * Identifies the current gesture; a DOWN whose down time equals the stored one is not consumed
	 * again and falls through to the later checks.
	 */
	public long downTime = 0;
	/**
	 * Records whether the first qualifying MOVE of this drag has already been turned into a DOWN,
	 * so that only one synthetic DOWN reaches the superclass per gesture.
	 */
	public boolean touchForwarded = false;

	public interface OnResultListener {
		void onSuccess();
		void onError();
	}

	public FANAdvertisementView(Context context, String placementId, OnResultListener listener) {
		super(context);

		this.context = context;
		this.placementId = placementId;
		resultListener = listener;

		// Width fills the parent while height wraps, so the frame takes the height of the inflated
		// ad layout.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		this.setBackgroundColor(this.context.getResources().getColor(R.color.white));
		this.setLayoutParams(params);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// 動画の場合はタップの扱いが特殊なため、対象外である画像広告はスルー
		if (adLayout == null || nativeAd == null || nativeAd.getAdCreativeType() != NativeAd.AdCreativeType.VIDEO) {
			return super.dispatchTouchEvent(ev);
		}

		// ACTION_DOWN処理
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 同一タップ内でのイベント発生時の列挙(先頭のみ再生処理、それ以降はスキップ)
			if (downTime != ev.getDownTime()) {
				// For example, a DOWN at (100, 200) is stored here and consumed, so neither the
				// superclass nor the children see it yet.
				downTime = ev.getDownTime();
				downX = ev.getX();
				downY = ev.getY();
				touchForwarded = false;

				// タップ開始時のDOWNはここで消費する
				return true;
			}
		}

		// スクロール中の処理(DOWNが間で飛んでいる場合あり)
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// For example, a DOWN at (100, 200) followed by a MOVE to (125, 205) gives dx = 25 >=
			// 20, so the gesture counts as a drag; the first such MOVE is rewritten as a DOWN so
			// that the superclass sees a gesture start.
			if (Math.abs(downX - ev.getX()) >= 20 || Math.abs(downY - ev.getY()) >= 20) {
				// スクロールとみなしリライト
				// (最初のACTION_MOVE時にDOWNイベントを送る)
				if (!touchForwarded) {
					ev.setAction(MotionEvent.ACTION_DOWN);
					touchForwarded = true;
				}
				return super.dispatchTouchEvent(ev);
			}

			// 動きなしの時はMOVEは送らない
			return true;
		}

		// An UP within 20 pixels of the DOWN on both axes counts as a tap; a farther UP falls
		// through to the plain dispatch at the end.
		if (ev.getAction() == MotionEvent.ACTION_UP && Math.abs(downX - ev.getX()) < 20 && Math.abs(downY - ev.getY()) < 20) {
			// ACTION_UP処理(ブラウザオーバーレイを出さないために、自前でDOWN/UPを処理しクリックを再現する)
			ev.setAction(MotionEvent.ACTION_DOWN);
			// adLayout is non-null here because of the first check, so toAdLayoutEvent returns a
			// freshly obtained copy, which can be recycled after dispatch without touching ev.
			MotionEvent adEvent = toAdLayoutEvent(ev);
			adLayout.dispatchTouchEvent(adEvent);
			adEvent.recycle();

			// ev is restored to UP so the superclass receives the real action after the two
			// synthetic events.
			ev.setAction(MotionEvent.ACTION_UP);
			adEvent = toAdLayoutEvent(ev);
			adLayout.dispatchTouchEvent(adEvent);
			adEvent.recycle();
			return super.dispatchTouchEvent(ev);
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// 動画広告時タッチイベントはこのViewでとめる(子Viewに流れた際にリンク起動してしまうのを防ぐため)
		if (ev != null && nativeAd != null && nativeAd.getAdCreativeType() == NativeAd.AdCreativeType.VIDEO) {
			// For video ads the children only receive the synthetic events that dispatchTouchEvent
			// sends directly to adLayout.
			return true;
		}

		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Each call creates a new NativeAd and replaces the field, so callbacks from an earlier
	 * instance are filtered out in onAdLoaded; results arrive later through the listener.
	 */
	public void loadAd() {
		// Instantiate a NativeAd object.
		nativeAd = new NativeAd(context, placementId);
		nativeAd.setAdListener(new NativeAdListener() {
			@Override
			public void onMediaDownloaded(Ad ad) {
				// Native ad finished downloading all assets
			}

			@Override
			public void onError(Ad ad, AdError adError) {
				// Native ad failed to load
				Log.w("PUBLIS", "FANAdvertisementView:loadNativeAd() error:" + adError.getErrorCode() + " " + adError.getErrorMessage());

				if (resultListener == null) {
					return;
				}

				resultListener.onError();
			}

			@Override
			public void onAdLoaded(Ad ad) {
				// Native ad is loaded and ready to be displayed
				if (getNativeAd(FANAdvertisementView.this) == null || getNativeAd(FANAdvertisementView.this) != ad) {
					// Ignore an ad that is not the current one
					return;
				}

				// Inflate Native Ad into Container
				inflateAdLayout(FANAdvertisementView.this);

				if (resultListener == null) {
					return;
				}

				resultListener.onSuccess();
			}

			@Override
			public void onAdClicked(Ad ad) {
				// Native ad clicked
			}

			@Override
			public void onLoggingImpression(Ad ad) {
				// Native ad impression
			}
		});

		// load the ad
		nativeAd.loadAd();
	}

	/**
	 * Requires nativeAd to be set; any previous registration is released before the new layout is
	 * registered.
	 */
	public static void inflateAdLayout(final FANAdvertisementView this_) {
		// Unregister last ad
		this_.nativeAd.unregisterView();

		// inflate AdLayout
		LayoutInflater inflater = LayoutInflater.from(this_.context);
		// The layout is inflated against this_ without attaching, so it gets FrameLayout layout
		// params, and is then added explicitly.
		this_.adLayout = (LinearLayout) inflater.inflate(R.layout.fan_ad_layout, this_, false);
		this_.addView(this_.adLayout);

		// AdChoices
		LinearLayout adChoicesContainer = this_.findViewById(R.id.ad_choices_container);
		AdChoicesView adChoicesView = new AdChoicesView(this_.context, this_.nativeAd, true);
		// The container is emptied first so that only the new AdChoices view remains at index 0.
		adChoicesContainer.removeAllViews();
		adChoicesContainer.addView(adChoicesView, 0);

		// Create native UI using the ad metadata.
		AdIconView nativeAdIcon = this_.adLayout.findViewById(R.id.native_ad_icon);
		TextView nativeAdTitle = this_.adLayout.findViewById(R.id.native_ad_title);
		MediaView nativeAdMedia = this_.adLayout.findViewById(R.id.native_ad_media);
		TextView nativeAdSocialContext = this_.adLayout.findViewById(R.id.native_ad_social_context);
		TextView nativeAdBody = this_.adLayout.findViewById(R.id.native_ad_body);
		TextView sponsoredLabel = this_.adLayout.findViewById(R.id.native_ad_sponsored_label);
		Button nativeAdCallToAction = this_.adLayout.findViewById(R.id.native_ad_call_to_action);

		// Set the Text.
		nativeAdTitle.setText(this_.nativeAd.getAdvertiserName());
		nativeAdBody.setText(this_.nativeAd.getAdBodyText());
		nativeAdSocialContext.setText(this_.nativeAd.getAdSocialContext());
		// INVISIBLE rather than GONE keeps the button's space in the layout when there is no call
		// to action.
		nativeAdCallToAction.setVisibility(this_.nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
		nativeAdCallToAction.setText(this_.nativeAd.getAdCallToAction());
		sponsoredLabel.setText(this_.nativeAd.getSponsoredTranslation());

		// Create a list of clickable views
		List<View> clickableViews = new ArrayList<>();
		clickableViews.add(nativeAdCallToAction);
		clickableViews.add(adChoicesView);

		// Register the CTA button and AdChoices view to listen for clicks.
		this_.nativeAd.registerViewForInteraction(this_.adLayout, nativeAdMedia, nativeAdIcon, clickableViews);
	}

	public static OnResultListener getResultListener(FANAdvertisementView view) {
		return view.resultListener;
	}

	public static NativeAd getNativeAd(FANAdvertisementView view) {
		return view.nativeAd;
	}

	/**
	 * 座標をAdレイアウト基準に変換します
	 * @param src 変換元となるイベントオブジェクト
	 * @return 変換済みのイベントオブジェクト
	 */
	public final MotionEvent toAdLayoutEvent(MotionEvent src) {
		// Converts screen coordinates to adLayout-relative ones, for example raw (300, 800) with
		// the layout at (0, 600) gives (300, 200); when adLayout is null the input event itself is
		// returned, not a copy.
		if (adLayout != null) {
			int[] baseLoc = new int[2];
			adLayout.getLocationOnScreen(baseLoc);
			src = MotionEvent.obtain(src.getDownTime(), src.getEventTime(), src.getAction(), src.getRawX() - baseLoc[0], src.getRawY() - baseLoc[1], src.getMetaState());
		}
		return src;
	}
}
