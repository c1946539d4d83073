/*
 * Base for per-format URL tables; the selected environment lives in one static field shared by all
 * subclasses and defaults to PRODUCTION.
 */
package com.jalreza.common.endpoint;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class EndPoint {

    public ArrayList<HashMap<EndPointType, String>> endPoints;
    public static EndPointName currentEndPoint = EndPointName.PRODUCTION;

    public static EndPointName getCurrentEndPoint() {
        return currentEndPoint;
    }

    public static void setEndPoint(EndPointName endPoint) {
        EndPoint.currentEndPoint = endPoint;
    }

    public abstract String get(EndPointType type);
}
