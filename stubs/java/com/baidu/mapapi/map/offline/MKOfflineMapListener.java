// Plain stand-in for the Baidu offline map (map data, not rebuilt): told of each step of a download.
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {
    /** type {@link MKOfflineMap#TYPE_DOWNLOAD_UPDATE}: state is the id of the city whose record changed. */
    void onGetOfflineMapState(int type, int state);
}
