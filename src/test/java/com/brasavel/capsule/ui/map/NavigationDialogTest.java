package com.brasavel.capsule.ui.map;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.HolderPositionDto;
import com.brasavel.utils.CoordinateConvert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationDialogTest {

    private static String open(Activity a, NavigationDialog d, int button) {
        d.findViewById(button).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        return i.getData().toString();
    }

    private static void install(Activity a, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(a.getPackageManager()).installPackage(info);
    }

    @Test
    public void startsTheChosenMapAppWithTheHoldersPoint() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        HolderPositionDto p = new HolderPositionDto();
        p.setLatitude(22.5431);
        p.setLongitude(114.0579);
        p.setAddress("12 Fuhua Road");
        p.setLocationMode("1");
        NavigationDialog d = new NavigationDialog(a, p);
        d.show();
        String app = a.getString(R.string.app_name);
        double[] gcj = CoordinateConvert.bd092GCJ(22.5431, 114.0579);
        // no map app installed: the web pages
        assertEquals("http://api.map.baidu.com/direction?origin=&destination=latlng:22.5431,114.0579|name:12FuhuaRoad"
                + "&output=html&mode=driving&src=" + app + "&coord_type=bd09ll", open(a, d, R.id.gotoBaiduMap));
        // Amap and Google take GCJ-02
        assertEquals("http://uri.amap.com/navigation?from=&to=" + gcj[1] + "," + gcj[0] + ",12FuhuaRoad&mode=car"
                + "&policy=1&src=" + app + "&coordinate=gaode&callnative=1", open(a, d, R.id.gotoAmap));
        assertEquals("http://ditu.google.cn/maps?f=d&source=s_d&saddr=&daddr=12FuhuaRoad&hl=zh", open(a, d, R.id.gotoGoogleMap));
        // the installed apps
        install(a, "com.baidu.BaiduMap");
        install(a, "com.autonavi.minimap");
        install(a, "com.google.android.apps.maps");
        p.setLocationMode("0");
        assertEquals("baidumap://map/direction?origin=&destination=22.5431,114.0579&mode=driving&sy=0&index=0&target=1"
                + "&coord_type=wgs84", open(a, d, R.id.gotoBaiduMap));
        assertEquals("androidamap://route?sourceApplication=" + app + "&dlat=" + gcj[0] + "&dlon=" + gcj[1]
                + "&dev=0&t=1", open(a, d, R.id.gotoAmap));
        d.findViewById(R.id.gotoGoogleMap).performClick();
        assertEquals("com.google.android.maps.MapsActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        d.findViewById(R.id.cancel).performClick();
        assertFalse(d.isShowing());
    }
}
