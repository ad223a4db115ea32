/*
 * Downloads a holder's head image on a worker thread for a row that also owns a TextView label. A
 * bitmap goes to HeadImageListAdapterApplier for display and local caching. A null result goes to
 * DefaultHeadListAdapterApplier, which shows the gender default, flags the row as 2 and reveals
 * tv. Both are posted through view so they run on the UI thread.
 */
package com.brasavel.capsule.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

class HeadImageListAdapterLoadTask implements Runnable {
	private final String username;
    private final ImageView view;
	private final BaseAdapter adapter;
    private final Context context;
	private final long holderId;
	private final String gender;
	private final List listMap;
	private final int index;
	private final TextView tv;

	HeadImageListAdapterLoadTask(String aUsername, ImageView aView,BaseAdapter adapter,Context context,long holderId,String gender,List listMap,int index,TextView tv) {
	    		this.username = aUsername;
	    		this.view = aView;
	    		this.adapter=adapter;
	    		this.context=context;
	    		this.holderId=holderId;
	    		this.gender=gender;
	    		this.listMap=listMap;
	    		this.index=index;
	    		this.tv=tv;
	}
	public void run() {
	  	Bitmap bmp = CommonUtils.getImageToServer(username);
	  	
	    if(bmp != null){    		
	        view.post(new HeadImageListAdapterApplier(this, view, bmp,adapter, username,context,holderId));
	    }else {
	    	
	    	view.post(new DefaultHeadListAdapterApplier(this, gender,view,listMap,index,tv));
	    }
	}
}
