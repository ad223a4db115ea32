package com.brasavel.capsule.bean;

/**
 * One position a holder's watch reported. date is "yyyy-MM-dd HH:mm:ss"; locationMode is "0" GPS,
 * "1" LBS (cell towers) or "2" Wi-Fi; radius is the accuracy in metres; electric the battery in %.
 */
public class HolderPositionDto {
    private long holderID;
    private double latitude;
    private double longitude;
    private int electric;
    private String address;
    private String locationMode;
    private String date;
    private int radius;

    public long getHolderID() {
        return holderID;
    }

    public void setHolderID(long holderID) {
        this.holderID = holderID;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getElectric() {
        return electric;
    }

    public void setElectric(int electric) {
        this.electric = electric;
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }
}
