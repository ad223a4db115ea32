// Plain stand-in for the Baidu offline map (map data, not rebuilt): a city or province of the offline city list.
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

public class MKOLSearchRecord {
    public int cityID;
    public String cityName;
    /** 0 the country, 1 a province (its cities are childCities), 2 a city. */
    public int cityType;
    /** Package size in bytes. */
    public int size;
    public ArrayList<MKOLSearchRecord> childCities;
}
