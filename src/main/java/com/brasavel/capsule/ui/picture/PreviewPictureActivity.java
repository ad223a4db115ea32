/*
 * Builds a shareable picture card from a grid of image URLs passed in the intent, a title made
 * from the user's nickname and today's date, a QR code, and a line of text picked at random from a
 * list downloaded on a background thread. The download thread hands the raw text to handler, which
 * parses it on the main thread and sets shareContent. Tapping the info layout opens a ShareDialog
 * whose confirm callback overwrites the title and text. The right title button renders mainLayout
 * into bitmap and passes it to ShareUtil according to shareType. onActivityResult forwards to the
 * share SDK, and onDestroy recycles both bitmaps.
 */
package com.brasavel.capsule.ui.picture;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.UMShareAPI;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.GlideUtil;
import com.brasavel.utils.QRCodeUtils;
import com.brasavel.utils.ScreenUtils;
import com.brasavel.utils.ShareUtil;
import com.brasavel.utils.StringUtil;
import com.brasavel.widget.ShareDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class PreviewPictureActivity extends BaseActivity implements
		View.OnClickListener {

	private Context context;
	private int shareType;
	private int imageWidth;
	private User user;
	private HolderBean holder;
	/**
	 * The holder id is appended once in onCreate when a current holder exists; otherwise the QR
	 * code encodes this prefix with an empty parameter.
	 */
	private String shareUrl = "http://share.example/?holderId=";
	private String contentUrl = "http://content.example/share/k7.json";

	@ViewInject(R.id.main_layout)
	private LinearLayout mainLayout;

	@ViewInject(R.id.share_qr_code)
	private ImageView QRImage;
	@ViewInject(R.id.share_title)
	private TextView shareTitle;
	@ViewInject(R.id.share_content)
	private TextView shareContent;
	@ViewInject(R.id.share_layout)
	private RelativeLayout infoLayout;
	@ViewInject(R.id.share_picture_list)
	private GridView pictureList;
	@ViewInject(R.id.tvShareTip)
	private TextView tvShareTip;
	private GridViewAdapter adapter;
	/**
	 * Read from the "shareList" extra; getCount calls size() on it, so it must be non-null before
	 * the grid queries the adapter.
	 */
	private ArrayList<String> shareList;
	private ShareDialog dialog;
	/**
	 * The card rendered by generatePicture; it is recycled in onDestroy.
	 */
	private Bitmap bitmap;
	private Bitmap qrImage;
	private Typeface typeface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithRightText(R.layout.act_preview_picture,
				R.string.app_name, R.string.share, this, true);
		ViewUtils.inject(this);
		context = this;
		initDialog();

		// Defaults to 1, which onClick maps to the first ShareUtil branch.
		shareType = getIntent().getIntExtra("shareType", 1);
		shareList = getIntent().getStringArrayListExtra("shareList");
		// Grid images span the screen width minus 20dp, and setLayout makes each 4:3. For example,
		// a 1080px screen at density 3 gives 1080 - 60 = 1020 wide and 1020 * 3 / 4 = 765 tall.
		imageWidth = ScreenUtils.getScreenWidth(context)
				- ScreenUtils.dpToPxInt(context, 20.0F);
		user = App.getUser(context);
		holder = DBAdapter.getCurrentHolder(context);

		if (holder != null) {
			shareUrl += holder.getHolderId();
		}
		// The tip's format argument is filled with an empty string.
		tvShareTip.setText(String.format(
				getString(R.string.baby_picture_share_tip), ""));
		adapter = new GridViewAdapter();
		pictureList.setAdapter(adapter);

		// Must run after user and shareUrl are set, because initView builds the title and the QR
		// code from them.
		initView();

		// Runs asynchronously; until the message arrives, shareContent keeps its layout text.
		getContentArr();
	}

	// Picks a random line from the downloaded JSON-like list and shows it as share text
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String con = (String) msg.obj;
			// Stripping brackets, quotes, spaces and CRLF turns a JSON string array into a comma
			// list: ["ab", "cd"] becomes ab,cd. Spaces inside entries are removed too, and a comma
			// inside an entry splits it.
			String conTemp = con.replace("[", "");
			conTemp = conTemp.replace("]", "");
			conTemp = conTemp.replace("\"", "");
			conTemp = conTemp.replace(" ", "");
			conTemp = conTemp.replace("\r\n", "");
			String[] contentArr = conTemp.split(",");
			// Math.random() is in [0,1), so the index stays within 0..length-1; with two entries
			// it is 0 or 1.
			int index = (int) (Math.random() * contentArr.length);
			shareContent.setText(contentArr[index]);
		};
	};

	private void initView() {
		String font_path = "fonts/share_font.TTC";
		typeface = Typeface.createFromAsset(getAssets(), font_path);
		// The asset font is applied only to the share text, not the title.
		shareContent.setTypeface(typeface);

		shareTitle.setText(generateTitle(user.getNickName()));

		qrImage = generateQRImage(shareUrl);
		QRImage.setImageBitmap(qrImage);
	}

	private String generateTitle(String userName) {
		if (StringUtil.isEmpty(userName)) {
			// Without a nickname only the dash prefix and date remain, e.g. "————" followed by
			// today's date.
			return "————" + CommonUtils.getToday();
		}
		return "————" + userName + " . " + CommonUtils.getToday();
	}

	private void initDialog() {
		dialog = new ShareDialog(context);
		dialog.setShareListener(new ShareDialog.OnShareListener() {
			@Override
			public void onConfirmButtonClick(String nickname, String desc) {
				// The dialog's values replace both the generated title and the downloaded text.
				shareTitle.setText(generateTitle(nickname));
				shareContent.setText(desc);
			}
		});
	}

	public void getContentArr(){
		// Networking runs off the main thread; the result returns through handler so the TextView
		// is updated on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				InputStream is = null;
				HttpURLConnection conn = null;
				URL url;
				try {

					url = new URL(contentUrl);
					conn = (HttpURLConnection) url.openConnection();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();

					// Only a connect timeout is set; reads use the connection's default.
					conn.setConnectTimeout(5000);
					conn.setRequestMethod("GET");
					// Any status other than 200 sends no message, so the share text stays
					// unchanged.
					if (conn.getResponseCode() == 200) {
						is = conn.getInputStream();
						byte[] buffer = new byte[1024];
						int len = -1;
						while ((len = is.read(buffer)) != -1) {
							baos.write(buffer, 0, len);
						}
						byte[] result = baos.toByteArray();
						// The whole body is buffered in 1KB reads and decoded as UTF-8 before
						// parsing.
						String temp = new String(result, "UTF-8");
						Message message = new Message();
						message.obj = temp;
						handler.sendMessage(message);
					}

				} catch (Exception e) {
					// Failures are only printed; the UI gets no message.
					e.printStackTrace();
				} finally {
					try {
						if (conn != null) {
							conn.disconnect();
						}
						if (is != null) {
							is.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	@Override
	@OnClick({ R.id.act_abs_btn_right, R.id.share_layout })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_abs_btn_right:
			// The card is re-rendered on every press so that dialog edits appear in the shared
			// image.
			generatePicture();

			// Types 1 and 2 call the same method with the flag true or false; type 3 reports the
			// result by toast; any other value shares nothing.
			switch (shareType) {
			case 1:
				ShareUtil.getInstance().shareToWechat(bitmap, true);
				break;
			case 2:
				ShareUtil.getInstance().shareToWechat(bitmap, false);
				break;
			case 3:
				ShareUtil.getInstance().shareToWeibo(this, bitmap,
						new ShareUtil.OnShareListener() {
							@Override
							public void onResult(boolean isSucceed) {
								if (isSucceed) {
									Toast.makeText(context,
											R.string.baby_picture_share_success,
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(context,
											R.string.baby_picture_share_fail,
											Toast.LENGTH_SHORT).show();
								}
							}
						});
				break;
			default:
				break;
			}
			break;
		case R.id.share_layout:
			dialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * 生成宝贝分享的图片
	 */
	private void generatePicture() {
		// 变换View背景颜色
		mainLayout.setBackgroundColor(getResources().getColor(R.color.white));
		// 生成一个可用于加载view到当前Activity的Bitmap
		Bitmap processBitmap = Bitmap.createBitmap(mainLayout.getWidth(),
				mainLayout.getHeight(), Bitmap.Config.RGB_565);
		// mainLayout must already be laid out: a zero width or height makes createBitmap throw.
		Canvas canvas = new Canvas(processBitmap);

		// 生成分享的Bitmap
		mainLayout.draw(canvas);
		bitmap = Bitmap.createBitmap(processBitmap);

		// 清理资源
		processBitmap.recycle();
	}

	/**
	 * 生成二维码
	 */
	private Bitmap generateQRImage(String shareUrl) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The QR image is a fixed 100 by 100 pixels, whatever the screen size.
		return QRCodeUtils.createImage(shareUrl, 100, 100, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Lets the share SDK receive results from the activities it launched.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	private void setLayout(View view) {
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.width = imageWidth;
		// Height is three quarters of the width, giving 4:3 cells.
		layoutParams.height = imageWidth * 3 / 4;
		view.setLayoutParams(layoutParams);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Either bitmap may never have been created, so each is checked before recycling.
		if (bitmap != null) {
			bitmap.recycle();
		}

		if (qrImage != null) {
			qrImage.recycle();
		}
	}

	private void log(String s) {
		Log.e("PreviewPictureActivity", s);
	}

	/**
	 * Only getCount and getView matter here: getItem returns null and getItemId returns 0.
	 */
	class GridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return shareList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates only when there is no recycled row; reused rows carry their ViewHolder in
			// the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.listitem_gridview_share, parent, false);
				holder = new ViewHolder();
				holder.picture = (ImageView) convertView
						.findViewById(R.id.gridView_share);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String url = shareList.get(position);
			GlideUtil.showImage(context, url, holder.picture);
			// Sets the size on every bind, because recycled rows come from the same inflated
			// layout.
			PreviewPictureActivity.this.setLayout(holder.picture);

			return convertView;
		}

		class ViewHolder {
			ImageView picture;
		}
	}
}
