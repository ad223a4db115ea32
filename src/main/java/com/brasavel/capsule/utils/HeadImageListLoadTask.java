/*
 * Fetches a head image off the UI thread for a list item that has no adapter reference. If a
 * bitmap arrives, it is posted as a HeadImageListApplier. Otherwise DefaultHeadListApplier is
 * posted with the list, position and TextView so it can flag the item and show the label.
 */
package com.brasavel.capsule.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

class HeadImageListLoadTask implements Runnable {
	private final String username;
    private final ImageView view;
    private final Context context;
	private final long holderId;
	private final String gender;
	private final List listMap;
	private final int position;
	private final TextView tv;

	HeadImageListLoadTask(String aUsername, ImageView aView,Context context,long holderId,String gender,List listMap,int position,TextView tv) {
	    		this.username = aUsername;
	    		this.view = aView;
	    		this.context=context;
	    		this.holderId=holderId;
	    		this.gender=gender;
	    		this.listMap=listMap;
	    		this.position=position;
                this.tv= tv;
	}
	public void run() {
	  	Bitmap bmp = CommonUtils.getImageToServer(username);
	    if(bmp != null){    		
	        view.post(new HeadImageListApplier(this, view, bmp, username,context,holderId));
	    }else {
	    	view.post(new DefaultHeadListApplier(this, gender,view,listMap,position,tv));
	    }
	}
}
