// Stand-in for the AdStir SDK's device helper (the SDK's own class is missing here). Its list of
// devices whose video player misbehaves isn't available, so no device is on it.
package com.jalreza.common;

public class AppUtil {
    public static boolean isPlayerProblemDevice() {
        return false;
    }
}
