/*
 * Offers a bottom-anchored, full-width, untitled dialog that routes the user to a stored position
 * with one of three map apps, chosen by button. The constructor inflates the layout, styles the
 * window and wires the buttons through initView. onClick builds a per-app URI from the position's
 * coordinates and address. It launches the app directly when isAppInstalled finds its package, and
 * otherwise opens an http URL. The cancel button dismisses the dialog; the navigation buttons
 * leave it open.
 */
package com.brasavel.capsule.ui.map;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.HolderPositionDto;
import com.brasavel.utils.CoordinateConvert;
import com.brasavel.utils.StringUtil;

public class NavigationDialog extends Dialog implements View.OnClickListener {

	@ViewInject(R.id.gotoBaiduMap)
	private Button gotoBaiduMap;
	@ViewInject(R.id.gotoAmap)
	private Button gotoAmap;
	@ViewInject(R.id.gotoGoogleMap)
	private Button gotoGoogleMap;
	@ViewInject(R.id.cancel)
	private Button cancel;
	/**
	 * Used both to look up installed packages and to start the navigation activities, so it must
	 * stay a live Activity while the dialog is shown.
	 */
	private Activity act;
	private HolderPositionDto positionDto;
	private View conentView;

	private static final String BAIDU_PACKAGENAME = "com.baidu.BaiduMap";
	private static final String AMAP_PACKAGENAME = "com.autonavi.minimap";
	private static final String GOOGLE_PACKAGENAME = "com.google.android.apps.maps";

	public NavigationDialog(Activity act, HolderPositionDto positionDto) {
		super(act);
		// The no-title feature is requested before setContentView, because the platform rejects
		// window feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.act = act;
		this.positionDto = positionDto;
		conentView = getLayoutInflater().inflate(
				R.layout.dialog_navigation, null);
		setContentView(conentView);
		Window window = this.getWindow();
		// A fully transparent background lets the layout's own shape show through. Bottom gravity
		// with MATCH_PARENT width and WRAP_CONTENT height makes the dialog a sheet along the
		// screen's bottom edge.
		window.setBackgroundDrawable(new ColorDrawable(0x00000000));
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams params = window.getAttributes();
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(params);
		// The buttons are found by findViewById in initView, so this call must come after
		// setContentView has attached conentView.
		initView();
	}

	private void initView() {
		gotoBaiduMap = (Button) conentView.findViewById(R.id.gotoBaiduMap);
		gotoAmap = (Button) conentView.findViewById(R.id.gotoAmap);
		gotoGoogleMap = (Button) conentView.findViewById(R.id.gotoGoogleMap);
		cancel = (Button) conentView.findViewById(R.id.cancel);
		gotoAmap.setOnClickListener(this);
		gotoBaiduMap.setOnClickListener(this);
		gotoGoogleMap.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each navigation branch fills this as {latitude, longitude}. Only the Amap web URL swaps
		// the order when it writes them out.
		double[] bdlatlng;
		// All spaces are stripped so the address can go straight into a URL, for example "12 North
		// Rd" becomes "12NorthRd". A missing address becomes "".
		String address = StringUtil.isEmpty(positionDto.getAddress()) ? "" : positionDto.getAddress().replace(" ", "");
		String querystyle;
		switch (v.getId()) {
		case R.id.gotoBaiduMap:
			// Raw coordinates are passed unconverted. Location mode "0" labels them wgs84, and
			// every other mode labels them bd09ll, so the receiving map interprets them correctly.
			querystyle = "bd09ll";
			if(positionDto.getLocationMode().equals("0")){
				querystyle = "wgs84";
			}
			bdlatlng = new double[]{positionDto.getLatitude(),positionDto.getLongitude()};
			if (isAppInstalled(act, BAIDU_PACKAGENAME)) {
				Intent intent = new Intent();
				intent.setData(Uri
						.parse("baidumap://map/direction?origin=&destination="
								+ bdlatlng[0] + "," + bdlatlng[1]
								+ "&mode=driving&sy=0&index=0&target=1&coord_type="+querystyle));
				act.startActivity(intent);
			} else {
				String mapURL = "http://api.map.baidu.com/direction?origin=&destination=latlng:"
						+ bdlatlng[0]
						+ ","
						+ bdlatlng[1]
						+ "|name:"
						+ address
						+ "&output=html&mode=driving&src="
						+ act.getResources().getString(R.string.app_name)
						+ "&coord_type="+querystyle;
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(mapURL));
				act.startActivity(intent);
			}
			break;

		case R.id.gotoAmap:
			// Coordinates are first converted with bd092GCJ. querystyle ("wgs84" for mode "0",
			// else "gaode") only reaches the web fallback, because the app URI carries no
			// coordinate type.
			querystyle = "gaode";
			if(positionDto.getLocationMode().equals("0")){
				querystyle = "wgs84";
			}
			bdlatlng = CoordinateConvert.bd092GCJ(
					 positionDto.getLatitude(), positionDto.getLongitude());
			if (isAppInstalled(act, AMAP_PACKAGENAME)) {
				Intent intent = new Intent();
				intent.setData(Uri.parse("androidamap://route?sourceApplication="
						+ act.getResources().getString(R.string.app_name)
						+ "&dlat="
						+ bdlatlng[0]
						+ "&dlon="
						+ bdlatlng[1]
						+ "&dev=0&t=1"));
				act.startActivity(intent);
			} else {
				// This URL expects "longitude,latitude,name", hence index 1 before index 0. For
				// example, {22.5, 113.9} with address "Park" gives to=113.9,22.5,Park.
				String url = "http://uri.amap.com/navigation?from=&to="
						+ bdlatlng[1] + "," + bdlatlng[0] + "," + address + "&mode=car&policy=1&src=" + act.getResources().getString(R.string.app_name) + "&coordinate="
						+ querystyle + "&callnative=1";
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				act.startActivity(intent);
			}
			break;

		case R.id.gotoGoogleMap:
			bdlatlng = CoordinateConvert.bd092GCJ(
					 positionDto.getLatitude(), positionDto.getLongitude());
			// The destination defaults to the converted "lat,lng". Any non-empty address replaces
			// it, so the map searches by address text rather than by coordinates.
			String daddr = bdlatlng[0] + "," + bdlatlng[1];
			if (!StringUtil.isEmpty(address)) {
				daddr = address;
			}

			Intent intent = new Intent(
					android.content.Intent.ACTION_VIEW,
					Uri.parse("http://ditu.google.cn/maps?f=d&source=s_d&saddr=&daddr="
							+ daddr + "&hl=zh"));
			// When the app is installed, the same http intent is pinned to its activity by class
			// name. Otherwise any handler for the URL, such as a browser, resolves it.
			if (isAppInstalled(act, GOOGLE_PACKAGENAME)) {
				intent.addFlags(0);
				intent.setClassName(GOOGLE_PACKAGENAME,
						"com.google.android.maps.MapsActivity");
			}
			act.startActivity(intent);
			break;

		case R.id.cancel:
			NavigationDialog.this.dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * 判断app是否安装
	 */
	private boolean isAppInstalled(Context context, String packagename) {
		// getPackageInfo throws NameNotFoundException for a package that is not installed. The
		// exception is swallowed, so packageInfo stays null and the method returns false.
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}

		return packageInfo == null ? false : true;
	}
}
