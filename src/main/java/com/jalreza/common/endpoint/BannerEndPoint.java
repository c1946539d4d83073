/*
 * Maps each environment to its banner ad URL in a list indexed by EndPointName ordinal. get reads
 * the entry for the process-wide EndPoint.currentEndPoint, so one setEndPoint call switches every
 * instance. Only AD is stored, so other types give null. Environments after GREEN have no entry,
 * and selecting one makes the list lookup throw IndexOutOfBoundsException.
 */
package com.jalreza.common.endpoint;

import java.util.ArrayList;
import java.util.HashMap;

public class BannerEndPoint extends EndPointBase {

    public BannerEndPoint() {
        endPoints = new ArrayList<HashMap<EndPointType, String>>() {
            {
                // add(index, element) on this growing list needs the index to equal its current
                // size, so entries must follow enum order without gaps.
                add(EndPointName.PRODUCTION.ordinal(), new HashMap<EndPointType, String>() {
                    {
                        put(EndPointType.AD, "");
                    }
                });
                add(EndPointName.STAGE.ordinal(), new HashMap<EndPointType, String>() {
                    {
                        put(EndPointType.AD, "//stage-api.network.example/ad");
                    }
                });
                add(EndPointName.STAGE2.ordinal(), new HashMap<EndPointType, String>() {
                    {
                        put(EndPointType.AD, "//stage2-api.network.example/ad");
                    }
                });
                add(EndPointName.BLUE.ordinal(), new HashMap<EndPointType, String>() {
                    {
                        put(EndPointType.AD, "//blue-api.network.example/ad");
                    }
                });
                add(EndPointName.GREEN.ordinal(), new HashMap<EndPointType, String>() {
                    {
                        put(EndPointType.AD, "//green-api.network.example/ad");
                    }
                });
            }
        };
    }

    public String get() {
        return get(EndPointType.AD);
    }

    @Override
    public String get(EndPointType type) {
        return endPoints.get(EndPoint.currentEndPoint.ordinal()).get(type);
    }
}
