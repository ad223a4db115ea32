package com.brasavel.capsule.ui.friend;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderDetailBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.CropperImageActivity;
import com.brasavel.utils.Utility;
import com.brasavel.widget.ProgressHUD;

import java.io.File;
import java.util.List;

/**
 * Fills in a newly bound holder: head, name, sex, birthday, height, weight and relation. Saving
 * sends them, reloads the holder list with the new holder current and opens the main screen.
 */
public class SetCapsuleInfoActivity extends BaseActivity {

	private static final int PICK_REQUEST = 1;
	private static final int CROP_REQUEST = 2;

	@ViewInject(R.id.iv_head)
	private ImageView ivHead;
	@ViewInject(R.id.et_name)
	private EditText etName;
	@ViewInject(R.id.rg_sex)
	private RadioGroup rgSex;
	@ViewInject(R.id.et_birthday)
	private EditText etBirthday;
	@ViewInject(R.id.et_height)
	private EditText etHeight;
	@ViewInject(R.id.et_weight)
	private EditText etWeight;
	@ViewInject(R.id.et_relation)
	private EditText etRelation;

	private long holderId;
	private File avatar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_set_capsule_info, R.string.set_capsule_info);
		ViewUtils.inject(this);
		holderId = getIntent().getLongExtra(AddCapsuleVerifyActivity.EXTRA_HOLDER_ID, 0);
	}

	@OnClick({ R.id.iv_head, R.id.btn_commit })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head:
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_REQUEST);
			break;
		case R.id.btn_commit:
			HolderDetailBean detail = new HolderDetailBean();
			detail.setHolderId(holderId);
			detail.setName(etName.getText().toString().trim());
			detail.setGender(rgSex.getCheckedRadioButtonId() == R.id.rb_girl ? "female" : "male");
			detail.setBirthday(etBirthday.getText().toString().trim());
			detail.setHeight(etHeight.getText().toString().trim());
			detail.setWeight(etWeight.getText().toString().trim());
			detail.setRelation(etRelation.getText().toString().trim());
			SWHttpApi.addHolderInfo(this, detail, avatar);
			ProgressHUD.showProgress(this, R.string.add_watch_submitting);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_REQUEST && resultCode == RESULT_OK) {
			Intent crop = new Intent(this, CropperImageActivity.class);
			crop.putExtra("imagePath", Utility.getPicPathFromUri(data.getData(), this));
			startActivityForResult(crop, CROP_REQUEST);
		} else if (requestCode == CROP_REQUEST && resultCode == CropperImageActivity.RESULT_CROPPED) {
			avatar = new File(data.getStringExtra("imagePath"));
			ivHead.setImageBitmap(BitmapFactory.decodeFile(avatar.getPath()));
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onApiResult(boolean success, String msg, ApiEnum apiInt,
			ReturnBean<?> result, Object tag) {
		if (!success) {
			ProgressHUD.dismissProgress(this, false, msg);
			return;
		}
		if (apiInt == ApiEnum.ADD_HOLDER_INFO) {
			SWHttpApi.getHolderList(this, App.getUser(this).getId());
		} else if (apiInt == ApiEnum.GET_HOLDER_LIST) {
			App.processHolderList(this, (List<HolderBean>) result.getObject());
			HolderBean holder = DBAdapter.getHolderById(this, holderId);
			if (holder != null) {
				DBAdapter.setCurrentHolder(this, holder);
			}
			App.startMain(this, true);
		}
	}
}
