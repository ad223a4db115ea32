package com.brasavel.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

public class CallChooseDialog extends Dialog implements View.OnClickListener {
	private Context context;

	private Button btVoiceCall;
	private Button btRemoteCall;
	private Button btCancel;

	private HolderBean currentHolder;

	/**
	 * Process-wide single dialog that keeps the context passed on the first call. Later calls with
	 * another context still get the first one.
	 */
	private static CallChooseDialog instance;

	public static CallChooseDialog getInstance(Context context) {
		if (instance == null) {
			synchronized (CallChooseDialog.class) {
				if (instance == null)
					instance = new CallChooseDialog(context);
			}
		}
		return instance;
	}

	private CallChooseDialog(Context context) {
		super(context, R.style.SW_Dialog);
		this.context = context;
		initDialog();
	}

	private void initDialog() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_call_choose, null);

		btVoiceCall = (Button) view.findViewById(R.id.btVoiceCall);
		btRemoteCall = (Button) view.findViewById(R.id.btRemoteCall);
		btCancel = (Button) view.findViewById(R.id.btCancel);

		btVoiceCall.setOnClickListener(this);
		btRemoteCall.setOnClickListener(this);
		btCancel.setOnClickListener(this);
		setContentView(view);
	}

	/**
	 * The holder is kept for the button handlers. With a null holder, both call buttons just close
	 * the dialog.
	 */
	public void show(HolderBean holderBean) {
		this.currentHolder = holderBean;
		show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btVoiceCall:
			if (currentHolder == null) {
				dismiss();
				return;
			}
			String sim = currentHolder.getSim();
			// With no SIM number, a toast is shown and the dialog stays open.
			if (TextUtils.isEmpty(sim)) {
				ToastUtil.show(context, context.getString(R.string.home_no_phone));
				return;
			}
			// ACTION_CALL dials immediately and needs the CALL_PHONE permission.
			Intent phoneIntent = new Intent("android.intent.action.CALL",
					Uri.parse("tel:" + sim)); // 启动
			context.startActivity(phoneIntent);
			dismiss();
			break;
		case R.id.btRemoteCall:
			if (currentHolder == null) {
				dismiss();
				return;
			}
			User user = App.getUser(context);
			if (user == null) {
				dismiss();
				return;
			}
			// The dialog closes right away. The outcome arrives later in CmdRmonCallback.
			SWHttpApi.sendCmdRmon(new CmdRmonCallback(user, currentHolder), currentHolder.getHolderId(), (long) user.getId(), user.getMobile(), user);
			dismiss();
			break;
		case R.id.btCancel:
			dismiss();
			break;
		}
	}

	/**
	 * Holds the user and holder from send time, so showing the dialog for another holder does not
	 * change which result is reported.
	 */
	private class CmdRmonCallback extends BaseApi.SampleCallback {

	    User user;
	    HolderBean holderBean;

	    public CmdRmonCallback(User user, HolderBean holderBean) {
	        this.user = user;
	        this.holderBean = holderBean;
	    }

	    @Override
		public void onApiResult(boolean success, String resultJson, ApiEnum apiInt, ReturnBean<?> result, Object tag) {
	        if (success) {
	            final RemindDialog remindDialog = new RemindDialog(context, user.getMobile());
	            // Outside taps are ignored. The popup closes on a tap on R.id.rl or after the
	            // timer.
	            remindDialog.setCanceledOnTouchOutside(false);
	            remindDialog.show();
	            remindDialog.findViewById(R.id.rl).setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                    remindDialog.dismiss();
	                }
	            });
	            TimerTask timerTask = new TimerTask() {
	                @Override
	                public void run() {
	                    remindDialog.dismiss();
	                }
	            };
	            Timer timer = new Timer();
	            // Auto-dismiss after 5000 ms if the user has not closed it first.
	            timer.schedule(timerTask, 5000);
	        } else {
	            // A failure toast is shown only when a response body was received. Its message
	            // comes from result.
	            if (!StringUtil.isEmpty(resultJson))  {
	                ToastUtil.show(context, result.getMessage());
	            }
	        }
	    }
	}
}
