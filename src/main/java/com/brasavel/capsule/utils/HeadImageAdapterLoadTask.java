/*
 * Fetches a holder's head image from the server off the UI thread for an adapter-backed list row.
 * On success, HeadImageAdapterApplier shows and caches the bitmap. On a null bitmap,
 * DefaultHeadAdapterApplier shows the gender default and sets the row's flag to 0. Both are posted
 * through the ImageView so they run on its UI thread.
 */
package com.brasavel.capsule.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

class HeadImageAdapterLoadTask implements Runnable {
	private final String username;
    private final ImageView view;
	private final BaseAdapter adapter;
    private final Context context;
	private final long holderId;
	private final String gender;
	private final List listMap;
	private final int index;

	HeadImageAdapterLoadTask(String aUsername, ImageView aView,BaseAdapter adapter,Context context,long holderId,String gender,List listMap,int index) {
	    		this.username = aUsername;
	    		this.view = aView;
	    		this.adapter=adapter;
	    		this.context=context;
	    		this.holderId=holderId;
	    		this.gender=gender;
	    		this.listMap=listMap;
	    		this.index=index;
	}
	public void run() {
	  	Bitmap bmp = CommonUtils.getImageToServer(username);
	    if(bmp != null){    		
	        view.post(new HeadImageAdapterApplier(this, view, bmp,adapter, username,context,holderId));
	    }else {
	    	
	    	view.post(new DefaultHeadAdapterApplier(this, gender,view,listMap,index,adapter));
	    }
	}
}
