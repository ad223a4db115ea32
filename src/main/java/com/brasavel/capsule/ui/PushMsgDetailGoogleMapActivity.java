/*
 * Shows one point on a Google map with its address. onCreate reads the integer "latitude" and
 * "longitude" extras. initMap gets the map from the injected MapView. addMarkersToMap divides both
 * values by one million to get degrees, places a marker, moves the camera there and asks
 * CommonUtils.queryAddressByPoi to fill tvPosition. Each lifecycle callback is passed on to the
 * MapView so it can run its own rendering and state.
 */
package com.brasavel.capsule.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.MyBaseActivity;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.CommonUtils;

/**
 * GoogleMap map页面
 */
public class PushMsgDetailGoogleMapActivity extends MyBaseActivity {

    GoogleMap googleMap;
    private int latitude;
    private int longitude;

    /**
     * Injected by ViewUtils.inject from the layout; every lifecycle forward below uses this view.
     */
    @ViewInject(R.id.mapview)
    private MapView mMapView;
    @ViewInject(R.id.position_text)
    private TextView tvPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_push_msg_detail_google_map);
        ViewUtils.inject(this);
        // The MapView must receive onCreate before initMap calls getMap on it, so this line has to
        // stay ahead of initMap().
        mMapView.onCreate(savedInstanceState);
        // getExtras() must not be null here. A missing key makes getInt return 0, which puts the
        // point at zero degrees.
        longitude = this.getIntent().getExtras().getInt("longitude");
        latitude = this.getIntent().getExtras().getInt("latitude");
        initMap();
    }

    private void initMap() {
        // googleMap starts null, so the first call takes it from the view. A later call would
        // reuse it.
        if (googleMap == null) {
            googleMap = mMapView.getMap();
            try {
                // If Play services are unavailable, the exception is only printed and the map
                // setup below still runs.
                MapsInitializer.initialize(this);
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            }
        }
        // This hides only the zoom buttons; gesture settings are left as they are.
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        addMarkersToMap();
    }


    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view writes its state into the same bundle that a recreated activity later
        // passes to mMapView.onCreate.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Only the back button is bound to this handler.
     */
    @OnClick(value = R.id.button_back)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back: {
                onBackPressed();
            }
            break;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    private void addMarkersToMap() {
        // Example: an extra of 31230416 becomes 31.230416 degrees.
        double lat = latitude / 1000000.0;
        double lon = longitude / 1000000.0;
        BitmapDescriptor biDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.new_position_icon);
        googleMap.addMarker(new MarkerOptions().position(new LatLng(lat, lon)).icon(biDescriptor));
        // Centred on the marker at zoom 15.5, facing north, tilted 25 degrees.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(lat, lon)).zoom(15.5f).bearing(0).tilt(25).build();
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        // The address text is looked up in App.language and written into tvPosition by
        // CommonUtils.
        CommonUtils.queryAddressByPoi(this, lat, lon, App.language, tvPosition);
    }
}
