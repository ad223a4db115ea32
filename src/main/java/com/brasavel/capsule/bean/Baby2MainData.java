package com.brasavel.capsule.bean;

import com.brasavel.utils.StringUtil;

import java.io.Serializable;

/**
 * The BABY2_GET_MAIN answer for a second-generation watch: its newest position, battery and
 * today's steps with the member's rank among the watches.
 */
public class Baby2MainData implements Serializable {
    private long holderId;
    private double latitude;
    private double longitude;
    private int radius;
    private int electric;
    private String address;
    private int locationMode;
    private long locationTimeStamp;
    private int stepValue;
    private int rank;
    private int calory;
    private int distance;

    public long getHolderId() {
        return holderId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getRadius() {
        return radius;
    }

    public int getElectric() {
        return electric;
    }

    public String getAddress() {
        return address;
    }

    public int getLocationMode() {
        return locationMode;
    }

    public long getLocationTimeStamp() {
        return locationTimeStamp;
    }

    public int getStepValue() {
        return stepValue;
    }

    public int getRank() {
        return rank;
    }

    public int getCalory() {
        return calory;
    }

    public int getDistance() {
        return distance;
    }

    /** The position part, as the map and the local store take it. */
    public HolderPositionDto convertToHolderPosition() {
        HolderPositionDto p = new HolderPositionDto();
        p.setHolderID(holderId);
        p.setLatitude(latitude);
        p.setLongitude(longitude);
        p.setRadius(radius);
        p.setElectric(electric);
        p.setAddress(address);
        p.setLocationMode(String.valueOf(locationMode));
        p.setDate(StringUtil.getFormatDate(locationTimeStamp, "yyyy-MM-dd HH:mm:ss"));
        return p;
    }
}
