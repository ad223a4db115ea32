/*
 * Lists the security zones of the current holder and lets the user open, add or delete them. Every
 * onResume calls getListData, which shows the HUD and requests the zones for the holder and
 * account ids; onSuccess then fills the list through SecurityZoneListAdapter or shows the no-data
 * text. A tap opens the zone editor chosen by App.getMapType, with the zone's data as extras. A
 * long press asks for confirmation and sends a delete, and a successful reply with apiInt 1018
 * reloads the list. The add button is shown only when the holder's isAdmin value is 1.
 */
package com.brasavel.capsule.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.MyBaseActivity;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.bean.json.SecurityZoneBean;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.ui.adapter.SecurityZoneListAdapter;
import com.brasavel.capsule.ui.widget.ZProgressHUD;
import com.brasavel.capsule.utils.App;

import java.util.List;

public class SecurityZoneListActivity extends MyBaseActivity implements
		BaseApi.Callback {

	 /** 返回 */
	 @ViewInject(R.id.ActFollow_BackBtn)
	 private ImageButton btnBack;
	 @ViewInject(R.id.ActSecurity_AddBtn)
	 private ImageButton btnAdd;
	@ViewInject(R.id.listview)
	private ListView listView;
	@ViewInject(R.id.tv_nodata)
	private TextView tv_nodata;
	private ZProgressHUD mDailog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ac_security_zone_list);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Any other isAdmin value hides the add button, but viewing and long-press deleting stay
		// available.
		if(App.getHolder(this).getIsAdmin()==1){//管理员允许添加
			btnAdd.setVisibility(View.VISIBLE);
		}else{
			btnAdd.setVisibility(View.GONE);
		}
		// Must exist before onResume, because getListData shows it.
		mDailog = new ZProgressHUD(this);
		setListen();
	}
	
	private void setListen(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is looked up with the row id cast to int, not with the position
				// argument.
				SecurityZoneBean bean = (SecurityZoneBean) parent
						.getItemAtPosition((int) id);
				int x, y;
				// Coordinates are passed as integers scaled by 1E6 with the fraction dropped, so a
				// longitude of 116.397128 becomes 116397128. If either scaled value is 0, the zone
				// counts as having no position and a toast is shown instead.
				x = (int) (bean.getLongitude() * 1E6);
				y = (int) (bean.getLatitude() * 1E6);
				if (x != 0 && y != 0) {
					// Map type 1 opens the Baidu editor and any other value opens SetSecurityZone;
					// both get the same extras, including barrierId.
					if (App.getMapType() == 1) {
						Intent intent = new Intent();
						intent.setClass(SecurityZoneListActivity.this,
								SetBaiduSecurityZone.class);
						intent.putExtra("longitude", x);
						intent.putExtra("latitude", y);
						intent.putExtra("radius", bean.getRadius());
						intent.putExtra("name", bean.getRailName());
						intent.putExtra("startTime", bean.getStartHours());
						intent.putExtra("endTime", bean.getEndHours());
						intent.putExtra("weekTime", bean.getWeekTime());
						intent.putExtra("barrierId", bean.getBarrierId());
						intent.putExtra("address", bean.getAddress());
						startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.setClass(SecurityZoneListActivity.this,
								SetSecurityZone.class);
						intent.putExtra("longitude", x);
						intent.putExtra("latitude", y);
						intent.putExtra("radius", bean.getRadius());
						intent.putExtra("name", bean.getRailName());
						intent.putExtra("startTime", bean.getStartHours());
						intent.putExtra("endTime", bean.getEndHours());
						intent.putExtra("weekTime", bean.getWeekTime());
						intent.putExtra("barrierId", bean.getBarrierId());
						intent.putExtra("address", bean.getAddress());
						startActivity(intent);
					}
				} else {
					Toast.makeText(
							SecurityZoneListActivity.this,
							getResources().getString(R.string.coordinate_info),
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				final SecurityZoneBean bean = (SecurityZoneBean) arg0
						.getItemAtPosition((int) arg3);
				// Only one button is added, labeled with the same text as the title, and it starts
				// the delete.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						SecurityZoneListActivity.this);
				builder.setTitle(R.string.secourity_delete);
				LayoutInflater inflater = LayoutInflater
						.from(SecurityZoneListActivity.this);
				View view = inflater.inflate(R.layout.softupdate_progress,
						null);
				ProgressBar progressbar = (ProgressBar) view
						.findViewById(R.id.update_progress);
				progressbar.setVisibility(View.GONE);
				builder.setMessage(getString(R.string.if_secourity_delete));
				builder.setNegativeButton(R.string.secourity_delete,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// The delete request carries the holder id, the user id and the
								// zone's barrierId, and its reply comes back to onSuccess.
								mDailog.setMessage(R.string.loading);
								mDailog.show();
								SWHttpApi.delSecurityZone(
										SecurityZoneListActivity.this,
										App.getHolder(
												SecurityZoneListActivity.this)
												.getHolderId() + "",
										App.getUser(
												SecurityZoneListActivity.this)
												.getId() + "",
										bean.getBarrierId());
							}
						});
				Dialog dialog = builder.create();
				dialog.show();
				// Returning true consumes the long press, so the item click does not also fire.
				return true;
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@OnClick({ R.id.ActSecurity_BackBtn,
		R.id.ActSecurity_AddBtn })
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ActSecurity_BackBtn:
			onBackPressed();
			break;
		case R.id.ActSecurity_AddBtn:
			// Adding opens the same editor choice as a tap, but with no extras.
			if (App.getMapType() == 1) {
				intent.setClass(this, SetBaiduSecurityZone.class);
				startActivity(intent);
			} else {
				intent.setClass(this, SetSecurityZone.class);
				startActivity(intent);
			}
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so returning from an editor shows any changes made there.
		getListData(true);
	}

	/**
	 * Each call shows the HUD and requests the zones for the current holder id and account id.
	 */
	public void getListData(boolean isInit) {

		String holderId = App.getHolder(this).getHolderId() + "";
		String accountId = App.getUser(this).getAccountId() + "";
		mDailog.setMessage(R.string.loading);
		mDailog.show();
		SWHttpApi.getSecurityZone(this, holderId, accountId);

	}

	@Override
	public void onLoading(long count, long current, int apiInt, Object tag) {
		
	}
	@Override
	public void onStart(int apiInt, Object tag) {
		
	}
	@Override
	public void onFailure(int error, int apiInt, Object tag) {
		// A failed request ends the HUD through the failure branch of processDialog.
		processDialog("");
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(Object body, int apiInt, Object tag) {
		// The body is cast to a zone-list reply for every apiInt, but only the non-1018 branch
		// reads its object.
		ReturnBean<List<SecurityZoneBean>> returnBean = (ReturnBean<List<SecurityZoneBean>>) body;
		if ("1".equals(returnBean.getCode())) {
			// A successful delete reply triggers a fresh load instead of removing the row in
			// place.
			if(apiInt==1018){
				getListData(true);
			}else{
			List<SecurityZoneBean> list = returnBean.getObject();
			// An empty list hides the list view and shows the no-data text instead.
			if (list.size()>0) {
				tv_nodata.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// A new adapter is built for each load.
				SecurityZoneListAdapter adapter = new SecurityZoneListAdapter(
						this, list,this);
				listView.setAdapter(adapter);
			}else{
				App.getHolder(this).getIsAdmin();
				tv_nodata.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		}
			mDailog.dismiss();
		} else {
			// A code other than "1" ends the HUD with the server's message.
			processDialog(returnBean.getMessage());
		}
	}

	/**
	 * A non-null message, even an empty one, ends the HUD with the failure display; null only
	 * dismisses it.
	 */
	private void processDialog(String msg) {
		if (msg != null) {
			mDailog.dismissWithFailure(msg);
		} else {
			mDailog.dismiss();
		}
	}

	
}
