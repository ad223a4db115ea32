/*
 * Shows and edits the current holder's list of SOS numbers. On create, JieXi fills the list from a
 * per-holder SharedPreferences JSON cache, and the activity may then ask the server for the list.
 * Every server reply arrives in onSuccess. The reply tagged 3009 is taken as the list: it replaces
 * listbean, rewrites the cache and rebuilds SOSAdapter. Any other successful reply triggers a list
 * reload. Admins tap a row to open a dialog whose SosOnClickListener sets slot 1 or 2, deletes the
 * number or cancels an attention. The fields listbean, bean, phonenumber and index are shared
 * between the dialogs, the listeners and the callbacks.
 */
package com.brasavel.capsule.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.MyBaseActivity;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.bean.json.HolderBean;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.bean.json.SOSNumberBean;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.ui.setting.watch.InviteFollowActivity;
import com.brasavel.capsule.ui.widget.LocationFrequenyDialog;
import com.brasavel.widget.MessageDialog;
import com.brasavel.capsule.ui.widget.ZProgressHUD;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理紧急联系人
 */
public class SOSActivity extends MyBaseActivity implements BaseApi.Callback {

	/**
	 * Request codes for SOSAddActivity and InviteFollowActivity; onActivityResult reloads the list
	 * for either one when the result is RESULT_OK.
	 */
	public final static int AddRequestCode = 2;
	public final static int Attention = 3;

	@ViewInject(R.id.tv_message)
	private TextView tv_message;

	@ViewInject(R.id.ib_add_number)
	private ImageButton ib_add_number;

	@ViewInject(R.id.lv_soslist)
	private ListView lv_soslist;

	/**
	 * Rebuilt on every list update and reads listbean directly, so listbean must be non-null while
	 * the adapter is attached.
	 */
	SOSAdapter adapter;
	private BaseApi.Callback callBack;

	private String mPhoneOne = null;
	private String mPhoneTwo = null;
	private String mPhoneThree = null;

	/**
	 * Spinner shown while the list loads; it is dismissed in onFailure, at the end of onSuccess
	 * and in onDestroy.
	 */
	private ZProgressHUD mDailog = null;

	/**
	 * Holder loaded once in onCreate; its id keys the cache and every request, and its admin flag
	 * gates editing.
	 */
	HolderBean bean = null;

	/**
	 * Backing list of the adapter; it stays null until the cache or the server supplies one.
	 */
	List<SOSNumberBean> listbean;

	/**
	 * Row-action dialog built by setSOSnumber; SosOnClickListener dismisses it before running any
	 * action.
	 */
	LocationFrequenyDialog dialong;

	/**
	 * Add-choice dialog built by addSOSnumber; onClickListener dismisses it after starting the
	 * next screen.
	 */
	LocationFrequenyDialog adddialong;

	/**
	 * Number of the row last opened in setSOSnumber; showDialog's cancel request and the SMS sent
	 * after a slot change both read it.
	 */
	String phonenumber;
	MessageDialog dialog;

	/**
	 * Slot chosen in SosOnClickListener, "1" or "2"; the 3008 reply reads it later to build the
	 * SMS text.
	 */
	String index;
	/**
	 * Spinner for the cancel-attention request; only showDialog creates it, hence the null checks
	 * before each dismiss.
	 */
	ZProgressHUD hud;

	/**
	 * Handles the two options of the add dialog; addSOSnumber sets adddialong before these views
	 * can be clicked.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_add_sos:
				Intent addintent = new Intent(SOSActivity.this,
						SOSAddActivity.class);
				startActivityForResult(addintent, AddRequestCode);
				adddialong.dismiss();
				break;
			case R.id.ll_yaoqing:
				Intent followintent = new Intent(SOSActivity.this,
						InviteFollowActivity.class);
				startActivityForResult(followintent, Attention);
				adddialong.dismiss();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_sos);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		mDailog = new ZProgressHUD(this);
		callBack = this;

		bean = App.getHolder(SOSActivity.this);

		tv_message.setVisibility(View.GONE);

		// Only admins (isAdmin 1) see the add button; a non-admin who taps a row gets a toast
		// instead of the row dialog.
		if (bean.getIsAdmin() == 1) {
			ib_add_number.setVisibility(View.VISIBLE);
		} else {
			ib_add_number.setVisibility(View.GONE);
		}

		// The cached list is shown first, so rows appear without waiting for the network.
		String cashjson = getSp();

		JieXi(cashjson);

		// The server is asked only when SOSNumberBean.getFromSP returns an empty string for this
		// holder. The spinner is shown only when there is also no cached list, so cached rows stay
		// visible during the refresh.
		if (SOSNumberBean.getFromSP(SOSActivity.this,
				bean.getHolderId() + "").equals("")) {
			mDailog.setMessage(R.string.loading);
			if (cashjson == null || cashjson.equals("")) {
				mDailog.show();
			}
			SWHttpApi.getSOSNumberList(SOSActivity.this, bean.getHolderId()
					+ "");
		}

		lv_soslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				if (bean.getIsAdmin() == 1) {
					// This local bean shadows the holder field; it is the tapped number.
					SOSNumberBean bean = listbean.get(position);
					setSOSnumber(bean.getName(), bean.getMobile(),
							bean.getFamilyNumberId() + "", bean.getOrigin());
				} else {
					Toast.makeText(SOSActivity.this,
							R.string.administrator_permissions,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Parses the cached array written by toJson into listbean; an empty string leaves listbean as
	 * it was. Every key is optional. familyNumberId goes through toString and parseInt, so both
	 * the quoted form toJson writes and a plain number parse, and a non-numeric id leaves the id
	 * unset. A JSONException stops parsing but keeps the rows read so far.
	 */
	private void JieXi(String cashjson) {
		if (cashjson != null && !cashjson.equals("")) {
			listbean = new ArrayList<SOSNumberBean>();

			try {
				JSONArray array = new JSONArray(cashjson);
				for (int i = 0; i < array.length(); i++) {
					SOSNumberBean bean = new SOSNumberBean();

					JSONObject object = (JSONObject) array.opt(i);

					if (object.has("familyNumberId")) {
						try {
							bean.setFamilyNumberId(Integer.parseInt(object.get(
									"familyNumberId").toString()));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					if (object.has("mobile")) {
						bean.setMobile(object.get("mobile").toString());
					}
					if (object.has("name")) {
						bean.setName(object.get("name").toString());
					}
					if (object.has("origin")) {
						bean.setOrigin(object.get("origin").toString());
					}
					if (object.has("sort")) {
						bean.setSort(object.get("sort").toString());
					}
					listbean.add(bean);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// An empty parsed array changes no views.
			if (listbean.size() > 0) {
				tv_message.setVisibility(View.GONE);
				lv_soslist.setVisibility(View.VISIBLE);
				adapter = new SOSAdapter();
				lv_soslist.setAdapter(adapter);
			}

		}

	}

	/**
	 * 取消监护时提示对话框
	 * 
	 */
	private void showDialog() {
		// Confirmation for removing a number that came from an attention (origin 2). Confirming
		// sends admincancelAttention with the holder id, the stored phonenumber and the current
		// user's id, and the reply returns through onSuccess or onFailure, where hud is closed.
		View eugenicsview = LayoutInflater.from(this).inflate(
				R.layout.cancel_attention_dialog, null);
		Button btn_sbgg = (Button) eugenicsview.findViewById(R.id.btn_sbgg);
		Button btn_add = (Button) eugenicsview.findViewById(R.id.btn_add);
		TextView tv_title = (TextView) eugenicsview.findViewById(R.id.tv_title);
		// Local view inside the dialog layout, shadowing the activity's tv_message field.
		TextView tv_message = (TextView) eugenicsview
				.findViewById(R.id.tv_message);
		tv_title.setText(R.string.cancel_focused);
		tv_message.setText(R.string.sos_attention_after);
		dialog = new MessageDialog(this, R.style.dw_dialog, eugenicsview);
		dialog.show();
		btn_add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hud = new ZProgressHUD(SOSActivity.this);
				hud.setMessage(getResources().getString(R.string.canceling));
				hud.show();
				SWHttpApi.admincancelAttention(SOSActivity.this,
						bean.getHolderId() + "", phonenumber, App
								.getUser(SOSActivity.this).getId() + "");
				dialog.dismiss();
			}
		});
		btn_sbgg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Closes the loading spinner if it is still showing when the activity is destroyed.
		mDailog.dismiss();
		super.onDestroy();
	}

	@OnClick({ R.id.ActSos_BackBtn, R.id.ib_add_number })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_add_number:
			// Adding is refused at 20 or more entries; when no list has loaded yet, the check
			// passes.
			if (listbean != null && listbean.size() >= 20) {
				Toast.makeText(SOSActivity.this, R.string.sos_list_max,
						Toast.LENGTH_SHORT).show();
				return;
			}
			addSOSnumber();
			break;
		case R.id.ActSos_BackBtn:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On RESULT_OK both request codes reload the list behind a spinner; any other result does
		// nothing.
		if (resultCode == RESULT_OK)
			switch (requestCode) {
			case AddRequestCode:
			case Attention:
				HolderBean bean = App.getHolder(SOSActivity.this);
				if (bean != null) {
					mDailog.setMessage(R.string.loading);
					mDailog.show();
					SWHttpApi.getSOSNumberList(SOSActivity.this,
							bean.getHolderId() + "");
				}
				break;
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
		// Every failed request closes both spinners and shows one generic network toast.
		mDailog.dismiss();
		if (hud != null && hud.isShowing()) {
			hud.dismiss();
		}
		Toast.makeText(SOSActivity.this, R.string.unknown_network_error,
				Toast.LENGTH_SHORT).show();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(Object object, int apiInt, Object tag) {
		@SuppressWarnings({ "rawtypes" })
		ReturnBean<Object> result = (ReturnBean) object;
		// Code "1" means success; inside each outcome, apiInt selects the branch.
		if ("1".equals(result.getCode())) {
			// The 3009 reply's object is cast to a list of SOSNumberBean, then cached and shown.
			if (3009 == apiInt) {
				listbean = (List<SOSNumberBean>) result.getObject();
				// An empty list is written to the cache too, so JieXi shows no stale rows on the
				// next start.
				if (listbean.size() == 0) {
					saveTosp(toJson(listbean));
					tv_message.setVisibility(View.VISIBLE);
					lv_soslist.setVisibility(View.GONE);
				} else {
					String cashjson = toJson(listbean);
					saveTosp(cashjson);
					tv_message.setVisibility(View.GONE);
					lv_soslist.setVisibility(View.VISIBLE);
					adapter = new SOSAdapter();
					lv_soslist.setAdapter(adapter);
				}
			} else if (3008 == apiInt) {
				// Sends an SMS to the holder's SIM built from the user's mobile, the slot in index
				// and the number in phonenumber, then reloads the list. For example, mobile 100,
				// index "1" and number 200 give "100,u_sms_phone,1@200".
				if (bean != null) {
					User user = App.getUser(SOSActivity.this);
					String messages = user.getMobile() + ",u_sms_phone,"
							+ index + "@" + phonenumber;
					CommonUtils.sendSMS(bean.getSim(), messages,
							SOSActivity.this, bean.getChannelSms(), "设置亲情号码");
				}
				mDailog.setMessage(R.string.loading);
				mDailog.show();
				SWHttpApi.getSOSNumberList(SOSActivity.this,
						bean.getHolderId() + "");
			} else {
				// Any other successful reply closes hud if it is showing and reloads the list.
				if (hud != null && hud.isShowing()) {
					hud.dismiss();
				}
				mDailog.setMessage(R.string.loading);
				mDailog.show();
				SWHttpApi.getSOSNumberList(SOSActivity.this,
						bean.getHolderId() + "");
			}
		} else {
			// A failed list reply hides the list and shows the server message in its place.
			if (3009 == apiInt) {
				tv_message.setVisibility(View.VISIBLE);
				lv_soslist.setVisibility(View.GONE);
				tv_message.setText(result.getMessage());
			} else if (3008 == apiInt) {
				Toast.makeText(SOSActivity.this, result.getMessage(),
						Toast.LENGTH_SHORT).show();
			} else {
				if (hud != null && hud.isShowing()) {
					hud.dismiss();
				}
				Toast.makeText(SOSActivity.this, result.getMessage(),
						Toast.LENGTH_SHORT).show();
			}
		}
		mDailog.dismiss();
	}

	/**
	 * Serialises the list into the cache format JieXi reads, writing every field as a quoted
	 * string. A null field becomes the text "null", which getView treats as no slot for sort.
	 * Example: id 5, mobile 123, name A, origin 3, sort 1 gives
	 * [{"familyNumberId":"5","mobile":"123","name":"A","origin":"3","sort":"1"}]; an empty list
	 * gives [].
	 */
	private String toJson(List<SOSNumberBean> bean) {
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("[");
		for (int i = 0; i < bean.size(); i++) {
			SOSNumberBean data = bean.get(i);
			sBuffer.append("{");
			sBuffer.append("\"familyNumberId\":");
			sBuffer.append("\"" + data.getFamilyNumberId() + "\"");
			sBuffer.append(",\"mobile\":");
			sBuffer.append("\"" + data.getMobile() + "\"");
			sBuffer.append(",\"name\":");
			sBuffer.append("\"" + data.getName() + "\"");
			sBuffer.append(",\"origin\":");
			sBuffer.append("\"" + data.getOrigin() + "\"");
			sBuffer.append(",\"sort\":");
			sBuffer.append("\"" + data.getSort() + "\"");
			sBuffer.append("}");
			// A comma goes only between items, never after the last one.
			if (i != bean.size() - 1) {
				sBuffer.append(",");
			}
		}
		sBuffer.append("]");
		return sBuffer.toString();
	}

	/**
	 * Opened lazily by saveTosp or getSp under the file name soslist.
	 */
	SharedPreferences sp = null;
	SharedPreferences.Editor editor;

	/**
	 * Each holder's list is kept under its own key. commit() writes synchronously.
	 */
	private void saveTosp(String cashjson) {
		if (sp == null) {
			sp = getSharedPreferences("soslist", MODE_PRIVATE);
		}
		editor = sp.edit();
		// For example, holder id 7 is stored under listitems7.
		editor.putString("listitems" + bean.getHolderId(), cashjson);
		editor.commit();
	}

	/**
	 * 读取缓存的亲情号列表
	 * 
	 * @return String
	 */
	private String getSp() {
		if (sp == null) {
			sp = getSharedPreferences("soslist", MODE_PRIVATE);
		}
		// Returns an empty string, not null, when nothing is cached for this holder.
		return sp.getString("listitems" + bean.getHolderId(), "");
	}

	/**
	 * Binds listbean to rows, recycling views through a ViewHolder kept in the view tag.
	 */
	private class SOSAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listbean.size();
		}

		@Override
		public Object getItem(int position) {
			return listbean.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable across list changes.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewgroup) {
			ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(SOSActivity.this).inflate(
						R.layout.sos_number_items, null);
				holder = new ViewHolder();
				holder.iv_isnumber = (Button) view
						.findViewById(R.id.iv_isnumber);
				holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
				holder.tv_number = (TextView) view.findViewById(R.id.tv_number);
				holder.tv_admin = (TextView) view.findViewById(R.id.tv_admin);
				holder.iv_attention = (ImageView) view
						.findViewById(R.id.iv_attention);
				holder.iv_head = (ImageView) view.findViewById(R.id.iv_head);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			SOSNumberBean bean = listbean.get(position);
			// Sort null, "null" or "0" means no slot, so the badge is INVISIBLE and still takes up
			// its space. Otherwise the badge shows the sort text, for example "1".
			if (bean.getSort() == null || bean.getSort().equals("null")
					|| bean.getSort().equals("0")) {
				holder.iv_isnumber.setVisibility(View.INVISIBLE);
			} else {
				holder.iv_isnumber.setVisibility(View.VISIBLE);
				holder.iv_isnumber.setText(bean.getSort());
			}
			// Origin "1" shows the admin label, "2" the attention icon, and anything else neither.
			// Both views are reset on every call because the row may be recycled.
			if (bean.getOrigin().equals("1")) {
				holder.tv_admin.setVisibility(View.VISIBLE);
				holder.tv_admin.setText(R.string.isadmin);
				holder.iv_attention.setVisibility(View.GONE);
			} else if (bean.getOrigin().equals("2")) {
				holder.tv_admin.setVisibility(View.GONE);
				holder.tv_admin.setText("");
				holder.iv_attention.setVisibility(View.VISIBLE);
			} else {
				holder.tv_admin.setVisibility(View.GONE);
				holder.tv_admin.setText("");
				holder.iv_attention.setVisibility(View.GONE);
			}

			// A null relation, or one other than 0 to 3, falls back to head 4.
			if (bean.getRelation() != null) {
				if (bean.getRelation().equals("0")) {
					holder.iv_head.setImageResource(R.drawable.sos_family_head_0);
				} else if (bean.getRelation().equals("1")) {
					holder.iv_head.setImageResource(R.drawable.sos_family_head_1);
				} else if (bean.getRelation().equals("2")) {
					holder.iv_head.setImageResource(R.drawable.sos_family_head_2);
				} else if (bean.getRelation().equals("3")) {
					holder.iv_head.setImageResource(R.drawable.sos_family_head_3);
				} else {
					holder.iv_head.setImageResource(R.drawable.sos_family_head_4);
				}
			} else {
				holder.iv_head.setImageResource(R.drawable.sos_family_head_4);
			}

			holder.tv_name.setText(bean.getName());
			holder.tv_number.setText(bean.getMobile());
			return view;
		}

		class ViewHolder {
			public Button iv_isnumber;
			public TextView tv_name;
			public TextView tv_number;
			public TextView tv_admin;
			private ImageView iv_attention;
			public ImageView iv_head;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 添加亲情号
	 */
	private void addSOSnumber() {
		// Shows a dialog with two choices, both handled by onClickListener: enter a number in
		// SOSAddActivity or open InviteFollowActivity.
		View contentView = getLayoutInflater().inflate(
				R.layout.sos_add_dialogview, null);
		LinearLayout ll_yaoqing = (LinearLayout) contentView
				.findViewById(R.id.ll_yaoqing);
		LinearLayout ll_add_sos = (LinearLayout) contentView
				.findViewById(R.id.ll_add_sos);
		ll_yaoqing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		ll_yaoqing.setOnClickListener(onClickListener);
		ll_add_sos.setOnClickListener(onClickListener);

		adddialong = new LocationFrequenyDialog(this, R.style.dw_dialog,
				contentView);
		adddialong.show();
	}

	/**
	 * 设置亲情号
	 */
	private void setSOSnumber(String name, String phonenumber,
			String familyNumberId, String orgin) {
		// Opens the row dialog for one number. Its three options share one listener class, given
		// sort 1, 2 or 3 plus the row's id, number and origin. The number is also stored in the
		// phonenumber field for showDialog and the SMS step.
		View contentView = getLayoutInflater().inflate(
				R.layout.sos_set_dialogview, null);
		TextView tv_name = (TextView) contentView.findViewById(R.id.tv_name);
		TextView tv_number = (TextView) contentView
				.findViewById(R.id.tv_number);
		LinearLayout ll_set_number1 = (LinearLayout) contentView
				.findViewById(R.id.ll_set_number1);
		LinearLayout ll_set_number2 = (LinearLayout) contentView
				.findViewById(R.id.ll_set_number2);
		LinearLayout ll_delete = (LinearLayout) contentView
				.findViewById(R.id.ll_delete);
		tv_name.setText(name);
		tv_number.setText(phonenumber);
		this.phonenumber = phonenumber;

		ll_set_number1.setOnClickListener(new SosOnClickListener(familyNumberId, 1,
				phonenumber, orgin));
		ll_set_number2.setOnClickListener(new SosOnClickListener(familyNumberId, 2,
				phonenumber, orgin));
		ll_delete.setOnClickListener(new SosOnClickListener(familyNumberId, 3,
				phonenumber, orgin));

		dialong = new LocationFrequenyDialog(this, R.style.dw_dialog,
				contentView);
		dialong.show();
	}

	/**
	 * Holds one row's values, so each option acts on the tapped number rather than on later
	 * changes to the shared fields.
	 */
	class SosOnClickListener implements View.OnClickListener {

		public SosOnClickListener(String familyNumberId, int sort,
				String phonenumber, String origin) {
			this.familyNumberId = familyNumberId;
			this.sort = sort;
			this.phonenumber = phonenumber;
			this.origin = origin;
		}

		String familyNumberId;
		int sort;
		String phonenumber;
		String origin;

		@Override
		public void onClick(View v) {
			if (dialong != null) {
				dialong.dismiss();
			}
			switch (v.getId()) {
			// index is set before the request so the 3008 reply can build the SMS; the request
			// sends this listener's sort, which matches index for options 1 and 2.
			case R.id.ll_set_number1:
				index = "1";
				SWHttpApi.setSOSNumberIndex(SOSActivity.this, familyNumberId,
						sort);
				break;
			case R.id.ll_set_number2:
				index = "2";
				SWHttpApi.setSOSNumberIndex(SOSActivity.this, familyNumberId,
						sort);
				break;
			// What deletion does depends on origin: "1" cannot be deleted, "2" asks to cancel the
			// attention first, and anything else is deleted at once.
			case R.id.ll_delete:
				if (origin.equals("1")) {// 本机号码
					Toast.makeText(SOSActivity.this,
							R.string.sos_number_delete_self, Toast.LENGTH_SHORT)
							.show();
				} else if (origin.equals("2")) {// 关注手环的添加的
					// No dialog is shown when no holder was loaded.
					if (bean != null) {
						showDialog();
					}
				} else {
					SWHttpApi.deleteSOSNumber(SOSActivity.this, familyNumberId);
				}
				break;
			}
		}
	}
}
