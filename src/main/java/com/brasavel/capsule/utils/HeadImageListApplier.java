/*
 * Displays a fetched head bitmap for HeadImageListLoadTask and caches it locally under the holder
 * id and an image name. It then resets the cache file's modification time. It touches no TextView,
 * which only DefaultHeadListApplier reveals when the fetch fails.
 */
package com.brasavel.capsule.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.File;
import java.util.Date;

class HeadImageListApplier implements Runnable {
    final HeadImageListLoadTask outer;
    private final ImageView view;
    private final Bitmap bmp;
    private final String username;
    private final Context context;
	private final long holderId;
	HeadImageListApplier(HeadImageListLoadTask outer,ImageView view, Bitmap bmp,
				String username,Context context,long holderId) {
	   this.outer = outer;
	   this.view = view;
	   this.bmp = bmp;
	   this.username = username;
	   this.context = context;
	   this.holderId =holderId;
	}
	public void run() {
		  view.setImageBitmap(bmp);
		  String iamgename=null;
		  // A null or empty username, or a last dot too close after the last slash, leaves the
		  // name null for both CommonUtils calls.
		  if(username != null && username.length() != 0)
		  if((username.lastIndexOf(".") - 1) > (username.lastIndexOf("/") + 1))
		   iamgename = username.substring(username.lastIndexOf("/") + 1, username.lastIndexOf(".") - 1);
		  CommonUtils.saveHeadToLocal(bmp,iamgename,context,holderId);
		 //标注原头像已更新
        File headFile = new File(CommonUtils.getHeadFileName(holderId,iamgename));
     	headFile.setLastModified(new Date().getTime());
	}	    	   	    
}
