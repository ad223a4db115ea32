/*
 * Wraps a Baidu MapView in a FrameLayout with an ImageView cover on top, and implements
 * MapInterface for three kinds of display. These are a device's current position as an avatar
 * marker with an accuracy circle, a security zone, and a history track of start, end and
 * location-mode markers with an optional polyline. Map clicks and given coordinates are
 * reverse-geocoded to address strings, and phone location fixes supply a default center.
 * mHeadBitmapPair caches the rendered avatar for one device and is shared by showPosistion,
 * showSecurityZone and the history head marker. The host must forward onMapResume, onMapPause and
 * onMapDestroy, because isResume gates avatar rendering and default-center moves. Device
 * coordinates go through CoordinateConvert.gcj2BD09 first whenever App.isAndroidDevice is true for
 * the device type.
 */
package com.brasavel.capsule.ui.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderPositionDto;
import com.brasavel.utils.CoordinateConvert;
import com.brasavel.utils.FileLogger;
import com.brasavel.utils.ImageUtils;
import com.brasavel.utils.JsonUtil;
import com.brasavel.utils.ScreenUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.widget.imageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The view registers itself for info-window clicks, location fixes, snapshots, map-loaded events,
 * map clicks and geocoder results, so all of those results come back through the methods of this
 * one object.
 */
public class BaiduMapView extends FrameLayout implements MapInterface, InfoWindow.OnInfoWindowClickListener,
        BDLocationListener, BaiduMap.SnapshotReadyCallback, BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapClickListener,
        OnGetGeoCoderResultListener {
    /**
     * Stroke and fill use the same translucent ARGB value, so the circle's border blends into its
     * fill.
     */
    private static final int CIRCLE_STROKE_COLOR = 0x5CFABE00;
    private static final int CIRCLE_FILL_COLOR = 0x5CFABE00;
    /**
     * Every recentering in this class uses this zoom, except zoomToSpan, which fits bounds, and
     * the marker-click animation.
     */
    private static final float DEFAULT_ZOOM = 16.0f;
    private static final int LINE_WIDTH = 5;
    private static final int DEFAULT_COLOR = 0x99FF6600;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private boolean isOpen;
    private Marker mCurLocMaker;
    private Overlay mCircleOverlay;
    private Overlay mPolyOverlay;
    private LatLng mDefaultCenter;
    private GeoCoder mGeocoder;
    private AddressCallback mSecZoneCallback;
    private ImageView mCoverIv;
    /**
     * Holds the single pending request of the instance geocoder. A second request before the first
     * result arrives replaces it, so only the latest callback receives an address.
     */
    private Pair<LatLng, AddressCallback> mGeoReversePair;
    private List<HolderPositionDto> mHisLocList;
    /**
     * This is the Bundle key under which each history marker stores the JSON of its position
     * record.
     */
    private static final String HOLDER_POSTION_DATA = "holderpositondta";
    private BitmapDescriptor lbsBitmap;
    private BitmapDescriptor gpsBitmap;
    private BitmapDescriptor wifiBitmap;
    private BitmapDescriptor maleBitmap;
    private BitmapDescriptor femaleBitmap;
    private BitmapDescriptor startBitmap;
    private BitmapDescriptor endBitmap;
    private View mMakerView;
    private HistoryInterface mHistoryInterface;
    /**
     * The lifecycle methods write this flag, and the image-load callbacks read it, so avatar
     * results that arrive while paused are dropped.
     */
    private volatile boolean isResume;
    /**
     * mHeadTmpBitmap is a placeholder rendered before an avatar finishes loading. mHeadBitmapPair
     * caches one device's rendered avatar, matched by reference rather than by equals.
     */
    private BitmapDescriptor mHeadTmpBitmap;
    private Pair<HolderBean, BitmapDescriptor> mHeadBitmapPair;
    private LocationClient mLocationClient;
    /**
     * Lets onMapLoaded re-add the history overlays only once in this view's lifetime, since the
     * flag is never set back to true.
     */
    private boolean isFirst = true;
    private boolean mapClickAble = false;
    private Bitmap mSnapShotBitmap;
    /**
     * The polyline keeps only the first 1000 points. For a 1500-point list, points 0 to 999 are
     * drawn.
     */
    private static final int MAX_POLY_POINTS = 1000;
    /**
     * True once a device position is on the map. While it is false, incoming phone location fixes
     * are allowed to recenter the map.
     */
    private boolean hasLoc;
    private SnapshotCallback snapshotCallback;

    private MapOnClickListener mapOnClickListener;
    /**
     * SDKInitializer runs before the MapView is constructed, because the Baidu SDK must be
     * initialized first. The cover ImageView is added after the map, so it stacks on top, and it
     * stays GONE until a snapshot is shown.
     */
    public BaiduMapView(Context context) {
        super(context);
        SDKInitializer.initialize(context.getApplicationContext());
        mMapView = new MapView(context);
        addView(mMapView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        mBaiduMap = mMapView.getMap();
        MapStatus mapStatus = new MapStatus.Builder().zoom(DEFAULT_ZOOM).build();
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
        mBaiduMap.setOnMapClickListener(this);
        mMapView.showZoomControls(false);
        // initBitmapD and getActivity cast the context to Activity, so this view must be created
        // with an Activity context or a ClassCastException follows.
        initBitmapD();
        mCoverIv = new ImageView(context);
        mCoverIv.setBackgroundResource(R.color.transparent);
        mCoverIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mCoverIv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        mCoverIv.setVisibility(GONE);
        // The instance geocoder is created once and serves both map clicks and getAddressAsync.
        // onMapDestroy destroys it and sets the field to null.
        mGeocoder = GeoCoder.newInstance();
        mGeocoder.setOnGetGeoCodeResultListener(this);
    }


    @Override
    public void setMapOnClickListener(MapOnClickListener mapOnClickListener){
        this.mapOnClickListener=mapOnClickListener;
    }

    /**
     * Builds the shared marker descriptors used by the history track and the fallbacks.
     * onMapDestroy recycles them all, so they stay valid until then.
     */
    private void initBitmapD() {
        maleBitmap = BitmapDescriptorFactory.fromResource(R.drawable.new_position_icon_max_g);
        femaleBitmap = BitmapDescriptorFactory.fromResource(R.drawable.new_position_icon_max_m);
        startBitmap = BitmapDescriptorFactory.fromResource(R.drawable.start_point);
        endBitmap = BitmapDescriptorFactory.fromResource(R.drawable.end_point);
        lbsBitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_loc_lbs);
        gpsBitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_loc_gps);
        wifiBitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_loc_wifi);
        Bitmap bg = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.new_position_icon_max_g);
        Bitmap avater = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.new_position_icon);
        Bitmap avater2 = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.start_point);
        bg.recycle();
        avater.recycle();
        avater2.recycle();
    }

    /**
     * Inflates the marker layout once and reuses it, so each avatar render overwrites the same
     * ImageView and snapshots whatever it holds at that moment.
     */
    private View getMakerView() {
        if (mMakerView == null) {
            mMakerView = LayoutInflater.from(getContext()).inflate(R.layout.map_k7_head_icon, null);
        }
        return mMakerView;
    }

    private Activity getActivity() {
        return (Activity) getContext();
    }

    /**
     * Clears the whole map first, which also drops history markers, the polyline and the old
     * circle. It then adds the marker anchored at (0.5, 0.9) so the point sits near the icon's
     * bottom center, and recenters at DEFAULT_ZOOM. A circle is drawn only when radius > 0. Any
     * exception is printed and swallowed, which leaves the map partly drawn.
     */
    private void showLoc(BitmapDescriptor bd, LatLng latlng, int radius) {
        clearOldMarker();
        OverlayOptions options;
        try {
            if (mBaiduMap != null) {
                mBaiduMap.clear();
            }
            options = new MarkerOptions().position(latlng).icon(bd).anchor(0.5f, 0.9f).zIndex(0);
            mCurLocMaker = (Marker) mBaiduMap.addOverlay(options);
            mBaiduMap.hideInfoWindow();
            if (mCircleOverlay != null) {
                mCircleOverlay.remove();
            }
            MapStatus mapStatus = new MapStatus.Builder().zoom(DEFAULT_ZOOM).target(latlng).build();
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
            if (radius > 0) {
                OverlayOptions ooCircle = new CircleOptions().fillColor(CIRCLE_FILL_COLOR).center(latlng)
                        .stroke(new Stroke(2, CIRCLE_STROKE_COLOR)).radius(radius);
                mCircleOverlay = mBaiduMap.addOverlay(ooCircle);
            } else {
                mCircleOverlay = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing until a default center has been set or while paused, so a fix that arrives in
     * the background never moves the map.
     */
    private void moveToDefaultCenter() {
        if (mDefaultCenter != null && isResume) {
            MapStatus mapStatus = new MapStatus.Builder().zoom(DEFAULT_ZOOM).target(mDefaultCenter).build();
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
        }
    }

    @Override
    public void moveToCenter(double lat, double lon) {
        LatLng center = new LatLng(lat, lon);
        MapStatus mapStatus = new MapStatus.Builder().zoom(DEFAULT_ZOOM).target(center).build();
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
    }

    @Override
    public void setDefaultCenter(double lat, double lon) {
        mDefaultCenter = new LatLng(lat, lon);
    }

    /**
     * 执行地图截图
     */
    public void setSnapShot(boolean snap) {
        isOpen = snap;
        if (snap) {
            new Thread() {
                @Override
                public void run() {
                    mBaiduMap.snapshot(BaiduMapView.this);
                }
            }.start();
        } else {
            mCoverIv.setVisibility(GONE);
        }
    }

    @Override
    public void snapshot() {
        this.snapshotCallback = null;
        if (mBaiduMap != null) {
            mBaiduMap.snapshot(this);
        }
    }

    @Override
    public void snapshot(SnapshotCallback callback){
        this.snapshotCallback = callback;
        if (mBaiduMap != null) {
            mBaiduMap.snapshot(this);
        }
    }

    @Override
    public void setMapViewVisibility(int visibility) {
        if (mMapView != null && mMapView.getVisibility() != visibility) {
            mMapView.setVisibility(visibility);
        }
    }

    @Override
    public void setCoverViewVisibility(int visibility) {
        if (mCoverIv != null && mCoverIv.getVisibility() != visibility) {
            mCoverIv.setVisibility(visibility);
        }
    }

    @Override
    public void onInfoWindowClick() {
        mBaiduMap.hideInfoWindow();
    }

    @Override
    public void onMapCreate(Bundle savedInstanceState) {
        setCoverViewVisibility(GONE);
        setMapViewVisibility(VISIBLE);
    }

    @Override
    public void onMapResume() {
        setCoverViewVisibility(GONE);
        setMapViewVisibility(VISIBLE);
        mMapView.onResume();
        isResume = true;
    }

    @Override
    public void onMapPause() {
        mMapView.onPause();
        isResume = false;
    }

    @Override
    public void onMapDestroy() {
        if (mHeadBitmapPair != null) {
            mHeadBitmapPair.second.recycle();
            mHeadBitmapPair = null;
        }
        maleBitmap.recycle();
        femaleBitmap.recycle();
        startBitmap.recycle();
        endBitmap.recycle();
        lbsBitmap.recycle();
        gpsBitmap.recycle();
        wifiBitmap.recycle();
        mMapView.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(this);
            mLocationClient.stop();
            mLocationClient = null;
        }
        if (mSnapShotBitmap != null) {
            mSnapShotBitmap.recycle();
            mSnapShotBitmap = null;
        }
        if (mGeocoder != null) {
            mGeocoder.destroy();
        }
        mGeocoder = null;
    }

    @Override
    public void clear() {
        if (mBaiduMap != null) {
            try {
                mBaiduMap.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMapSaveInstanceState(Bundle outState) {

    }

    @Override
    public void setMapClickAble(boolean clickAble) {
        this.mapClickAble = clickAble;
    }

    @Override
    public void setMapType(boolean isSatellite) {
        if (mBaiduMap != null)
            mBaiduMap.setMapType(isSatellite ? BaiduMap.MAP_TYPE_SATELLITE : BaiduMap.MAP_TYPE_NORMAL);
    }

    @Override
    public boolean isSatelliteMap() {
        return mBaiduMap.getMapType() == BaiduMap.MAP_TYPE_SATELLITE;
    }

    @Override
    public void showScaleControl(boolean show) {
        if (mMapView != null) {
            mMapView.showScaleControl(show);
        }
    }

    @Override
    public void showZoomControls(boolean show) {
        if(mMapView != null) {
            mMapView.showZoomControls(show);
        }
    }

    @Override
    public void showPosistionWithoutRadius(HolderBean device, HolderPositionDto data) {
        hasLoc = true;
        double latlon[];
        if (device != null && App.isAndroidDevice(device.getDevicetype())) {
            latlon = CoordinateConvert.gcj2BD09(data.getLatitude(), data.getLongitude());
        } else {
            latlon = new double[] { data.getLatitude(), data.getLongitude() };
        }
        LatLng latlng = new LatLng(latlon[0], latlon[1]);
        showLoc(BitmapDescriptorFactory.fromResource(R.drawable.icon_loc_small), latlng, 0);
    }

    @Override
    public void showPosistion(final HolderBean device, HolderPositionDto data) {
        hasLoc = true;
        double latlon[];
        if (device != null && App.isAndroidDevice(device.getDevicetype())) {
            latlon = CoordinateConvert.gcj2BD09(data.getLatitude(), data.getLongitude());
        } else {
            latlon = new double[] { data.getLatitude(), data.getLongitude() };
        }
        final LatLng latlng = new LatLng(latlon[0], latlon[1]);
        int temp = data.getRadius();
        if (temp > 250)
            temp = 250;
        final int radius = temp;
        if (mHeadBitmapPair == null || mHeadBitmapPair.first != device) {
            CircleImageView mIvhead = (CircleImageView) getMakerView().findViewById(R.id.iv_head_bg);
            // A placeholder is chosen before loading: avatar_2_def when App.isBabyK7 is true,
            // avatar_1_def when sex is null, otherwise the boy or girl holder image chosen by
            // isBoy().
            mIvhead.setImageResource(App.isBabyK7(device.getDevicetype()) ? R.drawable.avatar_2_def
                    : (device.getSex() == null ? R.drawable.avatar_1_def
                            : (device.isBoy() ? R.drawable.avatar_1_holder_boy : R.drawable.avatar_1_holder_girl)));
            device.showHeadOnImageView(getContext(), mIvhead, new ImageUtils.ImageLoadCallback<ImageView>() {

                @Override
                public void onLoadingStarted(String imageUrl, View view) {

                }

                @Override
                public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
                        BitmapDisplayConfig config, BitmapLoadFrom from) {
                    // When paused, the loaded image is dropped and no marker is drawn for this
                    // call. Otherwise the old cached descriptor is recycled, and the marker view
                    // holding the new head is rendered and cached for this device.
                    if (isResume) {
                        BitmapDescriptor old;
                        if (mHeadBitmapPair != null) {
                            old = mHeadBitmapPair.second;
                            old.recycle();
                        }
                        mHeadTmpBitmap = BitmapDescriptorFactory.fromBitmap(ScreenUtils.getBitmapFromView(getMakerView()));
                        mHeadBitmapPair = new Pair<HolderBean, BitmapDescriptor>(device, mHeadTmpBitmap);
                        clearOldMarker();
                        showLoc(mHeadBitmapPair.second, latlng, radius);
                    }
                }

                @Override
                public void onLoadFailed(ImageView container, String uri, Drawable failDrawable) {
                    // On failure the view still holds the placeholder, which is rendered, cached
                    // for this device and drawn even when paused. Later calls for the same device
                    // reuse it without retrying.
                    if (mHeadTmpBitmap != null) {
                        mHeadTmpBitmap.recycle();
                    }
                    mHeadTmpBitmap = BitmapDescriptorFactory.fromBitmap(ScreenUtils.getBitmapFromView(getMakerView()));
                    mHeadBitmapPair = new Pair<HolderBean, BitmapDescriptor>(device, mHeadTmpBitmap);
                    showLoc(mHeadBitmapPair.second, latlng, radius);

                }
            });
        } else {
            // Cache hit: the cached avatar is drawn synchronously with the new position and
            // radius.
            showLoc(mHeadBitmapPair.second, latlng, radius);
        }
    }

    private void clearOldMarker() {
        if (mCurLocMaker != null) {
            mCurLocMaker.remove();
            mCurLocMaker = null;
        }
    }

    /**
     * Returns at once either the cached avatar for this device, or a freshly rendered placeholder
     * stored in mHeadTmpBitmap. Meanwhile an asynchronous load may replace the cache. With isHis
     * false, a completed load also replaces the current marker with the avatar. With isHis true it
     * only fills the cache for the history head marker.
     */
    private BitmapDescriptor initGetBitmap(final HolderBean device, final boolean isHis, final LatLng latlng) {
        BitmapDescriptor tmpHead;
        if (mHeadBitmapPair != null && mHeadBitmapPair.first == device) {
            tmpHead = mHeadBitmapPair.second;
        } else {
            CircleImageView mIvhead = (CircleImageView) getMakerView().findViewById(R.id.iv_head_bg);
            mIvhead.setImageResource(App.isBabyK7(device.getDevicetype()) ? R.drawable.avatar_2_def
                    : (device.getSex() == null ? R.drawable.avatar_1_def
                            : (device.isBoy() ? R.drawable.avatar_1_holder_boy : R.drawable.avatar_1_holder_girl)));
            device.showHeadOnImageView(getContext(), mIvhead, new ImageUtils.ImageLoadCallback<ImageView>() {

                @Override
                public void onLoadingStarted(String imageUrl, View view) {

                }

                @Override
                public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
                        BitmapDisplayConfig config, BitmapLoadFrom from) {
                    FileLogger.e("isR:" + isResume);
                    if (isResume) {
                        // The new descriptor is cached before the old one is recycled, so
                        // mHeadBitmapPair never holds a recycled descriptor.
                        Pair<HolderBean, BitmapDescriptor> old = mHeadBitmapPair;
                        BitmapDescriptor mHeadBitmap = BitmapDescriptorFactory.fromBitmap(ScreenUtils
                                .getBitmapFromView(getMakerView()));
                        mHeadBitmapPair = new Pair<HolderBean, BitmapDescriptor>(device, mHeadBitmap);
                        if (old != null) {
                            old.second.recycle();
                        }
                        if (!isHis) {
                            clearOldMarker();
                            // This replacement marker uses the default anchor, unlike showLoc, and
                            // the existing circle is left in place.
                            OverlayOptions options = new MarkerOptions().position(latlng).icon(mHeadBitmap).zIndex(0);
                            mCurLocMaker = (Marker) mBaiduMap.addOverlay(options);
                        }
                    }
                }

                @Override
                public void onLoadFailed(ImageView container, String uri, Drawable failDrawable) {
                    FileLogger.e("failed");

                }
            });
            // The previous placeholder is recycled before being replaced, since only one
            // placeholder is kept at a time.
            if (mHeadTmpBitmap != null) {
                mHeadTmpBitmap.recycle();
            }
            mHeadTmpBitmap = BitmapDescriptorFactory.fromBitmap(ScreenUtils.getBitmapFromView(getMakerView()));
            tmpHead = mHeadTmpBitmap;
        }
        return tmpHead;
    }

    @Override
    public void requestLocation() {
        if (mLocationClient == null) {
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(false); // 是否打开GPS
            option.setAddrType("all"); // 是否包含地址信息
            option.setCoorType("bd09ll"); // 返回百度坐标
            option.setScanSpan(15000); // 返回更新频率
            option.disableCache(true); // 是否启动缓存
            mLocationClient = new LocationClient(getContext(), option);
            mLocationClient.registerLocationListener(this);
        }
        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
        }

        mLocationClient.requestLocation();
    }

    @Override
    public void showSecurityZone(HolderBean device, double lat, double lon, double radius, boolean animate) {
        OverlayOptions options;
        try {
            mBaiduMap.clear();
            if (lat > 0.01 && lon > 0.01) {
                hasLoc = true;
                LatLng latlng = new LatLng(lat, lon);
                BitmapDescriptor mHeadBitmap = initGetBitmap(device, false, latlng);
                options = new MarkerOptions().position(latlng).icon(mHeadBitmap).zIndex(0);
                mCurLocMaker = (Marker) mBaiduMap.addOverlay(options);
                mBaiduMap.hideInfoWindow();
                if (mCircleOverlay != null) {
                    mCircleOverlay.remove();
                }
                MapStatus mapStatus = new MapStatus.Builder().zoom(DEFAULT_ZOOM).target(latlng).build();
                MapStatusUpdate status = MapStatusUpdateFactory.newMapStatus(mapStatus);
                if (animate) {
                    mBaiduMap.animateMapStatus(status);
                } else {
                    mBaiduMap.setMapStatus(status);
                }
                OverlayOptions ooCircle = new CircleOptions().fillColor(CIRCLE_FILL_COLOR).center(latlng)
                        .stroke(new Stroke(2, CIRCLE_STROKE_COLOR)).radius((int) radius);
                mCircleOverlay = mBaiduMap.addOverlay(ooCircle);
            } else {
                mCurLocMaker = null;
                mCircleOverlay = null;
                hasLoc = false;
                moveToDefaultCenter();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setAddressCallback(AddressCallback callback) {
        mSecZoneCallback = callback;
    }

    @Override
    public void getAddressAsync(double lat, double lon, AddressCallback callback) {
        reverseLatLng(new LatLng(lat, lon), callback);
    }

    /**
     * Needs at least two points, and lists with fewer change nothing. Each point is converted as
     * in showPosistion, and any previous polyline is removed before the new one is added.
     */
    private void startDrawbleLine(HolderBean device, List<HolderPositionDto> list) {
        if (list != null && list.size() >= 2) {
            List<LatLng> points = new ArrayList<LatLng>();
            for (int i = 0; i < list.size() && i < MAX_POLY_POINTS; i++) {
                if (device != null && App.isAndroidDevice(device.getDevicetype())) {
                    double[] latlng = CoordinateConvert.gcj2BD09(list.get(i).getLatitude(), list.get(i).getLongitude());
                    points.add(new LatLng(latlng[0], latlng[1]));
                } else {
                    points.add(new LatLng(list.get(i).getLatitude(), list.get(i).getLongitude()));
                }
            }
            OverlayOptions ooPolyline = new PolylineOptions().width(LINE_WIDTH).color(DEFAULT_COLOR).points(points);
            if (mPolyOverlay != null) {
                mPolyOverlay.remove();
            }
            mPolyOverlay = mBaiduMap.addOverlay(ooPolyline);

        }
    }

    @Override
    public void setHistoryPositionsLine(HolderBean device, List<HolderPositionDto> list, boolean isLine) {
        if (isLine) {
            startDrawbleLine(device, list);
        } else if (mPolyOverlay != null) {
            mPolyOverlay.remove();
        }
    }

    @Override
    public void setHistoryPositions(HolderBean device, List<HolderPositionDto> list, boolean isHisLine,
            HistoryInterface hi) {
        this.mHistoryInterface = hi;
        FileLogger.e("HisSize:" + list.size());
        mHisLocList = list;
        if (myOverlayManager != null) {
            myOverlayManager.removeFromMap();
        }
        try {
            mBaiduMap.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mHisLocList.size() > 0) {
            hasLoc = true;
            List<OverlayOptions> overlayOptions = new ArrayList<OverlayOptions>();
            for (int i = 0; i < mHisLocList.size(); i++) {
                HolderPositionDto data = mHisLocList.get(i);
                LatLng latlng = new LatLng(data.getLatitude(), data.getLongitude());
                if (device != null && App.isAndroidDevice(device.getDevicetype())) {
                    double latlon[] = CoordinateConvert.gcj2BD09(data.getLatitude(), data.getLongitude());
                    latlng = new LatLng(latlon[0], latlon[1]);
                }
                OverlayOptions options;
                Bundle bundle = new Bundle();
                // Each marker carries its record as JSON, so the click handler can rebuild the
                // HolderPositionDto without knowing the marker's index.
                bundle.putString(HOLDER_POSTION_DATA, JsonUtil.toJson(data));
                // The last index is checked first. A one-element list therefore gets the end icon
                // rather than the start icon, because index 0 is also size - 1. Avatar loading
                // starts here so the head marker can use it later.
                if (i == mHisLocList.size() - 1) {
                    initGetBitmap(device, true, latlng);
                    options = new MarkerOptions().position(latlng).icon(endBitmap).extraInfo(bundle).zIndex(i);
                    overlayOptions.add(options);
                } else if (i == 0) {
                    options = new MarkerOptions().position(latlng).icon(startBitmap).extraInfo(bundle).zIndex(i);
                    overlayOptions.add(options);
                } else {
                    // Modes select icons: 0 gives GPS, 2 gives Wi-Fi, and every other value gives
                    // LBS. StringUtil.toInt is passed 1 as its fallback, which also lands in the
                    // LBS case.
                    int locMode = StringUtil.toInt(data.getLocationMode(), 1);
                    BitmapDescriptor bd;
                    switch (locMode) {
                    case 0:
                        bd = gpsBitmap;
                        break;
                    case 2:
                        bd = wifiBitmap;
                        break;
                    default:
                        bd = lbsBitmap;
                        break;
                    }
                    // zIndex follows the list order, so later points draw above earlier ones.
                    options = new MarkerOptions().position(latlng).icon(bd).extraInfo(bundle).zIndex(i);
                    overlayOptions.add(options);
                }
            }
            myOverlayManager = new MyOverlayManager(mBaiduMap, overlayOptions);
            mBaiduMap.setOnMarkerClickListener(myOverlayManager);
            // If the map finishes loading after this call, onMapLoaded adds the overlays and zooms
            // again, but only the first time.
            mBaiduMap.setOnMapLoadedCallback(this);
            myOverlayManager.addToMap();
            myOverlayManager.zoomToSpan();
            if (mPolyOverlay != null) {
                mPolyOverlay.remove();
                mPolyOverlay = null;
            }
            if (isHisLine && mHisLocList.size() > 1) {
                startDrawbleLine(device, mHisLocList);
            }
        } else {
            moveToDefaultCenter();
        }
        FileLogger.e("P:" + mHeadBitmapPair + ",tmp:" + mHeadTmpBitmap);
    }

    @Override
    public void setHistoryIndex(HolderBean device, int index) {
        if (mHisLocList.size() == 0) {
            moveToDefaultCenter();
        } else {
            myOverlayManager.setHeadIndex(index);
        }
        FileLogger.e("P:" + mHeadBitmapPair + ",tmp:" + mHeadTmpBitmap);
    }

    /**
     * overlayOptionsList and overlayList stay index-aligned, with the overlay at i built from the
     * options at i. headIndex starts at the last index, the end point.
     */
    class MyOverlayManager implements BaiduMap.OnMarkerClickListener {
        private BaiduMap baiduMap;
        private List<OverlayOptions> overlayOptionsList;
        private List<Overlay> overlayList;
        private int headIndex;

        public MyOverlayManager(BaiduMap map, List<OverlayOptions> overlayOptions) {
            baiduMap = map;
            overlayOptionsList = overlayOptions;
            overlayList = new ArrayList<Overlay>();
            headIndex = overlayOptions.size() - 1;
        }

        /**
         * Markers without extra info, such as avatar markers drawn outside this manager, are
         * ignored. The click is decoded from JSON, passed to mHistoryInterface and the map
         * animates to the marker. Both paths return false, leaving the event unconsumed.
         */
        @Override
        public boolean onMarkerClick(Marker marker) {
            if (marker.getExtraInfo() == null) {
                return false;
            }
            HolderPositionDto holderPositionDto = JsonUtil.toBean(
                    marker.getExtraInfo().getString(HOLDER_POSTION_DATA), HolderPositionDto.class);
            mHistoryInterface.onClickPos(holderPositionDto);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(
                    marker.getPosition()).build()));
            return false;
        }

        /**
         * The previous head marker always gets the LBS icon, whatever it showed before. Moving the
         * head away from the end point, for example, turns the end flag into an LBS icon.
         */
        public void setHeadIndex(int index) {
            Marker old = getMarker(headIndex);
            if (old != null) {
                old.setIcon(lbsBitmap);
                old.setZIndex(headIndex);
            }
            headIndex = index;
            reloadHeadMap();
        }

        /**
         * Replaces the head marker with one using the cached avatar, else the placeholder, else
         * the LBS icon. Its zIndex of size + 1 puts it above every history marker, which use 0 to
         * size - 1. Because icon() updates the stored MarkerOptions, a later addToMap redraws that
         * index with this icon. The new overlay is written back at headIndex to keep both lists
         * aligned.
         */
        public void reloadHeadMap() {
            Marker newM = getMarker(headIndex);
            if (newM != null) {
                newM.remove();
                BitmapDescriptor bd;
                if (mHeadBitmapPair != null) {
                    bd = mHeadBitmapPair.second;
                } else if (mHeadTmpBitmap != null) {
                    bd = mHeadTmpBitmap;
                } else {
                    bd = lbsBitmap;
                }
                MarkerOptions mo = ((MarkerOptions) overlayOptionsList.get(headIndex)).icon(bd).zIndex(
                        overlayList.size() + 1);
                Overlay lay = mBaiduMap.addOverlay(mo);
                overlayList.set(headIndex, lay);
            }
        }

        /**
         * Out-of-range indexes, such as -1 for an empty list, return null. The cast holds because
         * every stored option is a MarkerOptions.
         */
        private Marker getMarker(int index) {
            return (index >= 0 && index < overlayList.size()) ? (Marker) overlayList.get(index) : null;
        }

        /**
         * Removes the current overlays first, so the second call made by onMapLoaded does not
         * duplicate markers.
         */
        public final void addToMap() {
            if (baiduMap != null) {
                removeFromMap();
                for (OverlayOptions options : overlayOptionsList) {
                    overlayList.add(baiduMap.addOverlay(options));
                }
            }
        }

        /**
         * If removing any overlay throws, the list is emptied and the whole map cleared instead,
         * so the overlay list never points at overlays that are half removed.
         */
        public final void removeFromMap() {
            if (baiduMap == null) {
                return;
            }
            try {
                for (Overlay elem : overlayList) {
                    elem.remove();
                }
                overlayList.clear();
            } catch (Exception e) {
                if (baiduMap != null) {
                    overlayList.clear();
                    try {
                        baiduMap.clear();
                    } catch (Exception e1) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Fits the camera to the bounds of every managed marker, replacing the zoom level.
         */
        public void zoomToSpan() {
            if (baiduMap != null && overlayList.size() > 0) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (Overlay overlay : overlayList) {
                    if (overlay instanceof Marker) {
                        builder.include(((Marker) overlay).getPosition());
                    }
                }
                baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
            }
        }

    }

    /**
     * Replaced on each setHistoryPositions call. It stays null until the first one runs.
     */
    private MyOverlayManager myOverlayManager;

    @Override
    public void onReceiveLocation(BDLocation location) {
        setDefaultCenter(location.getLatitude(), location.getLongitude());
        if (!hasLoc) {
            moveToDefaultCenter();
        }
    }

    @Override
    public void onConnectHotSpotMessage(String message, int code) {

    }

    @Override
    public void onSnapshotReady(Bitmap pic) {
        setMapViewVisibility(GONE);
        setCoverViewVisibility(VISIBLE);
        mCoverIv.setImageBitmap(pic);
        if(snapshotCallback != null){
            snapshotCallback.onSnapshotReady(pic);
        }
    }

    @Override
    public void onMapLoaded() {
        if (myOverlayManager != null && isFirst) {
            isFirst = false;
            myOverlayManager.addToMap();
            myOverlayManager.zoomToSpan();
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (mapClickAble) {
            if (mSecZoneCallback != null) {
                reverseLatLng(latLng, mSecZoneCallback);
            }
            if(mapOnClickListener != null){
                mapOnClickListener.onMapClick();
            }
        }
    }

    /**
     * onGetAddressStart fires synchronously before the request is sent. The pending pair is
     * overwritten, so only the newest request is answered.
     */
    private void reverseLatLng(LatLng latLng, AddressCallback callback) {
        callback.onGetAddressStart(latLng.latitude, latLng.longitude);
        ReverseGeoCodeOption rgco = new ReverseGeoCodeOption().location(latLng);
        mGeoReversePair = new Pair<LatLng, AddressCallback>(latLng, callback);
        mGeocoder.reverseGeoCode(rgco);
    }

    /**
     * Uses a separate geocoder per call, destroyed after its result, so it never shares the
     * instance's pending slot. Unlike the instance path, it skips onGetAddressStart and returns
     * the address without the semantic description.
     */
    public static void reverseLatLng(Context ctx, final LatLng latLng, final AddressCallback callback) {
        ReverseGeoCodeOption rgco = new ReverseGeoCodeOption().location(latLng);
        final GeoCoder mGeocoder = GeoCoder.newInstance();
        mGeocoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                    callback.onGetAddress(latLng.latitude, latLng.longitude, true, result.getAddress());
                } else {
                    callback.onGetAddress(latLng.latitude, latLng.longitude, false, null);
                }
                mGeocoder.destroy();
            }
        });
        mGeocoder.reverseGeoCode(rgco);
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        return false;
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if (mGeoReversePair != null) {
            final Pair<LatLng, AddressCallback> p = mGeoReversePair;
            mGeoReversePair = null;
            if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                p.second.onGetAddress(p.first.latitude, p.first.longitude, true,
                        result.getAddress() + result.getSematicDescription());
            } else {
                p.second.onGetAddress(p.first.latitude, p.first.longitude, false, null);
            }
        }
    }

    /**
     * onMapClick fires only while setMapClickAble(true) is in effect, after any reverse geocode
     * for the tapped point has been started.
     */
    public interface MapOnClickListener{
        void onMapClick();
    }

}
