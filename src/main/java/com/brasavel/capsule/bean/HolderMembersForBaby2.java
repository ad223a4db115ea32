package com.brasavel.capsule.bean;

import java.io.Serializable;

/**
 * A family number (follow member) of a newer watch. type 0 is a member who uses the app (shown
 * with location and chat), type 1 a plain phone number; origin 1 marks the admin.
 * photoFlag picks a built-in head (0..6); photoUrl is an uploaded head and photoPath a local
 * picture still to upload.
 */
public class HolderMembersForBaby2 implements Serializable {

    private static final long serialVersionUID = 1L;

    private long familyNumberId;
    private String name;
    private String mobile;
    private String email;
    private int type;
    private int origin;
    private int photoFlag;
    private String photoUrl;
    private String photoPath;

    public long getFamilyNumberId() {
        return familyNumberId;
    }

    public void setFamilyNumberId(long familyNumberId) {
        this.familyNumberId = familyNumberId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOrigin() {
        return origin;
    }

    public void setOrigin(int origin) {
        this.origin = origin;
    }

    public int getPhotoFlag() {
        return photoFlag;
    }

    public void setPhotoFlag(int photoFlag) {
        this.photoFlag = photoFlag;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }
}
