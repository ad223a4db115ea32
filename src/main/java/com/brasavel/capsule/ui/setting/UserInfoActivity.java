/*
 * Shows the signed-in user's avatar, account and nickname, and saves a new nickname and an
 * optional new avatar through one update request. initUserInfo loads the stored user on create and
 * on each new intent, and sends the user to login when none is stored. The nickname watcher and
 * handleTakePicture turn the save button on or off. onClick sends the nickname, plus the chosen
 * picture file when it still exists. onApiResult then writes the returned avatar URL and the sent
 * nickname into the stored user and leaves the screen.
 */
package com.brasavel.capsule.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.PictureDialogActivity;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.GlideUtil;
import com.brasavel.utils.JsonUtil;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.edittext.CommonEditText;
import com.brasavel.widget.imageview.CircleImageView;
import com.brasavel.widget.textview.SuperTextView;

import java.io.File;

import org.json.JSONObject;

public class UserInfoActivity extends PictureDialogActivity implements
		View.OnClickListener {

	@ViewInject(R.id.userNickname)
	private CommonEditText userNickname;
	@ViewInject(R.id.userAccount)
	private SuperTextView userAccount;
	@ViewInject(R.id.btSave)
	private Button btSave;
	@ViewInject(R.id.userAvatar)
	private CircleImageView userAvatar;

	/**
	 * Loaded by initUserInfo, changed in place after a successful save, and written back with
	 * App.setUser.
	 */
	private User currentUser;
	/**
	 * Nickname exactly as sent with the last save, so onApiResult stores what the server received
	 * even if the field was edited while the request ran.
	 */
	private String name;

	/**
	 * Path from the avatar dialog; it stays null until handleTakePicture runs, and while it is
	 * null the save sends no file.
	 */
	private String picPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_userinfo, R.string.myInfo, true);
		ViewUtils.inject(this);
		initUserInfo();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent is set before reloading, so later getIntent calls see it; the user is
		// read again from storage.
		setIntent(intent);
		initUserInfo();
	}

	private void initUserInfo() {
		currentUser = App.getUser(this);
		if (currentUser != null) {
			// initData runs before initView, so the initial setText happens before the watcher
			// exists and does not change the button; the button keeps its layout state until the
			// first edit.
			initData();
			initView();
		} else {
			App.exitToLogin(this);
		}
	}

	private void initView() {
		userNickname
				.addTextChangedListener(new CommonEditText.CommonTextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// Uses the field's whole length rather than the edit count, so deleting
						// the last character gives 0 and greys out save.
						int length = userNickname.getText().length();
						if (length > 0) {
							setSubmitEnable(true);
						} else {
							setSubmitEnable(false);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
	}

	private void initData() {
		GlideUtil.showImage(this, currentUser.getAvatar(), userAvatar, R.drawable.app_avatar_def);
		String str = currentUser.getMobile().replace("$","@");
		userAccount.setLeftString(str);
		userNickname.setText(currentUser.getNickName());
	}

	private void setSubmitEnable(boolean enable) {
		if (enable) {
			btSave.setEnabled(true);
			btSave.setBackgroundResource(R.drawable.bg_corner_verification_click);
		} else {
			btSave.setEnabled(false);
			btSave.setBackgroundResource(R.drawable.bg_corner_verification);
		}
	}

	@OnClick({ R.id.btSave, R.id.userAvatar })
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.btSave:
			name = userNickname.getText().toString();
			// An empty nickname shows a hint and sends nothing.
			if (StringUtil.isEmpty(name)) {
				ToastUtil.show(this, R.string.add_capsule_nickname_hint);
			    break;	
			}
			File file = null;
			if (!StringUtil.isEmpty(picPath)) {
				file = new File(picPath);
				// A path whose file no longer exists is dropped, so the update still goes out, but
				// without a picture.
				if(!file.exists()){
    				file = null;
    			}
			}
			SWHttpApi.updateUserInfo(this, currentUser.getId(), name,file);
			// Closed in onApiResult: on any success, and on an UPDATE_USERINFO failure.
			ProgressHUD.showProgress(this, "正在保存");
			break;
		case R.id.userAvatar:
			// The picked image comes back through handleTakePicture.
			showAvatarChooseDialog(true,0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onApiResult(boolean success, String msg, ApiEnum apiInt,
			ReturnBean<?> result, Object tag) {
		if (success) {
			ProgressHUD.dismissProgress(this);
			switch (apiInt) {
			case UPDATE_USERINFO:
				try {
					JSONObject rsl = JsonUtil.fromObject(result.getObject());
					// The avatar is replaced only when the server reports isUploadFile 1. A
					// missing key throws, is caught, and leaves the stored user unsaved.
					if (rsl.getInt("isUploadFile") == 1) {
						currentUser.setAvatar(rsl.getString("fileUrl"));
					}
					currentUser.setNickName(name);
					App.setUser(this, currentUser);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The screen closes after any success, even when parsing the result failed.
				onBackPressed();
				break;
			default:
				break;
			}
		} else {
			switch (apiInt) {
			case UPDATE_USERINFO:
				// On failure the screen stays open with a message, so the user can press save
				// again.
				ProgressHUD.dismissProgress(this, false, "用户信息修改失败");
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void handleTakePicture(String picPath,int...photoFlag) {
		this.picPath = picPath;
		GlideUtil.showImage(this, this.picPath, userAvatar,
				R.drawable.head_iamge_bg);
		// A new picture enables save even with an empty nickname; onClick still blocks an empty
		// name.
		setSubmitEnable(true);
		LogUtils.e("handleTakePicture");
	}

}
