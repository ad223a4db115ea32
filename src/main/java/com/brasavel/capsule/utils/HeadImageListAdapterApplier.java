/*
 * Shows a downloaded head bitmap in an adapter-backed row from HeadImageListAdapterLoadTask and
 * notifies the adapter. It then writes the bitmap to local storage, keyed by holder id and an
 * image name. Afterwards it resets the resulting file's last-modified time to now.
 */
package com.brasavel.capsule.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;
import java.util.Date;

class HeadImageListAdapterApplier implements Runnable {
    final HeadImageListAdapterLoadTask outer;
    private final ImageView view;
    private final Bitmap bmp;
	private final BaseAdapter adapter;
	private final String username;
    private final Context context;
	private final long holderId;
	HeadImageListAdapterApplier(HeadImageListAdapterLoadTask outer,ImageView view, Bitmap bmp,BaseAdapter adapter,
				String username,Context context,long holderId) {
	   this.outer = outer;
	   this.view = view;
	   this.bmp = bmp;
	   this.adapter = adapter;
	   this.username = username;
	   this.context = context;
	   this.holderId =holderId;
	}
	public void run() {
		  view.setImageBitmap(bmp);
		  adapter.notifyDataSetChanged();
		  String iamgename=null;
		  // The same naming rule as the other appliers applies: a null or empty username, or a
		  // last dot too close after the last slash, leaves iamgename null for both CommonUtils
		  // calls.
		  if(username != null && username.length() != 0)
		  if((username.lastIndexOf(".") - 1) > (username.lastIndexOf("/") + 1))
		   iamgename = username.substring(username.lastIndexOf("/") + 1, username.lastIndexOf(".") - 1);
		  CommonUtils.saveHeadToLocal(bmp,iamgename,context,holderId);
		  //标注原头像已更新
        File headFile = new File(CommonUtils.getHeadFileName(holderId,iamgename));
     	headFile.setLastModified(new Date().getTime());
	}	    	   	    
}
