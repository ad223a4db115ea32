package com.brasavel.capsule.bean;

/** An entry of the discover list: a web page with its title and picture. */
public class DiscoverBean {
    private String title;
    private String url;
    private String picUrl;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getPicUrl() {
        return picUrl;
    }
}
