package com.brasavel.capsule.bean;

/**
 * What the home tab remembers of one holder between visits: when it last asked for the position,
 * when the member last saw the pictures, today's steps and rank, and the recommended pictures.
 */
public class HolderCache {
    private long lastLocationTime;
    private long lastViewTime;
    private int todayStepValue;
    private int stepRank;
    private int fileUpdateNum;
    private String[] recommendPicList;

    public long getLastLocationTime() {
        return lastLocationTime;
    }

    public void setLastLocationTime(long lastLocationTime) {
        this.lastLocationTime = lastLocationTime;
    }

    public long getLastViewTime() {
        return lastViewTime;
    }

    public void setLastViewTime(long lastViewTime) {
        this.lastViewTime = lastViewTime;
    }

    public int getTodayStepValue() {
        return todayStepValue;
    }

    public void setTodayStepValue(int todayStepValue) {
        this.todayStepValue = todayStepValue;
    }

    public void setStepRank(int stepRank) {
        this.stepRank = stepRank;
    }

    public int getFileUpdateNum() {
        return fileUpdateNum;
    }

    public void setFileUpdateNum(int fileUpdateNum) {
        this.fileUpdateNum = fileUpdateNum;
    }

    public String[] getRecommendPicList() {
        return recommendPicList;
    }

    public void setRecommendPicList(String[] recommendPicList) {
        this.recommendPicList = recommendPicList;
    }
}
