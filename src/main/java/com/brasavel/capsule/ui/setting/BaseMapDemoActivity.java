package com.brasavel.capsule.ui.setting;

import android.os.Bundle;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;

/**
 * Shows the map of a downloaded offline city around the point of the extras "x" (longitude) and
 * "y" (latitude).
 */
public class BaseMapDemoActivity extends BaseActivity {

    private MapView mMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_base_map_demo, R.string.view_map, true);
        mMapView = (MapView) findViewById(R.id.bmapView);
        LatLng point = new LatLng(getIntent().getDoubleExtra("y", 0), getIntent().getDoubleExtra("x", 0));
        mMapView.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder().target(point).zoom(12).build()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }
}
