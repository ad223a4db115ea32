/*
 * Resolves a latitude/longitude pair to a street address on a worker thread and shows the address
 * in a TextView. run posts the coordinates and a language tag to the query endpoint and parses the
 * JSON reply. It hands the first entry of the reply's "results" array to an AddressViewUpdater,
 * which the hosting Activity runs on its UI thread.
 */
package com.brasavel.capsule.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AddressLookupTask implements Runnable {
	private final double lat;
	private final double lan;
    private final TextView view;
    private final Context context;
    private final String language;
	AddressLookupTask(String language,double aLat, double aLan, TextView aView,Context context) {
		this.language=language;
			this.lat = aLat;
			this.lan = aLan;
			this.view = aView;
			this.context=context;
    }
	public void run() {
	    // "CN" is rewritten to "zh-Hans" before the query is formatted, and any other code is
	    // passed through unchanged. A null language throws here.
	    String thislanguage=language;
	    if (language.equals("CN") ){
	    	thislanguage="zh-Hans";
	    }
		    String addressResult =
			 WebUtils.httpPost(String.format(CommonUtils.QUERYADDRESS, lat, lan,thislanguage),40);
		    // A null or empty reply ends the run and leaves the view as it was.
		    if(addressResult != null && addressResult.length() > 0) {
		    	try {
		    		JSONObject object = new JSONObject(addressResult);
		    		JSONArray array = object.getJSONArray("results");
			    	// An empty results array also leaves the view untouched.
			    	if(array.length() > 0) {
			    		JSONObject jsonObject = array.getJSONObject(0);
			    		// The cast means context must be an Activity, but the cast runs only when
			    		// a view was given.
			    		if(view != null)
			    		((Activity)context).runOnUiThread(new AddressViewUpdater(this,view, jsonObject));
			    		String result = jsonObject.optString("formatted_address");	    			    		
			    	}
		    	}catch(JSONException e) {
		    		e.printStackTrace();
		    	}
	    }
	}
}
