/*
 * Serializable data holder for step statistics of one holder over a from/to date range: plan, step
 * totals, daily values, distances, calories, goals and a raw list of step data. Getters and
 * setters only copy references with no validation, and toString prints every field.
 */
package com.brasavel.capsule.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class StepStatisticsBean implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = -5710237232390578201L;
    private long holderId;
    private int planValue;
    /**
     * Dates are kept as strings; nothing here parses them or checks their format.
     */
    private String fromDate;
    private String toDate;
    private int stepValue;
    private int dailyValue;
    private int distance;
    private int dailyDistance;
    /**
     * The only floating-point figure; the other measures are int.
     */
    private double calory;
    private int goals;
    /**
     * Raw ArrayList with no element type, so readers must cast elements themselves. Java
     * serialization of the bean throws NotSerializableException if any element is not
     * Serializable.
     */
    private ArrayList stepData;

    public long getHolderId() {
        return holderId;
    }

    public void setHolderId(long holderId) {
        this.holderId = holderId;
    }

    public int getPlanValue() {
        return planValue;
    }

    public void setPlanValue(int planValue) {
        this.planValue = planValue;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public int getStepValue() {
        return stepValue;
    }

    public void setStepValue(int stepValue) {
        this.stepValue = stepValue;
    }

    public int getDailyValue() {
        return dailyValue;
    }

    public void setDailyValue(int dailyValue) {
        this.dailyValue = dailyValue;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getDailyDistance() {
        return dailyDistance;
    }

    public void setDailyDistance(int dailyDistance) {
        this.dailyDistance = dailyDistance;
    }

    public double getCalory() {
        return calory;
    }

    public void setCalory(double calory) {
        this.calory = calory;
    }

    public int getGoals() {
        return goals;
    }

    public void setGoals(int goals) {
        this.goals = goals;
    }

    public ArrayList getStepData() {
        return stepData;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getStepData.
     */
    public void setStepData(ArrayList stepData) {
        this.stepData = stepData;
    }

    /**
     * Dates are quoted, and the list is printed through its own toString, or as null when unset.
     */
    @Override
    public String toString() {
        return "StepStatisticsBean{" +
                "holderId=" + holderId +
                ", planValue=" + planValue +
                ", fromDate='" + fromDate + '\'' +
                ", toDate='" + toDate + '\'' +
                ", stepValue=" + stepValue +
                ", dailyValue=" + dailyValue +
                ", distance=" + distance +
                ", dailyDistance=" + dailyDistance +
                ", calory=" + calory +
                ", goals=" + goals +
                ", stepData=" + stepData +
                '}';
    }
}
