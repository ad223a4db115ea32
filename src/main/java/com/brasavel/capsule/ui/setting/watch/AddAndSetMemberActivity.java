/*
 * Adds a new phone number for the current device holder, or edits an existing family member or
 * watch friend, and returns the record as the activity result. onCreate chooses one of three modes
 * from the intent extras: watch friend, existing member, or new blank member. Device types "18",
 * "24" and "25" switch to a second avatar set. Avatar and type are chosen in
 * HeadImageChooseActivity and EditTypeActivity and come back through onActivityResult. On confirm,
 * a member with family number id 0 is first checked with whetherMember. onApiResult then returns
 * it as type 0 at once, or as type 1 after a notice dialog is dismissed.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderMembersForBaby2;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.WatchFriendBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.friend.AddCapsuleActivity;
import com.brasavel.utils.EditTextUtils;
import com.brasavel.utils.GlideUtil;

/**
 * 添加和编辑号码
 *
 */
public class AddAndSetMemberActivity extends BaseActivity {
	@ViewInject(R.id.et_phone_number_about_member)
	private EditText mPhoneNumber;  // 电话号码
	@ViewInject(R.id.et_nickname_about_member)
	private EditText mNickName;  // 昵称

	@ViewInject(R.id.iv_head_icon_member)
	private ImageView mHeadImage;  // 头像

	@ViewInject(R.id.tv_type_about_member)
	private TextView mType;  // 类型 

	@ViewInject(R.id.set_head_layout_about_member)
	private FrameLayout fl_set_head;

	@ViewInject(R.id.set_type_layout_about_member)
	private FrameLayout fl_type;

	@ViewInject(R.id.bt_confirm_about_member)
	private Button bt_confirm;

	private static final String TAG = AddAndSetMemberActivity.class.getSimpleName();

	/**
	 * Only request codes are sent. onActivityResult switches on result codes 110 and 112, so the
	 * child screens must set those for their choice to be applied.
	 */
	public static final int HEAD_IAMGE_RESULT_CODE = 110;  // 修改头像回调
	public static final int HEAD_IAMGE_REQUEST_CODE = 109;
	public static final int TYPE_REQUEST_CODE = 111;
	public static final int TYPE_RESULT_CODE = 112;
	
	/**
	 * Extra keys the child screens use to return the chosen type and avatar flag.
	 */
	public static final String BACK_TYPE = "back_type";
	public static final String BACK_IMAGE = "back_image";

	private HolderMembersForBaby2 mHolderMember;
	private WatchFriendBean mWatchFriendBean;

	// 头像ID
	private int photoFlag;



	/**
	 * Three labels filled in onCreate; label 2 replaces label 0 for type 0 on devices without
	 * chat.
	 */
	private String[] MEMBER_TYPE;


	private HolderBean holder;
	/**
	 * True for device types "18", "24" and "25". It selects the avatar_2 images and makes 1, not
	 * 0, the default photo flag.
	 */
	private boolean isBabyweiK7 = false;

	// 用来存放头像的数组
	private int[] HEAD_ICONS = new int[]{R.drawable.avatar_1_def,
			R.drawable.avatar_1_1, R.drawable.avatar_1_2,
			R.drawable.avatar_1_3, R.drawable.avatar_1_4,
			R.drawable.avatar_1_holder_boy, R.drawable.avatar_1_holder_girl};
	/**
	 * Kept in a field so the dialog's own confirm button can dismiss it.
	 */
	private DialogRemind dialogRemind;
	/**
	 * Member type sent to EditTypeActivity. It is -1 for a new number (whose type row is hidden),
	 * the member's type when editing, and replaced by EditTypeActivity's result.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		// Labels are loaded before the intent checks, so every mode can use them.
		MEMBER_TYPE = new String[3];
		MEMBER_TYPE[0] = getResources().getString(R.string.member_type0);
		MEMBER_TYPE[1] = getResources().getString(R.string.member_type1);
		MEMBER_TYPE[2] = getResources().getString(R.string.member_type2);
		mHolderMember = (HolderMembersForBaby2) intent.getSerializableExtra("holder_family_member");
		mWatchFriendBean = (WatchFriendBean) intent.getSerializableExtra("holder_friend");
		holder = DBAdapter.getCurrentHolder(this);
		// Without a current holder, the user goes to add a device and the activity closes before
		// any layout is set.
		if(holder == null){
			startActivity(new Intent(AddAndSetMemberActivity.this, AddCapsuleActivity.class));
			finish();
			return;
		}
		isBabyweiK7 = "18".equals(holder.getDevicetype()) || "24".equals(holder.getDevicetype()) || "25".equals(holder.getDevicetype());
		if(isBabyweiK7){
			HEAD_ICONS = new int[]{
					R.drawable.avatar_2_def, R.drawable.avatar_2_1, R.drawable.avatar_2_2,
					R.drawable.avatar_2_3, R.drawable.avatar_2_4,
					R.drawable.avatar_2_holder_boy, R.drawable.avatar_2_holder_girl};
		}
		if(mWatchFriendBean!=null){
			setContentView(R.layout.act_follow_member_modify, R.string.watch_friend_edit, true);
			ViewUtils.inject(this);
			fl_type.setVisibility(View.GONE);
			bt_confirm.setText(R.string.member_save_update);
			// The default image comes from the friend's photo flag in the current icon set, so the
			// flag must be 0 to 6.
			GlideUtil.showImage(this, mWatchFriendBean.getPhotoUrl(), mHeadImage, HEAD_ICONS[mWatchFriendBean.getPhotoFlag()]);
			mNickName.setText(mWatchFriendBean.getNick());
			mNickName.setSelection(mNickName.getText().length());
			mPhoneNumber.setText(mWatchFriendBean.getMobile());
			// A friend's number can't be edited; greying the text shows it is read-only.
			mPhoneNumber.setFocusable(false);
			mPhoneNumber.setTextColor(getResources().getColor(R.color.text_grey));
			photoFlag = mWatchFriendBean.getPhotoFlag();
			// Runs after inject, so it clears the click handler bound through @OnClick and the
			// avatar can't be changed.
			fl_set_head.setOnClickListener(null);//修改关注人时不能修改头像


		}else{
			if(mHolderMember!=null){
				setContentView(R.layout.act_follow_member_modify, R.string.security_zone_edit_member, true);
				ViewUtils.inject(this);
				type = mHolderMember.getType();

				// Type 0 is labelled by chat support: label 2 without chat, label 0 with chat.
				if (mHolderMember.getType() == 0) {
					if(!App.hasChat(holder.getDevicetype())){
						mType.setText(MEMBER_TYPE[2]);
					}else{
						mType.setText(MEMBER_TYPE[0]);
					}
				} else if (mHolderMember.getType() == 1) {
					mType.setText(MEMBER_TYPE[1]);
				}
				photoFlag = mHolderMember.getPhotoFlag();
				// Only type 1 members keep an editable phone number; for type 0 it is fixed and
				// greyed.
				if(mHolderMember.getType() == 1){
					mPhoneNumber.setFocusable(true);
				}else{
					mPhoneNumber.setFocusable(false);
					mPhoneNumber.setTextColor(getResources().getColor(R.color.text_grey));
				}

				mPhoneNumber.setText(mHolderMember.getMobile());
				fl_type.setClickable(false);
				bt_confirm.setText(R.string.member_save_update);
				mNickName.setText(mHolderMember.getName());
				mNickName.setSelection(mNickName.getText().length());
				GlideUtil.showImage(this, mHolderMember.getPhotoUrl(), mHeadImage, HEAD_ICONS[mHolderMember.getPhotoFlag()]);

				// Clearing the listener after inject keeps the type of an existing member fixed.
				fl_type.setOnClickListener(null);
			}else{
				// A new number starts on flag 1 for the three listed device types and on 0
				// otherwise; the same flag picks the first image shown.
				photoFlag = isBabyweiK7?1:0;
				mHolderMember = new HolderMembersForBaby2();
				mHolderMember.setPhotoFlag(photoFlag);
				setContentView(R.layout.act_follow_member_modify, R.string.set_add_number, true);
				ViewUtils.inject(this);
				fl_type.setVisibility(View.GONE);
				bt_confirm.setText(R.string.member_confirm_add);
				mHeadImage.setImageResource(HEAD_ICONS[photoFlag]);
				type = -1;
			}
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Limits are applied on every resume, after onCreate has injected the fields.
		EditTextUtils.limitInput(mNickName);
		EditTextUtils.limitInput(mPhoneNumber);
	}
	@OnClick({R.id.set_head_layout_about_member,R.id.set_type_layout_about_member,

		R.id.bt_confirm_about_member
	})
	public void onClick(View v) {
		switch (v.getId()) {  // 修改头像 
		case R.id.set_head_layout_about_member:
			Intent intent = new Intent(this, HeadImageChooseActivity.class);
			// The current flag and device kind are passed so the chooser can show the matching
			// avatar set.
			intent.putExtra("HeadImage", photoFlag);
			intent.putExtra("isBabyweiK7", isBabyweiK7);
			startActivityForResult(intent, HEAD_IAMGE_REQUEST_CODE);
			break;
		case R.id.set_type_layout_about_member:  // 类型切换 
			Intent editType_intent = new Intent(AddAndSetMemberActivity.this, EditTypeActivity.class);
			editType_intent.putExtra("type",type);
			startActivityForResult(editType_intent, TYPE_REQUEST_CODE);
			break;
		// Nickname is checked before phone, so one press shows at most one toast.
		case R.id.bt_confirm_about_member:
			// 检查昵称是否为空
			if (mNickName.getText() == null || mNickName.getText().toString().equals("")) {
				Toast.makeText(this, getResources().getString(R.string.member_no_nickname), Toast.LENGTH_SHORT).show();
			}
			// 检查电话号码是否为空
			else if (mPhoneNumber.getText() == null || mPhoneNumber.getText().toString().equals("")) {
				Toast.makeText(this, getResources().getString(R.string.member_no_mobile), Toast.LENGTH_SHORT).show();
			}
			else {
				// For a friend, only photo flag and nickname are written back; the mobile is kept.
				if(mWatchFriendBean!=null){
					mWatchFriendBean.setPhotoFlag(photoFlag);
					mWatchFriendBean.setNick(mNickName.getText().toString());
					setResult(Activity.RESULT_OK, new Intent().putExtra("holder_friend", mWatchFriendBean));
					finish();
				}else{
					if(mHolderMember!=null){
						mHolderMember.setMobile(mPhoneNumber.getText().toString());
						mHolderMember.setPhotoFlag(photoFlag);
						mHolderMember.setName(mNickName.getText().toString());
						// 新号码先查询是否是APP注册用户
						if(mHolderMember.getFamilyNumberId() == 0){
							// Id 0 marks an unsaved number, so the registration check must finish
							// before returning; the result is handled in onApiResult. The lookup
							// uses the trimmed number, while the member keeps the untrimmed text.
							SWHttpApi.whetherMember(this, mPhoneNumber.getText().toString().trim());
						}else{
							setResult(Activity.RESULT_OK, new Intent().putExtra("holder_family_member", mHolderMember));
							finish();
						}

					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code, not the request code; any other code, such as a cancel,
		// changes nothing.
		switch (resultCode) {
		case HEAD_IAMGE_RESULT_CODE:  // 切换头像 
			// A missing extra falls back to the device's default flag of 1 or 0.
			photoFlag = data.getIntExtra(BACK_IMAGE,isBabyweiK7?1:0);
			mHeadImage.setImageResource(HEAD_ICONS[photoFlag]);
			break;

		case TYPE_RESULT_CODE:  // 切换类型 
			// A missing type counts as 0; values other than 0 and 1 leave the label unchanged.
			type = data.getIntExtra(BACK_TYPE, 0);

			if (type == 0) {
				if(!App.hasChat(holder.getDevicetype())){
					mType.setText(MEMBER_TYPE[2]);
				}else{
					mType.setText(MEMBER_TYPE[0]);
				}
			} else if (type == 1) {
				mType.setText(MEMBER_TYPE[1]);
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onApiResult(boolean success, String msg, ApiEnum apiInt, ReturnBean<?> result, Object tag) {
		super.onApiResult(success, msg, apiInt, result, tag);
		// Empty intent handed to the dialog, which only stores it.
		Intent request_intent = new Intent();
		if (success) {
			switch (apiInt) {

			case WHETHE_RMEMBER:
				// 是否为APP注册用户
				Object member = result.getObject();
				// Only a Boolean true counts as registered; any other value takes the type 1 path.
				if(member.equals(true)){
					mHolderMember.setType(0);
					setResult(Activity.RESULT_OK, new Intent().putExtra("holder_family_member", mHolderMember));
					finish();

				}else{
					mHolderMember.setType(1);
					dialogRemind = new DialogRemind(this,request_intent);
					dialogRemind.setCanceledOnTouchOutside(false);
					dialogRemind.show();
				}
				break;
			default:
				break;
			}
		} else {
			// Any failed call shows a network error and keeps the screen open, so confirm can be
			// pressed again.
			Toast.makeText(this, R.string.unknown_network_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Tells the user the number is not registered; every dismissal returns the member and closes
	 * the activity.
	 */
	private class DialogRemind extends Dialog implements DialogInterface.OnDismissListener{
		Intent i;


		public DialogRemind(@NonNull Context context,Intent request_intent ) {
			// The caller turns off touch-outside cancel, but back still cancels, and a cancel also
			// dismisses and reaches onDismiss.
			super(context, R.style.SW_Dialog);
			i = request_intent;

			initView();
		}

		private void initView() {
			View view = LayoutInflater.from(AddAndSetMemberActivity.this).inflate(R.layout.dialog_fall_off, null);
			setContentView(view);
			TextView tvMsg = (TextView) view.findViewById(R.id.tvMsg);
			tvMsg.setText(R.string.not_regist);
		
			view.findViewById(R.id.btConfirm).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissing triggers onDismiss, which delivers the result.
					dialogRemind.dismiss();
				}
			});
			setOnDismissListener(this);
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
		
			// The member already has type 1, set in onApiResult before the dialog was shown.
			setResult(Activity.RESULT_OK, new Intent().putExtra("holder_family_member", mHolderMember));
			finish();

		}
	}
}
