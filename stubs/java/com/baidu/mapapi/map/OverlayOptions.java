// Plain stand-in for the Baidu map SDK (a map renderer, not rebuilt): the description of an overlay to add.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay build();
}
