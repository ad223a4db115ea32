/*
 * Shows a swipeable full-screen viewer for the pictures passed in the intent extras "pictureList"
 * and "position". Every page view is inflated up front and kept in viewList. A pager adapter hands
 * these views out and also listens for page changes. Each selection calls updateData, which copies
 * the current picture's ids and url into fields that the share, download and delete actions read
 * later. Share-to-paipai and delete requests go through SWHttpApi, and one shared DataCallBack
 * toasts the outcome.
 */
package com.brasavel.capsule.ui.picture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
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
import com.brasavel.capsule.bean.BabyZonePictureBean;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.GlideUtil;
import com.brasavel.utils.ScreenUtils;
import com.brasavel.widget.CustomAlertDialog;
import com.brasavel.widget.ShareDialog;

import java.util.ArrayList;

public class CenterSinglePictureActivity extends Activity implements
		View.OnClickListener {
	private Context context;
	@ViewInject(R.id.picture_pager)
	private ViewPager pager;
	private ImagePagerAdapter pagerAdapter;

	private int position;
	private ArrayList<BabyZonePictureBean> pictureList;

	@ViewInject(R.id.center_picture_delete)
	private ImageView delete;
	@ViewInject(R.id.share_to_weixiaobao)
	private ImageView share2Wherecom;
	private ArrayList<View> viewList;
	private CustomAlertDialog alertDialog;
	private User user;
	private DataCallBack callBack;
	private HolderBean holderBean;
	@ViewInject(R.id.center_picture_download)
	private ImageView download;

	private String fileId;
	private long paipaiId;
	private String fileIdArr;
	private ShareDialog shareDialog;
	private String fileUrl;

	private TextView tv_describe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_center_single_picture);
		ViewUtils.inject(this);

		context = this;

		// The start position defaults to 0 when the extra is absent.
		pictureList = (ArrayList<BabyZonePictureBean>) getIntent()
				.getSerializableExtra("pictureList");
		position = getIntent().getIntExtra("position", 0);

		// Fills the action fields for the starting picture before any page event, so the buttons
		// work even if no selection callback ever fires.
		updateData(position);

		viewList = new ArrayList<View>();

		user = App.getUser(context);
		// The dialog callbacks read user and holderBean when they send their requests.
		holderBean = DBAdapter.getCurrentHolder(context);
		callBack = new DataCallBack();

		initView();
		initDialog();
	}

	private void initView() {

		if (pictureList.get(position).isSpaceAdmin()) {
			delete.setVisibility(View.VISIBLE);
			share2Wherecom.setVisibility(View.VISIBLE);
		} else {
			delete.setVisibility(View.GONE);
			share2Wherecom.setVisibility(View.GONE);
		}

		// One view per picture is built here and reused for the life of the activity. After the
		// loop, tv_describe points at the last page's text view until onPageSelected reassigns it.
		if (pictureList != null && pictureList.size() > 0) {
			for (int i = 0; i < pictureList.size(); i++) {
				View view = LayoutInflater.from(context).inflate(
						R.layout.listitem_single_picture, null);
				ImageView imageView = (ImageView) view
						.findViewById(R.id.single_picture);
				tv_describe = (TextView) view.findViewById(R.id.tv_describe);
				setImageSize(imageView);
				imageView.setBackgroundResource(R.drawable.bg_paipai_show_top);
				GlideUtil.showImage(context, pictureList.get(i).getUrl(),
						imageView);
				tv_describe.setText(pictureList.get(i).getDesc());
				viewList.add(view);
			}
		}
		pagerAdapter = new ImagePagerAdapter();
		pager.setAdapter(pagerAdapter);
		// The adapter doubles as the page listener, so swiping keeps the action fields in step
		// with the visible picture.
		pager.addOnPageChangeListener(pagerAdapter);
		pager.setCurrentItem(position);
	}

	/**
	 * Pages are the prebuilt views themselves, so instantiateItem returns the view as the key and
	 * isViewFromObject compares by identity.
	 */
	private class ImagePagerAdapter extends PagerAdapter implements
			ViewPager.OnPageChangeListener {

		@Override
		public int getCount() {
			return pictureList != null ? pictureList.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Tapping anywhere on a picture page closes the viewer.
			View view = viewList.get(position);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			pager.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same instance that instantiateItem added, so the view can be added again
			// when the user swipes back to it.
			View gv = viewList.get(position);
			pager.removeView(gv);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Resets the description, then updateData switches fileId, fileUrl, paipaiId and the
			// admin buttons to the newly selected index.
			tv_describe = (TextView) viewList.get(position).findViewById(R.id.tv_describe);
			tv_describe.setText(pictureList.get(position).getDesc());
			updateData(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	}

	/**
	 * Fits the image to the full screen width at a 4:3 ratio. For example, a width of 1080 gives
	 * 1080 * 3 / 4 = 810; the multiply runs before the integer divide.
	 */
	private void setImageSize(ImageView imageView) {
		int w = ScreenUtils.getScreenWidth(this);
		int h = w * 3 / 4;
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		params.height = h;
		params.width = w;
		imageView.setLayoutParams(params);
	}

	/**
	 * Both dialogs are built once. Their callbacks read fileIdArr, paipaiId and fileId only when
	 * confirmed, so they act on whichever page is current at that moment.
	 */
	private void initDialog() {
		shareDialog = new ShareDialog(context);
		shareDialog.setShareListener(new ShareDialog.OnShareListener() {

			@Override
			public void onConfirmButtonClick(String title, String content) {
				SWHttpApi.shareToPaipai(callBack, user.getId(),
						holderBean.getHolderId(), fileIdArr, title, content);

			}

		});
		alertDialog = new CustomAlertDialog(context) {

			@Override
			public void onRightBtnClick() {
				SWHttpApi.deletePaiPaiPicture(callBack, user.getId(),
						paipaiId, fileId);

			}
		};
		alertDialog.setCusTitle(R.string.confirm_Delete)
				.setLeftBtnText(R.string.cancel)
				.setRightBtnText(R.string.sos_number_delete);
	}

	/**
	 * xUtils binds these ids to this method at ViewUtils.inject, and the handler branches on the
	 * clicked id.
	 */
	@OnClick({ R.id.share_to_weixiaobao, R.id.share_to_wechat_chat,
			R.id.share_to_wechat_timeline, R.id.share_to_weibo,
			R.id.act_center_single_picture, R.id.center_picture_download,
			R.id.center_picture_delete })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_to_weixiaobao:
			shareDialog.show();
			break;
		case R.id.share_to_wechat_chat:
			// Only the number differs between the three share buttons; PreviewPictureActivity
			// receives it as "shareType".
			share(1);
			break;
		case R.id.share_to_wechat_timeline:
			share(2);
			break;
		case R.id.share_to_weibo:
			share(3);
			break;
		case R.id.act_center_single_picture:
			finish();
			break;
		case R.id.center_picture_download:
			// Saves the currently selected picture, identified by fileId and fileUrl, and toasts
			// only once the download completes.
			GlideUtil.downloadImage(context, fileId, fileUrl,
					new GlideUtil.OnDownloadListener() {

						@Override
						public void onDownloadComplete(String path) {
							Toast.makeText(context,
									R.string.baby_picture_save_success, Toast.LENGTH_SHORT).show();
						}
					});
			break;
		case R.id.center_picture_delete:
			alertDialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends a single-element list holding the current picture's url.
	 */
	private void share(int shareType) {
		ArrayList<String> shareList = new ArrayList<String>();
		shareList.add(fileUrl);
		Intent intent = new Intent();
		intent.putExtra("shareType", shareType);
		intent.putStringArrayListExtra("shareList", shareList);
		intent.setClass(this, PreviewPictureActivity.class);
		startActivity(intent);
	}
	
	private void updateData(int position) {
		BabyZonePictureBean bean = pictureList.get(position);
		fileId = bean.getFileId();
		fileUrl = bean.getUrl();
		paipaiId = bean.getPaipaiId();
		// Wraps the id in brackets for the share request, e.g. id 42 becomes "[42]".
		fileIdArr = "[" + bean.getFileId() + "]";
		// Delete and share-to-paipai are offered only when the picture's isSpaceAdmin is true, and
		// this is rechecked on every page change.
		if (bean.isSpaceAdmin()) {
			delete.setVisibility(View.VISIBLE);
			share2Wherecom.setVisibility(View.VISIBLE);
		} else {
			delete.setVisibility(View.GONE);
			share2Wherecom.setVisibility(View.GONE);
		}
	}

	/**
	 * One callback serves both requests and tells them apart by apiInt; any other API value is
	 * ignored.
	 */
	class DataCallBack extends BaseApi.SampleCallback {

		@Override
		public void onApiResult(boolean success, String msg, ApiEnum apiInt,
				ReturnBean<?> result, Object tag) {
			if (success) {
				switch (apiInt) {
				case SHARE_TO_PAIPAI:
					Toast.makeText(context, R.string.baby_picture_share_success, Toast.LENGTH_SHORT)
					.show();
					break;
				case DELETE_PAIPAI_PICTURE:
					Toast.makeText(context, R.string.baby_picture_delete_success, Toast.LENGTH_SHORT)
					.show();
					// DELETE_CODE tells the caller that a picture was deleted. The viewer
					// then closes, so no stale page remains.
					setResult(BabyPictureActivity.DELETE_CODE);
					finish();
					break;
				default:
					break;
				}
			} else {
				// On failure only sharing shows a toast. A failed delete is silent and leaves the
				// viewer open.
				switch (apiInt) {
				case SHARE_TO_PAIPAI:
					Toast.makeText(context, R.string.baby_picture_share_fail, Toast.LENGTH_SHORT)
					.show();
					break;
				default:
					break;
				}
			}
		}
	}
}
