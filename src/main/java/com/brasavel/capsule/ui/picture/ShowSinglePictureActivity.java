/*
 * Shows one picture record passed as a serialized "PaipaiPictureBean" extra: the image at full
 * screen width in 4:3, with its title and description. When a user is present, onCreate calls
 * SWHttpApi.viewSinglePicture with the user id and the picture's ids, and the favor button sends
 * favorShowPicture with the same ids. Both requests report to one DataCallBack, which shows a
 * toast only on a successful favor result. Tapping the root view closes the activity.
 */
package com.brasavel.capsule.ui.picture;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.PaipaiPictureBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.GlideUtil;
import com.brasavel.utils.ScreenUtils;

public class ShowSinglePictureActivity extends Activity implements
		View.OnClickListener {

	private Context context;
	private PaipaiPictureBean paipaiPictureBean;

	@ViewInject(R.id.single_picture)
	private ImageView picture;
	@ViewInject(R.id.single_picture_title)
	private TextView title;
	@ViewInject(R.id.single_picture_content)
	private TextView content;
	/**
	 * Null when App.getUser finds no user; both server calls are then skipped.
	 */
	private User user;
	private DataCallBack callBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_show_single_picture);
		ViewUtils.inject(this);
		context = this;

		// Must be present in the intent: showData and both requests dereference it without a
		// check.
		paipaiPictureBean = (PaipaiPictureBean) getIntent().getSerializableExtra("PaipaiPictureBean");
        user = App.getUser(this);
        
        // The view is sized before showData starts the image load.
        initImageSize();
        showData();
        
        callBack = new DataCallBack();
        if(user != null) {
        	SWHttpApi.viewSinglePicture(callBack, user.getId(), paipaiPictureBean.getPaipaiId(), paipaiPictureBean.getFileId());
        }
	}

	private void showData() {
		GlideUtil.showImage(this, paipaiPictureBean.getUrl(), picture);
		title.setText(paipaiPictureBean.getTitle());
		content.setText(paipaiPictureBean.getDesc());
	}

	private void initImageSize() {
		int screenWidth = ScreenUtils.getScreenWidth(this);
		// A 4:3 box, e.g. a 1080px width gives 810px height.
		int screenHeight = screenWidth * 3 / 4;
		ViewGroup.LayoutParams layoutParams = picture.getLayoutParams();
		layoutParams.height = screenHeight;
		layoutParams.width = screenWidth;
		picture.setLayoutParams(layoutParams);
	}

	@Override
	@OnClick({ R.id.act_show_single_picture, R.id.single_picture_favor })
	public void onClick(View v) {
		switch (v.getId()) {
		// A tap on the root layout closes the screen.
		case R.id.act_show_single_picture:
			finish();
			break;
		case R.id.single_picture_favor:
			if (user != null) {
				SWHttpApi.favorShowPicture(callBack, user.getId(), paipaiPictureBean.getPaipaiId(), paipaiPictureBean.getFileId());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Results of viewSinglePicture and failed favors are ignored; only a successful
	 * FAVOR_SHOW_PICTURE shows a toast.
	 */
	class DataCallBack extends BaseApi.SampleCallback {
		@Override
		public void onApiResult(boolean isSucceed, String code, ApiEnum apiInt,
				ReturnBean<?> returnBean, Object oTag) {
			if (isSucceed) {
				switch (apiInt) {
				case FAVOR_SHOW_PICTURE:
					Toast.makeText(context, R.string.baby_picture_favor_success, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		}
	}

}
