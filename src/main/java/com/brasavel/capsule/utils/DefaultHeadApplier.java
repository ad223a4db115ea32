/*
 * Sets a default head image on a single ImageView after HeadImageLoadTask gets no bitmap. A
 * non-null gender other than "male" selects user_default_image_m, and null or "male" selects
 * user_default_image_g.
 */
package com.brasavel.capsule.utils;

import android.widget.ImageView;

import com.brasavel.capsule.R;

class DefaultHeadApplier implements Runnable {
    final HeadImageLoadTask outer;
    private final String gender;
    private final ImageView view;
	DefaultHeadApplier(HeadImageLoadTask outer, String gender,ImageView view) {
	    this.outer = outer;
	    this.gender=gender; 
	    this.view = view;
	}
	public void run() {
        if(gender!=null && !gender.equals("male") )
        view.setImageResource(R.drawable.user_default_image_m);
        else
        view.setImageResource(R.drawable.user_default_image_g);	    	
	}	    	   	    
}
