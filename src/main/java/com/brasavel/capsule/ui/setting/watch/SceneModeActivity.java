/*
 * Lets the user pick one of three scene modes for a holder and saves the choice to the server. The
 * holder arrives as a serialized intent extra, and its stored audio type (1, 2 or 3) decides which
 * row is highlighted. Tapping a row only changes the local audioType and the highlight. The
 * title-bar save button writes audioType into the holder and sends it; a successful reply writes
 * the holder to the local database and closes the screen, while a failed reply leaves the screen
 * open.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.StringUtil;
import com.brasavel.widget.ProgressHUD;

import java.util.ArrayList;

public class SceneModeActivity extends BaseActivity implements BaseApi.Callback, View.OnClickListener {
	@ViewInject(R.id.iv_general)
	private ImageView ivGeneral;
	@ViewInject(R.id.iv_vibration)
	private ImageView ivVibration;
	@ViewInject(R.id.iv_mute)
	private ImageView ivMute;
	@ViewInject(R.id.tv_general)
	private TextView tvGeneral;
	@ViewInject(R.id.tv_vibration)
	private TextView tvVibration;
	@ViewInject(R.id.tv_mute)
	private TextView tvMute;
	private ArrayList<TextView> tvList;
	private ArrayList<ImageView> ivList;
	
	private HolderBean holderBean;
	/**
	 * Mode code starting at 1: 1 is general, 2 is vibration and 3 is mute, matching the row
	 * handlers in onClick.
	 */
	private int audioType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithRightText(R.layout.act_scene_mode,
				R.string.mydetail_activity_scene_mode, R.string.save, this,
				true);
		ViewUtils.inject(this);
		initData();
		// initData must run first because it loads holderBean; 1 is passed as the fallback value
		// for the stored type.
		audioType = StringUtil.toInt(holderBean.getAduiotype(), 1);
		// Converts the code to the 0-based index that setViewState expects, e.g. a stored "2"
		// gives 1 and highlights vibration; codes outside 1..3 highlight nothing.
		setViewState(audioType-1);
	}

	
	private void initData() {
		holderBean = (HolderBean) getIntent().getSerializableExtra(
				"current_holder");
		// The scene_mode string array is read in the order general, vibration, mute, so its
		// entries must stay in that order.
		tvGeneral.setText(getSceneItems()[0]);
		tvVibration.setText(getSceneItems()[1]);
		tvMute.setText(getSceneItems()[2]);
		// tvList and ivList are parallel: index i holds a row's label and its check icon, and
		// setViewSelect relies on that pairing.
		tvList = new ArrayList<>();
		tvList.add(tvGeneral);
		tvList.add(tvVibration);
		tvList.add(tvMute);
		ivList = new ArrayList<>();
		ivList.add(ivGeneral);
		ivList.add(ivVibration);
		ivList.add(ivMute);
	}

	/**
	 * Highlights the row whose label equals v and resets every other row; a view that is not in
	 * tvList clears all rows.
	 */
	private void setViewSelect(View v) {
		for (int i = 0; i < tvList.size(); i++) {
			if (v.equals(tvList.get(i))) {
				tvList.get(i).setTextColor(getResources().getColor(R.color.main_color));
				ivList.get(i).setVisibility(View.VISIBLE);
			}else{
				tvList.get(i).setTextColor(getResources().getColor(R.color.main_text_color));
				ivList.get(i).setVisibility(View.GONE);
			}
		}
	}
	
	private void setViewState(int sceneMode){
		switch (sceneMode) {
		case 0:
			setViewSelect(tvGeneral);
			break;
		case 1:
			setViewSelect(tvVibration);
			break;
		case 2:
			setViewSelect(tvMute);
			break;
		default:
			break;
		}
	}

	@Override
	public void onApiResult(boolean success, String msg, ApiEnum apiInt,
			ReturnBean<?> result, Object tag) {
		if (!success) {
			switch (apiInt) {
			case SET_AUDIO_TYPE:
				ProgressHUD.dismissProgress(this, false,
						R.string.progress_dialog_msg_failed_default);
				break;
			default:
				break;
			}
		} else {
			switch (apiInt) {
			case SET_AUDIO_TYPE:
				// The changed holder is persisted locally only here, after the server accepts it.
				DBAdapter.updateHolder(this, holderBean);
				ProgressHUD.dismissProgress(this);
				finish();
				break;
			default:
				break;
			}
		}
	}

	private String[] getSceneItems() {
		return getResources().getStringArray(R.array.scene_mode);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	@OnClick({ R.id.act_abs_btn_right,R.id.ll_general,R.id.ll_vibration,R.id.ll_mute })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_abs_btn_right:
			// Stored as a string, e.g. 3 becomes "3", and the request reads it back from the bean,
			// so the request and the later database update carry the same value.
			holderBean.setAduiotype(audioType + "");
			SWHttpApi.setAudioType(this, holderBean.getHolderId()+ "", holderBean.getAduiotype());
			ProgressHUD.showProgress(this, R.string.submiting);
			break;
		case R.id.ll_general:
			audioType = 1;
			setViewSelect(tvGeneral);
			break;
		case R.id.ll_vibration:
			audioType = 2;
			setViewSelect(tvVibration);
			break;
		case R.id.ll_mute:
			audioType = 3;
			setViewSelect(tvMute);
			break;
		default:
			break;
		}
	}
	
}
