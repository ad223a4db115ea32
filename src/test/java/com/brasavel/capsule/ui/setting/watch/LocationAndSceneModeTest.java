package com.brasavel.capsule.ui.setting.watch;

import android.view.View;

import com.brasavel.capsule.R;
import com.brasavel.capsule.database.DBAdapter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LocationAndSceneModeTest extends WatchScreenTest {

    @Test
    public void locationModeShowsTheStoredFrequencyAndStoresANewOne() {
        signInAs("13800000001");
        onServer(101).frequency = 1;
        LocationModeActivity a = start(LocationModeActivity.class, extras(101));
        waitFor(() -> a.findViewById(R.id.iv_frequency_nomal).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.ll_frequency_quick).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.iv_frequency_nomal).getVisibility());
        clickRight(a);
        waitFor(a::isFinishing);
        assertEquals(2, onServer(101).frequency);
        assertEquals(2, DBAdapter.getHolderById(a, 101).getFrequency());
    }

    @Test
    public void sceneModeShowsTheCurrentModeAndStoresANewOne() {
        signInAs("13800000001");
        onServer(101).aduiotype = "2";
        loadHolders();
        SceneModeActivity a = start(SceneModeActivity.class, extras(101));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_vibration).getVisibility());
        a.findViewById(R.id.ll_mute).performClick();
        clickRight(a);
        waitFor(a::isFinishing);
        assertEquals("3", onServer(101).aduiotype);
        assertEquals("3", DBAdapter.getHolderById(a, 101).getAduiotype());
    }
}
