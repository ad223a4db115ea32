package com.brasavel.capsule.bean;

/**
 * The home tab's picture strip for a holder: how many pictures came since the last view, and the
 * newest pictures.
 */
public class RecommendInfo {

    private long holderId;
    private int fileUpdateNum;
    private String[] fileList;

    public long getHolderId() {
        return holderId;
    }

    public int getFileUpdateNum() {
        return fileUpdateNum;
    }

    public String[] getFileList() {
        return fileList;
    }
}
