package com.brasavel.capsule.ui;

import android.os.Bundle;

import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.ui.map.NewMapFrag;

/**
 * The holder's position on the whole screen, opened from the home tab's map: the full map with its
 * map-type, call, locate-now and navigation buttons.
 */
public class LocationActivity extends BaseActivity {
    private NewMapFrag mMapFrag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_location, R.string.location_title);
        User user = (User) getIntent().getSerializableExtra("current_user");
        HolderBean holder = (HolderBean) getIntent().getSerializableExtra("current_holder");
        if (holder != null) {
            setTitle(holder.getHolderName());
        }
        mMapFrag = (NewMapFrag) getSupportFragmentManager().findFragmentById(R.id.location_map_frame);
        if (mMapFrag == null) {
            mMapFrag = NewMapFrag.newInstance(holder, user, false);
            getSupportFragmentManager().beginTransaction().add(R.id.location_map_frame, mMapFrag).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapFrag.setViewVisibleHint(true);
    }

    @Override
    protected void onPause() {
        mMapFrag.setViewVisibleHint(false);
        super.onPause();
    }
}
