// Plain stand-in for the Baidu location SDK (a positioning device service, not rebuilt): how a client should
// locate; the stand-in reports the host's fix whatever the options say.
package com.baidu.location;

public class LocationClientOption {
    public void setOpenGps(boolean openGps) {
    }

    public void setAddrType(String addrType) {
    }

    public void setCoorType(String coorType) {
    }

    public void setServiceName(String serviceName) {
    }

    public void setPoiExtraInfo(boolean poiExtraInfo) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setPriority(int priority) {
    }

    public void setPoiNumber(int poiNumber) {
    }

    public void disableCache(boolean disable) {
    }
}
