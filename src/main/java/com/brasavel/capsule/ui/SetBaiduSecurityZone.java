/*
 * Lets a user choose a circular zone on a Baidu map, a center point plus a radius, and hands it to
 * SecurityZoneInfoActivity. onCreate builds the location client, injects views, then runs initMap,
 * initLocation and setListen. When the intent carries extras, the screen opens in edit mode,
 * preloaded with the stored radius, coordinates and address. Location fixes, map taps and chosen
 * search suggestions all end in drawing the circle and reverse geocoding the point. Reverse
 * geocoding results refresh the position text, and a set of boolean flags decides which source may
 * overwrite it.
 */
package com.brasavel.capsule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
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
import com.brasavel.capsule.bean.AutoCompeliteSearchData;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.ui.adapter.TrafficBusRouteEditAdapter;
import com.brasavel.capsule.ui.widget.ZProgressHUD;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.LocalPrefs;
import com.brasavel.capsule.utils.WebUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetBaiduSecurityZone extends MyBaseActivity implements BaseApi.Callback,
		OnGetGeoCoderResultListener,BaiduMap.OnMapLoadedCallback {

	/**
	 * Static, so a radius read from one set of extras stays for later instances in the same
	 * process; it only feeds the distance label in onCreate.
	 */
	private static int DEFAULT_RADIUS = 500;
	/**
	 * currentSearchType starts at address and becomes SEARCH_TYPE_GEOPOINT once a suggestion is
	 * picked; it is never set back, so every later reverse geocode result also moves the map.
	 */
	public static int SEARCH_TYPE_ADDRESS = 0;
	public static int SEARCH_TYPE_GEOPOINT = 1;

	private AutoCompleteTextView etCurrent;
	private List<AutoCompeliteSearchData> mList;
	private String cityCode;
	private String city;

	@ViewInject(R.id.mapview)
	private MapView mapView;

	@ViewInject(R.id.set_security_seekbar)
	private SeekBar seekBar;

	LocationClient locationClient;
	GeofenceClient geofenceClient;

	@ViewInject(R.id.set_security_add_button)
	private Button btnAdd;

	@ViewInject(R.id.set_security_decrease_button)
	private Button btnDecrease;

	@ViewInject(R.id.near_button)
	private Button btnSet;

	@ViewInject(R.id.button_location)
	private Button btnLocation;

	@ViewInject(R.id.set_security_distance)
	private TextView tvDistance;

	@ViewInject(R.id.position_text)
	private TextView tvPosition;
	@ViewInject(R.id.btn_editor)
	private Button btn_editor;
	@ViewInject(R.id.search_edit)
	private AutoCompleteTextView edSearch;

	GeoCoder mSearch = null; // 搜索模块，也可去掉地图模块独立使用

	private int currentSearchType = 0;

	private String currentAddress = "";
	double lat;
	double lon;
	LatLng currentLocation;
	/**
	 * Meters per seekbar step: the radius is always progress * seek, so progress 5 gives 500.
	 */
	private int seek = 100;

	String name = "";
	String startTime = "";
	String endTime = "";
	String weekTime = "";
	/**
	 * isEdtor is set when the screen opens with extras; isEdtor2 is set by the editor button and
	 * then unlocks map taps in edit mode.
	 */
	private boolean isEdtor = false;
	private boolean isEdtor2 = false;
	/**
	 * Once true, later location fixes stop replacing the position text unless the locate button
	 * set isMyLocation.
	 */
	private boolean isGetAddress = false;
	/**
	 * isMyLocation is set by the locate button and cleared by the next reverse geocode result,
	 * which then sets isMyLocation2 so that setSecurityZone sends lat/lon instead of center.
	 */
	private boolean isMyLocation = false;
	private boolean isMyLocation2 = false;
	private int isAdmin = 0;
	String barrierId;
	private ZProgressHUD hud;
	/**
	 * Point chosen by a map tap or a forward geocode; setSecurityZone prefers it over lat/lon
	 * unless isMyLocation2 is set.
	 */
	LatLng center;
	private BDLocation cBdLocation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception is only printed, which leaves the clients null for the later calls that
		// use them.
		try {
			locationClient = new LocationClient(getApplicationContext());
			locationClient.registerLocationListener(bdLocationListener);
			geofenceClient = new GeofenceClient(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.act_set_baidu_security_zone);
		ViewUtils.inject(this);
		isAdmin = App.getHolder(SetBaiduSecurityZone.this).getIsAdmin();
		hud = new ZProgressHUD(this);
		initMap();
		initLocation();
		setListen();
		// Extras mean an existing zone is being edited: the locate button is hidden and only
		// admins see the editor button.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if(isAdmin==1){
				btn_editor.setVisibility(View.VISIBLE);
			}else{
				btn_editor.setVisibility(View.GONE);
			}
			btnLocation.setVisibility(View.GONE);
			isEdtor = true;
			isGetAddress=true;
			// The stored radius arrives as a double and is truncated here.
			DEFAULT_RADIUS = (int) bundle.getDouble("radius");
			name = bundle.getString("name");
			startTime = bundle.getString("startTime");
			endTime = bundle.getString("endTime");
			weekTime = bundle.getString("weekTime");
			barrierId = bundle.getString("barrierId");

			// Integer division picks the nearest lower step; a stored radius of 550 gives progress
			// 5, so the drawn circle is 500 while the label still shows 550.
			seekBar.setProgress((int) bundle.getDouble("radius") / seek);

			BDLocation bdLocation = new BDLocation();

			// Coordinates are stored as integer micro-degrees, so 39915000 becomes 39.915.
			lat = bundle.getInt("latitude") / 1e6;
			lon = bundle.getInt("longitude") / 1e6;
			bdLocation.setLatitude(lat);
			bdLocation.setLongitude(lon);
			bdLocation.setAddrStr(bundle.getString("address"));
			tvPosition.setText(bundle.getString("address"));
			// This draws the circle, starts a reverse geocode and stops the location client.
			setMapCenter(bdLocation);
			tvDistance.setText(new StringBuilder(String.valueOf(DEFAULT_RADIUS))
					.append(getResources().getString(R.string.mile)).toString());
			 btnSet.setText(R.string.main_left_info);

		} else {
			btnLocation.setVisibility(View.VISIBLE);
			btn_editor.setVisibility(View.GONE);
			btnSet.setText(R.string.setting_security_zone);
		}
	}

	/**
	 * Clearing the map first keeps a single circle on screen; its radius is read live from the
	 * seekbar.
	 */
	private void initDrawCircle(LatLng llCircle) {
		if (mapView != null) {
			if (llCircle != null) {
				mapView.getMap().clear();
				OverlayOptions ooCircle = new CircleOptions().fillColor(
						0x504169E1).center(llCircle)
						.stroke(new Stroke(2, 0x904169E1))
						.radius(seekBar.getProgress() * seek);
				mapView.getMap().addOverlay(
						ooCircle);
			}
		}
	}

	private void setListen() {

		edSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				searchTextChanged(edSearch);
			}
		});
		// Map taps only move the zone for admins, and in edit mode only after the editor button
		// has been pressed.
		mapView.getMap().setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			
			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}
			
			@Override
			public void onMapClick(LatLng latlng) {
				if(isAdmin==1){
					if(isEdtor){
						if(isEdtor2){
							center = latlng;
							getAddressInfo(latlng);
							initDrawCircle(latlng);
						}
					}else{
						center = latlng;
						getAddressInfo(latlng);
						initDrawCircle(latlng);
					}
				}
			}
		});

	}

	/**
	 * Whitespace-only text sends no request. The suggestion call runs on a new thread each time
	 * the text changes, and the results are returned to the UI thread through post.
	 */
	private void searchTextChanged(AutoCompleteTextView txt) {

		etCurrent = txt;

		if (txt.getText().toString().trim().length() > 0) {
			final String query = txt.getText().toString();
			new Thread(new Runnable() {

				@Override
				public void run() {
					String sugResult;
					// region is the city code from the last location fix, so it may still be null
					// if no fix has arrived yet.
					sugResult = WebUtils
							.httpPost(
									String.format(
											"http://api.map.baidu.com/place/v2/suggestion?query=%s&region=%s&output=json&ak=%s",
											URLEncoder.encode(query), cityCode,
											LocalPrefs.BAIDU_AK), 40);
					if (sugResult != null && sugResult.length() > 0) {
						try {
							JSONObject jsonObj = new JSONObject(sugResult);
							int status = jsonObj.getInt("status");

							if (status == 0) {
								final List<AutoCompeliteSearchData> list = new ArrayList<AutoCompeliteSearchData>();
								JSONArray array = jsonObj
										.getJSONArray("result");
								for (int i = 0; i < array.length(); i++) {
									JSONObject jsons = (JSONObject) array
											.get(i);
									// Suggestions without a district are dropped.
									if (jsons.optString("district").length() > 0) {
										AutoCompeliteSearchData data = new AutoCompeliteSearchData();
										data.setName(jsons.optString("name"));
										data.setDistrict(jsons
												.optString("district"));
										list.add(data);
									}
								}
								etCurrent.post(new Runnable() {
									public void run() {
										// The results are discarded if the text changed while the
										// request ran, so a slower, older reply cannot replace
										// newer suggestions.
										if (!query.equals(etCurrent.getText().toString())) {
											return;
										}
										mList = list;

										etCurrent
												.setOnItemClickListener(new AdapterView.OnItemClickListener() {

													@Override
													public void onItemClick(
															AdapterView<?> parent,
															View view,
															int position,
															long id) {
														AutoCompeliteSearchData data = (AutoCompeliteSearchData) parent
																.getItemAtPosition((int) id);
														addressKey = data
																.getName();

														// Marks the search so that the reverse geocode
														// chained from the forward result recenters the map
														// and redraws the circle.
														currentSearchType = SEARCH_TYPE_GEOPOINT;
														// Forward geocodes the chosen name within the city
														// from the last location fix; onGetGeoCodeResult
														// receives the result.
														mSearch.geocode(new GeoCodeOption()
																.city(city).address(addressKey));
													}
												});
										TrafficBusRouteEditAdapter adapter = new TrafficBusRouteEditAdapter(
												mList, SetBaiduSecurityZone.this);
										etCurrent.setAdapter(adapter);
										adapter.notifyDataSetChanged();
									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}
			}).start();
		}
	}

	private void initMap() {

		MapStatusUpdate msu = MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder().zoom(16).build());
		mapView.getMap().setMapStatus(msu);
		// On the first run cBdLocation is null, so this starts the location client and requests a
		// fix.
		startLocation();
		mapView.showZoomControls(false);

		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		mapView.getMap().setOnMapLoadedCallback(this);
	}

	/**
	 * 初始化定位相关信息
	 */
	private void initLocation() {
		// The options ask for GPS, a full address, bd09ll coordinates and a new fix every 15000 ms
		// with caching turned off.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setAddrType("all");
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(15000);// 定时定位
		option.disableCache(true);
		locationClient.setLocOption(option);
		locationClient.setForBaiduMap(true);
		
	}

	/**
	 * 启动定位
	 */
	private void startLocation() {
		// A fix that is already cached is reused, so pressing the locate button again needs no new
		// request.
		if (cBdLocation != null) {
			lat = this.cBdLocation.getLatitude();
			lon = this.cBdLocation.getLongitude();
			tvPosition.setText(this.cBdLocation.getAddrStr());
			setMapCenter(cBdLocation);
		} else {
			locationClient.start();
			locationClient.requestLocation();
		}
	}

	/**
	 * Both callbacks record the city code and city that the suggestion search and forward geocode
	 * use later.
	 */
	BDLocationListener bdLocationListener = new BDLocationListener() {
		@Override
		public void onReceivePoi(BDLocation location) {

			// Outside edit mode a POI result recenters the map; it only sets the text while no
			// address is known yet.
			if (!isEdtor) {
				if (!isGetAddress) {
					tvPosition.setText(location.getAddrStr());
				}
				setMapCenter(location);
			}
			isGetAddress = true;
			cityCode = location.getCityCode();
			city = location.getCity();
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			// In edit mode a fix only moves the map after the locate button has been pressed.
			if (!isEdtor || isMyLocation) {
				if (!isGetAddress || isMyLocation) {
					tvPosition.setText(location.getAddrStr());
				}
				setMapCenter(location);
			}
			if(location!=null){
				// Cached for startLocation, so later presses of the locate button reuse this fix.
				cBdLocation = location;
			}
			isGetAddress = true;
			cityCode = location.getCityCode();
			city = location.getCity();
		}

	};

	/**
	 * A fix with a zero latitude or longitude is ignored. A usable fix stops the client, so the
	 * periodic updates end after the first good fix.
	 */
	private void setMapCenter(BDLocation location) {
		if (location != null) {
			double lats = location.getLatitude();
			double lons = location.getLongitude();
			if (0 != lats && 0 != lons) {
				currentLocation = new LatLng(lats, lons);
				locationClient.stop();
				lat = lats;
				lon = lons;
				MapStatusUpdate msu = MapStatusUpdateFactory
						.newLatLng(currentLocation);
				mapView.getMap().animateMapStatus(msu);
				isGetAddress = true;
				initDrawCircle(currentLocation);
				getAddressInfo(currentLocation);
			}
		}
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		locationClient.stop();
		mSearch.destroy();
		super.onDestroy();
	}

	@OnClick({ R.id.button_back, R.id.set_security_add_button,
			R.id.set_security_decrease_button, R.id.near_button,
			R.id.button_location,R.id.btn_editor })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			this.onBackPressed();
			break;
		case R.id.btn_editor:
			if(!isEdtor2){
				isEdtor2 = true;
				btn_editor.setText(R.string.complete);
				btnLocation.setVisibility(View.VISIBLE);
			}else{
				setSecurityZone();
			}
			break;
		// Each press takes off 5 steps above progress 10 and 1 step otherwise: 12 becomes 7 and 10
		// becomes 9. Progress 1 only shows a toast.
		case R.id.set_security_decrease_button:
			if (seekBar.getProgress() == 1) {
				Toast.makeText(SetBaiduSecurityZone.this,
						getResources().getString(R.string.distance_min_hint),
						Toast.LENGTH_SHORT).show();
			} else {
				if (seekBar.getProgress() > 10) {
					seekBar.setProgress(seekBar.getProgress() - 5);
				} else {
					seekBar.setProgress(seekBar.getProgress() - 1);
				}
				// The circle is redrawn around the current map target, not the center field.
				initDrawCircle(mapView.getMap().getMapStatus().target);
				tvDistance.setText(new StringBuilder(String.valueOf(seekBar
						.getProgress() * seek)).append(
						getResources().getString(R.string.mile)).toString());
			}
			break;
		case R.id.set_security_add_button:
			if (seekBar.getProgress() >= seekBar.getMax()) {
				Toast.makeText(SetBaiduSecurityZone.this,
						getResources().getString(R.string.distance_max_hint),
						Toast.LENGTH_SHORT).show();
			} else {
				// 9 becomes 10, while 10 or more jumps by 5 and SeekBar.setProgress clamps the
				// value to the maximum.
				if (seekBar.getProgress() + 1 > 10) {
					seekBar.setProgress(seekBar.getProgress() + 5);
				} else {
					seekBar.setProgress(seekBar.getProgress() + 1);
				}

				tvDistance.setText(new StringBuilder(String.valueOf(seekBar
						.getProgress() * seek)).append(
						getResources().getString(R.string.mile)).toString());
				initDrawCircle(mapView.getMap().getMapStatus().target);
			}
			break;

		// Restarts locating and lets the next fix and the next reverse geocode overwrite the
		// position text even in edit mode.
		case R.id.button_location:
			isMyLocation = true;
			startLocation();
			break;

		case R.id.near_button:
			setSecurityZone();
			break;
		default:
			break;
		}
	}

	/**
	 * Nothing is sent while the position text is blank, and nothing happens at all when holderId
	 * is 0.
	 */
	private void setSecurityZone() {
		long holderId = App.getHolder(SetBaiduSecurityZone.this).getHolderId();
		int memberId = App.getUser(SetBaiduSecurityZone.this).getAccountId();
		currentAddress = tvPosition.getText().toString();
		if (currentAddress.trim().length() > 0) {
			if (holderId != 0) {
				Intent intent = new Intent(SetBaiduSecurityZone.this,
						SecurityZoneInfoActivity.class);
				intent.putExtra("holderId", holderId);
				intent.putExtra("memberId", memberId);
				// The coordinates come from the last location fix when the locate button was used
				// last or when no point has been chosen; otherwise they come from the tapped or
				// geocoded center.
				if(isMyLocation2||center==null){
					intent.putExtra("lat", lat);
					intent.putExtra("lon", lon);
				}else{
					intent.putExtra("lat", center.latitude);
					intent.putExtra("lon", center.longitude);
				}
				intent.putExtra("currentAddress", currentAddress);
				// Sent in meters as progress * seek, not the raw seekbar value.
				intent.putExtra("radius", seekBar.getProgress() * seek);
				intent.putExtra("isedtor", isEdtor);
				intent.putExtra("name", name);
				intent.putExtra("startTime", startTime);
				intent.putExtra("endTime", endTime);
				intent.putExtra("weekTime", weekTime);
				intent.putExtra("barrierId", barrierId);
				// Request code 1 is matched in onActivityResult, where result code 2 closes this
				// screen.
				startActivityForResult(intent, 1);
			}
		} else {
			Toast.makeText(SetBaiduSecurityZone.this,
					getString(R.string.securityzone_noadress),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 发起地址解析
	 */
	private void getAddressInfo(LatLng center) {
		if (center != null) {
			mSearch.reverseGeoCode(new ReverseGeoCodeOption()
					.location(center));
		}
	}


	@Override
	public void onLoading(long total, long current, int apiInt, Object tag) {

	}

	@Override
	public void onStart(int apiInt, Object tag) {
	
	}

	@Override
	public void onFailure(int error, int apiInt, Object tag) {
		// Every BaseApi response dismisses the progress HUD; a failure also shows a toast, and a
		// success shows one only when the code is "1".
		hud.dismiss();
		Toast.makeText(SetBaiduSecurityZone.this, getResources().getString(R.string.secourity_add_failure),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSuccess(Object result, int apiInt, Object tag) {
		if ("1".equals(((ReturnBean) result).getCode())) {
			Toast.makeText(SetBaiduSecurityZone.this, getResources().getString(R.string.secourity_add_succeed),
					Toast.LENGTH_SHORT).show();
		}
		hud.dismiss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1 && resultCode == 2) {
			finish();
		}

	}

	ReverseGeoCodeResult result;

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
		// Results are only used for admins. A forward geocode result becomes the new center and is
		// then reverse geocoded, so the address and, for a suggestion search, the map view follow.
		if (arg0 == null || arg0.error != SearchResult.ERRORNO.NO_ERROR || isAdmin != 1) {
			return;
		}
		center = arg0.getLocation();
		getAddressInfo(center);
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR ||isAdmin!=1) {
			return;
		}
		
		this.result = result;
		// Only a point picked from a suggestion moves the map here; taps and location fixes have
		// already drawn their own circle.
		if (currentSearchType == SEARCH_TYPE_GEOPOINT) {
			MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(result
					.getLocation());
			mapView.getMap().setMapStatus(msu);
			initDrawCircle(result.getLocation());
		}
		// The address from a result that follows a locate-button press is not written to the text.
		// That result consumes isMyLocation and sets isMyLocation2 instead.
		if(!isMyLocation){
			tvPosition.setText(result.getAddress());
			isMyLocation2 = false;
		}else{
			isMyLocation2 = true;
			isMyLocation = false;
		}
	}

	/**
	 * Holds the name of the last picked suggestion, which is used as the forward geocode query.
	 */
	private String addressKey;
	@Override
	public void onMapLoaded() {
	}

}
