package com.jalreza.common.endpoint;

import java.util.ArrayList;
import java.util.HashMap;

public class UserEventEndPoint extends EndPoint {

	@Override
	public String get(EndPointType type) {
		return endPoints.get(EndPoint.currentEndPoint.ordinal()).get(type);
	}

	public UserEventEndPoint() {
		// Only PRODUCTION and STAGE have entries, and add(index, ...) places them at their
		// ordinals only if those are 0 and 1.
		endPoints = new ArrayList<HashMap<EndPointType, String>>() {
			{
				// 本番
				add(EndPointName.PRODUCTION.ordinal(), new HashMap<EndPointType, String>() {
					{
						put(EndPointType.AD, "https://uev.promo-net.example/ml");
						put(EndPointType.INIT, "https://uev.promo-net.example/pk");
					}
				});
				// ステージ
				add(EndPointName.STAGE.ordinal(), new HashMap<EndPointType, String>() {
					{
						put(EndPointType.AD, "https://stage-uev.promo-net.example/ml");
						put(EndPointType.INIT, "https://stage-uev.promo-net.example/pk");
					}
				});
			}
		};
	}
}
