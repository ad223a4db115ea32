/*
 * Binds security-zone rows to list items and lets admins switch a zone on or off from a checkbox.
 * A tap on the checkbox shows a progress dialog and sends the opposite open flag to the server,
 * with this adapter as the callback. On success the adapter toasts if the code is "1", asks the
 * owning activity to reload its list, and closes the dialog. On failure it only closes the dialog.
 * The dialog lives in one field that each tap replaces, so the callbacks close whichever dialog
 * the latest tap opened.
 */
package com.brasavel.capsule.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.json.HolderBean;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.bean.json.SecurityZoneBean;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.ui.SecurityZoneListActivity;
import com.brasavel.capsule.ui.widget.ZProgressHUD;
import com.brasavel.capsule.utils.App;

import java.util.List;

public class SecurityZoneListAdapter extends BaseAdapter implements BaseApi.Callback {

	private LayoutInflater inflater;

	private List<SecurityZoneBean> list;
	private Context context;
	private ZProgressHUD hud;
	private BaseApi.Callback callBack;
	SecurityZoneListActivity parent;

	public SecurityZoneListAdapter(Context context, List<SecurityZoneBean> list,SecurityZoneListActivity parent) {
		this.list = list;
		this.parent=parent;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context=context;
		// Kept so the anonymous click listener can pass the adapter itself as the request
		// callback.
		this.callBack=this;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.ac_security_zone_list_item, null);
		}
		// The holder is stored as the row's tag, so a recycled row reuses its looked-up views
		// instead of calling findViewById again.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.security_item_name);
			holder.address = (TextView) convertView
					.findViewById(R.id.security_item_address);
			holder.relation = (TextView) convertView
					.findViewById(R.id.security_item_relation);
			holder.radius = (TextView) convertView
					.findViewById(R.id.security_item_radius);
			holder.head = (ImageView) convertView
					.findViewById(R.id.security_user_head_image);
			holder.check=(CheckBox)convertView.findViewById(R.id.item_check);
			
			convertView.setTag(holder);
		}
		final SecurityZoneBean item = list.get(position);
		holder.name.setText(item.getAddress());
		holder.address.setText(item.getAddress());
		holder.relation.setText(item.getStartHours()+"--"+item.getEndHours());
		holder.radius.setText(item.getRailName());
		final String barrierId=item.getBarrierId();
		// The checked state comes only from the item's flag. A tap does not change the item
		// itself, so the row shows the server's value once the parent reloads the list.
		holder.check.setChecked(item.getOpen()==1);
		final HolderBean bean= App.getHolder(context);
		
		// The listener is set again on every bind, so a recycled row's checkbox acts on the item
		// now in that row, not an earlier one.
		holder.check.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				hud=new ZProgressHUD(context);
				hud.setMessage(R.string.sos_seting);
				hud.show();
				// Sends the opposite of the current flag. An item with open 0 sends 1, and any
				// other value sends 0.
				int open=0;
				if(item.getOpen()==0){
					open=1;
				}
				String holderId=bean.getHolderId()+"";
				//添加/修改安全区操作
				SWHttpApi.operateSecurityZone(callBack, holderId, barrierId, open);
			}
		});
		// Only admins see the checkbox. Other users cannot toggle zones from this list.
		if(bean.getIsAdmin()==1){
			holder.check.setVisibility(View.VISIBLE);
		}else {
			holder.check.setVisibility(View.GONE);
		}
		holder.head.setImageResource((item.getOpen()==1)?R.drawable.security_item_icon:R.drawable.security_item_icon_close);
		return convertView;
	}

	class ViewHolder {
		public TextView name = null;
		public ImageView head = null;
		public TextView address = null;
		public TextView relation = null;
		public TextView radius = null;
		public CheckBox check=null;

	}

	@Override
	public void onLoading(long total, long current, int apiInt, Object tag) {
		
	}

	@Override
	public void onStart(int apiInt, Object tag) {
		
	}

	@Override
	public void onFailure(int error, int apiInt, Object tag) {
		hud.dismiss();
		
	}

	@Override
	public void onSuccess(Object result, int apiInt, Object tag) {
		ReturnBean re=(ReturnBean)result;
		// The toast appears only for code "1", but the list reloads and the dialog closes whatever
		// the code is.
		if("1".equals(re.getCode())){
			Toast.makeText(context, R.string.sos_set_succeed, Toast.LENGTH_SHORT).show();
		}
		parent.getListData(true);
		hud.dismiss();
		
	}

}
