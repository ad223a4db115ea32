package com.brasavel.capsule.support.http;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.brasavel.capsule.service.message.GetHolderDetailRequest;
import com.brasavel.capsule.service.message.UpdateHolderDetailRequest;

/**
 * The holder-detail service of the older server: the answer's whole text goes to the callback,
 * which reads it into the service.message response it expects.
 */
public interface ServiceApi {

    void getHolderDetail(RequestCallBack<String> callBack, GetHolderDetailRequest request);

    void updateHolderDetail(RequestCallBack<String> callBack, UpdateHolderDetailRequest request);
}
