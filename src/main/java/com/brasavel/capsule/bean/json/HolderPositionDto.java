package com.brasavel.capsule.bean.json;

import android.content.ContentValues;

/**
 * A position a holder's watch reported: where, when, how (location mode, base station), the
 * battery and whether it was out of range. getContentValues gives its row of the position table.
 */
public class HolderPositionDto {
    private long id;
    private long holderID;
    private double longitude;
    private double latitude;
    private String date;
    private String station;
    private int electric;
    private int outrange;
    private String address;
    private String locationMode;
    private int nearbyPosition;

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("_id", String.valueOf(id));
        cv.put("holderId", String.valueOf(holderID));
        cv.put("longitude", String.valueOf(longitude));
        cv.put("latitude", String.valueOf(latitude));
        cv.put("date", date);
        cv.put("station", station);
        cv.put("electric", electric);
        cv.put("outrange", outrange);
        cv.put("address", address);
        cv.put("locationMode", locationMode);
        cv.put("nearPositionCount", nearbyPosition);
        return cv;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getHolderID() {
        return holderID;
    }

    public void setHolderID(long holderID) {
        this.holderID = holderID;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setStation(String station) {
        this.station = station;
    }

    public int getElectric() {
        return electric;
    }

    public void setElectric(int electric) {
        this.electric = electric;
    }

    public void setOutrange(int outrange) {
        this.outrange = outrange;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLocationMode() {
        return locationMode;
    }

    public void setLocationMode(String locationMode) {
        this.locationMode = locationMode;
    }

    public void setNearbyPosition(int nearbyPosition) {
        this.nearbyPosition = nearbyPosition;
    }
}
