package com.brasavel.capsule.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.TextView;

import com.brasavel.capsule.OlderTest;
import com.brasavel.capsule.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PushMsgDetailGoogleMapActivityTest extends OlderTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsTheMessagesPointAndItsAddress() {
        // as the older message list opens a message: micro-degrees
        Intent intent = new Intent().putExtra("longitude", 113947021).putExtra("latitude", 22543096);
        PushMsgDetailGoogleMapActivity a = Robolectric.buildActivity(PushMsgDetailGoogleMapActivity.class, intent)
                .setup().get();
        GoogleMap map = ((MapView) a.findViewById(R.id.mapview)).getMap();
        LatLng point = new LatLng(22.543096, 113.947021);
        assertEquals(point, map.markers().get(0).getPosition());
        assertEquals(point, map.getCameraPosition().target);
        // drawn: the ground, and the marker's icon standing on the point at the centre
        MapView view = (MapView) a.findViewById(R.id.mapview);
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        Bitmap icon = BitmapFactory.decodeResource(a.getResources(), R.drawable.new_position_icon);
        assertEquals(255, Color.alpha(drawn.getPixel(0, 0)));
        assertEquals(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2),
                drawn.getPixel(view.getWidth() / 2, view.getHeight() / 2 - icon.getHeight() / 2));
        TextView position = (TextView) a.findViewById(R.id.position_text);
        waitFor(() -> position.getText().length() > 0);
        assertEquals("Near 22.543096, 113.947021", position.getText().toString());

        a.findViewById(R.id.button_back).performClick();
        assertTrue(a.isFinishing());
    }
}
