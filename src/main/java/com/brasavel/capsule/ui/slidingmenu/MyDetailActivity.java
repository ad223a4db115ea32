/*
 * Shows and edits the settings of the holder currently selected in App: name, avatar, relation,
 * location frequency, movement reminder, quiet-hours window and scene mode. onCreate first fills
 * the screen from the local database row and from a comma-separated cache in the "holderdetail"
 * preferences, then getHolderDetail fetches fresh data from the server, rewrites that cache record
 * and updates the database row when the name or frequency changed. Setting changes go through
 * SWHttpApi with this activity as the callback, and onSuccess picks the follow-up work by apiInt.
 * Name, relation and avatar go through updataData, and a new avatar comes back from the camera or
 * picker in onActivityResult as a thumbnail path held in mCurrentPhotoPath.
 */
package com.brasavel.capsule.ui.slidingmenu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.MyBaseActivity;
import com.brasavel.capsule.bean.json.HolderBean;
import com.brasavel.capsule.bean.json.HolderDetailBean;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.imageUtils.BaseAlbumDirFactory;
import com.brasavel.capsule.imageUtils.ImageResizer;
import com.brasavel.capsule.service.message.GetHolderDetailRequest;
import com.brasavel.capsule.service.message.GetHolderDetailResponse;
import com.brasavel.capsule.service.message.UpdateHolderDetailRequest;
import com.brasavel.capsule.service.message.UpdateHolderDetailResponse;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.support.http.ServiceApi;
import com.brasavel.capsule.support.http.ServiceApiImpl;
import com.brasavel.utils.JsonUtil;
import com.brasavel.capsule.support.utils.ToastUtil;
import com.brasavel.capsule.ui.setting.watch.FollowMemberActivity;
import com.brasavel.capsule.ui.RelationActivity;
import com.brasavel.widget.wheel.ArrayWheelAdapter;
import com.brasavel.capsule.ui.widget.LocationFrequenyDialog;
import com.brasavel.widget.wheel.WheelView;
import com.brasavel.capsule.ui.widget.ZProgressHUD;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.CommonUtils;
import com.brasavel.capsule.ui.slidingmenu.fragment.SlidingMenuFragment;
import com.brasavel.capsule.utils.DBAdapter;
import com.brasavel.capsule.utils.GetPathForKit;
import com.brasavel.widget.imageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BaseApi.Callback so every SWHttpApi call made with callBack reports back to onSuccess
 * or onFailure below, told apart only by apiInt.
 */
@SuppressLint("Override")
public class MyDetailActivity extends MyBaseActivity implements BaseApi.Callback {

	/**
	 * Request code for RelationActivity; a RESULT_OK reply carrying "relation" is sent to the
	 * server through updataData.
	 */
	private static final int BABY_RELATION = 115;
	/**
	 * Static, so it outlives this instance: onResume copies it into the name field when it is not
	 * empty, and onDestroy resets it to "".
	 */
	public static String name = "";
	private ImageButton btnBack;
	private CircleImageView avatar;

	/**
	 * The holder id and IMEI keys are used as extras when IcapsooActivity is started from the
	 * device info row.
	 */
	public static final String EXTRA_HOLDER_DETAIL_HOLDERID = "extra_holder_id";
	public static final String EXTRA_HOLDER_DETAIL_MONITORID = "extra_monitor_id";
	public static final String EXTRA_HOLDER_DETAIL_IMEI = "extra_imei";
	/**
	 * Only the image path is read back in onCreate; holderId and monitorId are taken again from
	 * App.getHolder there.
	 */
	public static final String SAVE_INSTANCE_HOLDERID = "instance_holder_id";
	public static final String SAVE_INSTANCE_MONITORID = "instance_monitor_id";
	public static final String SAVE_INSTANCE_IMAGE_PATH = "save_instance_image_path";
	/**
	 * Both come from App.getHolder in onCreate; getHolderDetail does nothing while either is 0.
	 */
	private long holderId;
	private long monitorId;
	private String imei;

	/**
	 * Request codes for the avatar flow; 111 replaces 110 as the picker code on SDK 19 and above,
	 * and 112 is the reply of HeadImageChoiceActivity.
	 */
	private final static int PHOTO_CAPTURE_REQUEST_CODE = 101;
	private static final int IMAGE_HEAD_PICK_REQUEST_CODE = 112;// 头像来源选择
	private final static int PHOTO_PICK44_REQUEST_CODE = 111;// 图片选择（4.4及以上）
	private final static int PHOTO_PICK_REQUEST_CODE = 110;// 图片选择
	/**
	 * Path of the file created as camera or picker output, replaced by the thumbnail path once an
	 * image comes back; while it is non-null the avatar view keeps the local image and the server
	 * avatar is not drawn.
	 */
	private String mCurrentPhotoPath;
	private static final String TAG = MyDetailActivity.class.getSimpleName();
	private RelativeLayout rl_relation, rl_scene_mode;
	/**
	 * Indexed by relation number: the stored relation string is parsed and used as the index, and
	 * updataData sends the chosen index as the relation.
	 */
	private String[] relationItems;
	/**
	 * Index 0, 1 and 2 stand for server audio types "1", "2" and "3"; scenMode adds one when
	 * sending, and the readers map "3" to 2, "2" to 1 and anything else to 0.
	 */
	private String[] sceneItems;
	private TextView tv_relation, tv_scene_mode;

	private EditText et_name;
	private CheckBox cb_play_switch, ck_open_switch;
	private RelativeLayout rl_jbxx, location_play_switch;
	/**
	 * Starts from the holder's isAdmin flag (1 means admin) and is replaced by the server value in
	 * getHolderDetail; every setting handler checks it before sending.
	 */
	private boolean isAdmin = false;
	private String sex = "male";
	/**
	 * Frequency mode 0 to 4, matched to the dialog rows sd (0), zc (1), gao (2), zcms (3) and jsd
	 * (4).
	 */
	private int updateFreq;
	/**
	 * Holder read from App in onCreate; used as the fallback for currentHolder when no cache or
	 * server data has built one yet.
	 */
	HolderBean bean = null;
	private RelativeLayout rl_family_member;
	private ZProgressHUD hud;
	/**
	 * Set to this in onCreate and handed to each SWHttpApi call, so the replies arrive in
	 * onSuccess and onFailure of this activity.
	 */
	private BaseApi.Callback callBack;
	private RelativeLayout rl_effective_time;
	private LinearLayout ll_device_info, ll_dtime, location_hz_button;
	private View view_jtcy, iv_line;
	ZProgressHUD mDailog;
	/**
	 * Twenty-four hour labels for both quiet-hour wheels; index i is hour i, so a wheel position
	 * maps straight to a label and back.
	 */
	String[] countries = { "00:00", "01:00", "02:00", "03:00", "04:00",
			"05:00", "06:00", "07:00", "08:00", "09:00", "10:00", "11:00",
			"12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00",
			"19:00", "20:00", "21:00", "22:00", "23:00" };
	/**
	 * Relation index used until the database value is parsed; it is passed to RelationActivity and
	 * replaced by its reply.
	 */
	int relation = 4;
	private SharedPreferences.Editor editor;
	/**
	 * Holds key "detail": records "holderId:field0,...,field16" joined by ';', fields in the order
	 * avatar, name, birthday, sim, isAdmin, frequency, isPlayswitch, monitorId, imei, gender,
	 * height, weight, grade, isMoveRemind, relation, aduiotype, channelSms.
	 */
	private SharedPreferences spf;
	/**
	 * Quiet-hour window as "HH:mm" labels; null or equal values are turned into the full day
	 * "00:00" to "23:59".
	 */
	String sTime, eTime;
	/**
	 * Current holder row read from DBAdapter in onCreate; it supplies the stored quiet-hours state
	 * and is the row updated when a quiet-hours change succeeds.
	 */
	HolderBean sqlbean;
	private TextView tv_dtime;
	/**
	 * Last known SIM number, sent to IcapsooActivity when currentHolder has none.
	 */
	private String deviceType, mSim;

	/**
	 * True when the checkbox itself was tapped (Android has already flipped it), false when its
	 * row was tapped; the 3013 success branch flips the box only in the second case.
	 */
	private boolean isChecBox = false;
	/**
	 * True when the request came from the time dialog; a rejected 3014 reply reverts the switch
	 * only when this is false.
	 */
	private boolean isStaticTime = false;
	/**
	 * One listener for the reminder, quiet-hours and scene views; the switch cases send the state
	 * and show the submit dialog, which onSuccess or onFailure dismisses.
	 */
	View.OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String switchOps = "";
			switch (v.getId()) {
			// The click has already toggled the box, so its new state is sent ("1" on, "0" off); a
			// non-admin gets the box flipped back.
			case R.id.cb_play_switch:
				if (isAdmin) {
					isChecBox = true;
					if (cb_play_switch.isChecked()) {
						switchOps = "1";
					} else {
						switchOps = "0";
					}
					mDailog.setMessage(getResources().getString(R.string.submit));
					mDailog.show();
					SWHttpApi.setMoveRemind(MyDetailActivity.this,
							holderId + "", switchOps);
				} else {
					Toast.makeText(MyDetailActivity.this,
							R.string.administrator_permissions,
							Toast.LENGTH_SHORT).show();
					cb_play_switch.setChecked(!cb_play_switch.isChecked());
				}
				break;
			// A row tap leaves the box unchanged, so the opposite of its state is sent and the box
			// is flipped only when the 3013 reply succeeds.
			case R.id.location_play_switch:
				if (isAdmin) {
					isChecBox = false;
					if (cb_play_switch.isChecked()) {
						switchOps = "0";
					} else {
						switchOps = "1";
					}
					mDailog.setMessage(getResources().getString(R.string.submit));
					mDailog.show();
					SWHttpApi.setMoveRemind(MyDetailActivity.this,
							holderId + "", switchOps);
				} else {
					Toast.makeText(MyDetailActivity.this,
							R.string.administrator_permissions,
							Toast.LENGTH_SHORT).show();
				}
				break;
			// A row tap flips the switch itself first, then sends the new state and shows or hides
			// the time row at once; a rejected reply puts both back.
			case R.id.rl_effective_time:
				if (isAdmin) {
					isStaticTime = false;
					ck_open_switch.setChecked(!ck_open_switch.isChecked());
					if (ck_open_switch.isChecked()) {
						mDailog.setMessage(getResources().getString(R.string.submit));
						mDailog.show();
						SWHttpApi.setStaticOpen(callBack, holderId + "", "1",
								sTime, eTime);
						iv_line.setVisibility(View.VISIBLE);
						ll_dtime.setVisibility(View.VISIBLE);
					} else {
						mDailog.setMessage(getResources().getString(R.string.submit));
						mDailog.show();
						SWHttpApi.setStaticOpen(callBack, holderId + "", "0",
								sTime, eTime);
						iv_line.setVisibility(View.GONE);
						ll_dtime.setVisibility(View.GONE);
					}
				} else {
					Toast.makeText(MyDetailActivity.this,
							R.string.administrator_permissions,
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Opens the wheel dialog that picks the quiet-hours window.
			case R.id.ll_dtime:
				showDialog();
				break;
			// The click has already toggled this box, so its current state is what gets sent; for
			// a non-admin it is flipped back.
			case R.id.ck_open_switch:
				if (isAdmin) {
					isStaticTime = false;
					if (ck_open_switch.isChecked()) {
						mDailog.setMessage(getResources().getString(R.string.submit));
						mDailog.show();
						SWHttpApi.setStaticOpen(callBack, holderId + "", "1",
								sTime, eTime);
						iv_line.setVisibility(View.VISIBLE);
						ll_dtime.setVisibility(View.VISIBLE);
					} else {
						mDailog.setMessage(getResources().getString(R.string.submit));
						mDailog.show();
						SWHttpApi.setStaticOpen(callBack, holderId + "", "0",
								sTime, eTime);
						iv_line.setVisibility(View.GONE);
						ll_dtime.setVisibility(View.GONE);
					}
				} else {
					Toast.makeText(MyDetailActivity.this,
							R.string.administrator_permissions,
							Toast.LENGTH_SHORT).show();
					ck_open_switch.setChecked(!ck_open_switch.isChecked());
				}
				break;
			case R.id.rl_scene_mode:
				ShowModeDialog();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Index chosen in the scene dialog; the 3015 success branch shows sceneItems at this index.
	 */
	private int aduioType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Holder ids and admin flag come from App before the views exist; the saved photo path is
		// restored before initView so initView can show that image.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_detail_settings);
		mDailog = new ZProgressHUD(this);
		bean = App.getHolder(MyDetailActivity.this);
		monitorId = bean.getMonitorId();
		holderId = bean.getHolderId();
		deviceType = bean.getDevicetype();
		imei = bean.getImei();
		isAdmin = bean.getIsAdmin() == 1 ? true : false;
		if (savedInstanceState != null) {
			mCurrentPhotoPath = savedInstanceState
					.getString(SAVE_INSTANCE_IMAGE_PATH);
		}
		hud = new ZProgressHUD(this);
		callBack = this;
		// initView must run before setListen, which attaches listeners to the views it looks up.
		initView();
		setListen();
		// Device type "2" shows the family member row and its divider; any other value hides them.
		if (deviceType.equals("2")) {
			view_jtcy.setVisibility(View.VISIBLE);
			rl_family_member.setVisibility(View.VISIBLE);
		} else {
			view_jtcy.setVisibility(View.GONE);
			rl_family_member.setVisibility(View.GONE);
		}
		relationItems = getResources().getStringArray(R.array.add_capsule_relation);
		sceneItems = getResources().getStringArray(R.array.scene_mode);
		spf = getSharedPreferences("holderdetail", Context.MODE_PRIVATE);
		editor = spf.edit();
		// Reads the current holder's stored row, which carries the quiet-hours state, times,
		// relation and device type.
		DBAdapter db = new DBAdapter(this);
		db.open();
		sqlbean = db.getCurrentHolder();
		db.close();
		// Only a stored "false" starts with the switch off and the time row hidden; null or any
		// other value starts with it on.
		if (sqlbean.getStaticOpne() != null
				&& sqlbean.getStaticOpne().equals("false")) {
			ck_open_switch.setChecked(false);
			ll_dtime.setVisibility(View.GONE);
			iv_line.setVisibility(View.GONE);
			sTime = sqlbean.getStartHours();
			eTime = sqlbean.getEndHours();
			// Missing or equal times become the full day; otherwise between decides the label,
			// e.g. "22:00" to "07:00" gives 2200 > 700, so the overnight format set_disturb_time1
			// is used.
			if (sTime == null || eTime == null || sTime.equals(eTime)) {
				tv_dtime.setText("00:00-23:59");
				sTime = "00:00";
				eTime = "23:59";
			} else if (between(sTime, eTime)) {
				tv_dtime.setText(sTime + "-" + eTime);
			} else {
				tv_dtime.setText(String.format(
						getString(R.string.set_disturb_time1), sTime, eTime));
			}
		} else {
			ck_open_switch.setChecked(true);
			ll_dtime.setVisibility(View.VISIBLE);
			iv_line.setVisibility(View.VISIBLE);
			sTime = sqlbean.getStartHours();
			eTime = sqlbean.getEndHours();
			// Same time handling as the switch-off branch above.
			if (sTime == null || eTime == null || sTime.equals(eTime)) {
				tv_dtime.setText("00:00-23:59");
				sTime = "00:00";
				eTime = "23:59";
			} else if (between(sTime, eTime)) {
				tv_dtime.setText(sTime + "-" + eTime);
			} else {
				tv_dtime.setText(String.format(
						getString(R.string.set_disturb_time1), sTime, eTime));
			}
		}

		// Applies the cached record first so the screen has values before the server replies; a
		// 17-field record from getHolderDetail takes the first branch over 16, records of 8 or 9
		// fields fill only the leading values, and 7, 10, 11 or 12 fields are ignored.
		if (isContainHolderId(spf.getString("detail", ""), holderId)) {
			String detail = getContainHolderId(spf.getString("detail", ""),
					holderId);
			String[] details = detail.split(",");
			if (details.length > 6) {
				if (details.length == 8) {
					getCacaheInfo(details[0], details[1], details[2],
							details[3], details[4], details[5], "0",
							details[6], details[7], "", "", "", "", "", "", "",
							"");
				} else if (details.length == 9) {
					getCacaheInfo(details[0], details[1], details[2],
							details[3], details[4], details[5], details[6],
							details[7], details[8], "", "", "", "", "", "", "",
							"");
				} else if (details.length > 16) {
					getCacaheInfo(details[0], details[1], details[2],
							details[3], details[4], details[5], details[6],
							details[7], details[8], details[9], details[10],
							details[11], details[12], details[13], details[14],
							details[15], details[16]);
				} else if (details.length > 15) {
					getCacaheInfo(details[0], details[1], details[2],
							details[3], details[4], details[5], details[6],
							details[7], details[8], details[9], details[10],
							details[11], details[12], details[13], details[14],
							details[15], "");
				} else if (details.length > 14) {
					getCacaheInfo(details[0], details[1], details[2],
							details[3], details[4], details[5], details[6],
							details[7], details[8], details[9], details[10],
							details[11], details[12], details[13], details[14],
							"", "");
				} else if (details.length > 12) {
					getCacaheInfo(details[0], details[1], details[2],
							details[3], details[4], details[5], details[6],
							details[7], details[8], details[9], details[10],
							details[11], details[12], "", "", "", "");
				}

			}
		}
		// A relation that is not a number, or is at or past the end of relationItems, leaves the
		// relation label as it is.
		String relations = sqlbean.getRelation();
		if (relations != null) {
			try {
				relation = Integer.parseInt(relations);
				if (relation < relationItems.length) {
					tv_relation.setText(relationItems[relation]);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		// The scene mode row is shown only when the stored device type is "2".
		if (sqlbean.getDevicetype() != null && sqlbean.getDevicetype().equals("2")) {
			rl_scene_mode.setVisibility(View.VISIBLE);
		} else {
			rl_scene_mode.setVisibility(View.GONE);
		}
		// Runs last so the server reply overwrites what came from the cache and the database.
		getHolderDetail();
	}

	/**
	 * Strips '-', whitespace and ':' and compares the rest as numbers, e.g. "08:30" becomes 830
	 * and "22:00" becomes 2200, giving true; equal times also give true, and text with other
	 * characters throws NumberFormatException.
	 */
	public boolean between(String startTime, String endTime) {

		long t1 = Long.valueOf(startTime.replaceAll("[-\\s:]", ""));
		long t2 = Long.valueOf(endTime.replaceAll("[-\\s:]", ""));

		return t2 >= t1;
	}

	/**
	 * Holder built from the cache or the server reply, or taken from bean as a fallback; it is
	 * what updataData and the frequency reply write to the database.
	 */
	private HolderBean currentHolder;

	/**
	 * Parameters follow the cache field order; builds currentHolder and fills the name, scene mode
	 * label, reminder box and avatar from those strings.
	 */
	private void getCacaheInfo(String avata, String name, String birthday,
			String sim, String isadmin, String fre, String isPlayswitch,
			String monitorid, String imei, String sex, String height,
			String weight, String grade, String ismoveremind, String relations,
			String aduiotype, String channelSms) {
		currentHolder = new HolderBean();
		currentHolder.setAvatar(avata);
		// An unparsable frequency is only logged, leaving the bean's default.
		try {
			int frequency = Integer.parseInt(fre);
			currentHolder.setFrequency(frequency);
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		}
		currentHolder.setHolderId(holderId);
		currentHolder.setHolderName(name);
		currentHolder.setMonitorId(Integer.parseInt(monitorid));
		currentHolder.setSex(sex);
		currentHolder.setHeight(height);
		currentHolder.setWeight(weight);
		currentHolder.setGrade(grade);
		currentHolder.setFrequency(updateFreq);
		currentHolder.setAduiotype(aduiotype);
		currentHolder.setChannelSms(channelSms);
		try {
			currentHolder.setIsPlayswitch(Integer.parseInt(isPlayswitch));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		currentHolder.setDevicetype(deviceType);
		currentHolder.setSim(sim);
		mSim = sim;
		et_name.setText(name);
		MyDetailActivity.this.imei = imei;
		Log.d(TAG, "----------------------------" + fre);
		// "3" selects sceneItems[2], "2" selects sceneItems[1], and anything else, "1" and ""
		// included, selects sceneItems[0].
		if (aduiotype.equals("3")) {
			tv_scene_mode.setText(sceneItems[2]);
		} else if (aduiotype.equals("2")) {
			tv_scene_mode.setText(sceneItems[1]);
		} else {
			tv_scene_mode.setText(sceneItems[0]);
		}
		// Only the exact text "true" checks the reminder box.
		if (ismoveremind != null && ismoveremind.equals("true")) {
			cb_play_switch.setChecked(true);
		} else {
			cb_play_switch.setChecked(false);
		}
		// The cached avatar is drawn only while no local photo has been picked.
		if (mCurrentPhotoPath == null)
			CommonUtils.setUserHead(avata, avatar, false, MyDetailActivity.this,
					holderId, sex);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Clears the static name so a later instance does not show it in onResume.
		name = "";

	}

	/**
	 * Lists relationItems and sends the tapped index straight to updataData.
	 */
	private void ShowRelateionDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.add_capsule_relatrion_hint)
				.setItems(relationItems,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									final int which) {
								updataData(which);
							}
						}).setNegativeButton(R.string.cancel, null).create()
				.show();
	}

	/**
	 * which is a relation index, or -1 to send only the name and avatar without a relation. The
	 * avatar is the local image path when one was picked and which is -1, otherwise "".
	 */
	private void updataData(final int which) {
		// Builds the update request from the trimmed name field and the holder and monitor ids,
		// then posts it with its own callback rather than callBack.
		final UpdateHolderDetailRequest request = new UpdateHolderDetailRequest();
		request.setName(et_name.getText().toString().trim());
		request.setId(holderId);
		// Grade is sent empty with every update.
		request.setGrade("");
		if (which != -1)
			request.setRelation(which + "");
		request.setMonitorId(monitorId);
		if (which == -1 && mCurrentPhotoPath != null)
			request.setAvatar(mCurrentPhotoPath);
		else
			request.setAvatar("");
		ServiceApi serviceApi = new ServiceApiImpl();
		// onStart shows the submit dialog and both outcomes dismiss it.
		serviceApi.updateHolderDetail(new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				mDailog.setMessage(getResources().getString(R.string.submit));
				mDailog.show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				mDailog.dismiss();
				// Runs on any HTTP success, before the server's success flag is checked: the
				// relation label and the database relation change first.
				if (which != -1) {
					tv_relation.setText(relationItems[which]);
					DBAdapter db = new DBAdapter(MyDetailActivity.this);
					db.open();
					db.updateCurrentHolderRelation(which + "", bean);
					db.close();
				}
				Log.d(TAG, "-----------------------" + info.result);
				UpdateHolderDetailResponse response = JsonUtil.toBean(
						info.result, UpdateHolderDetailResponse.class);
				if (response.isSuccess()) {
					// decodeFile gives null when the path is null or not an image, so only a
					// picked photo is saved as the local head image.
					Bitmap bitMap = BitmapFactory.decodeFile(mCurrentPhotoPath);

					if (bitMap != null)
						CommonUtils.saveHeadToLocal(bitMap, "",
								MyDetailActivity.this, holderId);
					ToastUtil
							.toastShort(
									MyDetailActivity.this,
									getResources().getString(
											R.string.submit_succeed));
					DBAdapter db = new DBAdapter(MyDetailActivity.this);
					db.open();
					// Falls back to the holder from App when neither the cache nor the server
					// reply has built currentHolder.
					if (currentHolder == null)
						currentHolder = bean;
					currentHolder.setHolderName(et_name.getText().toString());
					currentHolder.setFrequency(updateFreq);
					currentHolder.setIsAdmin(1);
					currentHolder.setImei(imei);
					// For an avatar upload the stored avatar becomes the "object" value of the
					// reply.
					if (which == -1 && mCurrentPhotoPath != null) {
						currentHolder.setAvatar(getImageVataer(info.result));
					}

					db.updateHolder(currentHolder);
					db.close();
					// Clears the whole cache, so the next getHolderDetail shows its loading dialog
					// and writes a fresh record.
					editor.putString("detail", "");
					editor.commit();
					// Broadcasts this action with flag 3 after a successful update.
					Intent intent = new Intent("android.home.location.record");
					intent.putExtra("flag", 3);
					sendBroadcast(intent);
				} else {
					ToastUtil.toastShort(MyDetailActivity.this, getResources().getString(R.string.submit_failure));
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				mDailog.dismiss();
				ToastUtil.toastShort(MyDetailActivity.this,
						getResources().getString(R.string.submit_failure));
			}
		}, request);
	}

	@SuppressLint("InlinedApi")
	private void setListen() {
		// The avatar click is wired only if the holder was admin at this moment; a later server
		// reply that changes isAdmin does not add or remove it.
		if (isAdmin) {
			avatar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPopupMenu();

				}
			});
		}
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Opens RelationActivity with the current index; the reply arrives under BABY_RELATION.
		rl_relation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyDetailActivity.this,
						RelationActivity.class);
				intent.putExtra("relation", relation);
				startActivityForResult(intent, BABY_RELATION);
			}
		});
		location_hz_button.setOnClickListener(new View.OnClickListener() {
			// These labels are read once, when the listener is created.
			String save = getResources().getString(R.string.freq_model_save);
			String normal = getResources().getString(R.string.freq_model_normal);
			String hign = getResources().getString(R.string.freq_model_high);
			String trace = getResources().getString(R.string.freq_model_track);
			String[] itemKeys = { save, normal, hign, trace };

			@Override
			public void onClick(View view) {
				final View dialogView = LayoutInflater.from(
						MyDetailActivity.this).inflate(R.layout.view_dialog,
						null);
				final TextView jsd = (TextView) dialogView
						.findViewById(R.id.jsd);
				final TextView sd = (TextView) dialogView.findViewById(R.id.sd);
				final TextView zc = (TextView) dialogView.findViewById(R.id.zc);
				final TextView gao = (TextView) dialogView
						.findViewById(R.id.gao);
				final TextView zcms = (TextView) dialogView
						.findViewById(R.id.zcms);
				Drawable drawable = getResources().getDrawable(
						R.drawable.ic_radiobutton_checked);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				// Reads the frequency from App each time the dialog opens and marks its row: 0 sd,
				// 1 zc, 2 gao, 3 zcms, any other value jsd.
				updateFreq = App.getHolder(MyDetailActivity.this)
						.getFrequency();
				if (updateFreq == 0) {
					sd.setCompoundDrawables(drawable, null, null, null);
				} else if (updateFreq == 1) {
					zc.setCompoundDrawables(drawable, null, null, null);
				} else if (updateFreq == 2) {
					gao.setCompoundDrawables(drawable, null, null, null);
				} else if (updateFreq == 3) {
					zcms.setCompoundDrawables(drawable, null, null, null);
				} else {
					jsd.setCompoundDrawables(drawable, null, null, null);
				}
				final LocationFrequenyDialog dialong = new LocationFrequenyDialog(
						MyDetailActivity.this, R.style.dw_dialog, dialogView);
				dialong.show();
				OnClickListener dialogListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isAdmin) {
							// Ids are taken again from App as strings and hide the fields of the
							// same names inside this handler.
							HolderBean mHolder = App
									.getHolder(MyDetailActivity.this);
							final String monitorId = mHolder.getMonitorId()
									+ "";
							final String holderId = mHolder.getHolderId() + "";
							if (v == sd) {
								hud.setMessage(getResources().getString(
										R.string.sos_seting));
								hud.show();
								SWHttpApi.setFrequency(callBack, holderId,
										monitorId, 0);
								updateFreq = 0;
							} else if (v == zc) {
								hud.setMessage(getResources().getString(
										R.string.sos_seting));
								hud.show();
								SWHttpApi.setFrequency(callBack, holderId,
										monitorId, 1);
								updateFreq = 1;
							} else if (v == gao) {
								hud.setMessage(getResources().getString(
										R.string.sos_seting));
								hud.show();
								SWHttpApi.setFrequency(callBack, holderId,
										monitorId, 2);
								updateFreq = 2;
							} else if (v == zcms) {
								// Tracking mode is not set directly: a code is first requested
								// with getLocationCode, and its 1022 reply sets frequency 3 and
								// sends the SMS; nothing is sent when the mode is already 3.
								if (updateFreq != 3) {
									hud.setMessage(getResources().getString(
											R.string.sos_seting));
									hud.show();
									SWHttpApi.getLocationCode(
											callBack,
											App.getUser(MyDetailActivity.this)
													.getId() + "");
								}

							} else {
								hud.setMessage(getResources().getString(
										R.string.sos_seting));
								hud.show();
								SWHttpApi.setFrequency(callBack, holderId,
										monitorId, 4);
								updateFreq = 4;
							}
						} else {
							Toast.makeText(MyDetailActivity.this,
									R.string.administrator_permissions,
									Toast.LENGTH_SHORT).show();
						}
						// The dialog closes after any tap, whether or not a request was sent.
						dialong.dismiss();
					}
				};
				sd.setOnClickListener(dialogListener);
				zc.setOnClickListener(dialogListener);
				gao.setOnClickListener(dialogListener);
				zcms.setOnClickListener(dialogListener);
				jsd.setOnClickListener(dialogListener);
			}
		});

		// Opens HolderDetailActivity under code 114; a 114 reply refetches the holder detail.
		rl_jbxx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyDetailActivity.this,
						HolderDetailActivity.class);
				startActivityForResult(intent, 114);
			}
		});

		// Every switch and row shares onClickListener, which tells them apart by view id.
		cb_play_switch.setOnClickListener(onClickListener);
		location_play_switch.setOnClickListener(onClickListener);
		ck_open_switch.setOnClickListener(onClickListener);
		rl_effective_time.setOnClickListener(onClickListener);
		ll_dtime.setOnClickListener(onClickListener);
		rl_scene_mode.setOnClickListener(onClickListener);
	}

	/**
	 * Shows the scene list and sends the tapped index through scenMode, keeping it in aduioType
	 * for the success reply.
	 */
	private void ShowModeDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.mydetail_activity_scene_mode)
				.setItems(sceneItems,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									final int which) {
								aduioType = which;
								scenMode(aduioType);
							}
						}).setNegativeButton(R.string.cancel, null).create()
				.show();
	}

	/**
	 * The server expects 1-based types, e.g. index 2 is sent as "3", which the readers map back to
	 * sceneItems[2].
	 */
	private void scenMode(int audiotype) {
		SWHttpApi.setAudioType(callBack, holderId + "", (audiotype + 1) + "");
	}

	@SuppressLint("InflateParams")
	private void showDialog() {
		View dialogView = getLayoutInflater().inflate(R.layout.add_dtime_dialog, null);
		TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_title);
		final WheelView start_time = (WheelView) dialogView.findViewById(R.id.start_time);
		final WheelView end_time = (WheelView) dialogView.findViewById(R.id.end_time);
		Button btn_cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
		Button btn_add = (Button) dialogView.findViewById(R.id.btn_add);
		final LocationFrequenyDialog dialong = new LocationFrequenyDialog(MyDetailActivity.this, R.style.dw_dialog, dialogView);
		tv_title.setText(R.string.notification_static_time);
		start_time.setVisibleItems(4);
		start_time.setAdapter(new ArrayWheelAdapter<String>(countries));
		end_time.setVisibleItems(4);
		end_time.setAdapter(new ArrayWheelAdapter<String>(countries));
		String startTime = sTime, endTime = eTime;
		if (startTime != null && endTime != null && !startTime.equals("") && !endTime.equals("")) {
			for (int i = 0; i < countries.length; i++) {
				if (startTime.equals(countries[i])) {
					start_time.setCurrentItem(i);
				}
				if (endTime.equals(countries[i])) {
					end_time.setCurrentItem(i);
				}
			}
		} else {
			start_time.setCurrentItem(0);
			end_time.setCurrentItem(0);
		}
		btn_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialong.dismiss();
			}
		});
		btn_add.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text comes from the wheel adapters, so sTime and eTime are always whole-hour
				// labels here before the special cases below.
				sTime = start_time.getAdapter().getItem(
						start_time.getCurrentItem());
				eTime = end_time.getAdapter().getItem(
						end_time.getCurrentItem());
				String time = String.format(MyDetailActivity.this.getString(R.string.notification_static_time1), sTime,
						eTime);
				// Equal positions mean the full day and are stored as "00:00" to "23:59"; a start
				// after the end, e.g. 22 and 7, uses the overnight format.
				if (start_time.getCurrentItem() == end_time
						.getCurrentItem()) {
					time = "00:00-23:59";
					sTime = "00:00";
					eTime = "23:59";
				} else if (start_time.getCurrentItem() > end_time
						.getCurrentItem()) {
					time = String.format(MyDetailActivity.this.getString(R.string.set_disturb_time1), sTime, eTime);
				}
				tv_dtime.setText(time);
				mDailog.setMessage(MyDetailActivity.this.getResources().getString(
						R.string.submit));
				mDailog.show();
				// Marks the request as a time change, so a rejected reply does not flip the switch
				// back; the window is always sent as open ("1").
				isStaticTime = true;
				SWHttpApi.setStaticOpen(callBack, holderId + "", "1",
						sTime, eTime);
				dialong.dismiss();
			}
		});
		dialong.show();
	}

	/**
	 * Returns the "object" value of the reply as text, or "" when the JSON cannot be parsed.
	 */
	private String getImageVataer(String json) {
		String avatar = "";
		try {
			JSONObject jsonObject = new JSONObject(json);
			avatar = jsonObject.opt("object").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return avatar;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the static name when another screen has set it.
		if (!name.equals("")) {
			et_name.setText(name);
		}
	}

	private void initView() {
		btnBack = (ImageButton) findViewById(R.id.back_button);
		view_jtcy = findViewById(R.id.view_jtcy);
		rl_family_member = (RelativeLayout) findViewById(R.id.rl_family_member);
		ll_dtime = (LinearLayout) findViewById(R.id.ll_dtime);
		tv_dtime = (TextView) findViewById(R.id.tv_dtime);
		ck_open_switch = (CheckBox) findViewById(R.id.ck_open_switch);
		rl_effective_time = (RelativeLayout) findViewById(R.id.rl_effective_time);
		iv_line = findViewById(R.id.view_line);
		ll_device_info = (LinearLayout) findViewById(R.id.ll_device_info);
		location_hz_button = (LinearLayout) findViewById(R.id.location_hz_button);
		rl_relation = (RelativeLayout) findViewById(R.id.rl_relation);
		tv_relation = (TextView) findViewById(R.id.tv_relation);
		cb_play_switch = (CheckBox) findViewById(R.id.cb_play_switch);
		location_play_switch = (RelativeLayout) findViewById(R.id.location_play_switch);
		rl_jbxx = (RelativeLayout) findViewById(R.id.rl_jbxx);
		rl_scene_mode = (RelativeLayout) findViewById(R.id.rl_scene_mode);
		tv_scene_mode = (TextView) findViewById(R.id.tv_scene_mode);

		avatar = (CircleImageView) findViewById(R.id.avatar);
		et_name = (EditText) findViewById(R.id.name);
		// Opens IcapsooActivity under code 113 with the SIM, ids, IMEI and admin flag; a 113 reply
		// restarts MainActivity and finishes this screen.
		ll_device_info.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyDetailActivity.this,
						IcapsooActivity.class);
				if (currentHolder != null && currentHolder.getSim() != null)
					intent.putExtra("extra_icapsoo_num", currentHolder.getSim());
				else
					intent.putExtra("extra_icapsoo_num", mSim);
				intent.putExtra(EXTRA_HOLDER_DETAIL_HOLDERID, holderId);
				intent.putExtra(EXTRA_HOLDER_DETAIL_IMEI, imei);
				intent.putExtra("isAdmin", isAdmin);
				intent.putExtra("holderId", holderId + "");
				startActivityForResult(intent, 113);
			}

		});
		// After a recreation the restored photo path is drawn at once instead of the server
		// avatar.
		if (mCurrentPhotoPath != null) {
			Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath);
			avatar.setImageBitmap(bitmap);
		}

		// Opens FollowMemberActivity with the holder supplied by
		// SlidingMenuFragment.followedHolder.
		rl_family_member.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyDetailActivity.this,
						FollowMemberActivity.class);
				intent.putExtra("holderBean", SlidingMenuFragment.followedHolder(MyDetailActivity.this));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The activity can be destroyed while the camera or picker runs; the photo path saved here
		// is what onActivityResult reads when it comes back.
		outState.putLong(SAVE_INSTANCE_MONITORID, monitorId);
		outState.putLong(SAVE_INSTANCE_HOLDERID, holderId);
		outState.putString(SAVE_INSTANCE_IMAGE_PATH, mCurrentPhotoPath);
	}

	/**
	 * Turns the choice from HeadImageChoiceActivity into a capture or a pick; any other code does
	 * nothing.
	 */
	private void dispatchIntent(int requestCode) {
		switch (requestCode) {
		case PHOTO_CAPTURE_REQUEST_CODE:
			takePicture(PHOTO_CAPTURE_REQUEST_CODE);
			break;
		case PHOTO_PICK_REQUEST_CODE:
			pickPicture(requestCode);
			break;
		default:
			break;
		}
	}

	/**
	 * Asks for an openable image with a square 5:5 crop written to a new album file whose path is
	 * kept in mCurrentPhotoPath; if the file cannot be made, no output extra is set and the old
	 * path stays.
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
		intent.putExtra("noFaceDetection", true);
		// From SDK 19 the reply comes under PHOTO_PICK44_REQUEST_CODE, where the image path is
		// resolved from the returned URI.
		if (Build.VERSION.SDK_INT >= 19)
			startActivityForResult(intent, PHOTO_PICK44_REQUEST_CODE);
		else
			startActivityForResult(intent, requestCode);
	}

	/**
	 * Creates the output file first so the camera writes there and onActivityResult can find it
	 * through mCurrentPhotoPath.
	 */
	private void takePicture(int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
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
	 * Also records the new file's path in mCurrentPhotoPath.
	 */
	private File setUpPhotoFile() throws IOException {
		File f = createImageFile();
		mCurrentPhotoPath = f.getAbsolutePath();
		return f;
	}

	public String getPhotoPrefix() {
		return "Umex_IMG_";
	}

	public String getPhotoSuffix() {
		return ".jpg";
	}

	public File getPhotoAlbumFile() {
		return new BaseAlbumDirFactory().getAlbumStorageDir("/photoAlbum");
	}

	public File getPhotoCacheFile() {
		return new BaseAlbumDirFactory().getAlbumStorageDir("/photoCache");
	}

	public File getPhotoThumFile() {
		return new BaseAlbumDirFactory().getAlbumStorageDir("/photoThum");
	}

	/**
	 * The file is named from the prefix, a yyyyMMdd_HHmmss stamp, an underscore, a random part
	 * from createTempFile and ".jpg", inside the photoAlbum directory.
	 */
	private File createImageFile() throws IOException {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String imageFileName = getPhotoPrefix() + timeStamp + "_";
		File albumF = mkDir(getPhotoAlbumFile());
		Log.d("AlbumDir", albumF + "---");
		File imageF = File.createTempFile(imageFileName, getPhotoSuffix(),
				albumF);
		return imageF;
	}

	@SuppressWarnings("unused")
	private String createThum(String filePath) {
		if (filePath == null)
			return null;
		File f0 = new File(filePath);
		File buffFile = mkDir(getPhotoThumFile());
		File thumf = new File(buffFile, f0.getName());
		filePath = ImageResizer.compressImage(filePath,
				thumf.getAbsolutePath(), 600, 600, 40);
		return filePath;
	}

	/**
	 * Returns null only when storage is mounted and the directory could neither be made nor found;
	 * unmounted storage returns dir without creating it, and a null directory makes createTempFile
	 * use the system temp directory.
	 */
	private File mkDir(File dir) {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			if (dir != null && !dir.mkdirs() && !dir.exists()) {
				Log.e(TAG, "failed to create directory");
				return null;
			}
		} else {
			Log.v(TAG, "External storage is not mounted READ/WRITE.");
		}
		return dir;
	}

	String uploadFilePath;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// The picker's URI is resolved to a file path; if that fails, the crop file prepared in
		// pickPicture is used, and without one nothing is uploaded.
		case PHOTO_PICK44_REQUEST_CODE:
			if (resultCode != RESULT_OK)
				break;
			String path = GetPathForKit.getPath(this, data.getData());
			if (path != null) {
				uploadFilePath = createThum(path);
				mCurrentPhotoPath = uploadFilePath;
				updataData(-1);
			} else {
				if (mCurrentPhotoPath == null)
					return;
				uploadFilePath = createThum(mCurrentPhotoPath);
				mCurrentPhotoPath = uploadFilePath;
				updataData(-1);
			}
			break;
		// Before SDK 19 the picker or the crop screen wrote into the file prepared earlier, so
		// that path is thumbnailed and uploaded.
		case PHOTO_PICK_REQUEST_CODE:
			if (resultCode != RESULT_OK)
				break;
			uploadFilePath = createThum(mCurrentPhotoPath);
			mCurrentPhotoPath = uploadFilePath;
			updataData(-1);
			break;
		// From SDK 19 the captured file is uploaded directly; earlier versions crop it in place
		// under the pick code, so the upload happens in the case above.
		case PHOTO_CAPTURE_REQUEST_CODE:
			if (resultCode != RESULT_OK)
				break;
			File f = new File(getPhotoPatchFromCamera());
			Uri uri = Uri.fromFile(f);
			if (Build.VERSION.SDK_INT >= 19) {
				uploadFilePath = createThum(getPhotoPatchFromCamera());
				mCurrentPhotoPath = uploadFilePath;
				updataData(-1);
			} else {
				startPhotoCrop(uri, PHOTO_PICK_REQUEST_CODE);
			}
			break;
		// HeadImageChoiceActivity answers 2 for the camera and 3 for the gallery; other results do
		// nothing.
		case IMAGE_HEAD_PICK_REQUEST_CODE:
			if (resultCode == 2)
				dispatchIntent(PHOTO_CAPTURE_REQUEST_CODE);
			else if (resultCode == 3)
				dispatchIntent(PHOTO_PICK_REQUEST_CODE);
			break;
		// IcapsooActivity answering 113 restarts MainActivity, broadcasts flag 3 and closes this
		// screen.
		case 113:
			if (resultCode == 113) {
				Intent homeIntent = new Intent(this, MainActivity.class);
				homeIntent.putExtra("isinit", false);
				startActivity(homeIntent);
				Intent iFlag = new Intent("android.home.location.record");
				iFlag.putExtra("flag", 3);
				sendBroadcast(iFlag);
				finish();
			}

			break;
		case 114:
			if (resultCode == 114) {
				getHolderDetail();
			}

			break;
		// Sends the relation chosen in RelationActivity to the server at once.
		case BABY_RELATION:
			if (resultCode == RESULT_OK && data != null) {
				relation = data.getExtras().getInt("relation");
				updataData(relation);
			}
			break;
		default:
			break;
		}
		// Shows the latest picked or captured image whatever the request was, once its file holds
		// a picture.
		if (mCurrentPhotoPath != null && new File(mCurrentPhotoPath).length() > 0) {
			Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath);
			avatar.setImageBitmap(bitmap);
		}
	}

	@SuppressLint("DefaultLocale")
	private String selectImage(Context context, Intent data) {
		String picturePath = null;
		Uri selectedImage = data.getData();
		if (selectedImage != null) {
			String uriStr = selectedImage.toString();
			String path = uriStr.substring(10, uriStr.length());
			if (path.startsWith("com.sec.android.gallery3d")) {
				Log.e(TAG,
						"It's auto backup pic path:" + selectedImage.toString());
				return picturePath;
			}
		}
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(selectedImage,
				filePathColumn, null, null, null);
		cursor.moveToFirst();
		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		picturePath = cursor.getString(columnIndex);
		cursor.close();
		return picturePath;
	}

	@SuppressWarnings("deprecation")
	public void startPhotoCrop(Uri uri, int request) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		mCurrentPhotoPath = uri.getPath();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("aspectX", 5);
		intent.putExtra("aspectY", 5);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, request);
	}

	/**
	 * Returns null when the URI cannot be opened.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			InputStream input = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(input);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * The capture file path that takePicture stored before launching the camera.
	 */
	private String getPhotoPatchFromCamera() {
		return mCurrentPhotoPath;
	}

	/**
	 * Looks up the file path of the chosen image in the media DATA column.
	 */
	private String getPhotoPathFromAlbum(Intent data) {
		Uri selectedImage = data.getData();
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(selectedImage,
				filePathColumn, null, null, null);
		cursor.moveToFirst();
		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		return cursor.getString(columnIndex);
	}

	@SuppressLint("InflateParams")
	private void showPopupMenu() {
		Intent intent = new Intent(this, HeadImageChoiceActivity.class);
		startActivityForResult(intent, IMAGE_HEAD_PICK_REQUEST_CODE);
	}

	GetHolderDetailResponse response;

	HolderDetailBean holderDetailBean;

	private void getHolderDetail() {
		// Skips the request while either id is 0.
		if (holderId == 0 || monitorId == 0)
			return;
		ServiceApi serviceApi = new ServiceApiImpl();
		GetHolderDetailRequest request = new GetHolderDetailRequest();
		request.setHolderId(holderId);
		request.setMonitorId(monitorId);
		serviceApi.getHolderDetail(new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// The loading dialog is shown only when the cache has no record for this holder,
				// so a cached screen refreshes without it.
				if (!isContainHolderId(spf.getString("detail", ""), holderId)) {
					mDailog.setMessage(R.string.loading);
					mDailog.show();
				}
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				if (mDailog.isShowing())
					mDailog.dismiss();
				response = JsonUtil.toBean(info.result,
						GetHolderDetailResponse.class);
				Log.d(TAG, "-------------" + info.result);
				// On a success flag the reply rebuilds currentHolder, rewrites the cache record,
				// updates the database row and refreshes the name, reminder box, scene label and
				// avatar.
				if (response.isSuccess()) {
					updateFreq = response.getObject().getFrequency();
					holderDetailBean = response.getObject();
					currentHolder = new HolderBean();
					currentHolder.setAvatar(response.getObject().getAvatar());
					currentHolder.setFrequency(response.getObject()
							.getFrequency());
					currentHolder
							.setHolderId(response.getObject().getHolderId());
					currentHolder
							.setHolderName(response.getObject().getName());
					currentHolder.setMonitorId(response.getObject()
							.getMonitorId());
					currentHolder.setAduiotype(response.getObject()
							.getAduiotype());
					currentHolder.setSex(response.getObject().getGender());
					currentHolder.setHeight(response.getObject().getHeight());
					currentHolder.setWeight(response.getObject().getWeight());
					currentHolder.setGrade(response.getObject().getGrade());
					currentHolder.setFrequency(updateFreq);
					currentHolder.setChannelSms(response.getObject()
							.getChannelSms());
					String mSex = response.getObject().getGender();
					// An existing record is replaced in place; the fields are built without the id
					// prefix because isUpdateContainHolderId adds it.
					if (isContainHolderId(spf.getString("detail", ""), holderId)) {
						String detail = response.getObject().getAvatar() + ","
								+ response.getObject().getName() + ","
								+ response.getObject().getBirthday() + ","
								+ response.getObject().getSim() + ","
								+ response.getObject().isAdmin() + ","
								+ response.getObject().getFrequency() + ","
								+ response.getObject().getIsPlayswitch() + ","
								+ response.getObject().getMonitorId() + ","
								+ response.getObject().getImei() + ","
								+ response.getObject().getGender() + ","
								+ response.getObject().getHeight() + ","
								+ response.getObject().getWeight() + ","
								+ response.getObject().getGrade() + ","
								+ response.getObject().getIsMoveRemind() + ","
								+ response.getObject().getRelation() + ","
								+ response.getObject().getAduiotype() + ","
								+ response.getObject().getChannelSms();
						isUpdateContainHolderId(spf.getString("detail", ""),
								holderId, detail);
					} else {
						// With an empty cache the record starts the string; otherwise it is
						// appended after a ';'.
						if (spf.getString("detail", "").equals("")) {
							String detail = holderId + ":"
									+ response.getObject().getAvatar() + ","
									+ response.getObject().getName() + ","
									+ response.getObject().getBirthday() + ","
									+ response.getObject().getSim() + ","
									+ response.getObject().isAdmin() + ","
									+ response.getObject().getFrequency() + ","
									+ response.getObject().getIsPlayswitch()
									+ "," + response.getObject().getMonitorId()
									+ "," + response.getObject().getImei()
									+ "," + response.getObject().getGender()
									+ "," + response.getObject().getHeight()
									+ "," + response.getObject().getWeight()
									+ "," + response.getObject().getGrade()
									+ ","
									+ response.getObject().getIsMoveRemind()
									+ ","
									+ response.getObject().getRelation() + ","
									+ response.getObject().getAduiotype()
									+ ","
									+ response.getObject().getChannelSms();
							editor.putString("detail", detail);
							editor.commit();
						} else {
							String detail = spf.getString("detail", "") + ";"
									+ holderId
									+ ":"
									+ response.getObject().getAvatar()
									+ ","
									+ response.getObject().getName()
									+ ","
									+ response.getObject().getBirthday()
									+ ","
									+ response.getObject().getSim()
									+ ","
									+ response.getObject().isAdmin()
									+ ","
									+ response.getObject().getFrequency()
									+ ","
									+ response.getObject().getIsPlayswitch()
									+ "," + response.getObject().getMonitorId()
									+ "," + response.getObject().getImei()
									+ "," + response.getObject().getGender()
									+ "," + response.getObject().getHeight()
									+ "," + response.getObject().getWeight()
									+ "," + response.getObject().getGrade()
									+ ","
									+ response.getObject().getIsMoveRemind()
									+ ","
									+ response.getObject().getRelation() + ","
									+ response.getObject().getAduiotype()
									+ ","
									+ response.getObject().getChannelSms();
							editor.putString("detail", detail);
							editor.commit();
						}

					}
					if (response.getObject().getAduiotype() != null) {
						if (response.getObject().getAduiotype().equals("3")) {
							tv_scene_mode.setText(sceneItems[2]);
						} else if (response.getObject().getAduiotype()
								.equals("2")) {
							tv_scene_mode.setText(sceneItems[1]);
						} else {
							tv_scene_mode.setText(sceneItems[0]);
						}
					} else {
						tv_scene_mode.setText(sceneItems[0]);
					}
					DBAdapter db = new DBAdapter(MyDetailActivity.this);
					db.open();
					// Non-admins take the server avatar into their database row.
					if (!isAdmin)
						db.updateCurrentHolderAvatar(response.getObject()
								.getHolderId() + "", response.getObject()
								.getAvatar());
					HolderBean dbHolder = db.getHolderById(response.getObject()
							.getHolderId() + "");
					currentHolder.setSelect(dbHolder.getSelect());
					currentHolder.setSim(response.getObject().getSim());
					mSim = response.getObject().getSim();
					currentHolder.setIsAdmin(response.getObject().isAdmin() ? 1
							: 0);
					currentHolder.setIsMoveRemind(response.getObject()
							.getIsMoveRemind());
					currentHolder.setDevicetype(deviceType);

					// && binds tighter than ||, so the row is rewritten when both names are set
					// and differ, or when the stored frequency differs from the reply's.
					if (response.getObject().getName() != null
							&& dbHolder.getHolderName() != null
							&& !dbHolder.getHolderName().equals(
									response.getObject().getName())
							|| dbHolder.getFrequency() != updateFreq) {
						db.updateHolder(currentHolder);
					}
					db.close();

					// From here the server's admin flag decides the permission checks.
					isAdmin = response.getObject().isAdmin();
					imei = response.getObject().getImei();
					et_name.setText(response.getObject().getName());
					if (response.getObject().getIsMoveRemind() != null
							&& response.getObject().getIsMoveRemind()
									.equals("true")) {
						cb_play_switch.setChecked(true);
					} else {
						cb_play_switch.setChecked(false);
					}
					// The server avatar is drawn only while no local photo has been picked.
					if (mCurrentPhotoPath == null)
						CommonUtils.setUserHead(response.getObject()
								.getAvatar(), avatar, false,
								MyDetailActivity.this, response.getObject()
										.getHolderId(), response.getObject()
										.getGender());

				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (mDailog.isShowing())
					mDailog.dismiss();
				ToastUtil.toastShort(MyDetailActivity.this, "加载宝贝信息失败");
			}

		}, request);
	}

	/**
	 * Matches the text before the first ':' of each ';'-separated record, e.g. "7:a,b;12:c,d" with
	 * 12 gives true; an empty cache gives false.
	 */
	private boolean isContainHolderId(String detail, long holderid) {
		if (!detail.equals("")) {
			String[] holderids = detail.split(";");
			for (int i = 0; i < holderids.length; i++) {
				String[] holder = holderids[i].split(":");
				if (holder.length > 0) {
					if (holder[0].equals(holderid + ""))
						return true;
				}

			}
		} else
			return false;
		return false;
	}

	/**
	 * Returns the text after the first ':' of the matching record, or null when none matches.
	 */
	private String getContainHolderId(String detail, long holderid) {
		if (!detail.equals("")) {
			String[] holderids = detail.split(";");
			for (int i = 0; i < holderids.length; i++) {
				// The limit of 2 keeps later colons inside the value, e.g. "12:a:b,c" gives
				// "a:b,c".
				String[] holder = holderids[i].split(":", 2);
				if (holder.length > 1) {
					if (holder[0].equals(holderid + ""))
						return holder[1];
				}

			}
		} else
			return null;
		return null;
	}

	/**
	 * Rebuilds the cache with the record for holderid replaced and all other records kept in
	 * order, e.g. "7:x;12:y" with 12 and "z" becomes "7:x;12:z"; an empty cache writes nothing.
	 */
	private void isUpdateContainHolderId(String detail, long holderid,
			String nowItems) {
		String nowDetails = "";
		if (!detail.equals("")) {
			String[] holderids = detail.split(";");
			for (int i = 0; i < holderids.length; i++) {
				String items = holderids[i];
				String[] holder = holderids[i].split(":");
				if (holder.length > 0) {
					if (holder[0].equals(holderid + ""))
						items = holder[0] + ":" + nowItems;
				}
				if (i == 0) {
					nowDetails = items;
				} else {
					nowDetails = nowDetails + ";" + items;
				}

			}
			editor.putString("detail", nowDetails);
			editor.commit();
		} else
			return;
	}

	@SuppressLint("NewApi")
	private void showEditDialog(final TextView textView) {
		final EditText editTextName = new EditText(this);
		editTextName.setPadding(10, 10, 10, 10);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(editTextName)
				.setNegativeButton(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								if (!editTextName.getText().toString().trim()
										.equals("")) {
									textView.setText(editTextName.getText()
											.toString());
								}
								dialog.dismiss();
							}
						}).create().show();
	}

	@SuppressWarnings("deprecation")
	private void showStartTimeDialog(final TextView textView) {
		Calendar c = Calendar.getInstance();
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				String month = String.valueOf(monthOfYear);
				if (monthOfYear < 10)
					month = String.format("0%d", monthOfYear + 1);
				if (monthOfYear + 1 >= 10)
					month = String.format("%d", monthOfYear + 1);
				String day = String.valueOf(dayOfMonth);
				if (dayOfMonth < 10)
					day = String.format("0%d", dayOfMonth);
				textView.setText(String.format("%d-%s-%s", year, month, day));

			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE))
				.show();

	}

	@Override
	public void onLoading(long total, long current, int apiInt, Object tag) {

	}

	@Override
	public void onStart(int apiInt, Object tag) {

	}

	@Override
	public void onFailure(int error, int apiInt, Object tag) {
		// Any failed SWHttpApi call closes both progress dialogs.
		hud.dismiss();
		if (mDailog != null) {
			mDailog.dismiss();
		}
	}

	@Override
	public void onSuccess(Object result, int apiInt, Object tag) {
		if (mDailog != null) {
			mDailog.dismiss();
		}
		ReturnBean<Object> returnBean = (ReturnBean<Object>) result;
		// A code of "1" marks success; any other code shows the server message.
		if ("1".equals(returnBean.getCode())) {
			// Branches by apiInt: 1012 frequency saved, 1022 tracking code received, 3013 movement
			// reminder, 3015 scene mode, 3014 quiet hours, and any other value stores updateFreq
			// on the App holder.
			if (apiInt == 1012) {
				// 设置定位频率
				DBAdapter db = new DBAdapter(MyDetailActivity.this);
				db.open();
				// Falls back to the holder from App when currentHolder has not been built.
				if (currentHolder == null)
					currentHolder = bean;
				currentHolder.setFrequency(updateFreq);
				db.updateFreHolder(currentHolder, updateFreq);
				db.close();
				Toast.makeText(
						MyDetailActivity.this,
						getResources().getString(R.string.sos_set_succeed),
						Toast.LENGTH_SHORT).show();
			} else if (apiInt == 1022) {
				// 获取追踪模式验证码
				HolderBean bean = App.getHolder(MyDetailActivity.this);
				// The local bean hides the field; the code from the reply is texted to the device
				// SIM together with the user's mobile number, and nothing is sent when the SIM is
				// empty.
				SWHttpApi.setFrequency(callBack, bean.getHolderId() + "",
						bean.getMonitorId() + "", 3);
				updateFreq = 3;
				String capsulePhone = bean.getSim();
				String code = returnBean.getObject().toString();
				if (!capsulePhone.equals(""))
					CommonUtils.sendSMS(capsulePhone, code
							+ ",u_sms_tracking,"
							+ App.getUser(MyDetailActivity.this).getMobile(),
							MyDetailActivity.this, bean.getChannelSms(),
							"设置定位频率");
			} else if (apiInt == 3013) {
				// 移动提醒
				if (!isChecBox)
					cb_play_switch.setChecked(!cb_play_switch.isChecked());
				// A row tap left the box unchanged until this reply, so the line above flips it to
				// the sent state; a tap on the box itself had already changed it.
				Toast.makeText(MyDetailActivity.this,
						getResources().getString(R.string.sos_set_succeed),
						Toast.LENGTH_SHORT).show();
			} else if (apiInt == 3015) {
				// 情景模式

				editor.putString("detail", "");
				// Clearing the cache makes the next load fetch the new scene type from the server.
				editor.commit();
				// Shows the label at the index chosen in ShowModeDialog.
				tv_scene_mode.setText(sceneItems[aduioType]);
			} else if (apiInt == 3014) {
				// 免打扰时段
				String isStaticOpenLocal = "false";
				// The switch state at reply time decides the "true" or "false" stored with the
				// current sTime and eTime.
				if (ck_open_switch.isChecked()) {
					isStaticOpenLocal = "true";
				} else {
					isStaticOpenLocal = "false";
				}
				DBAdapter db = new DBAdapter(MyDetailActivity.this);
				db.open();
				db.updateCurrentHolderStaticOpen(isStaticOpenLocal, sTime, eTime,
						sqlbean);
				db.close();
				Toast.makeText(MyDetailActivity.this,
						getResources().getString(R.string.sos_set_succeed),
						Toast.LENGTH_SHORT).show();
			} else {
				DBAdapter db = new DBAdapter(MyDetailActivity.this);
				db.open();
				HolderBean holder = App.getHolder(this);
				holder.setFrequency(updateFreq);
				db.updateHolder(holder);
				db.close();
				// Broadcasts flag 4 with the new frequency under "fre".
				Intent intent = new Intent("android.home.location.record");
				intent.putExtra("flag", 4);
				intent.putExtra("fre", updateFreq);
				sendBroadcast(intent);
				Toast.makeText(MyDetailActivity.this,
						getResources().getString(R.string.sos_set_succeed),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			if (apiInt == 3014 && !isStaticTime) {
				// A rejected switch change puts the switch and the time row back.
				ck_open_switch.setChecked(!ck_open_switch.isChecked());
					
					if (ck_open_switch.isChecked()) {
						ll_dtime.setVisibility(View.VISIBLE);
					} else {
						ll_dtime.setVisibility(View.GONE);
					}
			}
			// The server's own message is shown for a rejected request.
			Toast.makeText(MyDetailActivity.this, returnBean.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
		// hud, used by the frequency requests, is dismissed after every reply.
		hud.dismiss();
	}

}
