package com.brasavel.capsule.support.http;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.json.DeleteReturnBean;
import com.brasavel.capsule.bean.json.ReturnBean;

/**
 * Reads an older-dialect answer {code, message, object} into a ReturnBean whose object has the
 * type ApiInt gives for the endpoint code, and hands it to the callback with that code.
 */
public class StringCallback extends RequestCallBack<String> {
    private static final Gson GSON = new Gson();
    private final BaseApi.Callback callback;
    private final int apiCode;

    public StringCallback(BaseApi.Callback callback, int apiCode) {
        this.callback = callback;
        this.apiCode = apiCode;
    }

    @Override
    public void onStart() {
        if (callback != null) {
            callback.onStart(apiCode, null);
        }
    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {
        if (callback != null) {
            callback.onLoading(total, current, apiCode, null);
        }
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        if (callback != null) {
            callback.onSuccess(parse(apiCode, responseInfo.result), apiCode, null);
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        LogUtils.e(apiCode + " failed: " + msg);
        if (callback != null) {
            callback.onFailure(error.getExceptionCode(), apiCode, null);
        }
    }

    /**
     * The ReturnBean of the answer (a DeleteReturnBean for 3003), null if it cannot be read. An
     * answer that signs a member in carries the session's token, which later calls send.
     */
    public static ReturnBean<Object> parse(int apiCode, String text) {
        try {
            JsonObject json = JsonParser.parseString(text).getAsJsonObject();
            ReturnBean<Object> bean = apiCode == 3003 ? new DeleteReturnBean<Object>() : new ReturnBean<Object>();
            bean.setCode(json.get("code").getAsString());
            if (json.has("message") && !json.get("message").isJsonNull()) {
                bean.setMessage(json.get("message").getAsString());
            }
            JsonElement object = json.get("object");
            if (object != null && !object.isJsonNull()) {
                bean.setObject(GSON.fromJson(object, ApiInt.getType(apiCode)));
                if (object.isJsonObject() && object.getAsJsonObject().has("access_token")) {
                    App.Authorization = object.getAsJsonObject().get("access_token").getAsString();
                }
            }
            return bean;
        } catch (RuntimeException e) {
            LogUtils.e(apiCode + " unreadable answer: " + e);
            return null;
        }
    }
}
