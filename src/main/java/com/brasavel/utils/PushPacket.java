package com.brasavel.utils;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

/**
 * A push from the server as a set of named properties (cmd, holderId, name, ...), read from the
 * broadcast a push service delivers: its extras JSON, else the bundle's own strings. The message
 * text is the data; the notification's title and text, where the push carries them, come apart.
 */
public class PushPacket {
    private final Map<String, String> properties = new HashMap<String, String>();
    private String data;
    private String noticeTitle;
    private String noticeContent;

    public static PushPacket fromBundle(Bundle bundle) {
        PushPacket p = new PushPacket();
        if (bundle == null) {
            return p;
        }
        for (String key : bundle.keySet()) {
            Object v = bundle.get(key);
            if (v instanceof String || v instanceof Number) {
                p.properties.put(key, String.valueOf(v));
            }
        }
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        if (extras != null && !extras.isEmpty()) {
            try {
                JSONObject o = new JSONObject(extras);
                for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                    String key = it.next();
                    p.properties.put(key, o.optString(key));
                }
            } catch (Exception e) {
                // not JSON: only the bundle's own strings count
            }
        }
        p.data = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        p.noticeTitle = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        p.noticeContent = bundle.getString(JPushInterface.EXTRA_ALERT);
        return p;
    }

    public String getProperty(String name) {
        return properties.get(name);
    }

    public String getData() {
        return data;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public String getNoticeContent() {
        return noticeContent;
    }

    @Override
    public String toString() {
        return properties + (data == null ? "" : " " + data);
    }
}
