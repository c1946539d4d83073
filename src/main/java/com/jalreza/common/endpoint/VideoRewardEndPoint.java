/*
 * Supplies the video reward URLs for each environment. AD is the URL that serves the ad, and the
 * other nine types are event URLs such as load, play, click, close and reward completion. There
 * are six slots, one more than the other endpoint classes, because TEST1 has its own set. get
 * reads the slot of the shared EndPoint.currentEndPoint, then the requested type.
 */
package com.jalreza.common.endpoint;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoRewardEndPoint extends EndPointBase {

	@Override
	public String get(EndPointType type) {
		// Each map holds exactly ten types, so asking for a type such as ADTAG or INIT here
		// returns null.
		return endPoints.get(EndPoint.currentEndPoint.ordinal()).get(type);
	}

	public VideoRewardEndPoint() {
		// TEST1 is added last with add(index, element), which succeeds only while its ordinal is
		// at most 5, the number of maps added before it.
		endPoints = new ArrayList<HashMap<EndPointType, String>>() {
			{
				// 本番
				add(EndPointName.PRODUCTION.ordinal(), new HashMap<EndPointType, String>() {
					{
						// In production, AD uses the serve host and the nine event types use the
						// tr host under the same video/reward path. Each path's last segment
						// (dist, fin, clk, play, load, fload, fplay, close, finish, ffin) names
						// the event.
						put(EndPointType.AD, "https://serve.promo-net.example/video/reward/dist");
						put(EndPointType.INCENTIVE, "https://tr.promo-net.example/video/reward/fin");
						put(EndPointType.TRANSITION, "https://tr.promo-net.example/video/reward/clk");
						put(EndPointType.IMPRESSION, "https://tr.promo-net.example/video/reward/play");
						put(EndPointType.ON_LOAD, "https://tr.promo-net.example/video/reward/load");
						put(EndPointType.FAIL_LOAD, "https://tr.promo-net.example/video/reward/fload");
						put(EndPointType.FAIL_PLAY, "https://tr.promo-net.example/video/reward/fplay");
						put(EndPointType.CLOSE, "https://tr.promo-net.example/video/reward/close");
						put(EndPointType.FINISH, "https://tr.promo-net.example/video/reward/finish");
						put(EndPointType.FAIL_INCENTIVE, "https://tr.promo-net.example/video/reward/ffin");
					}
				});
				// ステージ
				add(EndPointName.STAGE.ordinal(), new HashMap<EndPointType, String>() {
					{
						// STAGE mirrors production on stage-prefixed hosts, except TRANSITION.
						put(EndPointType.AD, "https://stage-serve.promo-net.example/video/reward/dist");
						put(EndPointType.INCENTIVE, "https://stage-tr.promo-net.example/video/reward/fin");
						// TRANSITION in STAGE points at the single test imp.gif URL instead of a
						// stage-tr clk path.
						put(EndPointType.TRANSITION, "https://test.promo-net.example/imp.gif");
						put(EndPointType.IMPRESSION, "https://stage-tr.promo-net.example/video/reward/play");
						put(EndPointType.ON_LOAD, "https://stage-tr.promo-net.example/video/reward/load");
						put(EndPointType.FAIL_LOAD, "https://stage-tr.promo-net.example/video/reward/fload");
						put(EndPointType.FAIL_PLAY, "https://stage-tr.promo-net.example/video/reward/fplay");
						put(EndPointType.CLOSE, "https://stage-tr.promo-net.example/video/reward/close");
						put(EndPointType.FINISH, "https://stage-tr.promo-net.example/video/reward/finish");
						put(EndPointType.FAIL_INCENTIVE, "https://stage-tr.promo-net.example/video/reward/ffin");
					}
				});
				// ステージ2
				add(EndPointName.STAGE2.ordinal(), new HashMap<EndPointType, String>() {
					{
						// STAGE2 has its own serve host for AD only.
						put(EndPointType.AD, "https://stage2-serve.promo-net.example/video/reward/dist");
						// From here on, STAGE2 shares every stage-tr event URL and the imp.gif
						// TRANSITION with STAGE, so stage2 event traffic lands on the same hosts.
						put(EndPointType.INCENTIVE, "https://stage-tr.promo-net.example/video/reward/fin");
						put(EndPointType.TRANSITION, "https://test.promo-net.example/imp.gif");
						put(EndPointType.IMPRESSION, "https://stage-tr.promo-net.example/video/reward/play");
						put(EndPointType.ON_LOAD, "https://stage-tr.promo-net.example/video/reward/load");
						put(EndPointType.FAIL_LOAD, "https://stage-tr.promo-net.example/video/reward/fload");
						put(EndPointType.FAIL_PLAY, "https://stage-tr.promo-net.example/video/reward/fplay");
						put(EndPointType.CLOSE, "https://stage-tr.promo-net.example/video/reward/close");
						put(EndPointType.FINISH, "https://stage-tr.promo-net.example/video/reward/finish");
						put(EndPointType.FAIL_INCENTIVE, "https://stage-tr.promo-net.example/video/reward/ffin");
					}
				});
				// BLUE
				add(EndPointName.BLUE.ordinal(), new HashMap<EndPointType, String>() {
					{
						// BLUE differs from GREEN only in the AD host.
						put(EndPointType.AD, "https://blue-serve.promo-net.example/video/reward/dist");
						// All nine event types in BLUE, and likewise in GREEN, point to the same
						// imp.gif URL, so those events cannot be told apart by address.
						put(EndPointType.INCENTIVE, "https://test.promo-net.example/imp.gif");
						put(EndPointType.TRANSITION, "https://test.promo-net.example/imp.gif");
						put(EndPointType.IMPRESSION, "https://test.promo-net.example/imp.gif");
						put(EndPointType.ON_LOAD, "https://test.promo-net.example/imp.gif");
						put(EndPointType.FAIL_LOAD, "https://test.promo-net.example/imp.gif");
						put(EndPointType.FAIL_PLAY, "https://test.promo-net.example/imp.gif");
						put(EndPointType.CLOSE, "https://test.promo-net.example/imp.gif");
						put(EndPointType.FINISH, "https://test.promo-net.example/imp.gif");
						put(EndPointType.FAIL_INCENTIVE, "https://test.promo-net.example/imp.gif");
					}
				});
				// GREEN
				add(EndPointName.GREEN.ordinal(), new HashMap<EndPointType, String>() {
					{
						put(EndPointType.AD, "https://green-serve.promo-net.example/video/reward/dist");
						put(EndPointType.INCENTIVE, "https://test.promo-net.example/imp.gif");
						put(EndPointType.TRANSITION, "https://test.promo-net.example/imp.gif");
						put(EndPointType.IMPRESSION, "https://test.promo-net.example/imp.gif");
						put(EndPointType.ON_LOAD, "https://test.promo-net.example/imp.gif");
						put(EndPointType.FAIL_LOAD, "https://test.promo-net.example/imp.gif");
						put(EndPointType.FAIL_PLAY, "https://test.promo-net.example/imp.gif");
						put(EndPointType.CLOSE, "https://test.promo-net.example/imp.gif");
						put(EndPointType.FINISH, "https://test.promo-net.example/imp.gif");
						put(EndPointType.FAIL_INCENTIVE, "https://test.promo-net.example/imp.gif");
					}
				});
				// テスト1
				add(EndPointName.TEST1.ordinal(), new HashMap<EndPointType, String>() {
					{
						// TEST1 fetches its ad from a sample script on the test host.
						put(EndPointType.AD, "https://test.promo-net.example/test/video_reward/sample.php2");
						// INCENTIVE, TRANSITION and IMPRESSION go to stage-tr.
						put(EndPointType.INCENTIVE, "https://stage-tr.promo-net.example/video/reward/fin");
						put(EndPointType.TRANSITION, "https://stage-tr.promo-net.example/video/reward/clk");
						put(EndPointType.IMPRESSION, "https://stage-tr.promo-net.example/video/reward/play");
						// From here on, the remaining six event types in TEST1 use the production
						// tr host.
						put(EndPointType.ON_LOAD, "https://tr.promo-net.example/video/reward/load");
						put(EndPointType.FAIL_LOAD, "https://tr.promo-net.example/video/reward/fload");
						put(EndPointType.FAIL_PLAY, "https://tr.promo-net.example/video/reward/fplay");
						put(EndPointType.CLOSE, "https://tr.promo-net.example/video/reward/close");
						put(EndPointType.FINISH, "https://tr.promo-net.example/video/reward/finish");
						put(EndPointType.FAIL_INCENTIVE, "https://tr.promo-net.example/video/reward/ffin");
					}
				});

			}
		};
	}
}
