package com.brasavel.capsule.support.http;

import com.brasavel.capsule.OlderTest;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.bean.json.DeleteReturnBean;
import com.brasavel.capsule.bean.json.MessageDto;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.bean.json.SOSNumberBean;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class OldBaseApiTest extends OlderTest {

    @Test
    public void answersAreReadIntoTheCodesType() {
        ReturnBean<Object> sos = StringCallback.parse(3009,
                "{\"code\":\"1\",\"object\":[{\"familyNumberId\":7,\"mobile\":\"13900000000\",\"origin\":\"3\",\"sort\":\"1\"}]}");
        SOSNumberBean number = ((List<SOSNumberBean>) sos.getObject()).get(0);
        assertEquals(7, number.getFamilyNumberId());
        assertEquals("1", number.getSort());

        ReturnBean<Object> notices = StringCallback.parse(3002,
                "{\"code\":\"1\",\"object\":[{\"messageId\":5,\"type\":4,\"latitude\":22.5,\"state\":0}]}");
        MessageDto notice = ((List<MessageDto>) notices.getObject()).get(0);
        assertEquals(Long.valueOf(5), notice.getMessageId());
        assertEquals("22.5", notice.getLatitude());

        ReturnBean<Object> deleted = StringCallback.parse(3003, "{\"code\":\"40000\",\"message\":\"no such message\"}");
        assertTrue(deleted instanceof DeleteReturnBean);
        assertEquals("no such message", deleted.getMessage());
        assertNull(deleted.getObject());

        assertNull(StringCallback.parse(3009, "<html>"));
    }

    @Test
    public void logInAnswerGivesTheSessionItsToken() {
        App.Authorization = "";
        ReturnBean<?> wrong = call(cb -> SWHttpApi.login(cb, "13800000001", "000000"));
        assertEquals("20003", wrong.getCode());
        ReturnBean<?> unknown = call(cb -> SWHttpApi.getHolderList(cb, "1"));
        assertEquals("40102", unknown.getCode());

        ReturnBean<?> login = call(cb -> SWHttpApi.login(cb, "13800000001", "123456"));
        assertEquals("Lily", ((User) login.getObject()).getNickName());
        ReturnBean<?> holders = call(cb -> SWHttpApi.getHolderList(cb, "1"));
        assertEquals("1", holders.getCode());
        assertEquals(2, ((List<?>) holders.getObject()).size());
    }

    @Test
    public void unreachableServerCallsOnFailureWithTheCode() {
        server.stop();
        final int[] failed = new int[1];
        SWHttpApi.getSOSNumberList(new Answer() {
            @Override
            public void onSuccess(Object result, int apiInt, Object tag) {
            }

            @Override
            public void onFailure(int error, int apiInt, Object tag) {
                failed[0] = apiInt;
            }
        }, "101");
        waitFor(() -> failed[0] != 0);
        assertEquals(3009, failed[0]);
    }
}
