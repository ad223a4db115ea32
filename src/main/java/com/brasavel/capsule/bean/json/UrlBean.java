package com.brasavel.capsule.bean.json;


/**
 * Where a watch is to report: the server address and port, the channel and SMS channel, and the device type.
 */
public class UrlBean {
    private String ip;
    private String port;
    private String channel;
    private String channel_sms;
    private String devicetype;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannel_sms() {
        return channel_sms;
    }

    public void setChannel_sms(String channel_sms) {
        this.channel_sms = channel_sms;
    }

    public String getDevicetype() {
        return devicetype;
    }

    public void setDevicetype(String devicetype) {
        this.devicetype = devicetype;
    }
}
