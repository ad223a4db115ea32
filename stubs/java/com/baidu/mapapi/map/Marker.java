// Plain stand-in for the Baidu map SDK (a map renderer, not rebuilt): an icon at a point.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private final LatLng position;
    private BitmapDescriptor icon;
    private final float anchorX, anchorY;

    Marker(LatLng position, BitmapDescriptor icon, float anchorX, float anchorY) {
        this.position = position;
        this.icon = icon;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        changed();
    }

    @Override
    void draw(Canvas canvas, BaiduMap map) {
        Bitmap b = icon.getBitmap();
        if (b == null || b.isRecycled()) {
            return;
        }
        float[] p = map.toScreen(position);
        canvas.drawBitmap(b, p[0] - anchorX * b.getWidth(), p[1] - anchorY * b.getHeight(), null);
    }
}
