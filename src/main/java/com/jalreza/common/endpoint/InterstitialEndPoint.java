/*
 * Holds interstitial video URLs per environment: the ad and init requests plus nine tracking URLs.
 * The table is a list indexed by EndPointName ordinal, and each item maps EndPointType to a URL.
 * get reads the item for the shared EndPoint.currentEndPoint. Six environments, PRODUCTION through
 * TEST1, have entries, and selecting TEST2 or later makes the list lookup throw
 * IndexOutOfBoundsException. No environment maps ADTAG, so that type always gives null.
 */
package com.jalreza.common.endpoint;

import java.util.ArrayList;
import java.util.HashMap;

public class InterstitialEndPoint extends EndPointBase {

    public InterstitialEndPoint() {
        // Built by an anonymous ArrayList subclass whose instance initializer adds one map per
        // environment; each add(index, map) must use the next free index, so the blocks stay in
        // enum order.
        endPoints = new ArrayList<HashMap<EndPointType, String>>() {
            {
                // Production puts ad and init on the api host and every tracking type on the track
                // host under video/reward, although the ad path is video/instl.
                add(EndPointName.PRODUCTION.ordinal(), new HashMap<EndPointType, String>() {
                    {
                        put(EndPointType.AD, "https://api.network.example/video/instl/dist");
                        // In every environment only AD and INIT use an api host; no tracking URL
                        // does.
                        put(EndPointType.INIT, "https://api.network.example/video/init");
                        put(EndPointType.INCENTIVE, "https://track.network.example/video/reward/fin");
                        put(EndPointType.TRANSITION, "https://track.network.example/video/reward/clk");
                        put(EndPointType.IMPRESSION, "https://track.network.example/video/reward/play");
                        put(EndPointType.ON_LOAD, "https://track.network.example/video/reward/load");
                        put(EndPointType.FAIL_LOAD, "https://track.network.example/video/reward/fload");
                        put(EndPointType.FAIL_PLAY, "https://track.network.example/video/reward/fplay");
                        put(EndPointType.CLOSE, "https://track.network.example/video/reward/close");
                        put(EndPointType.FINISH, "https://track.network.example/video/reward/finish");
                        put(EndPointType.FAIL_INCENTIVE, "https://track.network.example/video/reward/ffin");
                    }
                });
                // STAGE mirrors production on the stage hosts, except TRANSITION, which points at
                // the test host's imp.gif.
                add(EndPointName.STAGE.ordinal(), new HashMap<EndPointType, String>() {
                    {
                        put(EndPointType.AD, "https://stage-api.network.example/video/instl/dist");
                        put(EndPointType.INIT, "https://stage-api.network.example/video/init");
                        put(EndPointType.INCENTIVE, "https://stage-track.network.example/video/reward/fin");
                        put(EndPointType.TRANSITION, "https://test.network.example/imp.gif");
                        put(EndPointType.IMPRESSION, "https://stage-track.network.example/video/reward/play");
                        put(EndPointType.ON_LOAD, "https://stage-track.network.example/video/reward/load");
                        put(EndPointType.FAIL_LOAD, "https://stage-track.network.example/video/reward/fload");
                        put(EndPointType.FAIL_PLAY, "https://stage-track.network.example/video/reward/fplay");
                        put(EndPointType.CLOSE, "https://stage-track.network.example/video/reward/close");
                        put(EndPointType.FINISH, "https://stage-track.network.example/video/reward/finish");
                        put(EndPointType.FAIL_INCENTIVE, "https://stage-track.network.example/video/reward/ffin");
                    }
                });
                // STAGE2 uses its own host only for AD and INIT; its tracking URLs match STAGE's
                // exactly, including the imp.gif TRANSITION.
                add(EndPointName.STAGE2.ordinal(), new HashMap<EndPointType, String>() {
                    {
                        put(EndPointType.AD, "https://stage2-api.network.example/video/instl/dist");
                        put(EndPointType.INIT, "https://stage2-api.network.example/video/init");
                        put(EndPointType.INCENTIVE, "https://stage-track.network.example/video/reward/fin");
                        put(EndPointType.TRANSITION, "https://test.network.example/imp.gif");
                        put(EndPointType.IMPRESSION, "https://stage-track.network.example/video/reward/play");
                        put(EndPointType.ON_LOAD, "https://stage-track.network.example/video/reward/load");
                        put(EndPointType.FAIL_LOAD, "https://stage-track.network.example/video/reward/fload");
                        put(EndPointType.FAIL_PLAY, "https://stage-track.network.example/video/reward/fplay");
                        put(EndPointType.CLOSE, "https://stage-track.network.example/video/reward/close");
                        put(EndPointType.FINISH, "https://stage-track.network.example/video/reward/finish");
                        put(EndPointType.FAIL_INCENTIVE, "https://stage-track.network.example/video/reward/ffin");
                    }
                });
                // BLUE puts AD and INIT on the blue host and sends INCENTIVE, TRANSITION and
                // IMPRESSION to the test imp.gif; the remaining six tracking types reuse the
                // production track URLs.
                add(EndPointName.BLUE.ordinal(), new HashMap<EndPointType, String>() {
                    {
                        put(EndPointType.AD, "https://blue-api.network.example/video/instl/dist");
                        put(EndPointType.INIT, "https://blue-api.network.example/video/init");
                        put(EndPointType.INCENTIVE, "https://test.network.example/imp.gif");
                        put(EndPointType.TRANSITION, "https://test.network.example/imp.gif");
                        put(EndPointType.IMPRESSION, "https://test.network.example/imp.gif");
                        put(EndPointType.ON_LOAD, "https://track.network.example/video/reward/load");
                        put(EndPointType.FAIL_LOAD, "https://track.network.example/video/reward/fload");
                        put(EndPointType.FAIL_PLAY, "https://track.network.example/video/reward/fplay");
                        put(EndPointType.CLOSE, "https://track.network.example/video/reward/close");
                        put(EndPointType.FINISH, "https://track.network.example/video/reward/finish");
                        put(EndPointType.FAIL_INCENTIVE, "https://track.network.example/video/reward/ffin");
                    }
                });
                // GREEN matches BLUE entry for entry, except that AD and INIT use the green host.
                add(EndPointName.GREEN.ordinal(), new HashMap<EndPointType, String>() {
                    {
                        put(EndPointType.AD, "https://green-api.network.example/video/instl/dist");
                        put(EndPointType.INIT, "https://green-api.network.example/video/init");
                        put(EndPointType.INCENTIVE, "https://test.network.example/imp.gif");
                        put(EndPointType.TRANSITION, "https://test.network.example/imp.gif");
                        put(EndPointType.IMPRESSION, "https://test.network.example/imp.gif");
                        put(EndPointType.ON_LOAD, "https://track.network.example/video/reward/load");
                        put(EndPointType.FAIL_LOAD, "https://track.network.example/video/reward/fload");
                        put(EndPointType.FAIL_PLAY, "https://track.network.example/video/reward/fplay");
                        put(EndPointType.CLOSE, "https://track.network.example/video/reward/close");
                        put(EndPointType.FINISH, "https://track.network.example/video/reward/finish");
                        put(EndPointType.FAIL_INCENTIVE, "https://track.network.example/video/reward/ffin");
                    }
                });
                // TEST1 serves AD and INIT from test host scripts; only here do INCENTIVE,
                // TRANSITION and IMPRESSION use stage-track video/instl paths, while the rest use
                // stage-track video/reward.
                add(EndPointName.TEST1.ordinal(), new HashMap<EndPointType, String>() {
                    {
                        put(EndPointType.AD, "https://test.network.example/test/video_reward/dev_we.php2");
                        put(EndPointType.INIT, "https://test.network.example/test/video_reward/dev_init.php2");
                        put(EndPointType.INCENTIVE, "https://stage-track.network.example/video/instl/fin");
                        put(EndPointType.TRANSITION, "https://stage-track.network.example/video/instl/clk");
                        put(EndPointType.IMPRESSION, "https://stage-track.network.example/video/instl/play");
                        put(EndPointType.ON_LOAD, "https://stage-track.network.example/video/reward/load");
                        put(EndPointType.FAIL_LOAD, "https://stage-track.network.example/video/reward/fload");
                        put(EndPointType.FAIL_PLAY, "https://stage-track.network.example/video/reward/fplay");
                        put(EndPointType.CLOSE, "https://stage-track.network.example/video/reward/close");
                        put(EndPointType.FINISH, "https://stage-track.network.example/video/reward/finish");
                        put(EndPointType.FAIL_INCENTIVE, "https://stage-track.network.example/video/reward/ffin");
                    }
                });
            }
        };
    }

    @Override
    public String get(EndPointType type) {
        // The currentEndPoint ordinal picks the map, and a type missing from it returns null;
        // unlike the banner and native tables there is no no-argument get, so callers always name
        // the type.
        return endPoints.get(EndPoint.currentEndPoint.ordinal()).get(type);
    }
}
