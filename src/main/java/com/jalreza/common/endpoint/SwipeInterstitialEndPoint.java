/*
 * Holds the script sources for the swipe interstitial ad, one set per server environment. The
 * constructor fills a list with one map per environment, each keyed by EndPointType. Both getters
 * read the list slot at the ordinal of EndPoint.currentEndPoint, so changing that shared value
 * switches every lookup at once. The AD entry is a whole src="..." attribute rather than a bare
 * URL.
 */
package com.jalreza.common.endpoint;

import java.util.ArrayList;
import java.util.HashMap;

public class SwipeInterstitialEndPoint extends EndPointBase {

	@Override
	public String get(EndPointType type) {
		// A type that was never put into the selected map gives null. An environment whose ordinal
		// has no slot makes ArrayList.get throw.
		return endPoints.get(EndPoint.currentEndPoint.ordinal()).get(type);
	}

	public String get() {
		// AdstirFullscreenView calls this only outside PRODUCTION, to fill the debug adtag URL in
		// its page config.
		return get(EndPointType.ADTAG);
	}

	public SwipeInterstitialEndPoint() {
		// ArrayList.add(index, element) needs index to be at most the current size. Each
		// environment's ordinal must therefore not exceed the number of maps added before it, and
		// the maps are added in listed order.
		endPoints = new ArrayList<HashMap<EndPointType, String>>() {
			{
				// 本番
				add(EndPointName.PRODUCTION.ordinal(), new HashMap<EndPointType, String>() {
					{
						// The value is written unchanged inside a script tag by
						// AdstirFullscreenView, so it must stay a complete attribute with its own
						// quotes.
						put(EndPointType.AD, "src=\"https://js.promo-net.example/js/adstir.js?20120726\"");
						put(EndPointType.ADTAG, "");
					}
				});
				// ステージ
				add(EndPointName.STAGE.ordinal(), new HashMap<EndPointType, String>() {
					{
						put(EndPointType.AD, "src=\"https://js.promo-net.example/js/adstir.js?20120726\"");
						// These ADTAG values start with // and take the scheme of the page that
						// loads them, which is https through the view's baseUrl.
						put(EndPointType.ADTAG, "//stage-serve.promo-net.example/ad");
					}
				});
				// ステージ2
				add(EndPointName.STAGE2.ordinal(), new HashMap<EndPointType, String>() {
					{
						put(EndPointType.AD, "src=\"https://js.promo-net.example/js/adstir.js?20120726\"");
						put(EndPointType.ADTAG, "//stage2-serve.promo-net.example/ad");
					}
				});
				// BLUE
				add(EndPointName.BLUE.ordinal(), new HashMap<EndPointType, String>() {
					{
						put(EndPointType.AD, "src=\"https://js.promo-net.example/js/adstir.js?20120726\"");
						put(EndPointType.ADTAG, "//blue-serve.promo-net.example/ad");
					}
				});
				// GREEN
				add(EndPointName.GREEN.ordinal(), new HashMap<EndPointType, String>() {
					{
						put(EndPointType.AD, "src=\"https://js.promo-net.example/js/adstir.js?20120726\"");
						put(EndPointType.ADTAG, "//green-serve.promo-net.example/ad");
					}
				});

			}
		};
	}
}
