/*
 * Runs on the UI thread with the first geocoding result. It shows the "formatted_address" text,
 * stores it in the position record and the local database, then reports it to the Handler.
 */
package com.brasavel.capsule.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.brasavel.capsule.bean.json.HolderPositionDto;

import org.json.JSONObject;

class AddressSaveUpdater implements Runnable {
    final AddressSaveTask outer;
    private final JSONObject jsonObject;
    private final TextView view;
	private final HolderPositionDto bean;
	private final Context context;
	private final Handler handler;
	AddressSaveUpdater(AddressSaveTask outer,JSONObject jsonObject,TextView view,
				HolderPositionDto bean,Context context,Handler handler) {
	   this.outer = outer;
	   this.jsonObject = jsonObject;
	   this.view = view;
	   this.bean = bean;
	   this.context = context;
	   this.handler = handler;
	}
	public void run() {
    	// optString returns an empty string when the key is absent, so an empty address can be
    	// shown, saved and sent.
    	String adress =  jsonObject.optString("formatted_address");
    	if(view != null)
    	view.setText(adress);
 	    bean.setAddress(adress);
 	    DBAdapter db=new DBAdapter(context);
 		// The database adapter is opened just for this single update and closed right after it,
 		// for each result.
 		db.open();
 		db.updateHolderPositionDto(bean);
 		db.close();
 		if (handler!=null){
		    Message msg = new Message();
	        Bundle bundle = new Bundle();
	        // loading=true separates a found address from the fallback that AddressSaveTask sends
	        // with false.
	        bundle.putBoolean("loading", true);
	        bundle.putString("adress", adress);
	        bundle.putLong("id", bean.getId());
	  	    msg.setData(bundle);
	  	    handler.sendMessage(msg);
 		}
	}	    
}
