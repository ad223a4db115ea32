/*
 * Registration screen that collects an account, password and verification code, requests a code
 * from the server and submits the registration. Server replies come back through the
 * BaseApi.Callback methods, and the api number chooses the step. 1003 and 1025 start a two-minute
 * resend countdown, 1001 starts the push service, stores the returned user and opens
 * ScanResultActivity, and 1002 calls login. A reply code other than "1" closes the loading dialog
 * with a failure message. An account containing "@" is sent as email (type 2) and anything else as
 * phone (type 1). The register button is enabled only while the agreement checkbox is checked.
 */
package com.brasavel.capsule.ui.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.bean.json.HolderBean;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.push.service.MyPushService;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.support.utils.StringUtil;
import com.brasavel.capsule.support.utils.ToastUtil;
import com.brasavel.capsule.ui.LoginActivity;
import com.brasavel.capsule.ui.ScanResultActivity;
import com.brasavel.capsule.ui.WebViewActivity;
import com.brasavel.capsule.ui.slidingmenu.MainActivity;
import com.brasavel.capsule.ui.widget.ZProgressHUD;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.CommonUtils;
import com.brasavel.capsule.utils.DBAdapter;

import java.util.List;

import brasavel.xmpp.aidl.IXMPPRosterService;
import brasavel.xmpp.aidl.IXMPPStateCallback;
import brasavel.xmpp.util.XmppHelper;

import xmpp.androidpush.service.PushConfig;
import xmpp.androidpush.service.PushService;

/**
 * 注册界面
 */
public class RegisterActivity extends Activity implements BaseApi.Callback, Runnable {

    public static final String ACTION_REGISTER = "register";
    public static final String ACTION_RELOGIN = "relogin";
    public static final String EXTRA_USER = "extra_user";
    public static final String EXTRA_PASS = "extra_pass";
    /** 账号输入框 */
    @ViewInject(R.id.et_register_username)
    private EditText mUserEdt;
    
    /** 获取验证码 */
    @ViewInject(R.id.ActRegister_VerifyBtn)
    private Button identifyingCodeTimeoutBtn;
    
    /** 密码输入框 */
    @ViewInject(R.id.et_register_password)
    private EditText mPassEdt;
    
    /** 密码显示隐藏按钮 */
    @ViewInject(R.id.btn_show)
    private Button btn_show;
    
    /** 验证码输入框 */
    @ViewInject(R.id.et_register_verify_code)
    private EditText mVerifyCodeEdt;
    
    /** 注册 */
    @ViewInject(R.id.ActRegister_RegisterBtn)
    private Button submit;
    
    /** 同意用户协议 */
    @ViewInject(R.id.cb_tyuser)
    private CheckBox cb_tyuser;
    
    /** 已有账号，登录 */
    @ViewInject(R.id.ActRegister_LoginBtn)
    private Button mLoginView;
    
    private SharedPreferences mPrefs;
    
    private Intent mXmppServiceIntent;
    
    private Intent mActivityIntent;
    
    private IXMPPRosterService mStub;
    
    private IXMPPStateCallback.Stub mStateCallback;
    
    /**
     * Countdown length: 2 * 60 * 1000 = 120000 ms, the two minutes before the code button can be
     * pressed again.
     */
    private final int MILLIS_IN_FUTURE = 2 * 60 * 1000;
    
    /**
     * One-second tick, so onTick rewrites the button label once per second.
     */
    private final int COUNT_DOWN_INTERVAL = 1000;
    
    private IdentifyingCodeCountDown identifyingCodeCountDown = null;
    
    /** 当前用户名 */
    private String mUserName = null;
    
    /** 当前用户密码 */
    private String mPassword = null;
    
    /** 验证码 */
    private String mVerifyCode = null;
    
    /** 数据加载dialog */
    private ZProgressHUD mDailog = null;

    /** 是否登录成功 */
    private boolean isSuccess;
    
    /** 密码是否显示 */
    private boolean isShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      setContentView(R.layout.act_register);
        super.onCreate(savedInstanceState);
        // 通过注解绑定控件
        ViewUtils.inject(this);

        // 初始化控件
        mDailog = new ZProgressHUD(this);
        identifyingCodeCountDown = new IdentifyingCodeCountDown(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL);

        // The input mode comes from the device locale. Country "CN" passes 1 to
        // setEditTextPhoneOrEmail, and any other country passes 2.
        CommonUtils.setEditTextPhoneOrEmail(mUserEdt,getResources().getConfiguration().locale.getCountry().equals("CN") ? 1 : 2);
        
        // The initial button state follows the checkbox's state from the layout, and the listener
        // below keeps the two in step afterwards.
        if(cb_tyuser.isChecked()){
        	submit.setTextColor(Color.parseColor("#ffffff"));
			submit.setEnabled(true);
        }else{
        	submit.setTextColor(Color.parseColor("#b5b5b5"));
			submit.setEnabled(false);
        }

         cb_tyuser.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  
	            @Override  
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	                if(isChecked) {
	                	submit.setTextColor(Color.parseColor("#ffffff"));
	    				submit.setEnabled(true);
	                } else {
	                	submit.setTextColor(Color.parseColor("#b5b5b5"));
	    				submit.setEnabled(false);
	                }
	            }  
         });  

        btn_show.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
                // isShow holds the current mode. It is flipped after the switch, so the next tap
                // reverses it.
                if (!isShow) { 
                    // 显示为明文
                	mPassEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                	btn_show.setText(R.string.register_password_hidden);
                } else {
                    // 显示为秘文
                	mPassEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                	btn_show.setText(R.string.register_password_show); 
                } 
                isShow = !isShow; 
            }  
        });  
    }

    @OnClick({ R.id.back_button,R.id.ActRegister_LoginBtn,R.id.ActRegister_RegisterBtn,R.id.tv_user_agreement, R.id.ActRegister_VerifyBtn })
    public void onClick(View view) {
        Intent it = new Intent();
        switch (view.getId()) {
            // 发送验证码
            case R.id.ActRegister_VerifyBtn:
                getVerifyCode(true);
                break;
            //用户协议
            case R.id.tv_user_agreement:
                it.setClass(this, WebViewActivity.class);
                it.putExtra("url", getString(R.string.register_user_xiyi_html));
                it.putExtra("title",getString(R.string.privacy_permission_desc));
                startActivity(it);
                break;
            //注册
            case R.id.ActRegister_RegisterBtn:
                register(true);
                break;
            //已有账号登录
            case R.id.ActRegister_LoginBtn:
                it.setClass(this,LoginActivity.class);
                startActivity(it);
                finish();
         		break;
            // The back button and the login button both open LoginActivity and finish this screen.
            case R.id.back_button:
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog and cancels the timer so that no later tick writes to this activity's
        // button.
        mDailog.dismiss();
        identifyingCodeCountDown.cancel();
        super.onDestroy();
    }

    /**
     * 登陆openfire,验证账户、密码是否正确
     */
    private boolean loginOpenfire(String username, String password, boolean toast) {
        // If XmppHelper accepts the credentials, they are saved under account_jabberID and
        // account_jabberPW and the service is started with the login action. When toast is true it
        // goes straight to the main screen; otherwise it only shows the dialog. Rejected
        // credentials end with login_failed.
        boolean isOpenfireState = XmppHelper.verifyUserAndPW(username, password);
        if (isOpenfireState) {
            mPrefs.edit().putString("account_jabberID", username)
                    .putString("account_jabberPW", password).commit();
            mXmppServiceIntent.setAction("brasavel.xmpp.service.login");
            startService(mXmppServiceIntent);
            if (toast) {
                startMainActivity();
            } else {
                mDailog.show();
            }
        } else {
            setLoginEnd(R.string.login_failed);
        }
        return isOpenfireState;
    }

    /**
     * 登录成功跳转到主界面
     */
    private void startMainActivity() {
        // The refresh action, the connstartup flag and the start of mActivityIntent only happen if
        // the activity is not already finishing.
        isSuccess = true;
        mDailog.dismissWithSuccess(R.string.login_success);
        if (isFinishing() == false) {
            mPrefs.edit().putBoolean("connstartup", true).commit();
            mXmppServiceIntent.setAction("brasavel.xmpp.service.refresh");
            startService(mXmppServiceIntent);
            startActivity(mActivityIntent);
            finish();
        }
    }

    /**
     * 登录操作结束
     * 
     * @param msg
     */
    private void setLoginEnd(String msg) {
        // run() has an empty body in this class.
        RegisterActivity.this.run();
        // A null message closes the dialog without text; otherwise the failure state shows the
        // message.
        if (msg != null) {
            mDailog.dismissWithFailure(msg);
        } else {
            mDailog.dismiss();
        }
    }

    private void setLoginEnd(int resId) {
        setLoginEnd(getString(resId));
    }

    @Override
    public void run() {

    }

    @Override
    public void onLoading(long count, long current, int apiInt, Object tag) {

    }

    @Override
    public void onStart(int apiInt, Object tag) {

    }

    @Override
    public void onFailure(int strResId, int apiInt, Object tag) {
        // Every network failure, whatever the api, ends with the same generic network-error
        // message.
        setLoginEnd(R.string.unknown_network_error);
    }

    @Override
    public void onSuccess(Object result, int apiInt, Object tag) {
        // Only the code and message are read through this cast. In case 1001 the same result is
        // cast again to ReturnBean<User> to get the user.
        final ReturnBean<Object> stateBean = (ReturnBean<Object>) result;
        if ("1".equals(stateBean.getCode())) {
            switch (apiInt) {
                // 获取验证码
                case 1003:
                    identifyingCodeTimeoutBtn.setEnabled(false);
                    identifyingCodeCountDown = new IdentifyingCodeCountDown(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL);
                    identifyingCodeCountDown.start();
                    mDailog.dismiss();
                    break;
                // 获取验证码
                case 1025:
                    identifyingCodeTimeoutBtn.setEnabled(false);
                    identifyingCodeCountDown = new IdentifyingCodeCountDown(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL);
                    identifyingCodeCountDown.start();
                    mDailog.dismiss();
                    break;
                // 登陆
                case 1002:
                    login(true);
                    mDailog.dismiss();
                    break;
                // 注册
                case 1001:
                    // 开启推送服务
                    Class<?> serviceClass = MyPushService.class;
                    // Push settings: App.SERVER_ROOT, port 5222, the user name converted by
                    // respaceAtoJ (the same form sent to the server) and the password as typed.
                    PushConfig pushConfig = new PushConfig(App.SERVER_ROOT, 5222, CommonUtils.respaceAtoJ(mUserName),mPassword);
                    PushService.startService(this, serviceClass, pushConfig);
                    ReturnBean<User> loginbean = (ReturnBean<User>)result;
                    final User user = loginbean.getObject(); 
                    // The returned id is copied into the account id and the typed password is set
                    // on the user before it is stored in App and in preferences.
                    user.setAccountId(user.getId());
                    user.setPassword(mPassword);
                    App.setUser(user);
                    user.saveToPrefs(this);
               		Intent intent1 = new Intent(this,ScanResultActivity.class);
               		startActivity(intent1);
              		mDailog.dismiss();
              		finish();
                    break;
            }
        } else {
        	// Code "20001" shows the register_has string; any other non-"1" code shows the
        	// server's own message.
        	if(stateBean.getCode().equals("20001")){
        		setLoginEnd(getString(R.string.register_has));
        	}else{
        		setLoginEnd(stateBean.getMessage());
        	}
        }
    }

    /**
     * 注册
     */
    private void register(boolean toast) {
        // The user name is trimmed, but the password and code are not. Checks run in order: user
        // name, code, password empty, then length. The first failure only shows a toast (when
        // toast is true) and sends nothing. For example, a five-character password like "abc12"
        // stops at the length check.
        mUserName = mUserEdt.getText().toString().trim();
        mPassword = mPassEdt.getText().toString();
        mVerifyCode = mVerifyCodeEdt.getText().toString();
        if (StringUtil.isEmpty(mUserName)) {
            if (toast) {
                ToastUtil.toastShort(this, R.string.login_username_empty);
            }
        } else if (StringUtil.isEmpty(mVerifyCode)) {
            if (toast) {
                ToastUtil.toastShort(this, getResources().getString(R.string.register_second_step_title));
            }
        } else if (StringUtil.isEmpty(mPassword)) {
            if (toast) {
                ToastUtil.toastShort(this, R.string.login_password_empty);
            }
        } else if (mPassword.length() < 6) {
            if (toast) {
                ToastUtil.toastShort(this, getResources().getString(R.string.change_password_new_password_false));
            }
        } else {
            // The reply comes back to onSuccess as api 1001, or to onFailure.
            SWHttpApi.register(this, CommonUtils.respaceAtoJ(mUserName), mPassword, mVerifyCode);
            mDailog.setMessage(getResources().getString(R.string.loading));
            mDailog.show();
        }
    }

    /**
     * 获取校验码
     * 
     * @param toast
     */
    private void getVerifyCode(boolean toast) {
        // Only the user name is read. If it contains "@", the type is set to 2 and
        // getGoogleCheckCode is called; otherwise the type is set to 1 and getCheckCode is called.
        mUserName = mUserEdt.getText().toString().trim();
        if (StringUtil.isEmpty(mUserName)) {
            if (toast) {
                ToastUtil.toastShort(this, R.string.login_username_empty);
            }
        } else if(StringUtil.isEmpty(mUserName)){
			if (toast) {
	                ToastUtil.toastShort(this, R.string.check_username);
	        	}
		} else {
			//获取验证码
			if(!mUserName.contains("@")){
        		App.updateType(1, true);
            	SWHttpApi.getCheckCode(this, CommonUtils.respaceAtoJ(mUserName),
            			0);
        	}else{
        		App.updateType(2, true);
            	SWHttpApi.getGoogleCheckCode(this, CommonUtils.respaceAtoJ(mUserName),
            			0);	
        	}
            mDailog.setMessage(getResources().getString(R.string.register_first_step_getting_identifying_code));
            mDailog.show();
        }
    }
    
    /**
     * 登陆获取户口
     */
    private void login(boolean toast) {
        // The type is chosen by "@" in the same way as in getVerifyCode before sending the login
        // request. The reply comes back to this activity's callbacks.
        mUserName = mUserEdt.getText().toString().trim();
        mPassword = mPassEdt.getText().toString();
        if(mUserName.contains("@")){
    		App.updateType(2, true);
        }else{
        	App.updateType(1, true);
        }
        SWHttpApi.login(this, CommonUtils.respaceAtoJ(mUserName), mPassword);
        mDailog.setMessage(getResources().getString(R.string.login_logining));
        mDailog.show();
    }
    
    public class IdentifyingCodeCountDown extends CountDownTimer {

        public IdentifyingCodeCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button shows the retry text and can be pressed again.
            identifyingCodeTimeoutBtn.setText(R.string.register_second_step_retry_2);
            identifyingCodeTimeoutBtn.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The format string gets the whole seconds left. For example, 119500 ms / 1000 = 119.
            String identifyingCode = getResources().getString(R.string.register_second_step_retry_1);
            identifyingCode = String.format(identifyingCode, millisUntilFinished / 1000);
            identifyingCodeTimeoutBtn.setText(identifyingCode);
        }
    }
    
    /**
     * Asks the server for holders only when the local DBAdapter store has none; otherwise nothing
     * else happens. The local handle is closed right away, before the asynchronous reply arrives,
     * and initHolder opens its own handle.
     */
    public void getHolders(Context context) {
    	mDailog = new ZProgressHUD(context);
    	DBAdapter db = new DBAdapter(context);
		db.open();
		List<HolderBean> holderLists = db.getHolders();
		if(holderLists.size() == 0){
	    	mDailog.setMessage(getResources().getString(R.string.loading));
	        mDailog.show();
	    	String accountId = String.valueOf(App.getUser(context).getId());
			SWHttpApi.getHolderList(new BaseApi.Callback() {
				
				@Override
				public void onSuccess(Object result, int apiInt, Object tag) {
					// The dialog is closed on both success and failure, but holders are stored
					// only when the code is "1".
					mDailog.dismiss();
					final ReturnBean<Object> stateBean = (ReturnBean<Object>)result;
					if ("1".equals(stateBean.getCode())) {
						ReturnBean<List<HolderBean>> bean = (ReturnBean<List<HolderBean>>)result;
						List<HolderBean> holders = bean.getObject(); 
						initHolder(holders);
					}
				}
				
				@Override
				public void onStart(int apiInt, Object tag) {
					
				}
				
				@Override
				public void onLoading(long total, long current, int apiInt, Object tag) {
					
				}
				
				@Override
				public void onFailure(int strResId, int apiInt, Object tag) {
					mDailog.dismiss();
				}
			}, accountId);
		}
		db.close();
    }
    
    private void initHolder(final List<HolderBean> holders){
    	DBAdapter db = new DBAdapter(this);
		db.open();
		// The first holder is marked selected with setSelect(1) and saved to preferences. Every
		// holder is added to the database, and an exception for one holder is ignored so the loop
		// continues with the next.
		for(int i = 0;i<holders.size();i++){
			try {
				if(i == 0){
					holders.get(i).setSelect(1);
					holders.get(i).saveToPrefs(this);
				}
				db.addHolder(holders.get(i));
			} catch (Exception e) {
			}
		}
		db.close();
		// After storing, opens MainActivity and finishes this screen.
		Intent intent = new Intent(this, MainActivity.class);
    	startActivity(intent);
    	finish();
    }
}
