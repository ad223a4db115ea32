/*
 * Resolves the user's city in two independent ways. getCityNameByIp downloads a GBK-encoded lookup
 * page for an IP address and hands the text to getCityNameInStr, which cuts a city name out of a
 * Chinese address string. getLocationByBaidu configures and starts a Baidu LocationClient whose
 * results reach the caller through LocationCallback. The wrapping listener stops the client once
 * the first location is delivered, and the two paths share no state.
 */
package com.brasavel.capsule.support.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LocationUtil {

    /**
     * Receives what LocationListener forwards from the SDK: either a location fix or a POI result.
     */
    public static interface LocationCallback {
        public void onReceiveLocation(BDLocation location);

        public void onReceivePoi(BDLocation poiLocation);
    }

    /**
     * Bridges the SDK listener to the caller's LocationCallback, and keeps the client so it can
     * stop that client itself.
     */
    static class LocationListener implements BDLocationListener {

        private LocationCallback callback;

        private LocationClient client;

        public LocationListener(LocationClient client, LocationCallback callback) {
            this.callback = callback;
            this.client = client;
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            this.callback.onReceiveLocation(location);
            // The callback runs before the stop so it sees the fix first. Stopping ends the
            // periodic requests set by setScanSpan, so the client does not keep locating after the
            // caller has its answer.
            client.stop();
        }

        @Override
        public void onReceivePoi(BDLocation poiLocation) {
            // POI results do not stop the client; only a location fix does.
            this.callback.onReceivePoi(poiLocation);
        }

    }

    /**
     * Returns null when connecting, reading or decoding throws. Otherwise it returns whatever
     * getCityNameInStr extracts, which is the whole decoded text if no rule matches.
     */
    public static String getCityNameByIp(String ip) {
        String cityName = null;
        HttpURLConnection connect = null;
        InputStream is = null;
        try {
            URL url = new URL("http://whois.pconline.com.cn/ip.jsp?ip=" + ip);
            connect = (HttpURLConnection) url
                    .openConnection();
            is = connect.getInputStream();
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buff = new byte[256];
            int rc = 0;
            // Copies the body in 256-byte chunks until read returns -1 at end of stream.
            while ((rc = is.read(buff, 0, 256)) > 0) {
                outStream.write(buff, 0, rc);
            }
            System.out.println(outStream);
            byte[] in2b = outStream.toByteArray();
            outStream.close();
            is.close();
            connect.disconnect();
            // Decoding as GBK keeps the Chinese characters intact; the 省 and 市 markers the parser
            // searches for would not survive a wrong charset.
            String address = new String(in2b, "GBK");
            cityName = getCityNameInStr(address);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Releases the stream and connection even when an exception skipped the closes in the
            // try block.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connect != null) {
                connect.disconnect();
            }
        }
        return cityName;
    }

    /**
     * Cuts a city name out of an address using its first 市 and 省 markers. The input is returned
     * unchanged, null included, when no rule applies.
     */
    public static String getCityNameInStr(String address) {
        // 无法解析时原样返回
        String name = address;
        if (address == null) {
            // 无地址
        } else if (address.startsWith("北") || address.startsWith("上")
                || address.startsWith("重") || address.startsWith("天")) {
            // For an address starting with one of these four characters, everything before the
            // first 市 is kept: "北京市海淀区" gives "北京". Without any 市 the address is returned whole.
            name = address.indexOf("市") == -1 ? address
                    : address.substring(0, address.indexOf("市"));
        } else {
            if (address.indexOf("省") != -1 && address.indexOf("市") != -1) { // 包含省
                // Takes the text between the first 省 and the first 市, so "广东省深圳市" gives "深圳".
                name = address.substring(address.indexOf("省") + 1,
                        address.indexOf("市"));
            } else if (address.indexOf("省") == -1
                    && address.indexOf("市") == address.length() - 1) { // 以市结尾
                // Only a trailing 市 counts here: "苏州市" gives "苏州", while "苏州市区" is returned
                // unchanged.
                name = address.substring(0, address.length() - 1);
            }
        }
        return name;
    }

    /**
     * The listener is registered and the options are set before start, so the first result reaches
     * the callback under this configuration. A new client is created on every call, and only the
     * listener stops it, once a location arrives.
     */
    public static void getLocationByBaidu(Context context,
            LocationCallback callback) {
        LocationClient client = new LocationClient(context);
        client.registerLocationListener(new LocationListener(client, callback));
        setLocationOption(context, client);
        client.start();

    }

    private static void setLocationOption(Context context, LocationClient client) {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setServiceName("com.baidu.location.service_v2.9");
        option.setPoiExtraInfo(true);
        option.setAddrType("all");
        option.setScanSpan(900);
        // With Wi-Fi or mobile data connected, priority 2 is used, which its comment marks as
        // network-first; otherwise priority 1.
        if (NetworkUtil.isWifiConnected(context)
                || NetworkUtil.isMobileConnected(context)) {
            option.setPriority(2); // 设置网络优先
        } else {
            option.setPriority(1);
        }
        option.setPoiNumber(10);
        option.disableCache(true);
        client.setLocOption(option);
    }
}
