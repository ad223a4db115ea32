package com.brasavel.capsule.bean;

import java.io.Serializable;

/**
 * One WiFi network stored on a watch: its id on the server, SSID and password.
 */
public class WiFiInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private long wifiId;
    private String ssid;
    private String password;

    public long getWifiId() {
        return wifiId;
    }

    public void setWifiId(long wifiId) {
        this.wifiId = wifiId;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
