package com.brasavel.capsule.bean;

import java.io.Serializable;

/**
 * The CHECK_UPDATE answer: status 0 no newer version, otherwise the kind of update (2 required);
 * download is the package URL and content the notes shown to the user.
 */
public class CheckUpdateBean implements Serializable {
    private int status;
    private String download;
    private String content;

    public int getStatus() {
        return status;
    }

    public String getDownload() {
        return download;
    }

    public String getContent() {
        return content;
    }
}
