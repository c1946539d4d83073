/*
 * Maps each environment to its native ad URL in a list indexed by EndPointName ordinal, read
 * through the shared EndPoint.currentEndPoint. Only AD is stored, so other types give null.
 * Selecting TEST1 or any later environment finds no list entry and throws
 * IndexOutOfBoundsException.
 */
package com.jalreza.common.endpoint;

import java.util.ArrayList;
import java.util.HashMap;

public class NativeEndPoint extends EndPointBase {

    public NativeEndPoint() {
        endPoints = new ArrayList<HashMap<EndPointType, String>>() {
            {
                add(EndPointName.PRODUCTION.ordinal(), new HashMap<EndPointType, String>() {
                    {
                        put(EndPointType.AD, "https://api.network.example/nad");
                    }
                });
                add(EndPointName.STAGE.ordinal(), new HashMap<EndPointType, String>() {
                    {
                        put(EndPointType.AD, "https://stage-api.network.example/nad");
                    }
                });
                add(EndPointName.STAGE2.ordinal(), new HashMap<EndPointType, String>() {
                    {
                        put(EndPointType.AD, "https://stage2-api.network.example/nad");
                    }
                });
                add(EndPointName.BLUE.ordinal(), new HashMap<EndPointType, String>() {
                    {
                        put(EndPointType.AD, "https://blue-api.network.example/nad");
                    }
                });
                add(EndPointName.GREEN.ordinal(), new HashMap<EndPointType, String>() {
                    {
                        put(EndPointType.AD, "https://green-api.network.example/nad");
                    }
                });
            }
        };
    }

    /**
     * Shorthand for the only type this table stores.
     */
    public String get() {
        return get(EndPointType.AD);
    }

    @Override
    public String get(EndPointType type) {
        // Each call rereads the static selection, so a setEndPoint call made after construction
        // takes effect on the next lookup.
        return endPoints.get(EndPoint.currentEndPoint.ordinal()).get(type);
    }
}
