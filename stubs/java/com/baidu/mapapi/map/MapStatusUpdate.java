// Plain stand-in for the Baidu map SDK (a map renderer, not rebuilt): a change of the map's status, applied to the
// current status and the map view's size.
package com.baidu.mapapi.map;

public abstract class MapStatusUpdate {
    abstract MapStatus apply(MapStatus current, int width, int height);
}
