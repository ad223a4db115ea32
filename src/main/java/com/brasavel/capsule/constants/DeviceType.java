/*
 * String codes for device models, one constant per model name, for comparison against a device's
 * type value.
 */
package com.brasavel.capsule.constants;

/**
 * The codes are strings, so compare them with equals, not ==. They are not listed in numeric
 * order: Q50 is "16", while K5, listed after it, is "15".
 */
public class DeviceType {
    // 设备代号
    public static final String DEVICE_TYPE_CANDY1 = "1"; // candy1
    public static final String DEVICE_TYPE_K1 = "2";      // k1
    public static final String DEVICE_TYPE_CANDY2 = "3";  // candy2
    public static final String DEVICE_TYPE_K2 = "4";      // k2
    public static final String DEVICE_TYPE_K2C = "6";     // k2c
    public static final String DEVICE_TYPE_K1_WIFI = "8"; // k1-wifi
    public static final String DEVICE_TYPE_CANDY2C = "9"; // candy 2c
    public static final String DEVICE_TYPE_STUDENTCARD = "11"; // student card
    public static final String DEVICE_TYPE_Q50 = "16";    // Q50
    public static final String DEVICE_TYPE_K5 = "15";     // k5
    public static final String DEVICE_TYPE_K6 = "17";     // k6
    public static final String DEVICE_TYPE_K7 = "18";     // k7
    public static final String DEVICE_TYPE_K5S = "19";    // K5S
    public static final String DEVICE_TYPE_K8 = "20";     // K8
    public static final String DEVICE_TYPE_K8C = "21";    // K8C
    public static final String DEVICE_TYPE_K1D = "22";    // K1D
    public static final String DEVICE_TYPE_K10 = "23";    // K10
    public static final String DEVICE_TYPE_K7C = "24";    // K7C
    public static final String DEVICE_TYPE_K7S = "25";    // K7S
}
