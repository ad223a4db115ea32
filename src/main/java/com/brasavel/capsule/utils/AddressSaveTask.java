/*
 * Looks up the address for a saved position record on a worker thread. If found, it persists the
 * address through AddressSaveUpdater; if not, it tells a Handler that none was found. The first
 * "results" entry is handed to the updater on the UI thread of the Activity passed as context. The
 * updater then writes the view, the database and the Handler. Messages carry a Bundle with the
 * keys "loading", "adress" and "id".
 */
package com.brasavel.capsule.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.json.HolderPositionDto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AddressSaveTask implements Runnable {
	private final double lat;
	private final double lan;
    private final TextView view;
    private final Context context;
    private final Handler handler;
    private final String language;
    private final HolderPositionDto bean;
	AddressSaveTask(String language,double aLat, double aLan,Context context,Handler handler,
			HolderPositionDto bean,TextView view) {
	  this.language=language;
			this.lat = aLat;
			this.lan = aLan;
			this.context=context;
			this.handler=handler;
			this.bean=bean;
			this.view=view;
    }
	public void run() {
	    String thislanguage=language;
	    // This uses the same language mapping as the lookup task: "CN" becomes "zh-Hans", and
	    // other codes pass through unchanged.
	    if (language.equals("CN") ){
	    	thislanguage="zh-Hans";
	    }
		    String addressResult =
			 WebUtils.httpPost(String.format(CommonUtils.QUERYADDRESS, lat, lan,thislanguage),40);
		    if(addressResult != null && addressResult.length() > 0) {
		    	try {
		    		JSONObject object = new JSONObject(addressResult);
		    		JSONArray array = object.getJSONArray("results");
			    	if(array.length() > 0) {
			    		JSONObject jsonObject = array.getJSONObject(0);
			    		// The update is skipped once the Activity is finishing, so no view or
			    		// database write follows a closing screen.
			    		if (context!=null && !((Activity)context).isFinishing()){
			    		((Activity)context).runOnUiThread(new AddressSaveUpdater(this, jsonObject, view, bean,context,handler));
			    		}
			    		String result = jsonObject.optString("formatted_address");
			    	}else {//无查询结果 发送默认地址文字
			    		if (handler!=null){
			    		    Message msg = new Message();
			    	        Bundle bundle = new Bundle();
			    	        // loading=false marks this message as the fallback text. The bean's id
			    	        // is included so the message names the record it concerns.
			    	        bundle.putBoolean("loading", false);
			    	        bundle.putString("adress", context.getString(R.string.adress_loading));
			    	        bundle.putLong("id", bean.getId());
			    	  	    msg.setData(bundle);
			    	  	    handler.sendMessage(msg);
			    		}
			    	}
		    	}catch(JSONException e) {
		    		e.printStackTrace();
		    	}
	    }
	}
}
