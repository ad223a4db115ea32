/*
 * Manages offline map packages through Baidu's MKOfflineMap on two pager pages: a searchable,
 * expandable list of every available city and a list of packages already on the device. The shared
 * state is mUpdateElementList and mUpdateElementMap, both rebuilt from getAllUpdateInfo by
 * updateView. updateView runs after every successful start, pause or remove, and on each download
 * progress callback, and it redraws both adapters. mOfflineMap must be created and initialised
 * before initView, because initView queries it. onDestroy pauses active downloads before
 * destroying it.
 */
package com.brasavel.capsule.ui.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.utils.PinyinUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.ClearTextWatcher;
import com.brasavel.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Implements MKOfflineMapListener so that mOfflineMap.init(this) delivers download progress to
 * onGetOfflineMapState.
 */
public class OfflineMapActivity extends BaseActivity implements
		MKOfflineMapListener {

	@ViewInject(R.id.pager_offline)
	private ViewPager offlinePager;

	@ViewInject(R.id.group_btns)
	private RadioGroup groupBtns;

	@ViewInject(R.id.allcitylist)
	private ExpandableListView allCityELV;

	/**
	 * Not injected: initView takes it from the root of the second page's layout, so that root must
	 * be a ListView or the cast fails.
	 */
	private ListView localMapLV;

	@ViewInject(R.id.et_search)
	private EditText searchET;

	@ViewInject(R.id.ib_search_clear)
	private ImageButton clearButton;

	/**
	 * Holds two pages: index 0 is the city list and index 1 is the download list. These indices
	 * are both the ViewPager positions and the radio button order.
	 */
	private View[] mViews;

	private MKOfflineMap mOfflineMap;

	private ExpandableAdapter mCityAdapter;

	private LocalMapAdapter lAdapter;

	private ViewPagerAdapter pagerAdapter;

	private ConfirmDialog mConfirmDialog;

	/**
	 * A snapshot of local packages that backs LocalMapAdapter; positions in the download list,
	 * including mCurLongClickPos, index into it. updateView, pauseDownload and isDownload each
	 * replace it with a fresh getAllUpdateInfo result.
	 */
	private List<MKOLUpdateElement> mUpdateElementList;

	/**
	 * The full, unfiltered city tree; it is the source for searching and is restored when the
	 * query is cleared.
	 */
	private List<MKOLSearchRecord> mCityList;

	/**
	 * Maps cityID to local package so that city list rows can find their download state; if
	 * cityIDs repeat, the last element wins.
	 */
	private Map<Integer, MKOLUpdateElement> mUpdateElementMap;

	/**
	 * Position of the last long-pressed download row, or -1 for none, in which case both dialog
	 * handlers do nothing.
	 */
	private int mCurLongClickPos = -1;

	/**
	 * Static but filled from resources in initView; used by setDownloadStatus and by row
	 * rendering.
	 */
	private static int COLOR_RED;
	private static int COLOR_YELLOW;
	private static int COLOR_GREY;
	private static int COLOR_BLACK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_offline, R.string.offline_map, true);
		// Binds the @ViewInject fields found in the activity layout and registers the
		// @OnRadioGroupCheckedChange handler.
		ViewUtils.inject(this);

		// Created and initialised here because initView reads getAllUpdateInfo and
		// getOfflineCityList from it.
		mOfflineMap = new MKOfflineMap();
		mOfflineMap.init(this);

		// Must exist before initView, whose final updateView call clears and refills it.
		mUpdateElementMap = new HashMap<Integer, MKOLUpdateElement>();

		initView();
		initDialog();
	}

	private void initView() {

		// Resolved first because the adapters and setDownloadStatus paint rows with these colours.
		Resources res = getResources();
		COLOR_RED = res.getColor(R.color.red);
		COLOR_YELLOW = res.getColor(R.color.main_color);
		COLOR_GREY = res.getColor(R.color.basic_content_grey);
		COLOR_BLACK = res.getColor(R.color.text_black);

		LayoutInflater inflater = getLayoutInflater();
		mViews = new View[2];

		// Inflated without a parent; the pager attaches them in instantiateItem.
		mViews[0] = inflater.inflate(R.layout.layout_offline_city_list, null);
		mViews[1] = inflater.inflate(R.layout.layout_offline_download, null);

		// A second injection binds the @ViewInject fields whose views live inside the city-list
		// page rather than in the activity layout.
		ViewUtils.inject(this, mViews[0]);
		localMapLV = (ListView) mViews[1];

		pagerAdapter = new ViewPagerAdapter();
		offlinePager.setAdapter(pagerAdapter);
		// The adapter is also the page listener, so swiping keeps the radio buttons in step.
		offlinePager.setOnPageChangeListener(pagerAdapter);

		mUpdateElementList = mOfflineMap.getAllUpdateInfo();
		// A null result becomes an empty list so that LocalMapAdapter.getCount returns 0.
		if (mUpdateElementList == null) {
			mUpdateElementList = new ArrayList<MKOLUpdateElement>();
		}
		lAdapter = new LocalMapAdapter();
		localMapLV.setAdapter(lAdapter);
		localMapLV.setOnItemClickListener(lAdapter);
		localMapLV.setOnItemLongClickListener(lAdapter);

		mCityAdapter = new ExpandableAdapter();
		allCityELV.setAdapter(mCityAdapter);
		allCityELV.setOnChildClickListener(mCityAdapter);
		allCityELV.setOnGroupClickListener(mCityAdapter);

		// Each text change is forwarded into the city adapter's filter.
		SearchWactcher wactcher = new SearchWactcher(searchET, clearButton);
		searchET.addTextChangedListener(wactcher);

		// Loaded before updateView so that, with an empty query, updateView passes the full list
		// to mCityAdapter.
		mCityList = mOfflineMap.getOfflineCityList();

		updateView();
	}

	/**
	 * The dialog's title acts as a second button: clicking it opens the map at the long-pressed
	 * package's location, while confirming removes that package. Both read mCurLongClickPos, which
	 * onItemLongClick sets.
	 */
	private void initDialog() {

		mConfirmDialog = new ConfirmDialog(OfflineMapActivity.this,
				getString(R.string.view_map),
				getString(R.string.sos_number_delete)) {

			@Override
			protected void init() {
				titleTV.setTextColor(COLOR_YELLOW);
				titleTV.setGravity(Gravity.CENTER);
				titleTV.setTextSize(20f);
				confirmBtn.setTextColor(COLOR_YELLOW);
				setCanceledOnTouchOutside(true);
			}

			@Override
			protected void onTitleClick() {
				if (mCurLongClickPos != -1) {
					MKOLUpdateElement element = mUpdateElementList
							.get(mCurLongClickPos);
					viewMap(element.geoPt);
				}
			}

			@Override
			public void onConfirm() {
				if (mCurLongClickPos != -1) {
					MKOLUpdateElement element = mUpdateElementList
							.get(mCurLongClickPos);
					LogUtils.w("element : " + element.cityName);
					removeOfflineMap(element.cityID);
				}
			}
		};
		// Without this, onTitleClick would not fire.
		mConfirmDialog.setTitleClickable(true);
	}

	/**
	 * Maps each radio button to its pager page; onPageSelected handles the reverse direction.
	 */
	@OnRadioGroupCheckedChange(R.id.group_btns)
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		switch (checkedId) {
		case R.id.btn_city_list:
			offlinePager.setCurrentItem(0);
			break;
		case R.id.btn_download_mgr:
			offlinePager.setCurrentItem(1);
			break;
		}
	}

	/**
	 * Refreshes the package list, then pauses each DOWNLOADING entry. onDestroy calls this while
	 * mOfflineMap is still alive.
	 */
	private void pauseDownload() {
		mUpdateElementList = mOfflineMap.getAllUpdateInfo();
		if (mUpdateElementList == null || mUpdateElementList.isEmpty()) {
			return;
		}
		for (MKOLUpdateElement element : mUpdateElementList) {
			if (element.status == MKOLUpdateElement.DOWNLOADING) {
				mOfflineMap.pause(element.cityID);
			}
		}
	}

	/**
	 * Refreshes the package list and returns true at the first DOWNLOADING entry; empty or null
	 * gives false. It replaces mUpdateElementList without rebuilding the map or notifying the
	 * adapters.
	 */
	private boolean isDownload() {
		mUpdateElementList = mOfflineMap.getAllUpdateInfo();
		if (mUpdateElementList == null || mUpdateElementList.isEmpty()) {
			return false;
		}

		for (MKOLUpdateElement element : mUpdateElementList) {
			if (element.status == MKOLUpdateElement.DOWNLOADING) {
				return true;
			}
		}

		return false;
	}

	private void removeOfflineMap(int cityid) {
		// -1 means no city, and nothing is done. On success updateView drops the row, then the
		// first toast shows; on failure only the second toast shows.
		if (cityid != -1) {
			if (mOfflineMap.remove(cityid)) {
				updateView();
				ToastUtil.show(this, R.string.sccg);
			} else {
				ToastUtil.show(this, R.string.scsb);
			}
		}
	}

	/**
	 * 从SD卡中导入离线地图
	 * 
	 * @param view
	 */
	@SuppressWarnings("unused")
	private void importFromSDCard(View view) {
		// importOfflineData returns the number of packages imported; zero selects the explanatory
		// message.
		int num = mOfflineMap.importOfflineData();
		String msg = "";
		if (num == 0) {
			msg = "没有导入离线包，这可能是离线包放置位置不正确，或离线包已经导入过";
		} else {
			msg = String.format("成功导入 %d 个离线包，可以在下载管理查看", num);
		}
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Rebuilds the shared state, then redraws. The map must be refilled before the city adapter
	 * redraws, because its rows read download state from the map.
	 */
	private void updateView() {
		mUpdateElementList = mOfflineMap.getAllUpdateInfo();
		if (mUpdateElementList == null) {
			mUpdateElementList = new ArrayList<MKOLUpdateElement>();
		}
		// Cleared first so that removed packages stop showing a status in the city list.
		mUpdateElementMap.clear();
		for (MKOLUpdateElement element : mUpdateElementList) {
			mUpdateElementMap.put(element.cityID, element);
		}
		lAdapter.notifyDataSetChanged();
		// Passes the full city list only while no search query is typed; otherwise the filtered
		// results are kept and just redrawn.
		if (TextUtils.isEmpty(searchET.getText())) {
			mCityAdapter.updateData(mCityList);
		} else {
			mCityAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 离线地图管理列表适配器
	 */
	private class LocalMapAdapter extends BaseAdapter implements
			OnItemClickListener, OnItemLongClickListener {

		/**
		 * This adapter has no list of its own; it reads the current mUpdateElementList on every
		 * call, so updateView's reassignment is visible after notifyDataSetChanged.
		 */
		@Override
		public int getCount() {
			return mUpdateElementList.size();
		}

		@Override
		public MKOLUpdateElement getItem(int index) {
			return mUpdateElementList.get(index);
		}

		@Override
		public long getItemId(int index) {
			// The city ID serves as the row id.
			return getItem(index).cityID;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int index, View view, ViewGroup viewgroup) {
			MKOLUpdateElement e = getItem(index);
			ViewHolder holder;
			// Rows are recycled; a ViewHolder is created only for a fresh view and is stored in
			// its tag.
			if (view == null) {
				view = getLayoutInflater().inflate(
						R.layout.listitem_offline_download, null);
				holder = new ViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			initViewItem(holder, e);
			return view;
		}

		/**
		 * Writes the status text first. An available update then overwrites it with the "has new"
		 * text in Color.RED. A running download appends its ratio, so a row might read the
		 * downloading text followed by "45%".
		 */
		private void initViewItem(ViewHolder holder, MKOLUpdateElement e) {
			holder.titleTV.setText(e.cityName);

			setDownloadStatus(e.status, holder.updateTV);

			if (e.update) {
				holder.updateTV.setText(R.string.has_new);
				holder.updateTV.setTextColor(Color.RED);
			}

			if (e.status == MKOLUpdateElement.DOWNLOADING) {
				holder.updateTV.append(e.ratio + "%");
				// A ratio of 100 while still marked DOWNLOADING is treated as finished. The
				// element's status is changed locally and both adapters redraw, so the city list
				// also shows it as complete.
				if (e.ratio == 100) {
					int status = MKOLUpdateElement.FINISHED;
					setDownloadStatus(status, holder.updateTV);
					e.status = status;
					notifyDataSetChanged();
					mCityAdapter.notifyDataSetChanged();
				}
			}
		}

		private class ViewHolder {
			TextView titleTV;
			TextView updateTV;

			ViewHolder(View view) {
				titleTV = (TextView) view.findViewById(R.id.tv_title);
				updateTV = (TextView) view.findViewById(R.id.tv_update);
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos,
				long id) {

			// If an update exists, the new version is started and the lists are refreshed. The
			// status switch then toggles the element: UNDEFINED or SUSPENDED starts it,
			// DOWNLOADING pauses it, and other states do nothing. On success the status is set on
			// e directly, without waiting for a callback.
			MKOLUpdateElement e = getItem(pos);

			if (e.update) {
				boolean isStarted = mOfflineMap.start(e.cityID);
				if (isStarted) {
					updateView();
				}
			}

			switch (e.status) {
			case MKOLUpdateElement.UNDEFINED:
			case MKOLUpdateElement.SUSPENDED:
				boolean isStart = mOfflineMap.start(e.cityID);
				if (isStart) {
					e.status = MKOLUpdateElement.DOWNLOADING;
					notifyDataSetChanged();
					mCityAdapter.notifyDataSetChanged();
				}
				break;
			case MKOLUpdateElement.DOWNLOADING:
				boolean isPause = mOfflineMap.pause(e.cityID);
				if (isPause) {
					e.status = MKOLUpdateElement.SUSPENDED;
					notifyDataSetChanged();
					mCityAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Remembers the row for the dialog; returning true consumes the press so no click
			// follows.
			mCurLongClickPos = position;
			mConfirmDialog.show();
			return true;
		}
	}

	/**
	 * Groups are the top-level records in dataList, either the full list or a search result, and
	 * children are their childCities. Groups with cityType 1 expand, and other groups download
	 * when clicked.
	 */
	private class ExpandableAdapter extends BaseExpandableListAdapter implements
			OnGroupClickListener, OnChildClickListener, Filterable {

		/**
		 * updateData replaces this reference rather than copying; getGroupCount tolerates null.
		 */
		private List<MKOLSearchRecord> dataList = new ArrayList<MKOLSearchRecord>();

		public ExpandableAdapter() {

		}

		@Override
		public int getGroupCount() {
			return dataList == null ? 0 : dataList.size();
		}

		@Override
		public MKOLSearchRecord getGroup(int groupPosition) {
			return dataList.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return getGroup(groupPosition).cityID;
		}

		/**
		 * Stable because every id is a city ID.
		 */
		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			MKOLSearchRecord group = getGroup(groupPosition);
			List<MKOLSearchRecord> childs = group.childCities;
			int size = childs == null ? 0 : childs.size();
			return size;
		}

		@Override
		public MKOLSearchRecord getChild(int groupPosition, int childPosition) {
			// Returns null when either position is out of range, and getChildId turns that into
			// -1.
			int groupCount = getGroupCount();
			int childCount = getChildrenCount(groupPosition);
			return groupPosition < groupCount && childPosition < childCount ? getGroup(
					groupPosition).childCities.get(childPosition) : null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			MKOLSearchRecord child = getChild(groupPosition, childPosition);
			return child == null ? -1 : child.cityID;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			CityViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new CityViewHolder();
				convertView = LayoutInflater.from(OfflineMapActivity.this)
						.inflate(R.layout.listitem_city_child, null);

				viewHolder.contentTV = (TextView) convertView
						.findViewById(R.id.tv_childcontent);
				viewHolder.sizeTV = (TextView) convertView
						.findViewById(R.id.tv_size);
				viewHolder.downloadIV = (ImageView) convertView
						.findViewById(R.id.iv_download);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (CityViewHolder) convertView.getTag();
			}

			MKOLSearchRecord item = getChild(groupPosition, childPosition);
			viewHolder.contentTV.setText(item.cityName);

			// Rows with a local package show its status; other rows show the package size from
			// formatDataSize. A FINISHED package is greyed out and its icon is disabled.
			MKOLUpdateElement element = mUpdateElementMap.get(item.cityID);

			if (element != null) {
				setDownloadStatus(element.status, viewHolder.sizeTV);
				switch (element.status) {
				case MKOLUpdateElement.FINISHED:
					viewHolder.contentTV.setTextColor(COLOR_GREY);
					viewHolder.downloadIV.setEnabled(false);
					break;
				default:
					viewHolder.contentTV.setTextColor(Color.BLACK);
					viewHolder.downloadIV.setEnabled(true);
					break;
				}
			} else {
				viewHolder.sizeTV.setText(formatDataSize(item.size));
				viewHolder.sizeTV.setTextColor(COLOR_BLACK);
				viewHolder.contentTV.setTextColor(Color.BLACK);
				viewHolder.downloadIV.setEnabled(true);
			}

			return convertView;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			CityViewHolder groupHolder;
			if (convertView == null) {
				groupHolder = new CityViewHolder();
				convertView = LayoutInflater.from(OfflineMapActivity.this)
						.inflate(R.layout.listitem_city_group, null);
				groupHolder.contentTV = (TextView) convertView
						.findViewById(R.id.tv_content);
				groupHolder.sizeTV = (TextView) convertView
						.findViewById(R.id.tv_size);

				groupHolder.downloadIV = (ImageView) convertView
						.findViewById(R.id.iv_open);

				convertView.setTag(groupHolder);
			} else {
				groupHolder = (CityViewHolder) convertView.getTag();
			}

			MKOLSearchRecord item = getGroup(groupPosition);
			MKOLUpdateElement element = mUpdateElementMap.get(item.cityID);

			groupHolder.contentTV.setText(item.cityName);

			if (element != null) {
				setDownloadStatus(element.status, groupHolder.sizeTV);
				switch (element.status) {
				case MKOLUpdateElement.FINISHED:
					groupHolder.contentTV.setTextColor(COLOR_GREY);
					groupHolder.downloadIV.setEnabled(false);
					break;
				default:
					groupHolder.contentTV.setTextColor(Color.BLACK);
					groupHolder.downloadIV.setEnabled(true);
					break;
				}
			} else {
				groupHolder.sizeTV.setText(formatDataSize(item.size));
				groupHolder.sizeTV.setTextColor(COLOR_BLACK);
				groupHolder.contentTV.setTextColor(Color.BLACK);
				groupHolder.downloadIV.setEnabled(true);
			}

			// Groups with cityType 1 show an arrow that flips with isExpanded. Other groups show
			// the download icon because clicking them downloads directly.
			if (item.cityType == 1) {
				groupHolder.downloadIV
						.setImageResource(isExpanded ? R.drawable.expandlist_above
								: R.drawable.expandlist_down);
			} else {
				groupHolder.downloadIV
						.setImageResource(R.drawable.icon_offline_download);
			}

			return convertView;
		}

		/**
		 * Returning false for cityType 1 lets ExpandableListView expand or collapse the group. Any
		 * other group goes to onItemClick, and true suppresses expansion.
		 */
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {

			MKOLSearchRecord record = getGroup(groupPosition);

			if (record.cityType == 1) {
				return false;
			}

			onItemClick(record);

			return true;
		}

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			MKOLSearchRecord record = getChild(groupPosition, childPosition);
			onItemClick(record);
			return true;
		}

		/**
		 * Unlike LocalMapAdapter, this handler refreshes through updateView after each successful
		 * call to the SDK instead of editing the status locally. A city with no local package
		 * starts a fresh download; otherwise the update, status and toggle rules match the
		 * download list.
		 */
		private void onItemClick(MKOLSearchRecord record) {

			MKOLUpdateElement element = mUpdateElementMap.get(record.cityID);
			if (element != null) {

				if (element.update) {
					if (mOfflineMap.start(record.cityID)) {
						updateView();
					}
				}

				switch (element.status) {
				case MKOLUpdateElement.UNDEFINED:
				case MKOLUpdateElement.SUSPENDED:
					if (mOfflineMap.start(element.cityID)) {
						updateView();
					}
					break;
				case MKOLUpdateElement.DOWNLOADING:
					if (mOfflineMap.pause(element.cityID)) {
						updateView();
					}
					break;
				default:
					break;

				}
			} else {
				if (mOfflineMap.start(record.cityID)) {
					updateView();
				}
			}
		}

		/**
		 * Keeps the given list itself and redraws; updateView and publishResults both pass
		 * mCityList directly when no query applies.
		 */
		public void updateData(List<MKOLSearchRecord> list) {
			dataList = list;
			notifyDataSetChanged();
		}

		class CityViewHolder {
			TextView contentTV;
			TextView sizeTV;
			ImageView downloadIV;
		}

		@Override
		public Filter getFilter() {
			return filter;
		}

		/**
		 * Android's Filter runs performFiltering on a worker thread and publishResults on the UI
		 * thread. An empty query yields null results, which restores the full city list.
		 */
		private Filter filter = new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = null;
				if (!TextUtils.isEmpty(constraint)) {
					results = new FilterResults();
					List<MKOLSearchRecord> searchResults = getSearchResult(
							mCityList, constraint.toString());
					results.count = searchResults.size();
					results.values = searchResults;
				}
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				if (results == null) {
					updateData(mCityList);
				} else {
					updateData((List<MKOLSearchRecord>) results.values);
				}
			}

			// Searches recursively. A query of ASCII letters only is lowercased and matched
			// against PinyinUtil's first letters of each name; any other query is matched as a
			// substring of the name. A matching record is added with its children intact.
			// Otherwise its children are searched, and their matches are added flat at the top
			// level, so a city inside a province can appear as its own group.
			private List<MKOLSearchRecord> getSearchResult(
					List<MKOLSearchRecord> items, String str) {

				if (items == null || items.isEmpty()) {
					// Returns null for a null or empty list; the recursive caller checks for that.
					return null;
				}

				List<MKOLSearchRecord> resuls = new ArrayList<MKOLSearchRecord>();
				for (MKOLSearchRecord item : items) {
					String cityName = item.cityName;
					if (Pattern.matches("[A-Za-z]+", str)) {
						str = str.toLowerCase();
						cityName = PinyinUtil.getPinyinFirstLetter(cityName);
					}

					if (cityName.contains(str)) {
						if (!resuls.contains(item)) {
							resuls.add(item);
						}
					} else {
						List<MKOLSearchRecord> childs = item.childCities;
						if (childs != null && childs.size() > 0) {
							List<MKOLSearchRecord> childResult = getSearchResult(
									childs, str);
							if (childResult != null && childResult.size() > 0) {
								resuls.addAll(childResult);
							}
						}
					}
				}
				return resuls;
			}

		};
	}

	/**
	 * Below 1 MiB the size is shown in whole KiB, truncated: 524288 gives "512K" and 1000 gives
	 * "0K". Otherwise it is shown in MiB with one decimal: 1572864 gives "1.5M". String.format
	 * uses the default locale, so the decimal separator can vary.
	 */
	public String formatDataSize(int size) {
		String ret = "";
		if (size < (1024 * 1024)) {
			ret = String.format("%dK", size / 1024);
		} else {
			ret = String.format("%.1fM", size / (1024 * 1024.0));
		}
		return ret;
	}

	/**
	 * Serves the two prebuilt views in mViews. instantiateItem adds and returns the view itself,
	 * which is why isViewFromObject compares by identity.
	 */
	private class ViewPagerAdapter extends PagerAdapter implements
			OnPageChangeListener {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return mViews.length;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mViews[position]);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mViews[position]);
			return mViews[position];
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int pos) {
			// Checks the radio child at the same index; this relies on group_btns' children being
			// in page order and having ids.
			groupBtns.check(groupBtns.getChildAt(pos).getId());
		}

	}

	/**
	 * Pauses downloads first, because pausing needs a live mOfflineMap, then destroys it and
	 * clears the shared collections.
	 */
	@Override
	protected void onDestroy() {
		pauseDownload();
		if (mCityList != null) {
			mCityList.clear();
		}
		mOfflineMap.destroy();
		mUpdateElementMap.clear();
		if (mUpdateElementList != null) {
			mUpdateElementList.clear();
		}
		super.onDestroy();
	}

	@Override
	public void onGetOfflineMapState(int type, int state) {
		switch (type) {
		case MKOfflineMap.TYPE_DOWNLOAD_UPDATE: {
			MKOLUpdateElement element = mOfflineMap.getUpdateInfo(state);
			LogUtils.w(element.cityName + ", " + element.ratio + "  "
					+ element.status);
			updateView();
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Maps a package status to text and colour. UNDEFINED leaves the view's text and colour as
	 * they were, and any status not listed gets the error text in red.
	 */
	private void setDownloadStatus(int status, TextView statusTV) {

		switch (status) {
		case MKOLUpdateElement.UNDEFINED:
			break;
		case MKOLUpdateElement.DOWNLOADING:
			statusTV.setText(R.string.offlinemap_downing);
			statusTV.setTextColor(COLOR_YELLOW);
			break;
		case MKOLUpdateElement.WAITING:
			statusTV.setText(R.string.ddxz);
			statusTV.setTextColor(COLOR_GREY);
			break;
		case MKOLUpdateElement.SUSPENDED:
			statusTV.setText(R.string.offlinemap_suspended);
			statusTV.setTextColor(COLOR_RED);
			break;
		case MKOLUpdateElement.FINISHED:
			statusTV.setText(R.string.offlinemap_download_complete);
			statusTV.setTextColor(COLOR_GREY);
			break;
		default:
			statusTV.setText(R.string.offlinemap_download_error);
			statusTV.setTextColor(COLOR_RED);
			break;
		}
	}

	/**
	 * After the base watcher's handling, each change goes to the city filter. Filtering is
	 * asynchronous, so the list changes only when publishResults runs.
	 */
	private class SearchWactcher extends ClearTextWatcher {

		public SearchWactcher(EditText editText, View button) {
			super(editText, button);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			super.onTextChanged(s, start, before, count);
			mCityAdapter.getFilter().filter(s);
		}
	}

	/**
	 * While any package is downloading, the user is asked before leaving. Confirming finishes the
	 * activity, and onDestroy then pauses the downloads.
	 */
	@Override
	public void onBackPressed() {
		if (isDownload()) {
			showIsLoadDialog();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Passes longitude as extra "x" and latitude as extra "y" to BaseMapDemoActivity.
	 */
	private void viewMap(LatLng point) {
		Intent intent = new Intent();
		intent.putExtra("x", point.longitude);
		intent.putExtra("y", point.latitude);
		intent.setClass(this, BaseMapDemoActivity.class);
		startActivity(intent);
	}

	/**
	 * 弹出对话框
	 */
	private void showIsLoadDialog() {

		// The negative button has no listener, so it only dismisses the dialog.
		new AlertDialog.Builder(this)
				.setTitle(R.string.OperationNotify)
				.setMessage(R.string.map_downloading_leave_or_not)
				.setPositiveButton(getString(R.string.ok),
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								OfflineMapActivity.this.finish();
							}
						}).setNegativeButton(getString(R.string.cancel), null)
				.create().show();

	}
}
