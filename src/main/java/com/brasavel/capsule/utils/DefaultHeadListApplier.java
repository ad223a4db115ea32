/*
 * Runs on the UI thread when HeadImageListLoadTask gets no bitmap. It shows the default head image
 * chosen by gender, sets the HolderBean at position to flag 2 and reveals the TextView.
 */
package com.brasavel.capsule.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.json.HolderBean;

import java.util.List;

class DefaultHeadListApplier implements Runnable {
    final HeadImageListLoadTask outer;
    private final String gender;
    private final ImageView view;
	private final List listMap;
	private final int position;
	private final TextView tv;
	DefaultHeadListApplier(HeadImageListLoadTask outer, String gender,ImageView view,List listMap,int position,TextView tv) {
	    this.outer = outer;
	    this.gender=gender; 
	    this.view = view;
	    this.listMap = listMap;
	    this.position = position;
	    this.tv=tv;
	}
	public void run() {
        // Non-null genders other than "male" get user_default_image_m; null or "male" gets
        // user_default_image_g.
        if(gender!=null && !gender.equals("male") )
        view.setImageResource(R.drawable.user_default_image_m);
        else
        view.setImageResource(R.drawable.user_default_image_g);
        ((HolderBean) (listMap.get(position))).setIsHashead(2);
        // tv is required here: a null TextView throws after the flag has already been set.
        tv.setVisibility(View.VISIBLE);
	}	    	   	    
}
