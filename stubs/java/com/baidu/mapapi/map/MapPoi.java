// Plain stand-in for the Baidu map SDK (a map renderer, not rebuilt): a place label on the map that a tap may hit
// (the stand-in draws no labels, so none is ever passed).
package com.baidu.mapapi.map;

public class MapPoi {
}
