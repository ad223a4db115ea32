/*
 * Shows a fixed web page in an in-app WebView with JavaScript and zoom turned on. A ProgressBar
 * tracks the loading. myWebChromeClient feeds it progress from 0 to 100 and hides it at 100.
 * myWebViewClient hides it when a page finishes and shows it again whenever a link inside the view
 * is followed.
 */
package com.brasavel.capsule.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.MyBaseActivity;

public class CapsuleWebsiteActivity extends MyBaseActivity {
	@ViewInject(R.id.webview)
	private WebView webView;
	@ViewInject(R.id.progressbar)
	private ProgressBar pb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ac_capsule_website);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		WebSettings set = webView.getSettings();// 取得系统设置对象
		set.setSupportZoom(true);// 设置可支持缩放
		set.setBuiltInZoomControls(true);// 设置出现缩放工具
		set.setDefaultTextEncodingName("UTF-8");
		set.setJavaScriptEnabled(true);
		set.setPluginState(WebSettings.PluginState.ON);
		webView.setScrollBarStyle(0);
		pb.setVisibility(View.VISIBLE);
		// WebChromeClient reports progress from 0 to 100, which matches this maximum.
		pb.setMax(100);
		try {
			webView.loadUrl("http://www.vendor.example");
			webView.setWebViewClient(new myWebViewClient());
			webView.setWebChromeClient(new myWebChromeClient());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@OnClick({ R.id.back_button })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			onBackPressed();
			break;
		}
	}

	private class myWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// 当加载完毕，进度条消失
			if (pb.getVisibility() == View.VISIBLE) {
				pb.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Shows the bar again for each followed link, because the progress callback hid it
			// once the previous page reached 100.
			pb.setVisibility(View.VISIBLE);
			pb.setMax(100);
			// Returning false lets the WebView load the link itself instead of passing it to
			// another app.
			return false;
		}
	}

	private class myWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			pb.setProgress(newProgress);// 设置进度值
			// At 100 the bar is hidden; a later link tap shows it again through
			// shouldOverrideUrlLoading.
			if (newProgress == 100) {// 网页加载完毕，进度条消失
				pb.setVisibility(View.GONE);
			}

			pb.postInvalidate();
			super.onProgressChanged(view, newProgress);
		}
	}
}
