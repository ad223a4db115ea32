/*
 * Wraps a Google Maps MapView behind MapInterface so callers can show one holder's position with
 * an avatar marker and accuracy circle, a security zone of a given radius, or a history track of
 * markers with an optional polyline. The host forwards lifecycle calls (onMapCreate, onMapResume,
 * onMapPause, onMapSaveInstanceState, onMapDestroy) to the MapView. Resuming also checks that Play
 * services and the Play Store are installed before initMap binds the GoogleMap and registers
 * listeners. The display methods share mShowInfoMarker, mCircle and the cached avatar icon, and
 * clearMap resets them. Fused location fixes only move the camera while nothing is displayed, and
 * map taps or explicit requests become addresses through the static reverseLatLng.
 */
package com.brasavel.capsule.ui.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderPositionDto;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.ImageUtils;
import com.brasavel.utils.JsonUtil;
import com.brasavel.utils.ScreenUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The view registers itself as its own map-click, info-window, marker-click, camera-change,
 * location and client-connection listener, so every callback lands on this instance and works on
 * its shared fields.
 */
public class GoogleMapView extends MapView implements MapInterface, GoogleMap.OnMapClickListener,
        GoogleMap.OnInfoWindowClickListener, LocationListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraChangeListener {

    /**
     * Interval in milliseconds passed to LocationRequest.setInterval in requestLocationInternal.
     */
    public static final int UPDATE_INTERVAL_IN_MILLISECONDS = 5000;

    /**
     * Passed to setFastestInterval, which bounds how often fused updates may arrive when other
     * requests produce fixes sooner.
     */
    public static final int FAST_INTERVAL_CEILING_IN_MILLISECONDS = 1000;

    /**
     * startDrawbleLine keeps only the first 1000 positions: a 1500-point history draws its line
     * through points 0 to 999 and drops the rest.
     */
    private static final int MAX_POLY_POINTS = 1000;

    public static String GOOGLE_PLAY_STORE_PACKAGE_NAME = "com.android.vending";

    public static String GOOGLE_PLAY_SERVICE_FRAMEWORK_PACKAGE_NAME = "com.google.android.gms";

    /**
     * Loaded once by initBitmapDescriptor. History markers use start for the first position, end
     * for the last, and the gps, wifi or lbs icon by location mode for the points between.
     */
    private BitmapDescriptor lbsDescriptor, gpsDescriptor, wifiDescriptor, biDescriptor, start,
            end;

    /**
     * Read once from getMap() at construction and read again in initMap after MapsInitializer has
     * run. The display methods check it for null and do nothing while it is unset.
     */
    private GoogleMap mGoogleMap = getMap();

    /**
     * The marker whose info window is open: the holder's position or zone marker, or the selected
     * history point. clearMap hides its window and drops the reference.
     */
    private Marker mShowInfoMarker;

    /**
     * Kept so clearMap can remove the accuracy or zone circle explicitly before clearing the map.
     */
    private Circle mCircle;

    /**
     * Avatar icon cache for one holder, compared by reference (==), so a different HolderBean
     * instance for the same holder makes the icon render again.
     */
    private Pair<HolderBean, BitmapDescriptor> mHeadBitmapPair;

    private Pair<LatLng, AddressCallback> mGeoReversePair;

    /**
     * Camera target used when no holder data is shown. It is set by setDefaultCenter and updated
     * on every fused location fix.
     */
    private LatLng mDefaultCenter;

    /**
     * Receives addresses for map taps, but only while mapClickAble is true.
     */
    private AddressCallback mSecZoneCallback;

    /**
     * moveCameraUpdate sets this to false and onCameraChange sets it to true, so the bounds
     * animation runs once for each history load.
     */
    private boolean isMoved = false;

    private boolean mapClickAble = false;

    private boolean isResume = false;

    /**
     * Created lazily in requestLocation and disconnected and nulled in onMapDestroy.
     */
    private GoogleApiClient mLocationClient;

    private Polyline mPolyline;

    /**
     * Collects the markers added for history positions and for the history points selected with
     * setHistoryIndex.
     */
    private List<Marker> mHisMarkerList = new ArrayList<Marker>();

    /**
     * The list last passed to setHistoryPositions. setHistoryIndex and moveCameraUpdate index into
     * it.
     */
    private List<HolderPositionDto> mHisLocList;

    /**
     * Bounds update built by moveCameraUpdate and applied only once, from onCameraChange.
     */
    private CameraUpdate cu;

    /**
     * Set in setHistoryPositions just before that method registers the marker click listener, so
     * onMarkerClick can forward parsed positions to it.
     */
    private HistoryInterface mHistoryInterface;

    /**
     * Icon made from the default avatar when the avatar load fails. Unlike mHeadBitmapPair it is
     * not tied to a holder, so the next call tries the load again.
     */
    private BitmapDescriptor mHeadTmpBitmap;

    /**
     * True while a position, zone or history is shown. onLocationChanged recenters the camera only
     * while this is false.
     */
    private boolean hasLoc;

    /**
     * Inflated once by getMakerView and reused: its avatar view is updated, then the whole view is
     * turned into a bitmap for each marker icon.
     */
    private View mMakerView;

    /**
     * The null check on biDescriptor makes the icon loading happen only once even though initMap
     * runs on every successful resume. It is called after MapsInitializer.initialize because
     * BitmapDescriptorFactory needs the maps library initialized first.
     */
    private void initBitmapDescriptor() {
        if (biDescriptor == null) {
            biDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.skyblue_logo_sohumicroblog);
            lbsDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.logo_googleplus);// 基站定位Bitmap描述信息
            gpsDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.logo_foursquare);// GPS定位Bitmap描述信息
            wifiDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.logo_instagram); // wifi定位
            start = BitmapDescriptorFactory.fromResource(2130838197);// 开始位置图标
            end = BitmapDescriptorFactory.fromResource(R.drawable.icon_phone_normal);
        }

    }

    private void releaseBitmapDescriptor() {
    }

    /**
     * Initializes the maps library and icons, then binds the map with the built-in location layer,
     * zoom controls and my-location button turned off. Exceptions from initialization are printed
     * and swallowed, so getMap is still attempted afterwards.
     */
    private void initMap(Context ctx) {
        try {
            MapsInitializer.initialize(ctx);
            initBitmapDescriptor();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If this is still null, the display methods keep doing nothing until a later resume
        // succeeds.
        mGoogleMap = getMap();
        if (mGoogleMap != null) {
            mGoogleMap.setMyLocationEnabled(false);
            mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
            mGoogleMap.setOnMapClickListener(this);
            mGoogleMap.setOnInfoWindowClickListener(this);
        }
    }

    public GoogleMapView(Context context) {
        super(context);
    }

    /**
     * Assumes the view was created with an Activity context. Any other context makes this cast
     * throw ClassCastException.
     */
    private Activity getActivity() {
        return (Activity) getContext();
    }

    /**
     * Checks for Play services first and the Play Store second, and calls initMap only when both
     * are installed. Otherwise it shows a dialog whose Install button opens the store listing and
     * then finishes the activity.
     */
    private void checkGoogleService() {
        if (!CommonUtils.checkPackage(getContext(), GOOGLE_PLAY_SERVICE_FRAMEWORK_PACKAGE_NAME)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // This dialog is not cancelable, and its key listener consumes Back with a toast. Only
            // the negative button closes it, and that leaves the map uninitialized.
            builder.setMessage("Install Google Service ?");
            builder.setCancelable(false);
            builder.setPositiveButton("Install", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + GOOGLE_PLAY_SERVICE_FRAMEWORK_PACKAGE_NAME));
                    try {
                        getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    getActivity().finish();
                }
            }).setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean ret = false;
                    // Returning true consumes the Back key so the dialog stays open. Every other
                    // key falls through to the default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        ToastUtil.show(getActivity(), "please install google service");
                        ret = true;
                    }
                    return ret;
                }
            });
            builder.setNegativeButton(2131099759, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else if (!CommonUtils.checkPackage(getActivity(), GOOGLE_PLAY_STORE_PACKAGE_NAME)) {
            // The Play Store dialog has no negative button. Its Back handling works the same way,
            // so the map stays uninitialized unless the user installs.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Install Google Store?");
            builder.setCancelable(true);
            builder.setPositiveButton("Install", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + GOOGLE_PLAY_STORE_PACKAGE_NAME));
                    try {
                        getActivity().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    getActivity().finish();
                }
            }).setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean ret = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        ToastUtil.show(getActivity(), "please install google store");
                        ret = true;
                    }
                    return ret;
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            initMap(getActivity());
        }
    }

    /**
     * Zoom 15.5 is the level used by every absolute camera move in this view. The method does
     * nothing until a default center has been set.
     */
    private void moveToDefaultCenter() {
        if (mDefaultCenter != null && mGoogleMap != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder().target(mDefaultCenter)
                    .zoom(15.5f).build();
            mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    @Override
    public void setDefaultCenter(double lat, double lon) {
        // Only stores the point. The camera moves the next time moveToDefaultCenter runs, for
        // example on a fix or on an empty display.
        mDefaultCenter = new LatLng(lat, lon);
    }

    /**
     * Drops the circle and marker references before GoogleMap.clear removes every marker, circle
     * and polyline, so the fields don't point at objects that were already removed.
     */
    private void clearMap() {
        if (mCircle != null) {
            mCircle.remove();
            mCircle = null;
        }
        if (mShowInfoMarker != null) {
            mShowInfoMarker.hideInfoWindow();
            mShowInfoMarker = null;
        }
        if (mGoogleMap != null) {
            mGoogleMap.clear();
        }
    }

    @Override
    public void onMapCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onMapResume() {
        // The MapView resumes first, and then the service check runs initMap again when both
        // packages are present.
        super.onResume();
        checkGoogleService();
        isResume = true;
    }

    @Override
    public void onMapPause() {
        isResume = false;
        super.onPause();
    }

    @Override
    public void onMapDestroy() {
        // Updates are removed before disconnecting because the fused API works only on a connected
        // client. A failure here is printed, so the disconnect and super.onDestroy still run.
        if (mLocationClient != null) {
            try {
                LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mLocationClient.disconnect();
            mLocationClient = null;
        }

        super.onDestroy();
    }

    @Override
    public void onMapSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setMapClickAble(boolean clickAble) {
        this.mapClickAble = clickAble;
    }

    @Override
    public void setMapType(boolean isSatellite) {
        if (mGoogleMap != null) {
            mGoogleMap.setMapType(isSatellite ? GoogleMap.MAP_TYPE_SATELLITE
                    : GoogleMap.MAP_TYPE_NORMAL);
        }
    }

    @Override
    public boolean isSatelliteMap() {
        return mGoogleMap != null && mGoogleMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE;
    }

    @Override
    public void showPosistion(final HolderBean device, final HolderPositionDto data) {
        if (mGoogleMap != null) {
            hasLoc = true;
            if (mHeadBitmapPair != null && mHeadBitmapPair.first == device) {
                showLoc(mHeadBitmapPair.second, data);
            } else {
                CircleImageView mIvhead = (CircleImageView) getMakerView()
                        .findViewById(R.id.pull_to_load_footer_content);
                // A default image chosen by isBoy is set first, so the rendered marker still has
                // an avatar if the load fails.
                if (device.isBoy()) {
                    mIvhead.setImageResource(2130838223);
                } else {
                    mIvhead.setImageResource(2130838224);
                }
                device.showHeadOnImageView(getContext(), mIvhead,
                        new ImageUtils.ImageLoadCallback<ImageView>() {

                            @Override
                            public void onLoadingStarted(String uri, View view) {
                            }

                            @Override
                            public void onLoadCompleted(ImageView v, String uri, Bitmap bmp,
                                    BitmapDisplayConfig config, BitmapLoadFrom from) {
                                // By now the marker view shows the loaded avatar. It is turned
                                // into a bitmap and cached with this holder for later calls.
                                BitmapDescriptor mHeadBitmap = BitmapDescriptorFactory
                                        .fromBitmap(ScreenUtils.getBitmapFromView(mMakerView));
                                mHeadBitmapPair = new Pair<HolderBean, BitmapDescriptor>(device,
                                        mHeadBitmap);
                                showLoc(mHeadBitmapPair.second, data);
                            }

                            @Override
                            public void onLoadFailed(ImageView v, String uri, Drawable d) {
                                // The view still shows the default image set above. This icon is
                                // not cached, so the next call tries to load the avatar again.
                                mHeadTmpBitmap = BitmapDescriptorFactory
                                        .fromBitmap(ScreenUtils.getBitmapFromView(getMakerView()));
                                showLoc(mHeadTmpBitmap, data);
                            }
                        });
            }
        }
    }

    /**
     * Clears the map and adds a marker whose snippet is the position serialized as JSON, which
     * onMarkerClick parses back. It opens the marker's info window, centers the camera at zoom
     * 15.5, and may add a circle.
     */
    private void showLoc(BitmapDescriptor icon, HolderPositionDto data) {
        clearMap();
        LatLng latLng = new LatLng(data.getLatitude(), data.getLongitude());
        MarkerOptions options = new MarkerOptions().position(latLng)
                .snippet(JsonUtil.toJson(data)).icon(icon);
        mShowInfoMarker = mGoogleMap.addMarker(options);

        mShowInfoMarker.showInfoWindow();
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(data.getLatitude(), data.getLongitude())).zoom(15.5f).build();
        mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        // The circle uses the reported radius in meters when it is nonzero. Otherwise it is a
        // fixed 250 m when the location mode is "1", and no circle is drawn in any other case.
        // Example: radius 0 with mode "1" gives a 250 m circle, and radius 80 gives an 80 m circle
        // whatever the mode is.
        if (data.getRadius() != 0) {
            // HSVToColor with alpha 20 of 255, hue 220 and full saturation and value gives a
            // faint, mostly transparent blue fill inside the opaque stroke.
            mCircle = mGoogleMap.addCircle(new CircleOptions().center(latLng)
                    .radius(data.getRadius()).strokeWidth(2).strokeColor(0xff02A3EC)
                    .fillColor(Color.HSVToColor(20, new float[] { 220, 1, 1 })));
        } else if (data.getLocationMode().equals("1")) {
            mCircle = mGoogleMap.addCircle(new CircleOptions().center(latLng).radius(250)
                    .strokeWidth(2).strokeColor(0xff02A3EC)
                    .fillColor(Color.HSVToColor(20, new float[] { 220, 1, 1 })));
        }

    }

    @Override
    public void requestLocation() {
        if (mLocationClient == null) {
            mLocationClient = new GoogleApiClient.Builder(getContext())
                    .addApi(LocationServices.API).addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();
        }
        if (mLocationClient.isConnected()) {
            requestLocationInternal();
        } else {
            mLocationClient.connect();
        }
    }

    @Override
    public void clear() {
        if (mGoogleMap != null) {
            mGoogleMap.clear();
        }
    }

    /**
     * Does nothing unless the client is connected. The request uses low-power priority with a 5000
     * ms interval and a 1000 ms fastest interval, and failures are printed.
     */
    private void requestLocationInternal() {
        if (mLocationClient != null && mLocationClient.isConnected()) {
            LocationRequest request = LocationRequest.create();
            request.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
            request.setPriority(LocationRequest.PRIORITY_LOW_POWER);
            request.setFastestInterval(FAST_INTERVAL_CEILING_IN_MILLISECONDS);
            try {
                LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, request,
                        this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one polyline from at most MAX_POLY_POINTS positions, in list order, replacing any
     * line drawn earlier. The width is 5 pixels and the color comes from a color resource.
     */
    private void startDrawbleLine(List<HolderPositionDto> list) {
        List<LatLng> points = new ArrayList<LatLng>();
        for (int i = 0; i < list.size() && i < MAX_POLY_POINTS; i++) {
            points.add(new LatLng(list.get(i).getLatitude(), list.get(i).getLongitude()));
        }
        PolylineOptions mPolylineOptions = new PolylineOptions()
                .color(getResources().getColor(R.color.menu_top_color))
                .width(5);
        mPolylineOptions.addAll(points);
        if (mPolyline != null) {
            mPolyline.remove();
        }
        mPolyline = mGoogleMap.addPolyline(mPolylineOptions);
    }

    @Override
    public void setHistoryPositionsLine(List<HolderPositionDto> list, boolean isLine) {
        // When isLine is false the list is ignored and only the existing line is removed.
        if (isLine) {
            startDrawbleLine(list);
        } else {
            if (this.mPolyline != null) {
                mPolyline.remove();
            }
        }
    }

    /**
     * Returns the cached icon when the same holder instance is passed. Otherwise it starts the
     * avatar load and returns a bitmap of the marker view as it is right after that call. A later
     * successful load caches the new icon and swaps it onto mShowInfoMarker in place, while a
     * failed load leaves the marker's current icon.
     */
    private BitmapDescriptor initGetBitmap(final HolderBean holder) {
        if (mHeadBitmapPair == null || mHeadBitmapPair.first != holder) {
            CircleImageView mIvhead = (CircleImageView) getMakerView()
                    .findViewById(R.id.pull_to_load_footer_content);
            if (holder.isBoy()) {
                mIvhead.setImageResource(2130838223);
            } else {
                mIvhead.setImageResource(2130838224);
            }
            holder.showHeadOnImageView(getContext(), mIvhead, new ImageUtils.ImageLoadCallback<ImageView>() {

                @Override
                public void onLoadingStarted(String uri, View view) {
                }

                @Override
                public void onLoadFailed(ImageView v, String uri, Drawable d) {
                }

                @Override
                public void onLoadCompleted(ImageView v, String uri, Bitmap bmp,
                        BitmapDisplayConfig config, BitmapLoadFrom from) {
                    if (mShowInfoMarker != null) {
                        mHeadBitmapPair = new Pair<HolderBean, BitmapDescriptor>(holder,
                                BitmapDescriptorFactory
                                        .fromBitmap(ScreenUtils.getBitmapFromView(mMakerView)));
                        if (mShowInfoMarker != null) {
                            mShowInfoMarker.setIcon(mHeadBitmapPair.second);
                        }
                    }
                }
            });
            return BitmapDescriptorFactory.fromBitmap(ScreenUtils.getBitmapFromView(mMakerView));
        } else {
            return mHeadBitmapPair.second;
        }
    }

    @Override
    public void showSecurityZone(HolderBean holder, double lat, double lon, double radius,
            boolean ani) {
        if (mGoogleMap != null) {
            clearMap();
            if (lat == 0 && lon == 0) {
                hasLoc = false;
                moveToDefaultCenter();
                return;
            } else {
                hasLoc = true;
                LatLng latLng = new LatLng(lat, lon);
                BitmapDescriptor mHeadBitmap = initGetBitmap(holder);

                MarkerOptions options = new MarkerOptions().position(latLng).icon(mHeadBitmap);
                mShowInfoMarker = mGoogleMap.addMarker(options);
                mCircle = mGoogleMap.addCircle(new CircleOptions().center(latLng).radius(radius)
                        .strokeWidth(2).strokeColor(0xff02A3EC)
                        .fillColor(Color.HSVToColor(20, new float[] { 220, 1, 1 })));

                mShowInfoMarker.showInfoWindow();
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(lat, lon)).zoom(15.5f).build();
                if (ani) {
                    mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                } else {
                    mGoogleMap
                            .animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            }
        }
    }

    @Override
    public void setAddressCallback(AddressCallback callback) {
        mSecZoneCallback = callback;
    }

    @Override
    public void moveToCenter(double lat, double lon) {
    }

    @Override
    public void getAddressAsync(double latitude, double longitude, AddressCallback cb) {
        // Delegates to the static reverseLatLng using this view's context for the locale.
        reverseLatLng(getContext(), new LatLng(latitude, longitude), cb);
    }

    @Override
    public void setHistoryPositions(final HolderBean holder, final List<HolderPositionDto> localPositions, boolean isHisLine,HistoryInterface hi) {
        if (mGoogleMap != null) {
            mHistoryInterface=hi;
            clearMap();
            this.mHisLocList = localPositions;
            if (localPositions.size() > 0) {
                hasLoc = true;
                // The runnable is posted, so it runs on a later UI-thread turn after this method
                // has finished adding markers and moving the camera.
                post(new Runnable() {
                    @Override
                    public void run() {
                        moveCameraUpdate();
                    }
                });

                for (int i = 0; i < localPositions.size(); i++) {
                    HolderPositionDto po = localPositions.get(i);
                    LatLng latLng = new LatLng(po.getLatitude(), po.getLongitude());
                    Marker mHisMarker = null;
                    // The last-index test comes before the first-index test, so a single-position
                    // list gets the end icon. Example: three positions get start, the mode icon,
                    // and end.
                    if (i == localPositions.size() - 1) {
                        mHisMarker = mGoogleMap.addMarker(new MarkerOptions().position(latLng)
                                .snippet(JsonUtil.toJson(po)).icon(end));
                    } else if (i == 0) {
                        mHisMarker = mGoogleMap.addMarker(new MarkerOptions().position(latLng)
                                .snippet(JsonUtil.toJson(po)).icon(start));
                    } else {
                        BitmapDescriptor bd;
                        // Mode 0 uses the GPS icon and mode 2 the wifi icon. Any other value,
                        // including the fallback 1 passed here, uses the base-station icon.
                        int locMode = StringUtil.toInt(po.getLocationMode(), 1);
                        switch (locMode) {
                        case 0:
                            bd = gpsDescriptor;
                            break;
                        case 2:
                            bd = wifiDescriptor;
                            break;
                        default:
                            bd = lbsDescriptor;
                            break;
                        }
                        mHisMarker = mGoogleMap.addMarker(new MarkerOptions().position(latLng)
                                .snippet(JsonUtil.toJson(po)).icon(bd));
                    }
                    mHisMarkerList.add(mHisMarker);
                }
                HolderPositionDto lPoint = localPositions.get(localPositions.size() - 1);
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(lPoint.getLatitude(), lPoint.getLongitude())).zoom(15.5f)
                        .build();
                mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                if (isHisLine && localPositions.size() > 1) {
                    startDrawbleLine(localPositions);
                }
                // Marker clicks are routed only after a history load. Until then the map uses its
                // default marker handling.
                mGoogleMap.setOnMarkerClickListener(this);
            } else {
                moveToDefaultCenter();
            }
        }
    }

    /**
     * Builds bounds that include every stored position, with 25 px padding. It then resets isMoved
     * and registers the camera listener, so the next camera change animates to show the whole
     * track once.
     */
    private void moveCameraUpdate() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < mHisLocList.size(); i++) {
            HolderPositionDto position = mHisLocList.get(i);
            LatLng latlng = new LatLng(position.getLatitude(), position.getLongitude());
            builder.include(latlng);
        }
        LatLngBounds bounds = builder.build();
        int padding = 25;
        cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        isMoved = false;
        mGoogleMap.setOnCameraChangeListener(this);
    }

    @Override
    public void setHistoryIndex(HolderBean holder, int index) {
        if (mGoogleMap != null) {
            if (mShowInfoMarker != null) {
                mShowInfoMarker.remove();
                mShowInfoMarker = null;
            }
            if (mHisLocList != null) {
                if (index < mHisLocList.size()) {
                    LatLng latLng = new LatLng(mHisLocList.get(index).getLatitude(), mHisLocList
                            .get(index).getLongitude());
                    BitmapDescriptor mHeadBitmap = initGetBitmap(holder);
                    mShowInfoMarker = mGoogleMap.addMarker(new MarkerOptions().position(latLng)
                            .snippet(JsonUtil.toJson(mHisLocList.get(index)))
                            .icon(mHeadBitmap));
                    mHisMarkerList.add(mShowInfoMarker);
                    CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng)
                            .zoom(mGoogleMap.getCameraPosition().zoom).build();
                    mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    mShowInfoMarker.showInfoWindow();
                } else {
                    LatLng latLng = new LatLng(mHisLocList.get(mHisLocList.size() - 1).getLatitude(), mHisLocList
                            .get(mHisLocList.size() - 1).getLongitude());
                    BitmapDescriptor mHeadBitmap = initGetBitmap(holder);
                    mShowInfoMarker = mGoogleMap
                            .addMarker(new MarkerOptions()
                                    .position(latLng)
                                    .snippet(
                                            JsonUtil.toJson(mHisLocList.get(mHisLocList.size() - 1)))
                                    .icon(mHeadBitmap));
                    mHisMarkerList.add(mShowInfoMarker);
                    CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng)
                            .zoom(mGoogleMap.getCameraPosition().zoom).build();
                    mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    mShowInfoMarker.showInfoWindow();
                }
            }
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Position markers carry a HolderPositionDto snippet; markers without one are not routed.
        // Returning false keeps the map's default handling: show the info window and center on
        // the marker.
        if (marker.getSnippet() == null) {
            return false;
        }
        // The snippet is the JSON written by showLoc or the history methods, so it parses back
        // into a new HolderPositionDto.
        HolderPositionDto holderPositionDto = JsonUtil.toBean(marker.getSnippet(),
                HolderPositionDto.class);
        mHistoryInterface.onClickPos(holderPositionDto);
        return false;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (!isMoved) {
            mGoogleMap.animateCamera(cu);
            isMoved = true;
        }
    }

    @Override
    public void onMapClick(LatLng latlon) {
        // Taps resolve to an address only when the caller has enabled map clicks and set a
        // callback.
        if (mapClickAble && mSecZoneCallback != null) {
            reverseLatLng(getContext(), latlon, mSecZoneCallback);
        }
    }

    /**
     * Static so it can be called without a map. It calls onGetAddressStart synchronously, then
     * asks the address service in the locale's language code, which becomes zh-Hans when it equals
     * CN in any case. Failures, empty results and parse errors all report (0, 0, false, null), and
     * success reports the original coordinates.
     */
    public static void reverseLatLng(Context ctx, final LatLng latlon,
            final AddressCallback mSecZoneCallback) {
        mSecZoneCallback.onGetAddressStart(latlon.latitude, latlon.longitude);
        String language = ctx.getResources().getConfiguration().locale.getLanguage();
        if (language.toUpperCase().equals("CN"))
            language = "zh-Hans";

        // The unchanged language is sent with the request, while this lowercased copy is used only
        // to decide whether the address gets trimmed.
        final String languageStr = language.toLowerCase();
        SWHttpApi.queryAddressFromGoogle(new BaseApi.Callback() {

            @Override
            public void onFailure(HttpException he, ApiEnum apiInt, Object tag) {
                mSecZoneCallback.onGetAddress(0, 0, false, null);
            }

            @Override
            public void onSuccess(Object result, ApiEnum apiInt, Object tag) {
                try {
                    JSONArray array = new JSONObject((String) result).getJSONArray("results");
                    if (array.length() > 0) {
                        JSONObject jsonObject = array.getJSONObject(0);
                        String address = jsonObject.optString("formatted_address");
                        // Drop the last address component
                        if (languageStr.equals("zh-hans") || languageStr.equals("en")) {
                            // The last ", " marks the final component. Example: "1 Main St,
                            // Springfield, IL 62701, USA" becomes "1 Main St, Springfield, IL
                            // 62701". With no comma, spaces after colons are removed and the text
                            // is cut at the last space, so "A: B C" becomes "A:B C" and then
                            // "A:B".
                            int index = address.lastIndexOf(", ");
                            if (index == -1) {
                                address = address.replace(": ", ":");
                                index = address.lastIndexOf(" ");
                            }
                            if (index != -1) {
                                address = address.substring(0, index);
                            }
                        }
                        mSecZoneCallback.onGetAddress(latlon.latitude, latlon.longitude, true,
                                address);
                    } else {
                        mSecZoneCallback.onGetAddress(0, 0, false, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mSecZoneCallback.onGetAddress(0, 0, false, null);
                }
            }
        }, language, latlon.latitude, latlon.longitude);

    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Runs after the connect() started in requestLocation succeeds, and issues the deferred
        // update request.
        requestLocationInternal();
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every fix updates the fallback center, but the camera moves only while no holder data is
        // shown, so live fixes don't pull the view away from a displayed position.
        setDefaultCenter(location.getLatitude(), location.getLongitude());
        if (!hasLoc) {
            moveToDefaultCenter();
        }
    }

    /**
     * Inflated once with no parent, so the root's layout params are ignored. The avatar inside is
     * found by its resource id and cast to CircleImageView by the callers.
     */
    public View getMakerView() {
        if (mMakerView == null) {
            mMakerView = LayoutInflater.from(getContext()).inflate(R.layout.map_head_icon, null);
        }
        return mMakerView;
    }

}
