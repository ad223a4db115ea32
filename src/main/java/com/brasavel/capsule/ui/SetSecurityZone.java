/*
 * Lets the user place a circular zone on a Google map, size it and submit it to
 * SecurityZoneInfoActivity. onCreate injects the views and starts the map. It then centers on the
 * last known location and, when the intent carries extras, switches to edit mode and restores the
 * previous center, radius and zone fields. Location fixes and map taps go through setUpMap, which
 * creates one DraggableCircle and only moves it afterwards. The add and decrease buttons step the
 * seek bar and resize the circle at seek meters per step, and typing in the search box fetches
 * place suggestions on a worker thread that are posted back to the UI thread.
 */
package com.brasavel.capsule.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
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

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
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
import com.brasavel.capsule.utils.CommonUtils;
import com.brasavel.capsule.utils.LocalPrefs;
import com.brasavel.capsule.utils.WebUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetSecurityZone extends MyBaseActivity implements
		BaseApi.Callback {

	@ViewInject(R.id.mapview)
	private MapView mapView;

	/**
	 * Null when the map view supplies no map; initMap and initLocation check for that, while
	 * setUpMap and DraggableCircle use it directly.
	 */
	GoogleMap googleMap;
	@ViewInject(R.id.button_location)
	private Button btnLocation;

	@ViewInject(R.id.set_security_decrease_button)
	private Button btnDecrease;

	@ViewInject(R.id.set_security_add_button)
	private Button btnAdd;

	@ViewInject(R.id.set_security_distance)
	private TextView tvDistance;

	@ViewInject(R.id.position_text)
	private TextView tvPosition;

	@ViewInject(R.id.set_security_seekbar)
	private SeekBar seekBar;

	@ViewInject(R.id.near_button)
	private Button btnSet;

	private ZProgressHUD hud;

	/**
	 * Mean earth radius that toRadiusLatLng uses to turn a distance in meters into an angle.
	 */
	public static final double RADIUS_OF_EARTH_METERS = 6371009;

	// 地址请求
	public static int SEARCH_TYPE_ADDRESS = 0;
	public static int SEARCH_TYPE_GEOPOINT = 1;
	// Default circle radius
	private static int DEFAULT_RADIUS = 500;

	/**
	 * Starts as SEARCH_TYPE_ADDRESS (0) and becomes SEARCH_TYPE_GEOPOINT when a suggestion row is
	 * clicked.
	 */
	private int currentSearchType = 0;
	// Fill color of the circle
	// 0xAARRGGBB format
	private int mFillColor = Color
			.HSVToColor(80, new float[] { 220, 1, 1 });
	// Stroke color of the circle
	// 0xAARRGGBB format
	private int mStrokeColor = 0;

	/**
	 * The box that last started a search; the worker thread posts its result to it and compares
	 * the query against its current text.
	 */
	private AutoCompleteTextView etCurrent;

	/**
	 * Zone fields copied from the edit extras and passed on unchanged to SecurityZoneInfoActivity;
	 * they stay empty strings when a new zone is created.
	 */
	String name = "", startTime = "", endTime = "", weekTime = "", barrierId = "";

	private boolean isEdtor;

	/**
	 * Meters per seek bar step, so the radius is progress * 100 and progress 5 means 500.
	 */
	private int seek = 100;

	private LocationManager locationManager;
	private String bestProvider;
	private Location location;

	private UiSettings mUiSettings;

	private String city;
	private String cityCode;
	private java.util.List<AutoCompeliteSearchData> mList;

	private String addressKey;

	private String currentAddress = "";

	@ViewInject(R.id.search_edit)
	private AutoCompleteTextView edSearch;

	/**
	 * A value of 1 shows the submit button; any other value hides it.
	 */
	private int isAdmin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_set_security_zone);
		ViewUtils.inject(this);

		// The map view must receive onCreate with the saved state before initMap asks it for a
		// map.
		mapView.onCreate(savedInstanceState);
		hud = new ZProgressHUD(SetSecurityZone.this);

		setListen();

		// initMap runs before initLocation because initLocation may call setUpMap, which needs
		// googleMap.
		initMap();

		initLocation();

		isAdmin = App.getHolder(this).getIsAdmin();
		if (isAdmin == 1) {
			btnSet.setVisibility(android.view.View.VISIBLE);
		} else {
			btnSet.setVisibility(android.view.View.GONE);
		}

		// Any extras at all put the screen into edit mode.
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			isEdtor = true;
			// Coordinates arrive as integer microdegrees, so 31230416 / 1E6 gives 31.230416
			// degrees.
			LatLng latlng = new LatLng(bundle.getInt("latitude") / 1E6,
					bundle.getInt("longitude") / 1E6);
			// DEFAULT_RADIUS is static, so the restored value stays in place for later instances
			// in the same process; a radius of 1500.0 gives progress 15.
			DEFAULT_RADIUS = (int) bundle.getDouble("radius");
			name= bundle.getString("name");
			startTime= bundle.getString("startTime");
			endTime= bundle.getString("endTime");
			weekTime = bundle.getString("weekTime");
			barrierId = bundle.getString("barrierId");
			tvPosition.setText(bundle.getString("address"));
			seekBar.setProgress(DEFAULT_RADIUS / seek);
			tvDistance.setText(DEFAULT_RADIUS
					+ getResources().getString(R.string.mile));
			// A circle from initLocation already exists with the old radius, so setUpMap only
			// moves it and changeRadius then applies the restored radius.
			setUpMap(latlng);
			draggableCircle.changeRadius(DEFAULT_RADIUS);
			btnSet.setText(R.string.soft_update_updatebtn);
		} else {
			btnSet.setText(R.string.setting_security_zone);
		}
	}

	private void initMap() {
		if (googleMap == null) {
			googleMap = mapView.getMap();

			if (googleMap != null)
				googleMap.setMyLocationEnabled(true);

			try {
				// Initialization failure is only printed; the map setup below still depends on
				// googleMap being non-null.
				MapsInitializer.initialize(this);
			} catch (GooglePlayServicesNotAvailableException e) {
				e.printStackTrace();
			}
		}
		if (googleMap != null) {

			googleMap.setMyLocationEnabled(true);

			googleMap.getUiSettings().setZoomControlsEnabled(false);

			googleMap.getUiSettings().setMyLocationButtonEnabled(false);

			googleMap
					.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
						@Override
						public void onMapClick(LatLng latLng) {

							// A tap moves the existing circle; setUpMap creates the first one with
							// its label and seek bar step, recenters the camera and looks up the
							// tapped address.
							if (draggableCircle != null) {
								draggableCircle.changePosition(latLng);
							}

							if (latLng != null) {
								setUpMap(latLng);
							}

						}
					});

		}
	}

	/**
	 * Recenters at zoom 14, moves the existing circle or creates the first one, and asks for the
	 * address of the point.
	 */
	private void setUpMap(LatLng latLng) {
		googleMap.setMyLocationEnabled(true);
		mUiSettings = googleMap.getUiSettings();
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));

		if (draggableCircle != null) {
			draggableCircle.changePosition(latLng);
		} else {
			draggableCircle = new DraggableCircle(latLng, DEFAULT_RADIUS);
			// Only the first circle writes the label and the progress that match DEFAULT_RADIUS;
			// later calls keep the user's chosen radius.
			tvDistance.setText(DEFAULT_RADIUS
					+ getResources().getString(R.string.mile));
			// The first circle sets the progress step that matches DEFAULT_RADIUS.
			seekBar.setProgress(DEFAULT_RADIUS / seek);
		}

		Locale locale = getResources().getConfiguration().locale;
		String country = locale.getCountry();
		String language = locale.getLanguage();
		// Builds a tag such as "en-US" from the language and country; the lookup writes its result
		// into tvPosition.
		language = language + "-" + country;

		CommonUtils.queryAddressByPoi(this, latLng.latitude, latLng.longitude,
				language, tvPosition);
	}

	private void initLocation() {

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// 查找到服务信息
		Criteria criteria = new Criteria();
		// Empty criteria with enabledOnly false lets getBestProvider return a provider that is
		// currently disabled.
		bestProvider = locationManager.getBestProvider(criteria, false);

		location = locationManager.getLastKnownLocation(bestProvider);
		if (location != null) {
			setUpMap(new LatLng(location.getLatitude(), location.getLongitude()));
		} else {
			// Falls back to the map's own location fix; if both are null, the map is not moved.
			location = googleMap != null ? googleMap.getMyLocation() : null;
			if (location != null) {
				setUpMap(new LatLng(location.getLatitude(), location
						.getLongitude()));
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
	}

	private void searchTextChanged(AutoCompleteTextView txt) {
		etCurrent = txt;
		// Blank or whitespace-only text starts no request.
		if (txt.getText().toString().trim().length() > 0) {
			// The untrimmed text is kept so that the posted result can be matched against the box
			// later.
			final String query = txt.getText().toString();
			new Thread(new Runnable() {
				public void run() {

					// Sends the URL-encoded query with cityCode as the region and the stored key.
					String sugResult = WebUtils.httpPost(String.format(
							"http://api.map.baidu.com/place/v2/suggestion?"
									+ "query=%s" + "&region=%s"
									+ "&output=json" + "&ak=%s",
							URLEncoder.encode(query),
							cityCode, LocalPrefs.BAIDU_AK), 40);
					if (sugResult != null && sugResult.length() > 0) {
						try {
							JSONObject jsonObj = new JSONObject(sugResult);
							int status = jsonObj.getInt("status");
							// Only status 0 is parsed, and only entries with a non-empty district
							// become suggestions.
							if (status == 0) {
								final List<AutoCompeliteSearchData> list = new ArrayList<AutoCompeliteSearchData>();
								JSONArray array = jsonObj.getJSONArray("result");
								for (int i = 0; i < array.length(); i++) {
									JSONObject jsons = (JSONObject) array.get(i);
									if (jsons.optString("district").length() > 0) {
										AutoCompeliteSearchData data = new AutoCompeliteSearchData();
										data.setName(jsons.optString("name"));
										data.setDistrict(jsons
												.optString("district"));
										list.add(data);
									}
								}

								etCurrent.post(new Runnable() {
									@Override
									public void run() {
										// Drops stale answers: a reply for "ab" that arrives after
										// the text has become "abc" is ignored.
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

														// Choosing a suggestion only records its name and
														// the search type; it does not move the map.
														AutoCompeliteSearchData data = (AutoCompeliteSearchData) parent
																.getItemAtPosition((int) id);
														addressKey = data
																.getName();
														currentSearchType = SEARCH_TYPE_GEOPOINT;
													}

												});
										TrafficBusRouteEditAdapter adapter = new TrafficBusRouteEditAdapter(
												mList, SetSecurityZone.this);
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


	@Override
	protected void onPause() {
		// Each lifecycle call is forwarded to the MapView, which needs them to draw and to release
		// its resources.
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
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@OnClick({ R.id.button_back, R.id.set_security_decrease_button,
			R.id.set_security_add_button, R.id.button_location,R.id.near_button })
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.button_back:
			onBackPressed();
			break;
		case R.id.set_security_decrease_button:

			// Progress 1 is the smallest radius the decrease button allows.
			if (seekBar.getProgress() == 1) {
				Toast.makeText(this,
						getResources().getString(R.string.distance_min_hint),
						Toast.LENGTH_SHORT).show();
			} else {

				// Steps by 5 above 10 and by 1 at or below 10, so 15 goes to 10 (1000) and 10 goes
				// to 9 (900).
				if (seekBar.getProgress() > 10) {
					seekBar.setProgress(seekBar.getProgress() - 5);
				} else {
					seekBar.setProgress(seekBar.getProgress() - 1);
				}

				if (draggableCircle != null) {
					draggableCircle.changeRadius(seekBar.getProgress() * seek);
				}

			}

			// The label is refreshed on both paths, including when the minimum toast is shown.
			tvDistance.setText(seekBar.getProgress() * seek
					+ getResources().getString(R.string.mile));
			break;
		case R.id.set_security_add_button:

			if (seekBar.getProgress() < seekBar.getMax()) {
				// Progress 10 or more steps by 5 and lower values by 1, so 9 goes to 10 and 10
				// goes to 15; SeekBar.setProgress clamps anything above max.
				if (seekBar.getProgress() + 1 > 10) {
					seekBar.setProgress(seekBar.getProgress() + 5);
				} else {
					seekBar.setProgress(seekBar.getProgress() + 1);
				}

				if (draggableCircle != null) {
					draggableCircle.changeRadius(seekBar.getProgress() * seek);
				}

			} else {
				Toast.makeText(this,
						getResources().getString(R.string.distance_max_hint),
						Toast.LENGTH_SHORT).show();
			}
			tvDistance.setText(seekBar.getProgress() * seek
					+ getResources().getString(R.string.mile));
			break;

		case R.id.button_location:
			initLocation();
			break;

		case R.id.near_button:
			setSecurityZone();
			break;

		}
	}

	private void setSecurityZone() {

		long holderId = App.getHolder(this).getHolderId();
		int memberId = App.getUser(this).getAccountId();

		// The address text must be non-blank; a holderId of 0 passes silently without starting the
		// next screen.
		currentAddress = tvPosition.getText().toString();

		if (currentAddress.trim().length() > 0) {

			if (holderId != 0) {

				Intent intent = new Intent(SetSecurityZone.this,
						SecurityZoneInfoActivity.class);
				intent.putExtra("holderId", holderId);
				intent.putExtra("memberId", memberId);
				// The center comes from the circle, while the radius comes from the seek bar as
				// progress * seek.
				intent.putExtra("lat", draggableCircle.latLng.latitude);
				intent.putExtra("lon", draggableCircle.latLng.longitude);
				intent.putExtra("currentAddress", currentAddress);
				intent.putExtra("radius", seekBar.getProgress() * seek);
				intent.putExtra("isedtor", isEdtor);
				intent.putExtra("name", name);
				intent.putExtra("startTime", startTime);
				intent.putExtra("endTime", endTime);
				intent.putExtra("weekTime", weekTime);
				intent.putExtra("barrierId", barrierId);
				startActivityForResult(intent, 1);

			}
		} else {
			Toast.makeText(this, getString(R.string.securityzone_noadress),
					Toast.LENGTH_SHORT).show();
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2 from SecurityZoneInfoActivity closes this screen as well.
		if (requestCode == 1) {
			if(resultCode == 2){
				finish();
			}
		}
	}
	

	/**
	 * Null until the first setUpMap call.
	 */
	DraggableCircle draggableCircle;

	@Override
	public void onLoading(long total, long current, int apiInt, Object tag) {

	}

	@Override
	public void onStart(int apiInt, Object tag) {

	}

	@Override
	public void onFailure(int error, int apiInt, Object tag) {

		hud.dismiss();
		Toast.makeText(
				this,
				getResources().getString(R.string.secourity_add_failure),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSuccess(Object result, int apiInt, Object tag) {

		ReturnBean rb = (ReturnBean) result;

		// Only code "1" counts as success, which shows a toast and closes the screen; other codes
		// just dismiss the dialog.
		if ("1".equals(rb.getCode())) {

			Toast.makeText(this,
					getResources().getString(R.string.secourity_add_succeed),
					Toast.LENGTH_SHORT).show();
			finish();
		}

		hud.dismiss();
	}

	/**
	 * Returns the point at the given distance due east: 500 m is 500/6371009 rad, about 0.004497
	 * degrees, divided by cos(60°)=0.5 at latitude 60 to get 0.008993 degrees of longitude.
	 */
	private static LatLng toRadiusLatLng(LatLng from, double radius) {
		double radiusAngle = Math.toDegrees(radius / RADIUS_OF_EARTH_METERS)
				/ Math.cos(Math.toRadians(from.latitude));
		return new LatLng(from.latitude, from.longitude + radiusAngle);
	}

	private static double toRadiusMeters(LatLng center, LatLng radius) {
		float[] result = new float[1];
		// Writes the distance in meters into result[0].
		Location.distanceBetween(center.latitude, center.longitude,
				radius.latitude, radius.longitude, result);
		return result[0];
	}

	/**
	 * Wraps the drawn map Circle and keeps its center in latLng, which setSecurityZone reads; the
	 * radius field keeps the constructor value, while changeRadius only resizes the drawn circle.
	 */
	private class DraggableCircle {
		private LatLng latLng;
		private final Circle circle;
		private double radius;

		public DraggableCircle(LatLng center, double radius) {
			this.radius = radius;
			// A stroke width of 0 leaves only the translucent fill (alpha 80, hue 220) visible.
			circle = googleMap.addCircle(new CircleOptions().center(center)
					.radius(radius).strokeWidth(0f).strokeColor(mStrokeColor)
					.fillColor(mFillColor));
			latLng = center;
		}

		public void changeRadius(double value) {
			circle.setRadius(value);
		}

		public void changePosition(LatLng latLng) {
			this.latLng = latLng;
			circle.setCenter(latLng);
		}
	}

}
