package com.brasavel.capsule.bean;

import java.io.Serializable;

/**
 * A picture in a holder's space of the picture show, and whether the member is that space's
 * admin (who may delete it).
 */
public class BabyZonePictureBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fileId;
    private String url;
    private String desc;
    private long paipaiId;
    private boolean spaceAdmin;

    public String getFileId() {
        return fileId;
    }

    public String getUrl() {
        return url;
    }

    public String getDesc() {
        return desc;
    }

    public long getPaipaiId() {
        return paipaiId;
    }

    public boolean isSpaceAdmin() {
        return spaceAdmin;
    }
}
