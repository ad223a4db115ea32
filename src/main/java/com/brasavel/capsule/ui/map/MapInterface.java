/*
 * Contract for the map widget that MapFrag drives through BaiduMapView: lifecycle calls forwarded
 * from the host fragment, display settings, markers for the current position, history and a
 * security zone, and asynchronous address lookup. Results that take time come back through the
 * nested callback interfaces.
 */
package com.brasavel.capsule.ui.map;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderPositionDto;

import java.util.List;

public interface MapInterface {

	/**
	 * This method and the next four mirror the host fragment's lifecycle and are called from the
	 * matching fragment methods.
	 */
	void onMapCreate(Bundle savedInstanceState);
	
	void onMapPause();
	
	void onMapResume();
	
	void onMapSaveInstanceState(Bundle outState);
	
	void onMapDestroy();
	
	void showScaleControl(boolean show);
	
	void setMapClickAble(boolean isClick);
	
	boolean isSatelliteMap();
	
	/**
	 * MapFrag passes true to switch to satellite and false to return to the normal map, matching
	 * what isSatelliteMap reports.
	 */
	void setMapType(boolean normalTypeOrSatellite);
	
	void showZoomControls(boolean visible);
	
	void setCoverViewVisibility(int v);
	
	void setMapViewVisibility(int v);
	
	void setMapOnClickListener(BaiduMapView.MapOnClickListener l);
	
	void setDefaultCenter(double latitude, double longitude);
	
	void setAddressCallback(AddressCallback cb);
	
	void requestLocation();

	void moveToCenter(double latitude, double longitude);

	void getAddressAsync(double latitude, double longitude, AddressCallback l);
	
	void showPosistionWithoutRadius(HolderBean holder, HolderPositionDto locations);
	
	void showPosistion(HolderBean holder, HolderPositionDto locations);
	
	void showSecurityZone(HolderBean holder, double lat,
			double lon, double radius, boolean fitToZone);
	
	void setHistoryPositions(HolderBean holder, List<HolderPositionDto> locations,
			boolean clearFirst, HistoryInterface listener);
	
	void setHistoryPositionsLine(HolderBean holder, List<HolderPositionDto> locations,
			boolean clearFirst);
	
	void setHistoryIndex(HolderBean holder, int index);
	
	/**
	 * MapFrag calls this before showing another holder's data and when no position exists.
	 */
	void clear();
	
	void snapshot();
	
	void snapshot(SnapshotCallback cb);
	
	public interface HistoryInterface {
		
		void onClickPos(HolderPositionDto posDto);
	}
	
	public interface SnapshotCallback {

		void onSnapshotReady(Bitmap bitmap);

	}
	
	public interface AddressCallback {

		void onGetAddress(double latitude, double longitude,
				boolean isTransing, String address);
		
		void onGetAddressStart(double latitude, double longitude);
		
	}
}
