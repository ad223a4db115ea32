package com.brasavel.capsule.bean;

import android.content.Context;

import com.brasavel.capsule.R;

import java.io.Serializable;

/**
 * A security zone (geofence) of a holder: its name, address, centre and radius in metres.
 * barrierId is the server's id of the zone; open is 1 while the zone is switched on.
 */
public class SecurityZoneBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String barrierId;
    private String railName;
    private String address;
    private double latitude;
    private double longitude;
    private double radius;
    private int open;

    public String getBarrierId() {
        return barrierId;
    }

    public String getRailName() {
        return railName;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getRadius() {
        return radius;
    }

    public int getOpen() {
        return open;
    }

    public void setOpen(int open) {
        this.open = open;
    }

    /** Whether the zone is the holder's home: its name is the home zone's name. */
    public boolean isHome(Context context) {
        return context.getString(R.string.security_zone_home).equalsIgnoreCase(railName);
    }
}
