package com.brasavel.capsule.bean.json;

import android.content.ContentValues;

import com.brasavel.capsule.push.model.PushMessageData;

/**
 * A system message (an application to follow, a battery or zone notice): a message whose row is
 * kept in the system_msg table. The system message list (endpoint 3002) answers with these.
 */
public class MessageDto extends PushMessageData {

    public void setLatitude(double latitude) {
        setLatitude(String.valueOf(latitude));
    }

    public void setLongitude(double longitude) {
        setLongitude(String.valueOf(longitude));
    }

    @Override
    public ContentValues getContentValues() {
        return getSystemValues();
    }
}
