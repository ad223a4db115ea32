/*
 * Shows map markers for a list of stored positions and, when one is tapped, pops an info window
 * for that position. The base manager draws whatever getOverlayOptions returns, which is the list
 * handed in through setData. setData also supplies the positions matched to markers by z-index and
 * the two vertical offsets. onMarkerClick uses the z-index to pick a position, builds its view
 * with showInfo, and shows that view above the marker.
 */
package com.brasavel.capsule.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.json.HolderPositionDto;
import com.brasavel.capsule.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class MyOverlayManager extends OverlayManager{
	/**
	 * Default vertical offset in pixels for the first and last markers, used until setData
	 * replaces it.
	 */
	int sheight=50;
	/**
	 * Default vertical offset for every marker between the first and last.
	 */
	int mheight=30;
	BaiduMap mBaiduMap;
	
	/**
	 * Starts empty, so until setData is called the base manager has no overlays to draw.
	 */
	private List<OverlayOptions> optionsList=new ArrayList<OverlayOptions>();
	List<HolderPositionDto> localPositions=new ArrayList<HolderPositionDto>();
	Context context;
	public MyOverlayManager(BaiduMap baiduMap,Context context) {
		super(baiduMap);
		this.context=context;
		mBaiduMap=baiduMap;
	}
	@Override
	public List<OverlayOptions> getOverlayOptions() {
		return optionsList;
	}
	/**
	 * Replaces all four values at once. The positions list must be in the same order as the marker
	 * z-indexes, because onMarkerClick uses a z-index as a list index.
	 */
	public void setData(List<OverlayOptions> optionsList,List<HolderPositionDto> localPositions,int sheight,int mheight){
		this.optionsList=optionsList;
		this.localPositions=localPositions;
		this.sheight=sheight;
		this.mheight=mheight;
	}
	@Override
	public boolean onMarkerClick(Marker marker) {
		InfoWindow infoWindow;
		// With no positions, taps are ignored and no info window appears.
		if (localPositions==null||localPositions.size()<=0) {
			return false;
		}
		// The z-index doubles as the list index. A marker whose z-index is past the end of the
		// list opens no window.
		if (marker.getZIndex()<localPositions.size()) {
			HolderPositionDto dto=localPositions.get(localPositions.size()-1);
			LatLng mLatLng=marker.getPosition();
			// The first and last markers get the larger offset. For example, with 5 positions,
			// z-index 0 or 4 uses sheight (50 by default) and z-index 2 uses mheight (30). The
			// offset is negated so the window sits above the marker.
			if(marker.getZIndex()==0||marker.getZIndex()==localPositions.size()-1){
				infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(showInfo(localPositions.get(marker.getZIndex()))), mLatLng, -sheight, null); 
			}else {
				infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(showInfo(localPositions.get(marker.getZIndex()))), mLatLng, -mheight, null); 
			}
			
			mBaiduMap.showInfoWindow(infoWindow);//显示此infoWindow
		}
		
		return false;
	}

	
	/**
	 * Inflates a new popup view on each call and fills in the location-mode icon and label, the
	 * date, a battery icon and the address.
	 */
	public View showInfo(HolderPositionDto data){
		View view=LayoutInflater.from(context).inflate(R.layout.map_pop_view, null);
		TextView tvAddress=(TextView)view.findViewById(R.id.map_pop_view_name);
		LinearLayout layout=(LinearLayout)view.findViewById(R.id.ll_content);
		TextView tvDate=(TextView)view.findViewById(R.id.map_pop_view_date);
		ImageView btnType=(ImageView)view.findViewById(R.id.location_type);
		ImageView electric=(ImageView)view.findViewById(R.id.pop_electric_image);
		TextView tv_jingdu=(TextView)view.findViewById(R.id.tv_jingdu);
		// Mode "0" shows the GPS icon and one label. Any other mode shows the Wi-Fi icon and the
		// other label.
		if (data.getLocationMode().equals("0")) {
			btnType.setImageDrawable(context.getResources().getDrawable(R.drawable.gps_icon));
			tv_jingdu.setText(R.string.location_jqdw);
		}else {
			btnType.setImageDrawable(context.getResources().getDrawable(R.drawable.wifi_icon));
			tv_jingdu.setText(R.string.location_mhdw);
		}

		CommonUtils.setTextView(tvDate, data.getDate(), context);
		int value = data.getElectric();
		// Maps the battery value to ten icons, one per band of 10 with inclusive upper bounds. For
		// example, 35 falls in 31–40 and gets charge_4. Values below 0 or above 100 fall through
		// to charge_10.
		if (value >= 0 && value <= 10) {
			electric.setImageResource(R.drawable.charge_1);
		} else if (value > 10 && value <= 20) {
			electric.setImageResource(R.drawable.charge_2);
		} else if (value > 20 && value <= 30) {
			electric.setImageResource(R.drawable.charge_3);
		} else if (value > 30 && value <= 40) {
			electric.setImageResource(R.drawable.charge_4);
		} else if (value > 40 && value <= 50) {
			electric.setImageResource(R.drawable.charge_5);
		} else if (value > 50 && value <= 60) {
			electric.setImageResource(R.drawable.charge_6);
		} else if (value > 60 && value <= 70) {
			electric.setImageResource(R.drawable.charge_7);
		} else if (value > 70 && value <= 80) {
			electric.setImageResource(R.drawable.charge_8);
		} else if (value > 80 && value <= 90) {
			electric.setImageResource(R.drawable.charge_9);
		} else if (value > 90 && value <= 100) {
			electric.setImageResource(R.drawable.charge_10);
		}else {
			electric.setImageResource(R.drawable.charge_10);
		}
		tvAddress.setText(data.getAddress());
		return view;
		
		
		
	}
	
}
