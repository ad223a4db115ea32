/*
 * Fetches one holder's head image by username on a worker thread and posts the outcome to the
 * ImageView's UI thread. HeadImageApplier shows and caches a bitmap, and DefaultHeadApplier shows
 * a gender default when the fetch yields null.
 */
package com.brasavel.capsule.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

class HeadImageLoadTask implements Runnable {
	private final String username;
    private final ImageView view;
    private final Context context;
	private final long holderId;
	private final String gender;
	HeadImageLoadTask(String aUsername, ImageView aView,Context context,long holderId,String gender) {
	    		this.username = aUsername;
	    		this.view = aView;
	    		this.context=context;
	    		this.holderId=holderId;
	    		this.gender=gender;
	}
	public void run() {
	  	Bitmap bmp = CommonUtils.getImageToServer(username);
	    if(bmp != null){    		
	        view.post(new HeadImageApplier(this, view, bmp, username,context,holderId));
	    }else {
	    	view.post(new DefaultHeadApplier(this, gender,view));
	    }
	}
}
