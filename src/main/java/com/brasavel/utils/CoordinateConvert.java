package com.brasavel.utils;

/**
 * Converts between the GCJ-02 (Chinese national) and BD-09 (Baidu) coordinate systems.
 * Both methods take latitude and longitude and return {latitude, longitude}.
 */
public class CoordinateConvert {

    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    public static double[] gcj2BD09(double lat, double lon) {
        double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * X_PI);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    public static double[] bd092GCJ(double lat, double lon) {
        double x = lon - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }
}
