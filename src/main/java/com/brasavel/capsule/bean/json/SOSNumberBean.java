package com.brasavel.capsule.bean.json;

import android.content.Context;

/**
 * A family (SOS) number of a holder: its name and number, where it came from (origin "1" the
 * member's own number, "2" added by following the watch), its slot on the watch (sort) and the
 * relation whose head is shown.
 */
public class SOSNumberBean {
    private int familyNumberId;
    private String mobile;
    private String name;
    private String origin;
    private String sort;
    private String relation;

    /** The number list kept for the holder in the "sos" preferences, "" when none is kept. */
    public static String getFromSP(Context context, String holderId) {
        return context.getSharedPreferences("sos", Context.MODE_PRIVATE).getString(holderId, "");
    }

    public int getFamilyNumberId() {
        return familyNumberId;
    }

    public void setFamilyNumberId(int familyNumberId) {
        this.familyNumberId = familyNumberId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getRelation() {
        return relation;
    }
}
