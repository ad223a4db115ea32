/*
 * Hosts the main screen: a map home fragment in the content frame and a SlidingMenuFragment behind
 * it in a sliding menu. onCreate makes sure an app-settings row exists and builds the menu and the
 * home fragment chosen by App.getMapType(). Unless the intent carries isinit set to true, it then
 * fetches the user's holder list. initHolder merges that list into the local database, and Back
 * must be pressed twice within two seconds to exit.
 */
package com.brasavel.capsule.ui.slidingmenu;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.brasavel.widget.slidingmenu.lib.SlidingMenu;
import com.brasavel.widget.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;
import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.json.HolderBean;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.ui.slidingmenu.fragment.HomeFragment;
import com.brasavel.capsule.ui.slidingmenu.fragment.HomeGoogleFragment;
import com.brasavel.capsule.ui.slidingmenu.fragment.SlidingMenuFragment;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.DBAdapter;
import com.brasavel.capsule.utils.PrefsWrapper;

import java.util.List;

public class MainActivity extends SlidingFragmentActivity {

	private Fragment menuFragment;

	private Fragment homeFragment;

	SlidingMenuFragment leftFragment = null;

	/**
	 * Records which home fragment was built: 1 for HomeFragment and 2 for HomeGoogleFragment. It
	 * starts at 2.
	 */
	int isFlag = 2;

	private Bundle savedInstanceState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		App.isStart = true;
		// Kept so that initSlidingment, which takes no arguments, can look up a saved fragment.
		this.savedInstanceState = savedInstanceState;
		DBAdapter db = new DBAdapter(this);
		db.open();
		// The default app-settings row is inserted only when none exists yet.
		if (db.getAppSet() == null) {
			db.insertAppSetInto();
		}
		db.close();

		// This must run before initSlidingment, which puts leftFragment in the menu frame and
		// passes it to the home fragment.
		menuFragment = getMenuFragment(savedInstanceState);
		initSlidingment();

		// holder修改
		Bundle bundle = getIntent().getExtras();
		if (bundle == null || !bundle.containsKey("isinit") || !bundle.getBoolean("isinit"))
			loadHolder();
	}

	private void initSlidingment() {
		// Without a menu_frame in the layout, the menu_frame layout is placed behind and sliding
		// is turned on. If the layout already has one, a blank view goes behind and sliding is
		// off.
		if (findViewById(R.id.menu_frame) == null) {
			setBehindContentView(R.layout.menu_frame);
			getSlidingMenu().setSlidingEnabled(true);
			getSlidingMenu().setTouchModeAbove(0);
		} else {
			// add a dummy view
			View v = new View(this);
			setBehindContentView(v);
			getSlidingMenu().setSlidingEnabled(false);
			getSlidingMenu().setTouchModeAbove(0);
		}

		// On restore, a fragment saved under "mContent" is reused, and otherwise a new one is
		// built below.
		if (savedInstanceState != null) {
			// 恢复Fragment
			homeFragment = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
		}
		if (homeFragment == null) {
			// Map type 1 builds a HomeFragment, any other value builds a HomeGoogleFragment, and
			// isFlag records which one was built.
			if (App.getMapType() == 1) {
				if (homeFragment == null || isFlag == 2) {

					homeFragment = getHomeFragment();// 百度地图
				}
				isFlag = 1;
			} else {
				if (homeFragment == null || isFlag == 1) {
					homeFragment = getHomeGoogleFragment();// google地图
				}
				isFlag = 2;
			}

		}

		// Both are replace transactions, so running this again swaps the fragments instead of
		// stacking them.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, homeFragment).commit();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, leftFragment).commit();

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeEnabled(false);
		sm.setBehindScrollScale(0.25f);
		sm.setFadeDegree(0.25f);
		sm.setBackgroundImage(R.drawable.mune_left_bg);
		sm.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// The menu grows from 75% of its size when closed to full size when open. At
				// percentOpen 0.5 the scale is 0.875, pivoting left of the canvas at mid-height.
				float scale = (float) (percentOpen * 0.25 + 0.75);
				canvas.scale(scale, scale, -canvas.getWidth() / 2, canvas.getHeight() / 2);
			}
		});
		sm.setAboveCanvasTransformer(new SlidingMenu.CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// The content shrinks as the menu opens, from 1.0 to 0.75, pivoting on its left
				// edge at mid-height. At percentOpen 0.5 the scale is 0.875.
				float scale = (float) (1 - percentOpen * 0.25);
				canvas.scale(scale, scale, 0, canvas.getHeight() / 2);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A relaunch loads holders only when isinit is explicitly true, the opposite of the test
		// in onCreate.
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null && bundle.containsKey("isinit") && bundle.getBoolean("isinit"))
				loadHolder();
		}
	}

	/**
	 * 获取Holder
	 */
	public void loadHolder() {
		String accountId = new StringBuilder().append(App.getUser(this).getId()).toString();
		SWHttpApi.getHolderList(new BaseApi.Callback() {

			@Override
			public void onLoading(long total, long current, int apiInt, Object tag) {

			}

			@Override
			public void onStart(int apiInt, Object tag) {

			}

			@Override
			public void onFailure(int error, int apiInt, Object tag) {

			}

			@Override
			public void onSuccess(Object result, int apiInt, Object tag) {
				ReturnBean<Object> returnBean = (ReturnBean<Object>) result;
				// Failures and codes other than "1" are ignored, so the local table stays as it
				// was.
				if (returnBean != null) {
					if ("1".equals(returnBean.getCode())) {
						ReturnBean<List<HolderBean>> holderBean = (ReturnBean<List<HolderBean>>) result;
						List<HolderBean> lists = holderBean.getObject();
						// 更新表
						initHolder(lists);
					}
				}
			}
		}, accountId);
	}

	/**
	 * 更新或插入Holder
	 * 
	 * @param lists
	 */
	private void initHolder(List<HolderBean> lists) {
		// Merges the server list into the local holder table, and an empty list wipes the ijkd79
		// preference and all data. Otherwise each server holder missing locally is added. If the
		// table started empty, the first one is marked selected and saved, and it becomes App's
		// holder only when it is the sole entry. Local holders the server no longer lists are then
		// deleted.
		DBAdapter db = new DBAdapter(this);
		db.open();
		if (lists.size() == 0) {
			PrefsWrapper prefs = new PrefsWrapper(this);
			prefs.delete("ijkd79");
			prefs.close();
			db.delAllData();
			db.close();
		} else {
			// dblists is the table as it stood before the merge, so holders added by the first
			// loop are never candidates for deletion.
			List<HolderBean> dblists = db.getHolders();
			// 遍历Holder,判断数据库ID是否存在
			for (int i = 0; i < lists.size(); i++) {
				// Holders are matched by id only, so a server holder that is already stored is not
				// updated.
				if (dblists.size() > 0) {
					if (!isHad(lists.get(i), dblists))
						db.addHolder(lists.get(i));
				} else
					try {
						if (i == 0) {
							lists.get(i).setSelect(1);
							lists.get(i).saveToPrefs(this);
							if (lists.size() == 1)
								App.setHolder(lists.get(0));
						}
						db.addHolder(lists.get(i));
					} catch (Exception e) {
					}
			}
			// 遍历数据库Holder,判断数据ID是否存在
			for (int i = 0; i < dblists.size(); i++) {// 删除Holder
				// Deleting the current holder makes the home fragment reload its holder. Only a
				// HomeFragment is asked to reload.
				if (!isHad(dblists.get(i), lists)) {
					db.delHolder(dblists.get(i));
					// 判断当前是否删除该Holder
					if (homeFragment instanceof HomeFragment
							&& dblists.get(i).getHolderId() == db.getCurrentHolder().getHolderId()) {
						((HomeFragment) homeFragment).getHolderOne(this);
					}
				}
			}
			// When App has no holder, or one with id 0, the first stored holder is chosen. A
			// broadcast with flag 7 is sent in this case even when the table is empty.
			if (App.getHolder(this) == null || App.getHolder(this).getHolderId() == 0) {
				dblists = db.getHolders();
				if (dblists != null && dblists.size() > 0) {
					App.setHolder(dblists.get(0));
				}
				Intent it = new Intent("android.home.location.record");
				it.putExtra("flag", 7);
				sendBroadcast(it);
			}
			// Refreshes the menu so that it shows the merged holders.
			if (leftFragment != null)
				leftFragment.updateUI();
			db.close();
		}
	}

	/**
	 * 判断holder是否已经存在
	 * 
	 * @param holder
	 * @param dblists
	 * @return
	 */
	private boolean isHad(HolderBean holder, List<HolderBean> dblists) {
		// Linear search by holder id. With n server holders and m stored ones, each loop of the
		// merge makes up to n*m comparisons.
		boolean flag = false;
		for (int j = 0; j < dblists.size(); j++) {
			if (holder.getHolderId() == dblists.get(j).getHolderId()) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		getSupportFragmentManager().putFragment(outState, SlidingMenuFragment.class.getSimpleName(),
				menuFragment);
		getSupportFragmentManager().putFragment(outState, HomeFragment.class.getSimpleName(),
				homeFragment);
	}

	private void initSlidingMenu() {
		SlidingMenu slidingMenu = getSlidingMenu();
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setTouchModeAbove(0);
	}

	/**
	 * 获取左侧Fragment
	 * 
	 * @param savedInstanceState
	 * @return
	 */
	public SlidingMenuFragment getMenuFragment(Bundle savedInstanceState) {

		// Builds a new menu fragment on every call and also stores it in leftFragment, which the
		// home fragments receive.
		return leftFragment = SlidingMenuFragment.newInstance(null);
	}

	/**
	 * 获取主界面Fragment
	 * 
	 * @return
	 */
	public HomeFragment getHomeFragment() {

		HomeFragment fragment = HomeFragment.newInstance(null);
		// The home fragment keeps a reference to the menu fragment, so leftFragment must be built
		// first.
		fragment.setFragment(leftFragment);
		return fragment;
	}

	/**
	 * 获取谷歌地图主界面Fragment
	 * 
	 * @return
	 */
	public HomeGoogleFragment getHomeGoogleFragment() {
		HomeGoogleFragment fragment = HomeGoogleFragment.newInstance(null);
		fragment.setFragment(leftFragment);
		return fragment;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 返回退出
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) { // 按下的如果是BACK
			// A first press, or any press more than 2000 ms after the last prompt, shows the toast
			// and restarts the window. A second press within 2000 ms finishes the activity and
			// ends the process. For example, presses at t and t+1500 ms exit, while presses at t
			// and t+2500 ms only prompt again.
			if ((System.currentTimeMillis() - exitTime) > 2000) // System.currentTimeMillis()无论何时调用，肯定大于2000
			{
				Toast.makeText(getApplicationContext(), getString(R.string.main_back),
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				this.finish();
				System.exit(0);
			}
			// Back is consumed in both cases, so the default back handling never runs for it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.isStart = false;
	}
}
