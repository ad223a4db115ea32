/*
 * Collects a holder's profile (nickname, birthday, sex, relation, and for device type "2" height,
 * weight and grade) plus an optional avatar, then uploads it with SWHttpApi.addHolderInfo. The
 * avatar comes from a chain of activity results: HeadImageChoiceActivity picks camera or gallery,
 * those write into a temp file whose path lives in mCurrentPhotoPath, optional cropping follows,
 * and a thumbnail becomes headFile. Once the server accepts the upload, StartTimer polls the
 * account's holder list through getHolderOne, and initHolder stores each returned holder in
 * DBAdapter. Polling ends when the new holderId appears or after the ninth tick, and either way
 * the screen opens MainActivity and finishes.
 */
package com.brasavel.capsule.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.MyBaseActivity;
import com.brasavel.capsule.bean.json.HolderBean;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.imageUtils.BaseAlbumDirFactory;
import com.brasavel.capsule.imageUtils.ImageResizer;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.ui.slidingmenu.HeadImageChoiceActivity;
import com.brasavel.capsule.ui.slidingmenu.HolderDetailActivity;
import com.brasavel.capsule.ui.slidingmenu.MainActivity;
import com.brasavel.capsule.ui.widget.ZProgressHUD;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.DBAdapter;
import com.brasavel.capsule.utils.GetPathForKit;
import com.brasavel.capsule.utils.PrefsWrapper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AddCapsuleInfoActivity extends MyBaseActivity implements BaseApi.Callback {
	/**
	 * Log tag, used only by mkDir's log calls.
	 */
	private static final String TAG = HolderDetailActivity.class.getSimpleName();
	public static final String EXTRA_HOLDER_DETAIL_HOLDERID = "extra_holder_id";
	public static final String EXTRA_HOLDER_DETAIL_IMEI = "extra_imei";
	public static final String EXTRA_HOLDER_DETAIL_MONITORID = "extra_monitor_id";
	public static final String SAVE_INSTANCE_HOLDERID = "instance_holder_id";
	public static final String SAVE_INSTANCE_MONITORID = "instance_monitor_id";
	public static final String SAVE_INSTANCE_IMAGE_PATH = "save_instance_image_path";
	@ViewInject(R.id.ActVerify_BackBtn)
	private ImageButton btnBack;
	@ViewInject(R.id.birthday_button)
	public RelativeLayout birthdayButton;
	@ViewInject(R.id.name_button)
	public RelativeLayout nameButton;
	@ViewInject(R.id.ActVerify_CommitBtn)
	private Button btnCommit;
	@ViewInject(R.id.ll_height)
	private LinearLayout ll_height;
	@ViewInject(R.id.ll_weight)
	private LinearLayout ll_weight;
	@ViewInject(R.id.ll_grade)
	private LinearLayout ll_grade;
	@ViewInject(R.id.name)
	private EditText etName;
	@ViewInject(R.id.ed_height)
	private EditText ed_height;
	@ViewInject(R.id.ed_weight)
	private EditText ed_weight;
	@ViewInject(R.id.birthday)
	private TextView tvBirthday;
	@ViewInject(R.id.radiogroup)
	private RadioGroup radiogroup;
	@ViewInject(R.id.radio_m)
	private RadioButton radio_m;
	@ViewInject(R.id.radio_w)
	private RadioButton radio_w;
	@ViewInject(R.id.rl_relation)
	private LinearLayout rl_relation;
	@ViewInject(R.id.tv_relation)
	private TextView tv_relation;
	@ViewInject(R.id.tv_grade)
	private TextView tv_grade;
	@ViewInject(R.id.avatar)
	private ImageView headImage;
	/**
	 * Avatar sent with the upload; stays null until onActivityResult finds a non-empty file at
	 * mCurrentPhotoPath.
	 */
	private File headFile;
	/**
	 * Timer and task drive the holder polling; StartTimer replaces them and onDestroy cancels
	 * them.
	 */
	private TimerTask getHolderTask;
	private Timer getHolderTimer;
	/**
	 * Id of the holder being filled in, read from the "holderId" extra, sent as a string and
	 * matched against polled lists.
	 */
	private long holderId;
	/**
	 * Set by initHolder when the polled list holds holderId, and reset just before leaving for
	 * MainActivity.
	 */
	private boolean isAddSuccess = false;
	/**
	 * Either "male" or "woman", as the radio group sets it; stays "male" until the group changes.
	 */
	private String sex = "male";
	/**
	 * Index into relation, sent as its decimal string.
	 */
	private int relationflag;
	/**
	 * Index into grade; it is sent even when the grade row is hidden, so 9 goes out unless a grade
	 * is chosen.
	 */
	private int gradeflag = 9;
	String[] relation;
	String[] grade;
	// 图像缓存地址
	private String mCurrentPhotoPath;
	/**
	 * Request code for RelationActivity; it differs from the photo codes so onActivityResult can
	 * tell the results apart.
	 */
	private static final int BABY_RELATION = 115;
	/**
	 * Extras must carry deviceType; only "2" shows the height, weight and grade rows.
	 */
	String deviceType = "";
	/**
	 * Counts poll ticks. Each tick raises it before calling getHolderOne, and checks of timeCount
	 * > 8 end polling after the ninth tick.
	 */
	private int timeCount = 0;
	private ZProgressHUD mDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before ViewUtils.inject so the @ViewInject ids resolve to real views.
		setContentView(R.layout.act_add_capsule_info);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		Bundle bundle = getIntent().getExtras();
		holderId = bundle.getLong("holderId");
		deviceType = bundle.getString("deviceType");
		mDialog =new ZProgressHUD(this);
		Resources res = getResources();
		relation = res.getStringArray(R.array.add_capsule_relation);
		grade = res.getStringArray(R.array.add_capsule_grade);
		setEvents();
		// Hidden rows still feed uploadInfo: empty height and weight text and the default
		// gradeflag.
		if (deviceType.equals("2")) {
			ll_height.setVisibility(View.VISIBLE);
			ll_weight.setVisibility(View.VISIBLE);
			ll_grade.setVisibility(View.VISIBLE);
		} else {
			ll_height.setVisibility(View.GONE);
			ll_weight.setVisibility(View.GONE);
			ll_grade.setVisibility(View.GONE);
		}
	}

	private void setEvents() {
		// Keeps sex in step with the checked radio button.
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_m:
					sex = "male";
					break;
				case R.id.radio_w:
					sex = "woman";
					break;
				}
			}
		});
		// Opens RelationActivity with relation 4; the chosen index comes back under BABY_RELATION.
		rl_relation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AddCapsuleInfoActivity.this, RelationActivity.class);
				intent.putExtra("relation", 4);
				startActivityForResult(intent, BABY_RELATION);
			}
		});
	}

	/**
	 * Shows the relation names in a list; a tap shows the name and stores its index, and cancel
	 * keeps the earlier choice.
	 */
	private void ShowRelateionDialog() {
		new AlertDialog.Builder(this).setTitle(R.string.add_capsule_relatrion_hint)
				.setItems(relation, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						tv_relation.setText(relation[which]);
						relationflag = which;
					}
				}).setNegativeButton(R.string.cancel, null).create().show();
	}

	/**
	 * A tap shows the grade name and stores its index in gradeflag; cancel leaves both as they
	 * were.
	 */
	private void ShowGradeDialog() {
		new AlertDialog.Builder(this).setTitle(R.string.add_capsule_grade)
				.setItems(grade, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						tv_grade.setText(grade[which]);
						gradeflag = which;
					}
				}).setNegativeButton(R.string.cancel, null).create().show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.isAddInfo=true;
		if (getHolderTask != null) {
			getHolderTask.cancel();
			getHolderTask = null;
		}
		if (getHolderTimer != null) {
			getHolderTimer.cancel();
			getHolderTimer = null;
		}
		finish();
	}

	@OnClick({ R.id.ActVerify_BackBtn, R.id.head_button, R.id.birthday_button, R.id.ll_grade, R.id.commit_button,
			R.id.name_button })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ActVerify_BackBtn:
			this.onBackPressed();
			break;
		case R.id.head_button:
			showPopupMenu();
			break;
		case R.id.birthday_button:
			showStartTimeDialog(tvBirthday);
			break;
		case R.id.ll_grade:
			ShowGradeDialog();
			break;
		case R.id.commit_button:
			uploadInfo();
			break;
		}
	}

	/**
	 * Checks nickname, then birthday, then relation, and only the first empty one gets a toast. A
	 * name of "  " trims to length 0 and fails. Relation is compared to "" without trimming.
	 * headFile may be null when no avatar was chosen.
	 */
	private void uploadInfo() {
		String nickname = etName.getText().toString();
		String birthday = tvBirthday.getText().toString();
		if (nickname.trim().length() <= 0) {
			Toast.makeText(this, getResources().getString(R.string.add_capsule_nickname_hint), Toast.LENGTH_SHORT).show();
		} else if (birthday.trim().length() <= 0) {
			Toast.makeText(this, getResources().getString(R.string.add_capsule_birthday_hint), Toast.LENGTH_SHORT).show();
		} else if (tv_relation.getText().toString().equals("")) {
			Toast.makeText(this, getResources().getString(R.string.add_capsule_relatrion_hint), Toast.LENGTH_SHORT).show();
		} else {
			mDialog.setMessage(getResources().getString(R.string.add_capsule_adding));
			mDialog.show();
			// Passing this routes the result to this activity's onSuccess or onFailure; ids and
			// flags become strings by concatenation.
			SWHttpApi.addHolderInfo(this, holderId + "", nickname, birthday, sex, relationflag + "", headFile, ed_height.getText().toString(), ed_weight.getText().toString(), gradeflag + "");
		}
	}

	@Override
	public void onLoading(long total, long current, int apiInt, Object tag) {

	}

	@Override
	public void onStart(int apiInt, Object tag) {

	}

	@Override
	public void onFailure(int error, int apiInt, Object tag) {
		mDialog.dismiss();
		Toast.makeText(this, getResources().getString(R.string.add_capsule_info_failure), Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onSuccess(Object result, int apiInt, Object tag) {
		String code = ((ReturnBean) result).getCode();
		if ("1".equals(code)) {
			LogUtils.i("正在刷新设备...");
			StartTimer();
		} else {
			mDialog.dismiss();
			Toast.makeText(this, getResources().getString(R.string.add_capsule_info_failure), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Stores every returned holder locally and checks whether the holder just submitted is
	 * present. A match stops polling and leaves for MainActivity. So does reaching the poll limit
	 * without one.
	 */
	private void initHolder(List<HolderBean> lists) {
		// Opened for each poll response and closed after the loop, once any exit has run.
		DBAdapter db = new DBAdapter(this);
		db.open();
		for (int i = 0; i < lists.size(); i++) {
			try {
				// A match cancels the task, so no further ticks fire, and the exit below runs once
				// the loop ends.
				if (lists.get(i).getHolderId() == holderId) {
					isAddSuccess = true;
					if (getHolderTask != null) {
						getHolderTask.cancel();
						getHolderTask = null;
					}

				}
				// getHolders() is asked anew on each pass. When the local store is empty, element
				// 0 is marked selected, saved to prefs and made the current holder before being
				// added.
				if (db.getHolders().size() == 0) {
					if (i == 0) {
						lists.get(i).setSelect(1);
						lists.get(i).saveToPrefs(this);
						App.setHolder(lists.get(0));
						db.addHolder(lists.get(0));
					} else {
						db.addHolder(lists.get(i));
					}
				} else {
					// A non-empty store only gets a current holder from element 0 when App has
					// none.
					if(App.getHolder(this)==null){
						App.setHolder(lists.get(0));
					}
					db.addHolder(lists.get(i));
				}
			} catch (Exception e) {
				// A failing element is skipped and the rest of the list is still stored.
				continue;
			}

		}
		if (isAddSuccess) {
			if(!this.isFinishing()&&mDialog!=null){
				mDialog.dismiss();
			}
			if(lists!=null&&lists.size()>0){
				// The last element of the list becomes the current holder.
				App.setHolder(lists.get(lists.size()-1));
			}
			isAddSuccess=false;
			LogUtils.i("添加设备成功");
			// Broadcast with flag 7, then MainActivity with isinit false, and the "refresh_holder"
			// preference is removed before finishing.
			Intent sintent = new Intent("android.home.location.record");
			sintent.putExtra("flag", 7);
			sendBroadcast(sintent);
			Intent intent1 = new Intent(this, MainActivity.class);
			intent1.putExtra("isinit", false);
			startActivity(intent1);
			App.isAddInfo = true;
			//清除刷新
			PrefsWrapper wrapper=new PrefsWrapper(this);
			wrapper.delete("refresh_holder");
			wrapper.close();
			this.finish();
		}
		db.close();
		LogUtils.d("第" + timeCount + "次刷新");
		// Timeout exit: same broadcast and navigation, without the holder reset or preference
		// removal. After a success finish() has already run, so isFinishing() skips this block and
		// MainActivity is not started twice.
		if (timeCount > 8 && !this.isFinishing()) {
			if (getHolderTask != null) {
				getHolderTask.cancel();
				getHolderTask = null;
			}
			if(!this.isFinishing()&&mDialog!=null){
				mDialog.dismiss();
			}
			Intent sintent = new Intent("android.home.location.record");
			sintent.putExtra("flag", 7);
			sendBroadcast(sintent);
			Intent intent1 = new Intent(this, MainActivity.class);
			intent1.putExtra("isinit", false);
			startActivity(intent1);
			App.isAddInfo = true;
			this.finish();
		}
	}

	/**
	 * Builds a dialog around a new EditText; OK copies its text into textView only if it is not
	 * blank after trimming.
	 */
	private void showEditDialog(final TextView textView) {
		final EditText editTextName = new EditText(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(editTextName).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!editTextName.getText().toString().trim().equals("")) {
					textView.setText(editTextName.getText().toString());
				}
				dialog.dismiss();
			}
		}).create().show();
	}

	/* 开始日期 */
	private void showStartTimeDialog(final TextView textView) {
		// The picker opens on today's date.
		Calendar c = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear is 0-based, so the text is always monthOfYear + 1 in two digits: 1
				// gives "02"; 9 first gives "010", which the next check replaces with "10".
				String month = String.valueOf(monthOfYear);
				if (monthOfYear < 10) {
					month = String.format("0%d", monthOfYear + 1);
				}
				if (monthOfYear + 1 >= 10) {
					month = String.format("%d", monthOfYear + 1);
				}

				String day = String.valueOf(dayOfMonth);
				// Days below 10 get a leading zero, so 7 becomes "07".
				if (dayOfMonth < 10) {
					day = String.format("0%d", dayOfMonth);
				}
				// Result is year-MM-dd, the birthday text that uploadInfo checks and sends.
				textView.setText(String.format("%d-%s-%s", year, month, day));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	/**
	 * 显示上传头像菜单
	 */
	private void showPopupMenu() {
		// HeadImageChoiceActivity answers with result code 2 for camera or 3 for gallery, which
		// onActivityResult turns into dispatchIntent calls.
		Intent intent = new Intent(this, HeadImageChoiceActivity.class);
		startActivityForResult(intent, IMAGE_HEAD_PICK_REQUEST_CODE);
	}
	private static final int PHOTO_CAPTURE_REQUEST_CODE = 101;
	private static final int PHOTO_PICK_REQUEST_CODE = 110;
	private static final int PHOTO_PICK44_REQUEST_CODE = 111;
	private static final int IMAGE_HEAD_PICK_REQUEST_CODE = 112;

	/**
	 * Maps the chooser's answer to camera capture or gallery pick; other codes do nothing.
	 */
	private void dispatchIntent(int requestCode) {
		switch (requestCode) {
		case PHOTO_CAPTURE_REQUEST_CODE:
			takePicture(PHOTO_CAPTURE_REQUEST_CODE);
			break;

		case PHOTO_PICK_REQUEST_CODE:
			pickPicture(requestCode);
			break;
		}
	}

	/**
	 * Asks for an image with 5:5 crop extras and points the output at a fresh temp file, whose
	 * path is kept as a fallback. From SDK 19 the result arrives under PHOTO_PICK44_REQUEST_CODE,
	 * where the returned content Uri is resolved to a path.
	 */
	private void pickPicture(int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 5);
		intent.putExtra("aspectY", 5);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);

		try {
			File f = setUpPhotoFile();
			mCurrentPhotoPath = f.getAbsolutePath();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		} catch (IOException e) {
			e.printStackTrace();
		}

		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection

		if (Build.VERSION.SDK_INT >= 19) {
			startActivityForResult(intent, PHOTO_PICK44_REQUEST_CODE);
		} else {
			startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * The camera writes its picture into the temp file whose path is kept in mCurrentPhotoPath.
	 */
	private void takePicture(int requestCode) {
		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			File f = setUpPhotoFile();
			mCurrentPhotoPath = f.getAbsolutePath();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		} catch (IOException e) {
			e.printStackTrace();
		}
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Makes the temp image file and records its absolute path as the current photo path.
	 */
	private File setUpPhotoFile() throws IOException {
		File f = createImageFile();
		mCurrentPhotoPath = f.getAbsolutePath();
		return f;
	}

	/** 图片保存到相册前缀 */
	public String getPhotoPrefix() {
		return "Umex_IMG_";
	}

	/** 图片保存到相册后缀 */
	public String getPhotoSuffix() {
		return ".jpg";
	}

	/** 获取相册保存位置 */
	public File getPhotoAlbumFile() {
		BaseAlbumDirFactory mPhotoAlbumDirFactory = new BaseAlbumDirFactory();
		return mPhotoAlbumDirFactory.getAlbumStorageDir("/photoAlbum");
	}

	/** 获取图片缓存文件夹 */
	public File getPhotoCacheFile() {
		BaseAlbumDirFactory mPhotoAlbumDirFactory = new BaseAlbumDirFactory();
		return mPhotoAlbumDirFactory.getAlbumStorageDir("/photoCache");
	}

	/** 获取图片缩略图存储文件夹 */
	public File getPhotoThumFile() {
		BaseAlbumDirFactory mPhotoAlbumDirFactory = new BaseAlbumDirFactory();
		return mPhotoAlbumDirFactory.getAlbumStorageDir("/photoThum");
	}

	/**
	 * Create file
	 * 
	 * @throws IOException
	 */
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		// File.createTempFile adds a unique part between this prefix and ".jpg", so repeated shots
		// in the same second get different names.
		String imageFileName = getPhotoPrefix() + timeStamp + "_";
		File albumF = mkDir(getPhotoAlbumFile());
		Log.d("AlbumDir", albumF.getAbsolutePath() + "---");
		File imageF = File.createTempFile(imageFileName, getPhotoSuffix(), albumF);
		return imageF;
	}

	/**
	 * Writes a compressed copy with the same file name into the photoThum directory and returns
	 * what ImageResizer.compressImage returns; a null path returns null.
	 */
	private String createThum(String filePath) {
		if (filePath == null) {
			return null;
		}
		File FElem = new File(mkDir(getPhotoThumFile()), new File(filePath).getName());
		return ImageResizer.compressImage(filePath, FElem.getAbsolutePath(), 600, 600, 40);
	}

	/**
	 * mkdirs returns false when the directory already exists, so exists() decides failure. The
	 * result is null only when storage is mounted and the directory neither could be made nor
	 * exists; unmounted storage returns dir unchanged.
	 */
	private File mkDir(File dir) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (dir != null) {
				// Create the storage directory if it does not exist
				if (!dir.mkdirs()) {
					if (!dir.exists()) {
						Log.e(TAG, "failed to create directory");
						dir = null;
					}
				}
			}
		} else {
			Log.v(TAG, "External storage is not mounted READ/WRITE.");
		}

		return dir;
	}

	// ----------图片选择一些列处理---------
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Below SDK 19 the camera file is cropped in place and the crop result comes back as
		// PHOTO_PICK_REQUEST_CODE, where it is thumbnailed. From SDK 19 the capture is thumbnailed
		// at once.
		case PHOTO_CAPTURE_REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) {
				File f = new File(getPhotoPatchFromCamera());
				Uri imgUri = Uri.fromFile(f);
				if (Build.VERSION.SDK_INT < 19) {
					startPhotoCrop(imgUri, PHOTO_PICK_REQUEST_CODE);
				} else {
					mCurrentPhotoPath = createThum(getPhotoPatchFromCamera());
				}
			}
			break;
		case PHOTO_PICK_REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) {
				mCurrentPhotoPath = createThum(mCurrentPhotoPath);
			}
			break;
		case PHOTO_PICK44_REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) {
				// If GetPathForKit cannot turn the Uri into a path, the temp file from pickPicture
				// is used instead.
				String path = GetPathForKit.getPath(this, data.getData());
				if (path != null) {
					mCurrentPhotoPath = createThum(path);
				} else if (mCurrentPhotoPath != null) {
					mCurrentPhotoPath = createThum(mCurrentPhotoPath);
				}
			}
			break;
		case IMAGE_HEAD_PICK_REQUEST_CODE:
			// 2 means camera and 3 means gallery; other results do nothing.
			if (resultCode == 2) {
				dispatchIntent(PHOTO_CAPTURE_REQUEST_CODE);
			} else if (resultCode == 3) {
				dispatchIntent(PHOTO_PICK_REQUEST_CODE);

			}
			break;
		case BABY_RELATION:
			if (resultCode == Activity.RESULT_OK && data != null) {
				// The returned index picks the shown relation name and is what uploadInfo sends.
				int which = data.getExtras().getInt("relation");
				tv_relation.setText(relation[which]);
				relationflag = which;
			}
		}
		// Runs after every result, including the relation screen, so headFile and the avatar
		// follow the current mCurrentPhotoPath once its file holds a picture.
		if (mCurrentPhotoPath != null && new File(mCurrentPhotoPath).length() > 0) {
			headFile = new File(mCurrentPhotoPath);
			Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath);
			headImage.setImageBitmap(bitmap);
		}
	}

	public void startPhotoCrop(Uri uri, int request) {
		// The crop writes back over its input Uri, so mCurrentPhotoPath keeps pointing at the same
		// file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		mCurrentPhotoPath = uri.getPath();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("aspectX", 5);// 输出是X方向的比例
		intent.putExtra("aspectY", 5);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, request);
	}

	private String getPhotoPatchFromCamera() {
		// Returns the path of the last file created for the camera, or the last chosen or
		// thumbnailed image.
		return mCurrentPhotoPath;
	}

	private String getPhotoPathFromAlbum(Intent data) {
		// Reads the MediaStore DATA column of the first row for the chosen Uri.
		Uri selectedImage = data.getData();
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
		cursor.moveToFirst();
		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		String imgPath = cursor.getString(columnIndex);
		cursor.close();
		return imgPath;
	}
	// ----------图片选择一些列处理end---------

	// 开始计时刷新holder
	private void StartTimer() {
		// Reuses the upload HUD with the polling message, or makes a new one if none exists.
		if(mDialog!=null){
			mDialog.setMessage(R.string.get_holder_capsule);
			if(!this.isFinishing()&&!mDialog.isShowing()){
				mDialog.show();
			}
		}else{
			mDialog=new ZProgressHUD(this);
			 
		}
		// Cancelling any earlier timer and task keeps only one polling loop running.
		if (getHolderTimer != null) {
			getHolderTimer.cancel();
		}
		// A daemon timer thread, so it does not keep the process alive.
		getHolderTimer = new Timer(true);
		if (getHolderTask != null) {
			getHolderTask.cancel();
		}
		getHolderTask = new TimerTask() {

			@Override
			public void run() {
				// Timer ticks run off the main thread; the work is posted to the UI thread, where
				// timeCount, the HUD and navigation are handled.
				runOnUiThread(new Runnable() {
					public void run() {
						LogUtils.i("刷新设备" + timeCount + "次");
						timeCount++;
						getHolderOne(AddCapsuleInfoActivity.this);
					}
				});
			}
		};
		LogUtils.i("15s后刷新设备");
		// Delay 0 and period 15000 ms: the first poll runs at once and the next ones every 15
		// seconds, so nine ticks span about two minutes.
		getHolderTimer.schedule(getHolderTask, 0, 15000L);
	}

	public void getHolderOne(Context context) {
		// From the ninth tick on, the task is cancelled, but this last request still goes out so
		// its reply can run the exit.
		if (timeCount > 8 && getHolderTask != null) {
			getHolderTask.cancel();
			getHolderTask = null;
		}
		DBAdapter db = new DBAdapter(context);
		db.open();
		db.getHolders();
		// Holders are listed for the logged-in user's account id.
		String accountId = App.getUser(context).getId() + "";
		SWHttpApi.getHolderList(new BaseApi.Callback() {

			@Override
			public void onStart(int apiInt, Object tag) {

			}

			@Override
			public void onSuccess(Object result, int apiInt, Object tag) {
				String code = ((ReturnBean) result).getCode();
				if ("1".equals(code)) {
					// Code "1" means the payload is a holder list, which initHolder stores and
					// searches for holderId.
					ReturnBean<List<HolderBean>> holderBean = (ReturnBean<List<HolderBean>>) result;
					List<HolderBean> lists = holderBean.getObject();
					initHolder(lists);
				} else {
					// Other codes are ignored until the tick limit, when the screen leaves for
					// MainActivity without storing anything.
					if (timeCount > 8) {
						if(!AddCapsuleInfoActivity.this.isFinishing()&&mDialog!=null){
							mDialog.dismiss();
						}
						Intent intent1 = new Intent(AddCapsuleInfoActivity.this, MainActivity.class);
						intent1.putExtra("isinit", false);
						startActivity(intent1);
						App.isAddInfo = true;
						AddCapsuleInfoActivity.this.finish();
					}
				}

			}

			@Override
			public void onLoading(long total, long current, int apiInt, Object tag) {

			}

			@Override
			public void onFailure(int error, int apiInt, Object tag) {

			}
		}, accountId);
		db.close();

	}
}
