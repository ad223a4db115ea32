package com.brasavel.capsule.http;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.ReturnBean;

import java.io.File;
import java.util.Map;

/**
 * Sends an endpoint's fields to the server root plus its path (files as multipart) and hands the
 * parsed {code, message, object} answer back on the main looper.
 */
public class BaseApi {
    /** A system property that overrides the server_root resource. */
    public static final String SERVER_PROPERTY = "capsule.server";
    public static final String SUCCESS_CODE = "1";

    private static final HttpUtils http = new HttpUtils();

    public interface Callback {
        void onSuccess(Object result, ApiEnum apiInt, Object tag);

        void onFailure(HttpException he, ApiEnum apiInt, Object tag);
    }

    public interface AdvancedCallback extends Callback {
        void onStart(ApiEnum apiInt, Object tag);

        void onLoading(long total, long current, ApiEnum apiInt, Object tag);
    }

    /** A callback that reports every outcome through onApiResult. */
    public static class SampleCallback implements Callback {
        @Override
        public void onSuccess(Object result, ApiEnum apiInt, Object tag) {
            if (isSuccessResult(result)) {
                ReturnBean<?> bean = (ReturnBean<?>) result;
                onApiResult(true, bean.getMessage(), apiInt, bean, tag);
            } else if (result instanceof ReturnBean) {
                ReturnBean<?> bean = (ReturnBean<?>) result;
                onApiResult(false, bean.getMessage(), apiInt, bean, tag);
            } else {
                onApiResult(false, "Json Error", apiInt, null, tag);
            }
        }

        @Override
        public void onFailure(HttpException he, ApiEnum apiInt, Object tag) {
            onApiResult(false, App.appContext.getString(R.string.unknown_network_error), apiInt, null, tag);
        }

        public void onApiResult(boolean isSuccess, String msg, ApiEnum apiInt, ReturnBean<?> result, Object tag) {
        }
    }

    public static String getServerRoot() {
        String root = System.getProperty(SERVER_PROPERTY);
        return root != null ? root : App.appContext.getString(R.string.server_root);
    }

    public static HttpUtils getHttp() {
        return http;
    }

    public static boolean isSuccessResult(Object result) {
        return result instanceof ReturnBean && SUCCESS_CODE.equals(((ReturnBean<?>) result).getCode());
    }

    public static HttpHandler<Object> doRequest(ApiEnum api, Map<String, Object> params, Callback callback, Object tag) {
        RequestParams rp = new RequestParams();
        rp.addHeader("Authorization", App.Authorization);
        rp.addHeader("version", App.version);
        rp.addHeader("lang", App.lang);
        rp.addHeader("timezone", App.timezone);
        rp.addHeader("client_id", App.client_id);
        for (Map.Entry<String, Object> e : params.entrySet()) {
            Object value = e.getValue();
            if (value instanceof File) {
                rp.addBodyParameter(e.getKey(), (File) value);
            } else if (value != null) {
                rp.addBodyParameter(e.getKey(), value.toString());
            }
        }
        String url = api.getUrl().startsWith("http") ? api.getUrl() : getServerRoot() + api.getUrl();
        @SuppressWarnings({"unchecked", "rawtypes"})
        HttpHandler<Object> handler = (HttpHandler) getHttp().send(api.getMethod(), url, rp,
                new StringCallback(callback, api, tag));
        return handler;
    }
}
