package com.brasavel.capsule.ui.map;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.brasavel.capsule.R;
import com.brasavel.capsule.ServerTest;
import com.brasavel.capsule.bean.PushMessageData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PushMsgDetailMapActivityTest extends ServerTest {

    @Before
    public void holders() {
        signIn("13800000001");
        loadHolders();
    }

    /** The map of the activity's map view. */
    static BaiduMap map(ViewGroup mapContent) {
        return ((MapView) ((ViewGroup) mapContent.getChildAt(0)).getChildAt(0)).getMap();
    }

    private PushMsgDetailMapActivity open(int type, String address) {
        PushMessageData m = new PushMessageData();
        m.setHolderId(101);
        m.setType(type);
        m.setLatitude("22.5431");
        m.setLongitude("114.0579");
        m.setAddress(address);
        m.setDate("2026-12-14 08:00:00");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushMsgDetailMapActivity.class)
                .putExtra("messagedata", m);
        return Robolectric.buildActivity(PushMsgDetailMapActivity.class, intent).setup().get();
    }

    private static String text(PushMsgDetailMapActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheMessagesPointTimeAndAddress() {
        PushMsgDetailMapActivity a = open(14, "12 Fuhua Road, Futian");
        assertEquals(a.getString(R.string.sos_help), text(a, R.id.act_abs_tv_title));
        assertEquals("2026-12-14 08:00:00", text(a, R.id.tv_timer_info));
        assertTrue(text(a, R.id.tv_remind_Info).endsWith("\n12 Fuhua Road, Futian"));
        BaiduMap map = map((ViewGroup) a.findViewById(R.id.ll_mapview));
        List<Overlay> overlays = map.getOverlays();
        assertEquals(1, overlays.size());
        Marker marker = (Marker) overlays.get(0);
        assertEquals(22.5431, marker.getPosition().latitude, 1e-9);
        assertEquals(114.0579, marker.getPosition().longitude, 1e-9);
        assertEquals(22.5431, map.getMapStatus().target.latitude, 1e-9);
    }

    @Test
    public void withoutAddressShowsTheGeocodersAnswer() {
        PushMsgDetailMapActivity a = open(12, "");
        assertEquals(a.getString(R.string.location_update), text(a, R.id.act_abs_tv_title));
        waitFor(() -> text(a, R.id.tv_remind_Info).equals("22.54310, 114.05790"));
    }

    @Test
    public void withoutMessageCloses() {
        PushMsgDetailMapActivity a = Robolectric.buildActivity(PushMsgDetailMapActivity.class).setup().get();
        assertTrue(a.isFinishing());
    }
}
