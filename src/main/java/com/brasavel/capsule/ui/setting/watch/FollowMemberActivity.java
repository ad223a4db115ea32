/*
 * Lists the people following one holder and lets an admin invite new followers or remove existing
 * ones. onCreate reads the HolderBean, picks a layout with or without the add button by admin
 * flag, and requests the member list. Replies arrive in onApiResult, which either rebuilds the
 * adapter from the fetched list or drops the row recorded in flage after a removal. A long press
 * records the row and opens the confirm dialog, and the dialog's right button sends the removal
 * for that row. Returning from the invite screen with RESULT_OK fetches the list again.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderMembersDto;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.CustomAlertDialog;
import com.brasavel.widget.ProgressHUD;

import java.util.List;

public class FollowMemberActivity extends BaseActivity implements
		View.OnClickListener {

	public static final int[] HEAD_ICONS = new int[] {
			R.drawable.sos_family_head_0, R.drawable.sos_family_head_1,
			R.drawable.sos_family_head_2, R.drawable.sos_family_head_3,
			R.drawable.sos_family_head_4 };

	@ViewInject(R.id.follow_member_listview)
	private ListView listView;
	private CustomAlertDialog deleteDialog;
	/**
	 * Holder id from the intent. It stays 0 when no holder was passed, which blocks the refresh in
	 * onActivityResult and the recording of flage.
	 */
	private long holdeId = 0;
	/**
	 * Id of the logged-in user, 0 when App.getUser returns null. The removal request is sent only
	 * when this is nonzero.
	 */
	private int id = 0;

	private HolderBean mHolder = null;
	private FollowMemberAdapter adapter = null;
	private List<HolderMembersDto> members = null;
	/**
	 * Position of the row chosen for removal. It is read both when the request is sent and when
	 * its success reply removes the row.
	 */
	private int flage;
    /**
     * True when the holder's device type is "2"; forwarded to the invite screen as the isbabyw
     * extra.
     */
    private boolean isBabywei ;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHolder = (HolderBean) getIntent().getSerializableExtra("holderBean");
		if (mHolder != null) {
		    isBabywei = mHolder.getDevicetype().equals("2");
			if (mHolder.getIsAdmin() == 1) {
				setContentViewWithRightImg(R.layout.ac_follow_member,
						R.string.family_members,
						R.drawable.security_zone_add_icon, this);
				ViewUtils.inject(this);
			} else {
				setContentView(R.layout.ac_follow_member,
						R.string.family_members, true);
				ViewUtils.inject(this);
			}
			holdeId = mHolder.getHolderId();
			// listView has no adapter until this list reply reaches onApiResult.
			SWHttpApi.getFollowMember(this, String.valueOf(holdeId));
		}
		User user = App.getUser(this);
		if (user != null) {
			id = user.getId();
		}
	}

	private void showDialog(String user, String nickname, final long holderId) {
		// The dialog is built once and reused. Its button reads flage at click time, so it acts on
		// the row most recently recorded there.
		if (deleteDialog == null) {
			deleteDialog = new CustomAlertDialog(this) {
				@Override
				public void onRightBtnClick() {
					if (id != 0) {
						SWHttpApi.admincancelAttention(FollowMemberActivity.this,
								holderId, members.get(flage).getMobile(), id);
					}
					deleteDialog.dismiss();
				}
			};
		}
		
		// The string's placeholders are filled with the reformatted mobile number and then the
		// nickname.
		String message =  String.format(getString(R.string.member_cancel_attention),CommonUtils.respaceJtoA(user),nickname);

		deleteDialog.setCusTitle(R.string.cancel_focused).setMsg(message)
				.setLeftBtnText(R.string.cancel)
				.setRightBtnText(R.string.sos_number_delete);
		deleteDialog.show();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_abs_btn_right:
			Intent addintent = new Intent(this, InviteFollowActivity.class);
			addintent.putExtra("isbabyw", isBabywei);
			// Request code 2. onActivityResult also accepts 3 and 4 for the same refresh.
			startActivityForResult(addintent, 2);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK leads anywhere. Any other result code, such as a cancel, leaves the list
		// as it is.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 2:
			case 3:
			case 4:
				if (holdeId != 0) {
					SWHttpApi.getFollowMember(FollowMemberActivity.this,
							String.valueOf(holdeId));
				}
				break;
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onStart(ApiEnum apiInt, Object tag) {
		switch (apiInt) {
		case DEL_ATTENTION:
			ProgressHUD.showProgress(this, R.string.canceling);
			break;
		default:
			ProgressHUD.showProgress(this, R.string.loading);
			break;
		}
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	public void onApiResult(boolean success, String msg, ApiEnum apiInt,
			ReturnBean<?> result, Object tag) {
		// Replies that arrive after the activity starts finishing, or when no holder was given,
		// are dropped.
		if (this.isFinishing() || mHolder == null)
			return;

		if (success) {
			ProgressHUD.dismissProgress(this);
			// A successful removal drops the row locally instead of refetching. The bounds check
			// keeps a stale flage from throwing.
			if (apiInt == ApiEnum.DEL_ATTENTION) {
				if (adapter != null && members != null
						&& flage < members.size()) {
					members.remove(flage);
					adapter.notifyDataSetChanged();
				}
			} else {
				// Every other successful reply is treated as the member list. A fresh adapter is
				// set, and only admins get long-press removal.
				members = (List<HolderMembersDto>) result.getObject();
				adapter = new FollowMemberAdapter(this);
				listView.setAdapter(adapter);
				if (mHolder.getIsAdmin() == 1) {
					listView.setOnItemLongClickListener(adapter);
				}
			}
		} else {
			if (apiInt == ApiEnum.DEL_ATTENTION) {
				ProgressHUD.dismissProgress(this, false, R.string.scsb);
				Log.i("test", "msg:" + msg);
			} else {
				ProgressHUD.dismissProgress(this, false,
						R.string.unknown_network_error);
			}
		}
	}

	public class FollowMemberAdapter extends BaseAdapter implements
			AdapterView.OnItemLongClickListener {

		private LayoutInflater inflater = null;
		private Context context = null;

	
		public FollowMemberAdapter(Context context) {
			super();
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context = context;
		}

		public int getCount() {
			return members.size();
		}

		public Object getItem(int position) {
			return members.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convetView, ViewGroup parent) {
			// Rows are recycled: an inflated view keeps its ViewHolder in the tag, so the
			// findViewById lookups run once per view.
			if (convetView == null) {
				convetView = inflater.inflate(
						R.layout.ac_follow_member_list_item, parent, false);
			}

			ViewHolder holder = (ViewHolder) convetView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.name = (TextView) convetView.findViewById(R.id.item_name);
				holder.sign = (TextView) convetView
						.findViewById(R.id.item_phone);
				holder.admin = (TextView) convetView
						.findViewById(R.id.tv_admin);
				holder.head = (ImageView) convetView
						.findViewById(R.id.user_head_image);
				convetView.setTag(holder);
			}

			HolderMembersDto item = members.get(position);
			
			holder.name.setText(item.getNickName());
			holder.sign.setText(CommonUtils.respaceJtoA(item.getMobile()));
			
			// isAdmin is a string here. The admin label shows only for "1", and null counts as not
			// admin.
			if (item.getIsAdmin()!=null&&item.getIsAdmin().equals("1")) {
				holder.admin.setVisibility(View.VISIBLE);
			}else {
				holder.admin.setVisibility(View.GONE);
			}
			
			// relation is parsed with 4 passed as the fallback argument. Values above 4 use the
			// last icon, e.g. 7 shows index 4.
			int relation = StringUtil.toInt(item.getRelation(), 4);
			if (relation <= 4) {
				holder.head.setImageResource(RelationActivity.HEAD_ICONS[relation]);
			} else {
				holder.head.setImageResource(RelationActivity.HEAD_ICONS[4]);
			}

			return convetView;
		}

		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Row 0 cannot be removed; a toast is shown instead.
			if (position == 0) {
				ToastUtil.show(FollowMemberActivity.this,
						R.string.sos_number_delete_self);
			} else {

				HolderMembersDto data = members.get(position);
				Log.i("test", "members" + members);
				if (data != null) {
					// flage is updated only for a known holder. Otherwise the dialog still opens,
					// but it works with the earlier position.
					if (holdeId != 0) {
						flage = position;
					}
					showDialog(data.getMobile(), data.getNickName(), holdeId);
				}
			}
			// Returning true consumes the long press.
			return true;
		}

		class ViewHolder {
			public TextView admin ;
			public TextView name = null;
			public ImageView head = null;
			public TextView sign = null;
		}
	}

}
