package com.brasavel.capsule.support.http;

import com.google.gson.reflect.TypeToken;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.bean.json.HolderBean;
import com.brasavel.capsule.bean.json.HolderPositionDto;
import com.brasavel.capsule.bean.json.MessageDto;
import com.brasavel.capsule.bean.json.SOSNumberBean;
import com.brasavel.capsule.bean.json.UrlBean;
import com.brasavel.capsule.push.model.PushMessageData;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The endpoints of the older server dialect, addressed by number: their address and the type of
 * the object each one answers with.
 */
public class ApiInt {

    /** The endpoint's address: the server root plus "old/" and the code. */
    public static String getUrl(int code) {
        return com.brasavel.capsule.http.BaseApi.getServerRoot() + "old/" + code;
    }

    /** The type the answer's object is read into; a plain JSON value for codes not listed. */
    public static Type getType(int code) {
        switch (code) {
        case 1001:
            return User.class;
        case 1004:
            return UrlBean.class;
        case 2001:
            return new TypeToken<List<HolderBean>>() {}.getType();
        case 2002:
            return new TypeToken<List<HolderPositionDto>>() {}.getType();
        case 3002:
            return new TypeToken<List<MessageDto>>() {}.getType();
        case 3009:
            return new TypeToken<List<SOSNumberBean>>() {}.getType();
        case 3010:
            return new TypeToken<List<PushMessageData>>() {}.getType();
        default:
            return Object.class;
        }
    }
}
