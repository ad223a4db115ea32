package com.brasavel.capsule.ui;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;

import com.brasavel.capsule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RelationActivityTest {

    @Test
    public void choosesARelationAndReturnsItsIndex() {
        // as the older holder-info screen starts it
        RelationActivity a = Robolectric.buildActivity(RelationActivity.class, new Intent().putExtra("relation", 4))
                .setup().get();
        ListView list = (ListView) a.findViewById(R.id.lv_relationlist);
        assertEquals(5, list.getAdapter().getCount());
        assertTrue(radio(list, 4).isChecked());
        shadowOf(list).performItemClick(1);
        assertTrue(radio(list, 1).isChecked());
        assertFalse(radio(list, 4).isChecked());
        a.findViewById(R.id.btn_save).performClick();
        assertTrue(a.isFinishing());
        assertEquals(RelationActivity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("relation", -1));
    }

    private static RadioButton radio(ListView list, int position) {
        return (RadioButton) list.getAdapter().getView(position, null, list).findViewById(R.id.iv_isnumber);
    }
}
