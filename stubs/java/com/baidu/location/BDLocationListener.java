// Plain stand-in for the Baidu location SDK (a positioning device service, not rebuilt): receives fixes.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    default void onReceivePoi(BDLocation location) {
    }

    default void onConnectHotSpotMessage(String message, int code) {
    }
}
