package com.brasavel.capsule.http;

import com.brasavel.capsule.ServerTest;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.Oauth2LoginBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.lidroid.xutils.exception.HttpException;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BaseApiTest extends ServerTest {

    @Test
    public void answersAreReadIntoTheEndpointsType() {
        ReturnBean<?> login = (ReturnBean<?>) StringCallback.parse(ApiEnum.OAUTH2_LOGIN,
                "{\"code\":\"1\",\"message\":\"ok\",\"object\":{\"memberId\":7,\"access_token\":\"t\"}}");
        assertTrue(BaseApi.isSuccessResult(login));
        assertEquals(7, ((Oauth2LoginBean) login.getObject()).getMemberId());

        ReturnBean<?> list = (ReturnBean<?>) StringCallback.parse(ApiEnum.GET_HOLDER_LIST,
                "{\"code\":\"1\",\"object\":[{\"holderId\":101,\"devicetype\":\"20\"}]}");
        assertEquals(101, ((HolderBean) ((List<?>) list.getObject()).get(0)).getHolderId());

        ReturnBean<?> error = (ReturnBean<?>) StringCallback.parse(ApiEnum.OAUTH2_LOGIN,
                "{\"code\":\"20002\",\"message\":\"no such member\"}");
        assertFalse(BaseApi.isSuccessResult(error));
        assertEquals("20002", error.getCode());
        assertNull(error.getObject());

        assertEquals("{\"results\":[]}", StringCallback.parse(ApiEnum.QUERY_LOCATION_FROM_GOOGLE, "{\"results\":[]}"));
        assertNull(StringCallback.parse(ApiEnum.GET_USERINFO, "<html>"));
    }

    @Test
    public void requestNeedsTheTokenOfASignedInMember() {
        final ReturnBean<?>[] answer = new ReturnBean<?>[1];
        BaseApi.SampleCallback callback = new BaseApi.SampleCallback() {
            @Override
            public void onApiResult(boolean ok, String msg, ApiEnum api, ReturnBean<?> result, Object tag) {
                answer[0] = result;
            }
        };
        App.Authorization = "";
        SWHttpApi.getUserInfo(callback, 1);
        waitFor(() -> answer[0] != null);
        assertEquals("40102", answer[0].getCode());

        answer[0] = null;
        signIn("13800000001");
        SWHttpApi.getUserInfo(callback, 1);
        waitFor(() -> answer[0] != null);
        assertEquals("Lily", ((Oauth2LoginBean) answer[0].getObject()).getNickName());
    }

    @Test
    public void unreachableServerCallsOnFailure() {
        server.stop();
        final Object[] failure = new Object[1];
        SWHttpApi.getUserInfo(new BaseApi.Callback() {
            @Override
            public void onSuccess(Object result, ApiEnum apiInt, Object tag) {
            }

            @Override
            public void onFailure(HttpException he, ApiEnum apiInt, Object tag) {
                failure[0] = apiInt;
            }
        }, 1);
        waitFor(() -> failure[0] != null);
        assertEquals(ApiEnum.GET_USERINFO, failure[0]);
    }
}
