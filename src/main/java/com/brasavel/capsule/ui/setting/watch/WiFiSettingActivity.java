package com.brasavel.capsule.ui.setting.watch;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.WiFiInfo;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.MessageDialog;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.swipemenulistview.SwipeMenu;
import com.brasavel.widget.swipemenulistview.SwipeMenuCreator;
import com.brasavel.widget.swipemenulistview.SwipeMenuItem;
import com.brasavel.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The WiFi networks stored on the watch: the add button and a tap open the SSID and password
 * form, a swipe deletes. Each change reloads the list from the server.
 */
public class WiFiSettingActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.listView)
	private SwipeMenuListView mListView;
	@ViewInject(R.id.noDataLayout)
	private View noDataLayout;
	@ViewInject(R.id.tvNoData)
	private TextView tvNoData;

	private HolderBean currentHolder;
	private List<WiFiInfo> wifiList = new ArrayList<WiFiInfo>();
	private WiFiAdapter mAdapter = new WiFiAdapter();
	private WiFiInfo editedWiFi;
	private String editedSsid;
	private String editedPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithRightImg(R.layout.act_setting_list, R.string.wifi_setting,
				R.drawable.bg_add_security_zone, this, true);
		ViewUtils.inject(this);
		currentHolder = (HolderBean) getIntent().getSerializableExtra("current_holder");
		if (currentHolder == null) {
			finish();
			return;
		}
		tvNoData.setText(R.string.wifi_none);
		mListView.setAdapter(mAdapter);
		mListView.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
				deleteItem.setWidth(CommonUtils.dip2px(WiFiSettingActivity.this, 90));
				deleteItem.setTitle(R.string.sos_number_delete);
				deleteItem.setTitleSize(20);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		});
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				ProgressHUD.showProgress(WiFiSettingActivity.this, R.string.submiting);
				SWHttpApi.deleteHolderWiFi(WiFiSettingActivity.this, currentHolder.getHolderId(), wifiList.get(position));
				return false;
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showWiFiDialog(wifiList.get(position));
			}
		});
		loadList();
	}

	private void loadList() {
		ProgressHUD.showProgress(this, R.string.loading);
		SWHttpApi.getHolderWiFiList(this, currentHolder.getHolderId());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.act_abs_btn_right) {
			showWiFiDialog(null);
		}
	}

	/** The SSID and password form; info null adds a network, else edits that one. */
	private void showWiFiDialog(final WiFiInfo info) {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_wifi_edit, null);
		final EditText etSsid = (EditText) view.findViewById(R.id.et_ssid);
		final EditText etPassword = (EditText) view.findViewById(R.id.et_password);
		if (info != null) {
			etSsid.setText(info.getSsid());
			etPassword.setText(info.getPassword());
		}
		final MessageDialog dialog = new MessageDialog(this, R.style.SW_Dialog, view);
		view.findViewById(R.id.btn_alert_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.btn_alert_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String ssid = etSsid.getText().toString().trim();
				if (TextUtils.isEmpty(ssid)) {
					ToastUtil.show(WiFiSettingActivity.this, R.string.wifi_ssid_empty);
					return;
				}
				WiFiInfo wifi = info != null ? info : new WiFiInfo();
				if (info != null) {
					editedWiFi = info;
					editedSsid = info.getSsid();
					editedPassword = info.getPassword();
				}
				wifi.setSsid(ssid);
				wifi.setPassword(etPassword.getText().toString());
				ProgressHUD.showProgress(WiFiSettingActivity.this, R.string.submiting);
				if (info != null) {
					SWHttpApi.updateHolderWiFi(WiFiSettingActivity.this, currentHolder.getHolderId(), wifi);
				} else {
					SWHttpApi.addHolderWiFi(WiFiSettingActivity.this, currentHolder.getHolderId(), wifi);
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onApiResult(boolean success, String msg, ApiEnum apiInt, ReturnBean<?> result, Object tag) {
		if (!success) {
			ProgressHUD.dismissProgress(this, false, msg);
			if (apiInt == ApiEnum.UPDATE_HOLDER_WIFI && editedWiFi != null) {
				editedWiFi.setSsid(editedSsid);
				editedWiFi.setPassword(editedPassword);
				mAdapter.notifyDataSetChanged();
			}
			return;
		}
		switch (apiInt) {
		case GET_HOLDER_WIFI_LIST:
			ProgressHUD.dismissProgress(this);
			wifiList = result.getObject() == null ? new ArrayList<WiFiInfo>() : (List<WiFiInfo>) result.getObject();
			mAdapter.notifyDataSetChanged();
			break;
		case ADD_HOLDER_WIFI:
		case UPDATE_HOLDER_WIFI:
		case DELETE_HOLDER_WIFI:
			loadList();
			break;
		default:
			break;
		}
	}

	private class WiFiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return wifiList.size();
		}

		@Override
		public WiFiInfo getItem(int position) {
			return wifiList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.listitem_wifi, parent, false);
			}
			((TextView) convertView.findViewById(R.id.tv_wifi_ssid)).setText(getItem(position).getSsid());
			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			noDataLayout.setVisibility(getCount() == 0 ? View.VISIBLE : View.GONE);
			mListView.setVisibility(getCount() == 0 ? View.GONE : View.VISIBLE);
		}
	}
}
