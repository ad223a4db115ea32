package com.brasavel.capsule.support.http;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * Downloads a file (a voice record) to a path; the callback gets the File.
 */
public class FileApi {
    public static HttpHandler<File> downloadFile(final BaseApi.Callback callback, String url, String path) {
        return BaseApi.getHttp().download(url, path, new RequestCallBack<File>() {
            @Override
            public void onStart() {
                callback.onStart(0, null);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                callback.onLoading(total, current, 0, null);
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                callback.onSuccess(responseInfo.result, 0, null);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                callback.onFailure(error.getExceptionCode(), 0, null);
            }
        });
    }
}
