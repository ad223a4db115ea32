/*
 * Base activity that places each screen's layout under a shared title bar, tints the system bars
 * to match that bar and turns every API callback into one onApiResult hook. A subclass calls one
 * of the setContentView variants after super.onCreate. initContentView then inflates act_abstract,
 * caches its title views in fields, appends the content and sets up system bar tint and the
 * swipe-back gesture. The setters and setTitleRightMode then act on those cached views. HTTP
 * callbacks arrive through BaseApi.AdvancedCallback, are sorted in onSuccess/onFailure and reach
 * subclasses only through onApiResult, while the lifecycle overrides register the activity with
 * App and report resume and pause to Umeng analytics.
 */
package com.brasavel.capsule.base;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.umeng.analytics.MobclickAgent;
import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.utils.SystemBarTintManager;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.ProgressHUD;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public abstract class BaseActivity extends SwipeBackActivity implements
        BaseApi.AdvancedCallback {
    /**
     * Title modes for setTitleRightMode: MODE_NONE hides the right-hand area, and each of the
     * other three shows exactly one of the head, image or text controls inside it.
     */
    protected static final int MODE_NONE = 0;
    protected static final int MODE_HEAD = 1;
    protected static final int MODE_IMAGE = 2;
    protected static final int MODE_TEXT = 3;
    
    /**
     * The views below are looked up by initContentView and stay null until a setContentView
     * variant has run, which is why most setters check them for null.
     */
    protected LinearLayout mRootView;
    protected ImageView mLeftView;
    protected TextView mTitleTv;
    protected View mRightView;
    
    private View mRightHeadView;
    protected ImageView mRightHeadImg;
    protected View mRightHeadTag;
    protected ImageView mRightImgBtn;
    protected TextView mRightTextBtn;
    protected View mTitleLayout;
    protected SwipeBackLayout mSwipeRootView;
    /**
     * Created only on KitKat and later, by initSystemBar; on older platforms it stays null, which
     * makes applyTitleColor and the restore step do nothing.
     */
    protected SystemBarTintManager mTintManager;
    /**
     * Last color pushed to the system bar tint, applied again after state restore.
     */
    private int mTitleColor;
    
    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any setContentView variant, because initContentView calls
        // setEnableGesture on this field; subclasses therefore set their content after
        // super.onCreate.
        mSwipeBackLayout = getSwipeBackLayout();
        App.onActivityCreate(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this); 
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Dismisses any progress HUD tied to this activity before App stops tracking it and before
        // the base class tears the window down.
        ProgressHUD.dismissProgress(this);
        App.onActivityDestory(this);
        super.onDestroy();
    }

    private void initSystemBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // Translucent status and navigation bars let content draw behind them; the tint
            // manager then paints colored views there so the bars look like part of the title bar.
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            mTintManager = new SystemBarTintManager(this);
            mTintManager.setStatusBarTintEnabled(true);
            // enable navigation bar tint
            mTintManager.setNavigationBarTintEnabled(true);
            applyTitleColor();
        }
    }
    
    /**
     * Recomputes the bar tint from the title bar. It uses the bar's background color when the
     * title layout exists and is VISIBLE, otherwise 0, which is a fully transparent ARGB value.
     * Subclasses call it after changing the title background or visibility. The cast requires that
     * background to be a ColorDrawable.
     */
    protected void applyTitleColor() {
        if(mTintManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mTitleColor = 0;
            if (mTitleLayout != null && mTitleLayout.getVisibility() == View.VISIBLE) {
                mTitleColor = ((ColorDrawable) (mTitleLayout.getBackground())).getColor();
            }
            mTintManager.setTintColor(mTitleColor);
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Applies the stored color again after restore, once initSystemBar has already run;
        // mTintManager is null on platforms older than KitKat.
        if (mTintManager != null) {
            mTintManager.setTintColor(mTitleColor);
        }
    }

    /**
     * Empty default; subclasses may override onStart and onLoading to show progress.
     */
    @Override
    public void onStart(ApiEnum apiInt, Object tag) {

    }

    @Override
    public void onLoading(long total, long current, ApiEnum apiInt, Object tag) {

    }

    /**
     * Final, so every transport failure reaches subclasses as onApiResult(false, generic localized
     * message, apiInt, null, tag); the HttpException detail is not passed on.
     */
    @Override
    public final void onFailure(HttpException he, ApiEnum apiInt, Object tag) {
        onApiResult(false, getString(R.string.unknown_network_error), apiInt, null, tag);
    }

    /**
     * Sorts a parsed response into three cases. If BaseApi.isSuccessResult is true, isSuccess is
     * true and the bean's message is passed. A non-null failed bean either hits the token check
     * below or is passed with isSuccess false and the server's message. A null result gives
     * isSuccess false, "Json Error" and a null bean. Any non-null result must be a ReturnBean, or
     * the cast throws.
     */
    @Override
    public final void onSuccess(Object result, ApiEnum apiInt, Object tag) {
        if (BaseApi.isSuccessResult(result)) {
            ReturnBean<?> returnBean = (ReturnBean<?>) result;
            onApiResult(true, returnBean.getMessage(), apiInt, returnBean, tag);
        } else if(result != null) {
            ReturnBean<?> returnBean = (ReturnBean<?>) result;
            // invalid token: back to login
            if("40102".equals(returnBean.getCode())) {
                ToastUtil.show(this, getResources().getString(R.string.invalid_token));
                App.exitToLogin(this);
            } else {
                onApiResult(false, returnBean.getMessage(), apiInt, returnBean, tag);
            }
            
        } else {
            onApiResult(false, "Json Error", apiInt, (ReturnBean<?>) result, tag);
        }
    }

    /**
     * Single hook for all API outcomes. The default does nothing, so a subclass that starts
     * requests overrides it and switches on apiInt; result is null for transport failures and
     * unparsable responses.
     */
    public void onApiResult(boolean isSuccess, String msg, ApiEnum apiInt, ReturnBean<?> result, Object tag) {};

    private void initContentView(int layoutResID, boolean swipeBack) {
        // Inflating with a null parent drops the layout root's own layout_ attributes; the other
        // overload gives the content MATCH_PARENT in both directions instead.
        View mContentView = getLayoutInflater().inflate(layoutResID, null);
        initContentView(mContentView, swipeBack);
    }

    private void initContentView(View contentView, boolean swipeBack) {
        // Builds a fresh act_abstract root on every call, so calling a setContentView variant
        // twice replaces every cached title view.
        mRootView = (LinearLayout) getLayoutInflater().inflate(
                R.layout.act_abstract, null);
        mLeftView = (ImageView) mRootView.findViewById(R.id.act_abs_btn_left);
        mTitleTv = (TextView) mRootView.findViewById(R.id.act_abs_tv_title);
        mRightView = mRootView.findViewById(R.id.act_abs_btn_right);
        mLeftView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The guard stops a tap that comes in while the activity is already finishing from
                // calling onBackPressed again.
                if(!isFinishing()) {
                    onBackPressed();
                }
            }

        });
        mRightHeadView = mRootView.findViewById(R.id.act_abs_tr_layout_head);
        mRightHeadImg = (ImageView) mRootView.findViewById(R.id.act_abs_tr_head_img);
        mRightHeadTag = mRootView.findViewById(R.id.act_abs_tr_head_tag);
        mRightImgBtn = (ImageView) mRootView.findViewById(R.id.act_abs_tr_img);
        mRightTextBtn = (TextView) mRootView.findViewById(R.id.act_abs_tr_tv);
        mTitleLayout = mRootView.findViewById(R.id.act_abs_layout_title);
        // The content is added after the children act_abstract already has, so the title views
        // come first.
        mRootView.addView(contentView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(mRootView);
        // Must come after mTitleLayout is looked up, because initSystemBar calls applyTitleColor,
        // which reads it to pick the tint color.
        initSystemBar();
        
        //swipe back option
        mSwipeBackLayout.setEnableGesture(swipeBack);
        // With swipeBack false the gesture is turned off and edge tracking is left unchanged.
        if(swipeBack) {
            // track the left edge
            mSwipeBackLayout.setEdgeTrackingEnabled(1);
        }
    }

    /**
     * Main entry: it builds the wrapped layout, sets the title unless titleRes is 0, then sets up
     * the right-hand area. Example: setContentViewWithRightText(layout, title, R.string.x, l)
     * arrives here with MODE_TEXT and swipeBack false, so only the text button shows, reading
     * R.string.x, and l handles clicks.
     */
    protected final void setContentView(int layoutResID, int titleRes,
            int titleMode, int rightRes, View.OnClickListener rightBtnClickListener, boolean swipeBack) {
        initContentView(layoutResID, swipeBack);
        if (titleRes != 0) {
            mTitleTv.setText(titleRes);
        }
        setTitleRightMode(titleMode, rightRes, rightBtnClickListener);
    }

    protected final void setContentView(View content, int titleRes,
            int titleMode, int rightRes, View.OnClickListener rightBtnClickListener, boolean swipeBack) {
        initContentView(content, swipeBack);
        if (titleRes != 0) {
            mTitleTv.setText(titleRes);
        }
        setTitleRightMode(titleMode, rightRes, rightBtnClickListener);
    }

    /**
     * The short forms pass titleMode 0, which hides the right-hand area, and swipeBack false
     * unless it is given.
     */
    protected final void setContentView(int layoutResID, int titleRes) {
        setContentView(layoutResID, titleRes, false);
    }
    
    protected final void setContentView(View contentView, int titleRes) { 
        setContentView(contentView, titleRes, 0, 0, null, false); 
    }
    
    protected final void setContentView(int layoutResID, int titleRes, boolean swipeBack) {
        setContentView(layoutResID, titleRes, 0, 0, null, swipeBack);
    }

    protected final void setContentViewWithRightImg(int layoutResID, int titleRes,
            int rightRes, View.OnClickListener rightBtnClickListener) {
        setContentViewWithRightImg(layoutResID, titleRes, rightRes, rightBtnClickListener, false);
    }
    
    protected final void setContentViewWithRightImg(int layoutResID, int titleRes,
            int rightRes, View.OnClickListener rightBtnClickListener, boolean swipeBack) {
        setContentView(layoutResID, titleRes, MODE_IMAGE, rightRes, rightBtnClickListener, swipeBack);
    }
    
    protected final void setContentViewWithRightText(int layoutResID, int titleRes,
            int rightRes, View.OnClickListener rightBtnClickListener) {
        setContentViewWithRightText(layoutResID, titleRes, rightRes, rightBtnClickListener, false);
    }
    
    protected final void setContentViewWithRightText(int layoutResID, int titleRes,
            int rightRes, View.OnClickListener rightBtnClickListener, boolean swipeBack) {
        setContentView(layoutResID, titleRes, MODE_TEXT, rightRes, rightBtnClickListener, swipeBack);
    }
    
    protected final void setContentViewWithRightHead(int layoutResID, int titleRes,
            int rightRes, View.OnClickListener rightBtnClickListener) {
        setContentViewWithRightHead(layoutResID, titleRes, rightRes, rightBtnClickListener, false);
    }
    
    protected final void setContentViewWithRightHead(int layoutResID, int titleRes,
            int rightRes, View.OnClickListener rightBtnClickListener, boolean swipeBack) {
        setContentView(layoutResID, titleRes, MODE_HEAD, rightRes, rightBtnClickListener, swipeBack);
    }

    /**
     * Writes to the custom title TextView, not the window title; null text is ignored, and so is a
     * call made before the title bar exists.
     */
    protected final void setTitle(String title) {
        if (title != null && mTitleTv != null) {
            mTitleTv.setText(title);
        }
    }
    
    /**
     * Final override of Activity.setTitle(int) that writes to the same TextView; resource id 0 is
     * skipped.
     */
    @Override
    public final void setTitle(int titleRes) {
        if (titleRes != 0 && mTitleTv != null) {
            mTitleTv.setText(titleRes);
        }
    }
    
    /**
     * res goes straight to setTextColor, so it is a color value, not a resource id; 0 means no
     * change.
     */
    protected void setTitleTextColor(int res) {
        if (res != 0 && mTitleTv != null) {
            mTitleTv.setTextColor(res);
        }
    }
    
    protected final void setRightBtnText(int res) {
        if(res!=0 && mRightTextBtn!=null){
           mRightTextBtn.setText(res); 
        }
    }
    
    protected final void setRightBtnText(String res) {
        if(res!=null && mRightTextBtn!=null){
           mRightTextBtn.setText(res); 
        }
    }
    
    protected void setLeftImageViewRes(int res) {
        if (res != 0 && mLeftView != null) {
            mLeftView.setImageResource(res);
        }
    }
    
    /**
     * Sets the title bar background from a resource id; it does not retint the system bars, and
     * applyTitleColor needs the resulting background to be a ColorDrawable.
     */
    protected void setContentBackgroudColor(int res) {
        if(res!=0 && mTitleLayout!=null){
            mTitleLayout.setBackgroundResource(res); 
        }
    }
    
    /**
     * Looks the button up again instead of using mLeftView and needs mRootView, so it may only be
     * called after a setContentView variant. INVISIBLE keeps the button's layout space.
     */
    protected void hideLeftBtn() {
        mRootView.findViewById(R.id.act_abs_btn_left).setVisibility(View.INVISIBLE);
    }
    
    /**
     * Needs the views from initContentView. The listener goes on the whole right container, not
     * the visible child, and a null listener keeps any earlier one. rightRes is a drawable for
     * MODE_HEAD and MODE_IMAGE and a string for MODE_TEXT; 0 keeps the current content. A nonzero
     * mode outside 1..3 makes the container visible without changing which child shows.
     */
    protected void setTitleRightMode(int titleMode, int rightRes, View.OnClickListener rightBtnClickListener) {
        if (titleMode != 0) {
            if (rightBtnClickListener != null)
                mRightView.setOnClickListener(rightBtnClickListener);
            mRightView.setVisibility(View.VISIBLE);
            switch (titleMode) {
            case MODE_HEAD:
                mRightHeadView.setVisibility(View.VISIBLE);
                mRightImgBtn.setVisibility(View.GONE);
                mRightTextBtn.setVisibility(View.GONE);
                if (rightRes != 0)
                    mRightHeadImg.setImageResource(rightRes);
                break;
            case MODE_IMAGE:
                mRightHeadView.setVisibility(View.GONE);
                mRightImgBtn.setVisibility(View.VISIBLE);
                mRightTextBtn.setVisibility(View.GONE);
                if (rightRes != 0)
                    mRightImgBtn.setImageResource(rightRes);
                break;
            case MODE_TEXT:
                mRightHeadView.setVisibility(View.GONE);
                mRightImgBtn.setVisibility(View.GONE);
                mRightTextBtn.setVisibility(View.VISIBLE);
                if (rightRes != 0)
                    mRightTextBtn.setText(rightRes);
                break;
            }
        } else {
            mRightView.setVisibility(View.INVISIBLE);
        }
    };
}
