/*
 * Lists a holder's security zones from the server and lets the user open, add or delete them.
 * onCreate requires a user and a holder from the intent, and the holder's admin flag decides
 * whether the add button and the swipe-to-delete menu appear. onResume reloads the list each time
 * the screen shows, so changes made in SecurityZoneSetActivity appear on return. A swipe delete
 * stores the chosen zone in currentSelectedItem, the dialog sends the delete request, and a
 * successful delete triggers another load. Each load replaces securityZoneList and mZoneCount,
 * which the adapter and the add-button limit read.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.SecurityZoneBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.swipemenulistview.SwipeMenu;
import com.brasavel.widget.swipemenulistview.SwipeMenuCreator;
import com.brasavel.widget.swipemenulistview.SwipeMenuItem;
import com.brasavel.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SecurityZoneListActivity extends BaseActivity implements
		View.OnClickListener {
	private SecurityZoneListAdapter mAdapter;
	private HolderBean mHolderBean;
	@ViewInject(R.id.listView)
	private SwipeMenuListView mListView;
	@ViewInject(R.id.noDataLayout)
	private View noDataLayout;
	@ViewInject(R.id.tvNoData)
	private TextView tvNoData;
	private SecurityZoneListActivity act;
	private List<SecurityZoneBean> securityZoneList = new ArrayList<SecurityZoneBean>();
	/**
	 * Built on the first delete and reused for later ones.
	 */
	private DeleteSaveRegionDialog deleteSaveDialog;
	/**
	 * Set by both the swipe menu and item taps; the delete dialog reads it when the user confirms.
	 */
	private SecurityZoneBean currentSelectedItem;
	private int currentSelectedPosition;

	private User currentUser;
	/**
	 * Zone limit applied only to holders whose device type App.isAndroidDevice accepts.
	 */
	private static final int SMART_ZONE_MAX = 3;
	/**
	 * Size of the last loaded list; it stays 0 until the first load finishes.
	 */
	private int mZoneCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithRightImg(R.layout.act_setting_list,
				R.string.security_setting, R.drawable.bg_add_security_zone,
				this, true);
		ViewUtils.inject(this);
		act = this;
		currentUser = (User) getIntent().getSerializableExtra("current_user");
		if (currentUser == null) {
			// Without a user, onResume skips the load because it checks currentUser.
			App.exitToLogin(act);
		} else {
			mHolderBean = (HolderBean) getIntent().getSerializableExtra(
					"current_holder");
			if (mHolderBean == null){
				finish();
			} else {
				// only admins get the add button in the title bar
				if (mHolderBean.isAdmin()) {
					setTitleRightMode(2,
							R.drawable.bg_add_security_zone, this);
				} else {
					// Non-admins get mode 0 with no image or listener in place of the add button.
					setTitleRightMode(0, 0, null);
				}
				initListView();
				tvNoData.setText(getString(R.string.secourity_add_null));
			}
		}
	}

	private void initListView() {
		mAdapter = new SecurityZoneListAdapter();

		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// The delete item is red and 90dp wide, converted to pixels for the current screen
				// density.
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63,
						37)));
				deleteItem.setWidth(CommonUtils.dip2px(act, 90));
				deleteItem.setTitle(R.string.sos_number_delete);
				deleteItem.setTitleSize(20);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};

		mListView.setAdapter(mAdapter);
		if (mHolderBean.isAdmin()) {
			// set creator
			mListView.setMenuCreator(creator);

			// step 2. listener item click event
			mListView
					.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(int position,
								SwipeMenu menu, int index) {
							// getItem returns null past the end of the list, and in that case no
							// dialog opens.
							currentSelectedItem = mAdapter.getItem(position);
							if (currentSelectedItem != null) {
								currentSelectedPosition = position;
								showDeleteDialog();
							}
							return false;
						}
					});
		}

		// The adapter handles taps for all users, so non-admins can still open a zone.
		mListView.setOnItemClickListener(mAdapter);
	}

	@Override
	protected void onResume() {
		// Shows a loading indicator and refetches on every resume; onApiResult dismisses the
		// indicator.
		super.onResume();
		if (currentUser != null) {
			ProgressHUD.showProgress(this, R.string.loading);
			SWHttpApi.getSecurityZone(this, mHolderBean.getHolderId(),
					currentUser.getId());
		}
	}

	/**
	 * The dialog is shown only when a zone is selected; its confirm button reads
	 * currentSelectedItem at the moment it is pressed.
	 */
	private void showDeleteDialog() {
		if (currentSelectedItem != null) {
			if (deleteSaveDialog == null) {
				LayoutInflater inflater = LayoutInflater.from(this);
				View pview = inflater
						.inflate(R.layout.softupdate_progress, null);
				ProgressBar mProgress = (ProgressBar) pview
						.findViewById(R.id.update_progress);
				mProgress.setVisibility(View.GONE);
				deleteSaveDialog = new DeleteSaveRegionDialog(act);
				deleteSaveDialog.setCanceledOnTouchOutside(true);
			}
			deleteSaveDialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_abs_btn_right:
			if (App.isAndroidDevice(mHolderBean.getDevicetype())) {
				// Compares against the count from the last load. For example, with 3 zones loaded,
				// pressing add shows the zone_max message formatted with 3 instead of opening the
				// editor.
				if (mZoneCount < SMART_ZONE_MAX) {
					Intent intent = new Intent();
					intent.setClass(this, SecurityZoneSetActivity.class);
					intent.putExtra("holder", mHolderBean);
					startActivity(intent);
				} else {
					ToastUtil
							.show(this,
									String.format(
											getResources().getString(
													R.string.zone_max),
											SMART_ZONE_MAX));
				}
			} else {
				// Other device types open the editor with no count check.
				Intent intent = new Intent();
				intent.setClass(this, SecurityZoneSetActivity.class);
				intent.putExtra("holder", mHolderBean);
				startActivity(intent);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Adapter for the security zone list
	 */
	private class SecurityZoneListAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener {

		@Override
		public int getCount() {
			// The list field can be null after a load whose result carried no object.
			return securityZoneList != null ? securityZoneList.size() : 0;
		}

		@Override
		public SecurityZoneBean getItem(int position) {
			// Returns null for positions at or past the end instead of throwing.
			return securityZoneList != null
					&& position < securityZoneList.size() ? securityZoneList
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.listitem_security_zone, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.security_item_address_name);
				holder.address = (TextView) convertView
						.findViewById(R.id.security_item_address_detail);
				holder.radius = (TextView) convertView
						.findViewById(R.id.security_item_radius);
				holder.head = (ImageView) convertView
						.findViewById(R.id.security_user_head_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// position is below getCount here, so item is non-null.
			SecurityZoneBean item = getItem(position);

			holder.name.setText(item.getRailName());
			holder.address.setText(item.getAddress());
			// The radius is truncated to an int before formatting, e.g. 500.7 shows as 500
			// followed by the mile unit string.
			holder.radius.setText(String.format(Locale.getDefault(), "%d%s",
					(int) item.getRadius(), act.getString(R.string.mile)));
			holder.head
					.setImageResource(item.isHome(act) ? R.drawable.icon_sec_zone_1
							: R.drawable.icon_sec_zone_2);
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			currentSelectedItem = getItem(position);
			if (currentSelectedItem != null) {
				currentSelectedPosition = position;
				// Coordinates are scaled to millionths of a degree and truncated. A value whose
				// magnitude is under 0.000001 (e.g. 0.0000004) becomes 0, so the zone is treated
				// as having no position: the toast is shown and the editor does not open.
				int lon = (int) (currentSelectedItem.getLongitude() * 1e6);
				int lat = (int) (currentSelectedItem.getLatitude() * 1e6);
				if (lon == 0 || lat == 0) {
					ToastUtil.show(
							SecurityZoneListActivity.this,
							getResources()
									.getString(R.string.coordinate_info));
					return;
				}
				// Passing the zone as well as the holder opens the editor on this zone, whereas
				// the add button passes only the holder.
				Intent intent = new Intent(SecurityZoneListActivity.this,
						SecurityZoneSetActivity.class);
				intent.putExtra("holder", mHolderBean);
				intent.putExtra("zone", currentSelectedItem);
				SecurityZoneListActivity.this.startActivity(intent);
			}
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			if (getCount() == 0) {
				noDataLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			} else {
				noDataLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
		}
	}

	class ViewHolder {
		public ImageView head;
		public TextView name;
		public TextView address;
		public TextView radius;
	}

	private class DeleteSaveRegionDialog extends Dialog implements
			View.OnClickListener {
		public DeleteSaveRegionDialog(Context context) {
			super(context, R.style.SW_Dialog);
			setContentView(R.layout.dialog_delete_security_region);

			findViewById(R.id.btn_alert_left).setOnClickListener(this);
			findViewById(R.id.btn_alert_right).setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_alert_left:
				dismiss();
				break;

			case R.id.btn_alert_right:
				ProgressHUD.showProgress(SecurityZoneListActivity.this,
						R.string.loading);
				// Sends the holder id, the id from App.getUser and the barrier id of the selected
				// zone; the progress indicator stays up until onApiResult.
				SWHttpApi.delSecurityZone(SecurityZoneListActivity.this,
						mHolderBean.getHolderId(), App
								.getUser(SecurityZoneListActivity.this).getId(),
						currentSelectedItem.getBarrierId());

				dismiss();
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onApiResult(boolean success, String msg, ApiEnum apiInt,
			ReturnBean<?> result, Object tag) {
		if (success) {
			// Progress is dismissed on every success, before the case-specific work.
			ProgressHUD.dismissProgress(this);
			switch (apiInt) {
			case GET_SECURITY_ZONE:
				// Replaces the list reference the adapter reads, so notifyDataSetChanged below
				// shows the new data.
				securityZoneList = (List<SecurityZoneBean>) result.getObject();
				// A null or empty result gives 0, so the add button can proceed.
				mZoneCount = securityZoneList == null
						|| securityZoneList.size() == 0 ? 0
						: securityZoneList.size();
				mAdapter.notifyDataSetChanged();
				break;
			case DELETE_SECURITY_ZONE:
				// A successful delete starts a fresh load instead of removing the row locally, so
				// the list and mZoneCount both come from the server.
				ProgressHUD.showProgress(this, R.string.loading);
				SWHttpApi.getSecurityZone(this, mHolderBean.getHolderId(),
						currentUser.getId());
				break;
			default:
				break;
			}
		} else {
			// On failure, shows the server's message if a result came back, and a generic network
			// error otherwise.
			if (result != null) {
				ProgressHUD.dismissProgress(this, false, result.getMessage());
			} else {
				ProgressHUD.dismissProgress(this, false,
						R.string.unknown_network_error);
			}
		}
	}
}
