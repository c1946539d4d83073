// Stand-in for the AdStir SDK's error code type (the SDK's own class is missing here).
package com.jalreza.common;

public interface AdstirErrorCode {
    String getMessage();

    int getIntCode();
}
