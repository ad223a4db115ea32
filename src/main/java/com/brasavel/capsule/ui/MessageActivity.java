/*
 * Shows one holder's push and system messages in a single list, first from the local database and
 * then topped up from the server. onCreate loads the stored messages, sorts them with
 * PushMessageComparator and calls getListData, which requests system messages (api 3002). A 3002
 * reply stores unseen system messages and chains a 3010 request for push messages between pushtime
 * and endTime, paged PAGESIZE at a time. Each 3010 reply stores new messages, moves currentPage
 * and shows or hides the load-more footer. The flags isShuaXinSuccess (a pull-to-refresh is
 * running) and isFinishMore (no load-more request is pending) steer how these callbacks behave.
 */
package com.brasavel.capsule.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brasavel.capsule.R;
import com.brasavel.capsule.base.MyBaseActivity;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.push.model.PushMessageData;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.ui.adapter.MessageAdapter;
import com.brasavel.capsule.ui.map.PushMsgDetailMapActivity;
import com.brasavel.capsule.ui.widget.MyListView;
import com.brasavel.capsule.ui.widget.ZProgressHUD;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.CommonUtils;
import com.brasavel.capsule.utils.DBAdapter;
import com.brasavel.capsule.utils.PushMessageComparator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MessageActivity extends MyBaseActivity implements BaseApi.Callback {

	private MyListView lv_message;
	private LinearLayout ll_nodata;
	private ProgressBar pb_loading;
	private ZProgressHUD mDailog = null;
	/**
	 * Set true by the pull-to-refresh task. While it is true, onStart reloads from the database,
	 * replies reset currentPage to 0, and pb_loading stays hidden. It is cleared once the list's
	 * refresh is completed.
	 */
	private boolean isShuaXinSuccess = false;
	List<PushMessageData> systemlists;
	List<PushMessageData> pushlists;
	/**
	 * Backs the adapter. After onCreate it is the same object as pushlists, so insertPushMessage's
	 * additions to pushlists show up here too.
	 */
	List<PushMessageData> lists;
	List<PushMessageData> electriclist;
	List<PushMessageData> locationlist;
	List<PushMessageData> recordlist;
	List<PushMessageData> rangelist;
	List<PushMessageData> soslist;
	List<PushMessageData> listitem;
	/**
	 * Taken from the "holderId" intent extra when extras exist, otherwise from App's current
	 * holder.
	 */
	private long holderId;
	User user;
	/**
	 * Multiplies the request offset. At 1 the offset is currentPage * PAGESIZE, so page 2 starts
	 * at 40.
	 */
	private int cruentRecord = 1;
	/**
	 * Counts the 3010 pages received since the last refresh. It sets the offset of the next
	 * request.
	 */
	private int currentPage = 0;
	/**
	 * Start of the 3010 time window. While it is empty or null, it is filled with SYSTEM_DAY days
	 * before endTime.
	 */
	String pushtime = "";
	String endTime;
	int countType = 0;
	public static final int PAGESIZE = 20;
	/**
	 * Used both as the day argument of getMsgList and as the look-back for getBeforeDate.
	 */
	public static final int SYSTEM_DAY = 7;
	MessageAdapter adapter;
	private int type;
	public View moreView;
	/**
	 * Written by onScroll and compared with the adapter count to detect that the list bottom was
	 * reached.
	 */
	private int lastVisibleIndex;
	public boolean isFinishMore = true;
	public Button bt;
	public RelativeLayout pg;
	public static final int mPageSize = PAGESIZE;
	SimpleDateFormat sdf;
	/**
	 * Handles no message types. It is only used for postDelayed in the scroll listener.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_message);
		findViewId();
		setEvents();
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			holderId = extra.getLong("holderId");
		} else {
			holderId = App.getHolder(this).getHolderId();
		}
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The system messages are appended after the holder's push messages, so one sort orders
		// both kinds together.
		DBAdapter db = new DBAdapter(this);
		db.open();
		db.upateAllPushMsgCount(holderId);
		systemlists = db.getSystemMessages();
		pushlists = db.getPushMessageDatas(holderId);
		for (int i = 0; i < systemlists.size(); i++) {
			pushlists.add(systemlists.get(i));
		}
		db.close();
		lists = new ArrayList<PushMessageData>();
		lists = pushlists;
		// With nothing stored, no adapter exists yet; the first 3010 reply with data creates it.
		if (lists.size() > 0) {
			// 对lists排序
			sort();
			adapter = new MessageAdapter(this, lists, this);
			lv_message.setAdapter(adapter);
		}
		cancelNotification();
		// Created before getListData because the 3002 success path calls dismiss on it.
		mDailog = new ZProgressHUD(this);
		getListData();

		lv_message.setOnScrollListener(new onScrollListner());
		// 下拉刷新
		lv_message.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The one-second sleep runs off the UI thread. onPostExecute then runs on the UI
				// thread, sets the refresh flag and restarts the 3002/3010 chain.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						isShuaXinSuccess = true;
						getListData();
					}
				}.execute((Void) null);
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any playback the adapter started.
		if (adapter != null)
			adapter.stopPlay();
	}

	// 按时间排序
	private void sort() {
		Collections.sort(lists, new PushMessageComparator());
	}

	// 取消通知栏消息数
	private void cancelNotification() {
		NotificationManager notificationManager = (NotificationManager) getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes the status-bar notification posted with id 2.
		notificationManager.cancel(2);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The view is rebuilt and lists is again the pushlists object. setData then
		// marks the newest entry of each category read.
		setContentView(R.layout.ac_message);
		findViewId();
		setEvents();
		// The layout was inflated again, so the existing adapter must be attached to the new list
		// view.
		if (adapter != null) {
			lv_message.setAdapter(adapter);
		}
		lv_message.setOnScrollListener(new onScrollListner());
		Bundle extra = intent.getExtras();
		if (extra != null) {
			holderId = extra.getLong("holderId");
		} else {
			holderId = App.getHolder(this).getHolderId();
		}
		lists = pushlists;
		mDailog = new ZProgressHUD(this);
		setData();
		getListData();
	}

	private void setEvents() {
		findViewById(R.id.back_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		lv_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Guards against positions past the end of lists. Only types 14, 21, 12 and 17
				// react to a tap.
				if (lists.size() > position) {
					PushMessageData data = lists.get(position);
					if (data.getType() == 14 || data.getType() == 21
							|| data.getType() == 12 || data.getType() == 17) {

						int lon = 0;
						int lat = 0;

						try {
							if (data.getLongitude() != null
									&& data.getLatitude() != null) {
								// Coordinates become integer millionths of a degree, e.g.
								// 113.123456 becomes 113123456. On a missing value or a parse
								// error, lon and lat stay 0.
								lon = (int) (Double.parseDouble(data
										.getLongitude()) * 1E6);
								lat = (int) (Double.parseDouble(data
										.getLatitude()) * 1E6);
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						// A zero in either coordinate shows the coordinate_info toast instead of
						// opening a map.
						if (lon != 0 && lat != 0) {
							Intent intent = new Intent();
							// Map type 1 opens PushMsgDetailMapActivity and also passes the
							// message. Any other map type opens the Google map screen with the
							// coordinates only.
							if (App.getMapType() == 1) {
								intent.setClass(MessageActivity.this,
										PushMsgDetailMapActivity.class);
								intent.putExtra("messagedata", data.toMessageData());
							} else {
								intent.setClass(MessageActivity.this,
										PushMsgDetailGoogleMapActivity.class);
							}
							intent.putExtra("longitude", lon);
							intent.putExtra("latitude", lat);
							startActivity(intent);
						} else {
							Toast.makeText(
									MessageActivity.this,
									MessageActivity.this.getResources()
											.getString(R.string.coordinate_info),
									Toast.LENGTH_SHORT).show();
						}

						// Chooses the table whose read flag is written: 12 is push_position, 17 is
						// push_electric, 14 is push_sos.
						String tabName = null;
						int type = data.getType();
						if (type == 12) {
							tabName = "push_position";
						} else if (type == 17) {
							tabName = "push_electric";
						} else if (type == 15) {
							tabName = "push_range";
						} else if (type == 14) {
							tabName = "push_sos";
						}

						// Only unread entries are updated, both in the database and in memory. The
						// adapter is then redrawn.
						if (data.getIsRead() == 0) {
							DBAdapter db = new DBAdapter(MessageActivity.this);
							db.open();
							db.updateIsRead(tabName, data);
							lists.get(position).setIsRead(1);
							adapter.notifyDataSetChanged();
							db.close();
						}
					}
				}
			}
		});
	}

	private void findViewId() {
		lv_message = (MyListView) findViewById(R.id.lv_message);
		ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		// A new footer view is inflated on every call. It holds the load button bt and the
		// progress area pg.
		moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		bt = (Button) moreView.findViewById(R.id.bt_load);
		pg = (RelativeLayout) moreView.findViewById(R.id.pg);

	}

	private List<PushMessageData> loadMessageDataByType(int type) {
		DBAdapter db = new DBAdapter(this);
		db.open();
		// The result is also kept in the listitem field.
		listitem = db.getPushMessageByType(holderId, type);
		db.close();
		return listitem;
	}

	/**
	 * Maps the message type to a table the same way as the item click, with these additions: type
	 * 14 with a tape URL and type 13 both go to push_record. The read flag is written only if the
	 * entry is unread and a table was found. The adapter is not notified.
	 */
	private void updateIsread(List<PushMessageData> list, int position) {
		if (list != null && list.size() > position) {
			PushMessageData data = list.get(position);
			String tabName = null;
			int type = data.getType();
			if (type == 12) {
				tabName = "push_position";
			} else if (type == 17) {
				tabName = "push_electric";
			} else if (type == 15) {
				tabName = "push_range";
			} else if (type == 14) {
				if (data.getTapeurl() != null) {
					tabName = "push_record";
				} else {
					tabName = "push_sos";
				}
			} else if (type == 13) {
				tabName = "push_record";
			}
			if (data.getIsRead() == 0 && tabName != null) {
				DBAdapter db = new DBAdapter(this);
				db.open();
				db.updateIsRead(tabName, data);
				list.get(position).setIsRead(1);
				db.close();
			}

		}

	}

	/**
	 * Interleaves records after SOS messages and retypes every record to 14. jIndex carries across
	 * outer iterations, so each record is used once. After each SOS message except the last, one
	 * record follows. After the last SOS message, all remaining records follow. Example: SOS
	 * [S1,S2] and records [R1,R2,R3] give S1,R1,S2,R2,R3. With no SOS messages, the result is all
	 * records in order.
	 */
	private List<PushMessageData> AddSOSAndRecord(
			List<PushMessageData> recordlist, List<PushMessageData> soslist) {

		List<PushMessageData> recordandsoslist = new ArrayList<PushMessageData>();
		int jIndex = 0;

		if (soslist.size() == 0) {
			for (int j = jIndex; j < recordlist.size(); j++) {
				jIndex++;
				recordlist.get(j).setType(14);
				recordandsoslist.add(recordlist.get(j));
			}

			return recordandsoslist;
		} else {
			for (int i = 0; i < soslist.size(); i++) {

				recordandsoslist.add(soslist.get(i));

				for (int j = jIndex; j < recordlist.size(); j++) {

					jIndex++;

					recordlist.get(j).setType(14);
					recordandsoslist.add(recordlist.get(j));
					if (i == soslist.size() - 1) {
						continue;
					} else {
						break;
					}

				}

			}

			return recordandsoslist;
		}

	}

	/**
	 * For each category, the newest stored entry (the last element) gets its category type and is
	 * marked read. Retyping first makes updateIsread pick the table. A merged record keeps its
	 * tape URL, so it is routed to push_record.
	 */
	private void setData() {
		soslist = loadMessageDataByType(14);
		recordlist = loadMessageDataByType(13);
		if (recordlist.size() > 0) {
			soslist = AddSOSAndRecord(recordlist, soslist);
		}

		if (soslist.size() > 0) {
			soslist.get(soslist.size() - 1).setType(14);
			if (soslist.get(soslist.size() - 1).getIsRead() == 0) {
				updateIsread(soslist, soslist.size() - 1);
			}

		}

		locationlist = loadMessageDataByType(12);
		if (locationlist.size() > 0) {
			locationlist.get(locationlist.size() - 1).setType(12);
			if (locationlist.get(locationlist.size() - 1).getIsRead() == 0) {
				updateIsread(locationlist, locationlist.size() - 1);
			}

		}

		rangelist = loadMessageDataByType(15);
		if (rangelist.size() > 0) {
			rangelist.get(rangelist.size() - 1).setType(15);
			if (rangelist.get(rangelist.size() - 1).getIsRead() == 0) {
				updateIsread(rangelist, rangelist.size() - 1);
			}

		}

		electriclist = loadMessageDataByType(17);
		if (electriclist.size() > 0) {
			electriclist.get(electriclist.size() - 1).setType(17);
			if (electriclist.get(electriclist.size() - 1).getIsRead() == 0) {
				updateIsread(electriclist, electriclist.size() - 1);
			}

		}
	}

	/**
	 * Walks from the end to the start and skips the last element. Each other element is retyped,
	 * marked read and appended to lists; with 3 items, indices 1 and then 0 are appended. For a
	 * range list, the type is 15 only while the read flag is written (so push_range is used) and
	 * is then set to 12.
	 */
	private void loadOldData(List<PushMessageData> mlist, int type,
			boolean isRange) {
		for (int i = mlist.size() - 1; i >= 0; i--) {
			if (i != mlist.size() - 1) {
				if (isRange) {
					mlist.get(i).setType(15);
					if (mlist.get(i).getIsRead() == 0) {
						updateIsread(mlist, i);
					}
					mlist.get(i).setType(12);
				} else {
					mlist.get(i).setType(type);
					if (mlist.get(i).getIsRead() == 0) {
						updateIsread(mlist, i);
					}
				}
				lists.add(mlist.get(i));
			}
		}
	}

	/**
	 * Appends every element to lists in reverse order.
	 */
	private void loadOldData(List<PushMessageData> mlist) {
		for (int i = mlist.size() - 1; i >= 0; i--) {
			lists.add(mlist.get(i));
		}
	}

	/**
	 * Without a stored user, only a toast is shown. With a memberId of 0, no request is sent and
	 * no spinner appears.
	 */
	private void getListData() {
		user = App.getUser(this);
		if (user != null) {
			long memberId = user.getAccountId();
			String date = CommonUtils.getNowDateYMD(new Date());
			String lastDate = (CommonUtils.getSpecifiedDayBefore(date));
			// The start argument is the string CommonUtils.getSpecifiedDayBefore returns for
			// today's date, with " 00:00:00" appended.
			String newDate = lastDate + " 00:00:00";
			if (memberId != 0) {
				if (!isShuaXinSuccess) {
					pb_loading.setVisibility(View.VISIBLE);
				}
				SWHttpApi.getMsgList(this, memberId, holderId, newDate,
						SYSTEM_DAY);
			}
		} else {
			Toast.makeText(this, R.string.set_again_login, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onLoading(long total, long current, int apiInt, Object tag) {

	}

	@Override
	public void onStart(int apiInt, Object tag) {
		// apiInt is not checked, so during a refresh any request start reloads lists from the
		// database. lists then becomes the freshly read pushlists object, and a new adapter is
		// set.
		if (isShuaXinSuccess) {
			DBAdapter db = new DBAdapter(this);
			db.open();
			systemlists = db.getSystemMessages();
			pushlists = db.getPushMessageDatas(holderId);
			for (int i = 0; i < systemlists.size(); i++) {
				pushlists.add(systemlists.get(i));
			}
			db.close();
			lists = new ArrayList<PushMessageData>();
			lists = pushlists;
			if (lists.size() > 0) {
				// 对lists排序
				sort();
				adapter = new MessageAdapter(this, lists, this);
				lv_message.setAdapter(adapter);
			}
		}
	}

	@Override
	public void onFailure(int error, int apiInt, Object tag) {
		// Even on failure, push messages are fetched, with the usual date window and
		// offset.
		if (apiInt == 3002) {
			// When the system-message request fails, the 3002 branch below still sends the 3010
			// request for push messages.
			if (lists == null) {
				lists = new ArrayList<PushMessageData>();
			}
			endTime = sdf.format(new Date());
			if (pushtime == null || pushtime.equals("")) {
				try {
					pushtime = CommonUtils.getBeforeDate(endTime, SYSTEM_DAY);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			SWHttpApi.getPushMessageList(this, holderId, pushtime,
					endTime
							, cruentRecord * (currentPage * PAGESIZE),
					PAGESIZE, user.getMobile()); // 获取推送消息
		}
		// A failed page request re-enables load-more and swaps the footer progress back to the
		// button.
		if (apiInt == 3010) {
			isFinishMore = true;
			pg.setVisibility(View.GONE);
			bt.setVisibility(View.VISIBLE);
		}

		if (isShuaXinSuccess) {
			lv_message.onRefreshComplete();
			isShuaXinSuccess = false;
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(Object result, int apiInt, Object tag) {
		ReturnBean<List<PushMessageData>> returnBean = (ReturnBean<List<PushMessageData>>) result;
		// A null result only hides the dialogs and the spinner.
		if (returnBean == null) {
			if (mDailog != null)
				mDailog.dismiss();// 把下载和加载框隐藏掉
			pb_loading.setVisibility(View.GONE);
			return;
		}
		if ("1".equals(returnBean.getCode())) {
			if (apiInt == 3002) {
				List<PushMessageData> members = returnBean
						.getObject();
				// New system messages are saved. pushtime then moves to the date of the newest
				// stored push message.
				if (members.size() > 0) {
					DBAdapter db = new DBAdapter(this);
					db.open();
					insertSystemMessage(members, db, holderId);
					PushMessageData data = db.getLastestPushMessage(holderId);
					if (data != null && data.getDate() != null) {
						pushtime = data.getDate();
					}
					db.close();
				}
				mDailog.dismiss();
				endTime = sdf.format(new Date());
				// The next window starts one second after pushtime, so a message at t ms is
				// requested from t+1000 ms. Without a pushtime, it starts SYSTEM_DAY days before
				// now.
				if (pushtime != null && !pushtime.equals("")) {
					pushtime = CommonUtils.getDateByLong(CommonUtils
							.getDateLong(pushtime) + 1000);
				} else {
					try {
						pushtime = CommonUtils.getBeforeDate(endTime,
								SYSTEM_DAY);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				Log.d("MessageActivity", "获取消息开始时间:" + pushtime + "获取消息结束时间:"
						+ endTime);
				if (isShuaXinSuccess) {
					currentPage = 0;
				}
				SWHttpApi.getPushMessageList(this, holderId, pushtime, endTime,
						currentPage * PAGESIZE * cruentRecord, PAGESIZE,
						user.getMobile()); // 获取推送消息
			} else if (apiInt == 3010) {
				List<PushMessageData> pushmembers = returnBean
						.getObject();

				// Exactly PAGESIZE items suggests more pages remain, so the footer is added once.
				// A shorter page removes the footer.
				if (pushmembers.size() == PAGESIZE) {
					if (lv_message.getFooterViewsCount() == 0) {
						lv_message.addFooterView(moreView);// 设置底部加载更多页面
					}
				} else {
					lv_message.removeFooterView(moreView);// 如果最后一页不足PAGESIZE
															// 去掉底部加载更多页面
				}
				// A refresh restarts paging at 0 and resets the shared firstItemIndex. A normal
				// page advances currentPage, so the next offset becomes, for example, 20 after the
				// first page.
				if (isShuaXinSuccess) {
					currentPage = 0;
					MyListView.firstItemIndex = 0;
					lv_message.onRefreshComplete();
					isShuaXinSuccess = false;
				} else {
					currentPage++;
				}

				isFinishMore = true;
				// This visibility choice uses lists as it is before this page is inserted. The
				// branch below makes the list visible again when it creates the adapter.
				if (lists.size() == 0) {
					ll_nodata.setVisibility(View.VISIBLE);
					lv_message.setVisibility(View.GONE);
				} else {
					ll_nodata.setVisibility(View.GONE);
					lv_message.setVisibility(View.VISIBLE);

				}

				if (pushmembers.size() > 0) {
					DBAdapter db = new DBAdapter(this);
					db.open();
					insertPushMessage(pushmembers, db, holderId);
					db.close();
				}
				// Re-sorting is needed because new items were appended at the end of pushlists.
				if (lists.size() > 0) {
					// 对lists排序
					sort();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					} else {
						lv_message.setVisibility(View.VISIBLE);
						ll_nodata.setVisibility(View.GONE);
						adapter = new MessageAdapter(this, lists, this);
						lv_message.setAdapter(adapter);
					}
				}
				pb_loading.setVisibility(View.GONE);

			}
		} else {
			// A non-"1" code still shows whatever lists holds. It ends any refresh, re-enables
			// load-more for page requests, and toasts the server's message.
			if (apiInt == 3010 && lists.size() > 0) {
				sort();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				} else {
					lv_message.setVisibility(View.VISIBLE);
					ll_nodata.setVisibility(View.GONE);
					adapter = new MessageAdapter(this, lists, this);
					lv_message.setAdapter(adapter);
				}
			}

			if (isShuaXinSuccess) {
				lv_message.onRefreshComplete();
				isShuaXinSuccess = false;
			}
			if (apiInt == 3010) {
				isFinishMore = true;
				pg.setVisibility(View.GONE);
				bt.setVisibility(View.VISIBLE);
			}
			pb_loading.setVisibility(View.GONE);
			Toast.makeText(this, returnBean.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}

	}

	// 插入系统消息
	private void insertSystemMessage(List<PushMessageData> members,
			DBAdapter db, long holderId) {
		// Messages are matched to the systemlists read from the database by messageId. Matches are
		// skipped. Each new message gets the holderId, is saved, and is appended to lists.
		for (int j = 0; j < members.size(); j++) {
			boolean isContain = false;
			for (int i = 0; i < systemlists.size(); i++) {
				if (members.get(j).getMessageId()
						.equals(systemlists.get(i).getMessageId())) {
					isContain = true;
					break;
				}
			}
			if (isContain) {
				continue;
			} else {
				members.get(j).setHolderId(holderId);
				db.addSystemMessages(members.get(j));
				lists.add(members.get(j));
			}
		}
	}

	// 插入推送消息列表pushlists
	private void insertPushMessage(List<PushMessageData> members, DBAdapter db,
			long holderId) {
		// Matches against pushlists by messageId. New items are appended to pushlists right away,
		// so a repeat later in the same batch is skipped as well.
		int j;
		List<PushMessageData> insertDB = new ArrayList<PushMessageData>();
		for (j = 0; j < members.size(); j++) {
			boolean isContain = false;
			members.get(j).setHolderId(holderId);
			for (int i = 0; i < pushlists.size(); i++) {
				if (members.get(j).getMessageId()
						.equals(pushlists.get(i).getMessageId())) {
					isContain = true;
					break;
				}
			}
			if (isContain) {
				continue;
			} else {
				members.get(j).setHolderId(holderId);
				insertDB.add(members.get(j));
				pushlists.add(members.get(j));
			}
		}

		// Saved in reverse order of arrival, with 30 as the second argument.
		for (int i = insertDB.size() - 1; i >= 0; i--) {
			db.addPushMessageByType(insertDB.get(i), 30);
		}

	}

	/**
	 * Builds a copy with data placed right after the element at index, e.g. [A,B,C] with index 1
	 * gives A,B,data,C. It then refills lists from the copy and marks every entry read in memory
	 * only.
	 */
	private void AddToIndex(List<PushMessageData> member, PushMessageData data,
			int index) {
		List<PushMessageData> mlist = new ArrayList<PushMessageData>();
		if (lists.size() >= index) {
			if (lists.size() == 0) {
				mlist.add(lists.get(0));
				mlist.add(data);
			} else {
				for (int i = 0; i < lists.size(); i++) {
					if (i == index) {
						mlist.add(lists.get(i));
						mlist.add(data);
					} else {
						mlist.add(lists.get(i));
					}
				}
			}

			lists.clear();
			for (int i = 0; i < mlist.size(); i++) {
				if (mlist.get(i).getIsRead() == 0)
					mlist.get(i).setIsRead(1);
				lists.add(mlist.get(i));
			}
		}
	}

	/**
	 * 处理刷新对话框显示
	 * 
	 * @param msg
	 */
	private void processDialog(String msg) {
		// A non-null msg closes the dialog showing that failure text. Null closes it normally.
		if (msg != null) {
			mDailog.dismissWithFailure(msg);
		} else {
			mDailog.dismiss();
		}
	}

	/**
	 * Requests the next page over the same pushtime/endTime window, with offset currentPage *
	 * PAGESIZE.
	 */
	public void loadMoreData() {
		pg.setVisibility(View.VISIBLE);
		bt.setVisibility(View.GONE);
		SWHttpApi.getPushMessageList(this, holderId, pushtime, endTime,
				cruentRecord * (currentPage * PAGESIZE), PAGESIZE,
				user.getMobile()); // 获取推送消息

	}

	public class onScrollListner implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// firstItemIndex is a static field of MyListView, so all instances share it.
			MyListView.firstItemIndex = firstVisibleItem;
			// For example, first 15 and visible 7 give 20, which matches an adapter count of 20.
			lastVisibleIndex = firstVisibleItem + visibleItemCount - 2;

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (adapter != null) {
				// The footer progress is shown whenever the bottom is reached, even if a request
				// is already pending.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (lastVisibleIndex == adapter.getCount()) {
						pg.setVisibility(View.VISIBLE);
						bt.setVisibility(View.GONE);
						// isFinishMore blocks a second request until a 3010 reply sets it true
						// again. The call runs after 2 seconds.
						if (isFinishMore) {
							isFinishMore = false;
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									loadMoreData();
								}
							}, 2000);
						}
					}
				}
			}
		}
	}
}
