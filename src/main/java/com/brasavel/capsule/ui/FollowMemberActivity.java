/*
 * Lists the members following the current holder and lets an admin holder remove them. onCreate
 * requests the member list for the holder from App.getHolder, and onSuccess fills the ListView,
 * keeping members and adapter. For admin holders the invite button is shown, and a long press on a
 * non-admin member opens a confirm dialog that calls admincancelAttention. The long-pressed
 * position is kept in flage so that the reply with key 3005 can drop that row locally. The
 * progress HUD mDailog is shown for each request and dismissed in the callbacks.
 */
package com.brasavel.capsule.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.MyBaseActivity;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.bean.json.HolderBean;
import com.brasavel.capsule.bean.json.HolderMembersDto;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.ui.adapter.FollowMemberAdapter;
import com.brasavel.capsule.ui.widget.ZProgressHUD;
import com.brasavel.capsule.utils.App;

import java.util.List;

public class FollowMemberActivity extends MyBaseActivity implements BaseApi.Callback {
	@ViewInject(R.id.ActFollow_InviteBtn)
	private Button btnInvite;
	@ViewInject(R.id.ActFollow_BackBtn)
	private ImageButton btnBack;
	@ViewInject(R.id.follow_member_listview)
	private ListView listView;
	private ZProgressHUD mDailog = null;
	/**
	 * Holder id from App.getHolder, 0 until a holder is found.
	 */
	private long holdeId = 0;
	/**
	 * Current user's id; while it stays 0, confirming a removal does nothing.
	 */
	private int id = 0;
	FollowMemberAdapter adapter = null;
	List<HolderMembersDto> members = null;
	/**
	 * Position of the member chosen by the last long press, read when the removal reply arrives.
	 */
	int flage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.ac_follow_member);
		super.onCreate(savedInstanceState);
		// Fills the @ViewInject fields and binds the @OnClick method, so btnInvite and listView
		// can only be used after this call.
		ViewUtils.inject(this);
		mDailog = new ZProgressHUD(this);
		// Reads the holder itself, so it does not depend on id or holdeId being set yet.
		getListData(true);
		
		HolderBean holder = App.getHolder(this);
		User user = App.getUser(this);
		if(user != null){
			id = user.getId();
		}
		if (null != holder) {
			// Only admins (isAdmin == 1) get the invite button and the long-press listener; for
			// other users long presses have no handler.
			if (holder.getIsAdmin() == 1) {
				btnInvite.setVisibility(View.VISIBLE);
				listView.setOnItemLongClickListener(onItemLongClickListener);
			} else {
				btnInvite.setVisibility(View.GONE);
			}
			holdeId = holder.getHolderId();
		}

	}

	AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			HolderMembersDto data = (HolderMembersDto) parent.getAdapter()
					.getItem(position);
			// Admin members ("1") cannot be removed; the press is consumed with no dialog.
			if (data.getIsAdmin() != null && data.getIsAdmin().equals("1")) {
			} else {
				// flage is updated only when a holder id is known; the dialog opens either way.
				if (holdeId != 0) {
					flage = position;
				}
				// The mobile is passed twice: once as the first format argument and once as the
				// number sent with the removal request.
				showDeleteDialog(data.getMobile(), data.getNickName(),
						holdeId, data.getMobile());
			}
			// Returning true consumes the long press so no normal item click follows.
			return true;
		}
	};

	private void showDeleteDialog(String user, String nickname,
			final long holdeId, final String mobile) {
		// The format takes the member's mobile first, then the nickname.
		String format = getString(R.string.member_cancel_attention);
		final String message = String.format(format, user, nickname);

		new AlertDialog.Builder(this).setTitle(R.string.OperationNotify)
				.setMessage(message)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface paramAnonymousDialogInterface,
							int paramAnonymousInt) {
						// With no user id the dialog just closes, and no request or HUD is
						// started.
						if (id != 0) {
							mDailog.setMessage(R.string.loading);
							mDailog.show();
							SWHttpApi.admincancelAttention(
									FollowMemberActivity.this, holdeId + "",
									mobile, id + "");
						}
						
						
					}
				}).setNegativeButton(R.string.cancel, null).create().show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@OnClick({ R.id.ActFollow_BackBtn, R.id.ActFollow_InviteBtn })
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ActFollow_BackBtn:
			onBackPressed();
			break;
		case R.id.ActFollow_InviteBtn:
			intent.setClass(this, InviteFollowActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Does nothing without a holder; otherwise it requests the holder's members and shows the HUD
	 * until a callback dismisses it.
	 */
	private void getListData(boolean check) {
		HolderBean holder = App.getHolder(this);
		if (holder == null) {
			return;
		}
		String holderId = holder.getHolderId() + "";
		SWHttpApi.getFollowMember(this, holderId);
		mDailog.setMessage(R.string.loading);
		mDailog.show();
	}
	
	@Override
	public void onLoading(long count, long current, int key, Object args) {

	}

	@Override
	public void onStart(int key, Object args) {

	}

	@Override
	public void onFailure(int error, int key, Object args) {
		processDialog(getResources().getString(R.string.request_failure));
	}

	@Override
	public void onSuccess(Object result, int key, Object args) {
		ReturnBean<HolderMembersDto> bean = (ReturnBean<HolderMembersDto>) result;

		// response to admincancelAttention
		if (key == 3005) {
			if ("1".equals(bean.getCode())) {
				if (adapter != null && members != null){
					// Removes the row locally instead of reloading; the size check skips the
					// removal if the list has shrunk, for example flage 4 with 3 members.
					if(flage < members.size()){
						members.remove(flage);
						adapter.notifyDataSetChanged();
					}
				}
			} else {
				Toast.makeText(this, R.string.scsb, Toast.LENGTH_SHORT).show();
			}
			// The HUD is closed whether the removal succeeded or failed.
			mDailog.dismiss();
		} else {
			if ("1".equals(bean.getCode())) {
				// members and adapter are kept so the removal path can edit the shown list later;
				// a new adapter is built on each list reply.
				members = (List<HolderMembersDto>) bean.getObject();
				adapter = new FollowMemberAdapter(this, members);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				mDailog.dismiss();
			} else {
				processDialog(bean.getMessage());
			}
		}
	}
	
	private void processDialog(String msg) {
		// A null message closes the HUD plainly; otherwise the HUD closes showing the failure
		// text.
		if (msg != null) {
			mDailog.dismissWithFailure(msg);
		} else {
			mDailog.dismiss();
		}
	}
}
