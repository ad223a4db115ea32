/*
 * Sets a fetched head bitmap on a single ImageView and caches it through CommonUtils under the
 * holder id and a name cut from the image path. It then stamps the cached file with the current
 * time. There is no adapter to refresh, unlike in the list variants.
 */
package com.brasavel.capsule.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.File;
import java.util.Date;

class HeadImageApplier implements Runnable {
    final HeadImageLoadTask outer;
    private final ImageView view;
    private final Bitmap bmp;
    private final String username;
    private final Context context;
	private final long holderId;
	HeadImageApplier(HeadImageLoadTask outer,ImageView view, Bitmap bmp,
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
		  // The name stays null when username is null or empty, or when its last dot is not more
		  // than two positions past the last slash.
		  if(username != null && username.length() != 0)
		  if((username.lastIndexOf(".") - 1) > (username.lastIndexOf("/") + 1))
		   iamgename = username.substring(username.lastIndexOf("/") + 1, username.lastIndexOf(".") - 1);
		  CommonUtils.saveHeadToLocal(bmp,iamgename,context,holderId);
 		 	//标注原头像已更新
        File headFile = new File(CommonUtils.getHeadFileName(holderId,iamgename));
     	headFile.setLastModified(new Date().getTime());
	}	    	   	    
}
