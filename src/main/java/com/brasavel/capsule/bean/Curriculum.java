package com.brasavel.capsule.bean;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * Class schedule of a holder: w1..w5 are Monday to Friday, each holding one course name per
 * lesson (8 lessons; an empty or null entry is a free lesson). courseList holds the course names
 * offered by the chooser.
 */
public class Curriculum implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Lessons per day; the schedule screen reads this many entries from each day. */
    private static final int LESSONS = 8;

    private long holderId;
    private String[] w1 = new String[LESSONS];
    private String[] w2 = new String[LESSONS];
    private String[] w3 = new String[LESSONS];
    private String[] w4 = new String[LESSONS];
    private String[] w5 = new String[LESSONS];
    private List<String> courseList;

    public long getHolderId() {
        return holderId;
    }

    public void setHolderId(long holderId) {
        this.holderId = holderId;
    }

    public String[] getW1() {
        return w1;
    }

    public void setW1(String[] w1) {
        this.w1 = w1;
    }

    public String[] getW2() {
        return w2;
    }

    public void setW2(String[] w2) {
        this.w2 = w2;
    }

    public String[] getW3() {
        return w3;
    }

    public void setW3(String[] w3) {
        this.w3 = w3;
    }

    public String[] getW4() {
        return w4;
    }

    public void setW4(String[] w4) {
        this.w4 = w4;
    }

    public String[] getW5() {
        return w5;
    }

    public void setW5(String[] w5) {
        this.w5 = w5;
    }

    public List<String> getCourseList() {
        return courseList;
    }

    public void setCourseList(List<String> courseList) {
        this.courseList = courseList;
    }

    @Override
    public String toString() {
        return "Curriculum{holderId=" + holderId
                + ", w1=" + Arrays.toString(w1)
                + ", w2=" + Arrays.toString(w2)
                + ", w3=" + Arrays.toString(w3)
                + ", w4=" + Arrays.toString(w4)
                + ", w5=" + Arrays.toString(w5)
                + ", courseList=" + courseList + "}";
    }
}
