// Plain stand-in for the Baidu location SDK (a positioning device service, not rebuilt): the geofence client, which
// the app makes but never asks anything.
package com.baidu.location;

import android.content.Context;

public class GeofenceClient {
    public GeofenceClient(Context context) {
    }
}
