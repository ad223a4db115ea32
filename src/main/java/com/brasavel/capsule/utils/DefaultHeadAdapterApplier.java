/*
 * Sets a bundled default head image on the UI thread when no picture could be fetched for an
 * adapter-backed row. It picks the drawable by gender, sets the flag on the row's HolderBean to 0
 * and asks the adapter to redraw.
 */
package com.brasavel.capsule.utils;

import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.json.HolderBean;

import java.util.List;

class DefaultHeadAdapterApplier implements Runnable {
    final HeadImageAdapterLoadTask outer;
    private final String gender;
    private final ImageView view;
	private final List listMap;
	private final int index;
	private final BaseAdapter adapter;
	DefaultHeadAdapterApplier(HeadImageAdapterLoadTask outer, String gender,ImageView view,List listMap,int index,BaseAdapter adapter) {
	    this.outer = outer;
	    this.gender=gender; 
	    this.view = view;
	    this.listMap = listMap;
	    this.index = index;
	    this.adapter = adapter;
	}
	public void run() {
        // A non-null gender other than "male" gets user_default_image_m; null or "male" gets
        // user_default_image_g.
        if(gender!=null && !gender.equals("male") )
        view.setImageResource(R.drawable.user_default_image_m);
        else
        view.setImageResource(R.drawable.user_default_image_g);
        ((HolderBean) (listMap.get(index))).setIsHashead(0);
	    adapter.notifyDataSetChanged();	
	}	    	   	    
}
