// Stand-in for the AdStir SDK's base of the ad endpoint tables (the SDK's own class is missing
// here).
package com.jalreza.common.endpoint;

public abstract class EndPointBase extends EndPoint {
}
