package com.brasavel.capsule.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.brasavel.capsule.base.App;
import com.brasavel.utils.ImageUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;

import java.io.Serializable;

/**
 * A holder (a watch and the child or elder who wears it) as the holder list returns it and the
 * local database keeps it. isAdmin is 1 when the signed-in member is the holder's admin; sex is
 * "male" for a boy, any other text for a girl, null when unknown; select is 1 for the holder
 * currently chosen.
 */
public class HolderBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private long holderId;
    private String holderName;
    /** Server path of the head picture, or a full URL. */
    private String avatar;
    private String devicetype;
    private String imei;
    private String sim;
    private String sex;
    private int isAdmin;
    /** Location frequency: 0 power save, 1 normal, 2 quick, 3 tracking, 4 high power save. */
    private int frequency;
    private long monitorId;
    /** Scene mode 1..3 as text. */
    private String aduiotype;
    /** "1" when SMS to the watch goes through the channel format. */
    private String channelSms;
    private String saleChannel;
    private int select;

    /**
     * The local key of the holder, which is its holderId.
     */
    public long getId() {
        return holderId;
    }

    public long getHolderId() {
        return holderId;
    }

    public void setHolderId(long holderId) {
        this.holderId = holderId;
    }

    public String getHolderName() {
        return holderName;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * The avatar as a full URL: empty and http(s) values as they are, a server path behind the
     * file host.
     */
    public String getFullAvatar() {
        if (avatar == null || avatar.length() == 0 || avatar.startsWith("http")) {
            return avatar;
        }
        return App.REAL_FILE_HOST + avatar;
    }

    public String getDevicetype() {
        return devicetype;
    }

    public void setDevicetype(String devicetype) {
        this.devicetype = devicetype;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getSim() {
        return sim;
    }

    public void setSim(String sim) {
        this.sim = sim;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public boolean isBoy() {
        return "male".equals(sex);
    }

    public int getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(int isAdmin) {
        this.isAdmin = isAdmin;
    }

    public boolean isAdmin() {
        return isAdmin == 1;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public long getMonitorId() {
        return monitorId;
    }

    public void setMonitorId(long monitorId) {
        this.monitorId = monitorId;
    }

    public String getAduiotype() {
        return aduiotype;
    }

    public void setAduiotype(String aduiotype) {
        this.aduiotype = aduiotype;
    }

    public String getChannelSms() {
        return channelSms;
    }

    public void setChannelSms(String channelSms) {
        this.channelSms = channelSms;
    }

    public String getSaleChannel() {
        return saleChannel;
    }

    public void setSaleChannel(String saleChannel) {
        this.saleChannel = saleChannel;
    }

    public int getSelect() {
        return select;
    }

    public void setSelect(int select) {
        this.select = select;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    /** Shows the head picture in the view; without one the view keeps what it shows. */
    public void showHeadOnImageView(Context context, ImageView view) {
        showHeadOnImageView(context, view, null);
    }

    /** Shows the head picture in the view and tells the callback how the load went. */
    public void showHeadOnImageView(Context context, final ImageView view, final ImageUtils.ImageLoadCallback<ImageView> callback) {
        final String url = getFullAvatar();
        if (callback != null) {
            callback.onLoadingStarted(url, view);
        }
        if (url == null || url.length() == 0) {
            if (callback != null) {
                callback.onLoadFailed(view, url, view.getDrawable());
            }
            return;
        }
        Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                view.setImageBitmap(bitmap);
                if (callback != null) {
                    callback.onLoadCompleted(view, url, bitmap, null, null);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                if (callback != null) {
                    callback.onLoadFailed(view, url, view.getDrawable());
                }
            }
        });
    }
}
