package com.brasavel.capsule.bean;

import java.io.Serializable;

/**
 * One message of a holder's message list: a push alert stored on the phone or a message
 * fetched from the server. type is the push cmd (12 position, 14 SOS, 15 fence, 17 low
 * battery, ...). date is "yyyy-MM-dd HH:mm:ss"; latitude and longitude are decimal text.
 * Lists sort newest first; two messages are equal when they have the same non-zero messageId.
 */
public class PushMessageData implements Serializable, Comparable<PushMessageData> {

    private static final long serialVersionUID = 1L;

    /**
     * Push cmds whose messages go to the message list: 1 and 28 text, 4 apply to follow, 5
     * invitation, 12 position, 13 recording, 14 SOS, 15 fence, 17 low battery, 19 unbound,
     * 20 and 24 mode switch, 21 low balance, 22 and 23 admin agreed or refused,
     * 25 call position, 26 power off, 27 text, 52 picture uploaded, 53 watch taken off.
     * Chat (2), video and voice calls (50, 51, 55, 56) and list refreshes (29, 35) are not
     * messages.
     */
    private static final int[] SAVED_CMDS = {1, 4, 5, 12, 13, 14, 15, 17, 19, 20, 21, 22, 23,
            24, 25, 26, 27, 28, 52, 53};

    private long messageId;
    private long holderId;
    private long memberId;
    private String imei;
    private int type;
    private String name;
    private String msg;
    private String date;
    private String datatime;
    private String address;
    private String latitude;
    private String longitude;
    private String sim;
    private String adminMobile;
    private String memberMobile;
    private String tapeurl;
    private String fullTapUrl;
    private int ispush;
    private int isRead;
    /** The answer to an application to follow (type 4): 0 none yet, 1 agreed, -1 refused. */
    private int state;

    /**
     * Whether a push with this cmd is kept as a message of the message list.
     */
    public static boolean isSaveMsg(int cmd) {
        for (int saved : SAVED_CMDS) {
            if (saved == cmd) {
                return true;
            }
        }
        return false;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public long getHolderId() {
        return holderId;
    }

    public void setHolderId(long holderId) {
        this.holderId = holderId;
    }

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDatatime() {
        return datatime;
    }

    public void setDatatime(String datatime) {
        this.datatime = datatime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getSim() {
        return sim;
    }

    public void setSim(String sim) {
        this.sim = sim;
    }

    public String getAdminMobile() {
        return adminMobile;
    }

    public void setAdminMobile(String adminMobile) {
        this.adminMobile = adminMobile;
    }

    public String getMemberMobile() {
        return memberMobile;
    }

    public void setMemberMobile(String memberMobile) {
        this.memberMobile = memberMobile;
    }

    public String getTapeurl() {
        return tapeurl;
    }

    public void setTapeurl(String tapeurl) {
        this.tapeurl = tapeurl;
    }

    public String getFullTapUrl() {
        return fullTapUrl;
    }

    public void setFullTapUrl(String fullTapUrl) {
        this.fullTapUrl = fullTapUrl;
    }

    public int getIspush() {
        return ispush;
    }

    public void setIspush(int ispush) {
        this.ispush = ispush;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Newest first: later date first (the "yyyy-MM-dd HH:mm:ss" text sorts as time; a missing
     * date sorts last), then the larger messageId first.
     */
    @Override
    public int compareTo(PushMessageData another) {
        String mine = date == null ? "" : date;
        String other = another.date == null ? "" : another.date;
        int byDate = other.compareTo(mine);
        if (byDate != 0) {
            return byDate;
        }
        return another.messageId < messageId ? -1 : (another.messageId == messageId ? 0 : 1);
    }

    /**
     * Same messageId. Messages without an id (0, such as local system messages) are equal only
     * to themselves.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PushMessageData)) {
            return false;
        }
        PushMessageData other = (PushMessageData) o;
        return messageId != 0 && messageId == other.messageId;
    }

    @Override
    public int hashCode() {
        return messageId != 0 ? (int) (messageId ^ (messageId >>> 32)) : System.identityHashCode(this);
    }
}
