package com.brasavel.capsule.support.http;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.brasavel.capsule.service.message.GetHolderDetailRequest;
import com.brasavel.capsule.service.message.UpdateHolderDetailRequest;

import java.io.File;

/**
 * ServiceApi over HTTP: the request's fields are posted as form fields to the older dialect's
 * "holderdetail" endpoints; a new head picture is sent as the file "file".
 */
public class ServiceApiImpl implements ServiceApi {

    private static String url(String name) {
        return com.brasavel.capsule.http.BaseApi.getServerRoot() + "old/" + name;
    }

    @Override
    public void getHolderDetail(RequestCallBack<String> callBack, GetHolderDetailRequest request) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("holderId", String.valueOf(request.getHolderId()));
        params.addBodyParameter("monitorId", String.valueOf(request.getMonitorId()));
        BaseApi.getHttp().send(HttpMethod.POST, url("holderdetail"), params, callBack);
    }

    @Override
    public void updateHolderDetail(RequestCallBack<String> callBack, UpdateHolderDetailRequest request) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", String.valueOf(request.getId()));
        params.addBodyParameter("monitorId", String.valueOf(request.getMonitorId()));
        add(params, "name", request.getName());
        add(params, "grade", request.getGrade());
        add(params, "relation", request.getRelation());
        if (request.getAvatar() != null && request.getAvatar().length() > 0) {
            params.addBodyParameter("file", new File(request.getAvatar()));
        }
        BaseApi.getHttp().send(HttpMethod.POST, url("updateholderdetail"), params, callBack);
    }

    private static void add(RequestParams params, String name, String value) {
        if (value != null && value.length() > 0) {
            params.addBodyParameter(name, value);
        }
    }
}
