/*
 * Shows the members of the holder passed in the launching intent, loads them through SWHttpApi
 * and, for an admin holder, lets the user remove non-admin members by swiping a row. onCreate
 * reads the user and holder, requests the member list and sets up the list. Results come back
 * through onApiResult, which either replaces members or removes the deleted row, then refreshes
 * the adapter. The swipe menu stores the selected item and position, and both the confirm dialog
 * and the delete result read them later. Admins also get an add button that opens the invite
 * screen and reloads the list on return.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderMembersDto;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.widget.CustomAlertDialog;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.swipemenulistview.SwipeMenu;
import com.brasavel.widget.swipemenulistview.SwipeMenuCreator;
import com.brasavel.widget.swipemenulistview.SwipeMenuItem;
import com.brasavel.widget.swipemenulistview.SwipeMenuListView;

import java.util.List;

public class FollowMember4Gen1Activity extends BaseActivity implements View.OnClickListener {
	/**
	 * Kept so anonymous classes and the adapter can use this activity as a Context for inflating
	 * views and dip conversion.
	 */
	private FollowMember4Gen1Activity act;
	@ViewInject(R.id.listView)
	private SwipeMenuListView mListView;
	@ViewInject(R.id.noDataLayout)
	private View noDataLayout;
	@ViewInject(R.id.tvNoData)
	private TextView tvNoData;
	/**
	 * onApiResult drops every result while this is null.
	 */
	private HolderBean mHolder = null;
	private User currentUser;
	private long holdeId = 0;
	private FollowMemberAdapter mAdapter = null;
	/**
	 * Null until the first list result arrives; each list load replaces it as a whole, and the
	 * adapter counts null as empty.
	 */
	private List<HolderMembersDto> members = null;
	private CustomAlertDialog deleteDialog;
	/**
	 * 当前选中的item
	 */
	private HolderMembersDto currentSelectedItem;
	/**
	 * 当前选中的item位置
	 */
	private int currentSeletedItemPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		// A missing user or holder ends onCreate before any layout is set or views are injected.
		currentUser = (User) getIntent().getSerializableExtra("current_user");
		if (currentUser == null) {
			App.exitToLogin(act);
			return;
		}
		mHolder = (HolderBean) getIntent().getSerializableExtra("current_holder");
		if (mHolder == null) {
			finish();
			return;
		}
		// Only admins get the right-side image button; this activity is its click listener,
		// handled in onClick.
		if (mHolder.isAdmin()) {
			setContentViewWithRightImg(R.layout.act_setting_list, R.string.family_members, R.drawable.bg_add_security_zone, this, true);
		} else {
			setContentView(R.layout.act_setting_list, R.string.family_members, true);
		}
		ViewUtils.inject(this);
		holdeId = mHolder.getHolderId();
		// The list arrives through onApiResult and is drawn by the adapter that initListView
		// creates.
		SWHttpApi.getFollowMember(this, String.valueOf(holdeId));
		initListView();
		tvNoData.setText("还没有添加家庭成员呢~");
	}

	private void initListView() {
		mAdapter = new FollowMemberAdapter();
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// View type 1 means a non-admin member (see getItemViewType), so only those rows
				// get a delete item.
				if (menu.getViewType() == 1) {
					SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
					deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
					// 90dp is converted to pixels for the current screen density.
					deleteItem.setWidth(CommonUtils.dip2px(act, 90));
					deleteItem.setTitle(R.string.sos_number_delete);
					deleteItem.setTitleSize(20);
					deleteItem.setTitleColor(Color.WHITE);
					menu.addMenuItem(deleteItem);
				}
			}
		};
		mListView.setAdapter(mAdapter);
		// Non-admin holders get neither the menu creator nor the click listener, so their rows
		// have no delete action.
		if (mHolder.isAdmin()) {
			mListView.setMenuCreator(creator);
			mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
					// The saved item and position are read later by the dialog's confirm button
					// and by the delete result in onApiResult.
					currentSelectedItem = mAdapter.getItem(position);
					if (currentSelectedItem != null) {
						currentSeletedItemPosition = position;
						showDeleteDialog(currentSelectedItem.getMobile(), currentSelectedItem.getNickName());
					}
					return false;
				}
			});
		}
	}

	/**
	 * @param user
	 *            需要删除的对象
	 */
	private void showDeleteDialog(String user, String nickname) {
		// The dialog is built once and reused; its confirm button reads currentSelectedItem when
		// clicked, so it always acts on the latest selection.
		if (deleteDialog == null) {
			deleteDialog = new CustomAlertDialog(this) {
				@Override
				public void onRightBtnClick() {
					// The dialog closes as soon as the request is sent; the row is removed only
					// after DEL_ATTENTION succeeds.
					SWHttpApi.admincancelAttention(FollowMember4Gen1Activity.this, mHolder.getHolderId(), currentSelectedItem.getMobile(), currentUser.getId());
					deleteDialog.dismiss();
				}
			};
		}
		// The message template gets two values: the formatted mobile number and the nickname.
		String message = String.format(getString(R.string.member_cancel_attention), CommonUtils.respaceJtoA(user), nickname);
		deleteDialog.setCusTitle(R.string.cancel_focused).setMsg(message).setLeftBtnText(R.string.cancel).setRightBtnText(R.string.sos_number_delete);
		deleteDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_abs_btn_right:
			Intent addintent = new Intent(this, InviteFollowActivity.class);
			// Request code 2 is one of the codes that onActivityResult answers by reloading the
			// list.
			startActivityForResult(addintent, 2);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results reload the list; any other result is ignored.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 2:
			case 3:
			case 4:
				SWHttpApi.getFollowMember(this, String.valueOf(holdeId));
				break;
			default:
				break;
			}
		}
	}

	public class FollowMemberAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return members != null ? members.size() : 0;
		}

		@Override
		public HolderMembersDto getItem(int position) {
			// Returns null instead of throwing when the list is null or the position is past its
			// end.
			return members != null && position < members.size() ? members.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Admin rows get type 0 and all other rows type 1. This matches the two types in
			// getViewTypeCount, so recycled rows keep the same swipe layout.
			HolderMembersDto item = getItem(position);

			return item != null && item.isAdmin() ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(act).inflate(R.layout.listitem_follow_member, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.item_name);
				holder.sign = (TextView) convertView.findViewById(R.id.item_phone);
				holder.admin = (TextView) convertView.findViewById(R.id.tv_admin);
				holder.head = (ImageView) convertView.findViewById(R.id.user_head_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HolderMembersDto item = getItem(position);
			holder.name.setText(item.getNickName());
			holder.sign.setText(CommonUtils.respaceJtoA(item.getMobile()));
			if (item.getIsAdmin() != null && item.isAdmin()) {
				holder.admin.setVisibility(View.VISIBLE);

			} else {
				holder.admin.setVisibility(View.GONE);
			}
			// Relations above 4 fall back to HEAD_ICONS[4]; for example, 7 shows icon 4 and 2
			// shows icon 2.
			int relation = StringUtil.toInt(item.getRelation(), 4);
			if (relation <= 4) {
				holder.head.setImageResource(RelationActivity.HEAD_ICONS[relation]);
			} else {
				holder.head.setImageResource(RelationActivity.HEAD_ICONS[4]);
			}

			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// Every refresh also switches between the list and the empty-state layout, which is
			// shown when the count is 0.
			if (getCount() == 0) {
				noDataLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			} else {
				noDataLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}

		}

		class ViewHolder {
			public TextView name = null;
			public ImageView head = null;
			public TextView sign = null;
			public TextView admin = null;

		}
	}

	@Override
	public void onStart(ApiEnum apiInt, Object tag) {
		switch (apiInt) {
		case DEL_ATTENTION:
			// Delete requests show their own progress text; every other request, including list
			// loads, shows the loading text.
			ProgressHUD.showProgress(this, R.string.canceling);
			break;

		default:
			ProgressHUD.showProgress(this, R.string.loading);
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onApiResult(boolean success, String msg, ApiEnum apiInt, ReturnBean<?> result, Object tag) {
		// Ignores results that arrive after the activity is finishing or when no holder was set.
		if (isFinishing() || mHolder == null) {
			return;
		}
		if (success) {
			ProgressHUD.dismissProgress(this);
			if (apiInt == ApiEnum.DEL_ATTENTION) {
				// On a successful delete, the row at the saved position is removed locally instead
				// of reloading the list; the size check skips removal if the list has become
				// shorter than that position.
				if (currentSeletedItemPosition < members.size()) {
					members.remove(currentSeletedItemPosition);
					mAdapter.notifyDataSetChanged();
				}
			} else {
				// Any successful call other than a delete is treated as a member list result and
				// replaces the list.
				members = (List<HolderMembersDto>) result.getObject();
				mAdapter.notifyDataSetChanged();
			}
		} else {
			// Failures close the progress indicator with an error text, and deletes use their own
			// message.
			if (apiInt == ApiEnum.DEL_ATTENTION) {
				ProgressHUD.dismissProgress(this, false, R.string.scsb);
			} else {
				ProgressHUD.dismissProgress(this, false, R.string.unknown_network_error);
			}
		}
	}
}
