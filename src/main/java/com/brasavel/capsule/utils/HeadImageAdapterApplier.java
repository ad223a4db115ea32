/*
 * Shows a downloaded head bitmap in a list row on the UI thread and refreshes the adapter. It then
 * saves the bitmap locally under the holder id and a name cut from the image path. Finally it
 * stamps the saved file's modification time with the current time.
 */
package com.brasavel.capsule.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;
import java.util.Date;

class HeadImageAdapterApplier implements Runnable {
    final HeadImageAdapterLoadTask outer;
    private final ImageView view;
    private final Bitmap bmp;
	private final BaseAdapter adapter;
	private final String username;
    private final Context context;
	private final long holderId;
	HeadImageAdapterApplier(HeadImageAdapterLoadTask outer,ImageView view, Bitmap bmp,BaseAdapter adapter,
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
		  // The name comes from the last path segment of username only when the last dot lies more
		  // than two positions past the last slash. Otherwise iamgename stays null, and both
		  // saveHeadToLocal and getHeadFileName receive null.
		  if(username != null && username.length() != 0)
		  if((username.lastIndexOf(".") - 1) > (username.lastIndexOf("/") + 1))
		   iamgename = username.substring(username.lastIndexOf("/") + 1, username.lastIndexOf(".") - 1);
		  CommonUtils.saveHeadToLocal(bmp,iamgename,context,holderId);
		  //标注原头像已更新
        File headFile = new File(CommonUtils.getHeadFileName(holderId,iamgename));
     	headFile.setLastModified(new Date().getTime());
	}	    	   	    
}
