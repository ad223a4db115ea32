package com.brasavel.capsule.bean.json;

/**
 * A holder's details as the older holder-detail answer gives them: the main version's details plus
 * the voice type, IMEI, move reminder, play switch and whether the member is the admin.
 */
public class HolderDetailBean extends com.brasavel.capsule.bean.HolderDetailBean {
    private static final long serialVersionUID = 1L;

    private String aduiotype;
    private String imei;
    private String isMoveRemind;
    private int isPlayswitch;
    private boolean admin;

    public String getAduiotype() {
        return aduiotype;
    }

    public String getImei() {
        return imei;
    }

    public String getIsMoveRemind() {
        return isMoveRemind;
    }

    public int getIsPlayswitch() {
        return isPlayswitch;
    }

    public boolean isAdmin() {
        return admin;
    }
}
