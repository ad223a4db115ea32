package com.brasavel.capsule.bean;

/**
 * What the holder's QR code carries: the watch's IMEI and, for watches bound by code, the bind
 * code (empty otherwise).
 */
public class QRCodeInfo {

    private String imei;
    private String bindCode;

    public String getImei() {
        return imei;
    }

    public String getBindCode() {
        return bindCode;
    }
}
