/*
 * Shows a list of HolderBean entries in a full-width popup that drops down under an anchor view
 * and reports item taps to a caller-supplied listener. create must run before showAtLocation,
 * because it builds the PopupWindow that showAtLocation uses. The inner adapter renders each row
 * through HolderBean.showHeadOnImageView. The popup carries a tag and a lazily made ContentValues,
 * so the click listener, which receives the PopupMenu itself, can read caller data stored on the
 * menu and call dismiss.
 */
package com.brasavel.widget;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.json.HolderBean;

import java.util.List;

public class PopupMenu {

	/**
	 * Null until create runs; dismiss checks for null, but showAtLocation does not.
	 */
	private PopupWindow popupWindow;
	private OnMenuItemClickListener onMenuItemClickListener;
	/**
	 * Created on first getContentValues call and then reused, so values put there stay until the
	 * menu object is dropped.
	 */
	private ContentValues contentValues;
	private Object tag;
	private Context context;

	public PopupMenu(Context ctx) {
		this.context = ctx;
	}

	/**
	 * Each call builds a new content view, adapter and PopupWindow and replaces the previous
	 * listener, so calling it twice leaves the first window unreachable through this object.
	 */
	public void create(List<HolderBean> lists,final OnMenuItemClickListener responseListener) {
		onMenuItemClickListener = responseListener;

		View contentView = LayoutInflater.from(context).inflate(R.layout.popup_menu,null);
		ListView listView = (ListView) contentView.findViewById(R.id.popup_menu_listview);
		HolderCapsuleAdapter adapter = new HolderCapsuleAdapter(context,lists);
		listView.setAdapter(adapter);
		listView.setDividerHeight(1);
		// Item taps do not close the popup by themselves; the listener gets this menu so it can
		// call dismiss.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (onMenuItemClickListener != null) {
					onMenuItemClickListener.onClick(PopupMenu.this, parent, view, position, id);
				}
			}
		});
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
		popupWindow.setAnimationStyle(R.style.menu_anim);
		popupWindow.setFocusable(true);
		//outside touchable for the popup menu
		popupWindow.setOutsideTouchable(true);
		// Force Android to process outside touch events
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		// Touches on the content view itself that no child consumes, such as padding around the
		// list, close the popup; returning true marks them as handled.
		popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();// 窗口消失
				}
				return true;
			}
		});
	}

	public void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Opens the popup below parent, shifted by x and y, through showAsDropDown.
	 */
	public void showAtLocation(View parent, int gravity, int x, int y) {
		popupWindow.showAsDropDown(parent,x,y);
		popupWindow.update();
	}

	public interface OnMenuItemClickListener {

		void onClick(PopupMenu menu, AdapterView<?> parent, View view, int position, long id);
	}

	/**
	 * Adapter over the caller's list without copying it, so later changes to that list show up on
	 * the next layout pass.
	 */
	class HolderCapsuleAdapter extends BaseAdapter {
		private List<HolderBean> listMap;
		private LayoutInflater inflater;

		public HolderCapsuleAdapter(Context mContext, List<HolderBean> listMap) {
			this.listMap = listMap;
			this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return this.listMap.size();
		}

		public Object getItem(int position) {
			return this.listMap.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			HolderBean item = this.listMap.get(position);

			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.holder_capsule_item,null);
			}
			// The ViewHolder is cached in the row's tag, so findViewById runs once per inflated
			// row, not once per bind.
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.ivHead = (ImageView) convertView.findViewById(R.id.capsule_item_head);
				holder.ivHead1 = (ImageView) convertView.findViewById(R.id.capsule_item_head1);
				convertView.setTag(holder);
			}
			// Row 0 shows ivHead and every other row shows ivHead1; both visibilities are set on
			// each bind because a recycled row may come from the other case.
			ImageView head = null;
			if (position == 0) {
				holder.ivHead1.setVisibility(View.GONE);
				holder.ivHead.setVisibility(View.VISIBLE);
				head = holder.ivHead;
			} else {
				holder.ivHead1.setVisibility(View.VISIBLE);
				holder.ivHead.setVisibility(View.GONE);
				head = holder.ivHead1;
			}
			item.showHeadOnImageView(context,head);
			return convertView;
		}

		public class ViewHolder {
			public ImageView ivHead = null;
			public ImageView ivHead1 = null;
		}

	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	/**
	 * Creates the instance only when first asked for, so menus that never use it allocate nothing.
	 */
	public ContentValues getContentValues() {
		if (contentValues == null)
			contentValues = new ContentValues();
		return contentValues;
	}
}
