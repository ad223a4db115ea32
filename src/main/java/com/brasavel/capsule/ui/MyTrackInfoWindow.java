/*
 * Baidu map info window that inflates map_pop_view as its view and keeps a marker drawable chosen
 * from the current holder's sex. The constructor hands its arguments to InfoWindow, then inflates
 * myView through the context cast to an Activity, then calls getOnBitmap.
 */
package com.brasavel.capsule.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.json.HolderPositionDto;
import com.brasavel.capsule.ui.slidingmenu.fragment.HomeFragment;
import com.brasavel.capsule.utils.App;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MyTrackInfoWindow extends InfoWindow {
	private Context context;
	private LinearLayout ll_content;
	public  View myView;
	private MapView mapView;
	private HomeFragment fragment;
	TextView tvAddress;
	ProgressBar progressBar;
	DecimalFormat df=new DecimalFormat("#.#"); 
	private List<HolderPositionDto> mList = new ArrayList<HolderPositionDto>();
	/**
	 * Pixel height of the decoded new_position_icon_max_g bitmap.
	 */
	int maxHeight = BitmapFactory.decodeResource(context.getResources(), R.drawable.new_position_icon_max_g).getHeight();
	Drawable drawable;
	
	public MyTrackInfoWindow(BitmapDescriptor bg, LatLng position,
			int yOffset, OnInfoWindowClickListener listener) {
		super(bg, position, yOffset, listener);
		// myView is only inflated while it is still null, and it is made visible.
		if(myView == null) {
			myView =((Activity)context).getLayoutInflater().inflate(R.layout.map_pop_view, null);
			myView.setVisibility(View.VISIBLE);
		}
		drawable=getOnBitmap();
	}
	/**
	 * A null sex or "male" selects new_position_icon_max_g; any other value selects
	 * new_position_icon_max_m. The chosen bitmap is wrapped in a BitmapDrawable.
	 */
	private Drawable getOnBitmap() {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.new_position_icon_max_g);
		Bitmap onbit;
		String gender = App.getHolder(context).getSex();
		if(gender == null || gender.equals("male")) {
			onbit = BitmapFactory.decodeResource(context.getResources(), R.drawable.new_position_icon_max_g);
		} else {
			onbit = BitmapFactory.decodeResource(context.getResources(), R.drawable.new_position_icon_max_m);
		}
		
		Drawable d = new BitmapDrawable(onbit);
		return d;
	}
}
