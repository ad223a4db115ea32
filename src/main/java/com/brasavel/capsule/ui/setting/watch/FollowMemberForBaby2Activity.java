/*
 * Manages the family member list for one holder: it loads the list and lets an admin add, edit or
 * delete members. onCreate picks the layout by admin flag, requests the list and binds an adapter
 * over an initially empty list. The adapter reads members_list on every call, so replacing that
 * field in onApiResult and notifying is enough to refresh. Adding and editing both go through
 * AddAndSetMemberActivity under ADD_SET_REQUEST_CODE, and the returned member decides between an
 * add and an update request. flage holds the position being edited or deleted, and the success
 * replies use it to update or remove that row in place.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderMembersForBaby2;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.CustomAlertDialog;
import com.brasavel.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

public class FollowMemberForBaby2Activity extends BaseActivity implements
		View.OnClickListener {


	public static final String MEMBER_ADD = "MEMBER_ADD";
	public static final int ADD_SET_REQUEST_CODE = 107;
	public static final int ADD_SET_RESULT_CODE = 108;
	
	/**
	 * Indexed directly by a member's photoFlag in getView, so flags 0 to 6 are covered.
	 */
	public static final int[] HEAD_ICONS = new int[] {
		R.drawable.sos_family_head_4, R.drawable.sos_family_head_0,
			R.drawable.sos_family_head_1, R.drawable.sos_family_head_2,
			R.drawable.sos_family_head_3, R.drawable.user_default_image_g,
			R.drawable.user_default_image_m

	};

	@ViewInject(R.id.follow_member_listview)
	private ListView mListView;
	
	private CustomAlertDialog deleteDialog;
	private long holdeId = 0;
	/**
	 * Id of the logged-in user, 0 when none is stored. It is sent with updates and is required for
	 * deletes.
	 */
	private long memberId = 0;

	private HolderBean mHolder = null;
	private MyMemberAdapter mAdapter = null;
	/**
	 * Starts empty so the adapter bound in onCreate has a list before the first reply.
	 */
	private List<HolderMembersForBaby2> members_list = new ArrayList<HolderMembersForBaby2>();
	/**
	 * back_memberBean is the member returned by the edit screen and is kept until the update reply
	 * puts it into the list. The other two hold the last tapped and the last long-pressed rows.
	 */
	private HolderMembersForBaby2 back_memberBean , mMemberClick,mMemberLongClick;
	
	/**
	 * Position of the row being edited (set on tap) or deleted (set on long press when holdeId is
	 * nonzero).
	 */
	private int flage;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHolder = (HolderBean) getIntent().getSerializableExtra("holderBean");
		if (mHolder != null) {
			if (mHolder.getIsAdmin() == 1) {
				setContentViewWithRightImg(R.layout.ac_follow_member,
						R.string.family_members,
						R.drawable.security_zone_add_icon, this);
				ViewUtils.inject(this);
			} else {
				setContentView(R.layout.ac_follow_member,
						R.string.family_members, true);
				ViewUtils.inject(this);
			}
			holdeId = mHolder.getHolderId();
			// The adapter is bound right after this, over the still empty list.
			getMemberList();
			initListView();
		}
		User user = App.getUser(this);
		if (user != null) {
			memberId = user.getId();
		}
	}

	private void initListView() {
		mAdapter = new MyMemberAdapter();
		mListView.setAdapter(mAdapter);
		// Non-admins see the list but get neither tap-to-edit nor long-press delete.
		if (mHolder.getIsAdmin() == 1) {
			mListView.setOnItemClickListener(mAdapter);
			mListView.setOnItemLongClickListener(mAdapter);
		}
	}
	
	 private void getMemberList(){
	    SWHttpApi.getFollowMemberForBaby2(this, holdeId);
	    // The progress indicator is dismissed in onApiResult when the reply comes back.
	    ProgressHUD.showProgress(this, R.string.member_list_getting);
	  }
	
	private void showDialog() {
		if (deleteDialog == null) {
			deleteDialog = new CustomAlertDialog(this) {
				@Override
				public void onRightBtnClick() {
					// memberId is 0 when no user is stored, and then no delete request is sent.
					// When a request is sent, the deleting progress appears once the dialog closes.
					if (memberId != 0) {
						SWHttpApi.deleteFollowMemberForBaby2(FollowMemberForBaby2Activity.this,
								 members_list.get(flage).getFamilyNumberId());
					}
					deleteDialog.dismiss();
					if (memberId != 0) {
						ProgressHUD.showProgress(FollowMemberForBaby2Activity.this,R.string.zzsc);
					}
				}
			};
		}
 

		// The text is fixed. Which row goes is decided by flage when the right button is pressed.
		deleteDialog.setCusTitle(R.string.member_delete_nofity)
				.setMsg(R.string.member_delete_content)
				.setLeftBtnText(R.string.cancel)
				.setRightBtnText(R.string.ok);
		deleteDialog.show();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_abs_btn_right:
			Intent addintent = new Intent(this,AddAndSetMemberActivity.class);
			// Opened with no holder_family_member extra, unlike the edit path in onItemClick.
			startActivityForResult(addintent, ADD_SET_REQUEST_CODE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, whatever the request code. The data must then carry
		// holder_family_member.
		switch (resultCode) {
		case RESULT_OK:
			back_memberBean = (HolderMembersForBaby2) data.getSerializableExtra("holder_family_member");
			// No familyNumberId yet means a new member. Otherwise the existing familyNumberId is
			// updated.
			if (back_memberBean.getFamilyNumberId() == 0) {
				Log.i("test", back_memberBean.getMobile()+"*******"+back_memberBean.getName()+"*******"
			            +back_memberBean.getPhotoFlag()+"*******type类型:"+back_memberBean.getType());
				SWHttpApi.addFollowMemberForBaby2(this, holdeId, back_memberBean);
				ProgressHUD.showProgress(FollowMemberForBaby2Activity.this,R.string.loading);
			} else {
			   Log.i("test",back_memberBean.getMobile()+"*******"+back_memberBean.getName()+"*******"
			           +back_memberBean.getPhotoFlag()+"*******getMobile:"+back_memberBean.getMobile());
			   	// Sends the holder id, the current user id and the edited member. The row itself
			   	// is replaced only when the reply succeeds.
			   	SWHttpApi.updateFollowMemberForBaby2(this, holdeId, memberId, back_memberBean);
			   ProgressHUD.showProgress(FollowMemberForBaby2Activity.this,R.string.loading);
			}
			break;
		default:
			break;
		}

	}

	@SuppressWarnings({ "unchecked" })
	@Override
	public void onApiResult(boolean success, String msg, ApiEnum apiInt,
			ReturnBean<?> result, Object tag) {
		// Replies that arrive after the activity starts finishing, or when no holder was given,
		// are ignored.
		if (this.isFinishing() || mHolder == null)
			return;
		if (success) {
			ProgressHUD.dismissProgress(this);
			switch (apiInt) {
			case GET_FOLLOW_MEMBER_FOR_BABY2:
				Log.i("test", "成功获取列表");
				// Replaces the list field itself. The adapter reads this field, so notifying is
				// enough.
				members_list = (List<HolderMembersForBaby2>) result.getObject();
				mAdapter.notifyDataSetChanged();
				break;
			case ADD_FOLLOW_MEMBER_FOR_BABY2:
				Log.i("test", "成功添加成员");
				// Refetches the list instead of inserting the new member locally. No progress
				// indicator is shown for this follow-up request.
				SWHttpApi.getFollowMemberForBaby2(this, holdeId);
				break;
			case UPDATE_FOLLOW_MEMBER_FOR_BABY2:
				Log.i("test", "成功更新成员");
				// Row 0's photo flag is also saved in shared preferences with the holder id as
				// key, e.g. holder 42 stores key "42".
				if (flage == 0) {
					App.getSharedPrefs(this).edit().putInt(String.valueOf(mHolder.getHolderId()), back_memberBean.getPhotoFlag()).commit();
				}
				
				// Replaces the edited row in place at flage, which was set when that row was
				// tapped.
				members_list.set(flage, back_memberBean);
				mAdapter.notifyDataSetChanged();
				break;
			case DELETE_FOLLOW_MEMBER_FOR_BABY2:
				Log.i("test", "成功删除成员");
				// Removes the row at flage, which was set by the long press that opened the
				// dialog.
				members_list.remove(flage);
				mAdapter.notifyDataSetChanged();
				break;
			}
		} else {
			// Add failures show the server's message. Delete failures and all others show fixed
			// strings.
			if (apiInt == ApiEnum.DELETE_FOLLOW_MEMBER_FOR_BABY2) {
				ProgressHUD.dismissProgress(this, false, R.string.scsb);
			}else if (apiInt == ApiEnum.ADD_FOLLOW_MEMBER_FOR_BABY2) {
				ProgressHUD.dismissProgress(this, false, msg);
			}else 
				ProgressHUD.dismissProgress(this, false,
						R.string.unknown_network_error);
		}
	}

	class MyMemberAdapter extends BaseAdapter implements
			AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
		
		@Override
		public int getCount() {
			return members_list.size();
		}

		@Override
		public Object getItem(int position) {
			return members_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position ;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(FollowMemberForBaby2Activity.this).inflate(
						R.layout.ac_follow_member_list_item, parent, false);
			}
			
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.item_name);
				holder.sign = (TextView) convertView
						.findViewById(R.id.item_phone);
				holder.admin = (TextView) convertView.findViewById(R.id.tv_admin);
				holder.head = (ImageView) convertView
						.findViewById(R.id.user_head_image);
				holder.location = (ImageView) convertView
						.findViewById(R.id.iv_location_icon);
				holder.chat = (ImageView) convertView
						.findViewById(R.id.iv_chat_icon);
				holder.call = (ImageView) convertView
						.findViewById(R.id.iv_call_icon);
				convertView.setTag(holder);
			}
			
			HolderMembersForBaby2 item = members_list.get(position);
			
			holder.name.setText(item.getName());
			holder.sign.setText(CommonUtils.respaceJtoA(item.getMobile()));
			// origin 1 marks a member that gets the admin label.
			if (item.getOrigin()==1) {
				holder.admin.setVisibility(View.VISIBLE);
			}else{
				holder.admin.setVisibility(View.GONE);
			}
			// photoFlag indexes HEAD_ICONS directly, e.g. 5 shows user_default_image_g.
			holder.head.setImageResource(HEAD_ICONS[item.getPhotoFlag()]);
			// The call icon shows on every row; location and chat show only for type 0.
			holder.call.setVisibility(View.VISIBLE);
			holder.location.setVisibility(item.getType()==0?View.VISIBLE:View.GONE);
			holder.chat.setVisibility(item.getType()==0?View.VISIBLE:View.GONE);
			return convertView;
		}

		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Row 0 cannot be deleted; a toast is shown instead.
			if (position == 0) {
				ToastUtil.show(FollowMemberForBaby2Activity.this,
						R.string.sos_number_delete_self);
			} else {
				mMemberLongClick = members_list.get(position);
				if (mMemberLongClick != null) {
					if (holdeId != 0) {
						flage = position;
					}
					showDialog();
				}
			}
			// Returning true consumes the long press, so no tap-to-edit follows it.
			return true;
		}
		
		class ViewHolder {
			public TextView admin ;
			public TextView name = null;
			public ImageView head = null;
			public TextView sign = null;
			public ImageView location ;
			public ImageView chat ;
			public ImageView call;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			   // Tapping opens the edit screen with this row under the same request code as
			   // adding. Its result is told apart by the familyNumberId.
			   mMemberClick = members_list.get(position);
			   flage = position;
	    	   Intent intent = new Intent(
	    			   FollowMemberForBaby2Activity.this,
						AddAndSetMemberActivity.class);
	    	   intent.putExtra("holder_family_member", mMemberClick);
	    	   startActivityForResult(intent, ADD_SET_REQUEST_CODE);
		}
	}

}
