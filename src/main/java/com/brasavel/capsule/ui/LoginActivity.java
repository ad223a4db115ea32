/*
 * Signs the user in. The typed account and password go to the HTTP login API. On success the push
 * service is started, the returned user is saved together with the password, a token is requested,
 * and the holder list is loaded before MainActivity opens. The action of the launching intent
 * picks the start path: relogin only resets the form, register goes straight to the XMPP login
 * with the extras, and any other action tries a silent login with the saved credentials. As a
 * ServiceConnection it registers a state callback on the XMPP roster service. The isSuccess flag
 * decides whether onDestroy shuts the XMPP side down.
 */
package com.brasavel.capsule.ui;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.MyBaseActivity;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.bean.json.HolderBean;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.push.service.MyPushService;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.utils.StringUtil;
import com.brasavel.capsule.support.utils.ToastUtil;
import com.brasavel.capsule.ui.launch.ForgotPasswordActivity;
import com.brasavel.capsule.ui.launch.RegisterActivity;
import com.brasavel.capsule.ui.slidingmenu.MainActivity;
import com.brasavel.capsule.ui.widget.ZProgressHUD;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.CommonUtils;
import com.brasavel.capsule.utils.DBAdapter;
import com.brasavel.capsule.utils.PrefsWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.StringTokenizer;

import brasavel.xmpp.aidl.IXMPPRosterService;
import brasavel.xmpp.aidl.IXMPPStateCallback;
import brasavel.xmpp.util.XmppHelper;

import xmpp.androidpush.service.PushConfig;
import xmpp.androidpush.service.PushService;

public class LoginActivity extends MyBaseActivity implements ServiceConnection,
		BaseApi.Callback,Runnable {
	
	/**
	 * Intent actions read in onCreate and onNewIntent. EXTRA_USER and EXTRA_PASS carry the
	 * credentials for the register action.
	 */
	public static final String ACTION_REGISTER = "register";
	
	public static final String ACTION_RELOGIN = "relogin";
	public static final String EXTRA_USER = "extra_user";
	public static final String EXTRA_PASS = "extra_pass";
	/**
	 * The "data" preferences, which hold the XMPP account and the connstartup flag.
	 */
	private SharedPreferences mPrefs;
	private IXMPPRosterService mStub;
	private IXMPPStateCallback.Stub mStateCallback;
	private String mUserName = null;
	private String mPassword = null;
	@ViewInject(R.id.et_login_username)
	private EditText mUserEdt;
	@ViewInject(R.id.et_login_password)
	private EditText mPassEdt;
	private Intent mActivityIntent;
	private Intent mXmppServiceIntent;
	/**
	 * Set while a login request is outstanding and cleared by setLoginEnd.
	 */
	private boolean isLogin;
	private Handler mHandler;
	@ViewInject(R.id.ActLogin_Login)
	private View mLoginView;
	private ZProgressHUD mDailog = null;
	/**
	 * Set only by startMainActivity. While it is still false, onDestroy turns connstartup off and
	 * stops the XMPP service.
	 */
	private boolean isSuccess;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_login);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mDailog = new ZProgressHUD(this);
		mPrefs = getSharedPreferences("data", Context.MODE_PRIVATE);
		User user = App.getUser(this);
		// Prefills the form from the stored user, so a returning user's saved mobile and password
		// feed the silent login below.
		mUserEdt.setText(CommonUtils.respaceJtoA(user.getMobile()));
		mPassEdt.setText(user.getPassword());
		mHandler = new Handler();
		// ACTION_RELOGIN shows the form without logging in. ACTION_REGISTER logs straight into
		// XMPP with the extras. Any other action tries a silent login, and login(false) sends
		// nothing when either field is empty.
		if (ACTION_RELOGIN.equals(getIntent().getAction())) {
			setLoginEnd(null);
		} else if (ACTION_REGISTER.equals(getIntent().getAction())) {
			LogUtils.e("user:" + getIntent().getStringExtra(EXTRA_USER));
			loginOpenfire(getIntent().getStringExtra(EXTRA_USER), getIntent()
					.getStringExtra(EXTRA_PASS), true);
		} else {
			login(false);
			// Schedules run() on this activity after 3000 ms.
			mHandler.postDelayed(this, 3000);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent is needed so that the getIntent() calls below see the new intent rather than
		// the one that first started the activity. The rest repeats the setup done in onCreate.
		setIntent(intent);
		ViewUtils.inject(this);
		mDailog = new ZProgressHUD(this);
		mPrefs = getSharedPreferences("data", Context.MODE_PRIVATE);
		User user = App.getUser(this);
		mUserEdt.setText(CommonUtils.respaceJtoA(user.getMobile()));
		mPassEdt.setText(user.getPassword());
		mHandler = new Handler();
		if (ACTION_RELOGIN.equals(getIntent().getAction())) {
			setLoginEnd(null);
		} else if (ACTION_REGISTER.equals(getIntent().getAction())) {
			LogUtils.e("user:" + getIntent().getStringExtra(EXTRA_USER));
			loginOpenfire(getIntent().getStringExtra(EXTRA_USER), getIntent()
					.getStringExtra(EXTRA_PASS), true);
		} else {
			login(false);
			mHandler.postDelayed(this, 3000);
		}
	}

	@Override
	protected void onDestroy() {
		mDailog.dismiss();
		// Only a connected stub has a callback to remove and a binding to release.
		if (mStub != null) {
			try {
				mStub.unregisterStateCallback(mStateCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			unbindService(this);
		}
		// A login that never reached startMainActivity turns the XMPP auto-connect flag off and
		// stops the XMPP service if its intent was set.
		if (!isSuccess) {
			mPrefs.edit().putBoolean("connstartup", false).commit();
			if (mXmppServiceIntent != null)
				stopService(mXmppServiceIntent);
		}
		super.onDestroy();
	}

	/**
	 * With auto true (the login button), an empty field shows a toast. With auto false (startup),
	 * an empty field is ignored silently. In both cases nothing is sent unless both fields are
	 * filled.
	 */
	private void login(boolean auto) {
		mUserName = mUserEdt.getText().toString().trim();
		mPassword = mPassEdt.getText().toString();
		if (StringUtil.isEmpty(mUserName)) {
			if (auto) {
				ToastUtil.toastShort(this, R.string.login_username_empty);
				return;
			}
		} else if (StringUtil.isEmpty(mPassword)) {
			if (auto) {
				ToastUtil.toastShort(this, R.string.login_password_empty);
				return;
			}
		} else {

			// Signing in with an account other than the stored one wipes the local database and
			// resets the preferences, so the new user does not start with the previous user's
			// cached data.
			if (!mUserName.equals(App.getUser(this).getMobile())) {
				// 表示为新用户登陆，需要清除缓存
				DBAdapter db = new DBAdapter(this);
				db.delAllData();
				db.close();
				PrefsWrapper wrapper = new PrefsWrapper(this);
				wrapper.resetAllDefaultValues();
				wrapper.close();
			}

			isLogin = true;

			// 判断用户是否按邮箱还是手机登录
			if (mUserName.contains("@")) {
				App.updateType(2, true);
			} else {
				App.updateType(1, true);
			}

			// The result comes back through onSuccess or onFailure on this activity.
			SWHttpApi.login(this, CommonUtils.respaceAtoJ(mUserName),
					mPassword);
			mDailog.setMessage(R.string.login_logining);

			mDailog.show();

		}
	}

	/**
	 * When XmppHelper accepts the credentials, stores them as the XMPP account and starts the XMPP
	 * service with the login action. With showTitle true it goes on to MainActivity; with false it
	 * leaves the progress dialog up. When the credentials are rejected it shows the failure and
	 * returns false.
	 */
	private boolean loginOpenfire(String userName, String pwd,
			boolean showTitle) {
		if (XmppHelper.verifyUserAndPW(userName, pwd)) {
			mPrefs.edit().putString("account_jabberID", userName)
					.putString("account_jabberPW", pwd).commit();
			mXmppServiceIntent.setAction("brasavel.xmpp.service.login");
			startService(mXmppServiceIntent);
			if (showTitle) {
				this.startMainActivity();
			} else {
				mDailog.show();
			}
			return true;
		} else {
			setLoginEnd(R.string.login_failed);
			return false;
		}
	}

	/**
	 * isSuccess is set first so that the onDestroy following finish does not stop the XMPP
	 * service. The isFinishing check skips the launch when the activity is already closing.
	 */
	private void startMainActivity() {
		isSuccess = true;
		mDailog.dismissWithSuccess(R.string.login_success);
		if (!isFinishing()) {
			mPrefs.edit().putBoolean("connstartup", true).commit();
			mXmppServiceIntent.setAction("brasavel.xmpp.service.refresh");
			startService(mXmppServiceIntent);
			startActivity(mActivityIntent);
			finish();
		}
	}

	/**
	 * Ends a login attempt: clears isLogin, calls run(), then closes the dialog, with a failure
	 * message when one is given.
	 */
	private void setLoginEnd(String msg) {
		isLogin = false;
		run();
		if (msg != null) {
			mDailog.dismissWithFailure(msg);
		} else
			mDailog.dismiss();
	}

	private void setLoginEnd(int msg) {
		setLoginEnd(this.getString(msg));
	}
	@Override
	public void run() {

	}

	@OnClick({ R.id.ActLogin_LoginBtn, R.id.tv_login_forgot_password,
			R.id.ActLogin_RegisterBtn })
	public void onClick(View view) {

		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.ActLogin_LoginBtn:
			login(true);
			break;
		case R.id.tv_login_forgot_password:

			// Updates the account type with the same "@" rule as login before the password reset
			// screen opens.
			if (mUserEdt.getText().toString().trim().contains("@")) {
				App.updateType(2, true);
			} else {
				App.updateType(1, true);
			}
			
			mUserName = mUserEdt.getText().toString().trim();
			if (StringUtil.isEmpty(mUserName)) {

				ToastUtil.toastShort(this, R.string.login_username_empty);
			} else {

				intent.setClass(this, ForgotPasswordActivity.class);
				intent.putExtra("phone", mUserName);
				startActivity(intent);
			}
			break;

		case R.id.ActLogin_RegisterBtn:
			intent.setClass(this, RegisterActivity.class);
			startActivity(intent);
			finish();

			break;
		default:
			break;
		}

	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Wraps the binder and registers the state callback. onDestroy later unregisters it and
		// unbinds.
		mStub = IXMPPRosterService.Stub.asInterface(service);
		try {
			mStub.registerStateCallback(mStateCallback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mStub = null;
	}

	@Override
	public void onLoading(long count, long current, int apiInt, Object tag) {

	}

	@Override
	public void onStart(int apiInt, Object tag) {

	}

	@Override
	public void onFailure(int error, int apiInt, Object tag) {
		setLoginEnd(R.string.unknown_network_error);
	}

	@Override
	public void onSuccess(Object result, int apiInt, Object tag) {
		ReturnBean<User> rs = (ReturnBean<User>) result;
		// A null reply counts as a failed login. Code "1" is success, "20002" means no such
		// member, and any other code is reported as a wrong account or password.
		if (rs == null) {

			setLoginEnd(this.getString(R.string.login_failed));

		} else if ("1".equals(rs.getCode())) {

			mDailog.dismiss();
			Class<MyPushService> pushServiceClass = null;
			pushServiceClass=MyPushService.class;

			// The push service connects to App.SERVER_ROOT on port 5222, the standard XMPP client
			// port. It uses the same converted account and password that were sent to the login
			// API.
			PushConfig pc = new PushConfig(App.SERVER_ROOT, 5222,
					CommonUtils.respaceAtoJ(mUserName), mPassword);
			PushService.startService(this, pushServiceClass, pc);

			User loginBean = rs.getObject();
				// The returned id is copied into accountId, and the password typed here is set on
				// the user before it is stored in App and saved to prefs.
				loginBean.setAccountId(loginBean.getId());
			
			loginBean.setPassword(mPassword);
			App.setUser(loginBean);
			/* 登录账户成功后，保存账户到本地 */
			loginBean.saveToPrefs(this);

			App.getUser(this).getId();

			/* 初始化 Holder 数据到缓存 */
			getHolders(this);

			// Requests a token for the new user id. Its callback ignores the reply, so a token
			// failure does not change the login flow.
			SWHttpApi.initToken(new BaseApi.Callback() {

				@Override
				public void onSuccess(Object result, int apiInt, Object tag) {
					ReturnBean<User> rs = (ReturnBean<User>) result;

				}

				@Override
				public void onStart(int apiInt, Object tag) {

				}

				@Override
				public void onLoading(long count, long current, int apiInt,
						Object tag) {

				}

				@Override
				public void onFailure(int error, int apiInt, Object tag) {

				}
			}, loginBean.getId() + "");
		} else if (rs.getCode().equals("20002")) {

			setLoginEnd(this.getString(R.string.no_has_member));
		} else {

			setLoginEnd(this.getString(R.string.userorpassword_error));
		}

	}

	/**
	 * Opens MainActivity at once when the local database already holds holders. Otherwise it
	 * replaces the dialog with one for the given context and fetches the holder list for the
	 * signed-in account, then passes the list to initHolder. A failed request or a reply other
	 * than "1" only closes the dialog, which leaves the user on the login screen.
	 */
	public void getHolders(final Context context) {
		mDailog = new ZProgressHUD(context);
		DBAdapter db = new DBAdapter(context);
		db.open();
		List<HolderBean> holders = db.getHolders();

		db.close();
		if (holders.size() == 0) {
			mDailog.setMessage(this.getResources().getString(R.string.init_data));

			mDailog.show();
			String accountId = App.getUser(context).getId() + "";
			SWHttpApi.getHolderList(new BaseApi.Callback() {

				@Override
				public void onSuccess(Object result, int apiInt, Object tag) {
					mDailog.dismiss();
					if ("1".equals(((ReturnBean<?>) result).getCode())) {
						ReturnBean<List<HolderBean>> holderBean = (ReturnBean<List<HolderBean>>) result;
						List<HolderBean> lists = holderBean.getObject();
						initHolder(lists);
					}

				}

				@Override
				public void onStart(int apiInt, Object tag) {

				}

				@Override
				public void onLoading(long count, long current, int apiInt,
						Object tag) {

				}

				@Override
				public void onFailure(int error, int apiInt, Object tag) {
					mDailog.dismiss();

				}
			}, accountId);
		} else {
			Intent intent = new Intent(this, MainActivity.class);
			finish();
			startActivity(intent);
		}

	}

	/**
	 * Marks the first holder as selected and saves it to prefs, then adds every holder to the
	 * database. An exception on one item is swallowed so the remaining items are still stored. An
	 * empty list stores nothing but still opens MainActivity with isinit set to false.
	 */
	private void initHolder(List<HolderBean> lists) {

		DBAdapter db = new DBAdapter(this);
		db.open();
		for (int i = 0; i < lists.size(); i++) {
			try {
				if (i == 0) {
					lists.get(i).setSelect(1);
					lists.get(i).saveToPrefs(this);
				}
				db.addHolder(lists.get(i));
			} catch (Exception e) {
			}
		}
		db.close();
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("isinit", false);
		finish();
		startActivity(intent);
	}
	
	
	/**
	 * Asks the system to kill the app's push process by name. The system applies this only to
	 * processes it treats as background processes.
	 */
	private void stopService() {
		ActivityManager am=(ActivityManager)getSystemService(ACTIVITY_SERVICE);
		
		am.killBackgroundProcesses("com.brasavel.capsule:push");	
	}
	
	/**
	 * Finds the push process in the output of ps and sends it SIGTERM with kill -15.
	 */
	private void killProcess(Context mAct) {
		Log.i("SystemSetting", "killProcess");

		try {
			String packageName = "com.brasavel.capsule:push";
			String processId = "";
			Runtime runtime = Runtime.getRuntime();
			// 通过 ps 查找 push 进程所在行
			Process process = runtime.exec("ps");
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			String line;
			// Stops at the first line containing the process name, so line holds that row. If no
			// line matches, line ends up null and the method returns.
			while ((line = reader.readLine()) != null) {
				if (line.contains(packageName)) {
					Log.i("SystemSetting", "" + line);
					break;
				}
			}
			reader.close();
			if (line == null) {
				return;
			}
			// 第二列为进程号
			StringTokenizer tokenizer = new StringTokenizer(line);
			int count = 0;
			while (tokenizer.hasMoreTokens()) {
				count++;
				processId = tokenizer.nextToken();
				if (count == 2) {
					break;
				}
			}
			runtime.exec("kill -15 " + processId);
		} catch (IOException e) {
			Log.e("SystemSetting", "" + e.getStackTrace());
		}
	}

}
