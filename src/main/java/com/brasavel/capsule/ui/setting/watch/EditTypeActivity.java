/*
 * Lets the user pick one of two member types. The "type" extra marks type 0 or 1 as selected,
 * tapping either row moves the checkmark and records the choice, and the save button returns the
 * choice as "back_type" with AddAndSetMemberActivity.TYPE_RESULT_CODE. The label text is chosen
 * from the current holder's device type.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.database.DBAdapter;

public class EditTypeActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.layout_type0)
	private RelativeLayout rl_type0;
	@ViewInject(R.id.layout_type1)
	private RelativeLayout rl_type1;
	@ViewInject(R.id.iv_type0)
	private ImageView iv_type0;
	@ViewInject(R.id.iv_type1)
	private ImageView iv_type1;
	@ViewInject(R.id.tv_type)
	private TextView tvType;
	private FrameLayout act_abs_btn_right;
	private Intent toIntent;
	private HolderBean holder;
	private int back_type;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithRightText(R.layout.act_type_choose, R.string.member_choose_type, R.string.save, this, true);
		ViewUtils.inject(this);

		act_abs_btn_right = (FrameLayout) findViewById(R.id.act_abs_btn_right);
		toIntent = new Intent();
		// This starts at -1, takes the preselected type when one is shown checked, and changes on a
		// tap.
		back_type = -1;

		// Any value other than 0 or 1, including the -1 default for a missing extra, leaves both
		// checkmarks hidden.
		type = getIntent().getIntExtra("type", -1);
	    holder = DBAdapter.getCurrentHolder(this);
		if (type == 0) {
			iv_type0.setVisibility(View.VISIBLE);
			iv_type1.setVisibility(View.GONE);
			back_type = 0;
		} else if (type == 1) {
			iv_type0.setVisibility(View.GONE);
			iv_type1.setVisibility(View.VISIBLE);
			back_type = 1;
		}
		rl_type0.setOnClickListener(new MyListener());
		rl_type1.setOnClickListener(new MyListener());
		// A view keeps only its last click listener, so the save button's taps go to this
		// MyListener.
		act_abs_btn_right.setOnClickListener(new MyListener());
		
		setTypeText();
	}
	
	private void setTypeText(){
		// Holders whose device type App.hasChat rejects get member_type2, and all others get
		// member_type0.
		if(!App.hasChat(holder.getDevicetype())){
			tvType.setText(getString(R.string.member_type2));
		}else{
			tvType.setText(getString(R.string.member_type0));
		}
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Handles the two type rows and the save button; each row tap shows its own checkmark and
	 * hides the other.
	 */
	class MyListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_type0:
				iv_type0.setVisibility(View.VISIBLE);
				iv_type1.setVisibility(View.GONE);
				back_type = 0;
				break;
			case R.id.layout_type1:
				iv_type0.setVisibility(View.GONE);
				iv_type1.setVisibility(View.VISIBLE);
				back_type = 1;
				break;
			case R.id.act_abs_btn_right:
				// With no preselection and no tap, the value returned is -1.
				toIntent.putExtra("back_type", back_type);
				setResult(AddAndSetMemberActivity.TYPE_RESULT_CODE, toIntent);
				finish();
				break;
			}
		}

	}
}
