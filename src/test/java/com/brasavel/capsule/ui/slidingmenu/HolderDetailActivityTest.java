package com.brasavel.capsule.ui.slidingmenu;

import android.widget.EditText;
import android.widget.RadioButton;

import com.brasavel.capsule.OlderTest;
import com.brasavel.capsule.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HolderDetailActivityTest extends OlderTest {

    @Test
    public void showsAndSavesTheCurrentHoldersBasicInfo() {
        oldSignIn("13800000001", 102);
        // the device-details screen opens it without extras, for result 114
        HolderDetailActivity a = Robolectric.buildActivity(HolderDetailActivity.class).setup().get();
        EditText name = (EditText) a.findViewById(R.id.et_name);
        assertEquals("Grandma", name.getText().toString());
        assertTrue(((RadioButton) a.findViewById(R.id.radio_w)).isChecked());

        name.setText(" ");
        a.findViewById(R.id.btn_save).performClick();
        assertEquals(a.getString(R.string.add_capsule_nickname_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        name.setText("Granny");
        ((EditText) a.findViewById(R.id.et_birthday)).setText("1950-03-04");
        ((EditText) a.findViewById(R.id.et_height)).setText("160");
        a.findViewById(R.id.btn_save).performClick();
        waitFor(a::isFinishing);
        assertEquals(114, shadowOf(a).getResultCode());
        Store.Holder h = server.store().holderById(102);
        assertEquals("Granny", h.holderName);
        assertEquals("1950-03-04", h.birthday);
        assertEquals("160", h.height);
        assertEquals("woman", h.sex);
    }
}
