/*
 * Shows a web page in a WebView with a progress bar and can capture the rendered page as a bitmap
 * for sharing; the URL and title arrive as intent extras. onCreate picks one of three layouts from
 * the URL's "type" query parameter and injects the annotated views. initView then sets up the
 * WebView and loads the page. The two client classes drive the progress bar and keep the activity
 * title in step with the page. The captured bitmap stays in mBitmap until onDestroy recycles it,
 * and initImagePath can write it to a JPEG whose path goes into the static share_image.
 */
package com.brasavel.capsule.ui.discover;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;

public class DiscoverActivity extends BaseActivity implements View.OnClickListener {

	public static final String EXTRA_URL = "url";

	public static final String EXTRA_TITLE = "title";

	/**
	 * Set only when the URL's type parameter is "-1"; it keeps onDestroy from blanking the
	 * WebView.
	 */
	private boolean isStepType = false;
	
	private String url = "";
    private String title;
    /**
     * Static, so the saved JPEG path can be read without this instance; it is null after a failed
     * save.
     */
    public static String share_image;
    @ViewInject(R.id.iv_close)
	private ImageView iv_close;
	
	@ViewInject(R.id.ll_share)
	private LinearLayout ll_share;

	/**
	 * Snapshot made by getBitmap; each capture replaces it, and onDestroy recycles it.
	 */
	private Bitmap mBitmap;
    @Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras must be present and carry a URL, because Uri.parse is called on it just
		// below.
		url = getIntent().getExtras().getString(EXTRA_URL);
		title = getIntent().getExtras().getString(EXTRA_TITLE);

		// For example, "...?type=-1" gives a page without a title bar that shows the close and
		// share controls. Any other type value gives the titled layout, and no type gives the
		// titled layout with a share button on the right. requestWindowFeature must run before
		// setContentView.
		if ("-1".equals(Uri.parse(url).getQueryParameter("type"))) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.act_discover);
			ViewUtils.inject(this);
			iv_close.setVisibility(View.VISIBLE);
			ll_share.setVisibility(View.VISIBLE);
			isStepType = true;
		}else if (Uri.parse(url).getQueryParameter("type")!= null) {
			setContentView(R.layout.act_discover, R.string.app_name);
			ViewUtils.inject(this);
		} else {
			setContentViewWithRightImg(R.layout.act_discover,
					R.string.app_name, R.drawable.btn_share_bg, this);
			ViewUtils.inject(this);
		}
		// Called after injection in every branch, because initView uses mWebview and mPb.
		initView();
	}
	
	@ViewInject(R.id.webview)
	private WebView mWebview;

	@ViewInject(R.id.progressbar)
	private ProgressBar mPb;

	@Override
	@OnClick({ R.id.iv_share_friend,
			R.id.iv_share_xinlang, R.id.iv_share_weixin,R.id.iv_close })
	public void onClick(View v) {
		switch (v.getId()) {
		// The right header button exists only in onCreate's last layout, and it only refreshes url
		// and title from the page now shown.
		case R.id.act_abs_btn_right:
			url = mWebview.getUrl();
			title = mWebview.getTitle();
			break;
		// Each share button shows the same toast and then captures the page.
		case R.id.iv_share_friend:
			ToastUtil.show(this, R.string.share_start);
			getBitmap();
			break;
		case R.id.iv_share_xinlang:
			ToastUtil.show(this, R.string.share_start);
			getBitmap();
			break;
		case R.id.iv_share_weixin:
			ToastUtil.show(this, R.string.share_start);
			getBitmap();
			break;
        case R.id.iv_close:
			finish();
			break;
		}
	}

	private void initView() {
		WebSettings setting = mWebview.getSettings();
		setting.setBuiltInZoomControls(true);
		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		setting.setUseWideViewPort(true);
		setting.setLoadWithOverviewMode(true);
		setting.setSaveFormData(true);
		setting.setJavaScriptEnabled(true);
		setting.setDomStorageEnabled(true);
		// Shown before loading; it is hidden at progress 100 or when the page finishes.
		mPb.setVisibility(View.VISIBLE);
		mPb.setMax(100);
		mWebview.loadUrl(url);
		mWebview.setWebViewClient(new MyWebViewClient());
		mWebview.setWebChromeClient(new MyWebChromeClient());
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (mPb.getVisibility() == View.VISIBLE) {
				mPb.setVisibility(View.GONE);
			}
			// Empty titles are skipped so the current heading stays.
			if (null != view && !"".equals(view.getTitle())) {
				setTitle(view.getTitle());
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Shows the bar again for link navigation; the default super call returns false, so
			// the WebView loads the link itself.
			mPb.setVisibility(View.VISIBLE);
			mPb.setMax(100);
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			mPb.setProgress(newProgress);
			if (newProgress == 100) {
				mPb.setVisibility(View.GONE);
			}
			mPb.postInvalidate();
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			setTitle(title);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Loading about:blank replaces the page content for pages other than the type -1 kind.
		if (!isStepType) {
		mWebview.loadUrl("about:blank");
	    }
		// The null and isRecycled checks cover exits where no capture was made.
		if(mBitmap!=null && !mBitmap.isRecycled()){
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first and closes the activity only when there is no
		// history left.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebview.canGoBack()) {
				mWebview.goBack();
			} else {
				finish();
			}
		}
		return false;
	}
	
    private void getBitmap(){
        Picture picture = mWebview.capturePicture(); // 获取 webview 快照  
        // An unrendered page has zero size, and Bitmap.createBitmap rejects zero dimensions, so
        // the capture is skipped and mBitmap keeps its old value.
        if (picture.getWidth() <= 0 || picture.getHeight() <= 0) {
            return;
        }
        // ARGB_8888 takes 4 bytes a pixel, so a 1080 x 5000 page needs about 21.6 MB.
        mBitmap =  Bitmap.createBitmap(picture.getWidth(),  
                picture.getHeight(), Bitmap.Config.ARGB_8888);  
        Canvas canvas = new Canvas(mBitmap);  
        picture.draw(canvas); 
    }
    /**
     * Writes mBitmap as a quality 100 JPEG to capsule/share/share_pic.jpg. The folder is under
     * external storage when it is mounted and under the app's files directory otherwise. Any
     * failure, including a null mBitmap, is caught and leaves share_image null.
     */
    private void initImagePath() {
    	String path;
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) 
					&& Environment.getExternalStorageDirectory().exists()) {
				path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/capsule/share";
			} else {
				path = getApplication().getFilesDir().getAbsolutePath() + "/capsule/share";
			}
			File file = new File(path);
			FileOutputStream fos;
			if (!file.exists()) {
				file.mkdirs();
			}
			// Assigned before the write, so the catch must reset it when writing fails.
			share_image =path + "/share_pic.jpg";
			file = new File(share_image);
			fos = new FileOutputStream(file);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			Log.i("test", "bitmap变为path");
		} catch (Throwable t) {
			t.printStackTrace();
			share_image = null;
		}
	}
}
