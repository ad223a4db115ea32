package com.brasavel.capsule.support.http;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.brasavel.capsule.base.App;

/**
 * Base of the older server calls (numeric endpoint codes, see ApiInt). Every request carries the
 * signed-in session's token, which both versions share.
 */
public class BaseApi {

    /** The outcome of a call; apiInt is the endpoint code the call was sent to. */
    public interface Callback {
        void onLoading(long total, long current, int apiInt, Object tag);

        void onStart(int apiInt, Object tag);

        void onFailure(int error, int apiInt, Object tag);

        void onSuccess(Object result, int apiInt, Object tag);
    }

    private static final HttpUtils http = new HttpUtils() {
        @Override
        public <T> HttpHandler<T> send(HttpMethod method, String url, RequestParams params,
                                       RequestCallBack<T> callBack) {
            if (params == null) {
                params = new RequestParams();
            }
            params.addHeader("Authorization", App.Authorization);
            return super.send(method, url, params, callBack);
        }
    };

    public static HttpUtils getHttp() {
        return http;
    }
}
