package com.brasavel.capsule.ui;

import android.widget.EditText;

import com.brasavel.capsule.OlderTest;
import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.bean.json.SOSNumberBean;
import com.brasavel.capsule.support.http.SWHttpApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class SOSAddActivityTest extends OlderTest {

    @Test
    public void addsANumberToTheHoldersList() {
        oldSignIn("13800000001", 101);
        SOSAddActivity a = Robolectric.buildActivity(SOSAddActivity.class).setup().get();
        a.findViewById(R.id.btn_ok).performClick();
        assertEquals(a.getString(R.string.add_sos_input_name), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_name)).setText("Grandpa");
        a.findViewById(R.id.btn_ok).performClick();
        assertEquals(a.getString(R.string.add_sos_input_number), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        ((EditText) a.findViewById(R.id.et_phone)).setText("13900000009");
        a.findViewById(R.id.btn_ok).performClick();
        waitFor(a::isFinishing);
        assertEquals(SOSAddActivity.RESULT_OK, shadowOf(a).getResultCode());
        List<SOSNumberBean> numbers = numbers();
        assertEquals(3, numbers.size());
        assertEquals("Grandpa", numbers.get(2).getName());
        assertEquals("0", numbers.get(2).getOrigin());

        // the same number again is refused with the server's message
        SOSAddActivity b = Robolectric.buildActivity(SOSAddActivity.class).setup().get();
        ((EditText) b.findViewById(R.id.et_name)).setText("Grandpa");
        ((EditText) b.findViewById(R.id.et_phone)).setText("13900000009");
        b.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "the number is already in the list".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(b.isFinishing());
    }

    @SuppressWarnings("unchecked")
    private static List<SOSNumberBean> numbers() {
        ReturnBean<?> list = call(cb -> SWHttpApi.getSOSNumberList(cb, "101"));
        return (List<SOSNumberBean>) list.getObject();
    }
}
