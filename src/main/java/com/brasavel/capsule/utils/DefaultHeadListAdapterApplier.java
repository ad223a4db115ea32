/*
 * Applies the gender-based default head image to a list row when HeadImageListAdapterLoadTask gets
 * no bitmap. Unlike the adapter variant, it sets the row's HolderBean flag to 2 and makes a
 * companion TextView visible. It does not notify any adapter.
 */
package com.brasavel.capsule.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.json.HolderBean;

import java.util.List;

class DefaultHeadListAdapterApplier implements Runnable {
    final HeadImageListAdapterLoadTask outer;
    private final String gender;
    private final ImageView view;
	private final List listMap;
	private final int index;
	private final TextView tv;
	DefaultHeadListAdapterApplier(HeadImageListAdapterLoadTask outer, String gender,ImageView view,List listMap,int index,TextView tv) {
	    this.outer = outer;
	    this.gender=gender; 
	    this.view = view;
	    this.listMap = listMap;
	    this.index = index;
	    this.tv = tv;
	}
	public void run() {
        if(gender!=null && !gender.equals("male") )
        view.setImageResource(R.drawable.user_default_image_m);
        else
        view.setImageResource(R.drawable.user_default_image_g);
        ((HolderBean) (listMap.get(index))).setIsHashead(2);
        tv.setVisibility(View.VISIBLE);
	}	    	   	    
}
