package com.brasavel.capsule.ui;

import android.content.Intent;
import android.widget.TextView;

import com.brasavel.capsule.OlderTest;
import com.brasavel.capsule.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PushMsgDetailGoogleMapActivityTest extends OlderTest {

    @Test
    public void showsTheMessagesPointAndItsAddress() {
        // as the older message list opens a message: micro-degrees
        Intent intent = new Intent().putExtra("longitude", 113947021).putExtra("latitude", 22543096);
        PushMsgDetailGoogleMapActivity a = Robolectric.buildActivity(PushMsgDetailGoogleMapActivity.class, intent)
                .setup().get();
        GoogleMap map = ((MapView) a.findViewById(R.id.mapview)).getMap();
        LatLng point = new LatLng(22.543096, 113.947021);
        assertEquals(point, map.markers().get(0).getPosition());
        assertEquals(point, map.getCameraPosition().target);
        TextView position = (TextView) a.findViewById(R.id.position_text);
        waitFor(() -> position.getText().length() > 0);
        assertEquals("Near 22.543096, 113.947021", position.getText().toString());

        a.findViewById(R.id.button_back).performClick();
        assertTrue(a.isFinishing());
    }
}
