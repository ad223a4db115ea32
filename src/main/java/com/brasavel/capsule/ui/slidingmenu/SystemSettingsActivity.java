/*
 * Settings screen that routes rows to sub-screens, stores an "isline" switch in the "capsuleset"
 * preferences, switches between two map types, and drives an update check through the shared
 * App.isHasVersion field. That field acts as a three-way state: "2" means no check has run yet,
 * "0" means no newer version, and any other value is a download URL. The check runs through
 * SWHttpApi with this activity as the callback, so results come back in onSuccess and onFailure.
 * Exit opens ExitDialogActivity for a result, and a confirmed result in onActivityResult tears
 * down the push service, stored credentials and the database before returning to login.
 */
package com.brasavel.capsule.ui.slidingmenu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasavel.capsule.R;
import com.brasavel.capsule.base.MyBaseActivity;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.push.service.MyPushService;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.ui.setting.AlarmRemindSetActivity;
import com.brasavel.capsule.ui.setting.FeedBackActivity;
import com.brasavel.capsule.ui.LoginActivity;
import com.brasavel.capsule.ui.setting.OfflineMapActivity;
import com.brasavel.capsule.ui.SystemMsgActivity;
import com.brasavel.capsule.ui.WebViewActivity;
import com.brasavel.capsule.ui.widget.LocationFrequenyDialog;
import com.brasavel.capsule.ui.widget.ZProgressHUD;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.CommonUtils;
import com.brasavel.capsule.utils.DBAdapter;
import com.brasavel.utils.DownloadManager;
import com.brasavel.utils.DownloadService;
import com.brasavel.capsule.utils.PrefsWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import xmpp.androidpush.service.PushService;

public class SystemSettingsActivity extends MyBaseActivity implements BaseApi.Callback{

	private RelativeLayout llCheckUpdate, llAboutSoft,about_advice_layout,
			offlinemap_layout,mapset_layout,msgLayout,rl_sosremind;
	private TextView tv_maptype;
	/** 用户帐号 */
	private TextView tvAccount;
	
	private RelativeLayout exitLayout;
	/**
	 * Holds this activity as the BaseApi callback so the anonymous click listener can pass it to
	 * SWHttpApi.checkUpdate.
	 */
	private BaseApi.Callback callBAck;
	/**
	 * Progress overlay shown during the update check and dismissed in both onSuccess and
	 * onFailure.
	 */
	private ZProgressHUD hud;
	private TextView tv_newversion;
	
	private CheckBox ck_switch;
	private  SharedPreferences sp;
	private SharedPreferences.Editor editor;

	private ImageView iv_line;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_settings);
		setTitle(getResources().getString(R.string.about_software));
		callBAck = this;
		hud = new ZProgressHUD(this);
		findId();
		sp = getSharedPreferences("capsuleset",Context.MODE_PRIVATE);
		
		 // The stored state is applied before setListen attaches the change listener, so this
		 // initial setChecked writes nothing back to preferences.
		 if (sp.getBoolean("isline", false)) {
			 
			 ck_switch.setChecked(true);
			 
		} else {
			
			ck_switch.setChecked(false);
			
		}
		setListen();
		
		
		ImageButton backButton = (ImageButton) findViewById(R.id.ActCapsule_BackBtn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// Map type 1 shows the offline map row and its divider line with the set_baidumap label;
		// any other value hides both and shows the set_googlemap label.
		if(App.getMapType()==1){
			offlinemap_layout.setVisibility(View.VISIBLE);
			iv_line.setVisibility(View.VISIBLE);
			tv_maptype.setText(R.string.set_baidumap);
		}else{
			offlinemap_layout.setVisibility(View.GONE);
			iv_line.setVisibility(View.GONE);
			tv_maptype.setText(R.string.set_googlemap);
		}
		
		// Same label mapping as the end of onSuccess: "2" leaves the label blank, "0" shows
		// no-new-version, and a URL shows has-new-version.
		if(App.isHasVersion.equals("2")){
			tv_newversion.setText("");
			
		}else{
			if(App.isHasVersion.equals("0")){
				tv_newversion.setText(R.string.checking_no_newversion);
			}else{
				tv_newversion.setText(R.string.set_hasnewversion);
			}
		}
	}

	

	/**
	 * Binds every view used later, so it must run before setListen and the map-type block in
	 * onCreate. It also fills the account label from the current user's mobile number, which
	 * requires App.getUser to return a user.
	 */
	private void findId() {
		tv_newversion = (TextView) findViewById(R.id.tv_newversion);
		llCheckUpdate = (RelativeLayout) findViewById(R.id.check_update_layout);
		llAboutSoft = (RelativeLayout) findViewById(R.id.about_soft_layout);
		about_advice_layout = (RelativeLayout) findViewById(R.id.about_advice_layout);
		msgLayout = (RelativeLayout) findViewById(R.id.msg_layout);
		mapset_layout = (RelativeLayout) findViewById(R.id.mapset_layout);
		offlinemap_layout = (RelativeLayout) findViewById(R.id.offlinemap_layout);
		tvAccount = (TextView) findViewById(R.id.account_textview);
		tv_maptype = (TextView) findViewById(R.id.tv_maptype);
		exitLayout = (RelativeLayout) findViewById(R.id.exit_layout);	
		iv_line = (ImageView) findViewById(R.id.iv_line);
		
		ck_switch = (CheckBox) findViewById(R.id.ck_switch);
		rl_sosremind = (RelativeLayout) findViewById(R.id.rl_sosremind);
		
		tvAccount.setText(CommonUtils.respaceJtoA(App.getUser(this).getMobile()));
		
	}

	/**
	 * One listener shared by all clickable rows, dispatching on view id; setListen registers it on
	 * each row.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				
			//离线地图
			case R.id.offlinemap_layout:
				
				startActivity(new Intent(SystemSettingsActivity.this,OfflineMapActivity.class));
				
				break;
			
			//闹钟提醒
			case R.id.rl_sosremind:
				
				startActivity(new Intent(SystemSettingsActivity.this,AlarmRemindSetActivity.class));
				
				break;
				
			case R.id.msg_layout://用户消息
				
				startActivity(new Intent(SystemSettingsActivity.this,SystemMsgActivity.class));
				
				break;
				
			case R.id.mapset_layout://地图设置
				setMapType();
				
				break;
				
			case R.id.about_advice_layout: //意见和建议
				startActivity(new Intent(SystemSettingsActivity.this, FeedBackActivity.class));
				break;
			
			// The outcome depends on App.isHasVersion: "0" only shows a toast, "2" starts a server
			// check, and any other value is treated as the APK URL to download.
			case R.id.check_update_layout:
				if(App.isHasVersion.equals("0")){
					Toast.makeText(SystemSettingsActivity.this, getString(R.string.checking_no_newversion), Toast.LENGTH_SHORT).show();
				}else {
					if(App.isHasVersion.equals("2")){
						hud.setMessage(getResources().getString(R.string.checking));
					    hud.show();
						// Passes the current version code; the answer arrives asynchronously in
						// onSuccess or onFailure on this activity.
						SWHttpApi.checkUpdate(callBAck,CommonUtils.getVersionCode(SystemSettingsActivity.this));
					}else{
						// App.isDownload is set before the service starts, so a second tap during
						// a download only shows the downloading toast instead of starting another
						// service.
						if(App.isDownload){
							Toast.makeText(SystemSettingsActivity.this,getString(R.string.set_downloading),Toast.LENGTH_SHORT).show();
						}else{
							App.isDownload=true;
							//启动下载apk服务
					        Intent intent = new Intent(SystemSettingsActivity.this, DownloadService.class);
					        intent.putExtra("downloadUrl", App.isHasVersion);//下载url
					        startService(intent);
						}
					}
				}
				break;
			case R.id.about_soft_layout: //软件用户协议
				Intent intent = new Intent();
				intent.setClass(SystemSettingsActivity.this, WebViewActivity.class);
				intent.putExtra("url", getString(R.string.set_user_install_html));
				intent.putExtra("title", getString(R.string.set_user_install_xieyi));
				startActivity(intent);
				break;
			case R.id.exit_layout:
				showPopupMenu();
				break;
			}
		}
	};

	private void setListen() {
		
		rl_sosremind.setOnClickListener(onClickListener);
		about_advice_layout.setOnClickListener(onClickListener);
		llCheckUpdate.setOnClickListener(onClickListener);
		llAboutSoft.setOnClickListener(onClickListener);
		msgLayout.setOnClickListener(onClickListener);
		exitLayout.setOnClickListener(onClickListener);
		offlinemap_layout.setOnClickListener(onClickListener);
		mapset_layout.setOnClickListener(onClickListener);
		
	
		
		// Each toggle is committed immediately under "isline", the key onCreate reads to restore
		// the switch.
		ck_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					editor = sp.edit();
					editor.putBoolean("isline", true);
					editor.commit();
				}else{
					editor = sp.edit();
					editor.putBoolean("isline", false);
					editor.commit();

				}
			}
		});
		

	}
	
	
	
	//退出
	private void showPopupMenu() {

		// Request code 101 ties the exit dialog's result to the branch in onActivityResult.
		Intent detailIntent = new Intent(SystemSettingsActivity.this, ExitDialogActivity.class);
		startActivityForResult(detailIntent, 101);

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 101:
			// Only result code 1 runs the logout sequence; any other result code leaves the
			// session untouched.
			if (resultCode == 1) {
				try {
					// Steps run in order: broadcast flag 6 to the location-record receiver, stop
					// the push service and kill its process, delete the two stored keys, clear the
					// in-memory user and holder, wipe the database, then open login and finish
					// both this and the home activity. Any exception skips the remaining steps and
					// is only printed.
					Intent intent = new Intent("android.home.location.record");
					intent.putExtra("flag", 6);
					sendBroadcast(intent);
					
					// 首先停掉整个服务
					PushService.stopService(this, MyPushService.class);
					killProcess(this);
		     
					PrefsWrapper wrapper = new PrefsWrapper(this);
					wrapper.delete("ijkd79");
					wrapper.delete("jiod23");
					
					App.setUser(null);
					App.setHolder(null);
					
					wrapper.close();
					DBAdapter db=new DBAdapter(this);
					db.open();
					db.delAllData();
					db.close();
					startActivity(new Intent(SystemSettingsActivity.this, LoginActivity.class));
					finish();
					App.getHomeActivity().getActivity().finish();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			break;

		default:
			break;
		}

	}
	
	/**
	 * Finds the push process by running "ps" and scanning for the first output line containing
	 * "com.brasavel.capsule:push". It then sends SIGTERM via "kill -15" to that line's second
	 * whitespace-separated token, taken as the PID. For a line like "u0_a12 4567 300 ...
	 * com.brasavel.capsule:push", the tokenizer yields "u0_a12" then "4567", so "kill -15 4567"
	 * runs. The context parameter is not read.
	 */
	private void killProcess(Context mAct) {

		Log.i("SystemSetting", "killProcess");
		
		try {
	        String packageName  = "com.brasavel.capsule:push";
	        String processId    = "";
	        Runtime r = Runtime.getRuntime();
	        Process p = r.exec("ps");     
	        BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
	        
	        String inline;
	        while ((inline = br.readLine()) != null) {
	            if(inline.contains(packageName)){
	            	Log.i("SystemSetting", ""+inline);
	                break;
	            }
	        }
	 
	        br.close();
	 
	        p.destroy();
	        // No matching line leaves inline null after the loop, so nothing is killed.
	        if(inline==null) return;
			    
	        StringTokenizer processInfoTokenizer = new StringTokenizer(inline);
	        int count = 0;
	        // Stops at the second token; a line with a single token leaves that token as
	        // processId.
	        while (processInfoTokenizer.hasMoreTokens()) {
	            count++;
	            processId = processInfoTokenizer.nextToken();
	            if (count == 2) break;
	        }
	 
	        Process k = r.exec("kill -15 " + processId);
	        // Waits for the kill command to finish; an interrupt is re-flagged on the thread, and
	        // the process handle is released either way.
	        try {
	            k.waitFor();
	        } catch (InterruptedException ie) {
	            Thread.currentThread().interrupt();
	        } finally {
	            k.destroy();
	        }
	 
	    } catch (IOException ex) {
	    	Log.e("SystemSetting", ""+ex.getStackTrace());
	    }	
	}
	
	/**
	 * Shows a two-option dialog, marking the current map type with the checked radio drawable. A
	 * choice persists the new type through App.updateType, swaps the drawables, updates the
	 * offline-map row, divider and label to match onCreate's mapping, and closes the dialog.
	 */
	private void setMapType() {
		
	  View dialogView = getLayoutInflater().inflate(R.layout.system_mapset_dialog, null);
      final TextView googlemap = (TextView)dialogView.findViewById(R.id.googlemap);
	  final TextView baidumap = (TextView)dialogView.findViewById(R.id.baidumap);
	  Button btn_cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
	 
	  
	  final LocationFrequenyDialog dialong = new LocationFrequenyDialog(SystemSettingsActivity.this, R.style.dw_dialog, dialogView);
	 
	  // Both drawables need explicit bounds because setCompoundDrawables, unlike the
	  // intrinsic-bounds variant, draws nothing for a drawable without bounds.
	  final Drawable drawable = getResources().getDrawable(R.drawable.ic_radiobutton_checked);  
      drawable.setBounds(0,0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
      
      final Drawable drawable1 = getResources().getDrawable(R.drawable.ic_radiobutton_normal);
      drawable1.setBounds(0,0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
      
      if(App.getMapType()==1){
    	  baidumap.setCompoundDrawables(drawable, null, null, null);
      }else{
    	  googlemap.setCompoundDrawables(drawable, null, null, null);
      }
      
      dialong.show();
	
	  btn_cancel.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			dialong.dismiss();
			
		}
	});
	  
	  googlemap.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			baidumap.setCompoundDrawables(drawable1, null, null, null);
			googlemap.setCompoundDrawables(drawable, null, null, null);	
			// Type 2 pairs with the Google label and a hidden offline-map row; any type other than
			// 1 gets the same treatment in onCreate.
			App.updateType(2, true);
			
			offlinemap_layout.setVisibility(View.GONE);
			iv_line.setVisibility(View.GONE);
			
			tv_maptype.setText(R.string.set_googlemap);
			dialong.dismiss();
			
		}
	});
	  
	  baidumap.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			baidumap.setCompoundDrawables(drawable, null, null, null);	
			googlemap.setCompoundDrawables(drawable1, null, null, null);
			// Type 1 is the only value that shows the offline-map row and the set_baidumap label.
			App.updateType(1, true);
			
			offlinemap_layout.setVisibility(View.VISIBLE);
			iv_line.setVisibility(View.VISIBLE);
			
			
			tv_maptype.setText(R.string.set_baidumap);
			dialong.dismiss();
	
		}
	});


}

	@Override
	public void onStart(int what, Object object) {
		
	}

	@Override
	public void onLoading(long total, long current, int apiInt, Object tag) {
		
	}

	/**
	 * Handles the checkUpdate response: the returned code, parsed as a float, is compared with the
	 * installed version code. For example, code "12" against version 11 is newer, so a non-empty
	 * object is stored as the download URL and a DownloadManager dialog opens. A code not above
	 * the installed version shows a toast and records "0". The label is then refreshed from the
	 * new state.
	 */
	@Override
	public void onSuccess(Object result, int what, Object object) {
		if (hud != null && hud.isShowing()) {
			hud.dismiss();
			
		}
		ReturnBean<String> returnBean = (ReturnBean<String>)result;
		
		if(Float.parseFloat(returnBean.getCode())>CommonUtils.getVersionCode(SystemSettingsActivity.this)){
			// A newer code with an empty or null object leaves App.isHasVersion unchanged, so the
			// label keeps its previous state.
			if(returnBean.getObject() != null && returnBean.getObject().toString().length() > 0){
				
				App.isHasVersion=returnBean.getObject().toString();
				DownloadManager downloadManager = new DownloadManager(this, returnBean.getObject().toString(),returnBean.getMessage().toString());
				downloadManager.showCheckDialog(1, this);
			}
		}else{
			Toast.makeText(SystemSettingsActivity.this, getString(R.string.checking_no_newversion), Toast.LENGTH_SHORT).show();
			App.isHasVersion="0";
		}
		
		
		if(App.isHasVersion.equals("2")){
			tv_newversion.setText("");
			
		}else{
			if(App.isHasVersion.equals("0")){
				tv_newversion.setText(R.string.checking_no_newversion);
			}else{
				tv_newversion.setText(R.string.set_hasnewversion);
			}
		}
	}

	/**
	 * Only the progress overlay is dismissed; App.isHasVersion keeps its value, so the next tap on
	 * the update row starts another check when it is still "2".
	 */
	@Override
	public void onFailure(int error, int apiInt, Object tag) {
		if (hud != null && hud.isShowing()) {
			hud.dismiss();
		}
	}



	/**
	 * Same ps scan and PID extraction as the single-argument version, but it matches the given
	 * name. It does not destroy the ps process or wait for the kill command to finish.
	 */
	private void killProcess(Context mAct, String pakageName) {

		Log.i("SystemSetting", "killProcess");
		
		try {
	        String packageName  = pakageName;
	        String processId    = "";
	        Runtime r = Runtime.getRuntime();
	        Process p = r.exec("ps");     
	        BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
	        
	        String inline;
	        while ((inline = br.readLine()) != null) {
	            if(inline.contains(packageName)){
	            	Log.i("SystemSetting", ""+inline);
	                break;
	            }
	        }
	 
	        br.close();

	        // When no ps line contains the name, this returns without running kill.
	        if(inline==null) return;
	 
	        StringTokenizer processInfoTokenizer = new StringTokenizer(inline);
	        int count = 0;
	        while (processInfoTokenizer.hasMoreTokens()) {
	            count++;
	            processId = processInfoTokenizer.nextToken();
	            if (count == 2) break;
	        }
	 
	        r.exec("kill -15 " + processId);
	 
	    } catch (IOException ex) {
	    	Log.e("SystemSetting", ""+ex.getStackTrace());
	    }	
	}

}
