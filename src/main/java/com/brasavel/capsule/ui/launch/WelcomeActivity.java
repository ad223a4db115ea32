/*
 * Runs the app's launch screen, moving between a splash layout, a swipeable guide pager and a
 * login form, and logs the user in either with a mobile number and password or through a QQ,
 * WEIXIN or SINA account via the Umeng share SDK. onCreate configures Umeng and the shared HTTP
 * values, then either sends a login request built from intent extras or, after a delay, goes to
 * checkUser, which opens the main screen for a stored user or chooses guide or splash. Every login
 * request reports back through onApiResult, which stores the user and tokens in App and shared
 * preferences and then calls startMainActivity. The public static fields hold HTTP header values
 * that this class writes and other classes can read.
 */
package com.brasavel.capsule.ui.launch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.huawei.hms.api.HuaweiApiClient;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.Oauth2LoginBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.ThirdPartyAttrBean;
import com.brasavel.capsule.bean.ThirdPartyLoginBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.MD5;
import com.brasavel.utils.ReservoirUtils;
import com.brasavel.utils.ScreenUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.edittext.CommonEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * mState records which of the three layouts is showing; setState writes it and onBackPressed reads
 * it to decide what Back does.
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int REQUEST_REGISTER = 101;
    private static final int REQUEST_FORGET = 102;

    /**
     * STATE_SPLASH is also the starting value of mState, so Back does nothing until the guide or
     * login state is reached.
     */
    private static final int STATE_SPLASH = 0;
    private static final int STATE_GUIDE = 1;
    private static final int STATE_LOGIN = 2;

    /**
     * MOBILE, CLIENT_ID and CLIENT_SECRET are intent extra names read by getIntentDataLogin;
     * CLIENT_ID and ACCESS_TOKEN are also shared-preference keys.
     */
    public static final String MOBILE = "mobile";
    public static final String CLIENT_ID = "client_id";
    public static final String CLIENT_SECRET = "client_secret";
    public static final String ACCESS_TOKEN = "access_token";
    /**
     * Preference key holding the version code for which the guide was last shown.
     */
    private static final String VERSION_PREF = "version";
    private static final String UPTOKEN = "uptoken";
    private static final String FILEURL = "fileurl";

    /**
     * Filled by initHttpBaseData on each onCreate and passed to App.setHttpData; Authorization and
     * client_id are replaced again when a login succeeds or intent extras arrive.
     */
    public static String version;
    public static String Authorization;
    public static String lang;
    public static String timezone;
    public static String client_id;
    public static String client_secret;

    @ViewInject(R.id.welcom_guide_pager)
    private ViewPager mPager;
    @ViewInject(R.id.act_login_layout_splash)
    private View mSplashLayout;
    @ViewInject(R.id.act_login_layout_login)
    private View mLoginLayout;
    @ViewInject(R.id.act_login_iv_splashlogo)
    private ImageView mSplashLogo;
    @ViewInject(R.id.act_login_iv_loginlogo)
    private ImageView mLoginLogo;
    @ViewInject(R.id.act_login_tv_welcome)
    private TextView mSplashTv;
    @ViewInject(R.id.act_login_edt_username)
    private CommonEditText mUsernameEdt;
    @ViewInject(R.id.act_login_edt_password)
    private CommonEditText mPasswordEdt;

    private static HuaweiApiClient huaweiApiClient;
    private int mState = STATE_SPLASH;
    private String mUserName = null;
    /**
     * After login() runs this holds the MD5 hash, not the typed text, and onApiResult stores that
     * hash in the User.
     */
    private String mPassword = null;
    private String mobile;
    /**
     * Set by loginByPlatform before authorisation starts; getBean switches on it, so it must be
     * set before umAuthListener.onComplete fires.
     */
    private SHARE_MEDIA platform;
    /**
     * 2000 ms, used both as the splash delay for a first launch and as the logo animation length.
     */
    private static final long TIME_DELAYED = 2000;
    private UMShareAPI mShareAPI;

    /**
     * onComplete turns the platform's key/value map into a ThirdPartyAttrBean and sends it; the
     * reply arrives in onApiResult as THIRD_PARTY_LOGIN.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Toast.makeText(getApplicationContext(), "Authorize succeed", Toast.LENGTH_SHORT).show();
            ThirdPartyAttrBean bean = getBean(data);
            ProgressHUD.showProgress(WelcomeActivity.this,R.string.loading);
            SWHttpApi.thirdPartyLogin(WelcomeActivity.this,bean);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getApplicationContext(), "Authorize fail", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getApplicationContext(), "Authorize cancel", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_welcome);

        // Must run before anything touches the annotated view fields, which stay null until
        // injection.
        ViewUtils.inject(this);
        initUmeng();
        // Runs before getIntentDataLogin because that request sends the version and lang values
        // set here.
        initHttpBaseData();

        // When the intent carried a mobile number, the key listener and splash timer are skipped
        // and the screen waits for the API result.
        if (!getIntentDataLogin()) {
            mPasswordEdt.setOnKeyListener(new CommonEditText.OnCommonEditTextKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean handled = false;
                    // Checking ACTION_UP means one Enter press triggers a single login rather than
                    // one on key down and another on key up.
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                        login(true);
                        handled = true;
                    }
                    return handled;
                }
            });
            // A logout intent skips the splash and guide and shows the login form at once.
            boolean isLogOut = getIntent().getBooleanExtra("isLogout", false);
            if (isLogOut) {
                setState(STATE_LOGIN);
            } else {
                // checkUser runs after 2000 ms when no user is stored and after 1000 ms when one
                // is.
                mSplashLayout.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        checkUser();
                    }
                }, App.getUser(this) == null ? TIME_DELAYED : 1000);
            }
        }
    }

    /**
     * Gets the share API instance, asks for authorisation when user info is requested, and
     * registers the app keys for the three social platforms.
     */
    public void initUmeng() {
        mShareAPI = UMShareAPI.get(this);
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        config.isOpenShareEditActivity(true);
        config.setSinaAuthType(1);
        mShareAPI.setShareConfig(config);
        Config.DEBUG = true;

        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET", "http://www.sina.com");
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    /**
     * Builds lang as language, hyphen, country, for example "en-US", and timezone as the default
     * zone's short standard-time name; an empty string is the token when none is saved, and
     * client_id falls back to App.client_id.
     */
    private void initHttpBaseData() {
        version = "android-" + CommonUtils.getVersion(WelcomeActivity.this);
        Authorization = App.getSharedPrefs(this).getString(ACCESS_TOKEN, "");
        lang = getResources().getConfiguration().locale.getLanguage() + "-" + Locale.getDefault().getCountry();
        timezone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        client_id = App.getSharedPrefs(this).getString(CLIENT_ID, App.client_id);
        App.setHttpData(version, Authorization, lang, timezone, client_id);
    }

    /**
     * Shows the guide once per new version code: with 0 stored and current code 12, 12 > 0 saves
     * 12 and shows the guide; on the next launch 12 > 12 is false, so the splash animation runs
     * instead, as it also does after a downgrade.
     */
    private void checkGuide() {
        int version = App.getSharedPrefs(this).getInt(VERSION_PREF, 0);
        int nowVersion = CommonUtils.getVersionCode(this);
        if (nowVersion > version) {
            App.getSharedPrefs(this).edit().putInt(VERSION_PREF, nowVersion).apply();
            setState(STATE_GUIDE);
        } else {
            startSplashAnimation();
        }
    }

    /**
     * A stored user skips guide and login entirely; the fields are filled first so
     * startMainActivity saves that mobile number as the remembered account.
     */
    private void checkUser() {
        User user = App.getUser(this);
        if (user != null) {
            mUsernameEdt.setText(CommonUtils.respaceJtoA(user.getMobile()));
            mPasswordEdt.setText(user.getPassword());
            startMainActivity();
        } else {
            checkGuide();
        }
    }

    /**
     * Slides the splash logo vertically by the screen distance between the splash and login logos,
     * so it ends where the login logo sits; if the splash logo is at y=400 and the login logo at
     * y=250 the shift is -150. The welcome text moves by screen height minus its own y, which
     * takes it to the bottom edge.
     */
    private void startSplashAnimation() {
        int splashXY[] = new int[2];
        mSplashLogo.getLocationOnScreen(splashXY);
        int loginXY[] = new int[2];
        mLoginLogo.getLocationOnScreen(loginXY);
        int textXY[] = new int[2];
        mSplashTv.getLocationOnScreen(textXY);

        TranslateAnimation ta1 = new TranslateAnimation(0, 0, 0, loginXY[1] - splashXY[1]);
        TranslateAnimation ta2 = new TranslateAnimation(0, 0, 0, ScreenUtils.getScreenHeight(this) - textXY[1]);
        ta1.setDuration(TIME_DELAYED);
        ta1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The logo animation's end is the only trigger that moves from splash to the login
                // form.
                setState(STATE_LOGIN);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // One millisecond shorter than the logo animation, so the text finishes before the logo's
        // end switches the state; the factor 2 makes it accelerate as it falls.
        ta2.setDuration(TIME_DELAYED - 1);
        ta2.setInterpolator(new AccelerateInterpolator(2));

        mSplashLogo.startAnimation(ta1);
        mSplashTv.startAnimation(ta2);
    }

    /**
     * Unknown values fall through without any change; STATE_GUIDE does not hide the splash layout
     * and builds a new adapter on each call.
     */
    private void setState(int state) {
        switch (state) {
            case STATE_SPLASH:
                mState = STATE_SPLASH;
                mLoginLayout.setVisibility(View.INVISIBLE);
                mPager.setVisibility(View.GONE);
                mSplashLayout.setVisibility(View.VISIBLE);
                break;

            case STATE_GUIDE:
                mState = STATE_GUIDE;
                mPager.setVisibility(View.VISIBLE);
                mLoginLayout.setVisibility(View.INVISIBLE);
                mPager.setAdapter(new GuidePagerAdapter(this));
                break;

            case STATE_LOGIN:
                mState = STATE_LOGIN;
                mSplashLayout.setVisibility(View.GONE);
                mPager.setVisibility(View.GONE);
                mLoginLayout.setVisibility(View.VISIBLE);
                // The account saved by startMainActivity under "pref_account" prefills the
                // username field.
                String username = (String) ReservoirUtils.getInstance().get("pref_account", String.class);
                mUsernameEdt.setText(username);
                break;
        }
    }

    /**
     * Username is trimmed but the password is used as typed; an empty field stops here, with a
     * message when showToast is true, and every call here passes true.
     */
    private void login(boolean showToast) {
        mUserName = mUsernameEdt.getText().toString().trim();
        mPassword = mPasswordEdt.getText().toString();
        if (StringUtil.isEmpty(mUserName)) {
            if (showToast) {
                ToastUtil.show(this, R.string.login_username_empty);
            }
            return;
        }

        if (StringUtil.isEmpty(mPassword)) {
            if (showToast) {
                ToastUtil.show(this, R.string.login_password_empty);
            }
            return;
        }
        User user = App.getUser(this);
        // Signing in with a different mobile than the stored user deletes all local database data
        // first.
        if (user != null && !mUserName.equals(user.getMobile())) {
            DBAdapter.delAllData(this);
        }
        // Saves the current client_id so the next initHttpBaseData reads the same value.
        App.getSharedPrefs(this).edit().putString(CLIENT_ID, client_id).apply();

        // The hash replaces the plain password before it is sent, and the progress indicator shown
        // next is dismissed in onApiResult.
        mPassword = MD5.MD5Hash(mPassword);
        SWHttpApi.oauth2TokenLogin(this, App.client_id, App.client_secret, CommonUtils.respaceAtoJ(mUserName),
                mPassword, version, lang, timezone, "");
        ProgressHUD.showProgress(this, R.string.login_logining);

    }

    /**
     * Saves the username field asynchronously under "pref_account", which setState(STATE_LOGIN)
     * reads back later.
     */
    private void startMainActivity() {
        App.startMain(this, true);
        ReservoirUtils.getInstance().refreshAsync("pref_account", mUsernameEdt.getText().toString());
    }

    /**
     * The share API gets every result first, including cancelled ones, so social authorisation can
     * finish; only OK results reach the switch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mShareAPI.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_REGISTER:
                // A registration result fills both fields and logs in right away; a password reset
                // result fills only the username.
                mUserName = data.getStringExtra("username");
                mPassword = data.getStringExtra("password");
                setState(STATE_LOGIN);
                mUsernameEdt.setText(mUserName);
                mPasswordEdt.setText(mPassword);
                login(true);
                break;
            case REQUEST_FORGET:
                mUserName = data.getStringExtra("username");
                setState(STATE_LOGIN);
                mUsernameEdt.setText(mUserName);
                break;
            default:
                break;
        }
    }

    /**
     * Handles the annotated views and also btn_startuse on the last guide page, which the adapter
     * wires to this listener.
     */
    @Override
    @OnClick({2131559047, 2131559048, 2131559046, 2131559044, 2131559045, 2131559049, 2131559050, 2131559051})
    public void onClick(View v) {
        switch (v.getId()) {
            // Leaving the guide plays the splash animation, which ends on the login form.
            case R.id.btn_startuse:
                setState(STATE_SPLASH);
                startSplashAnimation();
                break;
            case R.id.login_qq:
                loginByPlatform(SHARE_MEDIA.QQ);
                break;
            case R.id.login_weixin:
                loginByPlatform(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.login_weibo:
                loginByPlatform(SHARE_MEDIA.SINA);
                break;

            case R.id.act_login_btn_register:
                Intent i = new Intent(this, RegisterActivity.class);
                startActivityForResult(i, REQUEST_REGISTER);
                break;

            case R.id.act_login_btn_forget:
                // The current username is passed so the reset screen can start with it.
                mUserName = mUsernameEdt.getText().toString().trim();
                Intent i2 = new Intent();
                i2.setClass(this, ForgotPasswordActivity.class);
                i2.putExtra("username", mUserName);
                startActivityForResult(i2, REQUEST_FORGET);
                break;

            case R.id.act_login_btn_login:
                login(true);
                break;
        }
    }

    /**
     * Starts authorisation for the chosen platform; the outcome goes to umAuthListener.
     */
    private void loginByPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        mShareAPI.getPlatformInfo(this, platform, umAuthListener);
    }

    /**
     * Every entry sets the type again (0 WEIXIN, 1 QQ, 2 SINA) and copies the open id from
     * "openid" or, for SINA, "id", plus "accessToken" and "expiration". Other keys are ignored, an
     * empty map leaves the type unset, and a non-numeric expiration throws NumberFormatException
     * from parseLong.
     */
    private ThirdPartyAttrBean getBean(Map<String, String> data) {
        ThirdPartyAttrBean bean = new ThirdPartyAttrBean();
        bean.setClientId(App.client_id);
        bean.setClientSecret(App.client_secret);
        for (Map.Entry<String, String> m : data.entrySet()) {
            String key = m.getKey();
            // Writes each key name to the error log, but no values.
            log("key=" + key);
            switch (platform) {
                case WEIXIN:
                    bean.setType(0);
                    if (key.equals("openid")) {
                        bean.setThirdOpenId(m.getValue());
                    } else if (key.equals("accessToken")) {
                        bean.setThirdAccessToken(m.getValue());
                    } else if (key.equals("expiration")) {
                        bean.setThirdExpireIn(Long.parseLong(m.getValue()));
                    }
                    break;
                case QQ:
                    bean.setType(1);
                    if (key.equals("openid")) {
                        bean.setThirdOpenId(m.getValue());
                    } else if (key.equals("accessToken")) {
                        bean.setThirdAccessToken(m.getValue());
                    } else if (key.equals("expiration")) {
                        bean.setThirdExpireIn(Long.parseLong(m.getValue()));
                    }
                    break;
                case SINA:
                    bean.setType(2);
                    if (key.equals("id")) {
                        bean.setThirdOpenId(m.getValue());
                    } else if (key.equals("accessToken")) {
                        bean.setThirdAccessToken(m.getValue());
                    } else if (key.equals("expiration")) {
                        bean.setThirdExpireIn(Long.parseLong(m.getValue()));
                    }
                    break;
            }
        }
        return bean;
    }

    /**
     * On success the progress is dismissed and the reply handled per request type. On failure the
     * message depends on the result: a null result means a network error, code "20002" selects
     * no_has_member, and any other code shows the username or password error.
     */
    @Override
    public void onApiResult(boolean isSuccess, String msg, ApiEnum apiInt, ReturnBean<?> result, Object tag) {
        // A fresh User for the login cases; GET_USERINFO replaces it with the stored one.
        User oauthUser = new User();
        if (isSuccess) {
            ProgressHUD.dismissProgress(this);
            switch (apiInt) {
                case OAUTH2_LOGIN:
                case LOGIN_FROM_APP:
                    Oauth2LoginBean loginOauthBean = (Oauth2LoginBean) result.getObject();
                    // The member id is cast from long to int, so ids beyond the int range would
                    // wrap.
                    oauthUser.setId((int) loginOauthBean.getMemberId());
                    // For OAUTH2_LOGIN this is the hash set by login(); for LOGIN_FROM_APP it is
                    // whatever mPassword held, null if login() never ran.
                    oauthUser.setPassword(mPassword);
                    oauthUser.setAlias("");
                    oauthUser.setMobile(loginOauthBean.getMobile());
                    oauthUser.setAvatar(loginOauthBean.getAvatar());
                    App.setUser(this, oauthUser);
                    Authorization = loginOauthBean.getAccess_token();
                    App.Authorization = Authorization;
                    App.REAL_FILE_HOST = loginOauthBean.getFileUrl();
                    App
                            .getSharedPrefs(WelcomeActivity.this)
                            .edit()
                            .putString(ACCESS_TOKEN,
                                    loginOauthBean.getAccess_token()).apply();

                    App.getSharedPrefs(WelcomeActivity.this).edit()
                            .putString(UPTOKEN, loginOauthBean.getUpToken())
                            .apply();
                    App.getSharedPrefs(WelcomeActivity.this).edit()
                            .putString(FILEURL, loginOauthBean.getFileUrl())
                            .apply();
                    // Password and app logins do not go to the main screen yet; GET_USERINFO adds
                    // the nickname first, then calls startMainActivity.
                    SWHttpApi.getUserInfo(this, oauthUser.getId());
                    break;

                // Third-party logins store empty password, mobile and avatar, clear the upload
                // token and file URL, and open the main screen without asking for user info.
                case THIRD_PARTY_LOGIN:
                    ThirdPartyLoginBean thirdPartyLoginBean = (ThirdPartyLoginBean) result.getObject();
                    oauthUser.setId((int) thirdPartyLoginBean.getMemberId());
                    oauthUser.setPassword("");
                    oauthUser.setMobile("");
                    oauthUser.setAvatar("");
                    oauthUser.setAlias(thirdPartyLoginBean.getAlias());
                    App.setUser(this, oauthUser);
                    Authorization = thirdPartyLoginBean.getAccessToken();
                    App.Authorization = Authorization;
                    App.getSharedPrefs(WelcomeActivity.this).edit().putString(ACCESS_TOKEN,thirdPartyLoginBean.getAccessToken())
                            .apply();

                    App.getSharedPrefs(WelcomeActivity.this).edit().putString(UPTOKEN,"").apply();
                    App.getSharedPrefs(WelcomeActivity.this).edit().putString(FILEURL,"").apply();
                    startMainActivity();
                    break;

                case GET_USERINFO:
                    loginOauthBean = (Oauth2LoginBean) result.getObject();
                    // Depends on the User saved by App.setUser in the earlier login step; it is
                    // read back, gets the nickname and is saved again.
                    oauthUser = App.getUser(this);
                    oauthUser.setNickName(loginOauthBean.getNickName());
                    App.setUser(this, oauthUser);
                    startMainActivity();
                    break;
            }
        } else {
            if (result != null) {
                if (result.getCode().equals("20002")) {
                    ProgressHUD.dismissProgress(this, false, R.string.no_has_member);
                } else {
                    ProgressHUD.dismissProgress(this, false, R.string.userorpassword_error);
                }
            } else {
                ProgressHUD.dismissProgress(this, false, R.string.unknown_network_error);
            }
            // The intent-driven path never set up the splash timer or key listener, so on failure
            // the activity closes instead of staying on the splash.
            if (apiInt == ApiEnum.LOGIN_FROM_APP) {
                finish();
            }
        }
    }

    /**
     * JPush is told about resume and pause so its state follows this activity's foreground time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    /**
     * Five pages built once in the constructor: four full-size background images and a last page
     * whose btn_startuse calls the activity's onClick.
     */
    private class GuidePagerAdapter extends PagerAdapter {
        private List<View> listViews;

        public GuidePagerAdapter(Context ctx) {
            listViews = new ArrayList<View>();
            ImageView iv1 = new ImageView(ctx);
            iv1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            iv1.setBackgroundResource(R.drawable.welcome_page1);

            ImageView iv2 = new ImageView(ctx);
            iv2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            iv2.setBackgroundResource(R.drawable.welcome_page2);

            ImageView iv3 = new ImageView(ctx);
            iv3.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            iv3.setBackgroundResource(R.drawable.welcome_page3);

            ImageView iv4 = new ImageView(ctx);
            iv4.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            iv4.setBackgroundResource(R.drawable.welcome_page4);

            View view5 = LayoutInflater.from(ctx).inflate(
                    R.layout.navigation_last_page, null);
            Button btn_register = (Button) view5
                    .findViewById(R.id.btn_startuse);
            btn_register.setOnClickListener(WelcomeActivity.this);

            listViews.add(iv1);
            listViews.add(iv2);
            listViews.add(iv3);
            listViews.add(iv4);
            listViews.add(view5);

        }

        @Override
        public int getCount() {
            return listViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity comparison is enough to
            // match pages.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the cached view for that position; it stays in the list and is added again
            // when the pager needs it.
            container.removeView(listViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inserts at index 0 of the container and returns the same view as the page key.
            container.addView(listViews.get(position), 0);
            return listViews.get(position);
        }

    }

    // When started by another app with a mobile number, log in with the client credentials it passed.
    private boolean getIntentDataLogin() {
        // An empty or missing mobile returns false, so onCreate runs the normal flow. Otherwise
        // the passed client id and secret replace both the static and App values, even when those
        // extras are null, and the id is saved to preferences. true tells onCreate that a request
        // is in flight.
        Intent intent = this.getIntent();
        mobile = intent.getStringExtra(MOBILE);
        if (!StringUtil.isEmpty(mobile)) {
            client_id = intent.getStringExtra(CLIENT_ID);
            client_secret = intent.getStringExtra(CLIENT_SECRET);
            App.client_id = client_id;
            App.client_secret = client_secret;
            App.getSharedPrefs(this).edit().putString(CLIENT_ID, client_id)
                    .apply();
            SWHttpApi.oauth2LoginFromApp(this, client_id, client_secret,
                    version, lang, mobile);
            return true;
        }
        return false;
    }

    /**
     * During the guide, Back plays the splash animation toward login; on the login form it closes
     * as usual; in the splash state it does nothing.
     */
    @Override
    public void onBackPressed() {
        switch (mState) {
            case STATE_GUIDE:
                setState(STATE_SPLASH);
                startSplashAnimation();
                break;
            case STATE_LOGIN:
                super.onBackPressed();
                break;
        }
    }

    /**
     * Logs at error level under this activity's tag.
     */
    private void log(String text) {
        Log.e("WelcomeActivity", text);
    }
}
