package com.brasavel.utils;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.capsule.http.FileApi;
import com.lidroid.xutils.exception.HttpException;

import java.io.File;

/**
 * Downloads the app package named by the "downloadUrl" extra and opens it for installing.
 */
public class DownloadService extends Service {

    private boolean downloading;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent == null ? null : intent.getStringExtra("downloadUrl");
        if (url == null || downloading) {
            return START_NOT_STICKY;
        }
        downloading = true;
        ToastUtil.show(this, R.string.update_downloading);
        File dir = getExternalFilesDir(null);
        File apk = new File(dir != null ? dir : getFilesDir(), "update.apk");
        FileApi.downloadFile(new BaseApi.Callback() {
            @Override
            public void onSuccess(Object result, ApiEnum apiInt, Object tag) {
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(Uri.fromFile((File) result), "application/vnd.android.package-archive");
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(install);
                App.isDownload = false;
                stopSelf();
            }

            @Override
            public void onFailure(HttpException he, ApiEnum apiInt, Object tag) {
                ToastUtil.show(DownloadService.this, R.string.update_failed);
                App.isDownload = false;
                stopSelf();
            }
        }, url, apk.getPath());
        return START_NOT_STICKY;
    }
}
