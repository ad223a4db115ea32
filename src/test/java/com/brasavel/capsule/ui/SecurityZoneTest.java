package com.brasavel.capsule.ui;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.brasavel.capsule.OlderTest;
import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SecurityZoneTest extends OlderTest {

    @Test
    public void placeCentreSearchSetRadiusNameAndSave() {
        oldSignIn("13800000001", 101);
        // the older zone list's add button starts the Google zone screen without extras
        SetSecurityZone a = Robolectric.buildActivity(SetSecurityZone.class).setup().get();
        GoogleMap map = ((MapView) a.findViewById(R.id.mapview)).getMap();
        LatLng centre = new LatLng(22.5431, 113.947);
        map.click(centre);
        assertEquals(centre, map.circles().get(0).getCenter());
        assertEquals(centre, map.getCameraPosition().target);
        TextView position = (TextView) a.findViewById(R.id.position_text);
        waitFor(() -> position.getText().length() > 0);
        assertEquals("Near 22.5431, 113.947", position.getText().toString());
        // two steps larger than the first circle is drawn, shown and saved
        int radius = (int) map.circles().get(0).getRadius() + 200;

        AutoCompleteTextView search = (AutoCompleteTextView) a.findViewById(R.id.search_edit);
        search.setText("Park Road");
        waitFor(() -> search.getAdapter() != null && search.getAdapter().getCount() == 1);

        a.findViewById(R.id.set_security_add_button).performClick();
        a.findViewById(R.id.set_security_add_button).performClick();
        assertEquals(radius, (int) map.circles().get(0).getRadius());
        assertEquals(radius + "m", ((TextView) a.findViewById(R.id.set_security_distance)).getText().toString());

        a.findViewById(R.id.near_button).performClick();
        Intent info = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(SecurityZoneInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(radius, info.getIntExtra("radius", 0));

        SecurityZoneInfoActivity b = Robolectric.buildActivity(SecurityZoneInfoActivity.class, info).setup().get();
        b.findViewById(R.id.btn_save).performClick();
        assertEquals(b.getString(R.string.securityzone_name_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) b.findViewById(R.id.et_name)).setText("School");
        b.findViewById(R.id.cb_week_7).performClick();
        b.findViewById(R.id.btn_save).performClick();
        waitFor(b::isFinishing);
        assertEquals(2, shadowOf(b).getResultCode());
        shadowOf(a).receiveResult(info, 2, null);
        assertTrue(a.isFinishing());

        List<Map<String, Object>> zones = zones();
        assertEquals(1, zones.size());
        assertEquals("School", zones.get(0).get("railName"));
        assertEquals(String.valueOf(radius), zones.get(0).get("radius"));
        assertEquals("1,2,3,4,5,6", zones.get(0).get("weekTime"));
        assertEquals("Near 22.5431, 113.947", zones.get(0).get("address"));
    }

    @Test
    public void onTheBaiduMapTooFromTheDevicesPosition() {
        oldSignIn("13800000001", 101);
        BDLocation fix = new BDLocation();
        fix.setLatitude(22.54);
        fix.setLongitude(113.94);
        fix.setAddrStr("Home Street");
        LocationClient.setDeviceLocation(fix);
        SetBaiduSecurityZone a = Robolectric.buildActivity(SetBaiduSecurityZone.class).setup().get();
        BaiduMap map = ((com.baidu.mapapi.map.MapView) a.findViewById(R.id.mapview)).getMap();
        TextView position = (TextView) a.findViewById(R.id.position_text);
        waitFor(() -> "22.54000, 113.94000".equals(position.getText().toString()));

        com.baidu.mapapi.model.LatLng centre = new com.baidu.mapapi.model.LatLng(22.55, 113.95);
        map.clickMap(centre);
        waitFor(() -> "22.55000, 113.95000".equals(position.getText().toString()));
        assertEquals(centre, ((Circle) map.getOverlays().get(0)).getCenter());
        AutoCompleteTextView search = (AutoCompleteTextView) a.findViewById(R.id.search_edit);
        search.setText("Park Road");
        waitFor(() -> search.getAdapter() != null && search.getAdapter().getCount() == 1);
        a.findViewById(R.id.set_security_add_button).performClick();
        a.findViewById(R.id.set_security_add_button).performClick();
        assertEquals(200, ((Circle) map.getOverlays().get(0)).getRadius());

        a.findViewById(R.id.near_button).performClick();
        Intent info = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(22.55, info.getDoubleExtra("lat", 0), 1e-9);
        SecurityZoneInfoActivity b = Robolectric.buildActivity(SecurityZoneInfoActivity.class, info).setup().get();
        ((EditText) b.findViewById(R.id.et_name)).setText("Park");
        b.findViewById(R.id.btn_save).performClick();
        waitFor(b::isFinishing);
        shadowOf(a).receiveResult(info, 2, null);
        assertTrue(a.isFinishing());
        Map<String, Object> zone = zones().get(0);
        assertEquals("Park", zone.get("railName"));
        assertEquals("22.55000, 113.95000", zone.get("address"));
        LocationClient.setDeviceLocation(null);
    }

    @Test
    public void editingAZoneChangesIt() {
        oldSignIn("13800000001", 101);
        call(cb -> SWHttpApi.setSecurityZone(cb, "101", "1", "22.5", "113.9", "Old address", "300", "Home", "1,2", "08:00", "18:00"));
        Map<String, Object> zone = zones().get(0);
        // as the older zone list opens a zone: micro-degree centre and the zone's fields
        Intent edit = new Intent().putExtra("longitude", 113900000).putExtra("latitude", 22500000)
                .putExtra("radius", 300d).putExtra("name", "Home").putExtra("startTime", "08:00")
                .putExtra("endTime", "18:00").putExtra("weekTime", "1,2")
                .putExtra("barrierId", (String) zone.get("barrierId")).putExtra("address", "Old address");
        SetSecurityZone a = Robolectric.buildActivity(SetSecurityZone.class, edit).setup().get();
        assertEquals("300m", ((TextView) a.findViewById(R.id.set_security_distance)).getText().toString());
        assertEquals(a.getString(R.string.soft_update_updatebtn), ((TextView) a.findViewById(R.id.near_button)).getText());
        a.findViewById(R.id.set_security_decrease_button).performClick();
        a.findViewById(R.id.set_security_decrease_button).performClick();
        a.findViewById(R.id.near_button).performClick();
        Intent info = shadowOf(a).getNextStartedActivityForResult().intent;
        assertTrue(info.getBooleanExtra("isedtor", false));
        SecurityZoneInfoActivity b = Robolectric.buildActivity(SecurityZoneInfoActivity.class, info).setup().get();
        assertEquals("Home", ((EditText) b.findViewById(R.id.et_name)).getText().toString());
        assertFalse(((android.widget.CheckBox) b.findViewById(R.id.cb_week_3)).isChecked());
        b.findViewById(R.id.btn_save).performClick();
        waitFor(b::isFinishing);

        List<Map<String, Object>> zones = zones();
        assertEquals(1, zones.size());
        assertEquals("100", zones.get(0).get("radius"));
        assertEquals("1,2", zones.get(0).get("weekTime"));
    }

    @Test
    public void onTheBaiduMapAnEditedZoneTakesTheDevicesPosition() {
        oldSignIn("13800000001", 101);
        Intent edit = new Intent().putExtra("longitude", 113900000).putExtra("latitude", 22500000)
                .putExtra("radius", 300d).putExtra("address", "Old address");
        SetBaiduSecurityZone a = Robolectric.buildActivity(SetBaiduSecurityZone.class, edit).setup().get();
        a.findViewById(R.id.btn_editor).performClick();
        BDLocation fix = new BDLocation();
        fix.setLatitude(22.54);
        fix.setLongitude(113.94);
        fix.setAddrStr("Home Street");
        LocationClient.setDeviceLocation(fix);
        a.findViewById(R.id.button_location).performClick();
        idle(100);
        LocationClient.setDeviceLocation(null);
        assertEquals("Home Street", ((TextView) a.findViewById(R.id.position_text)).getText().toString());
        a.findViewById(R.id.btn_editor).performClick();
        assertEquals(22.54, shadowOf(a).getNextStartedActivityForResult().intent.getDoubleExtra("lat", 0), 1e-9);
    }

    @Test
    public void onlyTheAdminSeesTheSaveButton() {
        oldSignIn("13800000002", 101);
        SetSecurityZone a = Robolectric.buildActivity(SetSecurityZone.class).setup().get();
        assertEquals(android.view.View.GONE, a.findViewById(R.id.near_button).getVisibility());
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> zones() {
        ReturnBean<?> list = call(cb -> SWHttpApi.getSecurityZone(cb, "101", "1"));
        return (List<Map<String, Object>>) list.getObject();
    }
}
