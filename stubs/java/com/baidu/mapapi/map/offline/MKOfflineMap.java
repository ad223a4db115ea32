// Plain stand-in for the Baidu offline map (map data, not rebuilt): a fixed list of cities with their package sizes
// and centres; a started "download" advances by a tenth every 100 ms on the main looper and each step is reported to
// the listener; pause and remove. No map data is fetched; the records last as long as the process, as the SDK keeps
// them on the device.
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MKOfflineMap {
    public static final int TYPE_DOWNLOAD_UPDATE = 0;

    /** id, name, type, size in MB, latitude, longitude, parent id (0: none). */
    private static final Object[][] CITIES = {
            {1, "全国基础包", 0, 6, 35.0, 104.0, 0},
            {131, "北京市", 2, 39, 39.915, 116.404, 0},
            {289, "上海市", 2, 34, 31.230, 121.474, 0},
            {332, "天津市", 2, 21, 39.084, 117.201, 0},
            {132, "重庆市", 2, 25, 29.563, 106.551, 0},
            {7, "广东省", 1, 0, 23.132, 113.266, 0},
            {257, "广州市", 2, 30, 23.129, 113.264, 7},
            {340, "深圳市", 2, 28, 22.543, 114.058, 7},
            {140, "珠海市", 2, 8, 22.271, 113.577, 7},
            {15, "浙江省", 1, 0, 30.267, 120.153, 0},
            {179, "杭州市", 2, 24, 30.274, 120.155, 15},
            {180, "宁波市", 2, 15, 29.868, 121.544, 15},
            {16, "江苏省", 1, 0, 32.061, 118.763, 0},
            {315, "南京市", 2, 22, 32.060, 118.797, 16},
            {224, "苏州市", 2, 19, 31.299, 120.585, 16},
    };

    private static final Map<Integer, MKOLUpdateElement> RECORDS = new LinkedHashMap<Integer, MKOLUpdateElement>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MKOfflineMapListener listener;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            boolean more = false;
            for (MKOLUpdateElement e : new ArrayList<MKOLUpdateElement>(RECORDS.values())) {
                if (e.status != MKOLUpdateElement.DOWNLOADING) {
                    continue;
                }
                e.ratio = Math.min(100, e.ratio + 10);
                if (e.ratio == 100) {
                    e.status = MKOLUpdateElement.FINISHED;
                } else {
                    more = true;
                }
                if (listener != null) {
                    listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, e.cityID);
                }
            }
            if (more) {
                handler.postDelayed(this, 100);
            }
        }
    };

    public boolean init(MKOfflineMapListener listener) {
        this.listener = listener;
        return true;
    }

    public void destroy() {
        handler.removeCallbacks(step);
        listener = null;
    }

    /** The countrywide list: the country, the cities and the provinces holding their cities. */
    public ArrayList<MKOLSearchRecord> getOfflineCityList() {
        Map<Integer, MKOLSearchRecord> all = new LinkedHashMap<Integer, MKOLSearchRecord>();
        ArrayList<MKOLSearchRecord> list = new ArrayList<MKOLSearchRecord>();
        for (Object[] c : CITIES) {
            MKOLSearchRecord r = new MKOLSearchRecord();
            r.cityID = (Integer) c[0];
            r.cityName = (String) c[1];
            r.cityType = (Integer) c[2];
            r.size = (Integer) c[3] * 1024 * 1024;
            all.put(r.cityID, r);
            MKOLSearchRecord parent = all.get((Integer) c[6]);
            if (parent == null) {
                list.add(r);
            } else {
                if (parent.childCities == null) {
                    parent.childCities = new ArrayList<MKOLSearchRecord>();
                }
                parent.childCities.add(r);
                parent.size += r.size;
            }
        }
        return list;
    }

    /** The download records, null when there is none. */
    public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
        if (RECORDS.isEmpty()) {
            return null;
        }
        ArrayList<MKOLUpdateElement> list = new ArrayList<MKOLUpdateElement>();
        for (MKOLUpdateElement e : RECORDS.values()) {
            list.add(e.copy());
        }
        return list;
    }

    public MKOLUpdateElement getUpdateInfo(int cityID) {
        MKOLUpdateElement e = RECORDS.get(cityID);
        return e == null ? null : e.copy();
    }

    /** Starts or resumes the download of a city (not of a province); false when there is nothing to start. */
    public boolean start(int cityID) {
        MKOLUpdateElement e = RECORDS.get(cityID);
        if (e == null) {
            Object[] c = city(cityID);
            if (c == null || (Integer) c[2] == 1) {
                return false;
            }
            e = new MKOLUpdateElement();
            e.cityID = cityID;
            e.cityName = (String) c[1];
            e.geoPt = new LatLng((Double) c[4], (Double) c[5]);
            RECORDS.put(cityID, e);
        } else if (e.status == MKOLUpdateElement.DOWNLOADING || e.status == MKOLUpdateElement.FINISHED) {
            return false;
        }
        e.status = MKOLUpdateElement.DOWNLOADING;
        handler.removeCallbacks(step);
        handler.postDelayed(step, 100);
        return true;
    }

    public boolean pause(int cityID) {
        MKOLUpdateElement e = RECORDS.get(cityID);
        if (e == null || e.status != MKOLUpdateElement.DOWNLOADING) {
            return false;
        }
        e.status = MKOLUpdateElement.SUSPENDED;
        return true;
    }

    public boolean remove(int cityID) {
        return RECORDS.remove(cityID) != null;
    }

    /** Packages put on the device's storage by hand: this stand-in has none to import. */
    public int importOfflineData() {
        return 0;
    }

    private static Object[] city(int cityID) {
        for (Object[] c : CITIES) {
            if ((Integer) c[0] == cityID) {
                return c;
            }
        }
        return null;
    }
}
