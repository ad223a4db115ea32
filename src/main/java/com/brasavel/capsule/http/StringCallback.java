package com.brasavel.capsule.http;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.brasavel.capsule.bean.ReturnBean;

/**
 * Turns a text answer into a ReturnBean whose object has the endpoint's type. The answer of an
 * endpoint outside the server (a full URL) is handed on as the text.
 */
public class StringCallback extends RequestCallBack<String> {
    private static final Gson GSON = new Gson();
    private final BaseApi.Callback callback;
    private final ApiEnum api;
    private final Object tag;

    public StringCallback(BaseApi.Callback callback, ApiEnum api) {
        this(callback, api, null);
    }

    public StringCallback(BaseApi.Callback callback, ApiEnum api, Object tag) {
        this.callback = callback;
        this.api = api;
        this.tag = tag;
    }

    @Override
    public void onStart() {
        if (callback instanceof BaseApi.AdvancedCallback) {
            ((BaseApi.AdvancedCallback) callback).onStart(api, tag);
        }
    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {
        if (callback instanceof BaseApi.AdvancedCallback) {
            ((BaseApi.AdvancedCallback) callback).onLoading(total, current, api, tag);
        }
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        if (callback != null) {
            callback.onSuccess(parse(api, responseInfo.result), api, tag);
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        LogUtils.e(api + " failed: " + msg);
        if (callback != null) {
            callback.onFailure(error, api, tag);
        }
    }

    /** The ReturnBean of a {code, message, object} answer, null if unreadable; a full URL's text as it is. */
    public static Object parse(ApiEnum api, String text) {
        if (api.getUrl().startsWith("http")) {
            return text;
        }
        try {
            JsonObject json = JsonParser.parseString(text).getAsJsonObject();
            ReturnBean<Object> bean = new ReturnBean<Object>();
            bean.setCode(json.get("code").getAsString());
            if (json.has("message") && !json.get("message").isJsonNull()) {
                bean.setMessage(json.get("message").getAsString());
            }
            JsonElement object = json.get("object");
            if (object != null && !object.isJsonNull()) {
                bean.setObject(GSON.fromJson(object, api.getType()));
            }
            return bean;
        } catch (RuntimeException e) {
            LogUtils.e(api + " unreadable answer: " + e);
            return null;
        }
    }
}
