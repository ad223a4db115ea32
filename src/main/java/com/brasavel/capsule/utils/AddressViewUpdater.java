/*
 * Writes the "formatted_address" of one geocoding result into a TextView. AddressLookupTask posts
 * it to the Activity's UI thread so the view is changed on that thread.
 */
package com.brasavel.capsule.utils;

import android.widget.TextView;

import org.json.JSONObject;

class AddressViewUpdater implements Runnable {
    final AddressLookupTask outer;
    private final TextView view;
	private final JSONObject jsonObject;
	AddressViewUpdater(AddressLookupTask outer,TextView view,
				JSONObject jsonObject) {
	   this.outer = outer;
	   this.view = view;
	   this.jsonObject = jsonObject;
	}
	public void run() {
	   view.setText(jsonObject.optString("formatted_address"));
	}	    	   	    
}
