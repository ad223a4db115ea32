// Plain stand-in for the Baidu offline map (map data, not rebuilt): the download record of one city.
package com.baidu.mapapi.map.offline;

import com.baidu.mapapi.model.LatLng;

public class MKOLUpdateElement {
    public static final int UNDEFINED = 0;
    public static final int DOWNLOADING = 1;
    public static final int WAITING = 2;
    public static final int SUSPENDED = 3;
    public static final int FINISHED = 4;

    public int cityID;
    public String cityName;
    public int status;
    /** Per cent downloaded. */
    public int ratio;
    /** A newer package than the one downloaded exists. */
    public boolean update;
    /** The city's centre. */
    public LatLng geoPt;

    MKOLUpdateElement copy() {
        MKOLUpdateElement e = new MKOLUpdateElement();
        e.cityID = cityID;
        e.cityName = cityName;
        e.status = status;
        e.ratio = ratio;
        e.update = update;
        e.geoPt = geoPt;
        return e;
    }
}
