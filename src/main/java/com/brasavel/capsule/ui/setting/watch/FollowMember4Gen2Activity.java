/*
 * Shows the family members who follow one holder device and lets an admin add, edit and delete
 * them. onCreate reads the user and holder from the launching intent, then picks the title bar and
 * the avatar set, then requests the member list. Every server reply comes back through
 * onApiResult, which replaces or trims membersList and refreshes MemberAdapter. Add and edit open
 * a child screen, and onActivityResult forwards its result to the server; the list is then fetched
 * again. Delete relies on the row position saved when the swipe menu was tapped, which is shared
 * through currentSelectedPosition.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.app.Activity;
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
import com.brasavel.utils.GlideUtil;
import com.brasavel.widget.CustomAlertDialog;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.swipemenulistview.SwipeMenu;
import com.brasavel.widget.swipemenulistview.SwipeMenuCreator;
import com.brasavel.widget.swipemenulistview.SwipeMenuItem;
import com.brasavel.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class FollowMember4Gen2Activity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Reference to this activity, used as the Context inside anonymous listeners, the dialog and
	 * the adapter.
	 */
	private FollowMember4Gen2Activity act = null;
	private User currentUser = null;
	@ViewInject(R.id.listView)
	private SwipeMenuListView mListView;
	@ViewInject(R.id.noDataLayout)
	private View noDataLayout;
	@ViewInject(R.id.tvNoData)
	private TextView tvNoData;
	
	private HolderBean currentHolder = null;
	/**
	 * Holder id taken from the intent; it is sent with the list, add and update requests.
	 */
	private long holdeId = 0;
	/**
	 * Id of the current user; it gates the delete request and is passed to the update request.
	 */
	private long memberId = 0;
	
	private MemberAdapter mAdapter = null;
	private List<HolderMembersForBaby2> membersList = new ArrayList<HolderMembersForBaby2>();
	private CustomAlertDialog deleteDialog = null;
	
	/**
	 * Set by a swipe-menu tap or a row tap, and read later by the delete dialog and by the delete
	 * reply in onApiResult.
	 */
	private HolderMembersForBaby2 currentSelectedItem = null;
	private int currentSelectedPosition = 0;
	
	/**
	 * Request codes that let onActivityResult tell an added member from an edited one.
	 */
	private final int REQUEST_CODE_ADD_FAMILY_MEMBER = 1024;
	private final int REQUEST_CODE_EDIT_FAMILY_MEMBER = 2048;
	
	/**
	 * Placeholder avatars indexed by an item's photo flag in getView, so flags run from 0 to 6;
	 * onCreate swaps in the second set for K7 devices.
	 */
	public int[] HEAD_ICONS = new int[]{
			R.drawable.avatar_1_def,
			R.drawable.avatar_1_1,
			R.drawable.avatar_1_2,
			R.drawable.avatar_1_3,
			R.drawable.avatar_1_4,
			R.drawable.avatar_1_holder_boy,
			R.drawable.avatar_1_holder_girl};
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		// Without a user the app goes back to login; without a holder the screen just closes. The
		// returns stop the rest of setup from running on null.
		currentUser = (User)getIntent().getSerializableExtra("current_user");
		if(currentUser == null){
			App.exitToLogin(act);
			return;
		}
		currentHolder = (HolderBean)getIntent().getSerializableExtra("current_holder");
		if(currentHolder == null){
			finish();
			return;
		}
		holdeId = currentHolder.getHolderId();
		memberId = currentUser.getId();
		// 如果不是管理员，去掉右侧添加按钮
		if(currentHolder.isAdmin()){
			// The admin layout also registers this activity as the right button's listener, which
			// onClick handles.
			setContentViewWithRightImg(R.layout.act_setting_list, R.string.family_members,
					R.drawable.bg_add_security_zone, this, true);
		} else {
			setContentView(R.layout.act_setting_list, R.string.family_members, true);
		}
		// Injection must come after the content view is set, so that the @ViewInject fields
		// resolve; initListView and the empty-state text use them.
		ViewUtils.inject(this);
		if(App.isBabyK7(currentHolder.getDevicetype())){
			HEAD_ICONS = new int[]{
					R.drawable.avatar_2_def,
					R.drawable.avatar_2_1,
					R.drawable.avatar_2_2,
					R.drawable.avatar_2_3,
					R.drawable.avatar_2_4,
					R.drawable.avatar_2_holder_boy,
					R.drawable.avatar_2_holder_girl};
		}
		getMemberList();
		initListView();
		tvNoData.setText("还没有添加家庭成员呢~");
	}
	
	private void initListView(){
		mAdapter = new MemberAdapter();
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// 根据传入的ViewType 判断是否添加 右侧删除按钮
				if (menu.getViewType() == 1) {
					// Only rows of view type 1 (members whose origin is not 1) get the red delete
					// item, 90 dp wide; origin 1 rows cannot be swiped to delete.
					SwipeMenuItem deleteItem = new SwipeMenuItem(
							getApplicationContext());
					deleteItem.setBackground(new ColorDrawable(Color.rgb(
							0xF9, 0x3F, 0x25)));
					deleteItem.setWidth(CommonUtils.dip2px(act, 90));
					deleteItem.setTitle(R.string.sos_number_delete);
					deleteItem.setTitleSize(20);
					deleteItem.setTitleColor(Color.WHITE);
					menu.addMenuItem(deleteItem);
				}
			}
		};
		mListView.setAdapter(mAdapter);
		// 如果不是管理员，不添加事件（实现删除家庭成员的监听）
		if(currentHolder.isAdmin()){
			mListView.setMenuCreator(creator);
			mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener(){
				@Override
				public boolean onMenuItemClick(int position, SwipeMenu menu,
						int index) {
					// getItem returns null past the end of the list, and then no dialog opens.
					currentSelectedItem = mAdapter.getItem(position);
					if(currentSelectedItem != null ){
						currentSelectedPosition = position;
						showDeleteDialog();
					}
					return false;
				}
			});
			// Row taps open the edit screen, and only admins get this listener.
			mListView.setOnItemClickListener(mAdapter);
		}
	}
	
	private void getMemberList(){
		SWHttpApi.getFollowMemberForBaby2(this, holdeId);
		// The spinner stays up until onApiResult dismisses it for this reply.
		ProgressHUD.showProgress(this, R.string.member_list_getting);
	}
	
	private void showDeleteDialog() {
		// The dialog is built once and reused. Its button handler reads currentSelectedItem at
		// click time, so it acts on the latest selection.
		if (deleteDialog == null) {
			deleteDialog = new CustomAlertDialog(this) {
				@Override
				public void onRightBtnClick() {
					if(memberId != 0){
						// The delete request is keyed by the member's family number id. The
						// spinner below is shown even when memberId is 0.
						SWHttpApi.deleteFollowMemberForBaby2(act, currentSelectedItem.getFamilyNumberId());
					}
					deleteDialog.dismiss();
					ProgressHUD.showProgress(act, R.string.zzsc);
				}
			};
			deleteDialog.setCusTitle(R.string.member_delete_nofity)
					.setMsg(R.string.member_delete_content)
					.setLeftBtnText(R.string.cancel)
					.setRightBtnText(R.string.ok);
		}
		deleteDialog.show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_abs_btn_right:
			Intent addintent;
			// Android devices first choose a follower type, with the holder attached. Other
			// devices go straight to the member form. Both return under the add code.
			if(currentHolder != null && App.isAndroidDevice(currentHolder.getDevicetype())){
				// AndroidDevice
				addintent = new Intent(this, FollowerTypeActivity.class);
				addintent.putExtra("current_holder", currentHolder);
				startActivityForResult(addintent, REQUEST_CODE_ADD_FAMILY_MEMBER);
				return;
			} 
			addintent = new Intent(this, AddAndSetMemberActivity.class);
			startActivityForResult(addintent, REQUEST_CODE_ADD_FAMILY_MEMBER);
			break;
			
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored. Both cases read the member from the
		// "holder_family_member" extra.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_ADD_FAMILY_MEMBER:
				HolderMembersForBaby2 memberBean = (HolderMembersForBaby2)data.getSerializableExtra("holder_family_member");
				SWHttpApi.addFollowMemberForBaby2(this, holdeId, memberBean);
				ProgressHUD.showProgress(this, R.string.loading);
				break;
			case REQUEST_CODE_EDIT_FAMILY_MEMBER:
				memberBean = (HolderMembersForBaby2)data.getSerializableExtra("holder_family_member");
				// The update request carries memberId, the current user's id, along with the
				// edited member.
				SWHttpApi.updateFollowMemberForBaby2(this, holdeId, memberId, memberBean);
				ProgressHUD.showProgress(this, R.string.loading);
				break;
			}
		}
	}
	
	@Override
	public void onApiResult(boolean success, String msg, ApiEnum apiInt,
			ReturnBean<?> result, Object tag) {
		// Replies that arrive while the screen is finishing are dropped.
		if(this.isFinishing() || currentHolder == null){
			return;
		}
		if(success){
			// The spinner is dismissed on every success. Add and update then start a refetch
			// without showing a new spinner.
			ProgressHUD.dismissProgress(this);
			switch(apiInt){
			case GET_FOLLOW_MEMBER_FOR_BABY2:
				// The whole list is replaced with the server's list; the adapter reads the field
				// directly, so a refresh is enough.
				membersList = (List<HolderMembersForBaby2>)result.getObject();
				mAdapter.notifyDataSetChanged();
				break;
			case ADD_FOLLOW_MEMBER_FOR_BABY2:
			case UPDATE_FOLLOW_MEMBER_FOR_BABY2:
				SWHttpApi.getFollowMemberForBaby2(this, holdeId);
				break;
			case DELETE_FOLLOW_MEMBER_FOR_BABY2:
				// The row is removed locally by its saved position instead of refetching. For
				// example, deleting row 2 of 4 leaves 3 rows.
				membersList.remove(currentSelectedPosition);
				mAdapter.notifyDataSetChanged();
				break;
			}
		} else {
			// On failure, delete shows a fixed message, add shows the server's message, and
			// everything else shows a generic network error.
			if(apiInt == ApiEnum.DELETE_FOLLOW_MEMBER_FOR_BABY2){
				ProgressHUD.dismissProgress(this, false, R.string.scsb);
			} else if(apiInt == ApiEnum.ADD_FOLLOW_MEMBER_FOR_BABY2){
				ProgressHUD.dismissProgress(this, false, msg);
			}else {
				ProgressHUD.dismissProgress(this, false, R.string.unknown_network_error);
			}
		}
	}
	
	/**
	 * Reads membersList live rather than holding a copy, and doubles as the row-click listener for
	 * admins.
	 */
	class MemberAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		@Override
		public int getCount() {
			return membersList != null ? membersList.size() : 0;
		}
		
		@Override
		public HolderMembersForBaby2 getItem(int position) {
			return membersList != null && position < membersList.size() ? membersList.get(position) : null;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getViewTypeCount() {
			// Two view types let the swipe menu creator tell origin 1 rows (type 0) from the
			// others (type 1). A null item counts as type 1.
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			HolderMembersForBaby2 item = getItem(position);
			return (item != null && item.getOrigin() == 1) ? 0 : 1;
		}
		
		class ViewHolder{
			public TextView name = null, admin;
			public ImageView head = null, call, chat, location;
			public TextView sign = null;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(act).inflate(R.layout.listitem_follow_member, parent, false);
			}
			// The ViewHolder is cached in the view's tag, so recycled rows skip the findViewById
			// lookups.
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.item_name);
				holder.sign = (TextView) convertView.findViewById(R.id.item_phone);
				holder.admin = (TextView) convertView.findViewById(R.id.tv_admin);
				holder.head = (ImageView) convertView.findViewById(R.id.user_head_image);
				holder.location = (ImageView) convertView.findViewById(R.id.iv_location_icon);
				holder.chat = (ImageView) convertView.findViewById(R.id.iv_chat_icon);
				holder.call = (ImageView) convertView.findViewById(R.id.iv_call_icon);
				convertView.setTag(holder);
			}
			HolderMembersForBaby2 item = getItem(position);
			holder.name.setText(item.getName());
			holder.sign.setText(CommonUtils.respaceJtoA(item.getMobile()));
			// Rows with origin 1 show the admin label.
			if(item.getOrigin() == 1){
				holder.admin.setVisibility(View.VISIBLE);
			} else {
				holder.admin.setVisibility(View.GONE);
			}
			// The photo flag picks the placeholder avatar shown while the photo URL loads.
			GlideUtil.showImage(act, item.getPhotoUrl(), holder.head, HEAD_ICONS[item.getPhotoFlag()]);
			holder.call.setVisibility(View.VISIBLE);
			// The location icon appears only for members of type 0.
			holder.location.setVisibility(item.getType() == 0 ? View.VISIBLE : View.GONE);
			// The chat icon shows for type 0 members when the device is not K5, or when there is
			// no holder.
			if(currentHolder == null || (item.getType() == 0 && !App.isBabyK5(currentHolder.getDevicetype()))){// K5不能发送文字消息给家长
				holder.chat.setVisibility(View.VISIBLE);
			} else {
				holder.chat.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The selection and position are stored before the edit screen opens.
			currentSelectedItem = membersList.get(position);
			if (currentSelectedItem != null) {
				currentSelectedPosition = position;
				Intent intent;
				// Android devices use a separate edit screen, which also needs the holder.
				if(currentHolder != null && App.isAndroidDevice(currentHolder.getDevicetype())){
					// AndroidDevice
					intent = new Intent(act, AddAndSetMember4AndroidDeviceActivity.class);
					intent.putExtra("holder_family_member", currentSelectedItem);
					intent.putExtra("current_holder", currentHolder);
				} else {
					intent = new Intent(act, AddAndSetMemberActivity.class);
					intent.putExtra("holder_family_member", currentSelectedItem);
				}
				startActivityForResult(intent, REQUEST_CODE_EDIT_FAMILY_MEMBER);
			}
		}
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// Toggles the empty-state layout on every refresh. For example, deleting the last
			// member leaves a count of 0, which hides the list and shows the no-data text.
			if(getCount() == 0){
				noDataLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			} else {
				noDataLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
		}

	}

}
