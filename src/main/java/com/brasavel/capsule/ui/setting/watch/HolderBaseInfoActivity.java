package com.brasavel.capsule.ui.setting.watch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderDetailBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.ChooseDialog;
import com.brasavel.widget.DateWindow;
import com.brasavel.widget.MessageDialog;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.textview.SuperTextView;

/**
 * The holder's profile: name, sex, birthday, height, weight and grade, loaded from the server,
 * changed through the pickers and saved with the title's button.
 */
public class HolderBaseInfoActivity extends BaseActivity implements View.OnClickListener {

	/** The sex as stored ("male" for a boy, as HolderBean reads it), in the order of add_capsule_sex. */
	private static final String[] GENDERS = { "male", "female" };

	@ViewInject(R.id.ivAvatar)
	private ImageView ivAvatar;
	@ViewInject(R.id.stvName)
	private SuperTextView stvName;
	@ViewInject(R.id.stvSex)
	private SuperTextView stvSex;
	@ViewInject(R.id.stvBirthday)
	private SuperTextView stvBirthday;
	@ViewInject(R.id.stvHeight)
	private SuperTextView stvHeight;
	@ViewInject(R.id.stvWeight)
	private SuperTextView stvWeight;
	@ViewInject(R.id.stvGrade)
	private SuperTextView stvGrade;

	private HolderBean currentHolder;
	private HolderDetailBean detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithRightText(R.layout.act_holder_base_info, R.string.holder_base_info, R.string.save, this,
				true);
		ViewUtils.inject(this);
		User user = App.getUser(this);
		if (user == null) {
			App.exitToLogin(this);
			return;
		}
		currentHolder = (HolderBean) getIntent().getSerializableExtra("current_holder");
		if (currentHolder == null) {
			finish();
			return;
		}
		currentHolder.showHeadOnImageView(this, ivAvatar);
		stvName.setRightString(currentHolder.getHolderName());
		ProgressHUD.showProgress(this, R.string.loading);
		SWHttpApi.getHolderDetail(this, user.getId(), currentHolder.getHolderId());
	}

	private void showDetail() {
		stvName.setRightString(detail.getName());
		int sex = genderIndex();
		stvSex.setRightString(sex < 0 ? "" : getResources().getStringArray(R.array.add_capsule_sex)[sex]);
		stvBirthday.setRightString(detail.getBirthday());
		stvHeight.setRightString(StringUtil.isEmpty(detail.getHeight()) ? "" : detail.getHeight() + getString(R.string.hight_hint));
		stvWeight.setRightString(StringUtil.isEmpty(detail.getWeight()) ? "" : detail.getWeight() + getString(R.string.weight_hint));
		stvGrade.setRightString(detail.getGrade());
	}

	private int genderIndex() {
		for (int i = 0; i < GENDERS.length; i++) {
			if (GENDERS[i].equals(detail.getGender())) {
				return i;
			}
		}
		return -1;
	}

	@Override
	@OnClick({ R.id.stvName, R.id.stvSex, R.id.stvBirthday, R.id.stvHeight, R.id.stvWeight, R.id.stvGrade })
	public void onClick(View v) {
		// the rows change the loaded details, so nothing happens before they arrive
		if (detail == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.act_abs_btn_right:
			ProgressHUD.showProgress(this, R.string.submiting);
			SWHttpApi.updateHolderDetail(this, detail);
			break;
		case R.id.stvName:
			showNameDialog();
			break;
		case R.id.stvBirthday:
			DateWindow dateWindow = new DateWindow(this, DateWindow.BIRTHDAY_YEAR_VALUE);
			dateWindow.setDataListener(new DateWindow.DataListener() {
				@Override
				public void setData(String date) {
					detail.setBirthday(date);
					showDetail();
				}
			});
			dateWindow.show(detail.getBirthday());
			break;
		case R.id.stvSex:
			ChooseDialog sexDialog = new DetailChooseDialog(ChooseDialog.TYPE_SEX);
			sexDialog.setCurrent(genderIndex());
			sexDialog.show();
			break;
		case R.id.stvHeight:
			ChooseDialog heightDialog = new DetailChooseDialog(ChooseDialog.TYPE_HEIGHT);
			heightDialog.setCurrent(detail.getHeight());
			heightDialog.show();
			break;
		case R.id.stvWeight:
			ChooseDialog weightDialog = new DetailChooseDialog(ChooseDialog.TYPE_WEIGHT);
			weightDialog.setWeightCurrent(detail.getWeight());
			weightDialog.show();
			break;
		case R.id.stvGrade:
			ChooseDialog gradeDialog = new DetailChooseDialog(ChooseDialog.TYPE_GRADE);
			gradeDialog.setGradeCurrent(detail.getGrade());
			gradeDialog.show();
			break;
		default:
			break;
		}
	}

	private void showNameDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_edit_text, null);
		((TextView) view.findViewById(R.id.tv_title)).setText(R.string.holder_name);
		final EditText input = (EditText) view.findViewById(R.id.et_input);
		input.setText(detail.getName());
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
				String name = input.getText().toString().trim();
				if (name.length() == 0) {
					ToastUtil.show(HolderBaseInfoActivity.this, R.string.holder_name_empty);
					return;
				}
				detail.setName(name);
				showDetail();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/** Writes the picked value into the details: the sex as stored, height and weight without their unit. */
	private class DetailChooseDialog extends ChooseDialog {
		DetailChooseDialog(int type) {
			super(HolderBaseInfoActivity.this, type);
		}

		@Override
		protected void onResult(int type, String value, int index) {
			switch (type) {
			case TYPE_SEX:
				detail.setGender(GENDERS[index]);
				break;
			case TYPE_HEIGHT:
				detail.setHeight(value.split(" ")[0]);
				break;
			case TYPE_WEIGHT:
				detail.setWeight(value.split(" ")[0]);
				break;
			case TYPE_GRADE:
				detail.setGrade(value);
				break;
			default:
				break;
			}
			showDetail();
		}
	}

	@Override
	public void onApiResult(boolean success, String msg, ApiEnum apiInt, ReturnBean<?> result, Object tag) {
		if (!success) {
			ProgressHUD.dismissProgress(this, false, msg);
			return;
		}
		switch (apiInt) {
		case GET_HOLDER_DETAIL:
			ProgressHUD.dismissProgress(this);
			detail = (HolderDetailBean) result.getObject();
			showDetail();
			break;
		case UPDATE_HOLDER_INFO:
			ProgressHUD.dismissProgress(this);
			currentHolder.setHolderName(detail.getName());
			currentHolder.setSex(detail.getGender());
			DBAdapter.updateHolder(this, currentHolder);
			ToastUtil.show(this, R.string.save_succeed);
			finish();
			break;
		default:
			break;
		}
	}
}
