/*
 * Shows one point on a Baidu map and fills in its reverse-geocoded address. onCreate reads the
 * integer "latitude" and "longitude" extras. initMap sets zoom 17.5 and creates a GeoCoder with
 * this activity as its listener. If both coordinates are non-zero, getAddressInfo centres the map,
 * starts a reverse geocode and adds a marker. The asynchronous answer arrives in
 * onGetReverseGeoCodeResult, which writes the address into tvPosition. mapView and mMapView refer
 * to the same view id: one is injected and one is found by findViewById.
 */
package com.brasavel.capsule.ui;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.MyBaseActivity;
import com.brasavel.capsule.utils.App;

/**
 * push 消息详情地图 activity
 */
public class PushMsgDetailMapActivity extends MyBaseActivity implements OnGetGeoCoderResultListener {

    @ViewInject(R.id.mapview)
    private MapView mapView;
    @ViewInject(R.id.position_text)
    private TextView tvPosition;

    private int latitude;
    private int longitude;

    public int[] widthHeight;

    /**
     * Created in initMap and destroyed in onDestroy; the geocode results come back through this
     * activity's listener methods.
     */
    GeoCoder mSearch = null; // 搜索模块，也可去掉地图模块独立使用

    BaiduMap mBaiduMap = null;
    MapView mMapView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_push_msg_detail_map);
        ViewUtils.inject(this);
        Bundle bundle = this.getIntent().getExtras();
        longitude = bundle.getInt("longitude");
        latitude = bundle.getInt("latitude");
        initMap();
    }

    private void initMap() {
        // This looks up the same view that ViewUtils injected into mapView. The lifecycle forwards
        // and getMap go through this reference.
        mMapView = (MapView) this.findViewById(R.id.mapview);
        mBaiduMap = mMapView.getMap();
        mapView.showZoomControls(false);

        // 初始化搜索模块，注册事件监听
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        float zoom = 17.5f;
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(zoom).build()));
        // A zero on either axis counts as no position. In that case there is no centring, marker
        // or address, and the map keeps its default centre at zoom 17.5.
        if (longitude != 0 && latitude != 0) {
            getAddressInfo();
        }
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
        // The geocoder is released together with the map view before the activity itself is torn
        // down.
        mMapView.onDestroy();
        mSearch.destroy();
        super.onDestroy();
    }

    /**
     * Five ids are bound here, but only button_back has a case. Clicks on the others fall out of
     * the switch and do nothing.
     */
    @OnClick(value = {R.id.button_back, R.id.header_addpeople, R.id.header_about, R.id.header_set_about, R.id.header_available_map})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back: {
                onBackPressed();
            }
            break;
        }
    }

    private void getAddressInfo() {
        // 反Geo搜索
        LatLng ptCenter = new LatLng(latitude / 1E06, longitude / 1E06);
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(ptCenter);
        mBaiduMap.setMapStatus(mapStatusUpdate);

        // The search returns at once. Its result is delivered later to onGetReverseGeoCodeResult
        // because the listener was set in initMap.
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
        // 准备 marker 的图片
        MarkerOptions options = new MarkerOptions().position(ptCenter).icon(getOnBitmap()).zIndex(0).draggable(true);
        mBaiduMap.addOverlay(options);
    }

    private BitmapDescriptor getOnBitmap() {
        BitmapFactory.decodeResource(getResources(),
                R.drawable.new_position_icon_max_g);
        BitmapDescriptor gpsBitmap;
        // A null or "male" value selects the _g icon; any other value selects the _m icon.
        String sex = App.getHolder(this).getSex();
        if (sex == null || sex.equals("male")) {
            gpsBitmap = BitmapDescriptorFactory.
                    fromResource(R.drawable.new_position_icon_max_g);
        } else {
            gpsBitmap = BitmapDescriptorFactory.
                    fromResource(R.drawable.new_position_icon_max_m);
        }
        return gpsBitmap;
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        // Forward geocoding is never requested, so there is nothing to handle here.
        return;
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // On a null result or any error code, tvPosition keeps whatever text it already had.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            return;
        }
        tvPosition.setText(result.getAddress());
    }
}
