/*
 * Shows the system messages for the current holder and account. onCreate shows a progress dialog
 * and requests at most 100 messages dated from the start of the previous day. onSuccess reverses
 * the returned order and binds it to a SystemMsgAdapter, while failures and codes other than "1"
 * close the dialog, with an error text where one exists. getMessage reads stored messages from the
 * local database and falls back to the same request when none are stored.
 */
package com.brasavel.capsule.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.MyBaseActivity;
import com.brasavel.capsule.bean.json.MessageDto;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.ui.adapter.SystemMsgAdapter;
import com.brasavel.capsule.ui.widget.ZProgressHUD;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.CommonUtils;
import com.brasavel.capsule.utils.DBAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SystemMsgActivity extends MyBaseActivity implements
		BaseApi.Callback {

	@ViewInject(R.id.ActFollow_BackBtn)
	private ImageButton btnBack;

	@ViewInject(R.id.follow_member_listview)
	private ListView listView;

	SystemMsgAdapter adapter;

	private ZProgressHUD mDailog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.ac_system_msg);

		super.onCreate(savedInstanceState);

		ViewUtils.inject(this);

		mDailog = new ZProgressHUD(this);

		getListData(true);

	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the activity goes away so that it is not left showing.
		if (mDailog != null && mDailog.isShowing()) {
			mDailog.dismiss();
		}
		super.onDestroy();
	}

	@OnClick({ R.id.ActFollow_BackBtn })
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.ActFollow_BackBtn:
			onBackPressed();
			break;

		}

	}

	private void getListData(boolean t) {

		long holderId = App.getHolder(this).getHolderId();
		long memberId = App.getUser(this).getAccountId();

		String date = CommonUtils.getNowDateYMD(new Date());
		String lastDate = CommonUtils.getSpecifiedDayBefore(date);
		// Yesterday's date with a midnight time, so the request covers messages from the start of
		// the previous day.
		String newDate = lastDate + " 00:00:00";


		mDailog.setMessage(R.string.loading);
		mDailog.show();

		// 获取消息列表，限制条数最多为100条
		SWHttpApi.getMsgList(this, memberId, holderId, newDate, 100);

	}

	@Override
	public void onLoading(long total, long current, int apiInt, Object tag) {

	}

	@Override
	public void onStart(int apiInt, Object tag) {

	}

	@Override
	public void onFailure(int error, int apiInt, Object tag) {

		processDialog(getResources().getString(
				R.string.progress_dialog_msg_failed_default));

	}

	@Override
	public void onSuccess(Object result, int apiInt, Object tag) {

		ReturnBean<List<MessageDto>> rb = (ReturnBean<List<MessageDto>>) result;

		if ("1".equals(rb.getCode())) {
			List<MessageDto> members = rb.getObject();
			members = ChangeWeiZhi(members);

			{
				adapter = new SystemMsgAdapter(this, members);
				// Gives the adapter a reference back to this activity.
				adapter.setSystemMsg(this);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				mDailog.dismiss();
			}

		} else {

			// A null server message leads processDialog to a plain dismiss.
			processDialog(rb.getMessage());
		}
	}

	/**
	 * A null message, or a dialog already closed with the screen, gets no failure text.
	 */
	private void processDialog(String msg) {
		if (msg != null && mDailog.isShowing()) {
			mDailog.dismissWithFailure(msg);
		} else {
			mDailog.dismiss();
		}

	}

	public void getMessage() {
		// The database is closed on both paths; an empty table starts the network request instead.
		DBAdapter db = new DBAdapter(this);
		db.open();
		List<MessageDto> members = db.getMessages();
		if (members.size() > 0) {
			adapter = new SystemMsgAdapter(this, members);
			listView.setAdapter(adapter);
		} else {
			getListData(true);
		}
		db.close();
	}

	/**
	 * Returns a new list in reverse order, so [a, b, c] becomes [c, b, a]; null stays null.
	 */
	private List<MessageDto> ChangeWeiZhi(List<MessageDto> members) {

		if (members != null) {
			List<MessageDto> list = new ArrayList<MessageDto>();
			for (int i = members.size() - 1; i >= 0; i--) {
				list.add(members.get(i));
			}

			return list;
		}
		return null;
	}

}
