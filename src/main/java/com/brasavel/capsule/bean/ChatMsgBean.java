package com.brasavel.capsule.bean;

import java.io.Serializable;

/**
 * One chat message between a member and a holder.
 * msgType: 0/11/12/13 text, 1/3 voice, 2/5 sticker (msg is the sticker number), 4/8/10 position
 * alert (see detail), 6 picture, 7 emoji text, 20 notice (detail title and content).
 * direction: 0 received, 1 sent. state: transfer and read state kept by the chat store (for a
 * sent message 4 in progress, 5 sent, 6 failed; for a received one 0..3, 3 an unheard voice).
 */
public class ChatMsgBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Local row id. */
    private long id;
    private String messageId;
    private String from;
    private String to;
    private int msgType;
    private String msg;
    /** Epoch milliseconds. */
    private long msgTime;
    /** Voice length in whole seconds. */
    private int length;
    /** Local file of a voice or picture. */
    private String path;
    /** Server file of a voice or picture. */
    private String url;
    private int state;
    private int direction;
    private Detail detail;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public Detail getDetail() {
        return detail;
    }

    public void setDetail(Detail detail) {
        this.detail = detail;
    }

    /**
     * Extra content of alert and notice messages: the reported position (types 4, 8, 10) or a
     * title and content (type 20).
     */
    public static class Detail implements Serializable {

        private static final long serialVersionUID = 1L;

        private double latitude;
        private double longitude;
        private String address;
        /** Epoch milliseconds. */
        private long reportTime;
        private String title;
        private String content;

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

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public long getReportTime() {
            return reportTime;
        }

        public void setReportTime(long reportTime) {
            this.reportTime = reportTime;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
