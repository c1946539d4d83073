/*
 * Maps each server environment to two user-event URLs, one for AD and one for INIT. The list is
 * indexed by environment ordinal, and get reads the slot of the shared EndPoint.currentEndPoint.
 * Because that field is static, one assignment moves all endpoint lookups together.
 */
package com.jalreza.common.endpoint;

import java.util.ArrayList;
import java.util.HashMap;

public class UserEventEndPoint extends EndPoint {

	@Override
	public String get(EndPointType type) {
		// Any EndPointType other than AD or INIT gives null. An environment beyond the five slots
		// added here makes the list lookup throw.
		return endPoints.get(EndPoint.currentEndPoint.ordinal()).get(type);
	}

	public UserEventEndPoint() {
		// add(index, ...) places each entry at its ordinal only when they are added in order.
		endPoints = new ArrayList<HashMap<EndPointType, String>>() {
			{
				// 本番
				add(EndPointName.PRODUCTION.ordinal(), new HashMap<EndPointType, String>() {
					{
						// Every environment uses the same two paths, ml for AD and pk for INIT.
						// Only the host changes: production has no prefix, and the others carry
						// the environment name.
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
				// STAGE2, BLUE and GREEN carry no label comment but follow the same
				// ordinal-indexed pattern. They must stay in this order.
				add(EndPointName.STAGE2.ordinal(), new HashMap<EndPointType, String>() {
					{
						put(EndPointType.AD, "https://stage2-uev.promo-net.example/ml");
						put(EndPointType.INIT, "https://stage2-uev.promo-net.example/pk");
					}
				});
				add(EndPointName.BLUE.ordinal(), new HashMap<EndPointType, String>() {
					{
						put(EndPointType.AD, "https://blue-uev.promo-net.example/ml");
						put(EndPointType.INIT, "https://blue-uev.promo-net.example/pk");
					}
				});
				add(EndPointName.GREEN.ordinal(), new HashMap<EndPointType, String>() {
					{
						put(EndPointType.AD, "https://green-uev.promo-net.example/ml");
						put(EndPointType.INIT, "https://green-uev.promo-net.example/pk");
					}
				});
			}
		};
	}
}
