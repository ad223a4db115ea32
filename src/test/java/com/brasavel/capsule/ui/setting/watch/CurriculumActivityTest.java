package com.brasavel.capsule.ui.setting.watch;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.utils.ReservoirUtils;
import com.brasavel.widget.edittext.CommonEditText;
import com.brasavel.widget.wheel.WheelView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CurriculumActivityTest extends WatchScreenTest {

    private static String cell(CurriculumActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void editedCellsAreStoredAndShownAgain() {
        signInAs("13800000001");
        CurriculumActivity a = start(CurriculumActivity.class, extras(101));
        idle(1000);
        clickRight(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ivRow0Cloumn0).getVisibility());

        // Monday's first lesson from the course wheel
        a.findViewById(R.id.ivRow0Cloumn0).performClick();
        Dialog chooser = dialog();
        ((WheelView) chooser.findViewById(R.id.wv_choose)).setCurrentItem(1);
        chooser.findViewById(R.id.setting_ok).performClick();
        assertEquals("Maths", cell(a, R.id.tvRow0Cloumn0));

        // Friday's last lesson by a name of its own
        a.findViewById(R.id.ivRow7Cloumn4).performClick();
        dialog().findViewById(R.id.ivAdd).performClick();
        CommonEditText name = (CommonEditText) dialog().findViewById(R.id.cetCourseName);
        name.setText("Chess");
        name.getEditText().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP,
                android.view.KeyEvent.KEYCODE_ENTER));
        assertEquals("Chess", cell(a, R.id.tvRow7Cloumn4));

        clickRight(a);
        idle(1000);

        // shown again from the server, not from the screen's cache
        ReservoirUtils.getInstance().delete("curriculum_101");
        CurriculumActivity b = start(CurriculumActivity.class, extras(101));
        waitFor(() -> "Maths".equals(cell(b, R.id.tvRow0Cloumn0)));
        assertEquals("Chess", cell(b, R.id.tvRow7Cloumn4));
        assertEquals("", cell(b, R.id.tvRow0Cloumn1));
    }
}
