package com.brasavel.capsule.bean;

/**
 * A banner on top of the picture show: its picture, title and the page it opens.
 */
public class PaiPaiShowTopBean {

    private String picUrl;
    private String title;
    private String url;

    public String getPicUrl() {
        return picUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
