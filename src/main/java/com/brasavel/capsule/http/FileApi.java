package com.brasavel.capsule.http;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/** Downloads a file to a path; the callback gets the File. */
public class FileApi {
    public static HttpHandler<File> downloadFile(final BaseApi.Callback callback, String url, String path) {
        return BaseApi.getHttp().download(url, path, new RequestCallBack<File>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                if (callback instanceof BaseApi.AdvancedCallback) {
                    ((BaseApi.AdvancedCallback) callback).onLoading(total, current, null, null);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                callback.onSuccess(responseInfo.result, null, null);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                callback.onFailure(error, null, null);
            }
        });
    }
}
