// Plain stand-in for the Google Maps SDK (a map renderer and Google Play services, not rebuilt): the map of a MapView. It
// keeps the markers, circles and lines the code adds and the camera, calls the code's listeners, and
// answers "my location" with the device's last known fix. The host (a test) reads what is on the map
// through markers(), circles() and polylines() and taps it with click(LatLng). Its view draws it with draw(Canvas).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    /** The markers' resource pictures, decoded once. */
    private final Map<Integer, Bitmap> icons = new HashMap<Integer, Bitmap>();
    private final List<Circle> circles = new ArrayList<Circle>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private OnMapClickListener mapClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        changed();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /** The device's last known fix (GPS, else network) while my-location is enabled; else null. */
    public Location getMyLocation() {
        if (!myLocationEnabled) {
            return null;
        }
        LocationManager lm = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return fix != null ? fix : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera, view.getWidth(), view.getHeight());
        changed();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        changed();
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, options);
        circles.add(circle);
        changed();
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(this, options);
        polylines.add(line);
        changed();
        return line;
    }

    public void clear() {
        markers.clear();
        circles.clear();
        polylines.clear();
        changed();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** The view the info-window adapter gives for the marker (its window, else its contents). */
    public View infoWindowOf(Marker marker) {
        if (infoWindowAdapter == null) {
            return null;
        }
        View window = infoWindowAdapter.getInfoWindow(marker);
        return window != null ? window : infoWindowAdapter.getInfoContents(marker);
    }

    /** Removes one overlay (called by the overlay itself). */
    public void remove(Object overlay) {
        markers.remove(overlay);
        circles.remove(overlay);
        polylines.remove(overlay);
        changed();
    }

    /** Draws the map again (called by an overlay when it changes). */
    public void changed() {
        view.postInvalidate();
    }

    /** For the host: the markers on the map. */
    public List<Marker> markers() {
        return new ArrayList<Marker>(markers);
    }

    /** For the host: the circles on the map. */
    public List<Circle> circles() {
        return new ArrayList<Circle>(circles);
    }

    /** For the host: the lines on the map. */
    public List<Polyline> polylines() {
        return new ArrayList<Polyline>(polylines);
    }

    /** For the host: a tap on the map at the point. */
    public void click(LatLng point) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    /** For the host: a tap on the marker's info window. */
    public void clickInfoWindow(Marker marker) {
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    // ---- drawing ----

    /** Web Mercator pixel coordinates of the point at the camera's zoom (256 pixels for the world at zoom 0). */
    private double[] pixels(LatLng p) {
        double size = 256 * Math.pow(2, camera.zoom);
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, p.latitude))));
        return new double[]{(p.longitude + 180) / 360 * size, (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size};
    }

    /** Where the point lies in the view: the camera's target is at the view's centre. */
    private float[] toView(LatLng p) {
        double[] target = pixels(camera.target);
        double[] point = pixels(p);
        return new float[]{(float) (point[0] - target[0] + view.getWidth() / 2.0),
                (float) (point[1] - target[1] + view.getHeight() / 2.0)};
    }

    /** The plain map: its ground, then the circles, the lines and the shown markers (their icon's foot on the point). */
    void draw(Canvas canvas) {
        canvas.drawColor(mapType == MAP_TYPE_HYBRID ? Color.rgb(52, 70, 58) : Color.rgb(232, 229, 222));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (Circle c : circles) {
            float[] p = toView(c.getCenter());
            double metresPerPixel = Math.cos(Math.toRadians(c.getCenter().latitude)) * 40075016.686
                    / (256 * Math.pow(2, camera.zoom));
            float r = (float) (c.getRadius() / metresPerPixel);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(c.getFillColor());
            canvas.drawCircle(p[0], p[1], r, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(c.getStrokeWidth());
            paint.setColor(c.getStrokeColor());
            canvas.drawCircle(p[0], p[1], r, paint);
        }
        for (Polyline line : polylines) {
            Path path = new Path();
            List<LatLng> points = line.getPoints();
            for (int i = 0; i < points.size(); i++) {
                float[] p = toView(points.get(i));
                if (i == 0) {
                    path.moveTo(p[0], p[1]);
                } else {
                    path.lineTo(p[0], p[1]);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(line.getWidth());
            paint.setColor(line.getColor());
            canvas.drawPath(path, paint);
        }
        for (Marker m : markers) {
            BitmapDescriptor icon = m.getIcon();
            Bitmap b = icon == null ? null : icon.bitmap != null ? icon.bitmap
                    : icons.computeIfAbsent(icon.resourceId, id -> BitmapFactory.decodeResource(view.getResources(), id));
            if (m.isVisible() && b != null && !b.isRecycled()) {
                float[] p = toView(m.getPosition());
                canvas.drawBitmap(b, p[0] - b.getWidth() / 2f, p[1] - b.getHeight(), null);
            }
        }
    }
}
