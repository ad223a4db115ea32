package com.brasavel.capsule.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSetDBTest {

    @Test
    public void disturbTimeIsAlwaysAStartEndPair() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("22:00-06:00", AppSetDB.getDisturbTime(context));
        AppSetDB.setDisturbTime(context, "08:00-17:00");
        AppSetDB.setDisturbTime(context, "08:00");
        assertEquals("08:00-17:00", AppSetDB.getDisturbTime(context));
    }
}
