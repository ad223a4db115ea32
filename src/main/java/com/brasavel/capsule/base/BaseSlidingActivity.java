/*
 * Base for screens hosted in a sliding-menu activity, giving them the act_abstract title bar and
 * one onApiResult hook for API callbacks. A subclass calls a setContentView variant, which
 * inflates act_abstract, caches its title views, appends the layout, then sets the title and the
 * right-hand control. HTTP callbacks from BaseApi.AdvancedCallback are sorted in
 * onSuccess/onFailure and passed on to onApiResult. The lifecycle overrides register the activity
 * with App and report resume and pause to Umeng analytics.
 */
package com.brasavel.capsule.base;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.umeng.analytics.MobclickAgent;
import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.slidingmenu.lib.app.SlidingFragmentActivity;

public class BaseSlidingActivity extends SlidingFragmentActivity implements
        BaseApi.AdvancedCallback {
    /**
     * Title modes for the five-argument setContentView; 0 leaves the right-hand area's visibility
     * as act_abstract sets it.
     */
    protected static final int MODE_NONE = 0;
    protected static final int MODE_HEAD = 1;
    protected static final int MODE_IMAGE = 2;
    protected static final int MODE_TEXT = 3;
    
    /**
     * Set by initContentView and null until a setContentView variant has run; the setters here do
     * not check them, so they may only be called after that.
     */
    protected ImageView mRightHeadImg;
    protected View mRightHeadTag;
    protected ImageView mRightImgBtn;
    protected TextView mRightTextBtn;
    protected View mRightView;
    
    private LinearLayout mRootView;
    private TextView mTitleTv;
    private View mRightHeadView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Here App.onActivityCreate runs before super.onCreate, the reverse of the order in
        // BaseActivity.
        App.onActivityCreate(this);
        super.onCreate(savedInstanceState);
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
        // Dismisses any progress HUD for this activity before App stops tracking it.
        ProgressHUD.dismissProgress(this);
        App.onActivityDestory(this);
        super.onDestroy();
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
     * Not final here: it passes the HttpException's own message, which can be null, together with
     * a null bean.
     */
    @Override
    public void onFailure(HttpException he, ApiEnum apiInt, Object tag) {
        onApiResult(false, he.getMessage(), apiInt, null, tag);
    }

    /**
     * A success bean gives true with its message, a failed bean gives false with its message, and
     * null gives false with "Json Error". There is no token-code check here, so every failed bean
     * reaches onApiResult. Non-null results are cast to ReturnBean.
     */
    @Override
    public void onSuccess(Object result, ApiEnum apiInt, Object tag) {
        if (BaseApi.isSuccessResult(result)) {
            ReturnBean<?> returnBean = (ReturnBean<?>) result;
            onApiResult(true, returnBean.getMessage(), apiInt, returnBean, tag);
        } else if(result != null) {
            ReturnBean<?> returnBean = (ReturnBean<?>) result;
            onApiResult(false, returnBean.getMessage(), apiInt, returnBean, tag);
        } else {
            onApiResult(false, "Json Error", apiInt, (ReturnBean<?>) result, tag);
        }
    }

    /**
     * Default no-op hook; override it to receive every outcome. result is null for failures and
     * unparsable replies.
     */
    public void onApiResult(boolean isSuccess, String msg, ApiEnum apiInt, ReturnBean<?> result, Object tag) {};

    /**
     * Builds a fresh root on each call. The content is inflated with a null parent, so its root's
     * layout_ attributes are replaced by MATCH_PARENT in both directions.
     */
    private void initContentView(int layoutResID) {
        mRootView = (LinearLayout) getLayoutInflater().inflate(
                R.layout.act_abstract, null);
        mTitleTv = (TextView) mRootView.findViewById(R.id.act_abs_tv_title);
        mRightView = mRootView.findViewById(R.id.act_abs_btn_right);
        // The left button is wired without keeping a field for it; each tap calls onBackPressed.
        mRootView.findViewById(R.id.act_abs_btn_left).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mRightHeadView = mRootView.findViewById(R.id.act_abs_tr_layout_head);
        mRightHeadImg = (ImageView) mRootView.findViewById(R.id.act_abs_tr_head_img);
        mRightHeadTag = mRootView.findViewById(R.id.act_abs_tr_head_tag);
        mRightImgBtn = (ImageView) mRootView.findViewById(R.id.act_abs_tr_img);
        mRightTextBtn = (TextView) mRootView.findViewById(R.id.act_abs_tr_tv);
        View mContentView = getLayoutInflater().inflate(layoutResID, null);
        mRootView.addView(mContentView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(mRootView);
    }

    protected final void setContentView(int layoutResID, int titleRes,
            int titleMode, int rightRes, View.OnClickListener rightBtnClickListener) {
        initContentView(layoutResID);
        if (titleRes != 0) {
            mTitleTv.setText(titleRes);
        }
        // titleMode 0 skips this block, so the right-hand area keeps whatever visibility
        // act_abstract gives it. The listener goes on the container, and a null listener keeps any
        // earlier one. rightRes is a drawable or a string depending on the mode, and 0 keeps the
        // current content.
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
        }
    }

    /**
     * Passes titleMode 0 and no listener, so only the title is set.
     */
    protected final void setContentView(int layoutResID, int titleRes) {    
        setContentView(layoutResID, titleRes, 0, 0, null); 
    }

    /**
     * Example: setContentViewWithRightImg(layout, title, icon, l) uses MODE_IMAGE, so the image
     * button shows that icon, the head and text controls are GONE, and l is set on the container.
     */
    protected final void setContentViewWithRightImg(int layoutResID, int titleRes,
            int rightRes, View.OnClickListener rightBtnClickListener) {
        setContentView(layoutResID, titleRes, MODE_IMAGE, rightRes, rightBtnClickListener);
    }

    protected final void setContentViewWithRightText(int layoutResID, int titleRes,
            int rightRes, View.OnClickListener rightBtnClickListener) {
        setContentView(layoutResID, titleRes, MODE_TEXT, rightRes, rightBtnClickListener);
    }

    protected final void setContentViewWithRightHead(int layoutResID, int titleRes,
            int rightRes, View.OnClickListener rightBtnClickListener) {
        setContentView(layoutResID, titleRes, MODE_HEAD, rightRes, rightBtnClickListener);
    }

    /**
     * Writes to the custom TextView without a null check, so it must follow a setContentView
     * variant.
     */
    protected final void setTitle(String title) {
        if (title != null)
            mTitleTv.setText(title);
    }

    /**
     * Final override of Activity.setTitle(int) that writes to the same TextView; 0 is ignored.
     */
    @Override
    public final void setTitle(int titleRes) {
        if (titleRes != 0)
            mTitleTv.setText(titleRes);
    }

    protected final void setRightBtnText(int res) {
        if(res!=0){
           mRightTextBtn.setText(res); 
        }
    }
    
    protected final void setRightBtnText(String res) {
        if(res!=null){
           mRightTextBtn.setText(res); 
        }
    }
    
    /**
     * Needs mRootView from a setContentView variant; INVISIBLE keeps the button's layout space.
     */
    protected void hideLeftBtn() {
        mRootView.findViewById(R.id.act_abs_btn_left).setVisibility(View.INVISIBLE);
    }
}
