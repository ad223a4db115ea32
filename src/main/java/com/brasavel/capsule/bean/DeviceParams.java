package com.brasavel.capsule.bean;

import java.util.List;

/**
 * A watch's settings as GET_DEVICE_PARAMS returns them: move remind and static remind ("1" on,
 * "0" off) with the static remind's hours, the time zone, the SIM number, and the watch's own
 * switches (items), each set by its itemFlag.
 */
public class DeviceParams {

    private String moveRemind;
    private String staticOpen;
    private String startHours;
    private String endHours;
    private String timeZone;
    private String sim;
    private List<Item> items;

    public static class Item {
        private int itemFlag;
        private String itemName;
        private boolean itemVal;

        public int getItemFlag() {
            return itemFlag;
        }

        public String getItemName() {
            return itemName;
        }

        public boolean getItemVal() {
            return itemVal;
        }
    }

    public String getMoveRemind() {
        return moveRemind;
    }

    public String getStaticOpen() {
        return staticOpen;
    }

    public String getStartHours() {
        return startHours;
    }

    public String getEndHours() {
        return endHours;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getSim() {
        return sim;
    }

    public List<Item> getItems() {
        return items;
    }
}
